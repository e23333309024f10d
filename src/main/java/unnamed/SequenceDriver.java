package unnamed;

/**
 * Sends randomly timed events with random values to the current screen.
 */
public final class SequenceDriver extends ViewDelegate
{

    /** Row of the value table in use; row 0 starts over when exhausted. */
    public int mode;

    public DelegatingView worker;
    public boolean active;
    public int timer;
    /** Position in the current row of the value table. */
    public int index;
    /** Table of random event values. */
    public int[][] table;
    public int[] values;
    /** Whether the second event of the pair is pending. */
    public boolean secondPending;
    
    /**
     * Select the next random timer.
     */
    private void randomizeTimer()
    {
        // The next event fires after 0 to 100 time units.
        this.timer = RandomUtil.randomShortRange((short)0, (short)100);
    }
    
    private void restart()
    {
        index = 0;
    
        randomizeTimer();
        fill();
    }
    
    private void fill()
    {
        // Reseed the random generator with the current time
        GameMain.initRandom();
    
        for (int i = 0; i < 128; i++) {
            int pick = RandomUtil.randomShortRange((short)1, (short)6);
            // Row 0 takes 128 values drawn from 1 to 6 through the values table.
            table[0][i] = values[pick - 1];
        }
    }
    
    public final void stop() {
    
        this.active = false;
        // Mode -1 marks that no row is in use.
        this.mode = -1;
        this.worker.unregister();
    }
    
    public final void start(int mode)
    {
        this.active = true;
        this.mode = mode;
        
        restart();
        this.worker.register();
    }
    
    @Override
    public final void onTick(int time, int delta)
    {
        if (this.active) {
        
            timer -= delta;
            
            if (timer < 0) {
                Element top = GameMain.instance().currentScreen;
                
                int value = this.table[this.mode][this.index];
                // Each index gives two events: -119 first, then -121 on the next timer, and only
                // then does the index move on.
                if (secondPending) {
                    top.broadcast(top, -121, value);
                    secondPending = false;
                    index++;
                }
                else {
                    top.broadcast(top, -119, value);
                    secondPending = true;
                }
                randomizeTimer();
                if (index >= 128) {
                // Mode 0 refills and loops forever; any other mode stops after one pass.
                if (this.mode == 0) {
                    restart();
                }
                else {
                    stop();
                }
                }
            }
        }
    }
    
    public SequenceDriver()
    {
        this.mode = -1;
        this.active = false;
        this.timer = 0;
        this.index = 0;
        this.table = null;
        this.secondPending = false;
        int[] dims = {1, 128};
        // Only one row exists, so any mode other than 0 would index past the table.
        this.table = new int[dims[0]][dims[1]];
        values = new int[6];
        values[0] = 1;
        values[1] = 2;
        values[2] = 3;
        values[3] = 4;
        values[4] = 5;
        values[5] = 6;
    
        worker = new DelegatingView();
        worker.target = this;
    }
    
}

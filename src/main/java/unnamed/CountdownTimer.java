/*
 * Fills a progress bar one step per second until a set duration passes, then starts the looping
 * animation in slot 20 and marks itself running. setDuration must run before advance, which reads
 * the steps table it builds, and load must run before anything touches the sprites. holdTimer
 * stops that loop and shows the finish sprite with slot 19's animation, and finish reports how
 * many whole durations have elapsed before zeroing the state.
 */
package unnamed;

public final class CountdownTimer {
    private void beginCountdown()
    {
        this.topBar.setSize((short) WIDTH_FULL, (short) HEIGHT);
        startLoop();
        this.running = true;
    }

    private void startLoop()
    {
        if (!this.animSlots.isLoaded((byte) 20))
        {
            this.animSlots.showSlot((byte) 20);
        }
    }

    private void stopLoop()
    {
        if (this.animSlots.isLoaded((byte) 20))
        {
            this.animSlots.stopSlot((byte) 20);
            this.topBar.setVisible(true);
        }
    }

    public final void reset()
    {
        // Unlike finish, this keeps the part of elapsed past the last whole duration, so 25000 ms
        // against 10000 leaves 5000.
        this.elapsed %= this.duration;
        this.running = false;
        this.paused = false;
        this.finishSprite.setVisible(false);
    }

    public final void setDuration(int durationMs)
    {
        this.duration = durationMs;
        // Needs durationMs to be at least 1000, otherwise seconds is 0 and the next line divides by zero.
        int seconds = durationMs / 1000;
        // The full width is spread over the seconds as evenly as whole pixels allow, and the first
        // remainder steps get one extra pixel. For 10000 ms: seconds 10, quotient 15, remainder 9,
        // so steps run 0, 16, 32 up to 144 at index 9 and 159, the full width, at index 10.
        int quotient = WIDTH_FULL / seconds;
        int remainder = WIDTH_FULL - quotient * seconds;
        int count = seconds + 1;
        this.steps = new short[count];
        this.steps[0] = 0;
        for (int idx = 1; idx < count; idx++)
        {
            this.steps[idx] = idx > 0 ? this.steps[idx - 1] : (short) 0;
            this.steps[idx] += quotient;
            this.steps[idx] += idx <= remainder ? 1 : 0;
        }
    }

    public final void load()
    {
        TileHandle cursor = TileCache.acquireTile(1376298);
        StreamReader reader = cursor.reader;
        this.counterSprite = Group.asGroup(reader.getObject(0));
        this.topBar = Group.asGroup(reader.getObject(5));
        this.finishSprite = Group.asGroup(reader.getObject(6));
        this.animSlots.loadSlot(reader, (byte) 19, 1);
        this.animSlots.loadSlot(reader, (byte) 20, 3);
        TileCache.releaseTile(cursor);
    }

    public final void advance(int delta)
    {
        this.elapsed += delta;
        if (!this.running)
        {
            if (this.elapsed < this.duration)
            {
                // elapsed is below duration here, so elapsed / 1000 never exceeds seconds and
                // stays inside steps.
                this.topBar.setSize(this.steps[this.elapsed / 1000], (short) HEIGHT);
            }
            else
            {
                beginCountdown();
            }
        }
        else if (this.animSlots.isVisible((byte) 19))
        {
            this.animSlots.stopSlot((byte) 19);
        }
    }

    public final int finish()
    {
        // Integer division, so 25000 ms against a 10000 ms duration counts 2.
        int laps = this.elapsed / this.duration;
        this.elapsed = 0;
        this.running = false;
        this.paused = false;
        this.finishSprite.setVisible(false);
        return laps;
    }

    public final void holdTimer()
    {
        stopLoop();
        this.paused = true;
        this.finishSprite.setVisible(true);
        if (!this.animSlots.isLoaded((byte) 19))
        {
            this.animSlots.showSlot((byte) 19);
        }
    }

    public final boolean isPlaying()
    {
        return this.animSlots.isReady((byte) 19);
    }

    public final void release()
    {
        if (this.counterSprite != null)
        {
            this.counterSprite.setContainer((Group) null);
        }
        if (this.animSlots.hasSlot((byte) 19))
        {
            this.animSlots.hideSlot((byte) 19);
            this.animSlots.hideSlot((byte) 20);
        }
    }

    public final void resumeIfHeld()
    {
        // Restarts slot 20 only for a running timer that holdTimer has not paused.
        if (this.running && !this.paused)
        {
            startLoop();
        }
    }

    public final void clearSteps()
    {
        this.steps = null;
    }
    public AnimationSlots animSlots;
    public Group counterSprite;
    public Group finishSprite;
    public Group topBar;
    public int duration;
    public int elapsed;
    public short[] steps = null;
    public boolean paused;
    public boolean running;
    private static final int WIDTH_FULL = 159;
    private static final int HEIGHT = 4;

    public CountdownTimer()
    {
        this.animSlots = GameMain.instance().getItems();
    }
}

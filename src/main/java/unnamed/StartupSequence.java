/*
 * Runs startup as a stack of step codes that runStep advances on each call, and reports true once
 * only the final step remains.
 */
package unnamed;

public final class StartupSequence {
    public int[] stack = null;
    public boolean started;
    public int top = -1;

    /**
     * Steps are pushed in reverse so step 2 is on top; step 8 is never popped and marks
     * completion.
     */
    public StartupSequence() {
        this.stack = new int[9];
        this.push(8);
        this.push(7);
        this.push(5);
        this.push(4);
        this.push(2);
    }

    private void push(final int step) {
        this.stack[++this.top] = step;
    }

    private int peek() {
        return this.stack[this.top];
    }

    /**
     * Clears started so the next step's one-time setup runs afresh, and returns the new top.
     */
    private int pop() {
        this.started = false;
        --this.top;
        return this.peek();
    }

    /**
     * When step 4 pops, step becomes 5, so steps 5 and 7 also run in that same call and it returns
     * true; popping step 2 leaves step at 2, so step 4 waits for the next call.
     */
    public final boolean runStep() {
        GameMain game = GameMain.instance();
        int step = this.peek();
        if (step == 2) {
            LoadingSprite loadingSprite = game.getLoadingSprite();
            if (!this.started) {
                loadingSprite.init();
                this.started = true;
            }
            if (loadingSprite.isLoaded()) {
                loadingSprite.setAttached(true);
                this.pop();
            }
        } else if (step == 4) {
            int state = game.getSaveFiles().advance();
            if (state == 3 || state == 2) {
                // Step 4 waits until the save files' state is 2 or 3.
                step = this.pop();
            }
        }
        if (step == 5) {
            short mode = game.getLanguageTable().getDefault();
            if (mode != 2 && mode != 1 && mode != PersistentState.getLanguage()) {
                PersistentState.setLanguage(mode);
            }
            step = this.pop();
        }
        if (step == 7) {
            game.getController().handleCode(-60);
            step = this.pop();
        }
        return step == 8;
    }
}

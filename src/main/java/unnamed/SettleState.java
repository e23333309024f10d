/*
 * Field state 6, run after a piece settles. When rows can be cleared and lines are pending, the
 * first update styles and clears them, plays the clear effects and shows animation slot 13, and
 * later updates move to state 7 once that slot turns visible or is missing. Otherwise the state
 * moves on as soon as no effect is playing. onStop resets both flags so the next entry repeats the
 * whole sequence.
 */
package unnamed;

public final class SettleState extends FieldState {
    @Override
    public final byte getState()
    {
        return (byte) 6;
    }

    @Override
    public final void update(int time, int delta)
    {
        AnimationSlots slots = GameMain.instance().getItems();
        PlayerField field = this.game;
        runCycles(delta);
        if (!field.canClearRowsNow() || field.linesPending <= 0)
        {
            if (!field.isEffectPlaying())
            {
                trySetState((byte) 7);
            }
        }
        else if (this.clearStarted)
        {
            if (slots.hasSlot((byte) 13))
            {
                if (slots.isVisible((byte) 13))
                {
                    slots.stopSlot((byte) 13);
                    trySetState((byte) 7);
                }
            }
            else
            {
                // Without slot 13 there is no animation to wait for.
                trySetState((byte) 7);
            }
        }
        else
        {
            this.playField.styleClearedRows();
            this.playField.clearRows();
            field.playClearEffects();

            slots.showSlot((byte) 13);
            this.clearStarted = true;
            field.countClearedLines();
        }

        // Runs once per entry and after the clear branch, so on the first pass computeClearType
        // follows countClearedLines.
        if (!this.initialized)
        {
            field.computeClearType();
            field.gameScreen.triggerEvent(field.clearType);
            this.initialized = true;
        }
        super.update(time, delta);
    }

    @Override
    public final void onStop()
    {
        PlayerField field = this.game;
        this.clearStarted = false;
        this.initialized = false;
        if (GameMain.instance().getItems().hasSlot((byte) 13))
        {
            this.game.removeEffect((byte) 13);
        }
        if (field.canClearRowsNow() && field.linesPending > 0)
        {
            this.playField.removedCells.clear();
        }
        field.tSpin = false;
        field.onStop();
    }

    public SettleState(PlayerField field, PlayField playField)
    {
        super(field, playField);
    }

    /** Set once the row-clear step has started. */
    public boolean clearStarted;
    /** Set once the spawn action has been queued. */
    public boolean initialized;
}

/*
 * Carries out three debug actions, picked by kind, when a value changes: kind 14 ends the session
 * on a scene with code 35, kind 15 plays every level of the puzzle map on scene 12 and then opens
 * scene 27, and kind 16 marks the current level. Each action is followed by clearChanged. The
 * helpers drive LevelProgress directly, recording results until it reports done.
 */
package unnamed;

public final class CheatCode extends HiddenCode {

    private void drainEvents()
    {
        LevelProgress levels = GameMain.instance().getProgress();
        // Stops at the last entry as well as when done, so the last entry is left unrecorded for
        // handleBonusRound to mark; every earlier entry is marked and given result 0.
        while (!levels.isLast() && !levels.isDone())
        {
            levels.setCurrent(true);
            levels.recordResult(0);
        }
    }

    /**
     * Finishes the level event queue.
     */
    private void finishEvents()
    {
        LevelProgress levels = GameMain.instance().getProgress();
        // Records result 2 for each remaining entry, then calls finishStep once.
        while (!levels.isDone())
        {
            levels.recordResult(2);
        }
        levels.finishStep();
    }

    private void handleBonusRound()
    {
        Scene scene = GameMain.instance().getController().peekTop();
        if (scene != null && scene.code == 35)
        {
            PlayerField field = ((PlayScene) scene).session;
            if (field != null)
            {
                drainEvents();
                GameMain.instance().getProgress().setCurrent(true);
                field.endGame();
                field.requestState((byte) 10);
            }
        }
    }

    /**
     * Plays through every level of the puzzle screen, then moves on to scene 27.
     */
    private void replayAll()
    {
        Scene scene = GameMain.instance().getController().peekTop();
        if (scene != null && scene.code == 12)
        {
            LevelProgress levels = GameMain.instance().getProgress();

            // For each of 8 levels, select positions until the level is flagged
            int position = 0;
            int level = 0;
            while (level < 8)
            {
                // As a do-while, this selects at least one cell per level even when that level's
                // flag is already set.
                do
                {
                    ((ChallengeMap) scene).selectCell(level, position);
                    finishEvents();
                    position++;
                } while (!levels.hasFlag((byte) level));

                level++;
                position = 0;
            }

            GameMain.instance().getController().handleCode(27);
        }
    }

    /**
     * Forces the current level to finish.
     */
    private static void forceFinish()
    {
        GameMain.instance().getProgress().setCurrent(true);
    }

    /**
     * Dispatches cheat menu actions when a value is changed.
     */
    @Override
    public final void markChanged(int value)
    {
        super.markChanged(value);
        int kind = this.kind;
        if (kind == 14)
        {
            handleBonusRound();
            clearChanged();
        }
        else if (kind == 15)
        {
            replayAll();
            clearChanged();
        }
        else if (kind == 16)
        {
            forceFinish();
            clearChanged();
        }
    }
}

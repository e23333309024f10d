/*
 * Field state 7 clears lines and then lets pieces fall on a timer. While no effect plays, it
 * collapses cleared rows when allowed and lines are pending. If the field is animating, it steps
 * the pieces each time the drop pause runs out and requests state 8 when a step fails; if it is
 * not animating, it requests state 8 at once.
 */
package unnamed;

public final class ClearState extends FieldState {
    public ClearState(PlayerField owner, PlayField field) {
        super(owner, field);
    }

    @Override
    public final byte getState() {
        return 7;
    }

    @Override
    public final void update(int time, int delta) {
        PlayerField host = game;

        if (!host.isEffectPlaying()) {
            if (host.canClearRowsNow() && host.linesPending > 0) {
                playField.collapseClearedRows();
            }

            if (host.animating) {
                // Example: with gravityDelay 100, dropPause 10 and delta 250, the pause falls to
                // -240 and the loop steps three times, going -140, -40, then 60.
                host.addDropPause(-delta);

                int perRow = host.gravityDelay;

                // Step the timer forward one delay at a time until it is positive again.
                while (host.dropPause <= 0) {
                    if (!host.stepPieces()) {
                        trySetState((byte)8);
                        playField.finishSettling();
                    }

                    host.addDropPause(perRow);
                }
            } else {
                trySetState((byte)8);
            }
        }

        // runCycles and the base update run on every tick, even while a playing effect skips the
        // work above.
        runCycles(delta);
        super.update(time, delta);
    }

    @Override
    public final void onStart() {
        game.resetDropPause();
    }

    @Override
    public final boolean isActive() {
        return super.isActive() && !game.animating;
    }
}

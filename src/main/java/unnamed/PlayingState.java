package unnamed;

/**
 * Represents the state of the game where the user is allowed to move the
 * pieces around or when the piece is autodropping.
 */
public final class PlayingState extends FieldState
{
    public PlayingState(PlayerField game, PlayField playField)
    {
        super(game, playField);
    }
    
    @Override
    public final byte getState()
    {
        return 4;
    }

    /**
     * Advances the falling piece for the elapsed time.
     */
    @Override
    public final void update(int time, int delta)
    {
        PlayerField game = this.game;
        runCycles(delta);
        // dropPause falls by delta here and rises by the fall delay on each loop pass. With a delay
        // of 100 and delta 250 the piece falls 3 rows, leaving 50.
        game.addDropPause(-delta);
        AnimationSlots slots = GameMain.instance().getItems();

        // A hard-dropped piece does not fall by timer; it lands once slot 32 is shown.
        if (game.hardDropped) {
            if (slots.isVisible((byte)32)) {
                game.onLanded();
            }

            // Nothing more to do during this state
            super.update(time, delta);
            return;
        }

        while (true) {
            if (game.dropPause <= 0) {
                Piece piece = game.activePiece;

                // Try to move the piece
                if (piece.canPlaceAt(0, 1)) {
                    piece.translate(0, 1);
                    game.onAfterDraw();
                }

                // Check for a placement
                if (!game.hardDropped && !piece.canPlaceAt(0, 1)) {
                    // Asking for state 5 does not leave the loop. Any remaining passes in this
                    // update still run on the same piece and may still raise lowestRow.
                    trySetState((byte)5);
                }

                // A new lowest row resets the timers, so the lock delay starts over on each row
                // gained.
                if (game.lowestRow < piece.baseY) {
                    game.lowestRow = piece.baseY;
                    game.resetTimers();
                }
            }
            else {
                break;
            }

            // The fall delay is added even when the piece could not move, so a blocked piece still
            // uses up its fall time. Each pass brings the loop closer to its exit only while the
            // delay is positive.
            game.addDropPause(game.getFallDelay());
        }

        // The base update runs once, after all rows for this delta have been handled.
        super.update(time, delta);
    }
}

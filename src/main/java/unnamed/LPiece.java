/*
 * L-shaped four-cell piece (shape 2) for a PlayField. The constructor gives every cell action 2
 * and sets local offsets for the three cells after the head. isAllowed tests the base position
 * moved by dx and dy against the walls, the floor row, single occupied cells and rowHasBits masks,
 * with a separate set of tests for each rotation.
 */
package unnamed;

public final class LPiece extends Piece {
    public LPiece(PlayField board) {
        this(board, 4);
    }

    /**
     * Four cells at offsets (0,0), (1,0), (-1,0) and (1,-1).
     */
    private LPiece(PlayField board, int numCells) {
        super(board, numCells);
        Mover head = cells.first();

        // The head's localX and localY are not set here, so it keeps the values the base class
        // gave it.
        head.setAction((byte)2);
        Mover second = head.nextNode;
        second.setAction((byte)2);
        second.localX = 1;
        second.localY = 0;

        Mover third = second.nextNode;
        third.setAction((byte)2);
        third.localX = -1;
        third.localY = 0;

        Mover fourth = third.nextNode;
        fourth.setAction((byte)2);
        fourth.localX = 1;
        fourth.localY = -1;
    }

    @Override
    public final byte getShape() { return 2; }

    /**
     * Checks each rotation against the left and right walls, the floor row and occupied
     * cells. Any other rotation value is always allowed.
     */
    @Override
    public final boolean isAllowed(int dx, int dy, int rotation) {
        PlayField board = this.board;
        // cx and cy are the candidate base cell after the move; the board is not changed.
        int cx = baseX + dx;
        int cy = baseY + dy;

        switch (rotation) {
            case 0:
                // Rotation 0 allows cy up to floor row - 1, while rotations 1 to 3 use >= and stop
                // at floor row - 2.
                if (cx <= board.getLeftWall() + 1 || cx >= board.getRightWall() - 1 || cy > board.getFloorRow() - 1 || board.hasBlockAt(cx + 1, cy - 1) || board.rowHasBits(7, cx - 1, cy)) {
                    return false;
                }
                break;

            case 1:
                if (cx <= board.getLeftWall() || cx >= board.getRightWall() - 1 || cy >= board.getFloorRow() - 1 || board.hasBlockAt(cx, cy - 1) || board.hasBlockAt(cx, cy)) {
                    return false;
                }

                // Rotations 1 to 3 run a second check on the row below, so with base (5,10)
                // rotation 1 tests cells (5,9) and (5,10), then mask 3 at (5,11).
                cy++;

                if (board.rowHasBits(3, cx, cy)) {
                    return false;
                }
                break;

            case 2:
                if (cx <= board.getLeftWall() + 1 || cx >= board.getRightWall() - 1 || cy >= board.getFloorRow() - 1 || board.rowHasBits(7, cx - 1, cy)) {
                    return false;
                }

                cy++;

                if (board.hasBlockAt(cx - 1, cy)) {
                    return false;
                }
                break;

            case 3:
                // Unlike the other rotations, this one uses > on the right wall, so cx may equal
                // right wall - 1.
                if (cx <= board.getLeftWall() + 1 || cx > board.getRightWall() - 1 || cy >= board.getFloorRow() - 1 || board.rowHasBits(3, cx - 1, cy - 1) || board.hasBlockAt(cx, cy)) {
                    return false;
                }

                cy++;

                if (board.hasBlockAt(cx, cy)) {
                    return false;
                }
                break;
        }

        return true;
    }
}

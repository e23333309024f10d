package unnamed;

/**
 * Four-cell piece whose shape id is 4.
 */
public final class SPiece extends Piece {
	@Override
	public final byte getShape() {
		return 4;
	}

	@Override
	public final boolean isAllowed(int dx, int dy, int mode) {
		boolean result = true;
		PlayField board = this.board;
		// x and y are the head position after the proposed move.
		int x = this.baseX + dx;
		int y = this.baseY + dy;
		switch(mode) {
		case 0: {
			// x must stay strictly between leftWall+1 and rightWall-1 and y above the floor row; the
			// cells checked differ for each of the four rotation modes.
			if(x > board.getLeftWall() + 1 && x <= (board.getRightWall() - 1) - 1 && y < board.getFloorRow() && !board.rowHasBits(3, x, y - 1) && !board.rowHasBits(3, x - 1, y)) break;
			result = false;
			break;
		}
		case 1: {
			// Mode 1 needs leftWall < x <= rightWall-2 and y < floorRow-1.
			if((x <= board.getLeftWall() + 0 || x > (board.getRightWall() - 1) - 1) || (y >= (board.getFloorRow() - 1) || (board.hasBlockAt(x, y - 1) || (board.rowHasBits(3, x, y) || (board.hasBlockAt(x + 1, y + 1)))))) return false;
			break;
		}
		case 2: { 
			// Mode 2 has the same x range as mode 0 but needs y < floorRow-1.
			if(x > board.getLeftWall() + 1 && x <= (board.getRightWall() - 1) - 1 && y < board.getFloorRow() - 1 && !board.rowHasBits(3, x, y) && !board.rowHasBits(3, x - 1, y + 1)) break;
			result = false;
			break;
		}
		case 3: {
			// Unlike modes 0 to 2, this mode allows x up to rightWall-1.
			if(x <= board.getLeftWall() + 1 || x > (board.getRightWall() - 1) || y >= board.getFloorRow() - 1 || board.hasBlockAt(x - 1, y - 1) || board.rowHasBits(3, x - 1, y) || board.hasBlockAt(x, y + 1)) {
				result = false;
			}
		}
		}
		// A mode other than 0 to 3 skips every check and returns true.
		return result;
	}

	public SPiece(PlayField board) {
		// Four cells, one for each of the movers set up below.
		this(board, 4);
	}

	/**
	 * Builds a four-cell mover chain: the head at offset 0,0, then cells at (0,-1), (-1,0) and
	 * (1,-1) given as (x,y).
	 */
	private SPiece(PlayField board, int cellCount) {
		super(board, cellCount);
		Mover currentMover = this.getCells();
		currentMover.setAction((byte) 4);
		currentMover = currentMover.nextNode;
		currentMover.setAction((byte) 4);
		currentMover.localX = 0;
		currentMover.localY = -1;
		currentMover = currentMover.nextNode;
		currentMover.setAction((byte) 4);
		currentMover.localX = -1;
		currentMover.localY = 0;
		currentMover = currentMover.nextNode;
		currentMover.setAction((byte) 4);
		currentMover.localX = 1;
		currentMover.localY = -1;
	}
}

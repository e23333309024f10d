/*
 * Defines a four-cell piece as a chain of Mover nodes with fixed offsets. isAllowed checks a
 * candidate base position (the current base plus dx, dy) for a given rotation against the board's
 * walls, its floor row and occupied cells, using a separate set of tests for each rotation 0 to 3.
 */
package unnamed;

public final class JPiece extends Piece {
	public JPiece(PlayField board) {
		this(board, 4);
	}

	/**
	 * The chain built by the superclass must hold at least four nodes, since three nextNode links
	 * are followed.
	 */
	private JPiece(PlayField board, int size) {
		super(board, size);
		// The root keeps its default offset; the other three sit at (-1,0), (1,0) and (-1,-1)
		// relative to it.
		Mover cur = this.getCells();
		cur.setAction((byte)1);
		Mover next = cur.nextNode;
		next.setAction((byte)1);
		next.localX = -1;
		next.localY = 0;
		Mover after = next.nextNode;
		after.setAction((byte)1);
		after.localX = 1;
		after.localY = 0;
		Mover last = after.nextNode;
		last.setAction((byte)1);
		last.localX = -1;
		last.localY = -1;
	}

	@Override
	public final byte getShape() {
		return 1;
	}

	@Override
	public final boolean isAllowed(int dx, int dy, int rotation) {
		PlayField board = this.board;
		// bx and by are the position the move would reach, not the current one.
		int bx = (this.baseX + dx);
		int by = (this.baseY + dy);
		switch (rotation) {
			case 1:
				if (bx <= board.getLeftWall() + 0 || bx >= board.getRightWall() - 1
						|| by >= board.getFloorRow() - 1
						|| board.rowHasBits(3, bx, by - 1)
						|| board.hasBlockAt(bx, by)
						|| board.hasBlockAt(bx, by + 1))
					return false;
				return true;
			case 0:
				if (bx <= board.getLeftWall() + 1 || bx >= board.getRightWall() - 1
						|| by > board.getFloorRow() - 1
						|| board.hasBlockAt(bx - 1, by - 1)
						|| board.rowHasBits(7, bx - 1, by))
					return false;
				return true;
			case 3:
				if (bx <= board.getLeftWall() + 1 || bx > board.getRightWall() - 1
						|| by >= board.getFloorRow() - 1
						|| board.hasBlockAt(bx, by - 1)
						|| board.hasBlockAt(bx, by)
						|| board.rowHasBits(3, bx - 1, by + 1))
					return false;
				return true;
			case 2:
				if (bx <= board.getLeftWall() + 1 || bx >= board.getRightWall() - 1
						|| by >= board.getFloorRow() - 1
						|| board.rowHasBits(7, bx - 1, by)
						|| board.hasBlockAt(bx + 1, by + 1))
					return false;
				return true;
		}
		// A rotation outside 0 to 3 is always allowed.
		return true;
	}
}

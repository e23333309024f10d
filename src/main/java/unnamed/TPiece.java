package unnamed;

/**
 * Four-cell piece with shape 5: a centre cell, one above it and one on each side.
 */
public final class TPiece extends Piece {

	public boolean marked;

	/**
	 * Builds the four cells: pivot, then above, left and right of it.
	 */
	public TPiece(final PlayField board) {
		this(board, 4);
	}

	private TPiece(final PlayField board, final int numCells) {
		super(board, numCells);

		// The first cell keeps its default local offset and acts as the pivot that the other three
		// sit around.
		final Mover first = cells.first();
		first.setAction((byte) 5);

		final Mover second = first.nextNode;
		second.setAction((byte) 5);
		second.localX = 0;
		second.localY = -1;

		final Mover third = second.nextNode;
		third.setAction((byte) 5);
		third.localX = -1;
		third.localY = 0;

		final Mover fourth = third.nextNode;
		fourth.setAction((byte) 5);
		fourth.localX = 1;
		fourth.localY = 0;
	}

	/**
	 * Checks whether the piece fits when moved by tileX, tileY in the given orientation. Each case
	 * tests its own column bounds against the left and right walls, its row bound against the floor row,
	 * and the cells it would occupy; an unknown orientation always passes.
	 */
	public final boolean isAllowed(final int tileX, final int tileY,
			final int rotation) {
		final PlayField board = this.board;
		// Offsets are relative to the piece's current base cell.
		final int x = baseX + tileX;
		final int y = baseY + tileY;

		switch (rotation) {
			case 0:
				// In rotation 0 the cells span x-1 to x+1. With walls 4 and 10 only x from 6 to 8
				// passes.
				if (x <= board.getLeftWall() + 1)
					return false;

				if (x >= board.getRightWall() - 1)
					return false;

				if (y >= board.getFloorRow())
					return false;

				if (board.hasBlockAt(x, y - 1) == true)
					return false;

				// Mask 7 covers three cells in a row starting at x - 1.
				if (board.rowHasBits(7, x - 1, y) == true)
					return false;

				return true;

			case 1:
				// Rotation 1 has its arm on the right, so it spans x to x+1 and rows y-1 to y+1;
				// the floor test is therefore on y+1.
				if (x <= board.getLeftWall())
					return false;

				if (x >= board.getRightWall() - 1)
					return false;

				if (y >= board.getFloorRow() - 1)
					return false;

				if (board.hasBlockAt(x, y - 1) == true)
					return false;

				// Mask 3 covers two cells starting at x.
				if (board.rowHasBits(3, x, y) == true)
					return false;

				if (board.hasBlockAt(x, y + 1) == true)
					return false;

				return true;

			case 2:
				// Rotation 2 points down: a row x-1 to x+1 plus the cell below. Nothing above is
				// tested.
				if (x <= board.getLeftWall() + 1)
					return false;

				if (x >= board.getRightWall() - 1)
					return false;

				if (y >= board.getFloorRow() - 1)
					return false;

				if (board.rowHasBits(7, x - 1, y) == true)
					return false;

				if (board.hasBlockAt(x, y + 1) == true)
					return false;

				return true;

			case 3:
				// Rotation 3 has its arm on the left: x-1 to x, rows y-1 to y+1.
				if (x <= board.getLeftWall() + 1)
					return false;

				if (x >= board.getRightWall())
					return false;

				if (y >= board.getFloorRow() - 1)
					return false;

				if (board.hasBlockAt(x, y - 1) == true)
					return false;

				if (board.rowHasBits(3, x - 1, y) == true)
					return false;

				if (board.hasBlockAt(x, y + 1) == true)
					return false;

				return true;

			default:
				return true;
		}
	}

	public final byte getShape() {
		return 5;
	}

}

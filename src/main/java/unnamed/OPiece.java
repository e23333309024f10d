/*
 * Defines a four-cell square piece on a PlayField. The constructor lays out the cell offsets in
 * the Mover chain that Piece supplies. isAllowed tests a proposed offset against the walls, the
 * floor and occupied cells, and tryRotate accepts any rotation without checking the board.
 */
package unnamed;

public final class OPiece extends Piece {
	@Override
	public final byte getShape() {
		return 3;
	}

	@Override
	public final boolean isAllowed(int dx, int dy, int mode) {
		boolean allowed = true;
		int x = this.baseX + dx;
		int y = this.baseY + dy;
		// The mode argument is ignored. Rows y-1 and y are tested, matching the cells at localY -1
		// and 0. x must be above leftWall and at most rightWall-2, which leaves room for the cells
		// at localX 1.
		if (x <= this.board.getLeftWall() + 0
				|| x > this.board.getRightWall() - 1 - 1
				|| y > this.board.getFloorRow() - 1
				|| this.board.rowHasBits(3, x, y - 1)
				|| this.board.rowHasBits(3, x, y)) {
			allowed = false;
		}
		return allowed;
	}

	public OPiece(PlayField board) {
		this(board, 4);
	}

	/**
	 * Four cells: the head at 0,0, then (1,0), (0,-1) and (1,-1) given as (x,y).
	 */
	private OPiece(PlayField board, int cellCount) {
		super(board, cellCount);
		Mover currentMover = this.getCells();
		currentMover.setAction((byte) 3);
		currentMover = currentMover.nextNode;
		currentMover.setAction((byte) 3);
		currentMover.localX = 1;
		currentMover.localY = 0;
		currentMover = currentMover.nextNode;
		currentMover.setAction((byte) 3);
		currentMover.localX = 0;
		currentMover.localY = -1;
		currentMover = currentMover.nextNode;
		currentMover.setAction((byte) 3);
		currentMover.localX = 1;
		currentMover.localY = -1;
	}

	@Override
	public final boolean tryRotate(int rotation) {
		// Accepts every rotation without a board check, consistent with isAllowed ignoring its
		// mode.
		return true;
	}
}

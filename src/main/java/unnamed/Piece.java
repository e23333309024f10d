/*
 * A falling piece built from cellCount Mover cells, each with an offset from the piece base
 * (baseX, baseY), and a rotation from 0 to 3. tryShift checks canPlaceAt and then translates every
 * cell; rotate wraps the rotation and hands it to tryRotate, which tests up to five kick offsets
 * from kickTable against the subclass's isAllowed. updateKicks must run before any rotation
 * because kickTable starts null. cellFlags records which sides of each cell touch another cell of
 * the piece and is rebuilt whenever cells are removed. lockToBoard writes the cells into the
 * PlayField, and settle then splits isolated cells off into single-cell copies.
 */
package unnamed;

public abstract class Piece
 {
	// Offsets for wall kick coordinate pairs (x, y) per rotation: 4 rotations x 5 tries; the values
	// are not in this source, so every try is (0, 0) and pieces turn in place without kicks
	public static int[] kickOffsets = new int[40];
	/**
	 * Used instead of kickOffsets when getShape returns 0; same layout.
	 */
	public static int[] lineKickOffsets = new int[40];

	public int index;
	public boolean settled;
	public ObjectList cells;
	public int baseX;
	public int baseY;
	public int cellCount;
	public int rotation;
	public boolean moved;
	/**
	 * Chosen by updateKicks; null until it runs.
	 */
	public int[] kickTable;
	public PlayField board;
	public Piece sibling;
	public Piece link;
	public boolean softDropping;
	public boolean cleared;

	// Per-cell neighbour flags; the 4-bit pattern is repeated in both nibbles
	// so that shifting by the rotation yields the rotated directions.
	// Bit 3: neighbour at y-1
	// Bit 2: neighbour at x+1
	// Bit 1: neighbour at y+1
	// Bit 0: neighbour at x-1
	public byte[] cellFlags = new byte[4];
	public byte shape;

	/**
	 * baseX, baseY and shape start at -1 until the piece is placed or given a shape.
	 */
	public Piece(PlayField board, int cellCount)
	{
		this.board = board;
		this.baseX = -1;
		this.baseY = -1;
		this.rotation = 0;
		this.shape = -1;
		this.cellCount = cellCount;
		initCells(cellCount);
		// First cell sits at the piece origin
		cells.first().localX = 0;
		cells.first().localY = 0;
	}

	public static boolean inBounds(int x, int y)
	{
		return x >= 0 && x < 4 && y >= 0 && y < 4;
	}

	// Returns directional bit mask from position delta (dx, dy)
	public static int directionMask(int dx, int dy)
	{
		// Bits match the cellFlags layout: x-1 is 1, y+1 is 2, x+1 is 4 and y-1 is 8, and a
		// diagonal sets both its axis bits, so (-1, -1) gives 8 | 1 = 9; (0, 0) gives 0.
		return dx < 0 && dy < 0 ? 9
				: dx > 0 && dy < 0 ? 12
				: dx < 0 && dy > 0 ? 3
				: dx > 0 && dy > 0 ? 6
				: dx > 0 ? 4
				: dx < 0 ? 1
				: dy > 0 ? 2
				: dy < 0 ? 8 : 0;
	}

	public byte getShape()
	{
		return -1;
	}

	public final void initCells(int cellCount)
	{
		cells = new ObjectList();
		// Indices run from cellCount - 1 down to 0, so each id from 0 to cellCount - 1 exists
		// once.
		for (int j = cellCount - 1; j >= 0; j--)
			cells.create(board, this).cellIndex = j;
	}

	public final void copyFrom(Piece piece)
	{
		board = piece.board;
		rotation = piece.rotation;
		setPosition(piece.baseX, piece.baseY);
		cellCount = piece.cellCount;
		settled = piece.settled;
		shape = piece.shape;

		// Cells are paired by cellIndex, so this piece must hold a cell for every index the source
		// holds; flags, frame and sprite container are copied per cell.
		Mover element = piece.getCells();
		while (element != null) {
			int j = element.cellIndex;
			Mover mover = cells.findById(j);
			cellFlags[j] = piece.cellFlags[j];

			byte shape = element.getFrame();
			mover.setSprite(shape, BlockSprite.loadImage(shape));
			mover.sprite.setContainer(element.getSpriteContainer());
			element = element.nextNode;
		}
	}

	public final void absorbCell(Piece other, Mover cell) {
		// other is a copy of this piece and keeps only the matching cell, while this piece drops
		// its own, so the cell ends up alone in a single-cell piece.
		other.collapseTo(cell.cellIndex);
		cells.destroy(cell);
		decrementCount();
		updateNeighbourFlags();
	}

	public final boolean hasShape(byte shape) {
		return this.shape == shape;
	}

	public final boolean canPlaceAt(int dx, int dy) {
		Mover cell = this.cells.first();
		if (cell == null) return false;
		
		while (cell != null) {
			// A blocked cell vetoes the move only when it has no same-piece neighbour on that
			// side, so a cell blocked by its own sibling does not count. A piece with no cells
			// never fits.
			if (!cell.canMove(dx, dy) && isClear(cell.cellIndex, dx, dy)) return false;
			cell = cell.nextNode;
		}
		return true;
	}

	public abstract boolean isAllowed(int dx, int dy, int rot);

	public final boolean isIsolated(Mover cell) {
		// True for an active cell that touches no other cell of the piece.
		return cell.isActive() && cellFlags[cell.cellIndex] == 0;
	}
	public final boolean rotate(boolean clockwise)
	{
		if (clockwise)
			return tryRotate(rotation >= 3 ? 0 : rotation + 1);
		else
			return tryRotate(rotation <= 0 ? 3 : rotation - 1);
	}

	public final Mover getCell(int id)
	{
		return cells.findById(id);
	}

	public final Mover findCell(int x, int y)
	{
		for (Mover e = cells.first(); e != null; e = e.nextNode) {
			if (x == e.getDx() && y == e.getDy()) {
				return e;
			}
		}
		return null;
	}

	public final void updateKicks() {
		// Shape 0 gets its own kick table; every other shape shares kickOffsets.
		kickTable = this.getShape() == 0 ? lineKickOffsets : kickOffsets;
	}

	public final void setShape(byte shape) {
		Mover cell = getCells();
		FrameTable image = BlockSprite.loadImage(shape);
		while (cell != null) {
			cell.setSprite(shape, image);
			cell = cell.nextNode;
		}
	}

	public final boolean canDrop(boolean checkFall) {
		// A piece that has already moved or is disabled never drops; otherwise checkFall decides
		// whether canFall is consulted.
		return !moved && !isDisabled() ? checkFall ? canFall() : true : false;
	}

	public final void dispose() {
		// After this the piece has no cell list, so any later call that walks cells throws
		// NullPointerException.
		cells.clear();
		cells = null;
	}

	public final void setPosition(int x, int y)
	{
		baseX = x;
		baseY = y;
		for (Mover e = cells.first(); e != null; e = e.nextNode) {
			int dx = e.getDx() + x;
			int dy = e.getDy() + y;
			e.setPosition(dx, dy);
		}
	}

	/**
	 * Each try moves the base by the kick for the current rotation minus the kick for the target;
	 * kicks (1, 0) and (2, 0) give a trial offset of (-1, 0). The first allowed try commits
	 * rotation and position; if all five fail nothing changes.
	 */
	public boolean tryRotate(int rot) {
		for (int j = 0; j < 5; j++) {
			int ax = kickX(j, rotation);
			int ay = kickY(j, rotation);
			int bx = kickX(j, rot);
			int by = kickY(j, rot);
			int cx = ax - bx;
			int cy = ay - by;
			if (isAllowed(cx, cy, rot)) {
				rotation = rot;
				setPosition(baseX + cx, baseY + cy);
				return true;
			}
		}
		return false;
	}

	public final byte getNibble(int cell, int rot)
	{
		// Because the four bits sit in both nibbles, shifting by rot rotates them: 0x88 (neighbour
		// at y-1) at rot 1 becomes 0x44, masked to 4, the x+1 bit. The mask also drops the sign
		// bits the byte shift brings in.
		return (byte) (cellFlags[cell] >> rot & 0xF);
	}

	public final void collapseTo(int pivotId) {
		cellCount = 1;
		Mover c = cells.first();
		while (c != null) {
			// next is read before destroy so the walk survives removal of the current cell.
			Mover next = c.nextNode;
			if (c.cellIndex != pivotId)
				cells.destroy(c);
			c = next;
		}
		updateNeighbourFlags();

		Mover pivot = getCell(pivotId);
		int col = pivot.col;
		int row = pivot.row;
		// The remaining pivot is written into the board slot at its current row and column;
		// pivotId must name a cell of this piece.
		board.getRow(row).setSlot(col, pivot);
	}

	public boolean canFall() { return true; }
	public boolean isDisabled() { return false; }

	public final boolean hasFilledCell()
	{
		for (Mover cell = cells.first(); cell != null; cell = cell.nextNode) {
			if (cell.isActive())
				return true;
		}
		return false;
	}

	public final Mover getCells()
	{
		return cells.first();
	}

	public final boolean tryShift(int x, int y) {
		boolean res = false;
		if (canPlaceAt(x, y)) {
			translate(x, y);
			moved = true;
			res = true;
		}
		return res;
	}

	public final byte getCellType(){
		return cells.first().state;
	}

	public final void translate(int dx, int dy) {
		baseX += dx;
		baseY += dy;
		Mover e = cells.first();
		while (e != null) {
			e.move(dx, dy);
			e = e.nextNode;
		}
	}

	public final Mover edgeCell(int dx, int dy)
	{
		Mover e = cells.first();
		Mover res = null;
		while (e != null) {
			if (isClear(e.cellIndex, dx, dy)) {
				// The last matching cell in list order wins, not the first.
				res = e;
			}
			e = e.nextNode;
		}
		return res;
	}

	public final void resetRotation() {
		rotation = 0;
	}

	public final int kickX(int kick, int rot)
	{
		// Entries are (x, y) pairs, five per rotation, so rotation 2, try 3 reads indexes 26 and
		// 27.
		return kickTable[(rot * 5 + kick) * 2];
	}

	public final boolean lockToBoard()
	{
		settled = true;
		softDropping = false;
		Mover c = cells.first();
		boolean aboveVisible = true;
		while (c != null) {
			if (c.isActive()) {
				int row = c.row;
				// Only active cells with a row under 40 are written; the result is true only if
				// every written cell has a row under 20.
				if (row < 40) {
					int col = c.col;
					board.placeCell(row, col, c);
					if (row >= 20) {
						aboveVisible = false;
					}
				}
			}
			c = c.nextNode;
		}
		return aboveVisible;
	}

	public final int kickY(int kick, int rot)
	{
		return kickTable[(rot * 5 + kick) * 2 + 1];
	}

	public final void spawn()
	{
		// The base goes to the board's spawn column at row 19.
		setPosition(board.getSpawnColumn(), 19);
		softDropping = false;
		settled = false;
	}

	public final void settle() {
		Mover cell = this.cells.first();
		while (cell != null) {
			// Stops once one cell is left, so a piece is never split down to nothing.
			if (cellCount <= 1) break;
			// next is read before absorbCell destroys the current cell.
			Mover next = cell.nextNode;
			if (isIsolated(cell)) {
				int row = cell.row;
				// Cells in rows flagged in fullRowMask stay with the piece.
				if (!PlayField.isBitSet(board.fullRowMask, row)) {
					Piece copy = board.copyPiece(this);
					absorbCell(copy, cell);
				}
			}
			cell = next;
		}
	}

	public final void decrementCount() {
		cellCount--;
	}

	public final void updateNeighbourFlags() {
		// The 4x4 grid holds local offsets shifted by one, so localX and localY must lie between
		// -1 and 2; the inBounds checks guard only the neighbour reads.
		boolean[][] cellOccupied = new boolean[4][4];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				cellOccupied[i][j] = false;

		for (Mover element = cells.first(); element != null; element = element.nextNode) {
			int thisX = element.localX + 1;
			int thisY = element.localY + 1;
			if (!element.isActive()) continue;
			cellOccupied[thisX][thisY] = true;
		}

		for (Mover element = cells.first(); element != null; element = element.nextNode) {
			int cellIndex = element.cellIndex;
			if (!element.isActive()) {
				// Inactive cells neither occupy the grid nor keep flags.
				cellFlags[cellIndex] = 0;
				continue;
			}

			int thisX = element.localX + 1;
			int thisY = element.localY + 1;
			byte flags = 0;

			// Each neighbour sets its bit in both nibbles so getNibble can rotate it.
			if (inBounds(thisX, thisY - 1) && cellOccupied[thisX][thisY - 1]) flags = (byte)(flags | 0x88);
			if (inBounds(thisX + 1, thisY) && cellOccupied[thisX + 1][thisY]) flags = (byte)(flags | 0x44);
			if (inBounds(thisX, thisY + 1) && cellOccupied[thisX][thisY + 1]) flags = (byte)(flags | 0x22);
			if (inBounds(thisX - 1, thisY) && cellOccupied[thisX - 1][thisY]) flags = (byte)(flags | 0x11);
			cellFlags[cellIndex] = flags;
		}
	}

	public final void release() {
		dispose();
	}

	public final boolean isClear(int cell, int dx, int dy)
	{
		int dirs = directionMask(dx, dy);
		byte nibble = getNibble(cell, rotation);
		// True when the cell has no same-piece neighbour in the direction of (dx, dy), after its
		// flags are rotated by the current rotation.
		return (dirs & nibble) == 0;
	}
}

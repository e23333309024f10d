package unnamed;

/**
 * Creates pieces and keeps track of them in a list.
 */
public final class ElementFactory {

	public NodeList3 elements;

	public ElementFactory() {
		elements = new NodeList3();
	}

	private void addElement(final Piece element) {
		elements.push(element);
	}

	/**
	 * Reloads every cell's image for its current frame.
	 */
	public final void updateAll() {
		for (Piece e = first(); e != null; e = e.sibling) {
			for (Mover b = e.getCells(); b != null; b = b.nextNode) {
				final byte frame = b.getFrame();
				b.setSprite(frame, BlockSprite.loadImage(frame));
			}
		}
	}

	public final void remove(final Piece element) {
		elements.remove(element);
	}

	public final void releaseCells() {
		for (Piece e = first(); e != null; e = e.sibling) {
			e.cells.releaseMovers();
		}
	}

	public final Piece first() {
		return elements.head;
	}

	/**
	 * Maps a type code to a piece. An unknown code gives null, and the calls below then throw.
	 */
	public final Piece create(final byte pieceType, final PlayField board) {
		final Piece p;

		switch (pieceType) {
			case -2:
				p = new Walker(board);
				break;

			case 0:
				p = new MoveValidator(board);
				break;

			case 1:
				p = new MoveChecker(board);
				break;

			case 2:
				p = new BlockPiece(board);
				break;

			case 3:
				p = new PieceCollisionType3(board);
				break;

			case 4:
				p = new PieceCollisionType4(board);
				break;

			case 5:
				p = new BlockPiece2(board);
				break;

			case 6:
				p = new PathStep(board);
				break;

			default:
				p = null;
		}

		p.updateKicks();
		p.updateNeighbourFlags();
		addElement(p);

		return p;
	}

}

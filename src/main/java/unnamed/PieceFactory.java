/*
 * Creates pieces by type and keeps them in a PieceLinkedList, newest first. The loops start at the
 * head and follow each piece's sibling link.
 */
package unnamed;

public final class PieceFactory {

	public PieceLinkedList elements;

	public PieceFactory() {
		elements = new PieceLinkedList();
	}

	private void addElement(final Piece element) {
		elements.push(element);
	}

	public final void updateAll() {
		for (Piece e = first(); e != null; e = e.sibling) {
			for (Mover b = e.getCells(); b != null; b = b.nextNode) {
				final byte frame = b.getFrame();
				// Each cell's sprite is reloaded from BlockSprite for the frame the cell already
				// has.
				b.setSprite(frame, BlockSprite.loadImage(frame));
			}
		}
	}

	public final void remove(final Piece element) {
		// PieceLinkedList.remove releases the piece and then unlinks it.
		elements.remove(element);
	}

	public final void releaseCells() {
		for (Piece e = first(); e != null; e = e.sibling) {
			// Releases each piece's movers but leaves the pieces in the list.
			e.cells.releaseMovers();
		}
	}

	public final Piece first() {
		return elements.head;
	}

	public final Piece create(final byte pieceType, final PlayField board) {
		final Piece p;

		// Type -2 makes a Walker, and types 0 to 6 make the IPiece, JPiece, LPiece, OPiece,
		// SPiece, TPiece and ZPiece classes in that order.
		switch (pieceType) {
			case -2:
				p = new Walker(board);
				break;

			case 0:
				p = new IPiece(board);
				break;

			case 1:
				p = new JPiece(board);
				break;

			case 2:
				p = new LPiece(board);
				break;

			case 3:
				p = new OPiece(board);
				break;

			case 4:
				p = new SPiece(board);
				break;

			case 5:
				p = new TPiece(board);
				break;

			case 6:
				p = new ZPiece(board);
				break;

			default:
				p = null;
		}

		// Kicks and neighbour flags are computed before the piece joins the list.
		p.updateKicks();
		p.updateNeighbourFlags();
		addElement(p);

		return p;
	}

}

/*
 * Holds Mover nodes in a linked list and walks them through each mover's nextNode link, from
 * first() until null.
 */
package unnamed;

public final class ObjectList {
	public MoverLinkedList list;

	public ObjectList() {
		list = new MoverLinkedList();
	}

	public final void add(final Mover s) {
		list.pushNode(s);
	}

	public final Mover first() {
		return (Mover) list.head;
	}

	public final void remove(final Mover s) {
		list.unlink(s);
	}

	/**
	 * Matches on cellIndex and returns the first match, or null if none.
	 */
	public final Mover findById(final int id) {
		for (Mover s = first(); s != null; s = s.nextNode) {
			if (s.cellIndex == id)
				return s;
		}

		return null;
	}

	public final Mover create(final PlayField board, final Piece parent) {
		// The new mover is linked into the list before it is returned.
		final Mover m = new Mover(board, parent);
		add(m);

		return m;
	}

	public final void clear() {
		list.removeAll();
	}

	/**
	 * The list itself is not changed.
	 */
	public final void releaseMovers() {
		for (Mover m = first(); m != null; m = m.nextNode) {
			m.release();
		}
	}

	public final void destroy(final Mover b) {
		list.destroyNode(b);
	}

}

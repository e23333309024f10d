/*
 * A list of Scene objects linked backward: each node's parentScene points to the node added before
 * it, so addNode appends at last, removeLast steps back through that link, and size tracks the
 * count.
 */
package unnamed;

public final class NodeList {

	public Scene first;
	public Scene last;
	public int size;


	public final void removeLast() {
		Scene n = last;
		if (n != null) {
			if (n == first) {
				last = first = null;
			} else {
				// first stays unchanged here; it is cleared only when the lone node is removed.
				last = n.parentScene;
				n.parentScene = null;
			}
			size--;
		}
	}

	public final void addNode(Scene obj) {
		if (first == null) {
			first = obj;
			last = obj;
		} else {
			obj.parentScene = last;
			last = obj;
		}
		size++;
	}
}

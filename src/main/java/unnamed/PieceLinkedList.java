package unnamed;

/**
 * Doubly linked list of pieces; the most recently added one is the head.
 */
public final class PieceLinkedList
{

    /**
     * link points toward the head and sibling toward the tail. The head's link is null.
     */
    public Piece head;

    /**
     * Unlinks a piece from the list without clearing its own links.
     * @param p the piece to remove.
     * @see #remove(Piece)
     */
    private void unlink(Piece p)
    {
        // Null is ignored. p must be in this list, because a piece with a null link is treated as
        // the head.
        if (p != null) {
            Piece next = p.link;
            Piece prev = p.sibling;

            // Update the neighbors
            if (prev != null) {
                prev.link = next;
            }
            if (next != null) {
                next.sibling = prev;
            }
            else {
                // Taking away the head makes its sibling the new head.
                this.head = prev;
            }
            // We don't reset the pointers in the node itself !!!
        }
    }


    /**
     * Adds a piece at the head of the list.
     *
     * @param p the piece to add.
     */
    public final void push(Piece p)
    {
        // The new head has nothing before it, so its link is cleared.
        p.link = null;
        Piece next = this.head;
        if (next != null) {
            p.sibling = next;
            next.link = p;
        }
        else {
            p.sibling = null;
        }
        // The newest piece is always the head.
        this.head = p;
    }

    /**
     * Releases a piece and removes it from the list.
     *
     * @param p the piece to remove.
     */
    public final void remove(Piece p)
    {
        if (p != null) {
            // The piece is released before it is unlinked; unlink only reads its link fields.
            p.release();
            this.unlink(p);
        }
    }

}

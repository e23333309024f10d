/*
 * Hands out owner-built pieces in slot order from head; takeNext empties each slot it reads and
 * never wraps, so isExhausted marks the end of the run.
 */
package unnamed;

public final class CommandQueue extends CircularQueue {
    @Override
    public final Piece takeNext()
    {
        Piece piece = this.items[this.head];
        this.items[this.head] = null;
        this.head += 1;
        return piece;
    }

    public final void setItem(int index, byte pieceKind)
    {
        this.items[index] = owner.spawnPiece(pieceKind);
    }

    public final boolean isExhausted()
    {
        return this.head >= this.capacity;
    }

    public CommandQueue(PlayerField field)
    {
        super(field);
    }
}

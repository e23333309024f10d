/*
 * Keeps nine Group containers read from a StreamReader and moves each piece's cell sprites between
 * them by setting each sprite's container. Pieces are walked through the factory's sibling chain,
 * and each piece's cells through nextNode. load must run after construction and before any attach
 * or visibility call; releaseAll detaches the board sprites and drops the slots array.
 */
package unnamed;

/**
 * Manages the sprite slots used for the board rendering.
 */
public final class SpriteSlots {

    public PlayField source;

    public Group[] slots = null;

    public SpriteSlots(final PlayField source) {
        this.source = source;
        slots = new Group[9];
    }

    public static void detach(final Element element) {
        element.setContainer((Group)null);
    }

    public Group getSlot(final byte index) {
        return slots[index];
    }

    public void releaseAll() {
        // Scans board rows 20 through 39 with ten columns each, skipping any row that has no set
        // cell.
        for (int i = 0; i < 20; ++i) {
            BoardRow row = source.getRow(i + 20);
            if (row.isAnySet()) {
                for (int col = 0; col < 10; ++col) {
                    if (row.isSet(col)) {
                        detach(row.getSlot(col).sprite);
                    }
                }
            }
        }
        slots = null;
    }

    public void load(final StreamReader reader) {
        // Slot objects are always read from fixed position 67, whatever the reader's current
        // position.
        reader.readIndex = 67;
        for (int i = 0; i < 9; ++i) {
            slots[i] = Group.asGroup(reader.getObject(-1));
        }
    }

    /**
     * Cell localX sets x and localY sets y, with a 2-cell margin and 16-pixel cells. Shapes 0 and
     * 3 shift x by -8, and every shape except 0 shifts y by 8.
     */
    private void layoutChain(final Piece piece) {
        // Example: cell (1, 3) of shape 3 gives x = 3 * 16 - 8 = 40 and y = 5 * 16 + 8 = 88.
        for (Mover cell = piece.getCells(); cell != null; cell = cell.nextNode) {
            int col = cell.localX;
            int row = cell.localY;
            int x = col + 2;
            short sx, sy;
            sx = (short)(x * 16 + ((piece.getShape() == 0 || piece.getShape() == 3) ? -8 : 0));
            row += 2;
            sy = (short)(row * 16 + ((piece.getShape() == 0) ? 0 : 8));
            cell.sprite.setLocation(sx, sy);
        }
    }

    public void reset(final Piece piece) {
        // Marks the piece with -1, the value applyDefault passes to hasShape, before detaching
        // each cell sprite.
        piece.shape = -1;
        for (Mover cell = piece.getCells(); cell != null; cell = cell.nextNode) {
            detach(cell.sprite);
        }
    }

    public void setLayer(final Piece piece, final byte layer) {
        // The layer is also stored as the piece's shape, which refresh later uses to reattach the
        // sprites.
        piece.shape = layer;
        for (Mover cell = piece.getCells(); cell != null; cell = cell.nextNode) {
            attachSlot(cell.sprite, layer);
        }
    }

    public void applyDefault(final PieceFactory factory) {
        Piece piece;
        piece = factory.first();
        while (piece != null) {
            // Pieces matching shape -1, as reset leaves them, go to slot 3.
            if (piece.hasShape((byte)-1)) {
                this.setLayer(piece, (byte)3);
            }
            piece = piece.sibling;
        }
    }

    public void applyMatching(final PieceFactory factory, final byte kind) {
        Piece piece;
        piece = factory.first();
        while (piece != null) {
            if (piece.hasShape(kind)) {
                setLayer(piece, kind);
            }
            piece = piece.sibling;
        }
    }

    public void attachSlot(final Element element, final byte index) {
        // index must be 0 to 8 for the nine-slot array.
        element.setContainer(slots[index]);
    }

    public void setVisible(final boolean visible) {
        // Only slots 0, 5, 6 and 8 are toggled; the others keep their visibility.
        slots[0].setVisible(visible);
        slots[5].setVisible(visible);
        slots[6].setVisible(visible);
        slots[8].setVisible(visible);
    }

    public void place(final Piece piece, final byte layer) {
        setLayer(piece, layer);
        layoutChain(piece);
    }

    public void refresh(final PieceFactory factory) {
        Piece piece;
        piece = factory.first();
        while (piece != null) {
            // Reattaches each piece to the slot its stored shape names, so every piece needs a
            // shape from 0 to 8 here.
            setLayer(piece, piece.shape);
            piece = piece.sibling;
        }
    }
}

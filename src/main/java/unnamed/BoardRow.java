/*
 * Holds one row of ten column slots, each a Mover or null, and mirrors which columns are filled in
 * two bit masks: highMask for movers whose owner is disabled, lowMask for the rest. setSlot and
 * removeSlot keep slots and masks in step, and the queries read only the masks. moveSlot places a
 * mover and frees the column it left in another row.
 */
package unnamed;

public final class BoardRow {
    private void releaseSlot(int col)
    {
        // An action of -1 removes the mover without calling act on it.
        removeSlot(col, (byte) -1);
    }

    public final void removeSlot(int col, byte action)
    {
        if (this.slots[col] != null)
        {
            if (action != -1)
            {
                this.slots[col].act(action, true);
            }
            // Both bits are cleared because the mask that holds the column depends on the owner's
            // state at the time setSlot ran.
            this.highMask &= ~(1 << col);
            this.lowMask &= ~(1 << col);
            this.slots[col] = null;
        }
    }

    public final void setSlot(int col, Mover mover)
    {
        this.slots[col] = mover;
        if (mover.owner.isDisabled())
        {
            this.highMask |= 1 << col;
        }
        else
        {
            this.lowMask |= 1 << col;
        }
    }

    public final void releaseAll(PlayerField field)
    {
        releaseAllWith(field, (byte) -1);
    }

    public final void releaseAllWith(PlayerField field, byte action)
    {
        // Empty slots are skipped by removeSlot; a filled slot of a disabled owner is released
        // only when the field accepts it.
        for (int i = 0; i < 10; i++)
        {
            boolean release = true;

            if (this.highMask != 0 && this.slots[i] != null && this.slots[i].owner.isDisabled())
            {
                release = field.canAcceptPiece(this.slots[i]);
            }

            if (release)
            {
                removeSlot(i, action);
            }
        }
    }

    public final void copyFrom(BoardRow other)
    {
        this.lowMask = other.lowMask;
        this.highMask = other.highMask;
        for (int i = 0; i < 10; i++)
        {
            this.slots[i] = other.slots[i];
        }
    }

    public final void moveSlot(BoardRow other, Mover mover, int dx, int dy)
    {
        int col = mover.col;
        setSlot(col, mover);
        // The freed column is one step against dx: a mover now at column 5 frees column 4 of other
        // when dx is 1, column 6 when dx is -1, and column 5 when dx is 0.
        if (mover.owner.isClear(mover.cellIndex, -dx, -dy))
        {
            if (dx != 0)
            {
                if (dx > 0)
                {
                    col--;
                }
                else
                {
                    col++;
                }
            }
            other.releaseSlot(col);
        }
    }

    public final boolean isFull()
    {
        // 1023 has the low ten bits set, so the row is full only when every column from 0 to 9 is
        // filled in one mask or the other.
        return (this.lowMask | this.highMask) == 1023;
    }

    public final boolean isSet(int i)
    {
        return ((this.lowMask | this.highMask) & 1 << i) != 0;
    }

    public final void clearFlags()
    {
        for (int i = 0; i < 10; i++)
        {
            if (isSet(i))
            {
                // Relies on each set bit matching a stored mover, which setSlot, removeSlot and
                // copyFrom keep true.
                this.slots[i].owner.moved = false;
            }
        }
    }

    public final boolean hasAny(int mask)
    {
        return (this.lowMask & mask) != 0 || (this.highMask & mask) != 0;
    }

    public final Mover getSlot(int i)
    {
        return this.slots[i];
    }

    public final boolean hasLow()
    {
        return this.lowMask != 0;
    }

    public final boolean isAnySet()
    {
        return this.lowMask != 0 || this.highMask != 0;
    }

    public short lowMask;
    public short highMask;
    public Mover[] slots;

    public BoardRow()
    {
        this.slots = null;
        this.slots = new Mover[10];

        for (int i = 0; i < 10; i++)
        {
            this.slots[i] = null;
        }
    }
}

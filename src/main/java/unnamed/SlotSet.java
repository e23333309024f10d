package unnamed;

public final class SlotSet {
    private void releaseSlot(int i)
    {
        removeSlot((int) i, (byte) -1);
    }

    public final void removeSlot(int i, byte b)
    {
        if (this.slots[i] != null)
        {
            if (b != -1)
            {
                this.slots[i].act((byte) b, true);
            }
            // A slot is cleared from both masks, since only one of them holds it.
            this.highMask &= ~(1 << i);
            this.lowMask &= ~(1 << i);
            this.slots[i] = null;
        }
    }

    public final void setSlot(int i, Mover mover)
    {
        this.slots[i] = mover;
        // Disabled owners go in highMask, and the rest go in lowMask.
        if (mover.owner.isDisabled())
        {
            this.highMask |= 1 << i;
        }
        else
        {
            this.lowMask |= 1 << i;
        }
    }

    public final void releaseAll(PlayerField field)
    {
        releaseAllWith(field, (byte) -1);
    }

    public final void releaseAllWith(PlayerField field, byte b)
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
                removeSlot((int) i, (byte) b);
            }
        }
    }

    public final void copyFrom(SlotSet other)
    {
        this.lowMask = other.lowMask;
        this.highMask = other.highMask;
        for (int i = 0; i < 10; i++)
        {
            this.slots[i] = other.slots[i];
        }
    }

    public final void moveSlot(SlotSet other, Mover mover, int dx, int dy)
    {
        int col = mover.col;
        setSlot((int) col, (Mover) mover);
        if (mover.owner.isClear((int) mover.cellIndex, (int) -dx, (int) -dy))
        {
            if (dx != 0)
            {
                if (dx > 0)
                {
                    // The column released in other is shifted one step against dx.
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
        // 1023 has the low 10 bits set, meaning all slots are filled.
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
                this.slots[i].owner.moved = false;
            }
        }
    }

    public final boolean hasAny(int i)
    {
        return (this.lowMask & i) != 0 || (this.highMask & i) != 0;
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

    public SlotSet()
    {
        this.slots = null;
        this.slots = new Mover[(int) 10];

        for (int i = 0; i < 10; i++)
        {
            this.slots[i] = null;
        }
    }
}

/*
 * Moves a single-cell piece one step per update along its velocity, bouncing off what blocks it.
 * randomizeVelocity gives a nonzero heading on both axes and sets active, after which update calls
 * stepMove. stepMove reports each hit to the field through onCellsShifted, counts hits in
 * moveCount, reverses blocked components and moves if the new heading is free. setMode maps an
 * action code to moveFlags, which the query methods test bit by bit.
 */
package unnamed;

public final class Walker extends Piece {
    public int moveFlags = 0;
    public short[] velocity;
    public int moveCount;
    public boolean active;
    /**
     * Row of the last hit reported in the latest step, or -1 when that step reported none.
     */
    public int hitRow = -1;

    public Walker(final PlayField field) {
        this(field, 1);
    }

    private Walker(final PlayField field, final int kind) {
        super(field, kind);
        this.velocity = ShortPair.newPair();
        ShortPair.setFirst((short)0, this.velocity);
        ShortPair.setSecond((short)0, this.velocity);
    }

    private void stepMove(final PlayerField field) {
        // Both are reset each step, so they describe only the most recent move.
        this.hitRow = -1;
        this.moveCount = 0;
        final short dx = ShortPair.getFirst(this.velocity);
        final short dy = ShortPair.getSecond(this.velocity);
        final int py = this.baseY + dy;
        final int px = this.baseX + dx;
        final Mover cell = this.cells.first();
        // A block already in the walker's own cell counts as a hit before any direction is tested.
        if (this.board.getRow(this.baseY).getSlot(this.baseX) != null) {
            field.onCellsShifted(this.baseY, this.baseX);
            this.hitRow = this.baseY;
            ++this.moveCount;
        }
        boolean blockedX = false;
        boolean blockedY = false;
        if (!cell.canMove(dx, 0)) {
            blockedX = true;
            // Side hits are reported only strictly between the board's left and right walls.
            if (px > this.board.getLeftWall() && px < this.board.getRightWall()) {
                field.onCellsShifted(this.baseY, px);
                this.hitRow = this.baseY;
            }
            ++this.moveCount;
        }
        if (!cell.canMove(0, dy)) {
            blockedY = true;
            // Vertical hits are reported only for rows 20 to 39; outside that range the bounce
            // still happens and moveCount still rises.
            if (py >= 20 && py < 40) {
                field.onCellsShifted(py, this.baseX);
                this.hitRow = py;
            }
            ++this.moveCount;
        }
        // diagonal collision when neither axis alone is blocked
        if (!blockedX && !blockedY && dx != 0 && dy != 0 && !this.canPlaceAt(dx, dy)) {
            blockedX = true;
            blockedY = true;
            field.onCellsShifted(py, px);
            this.hitRow = py;
            ++this.moveCount;
        }
        // Velocity (1, -1) blocked only sideways becomes (-1, -1); a diagonal hit flips both to
        // (-1, 1).
        if (blockedX) {
            ShortPair.setFirst((short)(dx * -1), this.velocity);
        }
        if (blockedY) {
            ShortPair.setSecond((short)(dy * -1), this.velocity);
        }
        // Uses the updated velocity and skips the move when that heading is also blocked, so the
        // walker stays put this step.
        if (cell.canMove(ShortPair.getFirst(this.velocity), ShortPair.getSecond(this.velocity))) {
            this.translate(ShortPair.getFirst(this.velocity), ShortPair.getSecond(this.velocity));
        }
    }

    /**
     * Code 9 maps to 7, setting both move bits and the disabled bit; unlisted codes give 0, so
     * every query returns false.
     */
    private int flagsFor(final byte actionCode) {
        int flags = 0;
        switch (actionCode) {
            case 10:
            case 11:
            case 12:
            case 15:
            case 18:
            case 19: {
                flags = 4;
                break;
            }
            case 9: {
                flags = 7;
                break;
            }
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 16: {
                flags = 8;
                break;
            }
        }
        return flags;
    }

    public final byte getShape() {
        return -2;
    }

    public final void update(final PlayerField field) {
        if (this.active) {
            this.stepMove(field);
        }
    }

    public final boolean isAllowed(final int dx, final int dy, final int rot) {
        return true;
    }

    public final void setMode(final byte actionCode) {
        this.cells.first().setAction(actionCode);
        this.moveFlags = this.flagsFor(actionCode);
    }

    public final boolean canFall() {
        return (this.moveFlags & 0x8) != 0x0;
    }

    public final boolean isDisabled() {
        return (this.moveFlags & 0x4) != 0x0;
    }

    public final boolean canMoveX() {
        return (this.moveFlags & 0x2) != 0x0;
    }

    public final boolean canMoveY() {
        return (this.moveFlags & 0x1) != 0x0;
    }

    public final void randomizeVelocity() {
        short x = 0;
        short y = 0;
        // Redraws until nonzero, so the walker always starts on a diagonal heading.
        while (x == 0) {
            x = RandomUtil.randomShortRange((short)-1, (short)1);
        }
        while (y == 0) {
            y = RandomUtil.randomShortRange((short)-1, (short)1);
        }
        ShortPair.setFirst(x, this.velocity);
        ShortPair.setSecond(y, this.velocity);
        this.active = true;
    }
}

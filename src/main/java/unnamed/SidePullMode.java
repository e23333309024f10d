package unnamed;

/**
 * Field variant whose left and right sides are given the piece kinds 1 and 6 in random order; a
 * new piece is only accepted after both sides have been checked, one per call.
 */
public final class SidePullMode extends PlayerField {

    public SidePullMode()
    {
        // These repeat the starting values given where the fields are declared.
        this.leftKind = -1;
        this.rightKind = -1;
        this.rankMode = 2;
        // -1 until loadResources reads the value from level data.
        this.shapeRange = -1;
        // A packed resource id; it is passed through as it stands.
        this.resourceId = 1146915;
        this.nextSideKind = 6;
        this.activeKind = 6;
        // Both sides start pending, so no piece is accepted before each side has been checked
        // once.
        clearPending();
    }

    /**
     * Picks random initial left/right phases (either 1+6 or 6+1 combination).
     */
    private void pickSideKinds()
    {
        // randomShortRange(0, 1) — if 0: leftKind=6, rightKind=1
        // if 1: leftKind=1, rightKind=6
        if (RandomUtil.randomShortRange((short) 0, (short) 1) == 0)
        {
            // The two sides always hold different kinds, one 1 and one 6, so a kind-1 or kind-6
            // piece matches exactly one side.
            this.leftKind = 6;
            this.rightKind = 1;
        }
        else
        {
            this.leftKind = 1;
            this.rightKind = 6;
        }
    }

    /**
     * Marks both side-accept flags as pending.
     */
    private void clearPending()
    {
        this.pendingRight = true;
        this.pendingLeft = true;
    }

    /**
     * Returns true if neither side has pending piece acceptance.
     */
    private boolean isIdle()
    {
        // Idle means both sides have been checked and both came back not clearable.
        return !this.pendingLeft && !this.pendingRight;
    }

    /**
     * Snapshots the current active piece shape into activeKind
     * (unless it is kind 3), clears pending flags, then delegates to parent.
     */
    @Override
    public final void loadPieceImage()
    {
        // Kind 3 leaves the state unchanged, so the previous 1 or 6 is kept for alternating
        // between the sides.
        byte kind = this.activePiece.getCells().getFrame();
        if (kind != 3)
        {
            // Example: pieces of kind 1, 3 and 6 in turn leave activeKind at 1, 1 and 6.
            this.activeKind = kind;
        }
        // nextSideKind picks the side stepPieces checks next; here it is reset to the active piece's
        // kind.
        this.nextSideKind = this.activeKind;
        // Every newly loaded piece must be checked on both sides again.
        clearPending();
        super.loadPieceImage();
    }

    /**
     * Clears pending flags then delegates to parent.
     */
    @Override
    public final void onRepaint()
    {
        clearPending();
        super.onRepaint();
    }

    /**
     * Stalls while a side check is still pending, unless the state is kind 3.
     */
    @Override
    public final void onCleanup()
    {
        // Kind 3 is never stalled, even while a side is still pending.
        if (!isIdle() && this.activeKind != 3)
        {
            // Nothing is done here once both sides are settled.
            setAnimating(true);
        }
    }

    /**
     * Creates the left and right side sprites for the cycler.
     */
    private void createSprites()
    {
        // Left sprite: bounds at (1, 30, 2, 320)
        this.leftSprite = new ColorRect();
        // Before pickSideKinds runs, leftKind is -1, and loadFrames then uses resource 30.
        this.leftSprite.setColor(loadFrames(this.leftKind));
        // The two sprites are 2 wide and 320 tall, placed at x 1 and x 163, one on each edge of
        // the field.
        this.leftSprite.setBounds((short) 1, (short) 30, (short) 2, (short) 320);
        this.renderQueue.attachSlot(this.leftSprite, (byte) 0);

        // Right sprite: bounds at (163, 30, 2, 320)
        this.rightSprite = new ColorRect();
        this.rightSprite.setColor(loadFrames(this.rightKind));
        // Example: x 163 plus width 2 puts the right edge at 165.
        this.rightSprite.setBounds((short) 163, (short) 30, (short) 2, (short) 320);
        this.renderQueue.attachSlot(this.rightSprite, (byte) 0);
    }

    /**
     * Loads the sprite frames for a given phase.
     * Phase 1 uses resource 31, any other phase uses resource 30.
     *
     * @param kind the phase value (1 or 6)
     * @return the loaded short array of frame data
     */
    private short[] loadFrames(byte kind)
    {
        StreamReader reader = this.resource.reader;
        short[] result;
        // Kind 1 loads resource 31; every other value, 6 included, loads resource 30.
        if (kind == 1)
            result = ShortTriple.castTriple(reader.getObject(31));
        else
            result = ShortTriple.castTriple(reader.getObject(30));
        return result;
    }

    /**
     * Creates sprites and attaches to the game screen.
     */
    @Override
    public final void attachScreen(PlayScene screen)
    {
        super.attachScreen(screen);
        // The parent must attach first, since the sprites go into renderQueue.
        createSprites();
    }

    /**
     * Returns the pair for the given slot; for slot 2 it points toward
     * the side whose phase matches the piece kind.
     */
    @Override
    public final short[] getShiftDirection(Piece piece, int slot)
    {
        if (slot == 2)
        {
            byte kind = piece.getCells().getFrame();
            // A piece only gets a sideways offset when its kind equals nextSideKind, the side due to
            // be checked next; -1 points left and 1 points right.
            if (kind == this.nextSideKind)
            {
                if (kind == this.leftKind)
                    return ShortPair.pairOf((short) -1, (short) 0);
                if (kind == this.rightKind)
                    return ShortPair.pairOf((short) 1, (short) 0);
            }
            // A piece of a kind not due next, or of a kind neither side holds, gets no sideways
            // offset.
            return ShortPair.pairOf((short) 0, (short) 0);
        }
        else
            return super.getShiftDirection(piece, slot);
    }

    /**
     * Checks the left and right sides in turn; once both are done,
     * defers to the parent check.
     */
    @Override
    public final boolean stepPieces()
    {
        // Each call checks only one side and then flips nextSideKind, so two calls are needed before
        // both pending flags are settled.
        if (!isIdle())
        {
            boolean clearable = this.board.movePieces(2);
            // If nextSideKind is neither 1 nor 6, nothing is recorded and the pending flags stay as
            // they were.
            if (this.nextSideKind == 1)
            {
                // Record the left side's result and switch to the right side
                this.pendingLeft = clearable;
                // The flag written depends only on nextSideKind: 1 always writes pendingLeft,
                // whichever side holds kind 1.
                this.nextSideKind = 6;
            }
            else if (this.nextSideKind == 6)
            {
                // Record the right side's result and switch to the left side
                this.pendingRight = clearable;
                this.nextSideKind = 1;
            }
        }

        boolean accepted;
        // The parent check runs only once both sides have come back not clearable. When it
        // accepts, both sides become pending again for the next piece.
        if (isIdle())
        {
            accepted = super.stepPieces();
            // A rejected piece leaves both flags settled, so the next call goes straight to the
            // parent check.
            if (accepted)
                clearPending();
        }
        else
            accepted = false;

        // True while a side is still pending, or when the parent accepted
        return !isIdle() || accepted;
    }

    /**
     * Generates piece from this variant's shape mode.
     */
    @Override
    public final void onPieceAdded(Piece piece)
    {
        int shape;
        // shapeRange comes from level data. 0 allows only kind 1, 1 allows kinds 1 and 6, and 2 also
        // allows kind 3. Any other result gives shape -1.
        switch (RandomUtil.randomShortRange((short) 0, (short) this.shapeRange))
        {
            case 0: shape = 1; break;
            case 1: shape = 6; break;
            case 2: shape = 3; break;
            default: shape = -1; break;
        }
        piece.setShape((byte) shape);
    }

    /**
     * Returns kind byte of a piece.
     */
    @Override
    public final byte getPieceKind(Piece piece)
    {
        return piece.getCells().getFrame();
    }

    @Override
    public final int getGoalTextId()
    {
        return 75;
    }

    @Override
    public final int getHintTextId()
    {
        return 76;
    }

    @Override
    public final boolean supportsAnimation()
    {
        return true;
    }

    /**
     * Loads resources including mode and timer from level data.
     */
    @Override
    public final void loadResources()
    {
        super.loadResources();
        StreamReader reader = this.resource.reader;
        loadLevelData(6);
        // Each level record is 6 ints wide: int 4 holds the timer and int 5 holds the random-pick
        // bound shapeRange.
        int timer = reader.getInt(this.levelIndex * 6 + 4);
        this.shapeRange = reader.getInt(this.levelIndex * 6 + 5);
        this.lineQuota = timer;
    }

    @Override
    public final int getRuleTextId()
    {
        return 103;
    }

    @Override
    public final int getRuleCount()
    {
        return 1;
    }

    @Override
    public final int getRuleIcon()
    {
        return 1;
    }

    @Override
    public final int getNameTextId()
    {
        return 74;
    }

    /**
     * Releases side-accept sprites before calling the parent release.
     */
    @Override
    public final void cleanup()
    {
        if (this.leftSprite != null)
        {
            // The fields are cleared after detaching, so a second cleanup skips them.
            SpriteSlots.detach(this.leftSprite);
            this.leftSprite = null;
        }
        if (this.rightSprite != null)
        {
            SpriteSlots.detach(this.rightSprite);
            this.rightSprite = null;
        }
        super.cleanup();
    }

    /**
     * Re-initializes phases and parent state.
     */
    @Override
    public final void initGame()
    {
        super.initGame();
        // A new random side order is picked on every initialize, after the parent has reset.
        pickSideKinds();
    }

    @Override
    public final byte getScoreboardMode()
    {
        return 1;
    }

    @Override
    public final int getKind()
    {
        return 10;
    }
    /** Upper bound of the random shape pick. */
    public int shapeRange = -1;
    /** Left phase piece type (1 or 6). */
    public byte leftKind = -1;
    /** Right phase piece type (1 or 6). */
    public byte rightKind = -1;
    /** Piece type of the active piece, kept as it was for kind 3. */
    public byte activeKind = 6;
    /** Piece type of the side to be checked next. */
    public byte nextSideKind = 6;
    /** Sprite for the left side. */
    public ColorRect leftSprite;
    /** Sprite for the right side. */
    public ColorRect rightSprite;
    /** True if the left side check is pending. */
    public boolean pendingLeft;
    /** True if the right side check is pending. */
    public boolean pendingRight;
}

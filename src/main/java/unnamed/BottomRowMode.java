package unnamed;

/**
 * A mode built around pushing garbage rows. Row 39 decides both the sprites built after the last
 * push and the gameOver flag.
 */
public final class BottomRowMode extends PlayerField {

    public BlockSprite[] items = null;
    public short[] itemCurve;
    public IndexedSprite[] sprites = null;
    /**
     * These stay -1 until loadResources reads the level record and countFreeColumns runs.
     */
    public int startRowsToPush = -1;
    public int garbageMinMask = -1;
    public int garbageMaxMask = -1;
    public int freeColumnCount = -1;

    public BottomRowMode() {
        resourceId = 1343529;
        rankMode = 2;
    }

    /**
     * Asks for a garbage row when canPushRow allows it, and builds the row 39 sprites once
     * rowsToPush reaches 0.
     */
    private void updateStage() {
        // When there are no rows left to push and channel 15 is not pressed, only channel 15 is stopped;
        // the rest of the update is skipped.
        if (!this.hasRowsToPush() && !this.input.isLoaded((byte) 15)) {
            this.spriteBatch.clearAndRelease((byte) 15);
        } else if (this.canPushRow()) {
            this.pushGarbageRow((short) this.garbageMinMask, (short) this.garbageMaxMask);
            // Sprites are built only when rowsToPush reaches exactly 0 after the push call.
            if (this.rowsToPush == 0) {
                this.countFreeColumns();
                this.buildSprites();
            }
        }
    }

    private void countFreeColumns() {
        int count = 0;
        for (int i = 0; i < 10; ++i) {
            // Only columns 0 to 9 of row 39 are checked, so freeColumnCount ranges from 0 to 10 and
            // counts the empty cells in that row.
            if (this.board.hasBlockAt(i, 39)) continue;
            ++count;
        }
        this.freeColumnCount = count;
    }

    /**
     * Builds one sprite per empty cell of row 39, left to right, and plays them on channel 28.
     */
    private void buildSprites() {
        StreamReader reader = this.resource.reader;
        FrameTable table = FrameTable.asFrameTable(reader.getObject(37));
        // The array is sized by freeColumnCount, so countFreeColumns must run before this; with the
        // initial value of -1 this allocation would throw.
        this.sprites = new IndexedSprite[this.freeColumnCount];
        int x = 0;
        // The while loop below always finds a free column, because freeColumnCount counts exactly the
        // free columns 0 to 9 that it steps through.
        for (int i = 0; i < this.freeColumnCount; ++i) {
            // skip columns that already hold a block in row 39
            while (this.board.hasBlockAt(x, 39)) {
                ++x;
            }
            this.sprites[i] = new IndexedSprite();
            // Each column is 16 units wide with a 4 unit inset, so column 3 gives x = 3 * 16 + 4 =
            // 52, and every sprite sits at y = 350.
            this.sprites[i].setLocation((short) (x * 16 + 4), (short) 350);
            ++x;
            this.sprites[i].setModel(table);
            this.renderQueue.attachSlot(this.sprites[i], (byte) 0);
        }
        // The channel 28 list is sized to hold exactly the sprites added in the loop below.
        this.spriteBatch.addList((byte) 28, 1000, this.freeColumnCount);
        short[] curve1 = CurveTable.castShorts(reader.getObject(35));
        short[] curve2 = CurveTable.castShorts(reader.getObject(36));
        // Sprites alternate between the two curves: even indices use curve1 and odd indices use
        // curve2.
        boolean useFirst = true;
        for (int i = 0; i < this.freeColumnCount; ++i) {
            short[] curve;
            if (useFirst) {
                curve = curve1;
                useFirst = false;
            } else {
                curve = curve2;
                useFirst = true;
            }
            this.spriteBatch.addSpriteWithEffect((byte) 28, this.sprites[i], curve, 7, 0, 32767);
        }
        this.input.showSlot((byte) 28);
    }

    /**
     * Called from onBeforeLock. Puts one item sprite over each block of row 39 that is not in
     * state 8, and plays them on channel 29.
     */
    private void buildItems() {
        // The batch for channel 29 is scheduled for a fixed 10 slots, even though only the
        // occupied blocks that are not in state 8 receive a sprite.
        this.spriteBatch.addList((byte) 29, 1500, 10);
        this.items = new BlockSprite[10];
        FrameTable table = BlockSprite.loadImage((byte) 38);
        int count = 0;
        for (int i = 0; i < 10; ++i) {
            Mover block = this.board.getRow(39).getSlot(i);
            // Empty cells and blocks in state 8 are skipped, so items is filled from index 0 and
            // may end with null entries; release therefore checks each entry for null.
            if (block == null || block.state == 8) continue;
            // itemCurve is re-read on every matching block, and the last read is the one kept in
            // the field.
            this.itemCurve = CurveTable.castShorts(this.resource.reader.getObject(38));
            BlockSprite sprite = new BlockSprite();
            sprite.setImage((byte) 38, table);
            sprite.setIndex(2);
            this.renderQueue.attachSlot(sprite, (byte) 4);
            // The item sits at the position of the block's own sprite.
            sprite.setLocation(block.sprite.m_x, block.sprite.m_y);
            this.spriteBatch.addSpriteWithEffect((byte) 29, sprite, this.itemCurve, 5, 0, 1500);
            this.items[count] = sprite;
            ++count;
        }
        this.input.showSlot((byte) 29);
    }

    public final int getSecondRuleTextId() {
        return 110;
    }

    public final int getSecondRuleIcon() {
        return 8;
    }

    public final boolean canDropFurther() {
        return false;
    }

    public final boolean isHoldAvailable() {
        // Hold is offered only when the base class allows it, the stage is not ready, and no rows
        // remain to push.
        return super.isHoldAvailable() && !this.isEffectPlaying() && !this.hasRowsToPush();
    }

    public final void onSettle() {
        // The retire flag is refreshed before the base break handling, so that handling sees the
        // current value of gameOver.
        this.updateGameOver();
        super.onSettle();
    }

    public final byte getScoreboardMode() {
        return 2;
    }

    public final void tick(int time, int delta) {
        // A pushed row is finished and the channel 29 effect is stopped before updateStage decides
        // whether to push again.
        if (this.input.isVisible((byte) 15)) {
            this.finishPushedRow();
        }
        // The list removed here is added again by the next buildItems call.
        if (this.input.isVisible((byte) 29)) {
            this.input.stopSlot((byte) 29);
            this.spriteBatch.removeList((byte) 29);
        }
        this.updateStage();
        // isEffectPlaying also covers channels 15 and 29 being pressed, so either one blocks the base
        // drop.
        if (!this.isEffectPlaying()) {
            super.tick(time, delta);
        }
    }

    public final void attachScreen(final PlayScene screen) {
        super.attachScreen(screen);
        this.spriteBatch.addList((byte) 15, 200, 10);
    }

    public final boolean isGameOver() {
        return this.gameOver;
    }

    /**
     * Refreshes gameOver from the state code. In states other than 5 and 9 it is left as it was.
     */
    public final void updateGameOver() {
        byte state = this.getStateCode();
        if (state == 5) {
            // In state 5, any cell of the active piece in row 39 sets gameOver; the flag is never
            // cleared here.
            for (Mover block = this.activePiece.getCells(); block != null; block = block.nextNode) {
                if (block.row != 39) continue;
                this.gameOver = true;
                break;
            }
        } else if (state == 9) {
            // In state 9, gameOver is recomputed outright from the contents of row 39: a block of the
            // player's there, or the row emptied of the pushed rows.
            this.gameOver = this.board.rowHasBlock(39) || !this.board.getRow(39).isAnySet();
        }
    }

    public final void syncState() {
        super.syncState();
        // Row 39 is cleared after the base state copy; sprites are rebuilt except in states 1, 2
        // and 10.
        this.clearLane(39);
        byte state = this.getStateCode();
        if (state != 1 && state != 2 && state != 10) {
            this.countFreeColumns();
            this.buildSprites();
        }
    }

    public final void onCleanup() {
        this.updateGameOver();
        if (this.gameOver) {
            this.actionCode = 7;
            this.requestState((byte) 10);
        }
    }

    public final void onBeforeLock() {
        this.buildItems();
    }

    public final int getKind() {
        return 16;
    }

    public final boolean isEffectPlaying() {
        return super.isEffectPlaying() || this.input.isLoaded((byte) 15) || this.input.isLoaded((byte) 29);
    }

    public final int getNameTextId() {
        return 98;
    }

    public final int getGoalTextId() {
        return 99;
    }

    public final int getHintTextId() {
        return 100;
    }

    public final boolean supportsAnimation() {
        return true;
    }

    public final void loadResources() {
        super.loadResources();
        StreamReader reader = this.resource.reader;
        // The 7 passed here equals the record stride used by the three reads below.
        this.loadLevelData(7);
        // Each level record holds 7 shorts, with fields 4 to 6 giving garbageMinMask, garbageMaxMask and
        // startRowsToPush; for example, level 2 reads entries 18, 19 and 20.
        this.garbageMinMask = reader.getInt(this.levelIndex * 7 + 4);
        this.garbageMaxMask = reader.getInt(this.levelIndex * 7 + 5);
        this.startRowsToPush = reader.getInt(this.levelIndex * 7 + 6);
    }

    public final int getRuleTextId() {
        return 106;
    }

    public final int getRuleCount() {
        return 2;
    }

    public final int getRuleIcon() {
        return 4;
    }

    public final void cleanup() {
        // A cleanup during a push still finishes the pushed row before the channel 15 list is
        // removed.
        if (this.input.hasSlot((byte) 15) && this.input.isLoaded((byte) 15)) {
            this.finishPushedRow();
        }
        // spriteBatch is null-checked, so cleanup also works when no sprite batch was set up.
        if (this.spriteBatch != null) {
            this.spriteBatch.removeList((byte) 15);
        }
        if (this.spriteBatch != null) {
            this.spriteBatch.removeList((byte) 28);
            this.spriteBatch.removeList((byte) 29);
        }
        if (this.sprites != null) {
            // Only the first freeColumnCount entries exist, which matches the length the array was
            // allocated with.
            for (int i = 0; i < this.freeColumnCount; ++i) {
                if (this.sprites[i] == null) continue;
                this.sprites[i].setContainer(null);
                this.sprites[i] = null;
            }
            this.sprites = null;
        }
        if (this.items != null) {
            // When items is built, it always has 10 entries, so this bound matches its length.
            for (int i = 0; i < 10; ++i) {
                if (this.items[i] == null) continue;
                this.items[i].setContainer(null);
                this.items[i] = null;
            }
        }
        this.items = null;
        // The base cleanup runs last, after every sprite owned by this mode has been detached.
        super.cleanup();
    }

    public final void initGame() {
        // The base initialisation runs first, and rowsToPush is assigned after it, so this value
        // is the one kept.
        super.initGame();
        // rowsToPush starts at startRowsToPush, so loadResources must run before initGame.
        this.rowsToPush = this.startRowsToPush;
    }
}

/*
 * Runs a timed board overlay using widgets loaded from its own tile: load picks out the board
 * group and rank label, start fills them, and begin shows the board. On a fresh start whose
 * current progress entry is unmarked, begin also spawns randomly placed animated sprites on the
 * board as sprite list 14, with staggered delays. onChange stops and clears that list once it is
 * loaded, while onStart and dispose detach the spawned sprites. acquire must come before isLoaded
 * and load, since both use the tile handle it stores.
 */
package unnamed;

public final class BoardScreen extends TimedEffect {
    public TileHandle resource;
    public Group board;
    public WrappedTextField rankLabel;
    public IndexedSprite[] items = null;
    public boolean resumed;

    public BoardScreen(PlayScene owner, WidgetHandle startBox, WidgetHandle endBox) {
        super(owner, startBox, endBox);
        this.index = 0;
        this.duration = 6000;
    }

    /**
     * Sprite count by rank: 0 gives 9, 1 gives 6, 2 gives 3, and any other rank gives 0, so
     * nothing spawns. releaseItems uses the same mapping, so it walks the whole array only while
     * the rank is unchanged.
     */
    private static int countForDifficulty(int diff) {
        switch (diff) {
            case 0: return 9;
            case 1: return 6;
            case 2: return 3;
            default: return 0;
        }
    }

    private void releaseItems() {
        // Each sprite is detached from the board before the array is dropped. List 14 is removed
        // from the sprite board even when no sprites were spawned.
        if (this.items != null) {
            int count = countForDifficulty(owner.session.rank);
            for (int i = 0; i < count; i++) {
                if (this.items[i] != null) {
                    IndexedSprite e = this.items[i];
                    e.setContainer(null);
                    this.items[i] = null;
                }
            }
            this.items = null;
        }

        if (this.owner.spriteBoard != null) {
            this.owner.spriteBoard.removeList((byte) 14);
        }
    }

    @Override
    public final void begin() {
        owner.session.onAfterDraw();
        this.board.setVisible(true);

        // Sprites are spawned only when opening and when the current progress entry is not marked.
        if (!this.resumed && !GameMain.instance().getProgress().isCurrentMarked()) {
            SpriteBoard pool = owner.spriteBoard;
            int count = countForDifficulty(owner.session.rank);
            // An existing list 14 is removed first, so addList registers a single fresh list.
            if (this.settings.hasSlot((byte) 14)) {
                pool.removeList((byte) 14);
            }
            pool.addList((byte) 14, 350, count);

            // This tile is held only during setup and released at the end. It supplies the motion
            // curve from entry 0 and the frame tables for the sprites.
            TileHandle cursorTile = TileCache.acquireTile(1441836);
            StreamReader reader = cursorTile.reader;
            short[] curve = CurveTable.castShorts(reader.getObject(0));
            this.items = new IndexedSprite[count];

            int delayCounter = 0;
            for (int i = 0; i < count; i++) {
                // Positions come from randomShortRange between 24 and 204 for x and between 24 and
                // 76 for y. The frame table entry is 3 plus a random value between 0 and 6.
                short x = RandomUtil.randomShortRange((short) 24, (short) 204);
                short y = RandomUtil.randomShortRange((short) 24, (short) 76);
                int tween = RandomUtil.randomShortRange((short) 0, (short) 6) + 3;

                IndexedSprite e = new IndexedSprite();
                // Each sprite joins list 14 with the shared curve, its own delay and a length of
                // 350.
                pool.addSpriteWithEffect((byte) 14, e, curve, 7, delayCounter, 350);

                FrameTable tweenModel = FrameTable.asFrameTable(reader.getObject(tween));
                e.setContainer(this.board);
                this.board.prependChild(e);
                e.setModel(tweenModel);
                e.setLocation(x, y);
                e.setIndex(7);
                this.items[i] = e;
                // Delays grow by 275 per sprite: 0, 275, 550, and so on.
                delayCounter += 275;
            }

            // The slot ends 350 after the last step. With 9 sprites, delayCounter reaches 9*275 =
            // 2475, giving an end time of 2825.
            this.settings.getSlot((byte) 14).endTime = delayCounter + 350;
            this.settings.showSlot((byte) 14);

            TileCache.releaseTile(cursorTile);
        }

        super.begin();
    }

    @Override
    public final void finish(int transitionType) {
        this.owner.clearInputs();
        super.finish(transitionType);
    }

    @Override
    public final void onChange(int time, int delta) {
        if (this.settings.isLoaded((byte) 14)) {
            this.settings.stopSlot((byte) 14);
            this.owner.spriteBoard.clearAndRelease((byte) 14);
        }
        super.onChange(time, delta);
    }

    @Override
    public final void start(boolean resumeRequested) {
        PlayerField session = owner.session;
        ByteString modeLabel = TimeText.getText(session.rank + 0x30, -2144239522);
        this.rankLabel.setText(modeLabel);

        // Kept for begin, which skips spawning sprites when the effect was resumed.
        this.resumed = resumeRequested;
        LevelProgress gameplay = GameMain.instance().getProgress();
        boolean marked = gameplay.isCurrentMarked();

        StreamReader resources = this.resource.reader;
        Group plusSlot = Group.asGroup(resources.getObject(3));
        plusSlot.setVisible(marked);

        // The rank label moves to y 64 when the entry is unmarked, and to 0 when it is marked and
        // the plus slot is shown.
        int yVal = !marked ? 0x40 : 0x00;
        short x = ShortPair.getFirst(this.rankLabel.getPosition());
        this.rankLabel.setLocation(x, (short) yVal);

        if (marked) {
            // The counter text is read from resource entry currentKey() + 5.
            ByteString count = ByteString.cast(resources.getObject(gameplay.currentKey() + 5));
            WrappedTextField counter = WrappedTextField.asWrappedTextField(resources.getObject(4));
            counter.setText(count);
        }

        this.startBox.setText(TimeText.getTextForKind(6));
        this.startBox.setSlot(11);
        super.start(resumeRequested);
    }

    @Override
    public final void load() {
        super.load();
        StreamReader container = this.resource.reader;
        this.board = Group.asGroup(container.getObject(0));
        this.rankLabel = WrappedTextField.asWrappedTextField(container.getObject(1));
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Spawned sprites are dropped and the board is hidden until begin shows it again.
        releaseItems();
        this.board.setVisible(false);
    }

    @Override
    public final void dispose() {
        releaseItems();

        if (this.board != null) {
            this.board.setContainer(null);
            this.board = null;
        }

        if (this.resource != null) {
            TileCache.releaseTile(this.resource);
        }
        super.dispose();
    }

    @Override
    public final boolean isLoaded() {
        // Ready only when this effect's own tile and the base effect's resources have both loaded.
        return this.resource != null && this.resource.isLoaded() && super.isLoaded();
    }

    @Override
    public final void update() {
        super.update();
        // The board is reattached to the foreground sprite on every update.
        this.board.setContainer(this.foregroundSprite);
    }

    @Override
    public final void acquire() {
        super.acquire();
        this.resource = TileCache.acquireTile(229383);
    }
}

/*
 * Builds and shows the summary card of a finished puzzle from LevelProgress. acquire takes content
 * tile 131076 and a star widget, load picks the root group and text box out of that tile, and
 * start fills the per-entry labels and counts, the star rating, a row-column status line and the
 * new-best text before handing over to TimedEffect. begin attaches and shows the text box and
 * root, onStart hides the root again and stops slot 5, and dispose releases the widgets and tile.
 * acquire, load and start must run in that order, because each one reads what the previous one set
 * up.
 */
package unnamed;

public final class ChallengeSummary extends TimedEffect {
    public Group root;
    public CardList textBox;
    public TileHandle contentTile;
    public StarWidget stars;

    public ChallengeSummary(PlayScene owner, WidgetHandle startBox, WidgetHandle closeBox) {
        super(owner, startBox, closeBox);
        this.index = 1;
        this.duration = 0;
    }

    @Override
    public final void begin() {
        this.textBox.attachToStage();
        this.textBox.layout();
        this.root.setVisible(true);

        // Slot 5 is activated only when the grid has changed, matching the visibility of newBestText
        // in start.
        if (GameMain.instance().getProgress().changed) {
            this.settings.showSlot((byte) 5);
        }

        super.begin();
    }

    @Override
    public final void start(boolean resumeRequested) {
        LevelProgress progress = GameMain.instance().getProgress();

        StreamReader resource = this.contentTile.reader;

        // For entry i, tile objects i + 4 and i + 7 are its label and counter fields, filled with
        // tile strings chosen by key + 17 and result + 14; for example, entry 1 with key 2 writes
        // object 19 into field 5.
        for (int i = 0, count = progress.count; i < count; i++) {
            WrappedTextField label = WrappedTextField.asWrappedTextField(resource.getObject(i + 4));
            ByteString name = ByteString.cast(resource.getObject(progress.getKey(i) + 17));
            label.setText(name);

            WrappedTextField counter = WrappedTextField.asWrappedTextField(resource.getObject(i + 7));
            ByteString countStr = ByteString.cast(resource.getObject(progress.getResult(i) + 14));
            counter.setText(countStr);
        }

        boolean pending = progress.pending;
        this.stars.enabled = pending;

        byte level = progress.classify();
        this.stars.count = level;

        Group starGroup = Group.asGroup(resource.getObject(11));
        this.stars.setScreen(starGroup);
        this.stars.setPosition((short) 122, (short) 0);
        this.stars.setup();
        this.stars.reset();

        WrappedTextField status = WrappedTextField.asWrappedTextField(resource.getObject(1));
        // The status line is the kind-27 text, a space, then the row and column counted from one,
        // so row 2, column 0 gives the text followed by " 3-1".
        ByteString statusMsg = new ByteString(TimeText.getTextForKind(27));

        statusMsg.concatenate(ByteStrings.toByteString(" "));
        statusMsg.concatenate(new ByteString(progress.currentRow + 1));
        statusMsg.concatenate(ByteStrings.toByteString("-"));
        statusMsg.concatenate(new ByteString(progress.currentCol + 1));
        status.setText(statusMsg);

        Element newBestText = WrappedTextField.asWrappedTextField(resource.getObject(3));
        // newBestText is bound to slot 5, so the slot that begin shows when the grid changed plays
        // over this text.
        newBestText.setVisible(progress.changed);

        ((PackedFrame) this.settings.getSlot((byte) 5).target.getMember(0)).attach(newBestText);

        this.startBox.setText(TimeText.getTextForKind(3));
        this.startBox.setSlot(5);

        this.endBox.setText(TimeText.getText(2, -2144239522));
        this.endBox.setSlot(3);

        // Sound 12 plays without looping, and only when pendingEvent is set.
        if (progress.pendingEvent) {
            SoundPlayer p = GameMain.instance().getSoundPlayer();
            p.play(12, false);
        }

        super.start(resumeRequested);
    }

    @Override
    public final void load() {
        super.load();
        StreamReader resource = this.contentTile.reader;
        this.root = Group.asGroup(resource.getObject(0));
        this.textBox = CardList.asCardList(resource.getObject(2));
        // The stars are created in acquire, so acquire must run before load.
        this.stars.init();
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.root.setVisible(false);
        if (this.settings.isLoaded((byte) 5)) {
            this.settings.stopSlot((byte) 5);
        }
    }

    @Override
    public final void dispose() {
        if (this.root != null) {
            this.root.setContainer(null);
            this.root = null;
        }
        if (this.stars != null) {
            this.stars.release();
            this.stars = null;
        }
        if (this.contentTile != null) {
            TileCache.releaseTile(this.contentTile);
        }
        super.dispose();
    }

    @Override
    public final boolean isLoaded() {
        return this.contentTile != null && this.contentTile.isLoaded() && super.isLoaded();
    }

    @Override
    public final void update() {
        super.update();
        // The root is put back into foregroundSprite on each update, after TimedEffect's own
        // update has run.
        this.root.setContainer(this.foregroundSprite);
    }

    @Override
    public final void acquire() {
        super.acquire();
        this.contentTile = TileCache.acquireTile(131076);
        this.stars = new StarWidget();
        this.stars.load();
    }
}

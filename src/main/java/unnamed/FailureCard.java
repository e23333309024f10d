package unnamed;

/**
 * Dialog showing a screen group with two text fields.
 */
public final class FailureCard extends TimedEffect
{

    public WrappedTextField rightText;
    public WrappedTextField leftText;
    public TileHandle contentTile;
    public Group screen;

    @Override
    public final void begin()
    {
        // The overlay is attached before the screen is shown, and both happen before the base
        // begin runs.
        owner.overlay.attachToStage();
        screen.setVisible(true);

        super.begin();
    }

    /**
     * Clears the owner's inputs.
     */
    @Override
    public final void finish(int exitCode)
    {
        // Inputs are cleared before the base finish handles the exit code.
        owner.clearInputs();

        super.finish(exitCode);
    }

    /**
     * Sets the texts of the dialog.
     */
    @Override
    public final void start(boolean resumeRequested)
    {
        // The right text comes from the text table, and the left text is a copy of the owner's
        // session text.
        rightText.setText(new ByteString(TimeText.getText(47, -2144239522)));

        ByteString hintText = new ByteString();
        hintText.concatenate(owner.session.getHintText());
        leftText.setText(hintText);

        startBox.setText(TimeText.getTextForKind(3));
        // The start box sends command 11.
        startBox.setSlot(11);

        super.start(resumeRequested);
    }

    /**
     * Reads the screen group and the text fields from the resource.
     */
    @Override
    public final void load()
    {
        super.load();

        StreamReader reader = this.contentTile.reader;

        // Entry 0 holds the screen group and entries 1 and 2 the right and left text fields; load
        // must run after acquire, once contentTile is set.
        this.screen = Group.asGroup(reader.getObject(0));

        this.rightText = WrappedTextField.asWrappedTextField(reader.getObject(1));
        this.leftText = WrappedTextField.asWrappedTextField(reader.getObject(2));
    }

    /**
     * Hides the screen.
     */
    @Override
    public final void onStart()
    {
        // The base onStart runs first, and screen must already have been set by load or this
        // throws.
        super.onStart();

        // Hidden when it starts; begin makes it visible.
        this.screen.setVisible(false);
    }

    /**
     * Detaches the screen and releases the resource.
     */
    @Override
    public final void dispose()
    {
        // This null check lets dispose run even when load never ran.
        if (screen != null) {
            screen.setContainer(null); // Remove it from the display list
            screen = null;
        }

        if (contentTile != null) {
            // The tile is released here, but contentTile keeps its value, so isLoaded still checks
            // it.
            TileCache.releaseTile(contentTile);
        }

        super.dispose();
    }

    /**
     * @return True if this dialog, and all its subitems, have
     * their sprites loaded in memory.
     */
    @Override
    public final boolean isLoaded()
    {
        return ((contentTile != null)
                && contentTile.isLoaded()
                && super.isLoaded());
    }

    /**
     * Attaches the screen to the foreground sprite.
     */
    @Override
    public final void update()
    {
        super.update();

        // Set on each update, so the screen follows the current foregroundSprite.
        screen.setContainer(foregroundSprite);
    }

    /**
     * Requests the loading of the resource from the tile map.
     */
    @Override
    public final void acquire()
    {
        super.acquire();

        // Only requests the load; isLoaded turns true once the tile is loaded.
        contentTile = TileCache.acquireTile(98307);
    }

    public FailureCard(PlayScene owner, WidgetHandle firstBox, WidgetHandle secondBox)
    {
        super(owner, firstBox, secondBox);

        // Every field starts null. Acquire sets contentTile and load sets the rest, so begin,
        // onStart and update need load to have run first.
        this.rightText = null;
        this.leftText = null;
        this.contentTile = null;
        this.screen = null;

        // The card starts at index 0 with zero duration.
        index = 0;
        duration = 0;
    }

}

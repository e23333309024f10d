package unnamed;

/**
 * Group of five tile entries (6-10) with frames (11-15); the first count frames get table 16 and
 * the rest table 17.
 */
public final class StarWidget
{
    public StreamReader data;
    public TileHandle resource;
    public ClipRegionList sprite;
    public boolean enabled;
    public int count;

    public Group screen;

    /**
     * Frame index 0 is written to each of the five tile entries 6 to 10, the same entries setup
     * reads for count.
     */
    private void resetTiles()
    {

        for (int i = 0; i < 5; i++) {

            IndexedSprite tile = IndexedSprite.of(this.data.getObject(i + 6));
            tile.setIndex((0));
        }
    }

    /**
     * Needs load to have run. Until init sets screen and sprite, setScreen, setPosition,
     * setVisible, reset and update all dereference null.
     */
    public final void init()
    {
        // resource must be loaded first; init reads data from its reader.
        this.data = this.resource.reader;
        this.sprite = ClipRegionList.asClipRegionList(this.data.getObject(3));
        this.screen = Group.asGroup(this.data.getObject(4));
    }

    public final void setScreen(Group parent)
    {
        this.screen.setContainer(parent);
    }

    /**
     * Sets the position of the screen.
     *
     * @param x the x position on the screen.
     * @param y the y position on the screen.
     */
    public final void setPosition(short x, short y)
    {
        this.screen.setLocation(x, y);
    }


    public final void setVisible(boolean visible)
    {
        this.screen.setVisible(visible);
    }
    /**
     * Rewinds the sprite to time 0 and starts it.
     */
    public final void reset()
    {
        this.sprite.time = 0;
        this.sprite.notifyMembers(0, 0);
        this.sprite.resume();

        // register pairs with the unregister in update and release, and both of those check
        // isRegistered first.
        this.sprite.register();
    }

    /**
     * Resets the tiles and stops the sprite if it is running.
     */
    public final void update()
    {
        resetTiles();

        // The check lets update run when reset was never called; pause and unregister only happen
        // on a registered sprite.
        if (this.sprite.isRegistered()) {
            this.sprite.pause();
            this.sprite.unregister();
        }
    }

    /**
     * Sets the bitmap and the tables of the entries of this screen.
     */
    public final void setup()
    {
        BitmapSource bg = BitmapSource.cast(this.data.getObject(0));
            
        // Entry 2 is the bitmap when enabled, entry 1 when not.
        ChunkHeader bitmap = this.enabled
                                 ? ChunkHeader.cast(this.data.getObject(2))
                                 : ChunkHeader.cast(this.data.getObject(1));

        // Table 16 is read before the bitmap fill, but it is only applied to frames 11 to 10 +
        // count.
        short[] frameTable = CurveTable.castShorts(this.data.getObject(16));
    
        bg.fill(bitmap);
    
        // Entries below the count get the first table
        for (int i = 0; i < this.count; i++) {
            // The value read here is thrown away; the call only reads entry i+6.
            this.data.getObject(i + 6);
    
            PackedFrame frame = PackedFrame.asPackedFrame(this.data.getObject(i + 11));
            frame.curve = frameTable;
        }
    
        // The remaining entries get the second table
        frameTable = CurveTable.castShorts(this.data.getObject(17));
    
        // When count is 5 or more this loop does nothing and every frame keeps table 16.
        for (int i = this.count; i < 5; i++) {
            PackedFrame frame = PackedFrame.asPackedFrame(this.data.getObject(i + 11));
            frame.curve = frameTable;
        }
    
    }

    public final void release()
    {
        // Detaching goes through setScreen(null), so screen keeps its reference and release can
        // run before init.
        if (this.screen != null) {
            setScreen(null);
        }

        // sprite and screen keep their references after release; only resource is cleared.
        if (this.sprite != null) {
            if (this.sprite.isRegistered()) {
                this.sprite.unregister();
            }
        }

        if (this.resource != null) {
            TileCache.releaseTile(this.resource);
            this.resource = null;
        }
    }

    public final void load()
    {
        // Each load acquires a new handle. release hands it back through releaseTile and clears
        // resource, so a second release does nothing.
        this.resource = TileCache.acquireTile(2752596);
    }


    public final boolean isVisible()
    {
        // Throws if init has not run, since screen is still null.
        return this.screen.visible;
    }

    /**
     * With enabled true and count 0 by default, setup picks bitmap entry 2 and gives all five
     * frames table 17.
     */
    public StarWidget()
    {
        this.resource = null;
        this.sprite = null;
        this.enabled = true;
        this.screen = null;
    }

}

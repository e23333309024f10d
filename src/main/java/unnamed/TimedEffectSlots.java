/*
 * Drives nine effect slots, each an EntityGroup animation shown in a Group layer, built lazily
 * from a tile resource that ensureResource acquires. activateFor attaches a slot's layer to a
 * parent, centres it on an anchor and restarts the animation. With a positive count, it registers
 * so that onChange replays the animation count more times, once per duration. When no slot has
 * repeats left, onChange unregisters. reset tears the slots down and can also release the tile.
 */
package unnamed;

public final class TimedEffectSlots extends EventListener
{
    public TileHandle resourceHandle;
    public EntityGroup[] effectSprites = null;
    public Group[] effectLayers = null;
    public int[] remainingCounts = null;
    public int[] durations = null;
    public int[] countdowns = null;

    private void activateTimed(int i, Group parent, Element anchor, int count) {
        activateFor(i, parent, anchor, count, 0);
    }

    private void initSlot(StreamReader stream, int i) {
        // Each slot takes two consecutive objects from the stream, its animation and then its
        // layer, and the animation is registered at once.
        this.effectSprites[i] = EntityGroup.asEntityGroup(stream.getObject(-1));
        this.effectLayers[i] = Group.asGroup(stream.getObject(-1));
        this.effectSprites[i].register();
    }

    private boolean isInitialized() {
        return this.effectSprites != null;
    }

    private void ensureArrays() {
        // resourceHandle must already be set, for example by ensureResource. The read position is
        // reset so the slot objects are read from the start of the resource each time the arrays
        // are built.
        StreamReader stream = this.resourceHandle.reader;
        stream.readIndex = 0;
        if (this.effectSprites == null) {
            this.effectSprites = new EntityGroup[9];
            for (int i = 0; i < this.effectSprites.length; ++i) {
                this.effectSprites[i] = null;
            }
            this.effectLayers = new Group[9];
            for (int i = 0; i < this.effectLayers.length; ++i) {
                this.effectLayers[i] = null;
            }
            this.remainingCounts = new int[9];
            for (int i = 0; i < this.remainingCounts.length; ++i) {
                this.remainingCounts[i] = 0;
            }
            this.durations = new int[9];
            for (int i = 0; i < this.durations.length; ++i) {
                this.durations[i] = 0;
            }
            this.countdowns = new int[9];
            for (int i = 0; i < this.countdowns.length; ++i) {
                this.countdowns[i] = 0;
            }
            // only the first three slots are loaded from the resource
            for (int j = 0; j < 3; ++j) {
                this.initSlot(stream, j);
            }
        }
    }

    public final void ensureResource() {
        if (this.resourceHandle == null) {
            this.resourceHandle = TileCache.acquireTile(0x2C0058);
        }
    }

    public final void stopSlot(int i) {
        // Only hides the layer; any repeats left in remainingCounts keep being replayed by
        // onChange.
        if (this.effectSprites != null) {
            this.effectLayers[i].setVisible(false);
        }
    }

    @Override
    public final void onChange(int time, int micros) {
        boolean empty = true;
        // Subtracts the elapsed micros from each active countdown. For example, with count 2 and
        // duration 500, the animation plays at activation, again after 500 and again after 1000.
        // The following call finds every count at 0 and unregisters.
        for (int i = 0; i < 9; ++i) {
            if (this.remainingCounts[i] > 0) {
                this.countdowns[i] -= micros;
                if (this.countdowns[i] <= 0) {
                    // restart the animation and count one repetition
                    this.effectSprites[i].onChange(0, 0);
                    this.effectSprites[i].time = 0;
                    this.effectSprites[i].resume();
                    this.countdowns[i] = this.durations[i];
                    this.remainingCounts[i] -= 1;
                }
                empty = false;
            }
        }
        if (empty) {
            unregister();
        }
        super.onChange(time, micros);
    }

    public final void activate(int i, Group parent, Element anchor) {
        // A count of 0 plays the animation once without registering for repeats.
        activateTimed(i, parent, anchor, 0);
    }

    public final void activateFor(int i, Group parent, Element anchor, int count, int duration) {
        if (!isInitialized()) {
            ensureArrays();
        }
        this.effectLayers[i].setContainer(parent);
        this.effectLayers[i].setVisible(true);
        short x = 0;
        short y = 0;
        // When the anchor is the parent itself, the layer is centred using the origin 0,0.
        // Otherwise it uses the anchor's screen position.
        if (parent != anchor) {
            x = anchor.getScreenLeft();
            y = anchor.getScreenTop();
        }
        this.effectLayers[i].centerOn(x, y, anchor.width, anchor.height);
        this.effectSprites[i].onChange(0, 0);
        this.effectSprites[i].time = 0;
        this.effectSprites[i].resume();
        // remainingCounts counts replays after this first play, so the total number of plays is
        // count plus one.
        if (count > 0) {
            this.remainingCounts[i] = count;
            this.durations[i] = duration;
            this.countdowns[i] = duration;
            register();
        }
    }

    /**
     * Detaches and clears every slot; the resource handle is released only when releaseHandle is
     * true, so a later activation can rebuild the slots from the kept handle.
     */
    public final void reset(boolean releaseHandle) {
        if (this.effectSprites != null) {
            for (int i = 0; i < 9; ++i) {
                if (this.effectSprites[i] != null) {
                    this.effectSprites[i].unregister();
                    this.effectSprites[i] = null;
                }
                if (this.effectLayers[i] != null) {
                    // Detaching each layer from its container removes it from whatever parent
                    // activateFor gave it.
                    this.effectLayers[i].setContainer((Group) null);
                }
            }
            this.effectSprites = null;
            this.effectLayers = null;
            this.remainingCounts = null;
            this.durations = null;
            this.countdowns = null;
        }
        if (releaseHandle && this.resourceHandle != null) {
            TileCache.releaseTile(this.resourceHandle);
            this.resourceHandle = null;
        }
        // Unregisters in every case, so onChange stops even when the slots were never built.
        unregister();
    }

    public final void dispose() {
        reset(true);
    }

    public final boolean isReady() {
        // Ready only once the tile is both acquired and loaded.
        return this.resourceHandle != null && this.resourceHandle.isLoaded();
    }

}

/*
 * Base class for a screen: it loads its layout from a tile record, builds a view on its first
 * entry, and turns raw input events into game keys. start acquires the tile and its reader, and
 * canContinue is polled until the tile, controls and resources are ready. enter reads that data
 * block, so start must come before it; enter builds the view once, loads the dialog and binds the
 * two key buffers. canHandle is the input entry point and dispatches by event id to cell, key and
 * pointer handlers, while subclasses fill in the empty hooks. cleanup releases what start and
 * enter acquired.
 */
package unnamed;

public class Scene extends ViewDelegate {
    public SimpleDelegateView view;
    public HighlightMarker controls;
    public Group dialog;
    public Scene parentScene;
    public StreamReader dataBlock;
    public boolean hasLastSample;
    public int lastX;
    public int lastY;
    public TileHandle dataRecord;
    public int sceneType;
    public int flags;
    public int code;
    public int tick;
    public int thresholdX;
    public int thresholdY;
    public WidgetHandle keyBufferA;
    public WidgetHandle keyBufferB;

    public static boolean alwaysTrue() {
        return true;
    }

    public static boolean alwaysFalse() {
        return false;
    }

    @Override
    public void onTick(int time, int delta) {
    }

    /**
     * True when any bit of flag is set in flags. With flags 5, flag 4 gives true and flag 2 gives
     * false.
     */
    public final boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    /**
     * Event -121 is a release, -120 a first press and -119 gets neither the player nor a key check. The
     * player acts first, then the scene's own checks; keys 5 and 6 are always consumed and toggle
     * their buffers.
     */
    public final boolean handleKeyEvent(int event, int key) {
        boolean handled = false;
        boolean pressed = event == -121;
        // Event -119 never reaches the key-sequence detector.
        if (event != -119) {
            handled = GameMain.instance().getKeySequence().onKey(key, pressed);
        }
        if (!handled) {
            // Both checks return false by default, so in this class only the detector or keys 5
            // and 6 can handle an event.
            handled = pressed ? isCodeAllowed(key) : (event == -119) ? alwaysFalse() : isKeyAllowed(key);
        }
        if (handled) {
            return true;
        }
        if (key == 6) {
            // The buffer state is set to the opposite of pressed, so it is false while held down.
            // A first press (-120) lowers the key before raising it: the key's release is lost when
            // the keys are rebound while it is down (LayerSelector), as when its press closes a card.
            this.keyBufferB.setHighlighted(!pressed && event != -120);
            this.keyBufferB.setHighlighted(!pressed);
            return true;
        } else if (key != 5) {
            // handled is always false here, so any key other than 5 or 6 is reported as unhandled.
            return handled;
        } else {
            this.keyBufferA.setHighlighted(!pressed && event != -120);
            this.keyBufferA.setHighlighted(!pressed);
            return true;
        }
    }

    /**
     * Only moves the given group into the view and leaves this.dialog unchanged; nothing happens
     * before the view exists.
     */
    public final void setDialog(Group dialog) {
        if (this.view != null) {
            this.view.setContainer(dialog);
        }
    }

    public boolean isActive() {
        return true;
    }

    public boolean handleCommand(int command) {
        return GameMain.instance().getController().handleCode(command);
    }

    public boolean onCellHighlighted(ToggleCell cell, int value) {
        return false;
    }

    @Override
    public boolean canHandle(Element element, int eventId, int data) {
        // Events -128 to -125 and -122 go to the global event handler first. Of these, only -127
        // and -125 also reach a handler here, so -128, -126 and -122 return false.
        boolean handled = false;
        if (eventId == -127 || eventId == -126 || eventId == -128 || eventId == -125 || eventId == -122) {
            GameMain.instance().getEventHandler().dispatchEvent(this, element, eventId, data);
        }
        switch (eventId) {
            case -127:
                handled = onCellHighlighted((ToggleCell) element, data);
                break;
            case -125:
                handled = onCellRaised((ToggleCell) element, data);
                break;
            case -121:
            case -120:
            case -119:
                handled = handleKeyEvent(eventId, data);
                break;
            case -118:
                // Events -118, -117 and -116 carry two shorts packed into data, which are unpacked
                // into a pair before the call; these events are always reported as handled.
                SelectionManager.getInstance();
                onSamplesEnd(SelectionManager.unpackPair(data));
                handled = true;
                break;
            case -117:
                SelectionManager.getInstance();
                onSamples(SelectionManager.unpackPair(data));
                handled = true;
                break;
            case -116:
                SelectionManager.getInstance();
                trackMotion(SelectionManager.unpackPair(data));
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * The view is unregistered and the shared resource loader detached before the buffers and
     * controls are released. releaseTile runs only when start has set dataBlock, and both data
     * fields are then nulled.
     */
    public void cleanup() {
        if (this.view != null) {
            this.view.unregister();
        }
        GameMain game = GameMain.instance();
        ResourceLoader resourceManager = game.getResources();
        resourceManager.detach();
        this.keyBufferA.release();
        this.keyBufferB.release();
        if (this.controls != null) {
            this.controls.release();
        }
        if (this.dialog != null) {
            this.dialog.setContainer((Group) null);
            this.dialog = null;
        }
        if (this.dataBlock != null) {
            TileCache.releaseTile(this.dataRecord);
            this.dataRecord = null;
            this.dataBlock = null;
        }
    }

    public void enter() {
        // The view is built only once, and later calls reuse it until destroyView clears it;
        // loadDialog inside this block needs the dataBlock set by start.
        if (this.view == null) {
            GameMain game = GameMain.instance();
            game.setBoundsFrom(RenderSurfaceHolder.getSurface().bounds);
            createView();
            this.view.target = this;
            this.view.setBounds(game.m_x, game.m_y, game.width, game.height);
            loadDialog();
        }
        // Objects 1 and 2 of the data block become the toggle cells of keyBufferA and keyBufferB,
        // which handleKeyEvent highlights for keys 5 and 6.
        if (this.dialog != null) {
            StreamReader reader = this.dataBlock;
            Element elementA = Element.asElement(reader.getObject(1));
            ToggleCell cellA = ToggleCell.asToggleCell(elementA);
            this.keyBufferA.toggle = cellA;
            Element elementB = Element.asElement(reader.getObject(2));
            ToggleCell cellB = ToggleCell.asToggleCell(elementB);
            this.keyBufferB.toggle = cellB;
            this.dialog.setContainer(this.view);
        }
    }

    public void onSamples(short[] sample) {
    }

    public boolean isKeyAllowed(int key) {
        return false;
    }

    public void onShow() {
        this.view.attachToStage();
    }

    public boolean isCodeAllowed(int code) {
        return false;
    }

    /**
     * Only a value of 1 is acted on. The cell's slot number goes to handleCommand, which by
     * default passes it to the controller's handleCode.
     */
    public final boolean onCellRaised(ToggleCell cell, int value) {
        boolean handled = false;
        if (value == 1) {
            handled = handleCommand(cell.slotNumber);
        }
        return handled;
    }

    /**
     * Object 0 of the data block is the dialog group. readIndex is then set to 3, the index after
     * the three objects (0 to 2) this class fetches with getObject.
     */
    public void loadDialog() {
        Element dialogElement = Element.asElement(this.dataBlock.getObject(0));
        Group dialog = Group.asGroup(dialogElement);
        this.dialog = dialog;
        this.dataBlock.readIndex = 3;
        if (this.controls != null) {
            this.controls.load();
        }
        GameMain.instance().getResources().loadScreen();
    }

    public final void createView() {
        this.view = new SimpleDelegateView();
        this.view.interactive = false;
    }

    /**
     * For scene codes 14, 15, 16, 22 and 23, the end of a pointer stream sends key 26 as two
     * handleKey calls, false then true. Clearing hasLastSample makes the next trackMotion call
     * take a fresh starting point.
     */
    public void onSamplesEnd(short[] sample) {
        int code = this.code;
        if (code == 16 || code == 15 || code == 14 || code == 22 || code == 23) {
            GameMain.instance().handleKey(26, false);
            GameMain.instance().handleKey(26, true);
        }
        this.hasLastSample = false;
    }

    /**
     * The tile's reader becomes dataBlock, which loadDialog, enter and cleanup rely on. onStart
     * runs last, after the controls are allocated.
     */
    public void start() {
        TileHandle record = TileCache.acquireTile(this.sceneType);
        this.dataRecord = record;
        this.dataBlock = this.dataRecord.reader;
        if (this.controls != null) {
            this.controls.allocate();
        }
        onStart();
    }

    public void onInit() {
    }

    public void onStart() {
    }

    public void onUpdate() {
    }

    public void pauseScene() {
    }

    public void resumeScene() {
        onUpdate();
    }

    /**
     * Ready needs the tile to be loaded and, when controls exist, their load to be finished. If
     * the resource loader holds a resource, it must be loaded too; a false result from the first
     * part stays false.
     */
    public boolean canContinue() {
        boolean ready;
        if (!TileCache.isTileReady(this.dataRecord)) {
            ready = false;
        } else if (this.controls == null) {
            ready = true;
        } else {
            ready = this.controls.isLoaded();
        }
        ResourceLoader resourceLoader = GameMain.instance().getResources();
        if (resourceLoader.hasResource()) {
            if (ready) {
                ready = resourceLoader.isLoaded();
            } else {
                ready = false;
            }
        }
        return ready;
    }

    public void showDialog() {
        if (this.dialog != null) {
            GameMain.instance().getResources().attach(this.dialog);
        }
    }

    /**
     * Both motion thresholds start at 32 and flags at 0, so hasFlag is false for every flag until
     * a subclass sets bits.
     */
    public Scene(int code, int sceneType) {
        this.sceneType = sceneType;
        this.flags = 0;
        this.code = code;
        this.tick = 0;
        this.thresholdX = 32;
        this.thresholdY = 32;
        this.keyBufferA = new WidgetHandle();
        this.keyBufferB = new WidgetHandle();
    }

    /**
     * Each send method calls handleKey twice with the same key, first with false and then with
     * true. Keys 1 to 4 go to the left, right, down and up methods.
     */
    public static void sendLeftSignal() {
        int key = 1;
        GameMain.instance().handleKey(key, false);
        GameMain.instance().handleKey(key, true);
    }

    public static void sendUpSignal() {
        int key = 4;
        GameMain.instance().handleKey(key, false);
        GameMain.instance().handleKey(key, true);
    }

    public static void sendRightSignal() {
        int key = 2;
        GameMain.instance().handleKey(key, false);
        GameMain.instance().handleKey(key, true);
    }

    public static void sendDownSignal() {
        int key = 3;
        GameMain.instance().handleKey(key, false);
        GameMain.instance().handleKey(key, true);
    }

    // Turns pointer movement beyond the thresholds into direction key presses.
    public final void trackMotion(short[] samples) {
        short y = ShortPair.getSecond(samples);
        short x = ShortPair.getFirst(samples);
        int divisor = 1;
        // Scenes with code 10 or 11 halve only the vertical threshold. With thresholdY 32, a
        // change in y of more than 16 triggers, while x still needs a change of more than 32.
        if (this.code == 10 || this.code == 11) {
            divisor = 2;
        }
        // The first sample after a reset only records the position and sends nothing.
        if (!this.hasLastSample) {
            this.hasLastSample = true;
            this.lastX = x;
            this.lastY = y;
            return;
        }
        // A growing y sends left and a shrinking y sends right. Example: with lastY 100 and
        // divisor 1, y 133 exceeds 132, so left is sent and lastY becomes 133.
        if (y > this.lastY + this.thresholdY / divisor) {
            this.lastY = y;
            this.lastX = x;
            sendLeftSignal();
        } else if (y < this.lastY - this.thresholdY / divisor) {
            this.lastY = y;
            this.lastX = x;
            sendRightSignal();
        }
        // When the vertical test has fired, lastX already equals x, so this test cannot fire on
        // the same sample. Otherwise a growing x sends down and a shrinking x sends up.
        if (x > this.lastX + this.thresholdX) {
            this.lastY = y;
            this.lastX = x;
            sendDownSignal();
        } else if (x < this.lastX - this.thresholdX) {
            this.lastY = y;
            this.lastX = x;
            sendUpSignal();
        }
    }

    public boolean canLeave(int reason) {
        return true;
    }

    public final void destroyView() {
        this.view = null;
    }

    public void onExit() {
    }
}

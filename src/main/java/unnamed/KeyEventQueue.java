/*
 * Collects input events, possibly from other threads, in an eight-slot ring buffer and hands them
 * to the game in dispatchEvents. Each entry is a long with the event type in the high 32 bits and
 * the data in the low 32; pointer events pack x and y as 16-bit halves of the data. Producers and
 * the consumer synchronize on the static lock. Event 5 empties the queue and blocks further events
 * until event 6. dispatchEvents routes each event to key handling, the selection manager, suspend
 * and resume of the stopwatch, root and music, or a screen resize.
 */
package unnamed;

import android.view.KeyCharacterMap;
import android.view.SurfaceHolder;

import ca.lanredex.flight.tetrispop.FlAndroidApp;

public final class KeyEventQueue {
    /**
     * Ring buffer storage: head is the oldest entry and count the number queued, at most 8.
     */
    public long[] events = new long[8];
    public int head;
    public short count;
    public boolean suspended;
    public KeyCharacterMap keyCharMap;
    public short[] pointBuffer;
    /**
     * Static, but replaced each time the constructor runs.
     */
    public static Object lock;

    public KeyEventQueue() {
        lock = new Object();
        for (int i = 0; i < 8; i++) {
            this.events[i] = 0;
        }

        /* Try and load the key map */
        this.keyCharMap = KeyCharacterMap.load(0);
        this.pointBuffer = ShortPair.newPair();
    }

    /**
     * Creates one queue per GameContext, lazily, on first request.
     */
    public static KeyEventQueue getInstance() {
        GameContext gameContext = GameContext.getInstance();
        if (gameContext.keyEventQueue == null) {
            gameContext.keyEventQueue = new KeyEventQueue();
        }
        return gameContext.keyEventQueue;
    }

    /**
     * Turns an Android key code into a game action code, where 0 means no mapping. Printing keys
     * go through the character map under the active lock state, and other keys use the fixed table
     * below.
     */
    private int mapKeyCode(int keyCode) {
        int result;
        if (this.keyCharMap.isPrintingKey(keyCode)) {
            // printing key: translate through the character map
            int character;
            if (GameRoot.getInstance().isAltLocked()) {
                //alt meta state
                character = this.keyCharMap.get(keyCode, 2);
            } else if (GameRoot.getInstance().shiftLock) {
                //shift meta state
                character = this.keyCharMap.get(keyCode, 0x01);
            } else {
                //sym meta state
                character = this.keyCharMap.get(keyCode, 0x04);
            }
            // The character produced by the key is looked up first.
            result = KeyMapper.keyCodeToAction(character);
            // A few characters that the mapper returns 0 for get fixed codes; any other character
            // stays 0.
            if (result == 0) {
                switch (character) {
                    case 96:
                        result = 51;
                        break;
                    case 163:
                        result = 112;
                        break;
                    case 215:
                        result = 49;
                        break;
                    case 247:
                        result = 53;
                        break;
                    case 8364:
                        result = 111;
                        break;
                    default:
                        break;
                }

            }
        } else {
            /* non-printing keys are mapped directly */
            switch (keyCode) {
                case 1: { //SOFT LEFT
                    result = 0x1A;
                    break;
                }
                case 2: { //SOFT RIGHT
                    result = 0x1B;
                    break;
                }
                case 4: { //BACK
                    result = 0x16;
                    break;
                }
                case 19: { //UP NAVIGATION
                    result = 0x01;
                    break;
                }
                case 20: { //DOWN NAVIGATION
                    result = 0x02;
                    break;
                }
                case 21: { //LEFT NAVIGATION
                    result = 0x03;
                    break;
                }
                case 22: { //RIGHT NAVIGATION
                    result = 0x04;
                    break;
                }
                case 23: { //CENTER NAVIGATION
                    result = 0x14;
                    break;
                }
                case 67: { //keycode_delete
                    result = 0x17;
                    break;
                }
                case 28: { //CLEAR
                    result = 0x17;
                    break;
                }
                case 57: { //LEFT ALT
                    result = 0x72;
                    break;
                }
                case 58: { //RIGHT ALT
                    result = 0x72;
                    break;
                }
                case 59: { //LEFT Shift
                    result = 0x73;
                    break;
                }
                case 60: { //RIGHT Shift
                    result = 0x73;
                    break;
                }
                case 62: { //SPACE
                    result = 0x51;
                    break;
                }
                case 66: { //ENTER
                    result = 0x79;
                    break;
                }
                case 82: {//Menu
                    result = 0x15;
                    break;
                }
                // Key codes not listed give 0.
                default:
                    result = 0;
                        break;
            }
        }

        return result;
    }

    final private void clearQueue() {
        synchronized(this.lock) {
            this.count = 0;
        }
    }

    final private boolean isEmpty() {
        synchronized(this.lock) {
            return this.count <= 0;
        }
    }

    public final void enqueue(int eventType) {
        this.enqueueWithData(eventType, 0);
    }

    public final void enqueueWithData(int eventType, int data) {
        synchronized(this.lock) {
            if (eventType == 5) {
                /* When the suspend bit is sent the queue is wiped */
                this.clearQueue();
            }

            /* These events may not take the last free slot of the queue */
            boolean keepsLastSlot = (eventType == 1 ||
                                eventType == 8  ||
                                eventType == 7);

            // Suspension is lifted before the capacity check, so the resume event itself is
            // queued.
            if (eventType == 6) {
                this.suspended = false;
            }

            // The queue is full at 8 entries, or at 7 for types 1, 7 and 8. With 7 queued, a type
            // 4 event is accepted while a type 1 event is dropped.
            boolean full = !(this.count < 8 && (!keepsLastSlot || this.count < 7));
            if (!this.suspended && !full) {
                // For example, type 4 with data 65 packs to 0x0000000400000041.
                long newItem = ((eventType & 0xffffffffL) << 32) | (data & 0xffffffffL);
                // The new entry goes after the last queued one, wrapping round: head 6 with count
                // 3 writes slot 1.
                this.events[(this.head + this.count) % 8] = newItem;
                this.count++;
            }

            if (eventType == 5) {
                /* Further events are dropped until the queue is restored */
                this.suspended = true;
            }
        }
    }

    /**
     * For example, x=100 and y=-2 pack to 0x0064FFFE, which dispatchEvents splits back into 100
     * and -2.
     */
    public final void enqueueCoords(int eventType, short x, short y) {
        // y is masked to its 16 bits, so a negative y keeps the x half. dispatchEvents splits the
        // value back into the high and low 16 bits.
        this.enqueueWithData(eventType, (x << 16) | (y & 0xffff));
    }

    /**
     * Drains the queue, taking each entry under the lock and handling it outside that lock.
     */
    public final void dispatchEvents() {
        int data = 0;
        int eventType = 0;
        short[] coords = {0, 0};
        while (!isEmpty()) {
            synchronized(lock) {
                // Checked again inside the lock, because the loop test ran before the lock was
                // held.
                if (!isEmpty()) {
                    eventType = (int) (this.events[this.head] >>> 32);
                    data = (int) (this.events[this.head] & 0xffffffffL);
                    // The data is split into its high and low 16-bit halves for the pointer and
                    // resize events.
                    coords[0] = (short) (data >>> 16);
                    coords[1] = (short) (data & 0xffff);
                    this.count--;
                    // Advancing head wraps from 7 back to 0.
                    this.head = (this.head + 1) % 8;
                }
            }

            SurfaceHolder surface = FlAndroidApp.instance.surfaceHolder;
            // Handlers run while holding the surface holder's monitor, so they exclude any other
            // code that synchronizes on that holder.
            synchronized(surface) {
                switch (eventType) {
                    // Types 9, 8 and 7 pass the unpacked point to the selection manager, reusing
                    // one shared pair buffer.
                    case 9: {
                        ShortPair.setFirst(coords[0], this.pointBuffer);
                        ShortPair.setSecond(coords[1], this.pointBuffer);
                        SelectionManager.getInstance().deselect(this.pointBuffer);
                        break;
                    }
                    case 8: {
                        ShortPair.setFirst(coords[0], this.pointBuffer);
                        ShortPair.setSecond(coords[1], this.pointBuffer);
                        SelectionManager.getInstance().select(this.pointBuffer);
                        break;
                    }
                    case 7: {
                        ShortPair.setFirst(coords[0], this.pointBuffer);
                        ShortPair.setSecond(coords[1], this.pointBuffer);
                        SelectionManager.getInstance().replaceEntry(this.pointBuffer);
                        break;
                    }
                    // Type 5 suspends the game: the stopwatch starts, the root is suspended and
                    // music is paused. Type 6 reverses each of these.
                    case 5: {
                        StopWatch.getInstance().start();

                        GameRoot.getInstance().suspend();

                        MusicChannels.instance().pauseAll();
                        break;
                    }
                    case 6: {
                        StopWatch.getInstance().stop();
                        GameRoot.getInstance().resume();
                        MusicChannels.instance().resumeAll();
                        break;
                    }
                    // Types 4 and 3 carry a code that is passed on unchanged, with the flag set
                    // true or false.
                    case 4: {
                        GameRoot.getInstance().handleKey(data, true);
                        break;
                    }
                    case 3: {
                        GameRoot.getInstance().handleKey(data, false);
                        break;
                    }
                    // Types 1 and 2 carry a raw Android key code, which is mapped to an action
                    // code first.
                    case 1: {
                        GameRoot.getInstance().handleKey(this.mapKeyCode(data), false);
                        break;
                    }
                    case 2: {
                        GameRoot.getInstance().handleKey(this.mapKeyCode(data), true);
                        break;
                    }
                    // Type 10 calls handleKey twice with the same code, first with false and then
                    // with true.
                    case 10: {
                        GameRoot.getInstance().handleKey(data, false);
                        GameRoot.getInstance().handleKey(data, true);
                        break;
                    }
                    case 11: {
                        // Type 11 resizes the screen to the packed width and height.
                        GameRoot.getInstance().resizeScreen(coords[0],coords[1]);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}

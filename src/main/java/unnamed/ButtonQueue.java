/*
 * Tracks the two move buttons, 3 and 4, for a PlayerField and repeats their moves on a timer.
 * press records the button as queued, or as held when it is the opposite of the queued one, and
 * moves at once if drops are allowed and slot 33 is not loaded. tick counts the timer down, then
 * dispatches the held button before the queued one. release clears whichever button matches.
 */
package unnamed;

public final class ButtonQueue {

    public int timer;
    public int queuedButton;
    public int heldButton;
    public PlayerField screen;

    public ButtonQueue(PlayerField screen) {
        this.screen = screen;
        timer = 300;
        queuedButton = 0;
        heldButton = 0;
    }

    private byte buttonToIndex(int button) {
        switch (button) {
            case 3: return 0;
            case 4: return 1;
            default: return 2;
        }
    }

    private void dispatchButton(int button) {
        PlayerField p = screen;
        if (!p.isDropAllowed()) {
            release(button);
            // tick adds 30 after this call, so the next attempt waits 31 units.
            timer = 1;
            return;
        }
        switch (button) {
            case 3: p.performMove(0); break;
            case 4: p.performMove(1); break;
            default: break;
        }
    }

    /** Clear all queued and held button state. */
    public final void reset() {
        queuedButton = 0;
        heldButton = 0;
    }

    /** Handle button release, clearing the matching held or queued button. Returns whether one matched, which consumes the event. */
    public final boolean release(int button) {
        if (button == heldButton) {
            heldButton = 0;
        } else if (button == queuedButton) {
            // If the queued button is released while the other is held, the held button becomes
            // the queued one.
            queuedButton = heldButton;
            heldButton = 0;
        } else {
            return false;
        }
        return true;
    }

    /** Handle a button press, queueing it and returning whether an action was dispatched. */
    public final boolean press(int button) {
        byte current = buttonToIndex(queuedButton);
        byte next = buttonToIndex(button);
        // With 3 queued (index 0), pressing 4 (index 1) makes 4 held and leaves 3 queued.
        boolean needsChord = (current == 0 && next == 1)
                          || (current == 1 && next == 0);
        if (needsChord) {
            heldButton = button;
            timer = 300;
        } else if (next == 0 || next == 1) {
            queuedButton = button;
            timer = 350;
        }
        boolean handled = false;
        PlayerField p = screen;
        if (p.isDropAllowed()) {
            AnimationSlots animationSlots = GameMain.instance().getItems();
            if (!animationSlots.isLoaded((byte)33)) {
                switch (button) {
                    case 3: p.performMove(0); handled = true; break;
                    case 4: p.performMove(1); handled = true; break;
                    default: break;
                }
            }
        }
        return handled;
    }

    public final void tick(int dt) {
        // Tick down the repeat timer
        if (timer > 0) {
            timer -= dt;
            return;
        }

        // Dispatch held button first, then queued
        int button = heldButton != 0 ? heldButton : queuedButton;
        if (button != 0) {
            dispatchButton(button);
            // Any overshoot below zero is kept, so the repeats average 30 units apart.
            timer += 30;
        }
    }
}

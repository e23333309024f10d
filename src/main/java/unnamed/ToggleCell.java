package unnamed;

/**
 * List cell that can be highlighted and raised, and may hand over to a linked element.
 */
public final class ToggleCell extends Group {

    public short slotNumber;
    public boolean highlighted;
    public boolean raised;       // raise offset active
    public boolean animated;     // raising starts the offset timer
    public boolean active;       // interactable flag
    public Element linkedCell;
    public int offsetY;
    public byte group = (byte)0xFF;

    public ToggleCell() {
        interactive = false;
    }

    @Override
    public final Element getSelf() {
        // An inactive cell or one with no link handles its own events. Otherwise the events go to
        // the linked element.
        if (!active || linkedCell == null) return this;
        return linkedCell;
    }

    @Override
    public final boolean process(Element element, int event, int type) {
        boolean result;
        switch (event) {
            case -118:
                unhighlight();
                result = true;
                break;

            case -115:
            case -114:
                lowerNow();
                result = true;
                break;

            case -117:
            case -116:
                highlight();
                result = true;
                break;

            default:
                // Events -121 to -119 raise the cell only when type is 5. Event -121 lowers it and
                // the other two raise it. Everything else goes to Group.
                if (event < -121 || event > -119 || type != 5) {
                    result = super.process(element, event, type);
                } else {
                    raise(event != -121);
                    result = true;
                }
                break;
        }
        return result;
    }

    @Override
    public final void onChange(int time, int delta) {
        offsetY = offsetY + delta;
        // The offset starts at -350 when raised, so about 500 units must add up before the -125,2
        // message is sent. It then wraps to 0.
        if (offsetY > 150) {
            broadcast(this, -125, 2);
            offsetY = 0;
        }
    }

    @Override
    public final void readFrom(StreamReader stream) {
        super.readFrom(stream);
        // The field order has to match the stream: link, active, group, slot, then animated.
        linkedCell = Element.asElement(stream.readObject((byte)-56, true, false));
        active = stream.readBoolean();
        group = stream.readByte();
        slotNumber = stream.readShort();
        animated = stream.readBoolean();
    }

    /** Change interactable state; sends the new state flag when it changes. */
    public final void setInteractable(boolean on) {
        if (on != active) {
            // The cell is lowered and unhighlighted before active is cleared, because those
            // helpers do nothing on an inactive cell.
            if (!on) {
                lowerIfRaised();
                setHighlightedQuietly(false);
            }
            active = on;

            // Send interactable flag
            broadcast(this, -126, on ? 1 : 0);
            // When the cell becomes inactive while on stage, it is attached to the stage again.
            if (!active && isOnStage()) {
                attachToStage();
            }
        }
    }

    /** Change the raised state while active and send the new state. */
    public final void raise(boolean up) {
        // An inactive cell ignores raise requests and sends nothing.
        if (active && up != raised) {
            setRaised(up);
            broadcast(this, -125, up ? 1 : 0);
        }
    }

    /** Enable or disable highlight state. Sends the highlight flag on change, and an extra message when highlighted and notify is set. */
    public final void setHighlighted(boolean on, boolean notify, boolean notifyValue) {
        if (active) {
            if (on != highlighted) {
                highlighted = on;
                broadcast(this, -127, on ? 1 : 0);
            }
            // The follow-up message is sent even when the highlight did not change.
            if (highlighted && notify) {
                broadcast(this, -124, notifyValue ? 1 : 0);
            }
        }
    }

    private void setHighlightedAnimated(boolean highlighted, boolean notify) {
        setHighlighted(highlighted, notify, true);
    }

    private void highlight() {
        if (active) {
            setHighlightedAnimated(true, true);
            raise(true);
        }
    }

    private void unhighlight() {
        if (active && highlighted) {
            raise(false);
        }
    }

    /** Clear the raised state if it is set. */
    private void lowerIfRaised() {
        if (raised) {
            setRaised(false);
            // A value of 3 marks a forced lower, unlike the 0 or 1 sent from raise.
            broadcast(this, -125, 3);
        }
    }

    /** Lower the raised state. Alias for lowerIfRaised(). */
    private void lowerNow() {
        lowerIfRaised();
    }

    /** Set the highlight without the extra follow-up message. */
    public final void setHighlightedQuietly(boolean highlighted) {
        setHighlightedAnimated(highlighted, false);
    }

    /** Set raised state; when animated, starts or stops the offset timer. */
    private void setRaised(boolean up) {
        raised = up;
        // Only animated cells register for onChange updates, so the offset timer runs only for
        // them.
        if (animated) {
            if (up) {
                offsetY = -350;
                register();
            } else {
                unregister();
            }
        }
    }

    public static ToggleCell asToggleCell(Object o) {
        return (ToggleCell)o;
    }
}

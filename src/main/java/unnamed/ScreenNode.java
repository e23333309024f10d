package unnamed;

final public class ScreenNode extends Group
{
    public ScreenNode next;

    private void switchScreen() {

        GameRoot gs = GameRoot.getInstance();
        byte status = gs.switchMode;
        // In switch mode 1 the current scene is replaced; in any other mode the node this one links
        // to is.
        Element oldScreen = ((status == 1) ? gs.scene : next);

        if (oldScreen != null) {
            // Takes the old screen's container only when this node has none, so it is shown in the
            // same place.
            Group oldContainer = (container == null) ? oldScreen.container : null;

            if (status == 1) {
                broadcast(oldScreen, -111, -1);
                gs.scene = this;
            } else if (status == 2) {
                oldScreen.setContainer((Group)null);
            }

            if (oldContainer != null) {
                setContainer(oldContainer);
            }
        }

        gs.clearHeldKeys();

        attachToStage();

        SelectionManager.getInstance().resume();

        // Mode 0 means no switch is pending; it is set last.
        gs.switchMode = 0;

    }

    private static void pushScreen(
                     byte mode, ScreenNode screen, int data) {
        GameRoot gs = GameRoot.getInstance();

        // -2 puts the screen on top of the stack; other codes only switch.
        if (data == -2) {
            screen.next = gs.scene;
            gs.scene = screen;
        }

        gs.switchMode = mode;
        gs.releaseKeysAndFocus();
        SelectionManager.getInstance().disable();
        screen.broadcast(gs.scene, -112, data);
    }

    /**
     * Removes the current screen and switches back to the previous one, if any.
     * @param data passed on to the previous screen.
     */
    private static void popScreen(int data) {

        GameRoot gs = GameRoot.getInstance();


        // Keep a handle to the screen to remove (the current one)
        ScreenNode oldScreen = gs.scene;

        // With no earlier screen the stack empties: scene is set to null and the screen detached.
        ScreenNode prev = oldScreen.next;
        if (prev != null) {
            ScreenNode.pushScreen((byte)1, prev, data);
        }
        else {

            gs.releaseKeysAndFocus();
            SelectionManager.getInstance().disable();

            gs.scene = null;
            oldScreen.setContainer((Group)null);
        }
    }

    /**
     * Detaches this node and forwards the event to the next node.
     *
     * @param screen the screen the event is about.
     * @param eventId the event code.
     * @param data the event argument.
     */
    private void forward(Element screen, int eventId, int data) {

        setContainer((Group)null);
        next.broadcast(screen, eventId, data);

    }


    @Override
    public final boolean process(Element screen, int eventId, int data) {

        switch (eventId) {
        case -113:
            screen.setContainer((Group)null);
            return true;

        case -112:
            switchScreen();
            return true;
            
        // Walks from the given node to this one, clearing each next link and sending -113 so every
        // removed screen detaches.
        case -111: {
            ScreenNode targetNode = (ScreenNode)screen;
            ScreenNode nextToErase;
            // Reaching a null next before this node ends in a NullPointerException.
            while (targetNode != this) {
                nextToErase = targetNode.next;
                targetNode.next = null;
                nextToErase.broadcast(targetNode, -113, -1);

                targetNode = nextToErase;
            }
            return true;
        }
        case -110: {
            // Forward events to screens further in the linked list.
            if (next != null) {
                forward(screen, eventId, data);
            }

            else {
                GameRoot gs = GameRoot.getInstance();

                // The last node in the chain becomes the only scene and is then popped with -3.
                broadcast(gs.scene, -111, -1);
                gs.scene = this;
                gs.switchMode = 0;
                ScreenNode
                .popScreen(-3);
            }

            return true;
        }


        }

        return false;
    }
}

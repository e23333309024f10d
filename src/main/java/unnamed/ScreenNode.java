package unnamed;

final public class ScreenNode extends Group
{
    public ScreenNode next;

    private void switchScreen() {

        GameScreen2 gs = GameScreen2.getInstance();
        byte status = gs.keyMode;
        // In key mode 1 the current scene is replaced; in any other mode the node this one links
        // to is.
        Element screen2Forget = ((status == 1) ? gs.scene : next);

        if (screen2Forget != null) {
            // Takes the old screen's container only when this node has none, so it is shown in the
            // same place.
            Group p = (container == null) ? screen2Forget.container : null;

            if (status == 1) {
                broadcast(screen2Forget, -111, -1);
                gs.scene = this;
            } else if (status == 2) {
                screen2Forget.setContainer((Group)null);
            }

            if (p != null) {
                setContainer(p);
            }
        }

        gs.resetKeyBindings();

        attachToStage();

        SelectionManager.getInstance().resume();

        // Mode 0 means no switch is pending; it is set last.
        gs.keyMode = 0;

    }

    private static void pushScreen(
                     byte mode, ScreenNode screen, int kpos) {
        GameScreen2 gs = GameScreen2.getInstance();

        // -2 puts the screen on top of the stack; other codes only switch.
        if (kpos == -2) {
            screen.next = gs.scene;
            gs.scene = screen;
        }

        gs.keyMode = mode;
        gs.releaseLevelState();
        SelectionManager.getInstance().disable();
        screen.broadcast(gs.scene, -112, kpos);
    }

    /**
     * Removes the current screen and switches back to the previous one, if any.
     * @param kpos passed on to the previous screen.
     */
    private static void popScreen(int kpos) {

        GameScreen2 gs = GameScreen2.getInstance();


        // Keep a handle to the screen to remove (the current one)
        ScreenNode screen2Forget = gs.scene;

        // With no earlier screen the stack empties: scene is set to null and the screen detached.
        ScreenNode prev = screen2Forget.next;
        if (prev != null) {
            ScreenNode.pushScreen((byte)1, prev, kpos);
        }
        else {

            gs.releaseLevelState();
            SelectionManager.getInstance().disable();

            gs.scene = null;
            screen2Forget.setContainer((Group)null);
        }
    }

    /**
     * Detaches this node and forwards the event to the next node.
     *
     * @param screen the screen the event is about.
     * @param kpos the event code.
     * @param isUI the event argument.
     */
    private void forward(Element screen, int kpos, int isUI) {

        setContainer((Group)null);
        next.broadcast(screen, kpos, isUI);

    }


    @Override
    public final boolean process(Element screen, int kpos, int isUI) {

        switch (kpos) {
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
                forward(screen, kpos, isUI);
            }

            else {
                GameScreen2 gs = GameScreen2.getInstance();

                // The last node in the chain becomes the only scene and is then popped with -3.
                broadcast(gs.scene, -111, -1);
                gs.scene = this;
                gs.keyMode = 0;
                ScreenNode
                .popScreen(-3);
            }

            return true;
        }


        }

        return false;
    }
}

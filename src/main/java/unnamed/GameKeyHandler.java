/*
 * Menu list view bound to the track that GameMain supplies. enter initialises the track with this
 * list, onInit starts it moving in the direction picked by key -49, onExit seeks it back to 0 and
 * cleanup releases it. Until the track reports it is at its end, the view is inactive and cannot
 * leave for reason 1. Event -117 on an IndexedSprite selects list items in reverse order, and a
 * repeat on the already selected item runs its command.
 */
package unnamed;

public final class GameKeyHandler extends GameSlotView {
    private void updateSelection(Element element)
    {
        if (element instanceof IndexedSprite)
        {
            int index = ((IndexedSprite) element).index;
            // Sprite indices count from the other end of the list, so with 5 items sprite 0 maps
            // to selection 4. A first hit moves the selection there, and a second hit on the same
            // item passes its slotNumber to handleCommand.
            if (this.savedSelection != this.list.getItemCount() - index - 1)
            {
                this.savedSelection = this.list.getItemCount() - index - 1;
                this.list.moveSelection(this.savedSelection, false);
            }
            else
            {
                handleCommand(this.list.getItem(this.savedSelection).slotNumber);
            }
        }
    }

    @Override
    public final boolean isActive()
    {
        return super.isActive() && GameMain.instance().getTrack().isAtEnd();
    }

    @Override
    public final boolean handleCommand(int code)
    {
        boolean handled;

        // While the list is hidden (the track is moving), keys -49, -34 and -7 are swallowed and
        // never reach the parent.
        if (!this.list.visible && (code == -49 || code == -34 || code == -7))
        {
            handled = true;
        }
        else
        {
            if (code == -49)
            {
                this.invertDirection = true;
            }
            // Key -39 calls onUpdate only if the menu music was not running before the parent
            // handled the key.
            int musicWasOff = code == -39 ? !GameMain.instance().getSoundPlayer().menuMusicOn ? 1 : 0 : 0;

            handled = super.handleCommand(code);
            if (musicWasOff != 0)
            {
                onUpdate();
            }
        }
        return handled;
    }

    @Override
    public final boolean canHandle(Element element, int event, int detail)
    {
        boolean handled = super.canHandle(element, event, detail);
        if (event == -117)
        {
            updateSelection(element);
        }
        else if (event == 100 && this.list.getItem(this.list.selectedIndex).slotNumber != 14)
        {
            GameMain.instance().getSoundPlayer().menuMusicOn = true;
        }
        else if (event == 101)
        {
            GameMain.instance().getSoundPlayer().menuMusicOn = false;
        }
        return handled;
    }

    @Override
    public final void cleanup()
    {
        GameMain.instance().getTrack().release();
        super.cleanup();
    }

    @Override
    public final void onInit()
    {
        super.onInit();
        GameMain.instance().getTrack().beginTrack(this.invertDirection ? -1 : 1);
    }

    @Override
    public final boolean canLeave(int reason)
    {
        return reason == 1 ? GameMain.instance().getTrack().isAtEnd() : super.canLeave(reason);
    }

    @Override
    public final void enter()
    {
        super.enter();
        Scene scene = this.parentScene;
        if (scene != null && scene.code == 35)
        {
            // Under a parent scene with code 35, the item that indexOfItem finds for -34 is
            // dropped before the track and the layout use the list.
            TimeText.removeItem(this.list, TimeText.indexOfItem(this.list, -34));
        }
        GameMain.instance().getSoundPlayer().menuMusicOn = false;
        GameMain.instance().getTrack().init(this.code, this.dialog, this.list);
        if (this.savedSelection == -1)
        {
            // With no saved choice yet, the view starts on the last item, which the reverse
            // mapping pairs with sprite 0.
            this.savedSelection = this.list.getItemCount() - 1;
        }
        ItemLayouter.layoutItemsWith(this.list, this.savedSelection, false, false);
    }

    @Override
    public final void onExit()
    {
        GameMain.instance().getTrack().seekTo(0);
    }

    public GameKeyHandler(int code, int resId)
    {
        super(code, resId);
        this.savedSelection = -1;
    }
    /** Set by key -49; makes onStart pass -1 instead of 1. */
    public boolean invertDirection;
}

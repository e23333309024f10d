package unnamed;

public final class GameKeyHandler extends GameSlotView {
    private void updateSelection(Element element)
    {
        if (element instanceof IndexedSprite)
        {
            int index = ((IndexedSprite) element).index;
            // IndexedSprite indices count from the end of the list. For example, with 5 items,
            // index 0 maps to item 4.
            if (this.savedSelection != this.list.getItemCount() - index - 1)
            {
                this.savedSelection = this.list.getItemCount() - index - 1;
                this.list.moveSelection((int) this.savedSelection, false);
            }
            else
            {
                // Selecting the item that is already selected replays its kind as a key, as if it
                // were pressed.
                isFlagSet(this.list.getItem((int) this.savedSelection).slotNumber);
            }
        }
    }

    @Override
    public final boolean isActive()
    {
        return super.isActive() && GameMain.instance().getTrack().isAtEnd();
    }

    @Override
    public final boolean isFlagSet(int i)
    {
        boolean handled;

        // While the list is hidden (the track is moving), keys -49, -34 and -7 are swallowed and
        // never reach the parent.
        if (!this.list.visible && (i == -49 || i == -34 || i == -7))
        {
            handled = true;
        }
        else
        {
            if (i == -49)
            {
                this.invertDirection = true;
            }
            // Key -39 calls onUpdate only if the menu music was not running before the parent
            // handled the key.
            int toggleTimer = i == -39 ? !GameMain.instance().getSoundPlayer().menuMusicOn ? (int) 1 : 0 : 0;

            handled = super.isFlagSet((int) i);
            if (toggleTimer != 0)
            {
                onUpdate();
            }
        }
        return handled;
    }

    @Override
    public final boolean canHandle(Element element, int i, int detail)
    {
        boolean handled = super.canHandle(element, (int) i, (int) detail);
        if (i == -117)
        {
            updateSelection(element);
        }
        else if (i == 100 && this.list.getItem(this.list.selectedIndex).slotNumber != 14)
        {
            GameMain.instance().getSoundPlayer().menuMusicOn = true;
        }
        else if (i == 101)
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
        GameMain.instance().getTrack().beginTrack((int) (this.invertDirection ? (int) -1 : 1));
    }

    @Override
    public final boolean canLeave(int i)
    {
        return i == 1 ? GameMain.instance().getTrack().isAtEnd() : super.canLeave((int) i);
    }

    @Override
    public final void enter()
    {
        super.enter();
        Scene scene = this.parentScene;
        // Scene code 35 removes the item for key -34 from the list.
        if (scene != null && scene.code == 35)
        {
            TimeText.removeItem(this.list, TimeText.indexOfItem(this.list, -34));
        }
        GameMain.instance().getSoundPlayer().menuMusicOn = false;
        GameMain.instance().getTrack().init(this.code, this.dialog, this.list);
        if (this.savedSelection == -1)
        {
            // On first entry, the last item is selected.
            this.savedSelection = this.list.getItemCount() - 1;
        }
        ItemLayouter.layoutItemsWith(this.list, (int) this.savedSelection, false, false);
    }

    @Override
    public final void onExit()
    {
        GameMain.instance().getTrack().seekTo((int) 0);
    }

    public GameKeyHandler(int first, int second)
    {
        super(first, second);
        this.savedSelection = -1;
    }
    /** Set by key -49; makes onStart pass -1 instead of 1. */
    public boolean invertDirection;
}

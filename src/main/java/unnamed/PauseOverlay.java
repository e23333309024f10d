/*
 * A pause panel loaded from a tile. openScene acquires the tile, isSceneOpen reports when it is
 * ready, and only after that can init read the view, the list and the two button frames. setView
 * puts the view into a container, show resets the list and reveals it, and getSelectedSlot gives
 * the chosen item's slot number. dispose detaches the view and releases the buttons and the tile.
 */
package unnamed;

/**
 * UI panel showing menu items and navigation buttons.
 */
public final class PauseOverlay {

    public NinePatchRenderer prevButton;
    public NinePatchRenderer nextButton;
    public Group view;
    public TileHandle sceneHandle;
    public SelectableList listBox;

    private void arrangeItems() {
        SaveState save = GameMain.instance().getSaveState();
        // For run kind 1, the item with slot number 12 is left out of the list.
        if (save.runKind == 1) {
            // Remove the item with slot number 12
            int index = TimeText.indexOfItem(listBox, 12);
            TimeText.removeItem(listBox, index);
        }

        RowLayout.layoutRow(listBox, 0, 0);
    }

    public final void show() {
        int count = listBox.getItemCount();

        // Reset all toggle cells for the new screen
        EventHandler handler = GameMain.instance().getEventHandler();
        int i = 0;
        while (i < count) {
            // Each cell's highlight is cleared without notification, then the event handler
            // refreshes its label.
            ToggleCell cell = listBox.getItem(i);
            cell.setHighlightedQuietly(false);
            handler.updateLabel(cell);
            i++;
        }

        // Switch to item 0 and reveal the panel
        listBox.moveSelection(0, true);
        view.moveToFront();
        view.setVisible(true);
    }

    public final void dispose() {
        if (view != null) {
            // Only detaches the view from its container; the field keeps its reference.
            setView(null);
        }
        if (prevButton != null) {
            prevButton.release();
            // Each field is set to null, so a second dispose skips it.
            prevButton = null;
        }
        if (nextButton != null) {
            nextButton.release();
            nextButton = null;
        }
        if (sceneHandle != null) {
            TileCache.releaseTile(sceneHandle);
            sceneHandle = null;
        }
    }

    public final void setView(Group panel) {
        view.setContainer(panel);
    }

    public final int getSelectedSlot() {
        // Uses the list's current selection; PlayScene sends this slot number as a command when
        // -64 confirms.
        int index = listBox.selectedIndex;
        return listBox.getItem(index).slotNumber;
    }

    public final boolean isSceneOpen() {
        return sceneHandle != null && sceneHandle.isLoaded();
    }

    public final void hide() {
        view.setVisible(false);
    }

    public final void init() {
        // Precondition: isSceneOpen is true, since objects 0 to 5 come from the tile's reader.
        StreamReader reader = sceneHandle.reader;
        // Objects 2 and 3 make the previous button and objects 4 and 5 the next button, each a
        // group with its frame table.
        prevButton = new NinePatchRenderer(Group.asGroup(reader.getObject(2)), FrameTable.asFrameTable(reader.getObject(3)));
        nextButton = new NinePatchRenderer(Group.asGroup(reader.getObject(4)), FrameTable.asFrameTable(reader.getObject(5)));
        view = Group.asGroup(reader.getObject(0));
        listBox = SelectableList.fromObject(reader.getObject(1));

        arrangeItems();
    }

    public final void openScene() {
        int poolId = 2523213;
        sceneHandle = TileCache.acquireTile(poolId);
    }
}

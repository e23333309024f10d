/*
 * Places a marker element from tile 32769 behind highlighted toggle cells. Call order: allocate
 * requests the tile, load reads entry 0 once the reader is available, and release detaches the
 * view if the tile loaded, then returns the tile.
 */
package unnamed;

public final class HighlightMarker {
    public Element view;
    public TileHandle handle;

    private void attachTo(Group group) {
        if (view != null) {
            view.setContainer(group);
        }
    }

    public final void load() {
        view = Element.asElement(handle.reader.getObject(0));
    }

    /**
     * Only a toggle cell of kind -1 or -2 receives the view, placed at its position.
     */
    public final void onElementHighlighted(Element element) {
        if (element instanceof ToggleCell) {
            byte kind = ((ToggleCell)element).group;

            if (kind == -2 || kind == -1) {
                view.setPosition(element.getPosition());
                view.setContainer(element.container);
                // Moves the marker behind the cell's siblings so it does not cover the cell.
                view.moveToBack();
            }
        }
    }

    public final void allocate() {
        handle = TileCache.acquireTile(32769);
    }

    public final void release() {
        if (handle != null) {
            // The view only exists after load, which needs the tile loaded, so an unloaded tile
            // has nothing to detach.
            if (handle.isLoaded()) {
                attachTo((Group)null);
            }

            TileCache.releaseTile(handle);
            handle = null;
        }
    }

    public final boolean isLoaded() {
        return TileCache.isTileReady(handle);
    }
}

/*
 * Holds one tile resource and the screen element read from it. setMode swaps the tile: mode 0 uses
 * a fixed tile id, and mode 1 uses the tile cache's current size. loadScreen takes object 0 as the
 * screen, and attach or detach place it in a frame group.
 */
package unnamed;

public final class ResourceLoader
{
    public Element screen;
    public TileHandle resource;
    public byte mode;
    public byte apBg;
    public byte apId;
 
    private void releaseResource()
    {
        if (screen != null) {
            screen = null;
        }
     
        if (resource != null) {
            TileCache.releaseTile(resource);
            resource = null;
        }
    }
    
    public final void detach()
    {
        if (screen != null) {
            screen.setContainer((Group)null);
        }
    }

    public final void setMode(byte newMode)
    {
        // Repeating the current mode keeps the tile. A change always releases the old tile first,
        // so at most one is held.
        if (mode != newMode) {
            releaseResource();
            mode = newMode;
            if (mode == 0) {
                apBg = -1;
                resource = TileCache.acquireTile(2064447);
            }
            else if (mode == 1) {
                resource = TileCache.acquireTile(GameMain.instance().getTileCache().currentTileSize());               
            }
        }
    }
    
    public final void attach(Group frameGroup)
    {
        if (screen != null) {
            screen.setContainer(frameGroup);
            screen.moveToBack();
            screen.centerOn(frameGroup.m_x, frameGroup.m_y, frameGroup.width, frameGroup.height);
        }
    }
    
    public final void loadScreen()
    {
        if (resource != null) {
            StreamReader reader = resource.reader;
            screen = Element.asElement(reader.getObject(0));
        }
    }

    public final boolean isLoaded()
    {
        // With no tile held this throws NullPointerException, so check hasResource first.
        return (resource.isLoaded());
    }
    
    public final boolean hasResource()
    {
        return resource != null;
    }
     
    public ResourceLoader()
    {
        // -1 means no mode yet, so the first setMode with 0 or 1 acquires a tile.
        mode = -1;
        apId = -1;
        apBg = -1;
    }
}

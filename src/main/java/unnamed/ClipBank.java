/*
 * Picks clip profiles out of three tile sheets by code: code 0 reads the top sheet, 1 the side
 * sheet and 2 to 12 the main sheet, each at the row that SlotKind.channelKind gives. The load
 * methods acquire a sheet from TileCache only when none is held, and the unload methods release
 * the sheet and null it.
 */
package unnamed;

public final class ClipBank {
    public TileHandle sheetTop;
    public TileHandle sheetSide;
    public TileHandle sheetMain;

    private static boolean isTopCode(int i) {
        return i >= 0 && i < 1;
    }

    private static boolean isSideCode(int i) {
        return i >= 1 && i < 2;
    }

    private static boolean isMainCode(int i) {
        return i >= 2 && i < 13;
    }

    public final ProfileData clipFor(int code) {
        StreamReader reader = null;
        int row = SlotKind.channelKind(code);

        if (isTopCode(code)) {
            reader = sheetTop.reader;
        } else if (isSideCode(code)) {
            reader = sheetSide.reader;
        } else if (isMainCode(code)) {
            reader = sheetMain.reader;
        }

        return ProfileData.from(reader.getObject(row));
    }

    public final void loadTop() {
        if (sheetTop == null) {
            // The top sheet always comes from tile 360459.
            sheetTop = TileCache.acquireTile(360459);
        }
    }

    public final void unloadTop() {
        if (sheetTop != null) {
            TileCache.releaseTile(sheetTop);
            sheetTop = null;
        }
    }

    /**
     * A second call while a main sheet is held keeps that sheet, even if id differs.
     */
    public final void loadMain(int id) {
        if (sheetMain == null) {
            sheetMain = TileCache.acquireTile(id);
        }
    }

    /**
     * Needs both a loaded sheet and isLoaded, so a sheet that has only been acquired reports
     * false.
     */
    public final boolean isTopLoaded() {
        return sheetTop != null && sheetTop.isLoaded();
    }

    public final void unloadMain() {
        if (sheetMain != null) {
            TileCache.releaseTile(sheetMain);
            sheetMain = null;
        }
    }

    public final boolean isMainLoaded() {
        return sheetMain != null && sheetMain.isLoaded();
    }
}

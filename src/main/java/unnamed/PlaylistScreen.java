package unnamed;

/**
 * Screen with an on/off toggle for each of up to 17 levels.
 */
public final class PlaylistScreen extends GameSlotView {

    public NinePatchRenderer rightPanel;
    public NinePatchRenderer leftPanel;
    public IndexReader levelReader;

    public PlaylistScreen() {
        super(13, 2949210);
        // With -1, the first active level found in enter becomes the selected row.
        savedSelection = -1;
    }

    @Override
    public final void start() {
        super.start();
        LevelProgress state = GameMain.instance().getProgress();

        // Only create a reader when level data hasn't been loaded yet
        if (!state.loaded) {
            // The reader is created only when the level data is missing. Every later step checks
            // levelReader for null.
            levelReader = new IndexReader();
            // Loading starts here, and canContinue holds the screen until isLoaded reports true.
            levelReader.load();
        }
    }

    @Override
    public final boolean canContinue() {
        // Don't proceed until the reader has finished loading
        return super.canContinue()
            && (levelReader == null || levelReader.isLoaded());
    }

    @Override
    public final void loadDialog() {
        super.loadDialog();
        StreamReader reader = this.dataBlock;
        // The stream references 4 to 7 hold the group and frame table for each panel, read in
        // pairs.
        rightPanel = new NinePatchRenderer(Group.asGroup(reader.getObject(4)), FrameTable.asFrameTable(reader.getObject(5)));
        // Only the right panel is mirrored.
        rightPanel.moveToBack();
        leftPanel = new NinePatchRenderer(Group.asGroup(reader.getObject(6)), FrameTable.asFrameTable(reader.getObject(7)));
        if (levelReader != null) {
            levelReader.open();
        }
        reader.getObject(8);
    }

    @Override
    public final void enter() {
        super.enter();

        SaveState save = GameMain.instance().getSaveState();
        LevelProgress state = GameMain.instance().getProgress();

        // Load level data from the reader if one was created
        if (levelReader != null) {
            // The data must be loaded before the loop below, because getLevel decides which of the
            // 17 toggles stay active.
            state.load(levelReader);
        }

        // Configure each level toggle item
        int i = 0;
        // Exactly 17 items are expected in the target list. There is one toggle per level index.
        while (i < 17) {
            // A best grade of -1 or lower marks a level with no result. Its cell is hidden, cannot
            // be used, and gets no selector link.
            boolean modeActive = state.getBestGrade(i) > -1;
            ToggleCell cell = list.getItem(i);

            if (modeActive) {
                SelectableList selector = (SelectableList) cell.childAt(1);
                cell.linkedCell = selector;

                // Sync selector position from the saved flag
                ItemLayouter.layoutItems(selector,
                    save.hasFlag(i) ? 1 : 0);

                // Select first active item
                if (savedSelection == -1) savedSelection = i;
            }

            cell.setInteractable(modeActive);
            cell.setVisible(modeActive);
            i++;
        }

        // Position and select the first active item
        RowLayout.layoutRow(list, 0, savedSelection);

        // Dock navigation buttons to the bottom right
        ToggleCell backKey = ToggleCell.asToggleCell(dataBlock.getObject(10));
        ToggleCell allButton = ToggleCell.asToggleCell(dataBlock.getObject(11));
        // The bottom edges sit 12 and 14 pixels above y=480, with allButton stacked one button height
        // above backKey. Both right edges end at x=304.
        backKey.setLocation((short)(304 - backKey.width + 1), (short)(480 - backKey.height - 12));
        // Example: with both heights 20, allButton's y is 480 - 40 - 14 = 426. Its bottom row is
        // 445, two pixels above backKey's top at 448.
        allButton.setLocation((short)(304 - allButton.width + 1), (short)(480 - allButton.height * 2 - 14));
    }

    @Override
    public final void cleanup() {
        // Each field is cleared after release, so calling cleanup again skips what is already
        // freed.
        if (rightPanel != null) {
            rightPanel.release();
            rightPanel = null;
        }
        if (leftPanel != null) {
            leftPanel.release();
            leftPanel = null;
        }
        if (levelReader != null) {
            levelReader.close();
            levelReader = null;
        }
        super.cleanup();
    }

    @Override
    public final boolean canHandle(Element element, int msg, int payload) {
        boolean result = super.canHandle(element, msg, payload);
        // Only mode 0 cells flip their flag. Other modes fall through with the result from the
        // base class.
        if (msg == -125 && payload == 0) {
            byte mode = ((ToggleCell)element).group;
            SaveState save = GameMain.instance().getSaveState();

            // Toggle the flag and update selector
            if (mode == 0) {
                // The flag changed is the highlighted row of the list, not the row that holds
                // element.
                int index = list.selectedIndex;
                ToggleCell cell = list.getItem(index);
                SelectableList selector = (SelectableList)cell.childAt(1);

                boolean enabled = save.hasFlag(index);

                // Flip the selector relative to the saved flag
                selector.selectItem(enabled ? 0 : 1, true, false);

                // Store the new flag
                save.setFlag(index, selector.selectedIndex == 1);
            }
        }
        else if (msg == -106 && payload == 1) {
            // The cast happens before the comparison with list, so any element sending -106 with
            // payload 1 must be a SelectableList.
            SelectableList src = (SelectableList)element;
            // A change in the outer list itself is only row navigation, so it leaves the flags
            // alone.
            if (element != list) {
                // Store the chosen state for the selected item
                SaveState save = GameMain.instance().getSaveState();
                save.setFlag(list.selectedIndex, src.selectedIndex == 1);
            }
        }
        return result;
    }

    /** Set every active toggle and flag to the same state. */
    private void syncToggles() {
        SaveState save = GameMain.instance().getSaveState();
        // This walks every item in the list, while enter and handleCommand use a fixed 17.
        int len = list.getItemCount();

        // Compare total flag count vs level count to determine global state
        int flags = save.countFlags();
        int modes = GameMain.instance().getProgress().countLevels();
        // If every level is already flagged, all toggles are cleared. Otherwise they are all set.
        boolean allOn = flags != modes;

        // Set all flags to global value and sync toggles
        for (int i = 0; i < len; i++) {
            ToggleCell cell = list.getItem(i);
            // Inactive cells keep their current flag.
            if (cell.active) {
                SelectableList selector = (SelectableList)cell.childAt(1);
                selector.selectWithoutFocus(allOn ? 1 : 0);
                save.setFlag(i, allOn);
            }
        }
    }

    @Override
    public final boolean handleCommand(int id) {
        if (id == 16) {
            LevelProgress state = GameMain.instance().getProgress();
            SaveState save = GameMain.instance().getSaveState();
            // With no flags set, the base handling is skipped completely and the call reports
            // true.
            boolean skip = !save.hasAnyFlag();
            if (skip) return true;

            // Rebuild the level order from the set flags
            int count = save.countFlags();
            // Mode 2 holds exactly as many entries as there are flags. Slot j goes up only for
            // flagged levels, so the order follows the level index.
            state.init((byte)2, count);
            int j = 0;
            save.runKind = 2;
            int i = 0;
            while (i < 17) {
                if (save.hasFlag(i)) {
                    // Example: with flags on levels 2 and 5, count is 2. Level 2 fills slot 0 and
                    // level 5 fills slot 1, each slot holding the level's best grade and its
                    // index.
                    state.setValue(state.getBestGrade(i), j);
                    state.setKey(i, j);
                    j++;
                }
                i++;
            }

            // This check runs after the order is rebuilt, so the base class sees the same new
            // order whether it handles 16 or 21.
            if (GameMain.instance().getSaveState().isGamePanelDue()) {
                // The id is swapped so the base class handles 21 in place of 16.
                id = 21;
            }
        } else if (id == 50) {
            // The toggles are synced before the base class handles command 50.
            syncToggles();
        }

        return super.handleCommand(id);
    }
}

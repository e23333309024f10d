package unnamed;

/**
 * Restores the list selection when the dialog is shown again.
 */
public class GameSlotView extends LevelState {
	public SelectableList item;
	public int savedSelection;

	public GameSlotView(int adId, int mode) {
		super(adId, mode);
		savedSelection = 0;
	}

	@Override
	public void loadDialog() {
		super.loadDialog();
		item = SelectableList.fromObject(dataBlock.getObject(-1));
	}

	@Override
	public final void onShow() {
		ToggleCell sel = item.getItem(savedSelection);
		sel.attachToStage();
		item.moveSelection(savedSelection, true);
	}

	@Override
	public void cleanup() {
		if (item != null) {
			// Keeps the selection before the list is dropped, so onShow can restore it.
			savedSelection = item.selectedIndex;
			item = null;
		}
		super.cleanup();
	}

	@Override
	public boolean isFlagSet(int flag) {
		boolean z = super.isFlagSet(flag);
		// -64 asks about the flag of the currently selected entry
		if (!z && flag == -64) {
			int pos = item.selectedIndex;
			ToggleCell sel = item.getItem(pos);
			int selectedPlayerData = sel.slotNumber;
			z = isFlagSet(selectedPlayerData);
		}
		return z;
	}
}

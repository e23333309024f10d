/*
 * A level-state screen with a selectable list whose selected index survives cleanup, so onShow can
 * select the same entry again after the dialog reloads.
 */
package unnamed;

public class GameSlotView extends LevelState {
	public SelectableList list;
	public int savedSelection;

	public GameSlotView(int code, int resId) {
		super(code, resId);
		savedSelection = 0;
	}

	@Override
	public void loadDialog() {
		super.loadDialog();
		list = SelectableList.fromObject(dataBlock.getObject(-1));
	}

	@Override
	public final void onShow() {
		ToggleCell sel = list.getItem(savedSelection);
		sel.attachToStage();
		list.moveSelection(savedSelection, true);
	}

	@Override
	public void cleanup() {
		if (list != null) {
			// Saved before the list is dropped so that onShow can restore it.
			savedSelection = list.selectedIndex;
			list = null;
		}
		super.cleanup();
	}

	@Override
	public boolean handleCommand(int flag) {
		boolean handled = super.handleCommand(flag);
		// -64 asks about the flag of the currently selected entry
		if (!handled && flag == -64) {
			int pos = list.selectedIndex;
			ToggleCell sel = list.getItem(pos);
			int slot = sel.slotNumber;
			// Re-dispatches with the selected entry's slot number used as the command.
			handled = handleCommand(slot);
		}
		return handled;
	}
}

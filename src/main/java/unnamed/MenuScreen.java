/*
 * Menu screen whose panel is read from the data block in loadDialog, laid out in enter, attached
 * in showDialog and cleared in cleanup; loadDialog must run before enter and showDialog.
 */
package unnamed;

public class MenuScreen extends LevelState {

	public CardList panel;

	public MenuScreen(int code, int resId) {
		super(code, resId);
	}

	@Override
	public void cleanup() {
		panel = null;
		super.cleanup();
	}

	@Override
	public void enter() {
		super.enter();
		panel.layout();
	}

	@Override
	public void showDialog() {
		super.showDialog();
		panel.attachToStage();
	}

	@Override
	public void loadDialog() {
		super.loadDialog();
		panel = CardList.asCardList(dataBlock.getObject(-1));
	}
}

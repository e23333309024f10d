/*
 * Fills the about screen. Each enter rebuilds one text from data objects 5 and 6, the upper-cased
 * GameRoot.buildSaveData text, then objects 7 and 8, with blank lines between them, and shows it
 * in the panel. loadDialog wraps objects 9-10 and 11-12 in nine-patch renderers, which cleanup
 * releases before the base cleanup.
 */
package unnamed;

public final class AboutScreen extends MenuScreen {

	public NinePatchRenderer titleButton;

	public NinePatchRenderer okButton;

	public AboutScreen(final int code, final int resId) {
		super(code, resId);
	}

	private void buildHelpText() {
		final ByteString text = new ByteString();

		ByteString section;

		section = ByteString.cast(dataBlock.getObject(5));
		text.concatenate(section);

		text.concatenate(ByteStrings.toByteString("\n\n"));

		// No separator follows object 6, so the save-data text runs straight on after it.
		section = ByteString.cast(dataBlock.getObject(6));
		text.concatenate(section);

		section = new ByteString();

		section.concatenate(GameRoot.buildSaveData());

		TimeText.toUpperCase(section);

		text.concatenate(section);

		text.concatenate(ByteStrings.toByteString("\n\n"));

		section = ByteString.cast(dataBlock.getObject(7));
		text.concatenate(section);

		text.concatenate(ByteStrings.toByteString("\n\n"));

		section = ByteString.cast(dataBlock.getObject(8));
		text.concatenate(section);

		// set text
		TextCardLayout.showText(panel, text);
	}

	public final void cleanup() {
		// The null checks let cleanup run before loadDialog, or a second time, without a second
		// release.
		if (okButton != null) {
			okButton.release();
			okButton = null;
		}

		if (titleButton != null) {
			titleButton.release();
			titleButton = null;
		}

		super.cleanup();
	}

	public final void enter() {
		super.enter();

		// rebuild help text
		buildHelpText();
	}

	public final void loadDialog() {
		super.loadDialog();

		// ok button
		okButton = new NinePatchRenderer(Group.asGroup(dataBlock
				.getObject(9)), FrameTable
				.asFrameTable(dataBlock
						.getObject(10)));

		okButton.moveToBack();

		// title button
		titleButton = new NinePatchRenderer(Group.asGroup(dataBlock
				.getObject(11)), FrameTable
				.asFrameTable(dataBlock
						.getObject(12)));
	}

}

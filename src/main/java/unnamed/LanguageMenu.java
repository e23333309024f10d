/*
 * A language picker built on GameSlotView. Its list rows carry key codes as slot numbers, and
 * keyToLanguage turns those into the language values stored in PersistentState. On enter, the list
 * opens at the row of the stored language. When a row's toggle reports payload 1, loadCell copies
 * that row's texts into the two key buffers. A command in the key-code range stores the language
 * and then passes -61 on. Code 18 builds a different layout in loadDialog, and cleanup takes it
 * apart before the layer controller is released.
 */
package unnamed;

public final class LanguageMenu extends GameSlotView
{
	/**
	 * Only used with code 18: the dialog's first child, taken out in loadDialog and put back
	 * behind the other children in cleanup.
	 */
	public ColorRect titleBar;
	/**
	 * Code 18 only: the group from data block 25 that holds the list, with hintBox drawing the
	 * frames from block 26 over it.
	 */
	public Group tutorialPanel;
	public NinePatchRenderer hintBox;

	public LanguageMenu(int code, int resId)
	{
		super(code, resId);
	}

	/**
	 * Key codes outside the listed ones all map to language 1.
	 */
	private static int keyToLanguage(int keyCode)
	{
		int lang;
		// Each listed key maps to one of the five values in LanguageTable, so a row's slot number
		// decides which language it selects.
		switch (keyCode)
		{
			case -75:
				lang = 19;
				break;
			case -74:
				lang = 14;
				break;
			case -73:
				lang = 11;
				break;
			case -71:
				lang = 12;
				break;
			case -69:
				lang = 9;
				break;
			default:
				lang = 1;
		}

		return lang;
	}

	/**
	 * Returns the first row whose item maps to the selected language, or 0 when none matches.
	 */
	private int findIndexOf(int selected)
	{
		int count = LanguageTable.count();

		// Only the first LanguageTable.count() rows are searched, and each row's key code is
		// turned into a language before the comparison.
		for (int i = 0; i < count; i++)
		{
			if (selected == keyToLanguage(this.list.getItem(i).slotNumber))
			{
				return i;
			}
		}

		return 0;
	}

	// Each entry uses three text blocks starting at block 4
	private void loadCell(int lang)
	{
		int row = findIndexOf(lang);

		// For row 2 the first text is block 10 and the second is block 11, or block 12 when code
		// is 8.
		int offset = 4 + row * 3;

		ByteString textA = ByteString.cast(this.dataBlock.getObject(offset));

		this.keyBufferA.setText(textA);

		offset++;

		// With code 8 the middle block of the entry is skipped.
		if (this.code == 8)
		{
			offset++;
		}

		ByteString textB = ByteString.cast(this.dataBlock.getObject(offset));

		this.keyBufferB.setText(textB);
	}

	@Override
	public final boolean handleCommand(int flag)
	{
		boolean handled = super.handleCommand(flag);

		// Only commands the superclass left unhandled and that lie between -90 and -69 count as
		// language keys; a code in that range without its own case, such as -70, selects language
		// 1.
		if ((!handled) && (flag <= -69) && (flag >= -90))
		{
			short selected = (short) keyToLanguage(flag);

			PersistentState.setLanguage(selected);

			// The choice is stored as both the current and the default language, then -61 goes to
			// the superclass and its result is returned.
			PersistentState.setDefaultLanguage(selected);

			handled = super.handleCommand(-61);
		}

		return handled;
	}

	@Override
	public final boolean canHandle(Element source, int event, int payload)
	{
		boolean handled = super.canHandle(source, event, payload);

		// A ToggleCell reporting event -128 with payload 1 refreshes both key buffers with its
		// row's texts, and the event counts as handled.
		if ((!handled) && (event == -128) && ((source instanceof ToggleCell)) && (payload == 1))
		{
			loadCell(keyToLanguage(((ToggleCell) source).slotNumber));

			handled = true;
		}

		return handled;
	}

	@Override
	public final void cleanup()
	{
		// Undoes the code 18 layout from loadDialog: the tutorial panel and hint box are dropped,
		// and the list and title bar go back into the dialog behind its other children.
		if (this.code == 18)
		{
			this.tutorialPanel.setContainer(null);

			this.tutorialPanel = null;

			this.hintBox.release();

			this.hintBox = null;

			this.list.setContainer(this.dialog);

			this.list.moveToBack();

			this.titleBar.setContainer(this.dialog);

			this.titleBar.moveToBack();

			this.titleBar = null;
		}

		// The layer controller's second layer is released before the first.
		GameMain.instance().getLayerController().releaseSecond();

		GameMain.instance().getLayerController().releaseFirst();

		super.cleanup();
	}

	@Override
	public final void enter()
	{
		super.enter();

		// The list opens at the row of the stored language, or at row 0 when no row matches it.
		this.savedSelection = findIndexOf(PersistentState.getLanguage());

		RowLayout.layoutRow(this.list, 0, this.savedSelection);

		// Code 18 gives keyBufferB slot -49 and gives both key buffers the font from block 27;
		// other codes use slot -48.
		if (this.code == 18)
		{
			this.keyBufferB.setSlot(-49);

			TextFont paletteBlock = TextFont.castTo(this.dataBlock.getObject(27));

			this.keyBufferA.text().setFont(paletteBlock);

			this.keyBufferB.text().setFont(paletteBlock);
		}
		else
		{
			this.keyBufferB.setSlot(-48);
		}
	}

	@Override
	public final void loadDialog()
	{
		super.loadDialog();

		// Code 18 takes the title bar out of the dialog and adds the selection group (block 24)
		// and the tutorial panel (block 25). It then resizes the list, moves the list's child 1 to
		// y 0 and reparents the list into the tutorial panel.
		if (this.code == 18)
		{
			this.titleBar = ((ColorRect) this.dialog.childAt(0));

			this.titleBar.setContainer(null);

			Group selection = Group.asGroup(this.dataBlock.getObject(24));

			selection.setContainer(this.dialog);

			this.tutorialPanel = Group.asGroup(this.dataBlock.getObject(25));

			this.tutorialPanel.setContainer(this.dialog);

			FrameTable frameBlock = FrameTable.asFrameTable(this.dataBlock.getObject(26));

			this.hintBox = new NinePatchRenderer(this.tutorialPanel, frameBlock);

			this.list.setBounds((short) 3, (short) 6, (short) 298, (short) 320);

			Element arrows = (Group) this.list.childAt(1);

			arrows.setLocation(arrows.m_x, (short) 0);

			this.list.setContainer(this.tutorialPanel);
		}
	}
}

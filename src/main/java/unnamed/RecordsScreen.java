/*
 * Records screen that shows the completion percent and a formatted time and fills a help board
 * with 17 rows, each visible only when its progress entry is marked. The calls depend on order:
 * start creates and acquires helpView, loadDialog builds both panels and the text fields and
 * initializes helpView, and enter builds the board from data-block objects 10 and 11. cleanup
 * releases the panels and helpView and nulls them.
 */
package unnamed;

public final class RecordsScreen extends GameSlotView
{
	public NinePatchRenderer rightPanel;
	public NinePatchRenderer leftPanel;
	public BoardLayout helpView;

	public RecordsScreen(int code, int resId)
	{
		super(code, resId);
	}

	/**
	 * Code 1 while list row 1 is selected lays out the card list and consumes the event; since ||
	 * short-circuits, the superclass handler then doesn't run.
	 */
	@Override
	public final boolean onCellHighlighted(ToggleCell key, int code)
	{
		boolean consumed;
		if (code == 1 && list.selectedIndex == 1)
		{
			CardList cards = CardList.asCardList(dataBlock.getObject(11));
			cards.layout();
			consumed = true;
		}else
			consumed = false;
		return consumed || super.onCellHighlighted(key, code);
	}

	@Override
	public final void cleanup()
	{
		if (rightPanel != null)
		{
			rightPanel.release();
			rightPanel = null;
		}
		if (leftPanel != null)
		{
			leftPanel.release();
			leftPanel = null;
		}
		if (helpView != null)
		{
			helpView.release();
			helpView = null;
		}
		super.cleanup();
	}

	@Override
	public final void enter()
	{
		super.enter();
		CardList cards = CardList.asCardList(dataBlock.getObject(11));
		Group group = Group.asGroup(dataBlock.getObject(10));
		helpView.build(group, (short) 17, (byte) 1, (byte) 0, (byte) 1, cards);
		for (int i = 0; i < 17; i++)
		{
			helpView.setLabelText(i, i);
			helpView.setDescription(i, i);
			// Only the items of marked progress entries are shown.
			helpView.setItemVisible(i, GameMain.instance().getProgress().isMarked(i));
		}
		cards.refresh();
	}

	@Override
	public final void loadDialog()
	{
		super.loadDialog();
		LevelProgress progress = GameMain.instance().getProgress();
		StreamReader reader = dataBlock;
		Group el = Group.asGroup(reader.getObject(4));
		FrameTable table = FrameTable.asFrameTable(reader.getObject(5));
		rightPanel = new NinePatchRenderer(el, table);
		rightPanel.moveToBack();
		el = Group.asGroup(reader.getObject(6));
		table = FrameTable.asFrameTable(reader.getObject(7));
		leftPanel = new NinePatchRenderer(el, table);
		ByteString text = new ByteString(progress.percent);
		text.concatenate(ByteStrings.toByteString(" %"));
		WrappedTextField field = WrappedTextField.asWrappedTextField(reader.getObject(8));
		field.setText(text);
		field = WrappedTextField.asWrappedTextField(reader.getObject(9));
		field.setText(TimeText.formatHms(progress.score));
		ItemLayouter.layoutItemsWith(list, savedSelection, false, false);
		helpView.init();
	}

	@Override
	public final void start()
	{
		super.start();
		helpView = new BoardLayout();
		helpView.acquire();
	}
}

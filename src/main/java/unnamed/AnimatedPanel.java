/*
 * A slot view that pairs the inherited list with a card list showing one of eight texts, chosen by
 * the list's selection. loadDialog must run first: it reads two nine-patch renderers, the eight
 * texts and the card list from the data block. Highlight symbol 1 calls syncText, and events reach
 * the card list before the parent. cleanup releases both renderers and drops the texts.
 */
package unnamed;

public final class AnimatedPanel extends GameSlotView
{
	public NinePatchRenderer leftAnim;
	public NinePatchRenderer rightAnim;
	public ByteString[] texts = null;
	public int shownIndex = -1;
	public CardList textList;

	public AnimatedPanel(int parentCode, int resId)
	{
		super(parentCode, resId);
	}

	// Shows the text for the target's current selection when it changed
	private void syncText()
	{
		// Text changes only when the selection changes; enter resets shownIndex to -1 to force a
		// refresh.
		int selected = this.list.selectedIndex;

		if (selected != this.shownIndex)
		{
			this.shownIndex = selected;

			// The selection indexes texts directly, so it must lie in 0..7; a selection of 8 or
			// more throws.
			TextCardLayout.showText(this.textList, this.texts[this.shownIndex]);
		}
	}

	@Override
	public final boolean onCellHighlighted(ToggleCell source, int symbol)
	{
		int handled = 0;

		if (symbol == 1)
		{
			syncText();

			handled = 1;
		}

		return (handled != 0) || (super.onCellHighlighted(source, symbol));
	}

	@Override
	public final boolean canHandle(Element source, int event, int payload)
	{
		return ((this.textList != null) && (this.textList.process(source, event, payload))) || (super.canHandle(source, event, payload));
	}

	@Override
	public final void cleanup()
	{
		if (this.leftAnim != null)
		{
			this.leftAnim.release();

			this.leftAnim = null;
		}

		if (this.rightAnim != null)
		{
			this.rightAnim.release();

			this.rightAnim = null;
		}

		this.texts = null;

		super.cleanup();
	}

	@Override
	public final void enter()
	{
		super.enter();

		this.shownIndex = -1;

		ItemLayouter.layoutItemsWith(this.list, this.savedSelection, false, true);
	}

	@Override
	public final void loadDialog()
	{
		super.loadDialog();

		StreamReader reader = this.dataBlock;
		this.texts = new ByteString[8];

		Group container = Group.asGroup(reader.getObject(5));

		FrameTable batch = FrameTable.asFrameTable(reader.getObject(6));

		this.leftAnim = new NinePatchRenderer(container, batch);

		this.leftAnim.moveToBack();

		container = Group.asGroup(reader.getObject(7));

		batch = FrameTable.asFrameTable(reader.getObject(8));

		this.rightAnim = new NinePatchRenderer(container, batch);

		for (int i = 0; i < 8; i++)
		{
			// Texts come from objects 10 to 17; object 9 is never read.
			this.texts[i] = ByteString.cast(reader.getObject(i + 10));
		}

		this.textList = CardList.asCardList(reader.getObject(4));
	}
}

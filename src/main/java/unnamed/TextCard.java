package unnamed;

public final class TextCard extends MenuScreen
{
	public int titleId;
	public int posY;
	public int posX;
	public int iconId;
	public int labelId;
	public NinePatchRenderer nameTag;

	/**
	 * Parameter order differs from field order: posY comes before iconId, posX after.
	 */
	public TextCard(int parentCode, int resId, int titleId, int posY, int iconId, int posX, int labelId)
	{
		super(parentCode, resId);

		this.titleId = titleId;

		this.posY = posY;

		this.posX = posX;

		this.iconId = iconId;

		this.labelId = labelId;
	}

	@Override
	public final void cleanup()
	{
		if (this.nameTag != null)
		{
			this.nameTag.release();

			this.nameTag = null;
		}

		super.cleanup();
	}

	@Override
	public final void enter()
	{
		super.enter();

		StreamReader reader = this.dataBlock;

		// Title and subtitle are joined by six newlines into one swapped text.
		ByteString content = new ByteString();

		ByteString title = ByteString.cast(reader.getObject(this.titleId));

		ByteString subtitle = ByteString.cast(reader.getObject(14));

		content.concatenate(title);

		content.concatenate(ByteStrings.toByteString("\n\n\n\n\n\n"));

		content.concatenate(subtitle);

		SwapAnimator.showText(this.panel, content);

		ByteString action = ByteString.cast(reader.getObject(this.iconId));

		this.keyBufferA.setText(action);

		// Each key buffer's page index comes from the constructor values.
		this.keyBufferA.setSlot(this.posY);

		ByteString stats = ByteString.cast(reader.getObject(this.labelId));

		this.keyBufferB.setText(stats);

		this.keyBufferB.setSlot(this.posX);
	}

	@Override
	public final void loadDialog()
	{
		// Data blocks 6 and 7 give the name tag's container and frames; cleanup releases it.
		super.loadDialog();

		Group container = Group.asGroup(this.dataBlock.getObject(6));

		FrameTable batch = FrameTable.asFrameTable(this.dataBlock.getObject(7));

		this.nameTag = new NinePatchRenderer(container, batch);

		this.nameTag.moveToBack();
	}
}

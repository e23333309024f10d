/*
 * A menu screen whose panel, on enter, shows a title, six line breaks and the subtitle in object
 * 14. Enter also labels two key buffers with texts and assigns each its slot. The constructor
 * supplies the ids of the title and both key texts. loadDialog builds a nine-patch name tag from
 * objects 6 and 7 and sends it to the back; cleanup releases it.
 */
package unnamed;

public final class TextCard extends MenuScreen
{
	public int titleId;
	public int keySlotA;
	public int keySlotB;
	public int keyTextIdA;
	public int keyTextIdB;
	public NinePatchRenderer nameTag;

	/**
	 * Parameter order differs from field order: keySlotA comes before keyTextIdA, keySlotB after.
	 */
	public TextCard(int code, int resId, int titleId, int keySlotA, int keyTextIdA, int keySlotB, int keyTextIdB)
	{
		super(code, resId);

		this.titleId = titleId;

		this.keySlotA = keySlotA;

		this.keySlotB = keySlotB;

		this.keyTextIdA = keyTextIdA;

		this.keyTextIdB = keyTextIdB;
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

		ByteString content = new ByteString();

		ByteString title = ByteString.cast(reader.getObject(this.titleId));

		ByteString subtitle = ByteString.cast(reader.getObject(14));

		// The content string is new on each enter, so entering again replaces the panel text
		// rather than adding to it.
		content.concatenate(title);

		content.concatenate(ByteStrings.toByteString("\n\n\n\n\n\n"));

		content.concatenate(subtitle);

		TextCardLayout.showText(this.panel, content);

		ByteString keyTextA = ByteString.cast(reader.getObject(this.keyTextIdA));

		this.keyBufferA.setText(keyTextA);

		this.keyBufferA.setSlot(this.keySlotA);

		ByteString keyTextB = ByteString.cast(reader.getObject(this.keyTextIdB));

		this.keyBufferB.setText(keyTextB);

		this.keyBufferB.setSlot(this.keySlotB);
	}

	@Override
	public final void loadDialog()
	{
		super.loadDialog();

		Group container = Group.asGroup(this.dataBlock.getObject(6));

		FrameTable batch = FrameTable.asFrameTable(this.dataBlock.getObject(7));

		this.nameTag = new NinePatchRenderer(container, batch);

		this.nameTag.moveToBack();
	}
}

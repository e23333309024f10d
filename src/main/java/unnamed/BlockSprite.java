/*
 * Shows one block image picked by index and swaps it when a tween reported as message 102 ends.
 * Two PackedFrame animations are attached at construction, with 7 and 102. When message 102
 * arrives terminated, the tween's current value becomes the index. loadImage then reads that frame
 * table from a cached tile pack, and setImage installs it and repaints.
 */
package unnamed;

public final class BlockSprite extends IndexedSprite
{
	public BlockSprite()
	{
		imageIndex = -1;
		leftAnim = new PackedFrame();
		leftAnim.attachAt(this, 7);
		rightAnim = new PackedFrame();
		rightAnim.attachAt(this, 102);
		setSize((short) 16, (short) 16);
	}


	public static FrameTable loadImage(byte blockIndex)
	{
		TileHandle pack = TileCache.acquireTile(1671219);
		FrameTable blockImage = null;

		StreamReader reader = pack.reader;
		int imageIndex;
		// Indices 38 through 57 all read entry 38, so 45 and 57 get the same table. Any other
		// index, negative ones included, reads its own entry.
		if (blockIndex >= 38 &&
			blockIndex <= 57)
		{
			imageIndex = 38;
		}
		else
		{
			imageIndex = blockIndex;
		}
		blockImage = FrameTable.asFrameTable(reader.getObject(imageIndex));
		// The pack is released only after the table has been taken out of its reader.
		TileCache.releaseTile(pack);

		return blockImage;
	}

	public byte imageIndex;
	public PackedFrame leftAnim;
	public PackedFrame rightAnim;

	public final void clearImage()
	{
		setContainer(null);
		model = null;
	}


	public final void setImage(byte imageIndex, FrameTable blockImage)
	{
		// Repaints only when the table changes or none is set yet. Passing the same table again
		// keeps the old imageIndex.
		if (model != blockImage ||
			model == null)
		{
			this.imageIndex = imageIndex;
			model = blockImage;
			repaint();
		}
	}


	public final void onMessage(int messageId, boolean terminated, TweenState state)
	{
		switch (messageId)
		{
		case 102:
			if (terminated)
			{
				// The tween's current value, cut down to a byte, is the block index.
				byte imageIndex = (byte) state.getCurrent();
				FrameTable blockImage = loadImage(imageIndex);
				setImage(imageIndex, blockImage);
			}
			break;
		default:
			super.onMessage(messageId, terminated, state);
			break;
		}
	}
}

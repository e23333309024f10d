/*
 * A sprite drawn from one frame of a frame table. readFrom loads the table and starting index,
 * setIndex wraps the index by the frame count and resizes, and paint draws the current frame at
 * the sprite's bounds. Message 7 lets tweens read and drive the frame index.
 */
package unnamed;

public class IndexedSprite extends ImageSprite
{
	public FrameTable model;
	public int index;
	public int[] buffer = new int[1];

	public static IndexedSprite of(Object o)
	{
		return (IndexedSprite) o;
	}

	// Selects a frame (wrapped to the frame count) and sizes the sprite to it
	public final void setIndex(int newIndex)
	{
		if (this.model != null)
		{
			FrameTable sheet = this.model;

			// Example: with 4 frames, index 9 selects frame 1.
			int wrappedIndex = newIndex % sheet.frameCount();
			this.index = wrappedIndex;

			short frameWidth = sheet.getWidth(wrappedIndex);
			short frameHeight = sheet.getHeight(wrappedIndex);

			// Sprites tiled across or down keep their current width or height instead of the
			// frame's.
			setSize(this.tileX ? this.width : frameWidth,
				this.tileY ? this.height : frameHeight);
		}
	}

	@Override
	public void onMessage(int msg, boolean apply, TweenState state)
	{
		if (msg == 7)
		{
			// Applying blends the tween into the one-slot buffer and takes the result as the
			// frame; otherwise the current index becomes the tween's target value.
			if (apply)
			{
				int[] scratch = this.buffer;
				state.blendInto(scratch, 1);

				setIndex(scratch[0]);
			}
			else
			{
				state.setTargetValues(new int[] { this.index }, 1);
			}
		}
		else
		{
			super.onMessage(msg, apply, state);
		}
	}

	@Override
	public final void readFrom(StreamReader reader)
	{
		this.image = null;

		super.readFrom(reader);

		this.model = FrameTable.asFrameTable(reader.readObject((byte) 37, true, false));
		this.index = reader.readInt();
		setIndex(this.index);
	}

	public final void setModel(FrameTable sheet)
	{
		this.model = sheet;
		setIndex(this.index);
	}

	@Override
	public final void paint(RenderSurface g)
	{
		if (this.model != null)
		{
			this.model.drawFrameFull(this.index, g, this.m_x, this.m_y, this.width, this.height, this.alpha, this.tileX, this.tileY);
		}
	}
}

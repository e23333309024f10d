/*
 * Abstract interface for measuring and drawing text in pixels, where every call takes a
 * FrameTable; from casts any object to this type.
 */
package unnamed;

public abstract class DrawContext {
	public abstract byte getLineGap();

	/**
	 * Returns the advance of the character in pixels.
	 */
	public abstract int measureChar(FrameTable cells, byte ch, boolean first, boolean last, boolean mono);

	public abstract int measureText(FrameTable cells, ByteString text, int offset, int count, boolean mono, boolean first);

	public abstract byte getLineHeight();

	public abstract void drawString(FrameTable cells, RenderSurface region, ByteString text, short x, short y, int offset, int count, short alpha);

	public static DrawContext from(Object o) {
		return (DrawContext) o;
	}
}

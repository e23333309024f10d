package unnamed;

/**
 * Rendering backend interface; from is an unchecked cast.
 */
public abstract class DrawContext {
	public abstract byte getKind();

	/**
	 * Returns an int that the shown code does not use.
	 */
	public abstract int drawCell(FrameTable table, byte id, boolean based, boolean trans, boolean num);

	public abstract int drawText(FrameTable table, ByteString text, int kern, int y, boolean a, boolean b);

	public abstract byte getFlags();

	public abstract void drawSprite(FrameTable table, Region2 box, ByteString sprite, short frame, short offsetX, int flags, int clip, short limit);

	public static DrawContext from(Object o) {
		return (DrawContext) o;
	}
}

package unnamed;

/**
 * Element filled with a three-value RGB colour and an alpha.
 */
public final class ColorRect extends Element {

	/**
	 * Holds 0 to 255 and starts at 255.
	 */
	public short alpha;

	public boolean highlighted;

	public short[] color;

	public ColorRect() {
		alpha = 255;
		// Each rect owns its own triple. setColor copies values into it and does not keep the
		// caller's array.
		color = ShortTriple.newTriple();
	}

	/**
	 * this() runs first, so the defaults exist before the rect joins the container.
	 */
	public ColorRect(final Group container) {
		this();
		setContainer(container);
	}

	public static ColorRect asColorRect(final Object object) {
		// A non-ColorRect object throws ClassCastException.
		return (ColorRect) object;
	}

	private void drawWith(final RenderSurface region, final int left, final int top,
			final int width, final int height) {
		// When highlighted, bit 8 is set on top of the 0 to 255 alpha. Example: alpha 5 becomes
		// 261.
		if (highlighted) {
			region.fillArea((short) left, (short) top, (short) width,
					(short) height,
					true, ShortTriple.getFirst(color),
					ShortTriple.getSecond(color),
					ShortTriple.getThird(color),
					(short) (alpha | (1 << 8)));
		} else {
			region.fillArea((short) left, (short) top, (short) width,
					(short) height,
					true, ShortTriple.getFirst(color),
					ShortTriple.getSecond(color),
					ShortTriple.getThird(color), alpha);
		}
	}

	/**
	 * Repaints only when the value really changes; setColor works the same way.
	 */
	private void setAlpha(final short alpha) {
		if (this.alpha != alpha) {
			this.alpha = alpha;
			repaint();
		}
	}

	/**
	 * Message 6 moves the alpha and message 8 moves the colour. With apply set it applies
	 * the tween value; otherwise it puts the current value into the tween.
	 */
	public final void onMessage(final int property, final boolean apply,
			final TweenState state) {
		switch (property) {
			case 6:
				if (apply == true) {
					setAlpha((short) state.getCurrent());
				} else {
					// Reading gives the tween the current alpha as its offset.
					state.setOffset(alpha);
				}

				break;

			case 8:
				if (apply == true) {
					setColor(state.toByteArray());
				} else {
					// Reading gives the tween the current colour.
					state.setFromShorts(color);
				}

				break;

			default:
				// Other properties go to Element unchanged.
				super.onMessage(property, apply, state);
		}
	}

	public final void readFrom(final StreamReader data) {
		super.readFrom(data);

		// The byte is read unsigned, giving 0 to 255.
		alpha = (short) ByteUtil.toUnsigned(data.readByte());

		// The stream order is alpha, then highlighted, then the colour triple.
		highlighted = data.readBoolean();

		ShortTriple.readTriple(data, color);
	}

	public final void paint(final RenderSurface region) {
		drawWith(region, m_x, m_y, width, height);
	}

	public final void setColor(final short[] color) {
		if (!ShortTriple.tripleEquals(color, this.color)) {
			ShortTriple.copyTriple(color, this.color);
			repaint();
		}
	}

}

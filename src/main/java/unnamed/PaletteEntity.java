package unnamed;

/**
 * Element drawn from a colour index and a three-value palette.
 */
public final class PaletteEntity extends Element {

	public short colorIndex;

	public boolean highlighted;

	public short[] palette;

	public PaletteEntity() {
		colorIndex = 255;
		palette = ShortTriple.newTriple();
	}

	public PaletteEntity(final Group container) {
		this();
		setContainer(container);
	}

	public static PaletteEntity asPaletteEntity(final Object object) {
		return (PaletteEntity) object;
	}

	private void drawWith(final Region2 region, final int left, final int top,
			final int width, final int height) {
		// When highlighted, bit 8 is set on top of the 0 to 255 index. Example: index 5 becomes
		// 261.
		if (highlighted) {
			region.fillArea((short) left, (short) top, (short) width,
					(short) height,
					true, ShortTriple.getFirst(palette),
					ShortTriple.getSecond(palette),
					ShortTriple.getThird(palette),
					(short) (colorIndex | (1 << 8)));
		} else {
			region.fillArea((short) left, (short) top, (short) width,
					(short) height,
					true, ShortTriple.getFirst(palette),
					ShortTriple.getSecond(palette),
					ShortTriple.getThird(palette), colorIndex);
		}
	}

	/**
	 * Repaints only when the value really changes; setPalette works the same way.
	 */
	private void setColorIndex(final short index) {
		if (colorIndex != index) {
			colorIndex = index;
			repaint();
		}
	}

	/**
	 * Message 6 moves the colour index and message 8 moves the palette. With apply set it applies
	 * the tween value; otherwise it puts the current value into the tween.
	 */
	public final void onMessage(final int property, final boolean apply,
			final TweenState state) {
		switch (property) {
			case 6:
				if (apply == true) {
					setColorIndex((short) state.getCurrent());
				} else {
					state.setOffset(colorIndex);
				}

				break;

			case 8:
				if (apply == true) {
					setPalette(state.toByteArray());
				} else {
					state.setFromShorts(palette);
				}

				break;

			default:
				super.onMessage(property, apply, state);
		}
	}

	public final void readFrom(final StreamReader data) {
		super.readFrom(data);

		// The byte is read unsigned, giving 0 to 255.
		colorIndex = (short) ByteUtil.toUnsigned(data.readByte());

		highlighted = data.readBoolean();

		ShortTriple.readTriple(data, palette);
	}

	public final void paint(final Region2 region) {
		drawWith(region, m_x, m_y, width, height);
	}

	public final void setPalette(final short[] palette) {
		if (!ShortTriple.tripleEquals(palette, this.palette)) {
			ShortTriple.copyTriple(palette, this.palette);
			repaint();
		}
	}

}

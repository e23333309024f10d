/*
 * An Element that paints one bitmap over its bounds, either once or tiled, with an alpha from 0 to
 * 255. readFrom fills it by reading the base element first and then the image, the tiling flags
 * and the alpha, in that stream order. Message 6 lets a tween read and drive the alpha, and
 * setAlpha asks for a repaint only when the value changes.
 */
package unnamed;

public class ImageSprite extends Element {
	public BitmapSource image;
	public boolean tileY;
	public boolean tileX;
	public short alpha = 255;

	public static ImageSprite asImageSprite(Object o) {
		return (ImageSprite) o;
	}

	@Override
	public void onMessage(int id, boolean apply, TweenState tween) {
		// Message 6 carries alpha: with apply the tween's current value becomes the alpha,
		// otherwise the tween is seeded with the present alpha as its offset; other ids go to
		// Element.
		if (id == 6) {
			if (apply) {
				setAlpha((short) tween.getCurrent());
			} else {
				tween.setOffset(alpha);
			}
		} else {
			super.onMessage(id, apply, tween);
		}
	}
	
	@Override
	public void readFrom(StreamReader r) {
		super.readFrom(r);
		image = BitmapSource.cast(r.readObject((byte) -19, true, false));
		// Bit 0 turns on tiling along x and bit 1 along y; other bits are ignored.
		byte v = r.readByte();
		tileX = (v & 1) != 0;
		tileY = (v & 2) != 0;
		// Read as unsigned so a byte of 0xFF yields 255 rather than -1.
		alpha = (short) ByteUtil.toUnsigned(r.readByte());
	}

	public final void setAlpha(short alpha) {
		if (this.alpha != alpha) {
			this.alpha = alpha;
			repaint();
		}
	}

	@Override
	public void paint(RenderSurface r) {
		BitmapSource images = image;
		// Nothing is drawn without an image or at alpha 0.
		if (images != null && alpha != 0) {
			if (!tileX && !tileY) {
				r.drawRect(images, m_x, m_y, (short) 0, (short) 0, width, height, alpha);
			} else {
				// Tiling on either axis takes this path; the image's own width and height are
				// passed as the tile size and the element's bounds as the area.
				r.drawTiled(images, images.width, images.height, (short) 0, (short) 0, (short) 0, (short) 0,
						images.width, images.height, m_x, m_y, width, height, alpha);
			}
		}
	}
}

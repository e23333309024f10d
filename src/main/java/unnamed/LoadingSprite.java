/*
 * Holds tile 0, whose object 0 is an image sprite that can be placed and can be attached to or
 * detached from the GameMain root.
 */
package unnamed;

public final class LoadingSprite {

	public TileHandle handle;

	public final void init() {
		// Must run before any other method, since each of them reads handle.
		handle = TileCache.acquireTile(0);
	}

	public final void setPosition(final short x, final short y) {
		// setPosition and setAttached read the tile without checking isLoaded, so the tile must be
		// ready first.
		final Element sprite = ImageSprite.asImageSprite(handle.reader.getObject(0));
		sprite.setLocation(x, y);
	}

	public final void setAttached(final boolean attached) {
		final Element sprite = ImageSprite.asImageSprite(handle.reader.getObject(0));

		if (attached) {
			sprite.setContainer(GameMain.instance());
		} else {
			sprite.setContainer((Group) null);
		}
	}

	public final boolean isAttachedToGame() {
		// Readiness is checked first, so a tile that is still loading reports false instead of
		// being read.
		if (!isLoaded())
			return false;

		final Element sprite = ImageSprite.asImageSprite(handle.reader.getObject(0));
		return sprite.container == GameMain.instance();
	}

	public final boolean isLoaded() {
		return TileCache.isTileReady(handle);
	}

}

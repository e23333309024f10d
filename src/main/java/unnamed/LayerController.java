package unnamed;

public final class LayerController
{
	public int flags = 0;

	public final void setUp()
	{
		GameMain game = GameMain.instance();

		TileHandle tile = TileCache.acquireTile(2097216);

		StreamReader reader = tile.reader;

		// Item group 0 is loaded only once, with the display refreshed after loading.
		if (!game.getItems().isLoaded((byte) 0))
		{
			game.getItems().loadSlots(reader, (byte) 0, 69, 1);

			game.getTimedEffects().ensureResource();
		}

		TileCache.releaseTile(tile);
	}

	/**
	 * Bit 1 guards these references so they are added only once until releaseFirst drops them.
	 */
	public final void activateFirst()
	{
		if (BitOps.isClear(this.flags, 1))
		{
			TileCache sprites = GameMain.instance().getTileCache();

			sprites.addRef(-2144239522);

			sprites.addRef(3047517);

			sprites.addRef(2883672);

			sprites.addRef(2097216);

			this.flags = BitOps.setBit(this.flags, 1);
		}
	}

	/**
	 * Drops exactly the four references taken in activateFirst, then clears bit 1 so
	 * activateFirst can add them again.
	 */
	public final void releaseFirst()
	{
		if (BitOps.testBit(this.flags, 1))
		{
			GameMain game = GameMain.instance();

			TileCache sprites = game.getTileCache();

			game.getItems().releaseRange((byte) 0, 1);

			game.getTimedEffects().dispose();

			sprites.dropRef(-2144239522);

			sprites.dropRef(3047517);

			sprites.dropRef(2883672);

			sprites.dropRef(2097216);

			this.flags = BitOps.clearBits(this.flags, 1);
		}
	}

	/**
	 * Bit 2 guards this block; releaseSecond undoes it and clears the bit.
	 */
	public final void activateSecond()
	{
		if (BitOps.isClear(this.flags, 2))
		{
			GameMain game = GameMain.instance();

			TileCache sprites = game.getTileCache();

			sprites.addRef(327690);

			sprites.addRef(-2144075681);

			sprites.addRef(32769);

			sprites.addRef(360459);

			TileHandle tile = TileCache.acquireTile(327690);

			StreamReader reader = tile.reader;

			game.getItems().loadSlots(reader, (byte) 1, 0, 4);

			TileCache.releaseTile(tile);

			this.flags = BitOps.setBit(this.flags, 2);
		}
	}

	public final void releaseSecond()
	{
		if (BitOps.testBit(this.flags, 2))
		{
			GameMain game = GameMain.instance();

			TileCache sprites = game.getTileCache();

			game.getItems().releaseRange((byte) 1, 4);

			sprites.dropRef(327690);

			sprites.dropRef(-2144075681);

			sprites.dropRef(32769);

			sprites.dropRef(360459);

			// The menu music is stopped and marked as not running when the second group is
			// released.
			SoundPlayer player = game.getSoundPlayer();

			player.stop();

			player.clips.unloadTop();

			player.menuMusicOn = false;

			this.flags = BitOps.clearBits(this.flags, 2);
		}
	}
}

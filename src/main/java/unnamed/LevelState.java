/*
 * Base scene for level screens. start acquires an image tile, and canContinue waits until it is
 * loaded and, outside end modes, until the top music clip is loaded too. In timed modes loadDialog
 * builds a piece group and a HUD panel from that tile. enter registers the panel and starts the
 * music. cleanup detaches the group, unregisters the panel and releases the tile.
 */
package unnamed;

public class LevelState extends Scene
{
	public LevelState(int mode, int gmDataType)
	{
		super(mode, gmDataType);
		flags = (byte) 2;
	}


	public void cleanup()
	{
		if (pieceSprite != null)
		{
			pieceSprite.setContainer(null);
			pieceSprite = null;
		}
		if (hudPanel != null)
		{
			hudPanel.unregister();
			hudPanel = null;
		}
		if (imageSet != null)
		{
			TileCache.releaseTile(imageSet);
			imageSet = null;
		}
		super.cleanup();
	}


	public void enter()
	{
		super.enter();
		if (hudPanel != null)
		{
			hudPanel.register();
		}
		onUpdate();
	}


	public void loadDialog()
	{
		super.loadDialog();
		if (isTimedMode())
		{
			// Tile entries 8 and 9 are used. The group is sent back first and then the dialog's
			// first child, so that child ends up furthest back.
			pieceSprite = Group.asGroup(imageSet.reader.getObject(8));
			pieceSprite.setContainer(dialog);
			Group group = (Group) dialog.childAt(0);
			pieceSprite.moveToBack();
			group.moveToBack();
			hudPanel = EntityGroup.asEntityGroup(imageSet.reader.getObject(9));
		}
	}


	public void start()
	{
		super.start();
		imageSet = TileCache.acquireTile(327690);
		// End modes (codes 23, 6, 7, 8) skip the music here, and canContinue and onUpdate skip it
		// as well.
		if (!isEndMode())
		{
			GameMain.instance().getSoundPlayer().clips.loadTop();
		}
	}


	public boolean canContinue()
	{
		boolean imageSetReady =
			(imageSet != null) &&
			(imageSet.isLoaded());
		return
			super.canContinue() &&
				imageSetReady &&
				(isEndMode() || GameMain.instance().getSoundPlayer().clips.isTopLoaded());
	}


	public void onStart()
	{
		GameMain.instance().getResources().setMode((byte) 0);
	}


	public final boolean isTimedMode()
	{
		return code == 10 ||
			code == 11 ||
			code == 9 ||
			code == 13 ||
			code == 20 ||
			code == 21 ||
			code == 22;
	}


	public final void onUpdate()
	{
		SoundPlayer player =  GameMain.instance().getSoundPlayer();
		// The menuMusicOn flag keeps a new enter from starting playback again.
		if (PersistentState.isSoundOn() &&
			!player.menuMusicOn && 
			!isEndMode() && 
			player.clips.isTopLoaded())
		{
			player.menuMusicOn = true;
			player.play(0, true);
		}
	}


	public final boolean isEndMode()
	{
		return code == 23 ||
			code == 6 ||
			code == 7 ||
			code == 8;
	}


	public Group pieceSprite;
	public EntityGroup hudPanel;
	public TileHandle imageSet;
	public AnimationSlots eventSlots;

	{
		// The instance initializer runs after Scene's constructor and before the constructor body
		// sets flags.
		eventSlots = GameMain.instance().getItems();
	}
}

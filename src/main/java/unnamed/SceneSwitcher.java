/*
 * Moves the display from one scene to another through each scene's tick value, driven by onTick
 * while the ticker is registered. queueScene makes the requested scene pendingRight and the
 * current scene pendingLeft. During a transition it instead keeps only the latest request in
 * queued. onTick first runs the leaving scene through to finishing, then brings the entering scene
 * up to current, and unregisters the ticker once no transition remains.
 */
package unnamed;

public final class SceneSwitcher extends ViewDelegate
{
	public DelegatingView ticker;
	public Scene current;
	public Scene queued;
	public Scene pendingLeft;
	public Scene pendingRight;
	public boolean suspended;
	public Group rootGroup;
	public short width;
	public short height;
	public ColorRect backdrop;

	private void setScenes(Scene right, Scene left)
	{
		GameMain.instance().attachToStage();
		pendingRight = right;
		pendingLeft = left;
		// Clearing current is what makes isTransitioning true while a pending scene exists.
		current = null;
		ticker.register();
		SelectionManager.getInstance().disable();
	}

	private boolean isTransitioning()
	{
		return current == null && (hasPendingRight() || hasPendingLeft());
	}

	final void finishScene(Scene scene)
	{
		clearDialog(scene);
		scene.cleanup();
		scene.tick = 0;
		scene.destroyView();
	}

	private boolean hasQueued()
	{
		return queued != null;
	}

	private void setupScene(Scene scene)
	{
		scene.setDialog(rootGroup);
		// rootGroup returns to the game and the backdrop is removed only when the root matches the
		// size recorded at tick 0. Otherwise the backdrop set up by queueScene stays in place.
		if(rootGroup.width == width && rootGroup.height == height)
		{
			rootGroup.setContainer(GameMain.instance());
			backdrop.setContainer(null);
		}
		scene.showDialog();
	}

	private boolean hasPendingLeft()
	{
		return pendingLeft != null;
	}

	public final void queueScene(Scene scene)
	{
		short rect[] = RenderSurfaceHolder.getSurface().bounds;
		// When the surface size has changed, the root group is detached and the full-screen backdrop
		// covers the stage instead.
		if(rootGroup.width != RectUtil.getWidth(rect) || rootGroup.height != RectUtil.getHeight(rect))
		{
			rootGroup.setContainer(null);
			rootGroup.setBoundsFrom(rect);
			backdrop.setContainer(GameMain.instance());
			backdrop.setBoundsFrom(rect);
			backdrop.moveToBack();
		}
		// While suspended, requests are dropped.
		if(!suspended)
			if(isTransitioning())
			{
				if(hasQueued())
				{
					queued = scene;
				} else
				{
					queued = scene;
				}
			} else
			{
				setScenes(scene, current);
			}
	}

	private static void clearDialog(Scene scene)
	{
		scene.setDialog(null);
	}

	private boolean hasPendingRight()
	{
		return pendingRight != null;
	}

	public final void onTick(int time, int delta)
	{
		GameMain gamemain = GameMain.instance();
		LoadingSprite loadingSprite = gamemain.getLoadingSprite();
		if(hasPendingLeft())
		{
			Scene left = pendingLeft;
			// On the leaving side, tick 6 runs onInit once. Tick 7 waits until the scene is active
			// and no loading sprite is attached, tick 8 runs onExit, tick 2 waits for canLeave(1),
			// and tick 9 finishes the scene.
			if(left.tick == 6)
			{
				left.onInit();
				left.tick = 7;
			}
			if(left.tick == 7 && left.isActive() && !loadingSprite.isAttachedToGame())
			{
				// The loading sprite is attached only when the next scene cannot continue straight
				// away.
				if(!pendingRight.canContinue())
					loadingSprite.setAttached(true);
				left.tick = 8;
			} else
			if(left.tick == 8)
			{
				left.onExit();
				left.tick = 2;
			}
			if(left.tick == 2 && left.canLeave(1))
				left.tick = 9;
			if(left.tick == 9)
			{
				finishScene(left);
				pendingLeft = null;
				gamemain.getTileCache().releaseUnused();
				left = null;
			}
			// Once the old scene is gone, a queued request replaces pendingRight, so intermediate
			// requests are never started.
			if(left == null && hasQueued())
			{
				pendingRight = queued;
				queued = null;
			}
		}
		if(hasPendingRight() && !hasPendingLeft())
		{
			Scene scene = pendingRight;
			// Tick 0 selects layers with immediate tile loading on, then restores the previous
			// flag. A scene that can continue jumps to 4; any other scene is started and waits at
			// 1.
			if(scene.tick == 0)
			{
				TileCache spritemanager = gamemain.getTileCache();
				boolean wasDirty = spritemanager.setLoadNow(true);
				SceneLayerSelector.selectLayers(scene);
				if(scene.canContinue())
				{
					scene.tick = 4;
				} else
				{
					scene.start();
					scene.tick = 1;
				}
				spritemanager.setLoadNow(wasDirty);
				short bounds[] = RenderSurfaceHolder.getSurface().bounds;
				width = RectUtil.getWidth(bounds);
				height = RectUtil.getHeight(bounds);
			}
			if(scene.tick == 1 && scene.canContinue())
				scene.tick = 2;
			// Tick 2 waits for canLeave(0), and tick 3 enters the scene.
			if(scene.tick == 2 && scene.canLeave(0))
				scene.tick = 3;
			else
			if(scene.tick == 3)
			{
				scene.enter();
				scene.tick = 4;
			}
			// Tick 4 attaches the dialog and detaches the loading sprite, and tick 5 makes the
			// scene current.
			if(scene.tick == 4)
			{
				setupScene(scene);
				loadingSprite.setAttached(false);
				scene.tick = 5;
			} else
			if(scene.tick == 5 && Scene.alwaysTrue())
			{
				gamemain.releaseKeysAndFocus();
				current = scene;
				pendingRight = null;
				scene.tick = 6;
				// If a request arrived meanwhile, the new scene at once becomes the leaving side
				// of another transition and never gets onShow.
				if(hasQueued())
				{
					setScenes(queued, scene);
					queued = null;
				} else
				{
					scene.onShow();
					SelectionManager.getInstance().resume();
				}
			}
		}
		// The ticker stays registered only while a transition is still pending.
		if(!isTransitioning())
			ticker.unregister();
	}

	public SceneSwitcher()
	{
		ticker = new DelegatingView();
		ticker.target = this;
		GameMain gamemain = GameMain.instance();
		short rect[] = RenderSurfaceHolder.getSurface().bounds;
		rootGroup = new Group();
		rootGroup.setBoundsFrom(rect);
		rootGroup.setContainer(gamemain);
		backdrop = new ColorRect();
		// The backdrop is black and full-screen, and it is placed first in the game's children.
		backdrop.setColor(ShortTriple.ofInts(0, 0, 0));
		backdrop.setBoundsFrom(rect);
		backdrop.setContainer(gamemain);
		backdrop.moveToBack();
	}
}

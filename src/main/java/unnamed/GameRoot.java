/*
 * Root group of the game. It registers itself as the context's game and focus, owns the scene and
 * the playfield, and routes keys, focus, suspend and resume, and board resizing. A key goes
 * through handleKey, which maps the code via keyMap, records its holder in the 0x82 heldKeys slots
 * and broadcasts press and release codes to currentScreen. tickKeyRepeat then rebroadcasts the
 * active key on a timer. setSuspended is the one switch that pairs releaseForSuspend with
 * restoreAfterSuspend. Static helpers build a save record, read config.txt and exit the app.
 */
package unnamed;

import ca.lanredex.flight.tetrispop.FlAndroidApp;

import java.io.InputStream;
import java.util.Properties;

public class GameRoot
extends Group
{
	/**
	 * Scenes are closed first, so the scene gets its -110 broadcast before the app is told to
	 * exit.
	 */
	public static void exitApp()
	{
		closeScenes();
		finishApp();
	}

	public static GameRoot getInstance() { return GameContext.getInstance().game; }

	public static ByteString buildSaveData() { return new ByteString(buildSaveRecord()); }

	/**
	 * Broadcasts -110 to the scene only on the first call; repeated calls do nothing until closing
	 * is cleared.
	 */
	public static void closeScenes()
	{
		GameRoot game = getInstance();
		if (!game.closing)
		{
         	Element sceneElement = game.scene;
         	if(null != sceneElement)
         		sceneElement.broadcast(sceneElement, -110, -1);
	        game.closing = true;
		}
	}


	public static ByteString newBuffer() { return new ByteString(); }

	public static ByteString getDataDirectory() { return ByteStrings.toByteString(FlAndroidApp.instance.getFilesDir().getAbsolutePath()); }

	public static byte getFormatVersion() { return 1; }

	public static byte getPaddingByte() { return 0; }

	public static short getLineTerminator() { return 0x000A; }

	/**
	 * The record is built in this order: format version, the "." string, the padding byte, "."
	 * again, then the line terminator.
	 */
	public static ByteString buildSaveRecord()
	{
		ByteString currentDir = new ByteString(ByteStrings.toByteString("."));
		ByteString result = new ByteString(getFormatVersion());
		result.concatenate(currentDir);
		result.concatenate(new ByteString(getPaddingByte()));
		result.concatenate(currentDir);
		result.concatenate(new ByteString(getLineTerminator()));
		return result;
	}

	public static EntityGroup getPlayfieldSprite() { return getInstance().playfield; }

	/**
	 * The cast keeps only the low 32 bits of the long clock, so the value wraps and can be
	 * negative.
	 */
	public static int nowMillis() { return (int)System.currentTimeMillis(); }

	public static void finishApp() { FlAndroidApp.instance.exitGame(); }

	/**
	 * A failure opening or parsing config.txt, or a missing key, yields the text NULL rather than
	 * an exception or null.
	 */
	public static ByteString readConfigProperty(ByteString property) {
        Properties config = new Properties();
        String res = "NULL";
        try (InputStream in = FlAndroidApp.instance.getAssets().open("config.txt"))
        {
	        config.load(in);
	        res = config.getProperty(ByteStrings.toJavaString(property));
        }
        catch(Exception e)
        {
        }
        return ByteStrings.toByteString(res == null ? "NULL" : res);
    }

	// walks both nodes up towards their common ancestor, switching focus off on the old chain and on for the new one
	public static void rebalanceChain(Element node, Element targetNode, int depthDiff)
	{
		// depthDiff is the target's depth minus the node's depth. The deeper side climbs one level
		// per call until both sides are the same element. Example: a node at depth 3 and its
		// grandparent as target give -2. The node loses focus and its parent follows with -1. The
		// parent loses focus, its container is the target, so the target gains focus and the
		// recursion ends.
		if (node != targetNode)
		{
			Element targetComponent = null;
			Element nextNode;
			int nextDiff;
			if (depthDiff <= 0)
			{
				node.broadcastFocus(false);
				Group nodeComponent = node.container;
				nextDiff = depthDiff + 1;
				// Only matters when depthDiff is below zero: nextNode and nextTarget are then both
				// the target, so the recursion stops and never reaches a targetComponent step for
				// it.
				if (nodeComponent == targetNode)
				{
					targetNode.broadcastFocus(true);
				}
				nextNode = nodeComponent;
			}
			else
			{
				nextDiff = depthDiff;
				nextNode = node;
			}
			Element nextTarget;
			// At zero both sides climb together, since nextDiff gets +1 and then -1 and stays
			// unchanged.
			if (depthDiff >= 0)
			{
				Group targetContainer = targetNode.container;
				nextDiff -= 1;
				nextTarget = targetContainer;
				targetComponent = targetNode;
			}
			else
			{
				nextTarget = targetNode;
			}
			rebalanceChain(nextNode, nextTarget, nextDiff);
			// Runs after the recursion returns, so ancestors on the new chain gain focus before
			// their descendants.
			if (targetComponent != null)
			{
				targetComponent.broadcastFocus(true);
			}
		}
	}

	/**
	 * Stores whether sound was enabled before muting it, so resume restores only what was
	 * on.
	 */
	public final void suspend() {
		// The guard keeps a second call from overwriting musicWasOn with the already-disabled
		// state.
		if (!suspended)
		{
	        repaint();
	        setSuspended(true);
	        musicWasOn = TiltSensor.getInstance().enabled;
	        TiltSensor.getInstance().disable();
		}
	}

	public final void resume()
	{
		if (suspended)
		{
			repaint();
			setSuspended(false);
			SelectionManager.getInstance().enable();
			if (musicWasOn) {
				 TiltSensor.getInstance().enable();
			}
		}
	}

	/**
	 * Empties the slots without broadcasting releases; releaseHeldKeys is the path that sends
	 * release codes.
	 */
	public final void clearHeldKeys()
	{
		ByteUtil.fillShorts(heldKeys, 0, 0x82);
		activeKey = 0;
	}

	public final boolean isAltLocked() { return altByDefault || altLock; }

	/**
	 * Drops only identity entries and keeps custom bindings; restoreKeyMappings puts i back
	 * wherever an entry is 0. Example: keyMap[20]=20 becomes 0, while keyMap[21]=7 stays.
	 */
	public final void clearKeyMappings()
	{
		clearHeldKeys();
		short i = 0;
		do
		{
			if (keyMap[i] == i)
			{
				keyMap[i] = 0;
			}
		} while (++i < 0x82);
	}

	public final void restoreKeyMappings()
	{
		clearHeldKeys();
		short i = 0;
		do {
			if (keyMap[i] == 0) {
				keyMap[i] = i;
			}
		} while (++i < 0x82);
	}

	/**
	 * Empty slots hold 0, which handleKey treats as unhandled. A held code leads back to its own
	 * slot, which is cleared and broadcast as a release.
	 */
	public final void releaseHeldKeys()
	{
		for (int i = 0; i < 0x82; i++) {
			handleKey(heldKeys[i], true);
		}
	}

	public final void releaseForSuspend()
	{
		releaseKeysAndFocus();
		ShortPair.copyPair(getSize(), savedSize);
		onSuspended();
	}

	/**
	 * Compares the live view size with the board size and resizes only if they differ, so a view
	 * size change made while suspended is applied on resume.
	 */
	public final void restoreAfterSuspend()
	{
		onResumed();
		int width = FlAndroidApp.instance.gameView.getWidth();
		int height = FlAndroidApp.instance.gameView.getHeight();
		if (!matchesLayout(width, height))
		{
			resizeScreen(width, height);
		}
	}

	public final void releaseKeysAndFocus()
	{
		releaseHeldKeys();
		Element.resetFocus();
	}

	/**
	 * A 0 entry means "unmapped", so the code passes through; keyCode must lie in 0 to 0x81.
	 */
	public final int mapKeyCode(int keyCode) { return keyMap[keyCode] != 0 ? keyMap[keyCode] : keyCode; }

	@Override
	public final Element pick(short x, short y) { return super.pick(x, y); }

	public final void resizeBoardTo(int width, int height, boolean redraw) { resizeBoard(width, height, redraw, true); }

	/**
	 * Does nothing when the size already matches. Otherwise the new surface bounds take width,
	 * height and the third value of the current surface's sizes. syncContainer also writes width
	 * and height into the current size tuple before the surface is recreated.
	 */
	public final void resizeBoard(int width, int height, boolean redraw, boolean syncContainer) {
		short[] sizeSpec = ShortPair.clonePair(getSize());
		if (width != ShortPair.getFirst(sizeSpec) || height != ShortPair.getSecond(sizeSpec))
		{
			int[] newBounds = IntTuple.newTuple(width, height, IntTuple.getThird(RenderSurfaceHolder.getSurface().sizes));
			int[] currentBounds = RenderSurfaceHolder.currentSize();
			if (syncContainer) {
				IntTuple.setFirst(width, currentBounds);
				IntTuple.setSecond(height, currentBounds);
			}
			RenderSurfaceHolder.createSurface(newBounds);
			setSize((short)width, (short)height);
			FlAndroidApp.instance.gameView.resizeBuffer(width, height);
			// setSuspended clears suspended before calling restoreAfterSuspend, so a resize on
			// resume does reach onBoardResized.
			if (redraw && !suspended) {
				onBoardResized();
			}
		}
	}

	public final void setCurrentScreen(Element screen)
	{
		Element target = screen.getSelf();
		Element oldScreen = currentScreen;
		currentScreen = target;
		// Same sign convention as rebalanceChain: new depth minus old depth.
		int depthDiff = target.getDepth() - oldScreen.getDepth();
		rebalanceChain(oldScreen, target, depthDiff);
	}

	public final void setSuspended(boolean suspend)
	{
		// Only a real change acts, so repeated calls do not release keys or recheck the layout
		// twice.
		if (suspended != suspend) {
			suspended = suspend;
			if (suspend) {
				releaseForSuspend();
			}
			else {
				restoreAfterSuspend();
			}
		}
	}

	/**
	 * Codes 0x18 and 0x19 change the volume. Codes 114 and 115 toggle the alt and shift locks but
	 * report the key as unhandled. All other codes go through the key map and the held-key slots, and
	 * keyCode must be below 0x82.
	 */
	public final boolean handleKey(int keyCode, boolean release)
	{
		boolean handled;
		// A code of 0 is reported unhandled and touches no slot, which lets releaseHeldKeys pass
		// empty slots through harmlessly.
		if (keyCode == 0) {
			handled = false;
		}
		else if (keyCode == 0x18) {
			if (!release) {
				MusicChannels.raiseVolume();
			}
			handled = true;
		}
		else if (keyCode == 0x19) {
			if (!release) {
				MusicChannels.lowerVolume();
			}
			handled = true;
		}
		else switch (keyCode) {
		case 115: {
			if (!release) {
				toggleShiftLock();
			}
			handled = false;
			break;
		}

		case 114: {
			if (!release) {
				toggleAltLock();
			}
			handled = false;
			break;
		}

		default: {
			int mappedCode = mapKeyCode(keyCode);
			short scanCode = keyMap[mappedCode];
			short keyState = heldKeys[scanCode];
			Element target = currentScreen;
			if (release)
			{
				// A release counts only while the slot still holds this exact code. If another
				// code holds it and keyRepeat is set, that holder is released instead.
				if (keyState == keyCode)
				{
					heldKeys[scanCode] = 0;
					if (activeKey == keyCode) {
						activeKey = 0;
					}
					target.broadcast(target, -121, mappedCode);
				}
				else if (keyRepeat)
				{
					handleKey(keyState, true);
				}
			}
			else if (keyState != 0) {
				// another key already holds this slot: release it first
				if (scanCode == 0 || mapKeyCode(keyState) != mappedCode)
				{
					handleKey(keyState, true);
					if (!keyRepeat)
					{
						handleKey(keyCode, false);
					}
				}
			}
			else {
				// Integer.MAX_VALUE tells tickKeyRepeat that the key was just pressed. -119 is
				// sent only if the -120 broadcast left currentScreen unchanged.
				heldKeys[scanCode] = (short)keyCode;
				activeKey = keyCode;
				repeatTimer = Integer.MAX_VALUE;
				target.broadcast(target, -120, mappedCode);
				if (currentScreen == target)
				{
					target.broadcast(target, -119, mappedCode);
				}
			}
			handled = true;
			break;
		}
		}
		return handled;
	}

	public final void toggleShiftLock() { shiftLock = !shiftLock; }

	public final void toggleAltLock() { altLock = !altLock; }

	public final void bindKey(int keyCode, int mappedCode)
	{
		clearHeldKeys();
		keyMap[keyCode] = (short)mappedCode;
	}

	public final boolean matchesLayout(int width, int height)
	{
    	short[] sizeSpec = ShortPair.clonePair(getSize());
    	return ShortPair.getFirst(sizeSpec) == width && ShortPair.getSecond(sizeSpec) == height;
	}

	/**
	 * Timing example with delta 16: the first tick sets -350. After 32 more ticks the delay
	 * reaches 162, above 150, so it repeats and resets to 0. Later repeats need 10 ticks (160).
	 * With no active key the delay is kept, and the playfield advances on every tick.
	 */
	public final void tickKeyRepeat(int time, int delta)
	{
		int key = activeKey;
		int delay = repeatTimer;
		if (key != 0)
		{
			// first tick after a press only arms the initial repeat delay
			if (delay == Integer.MAX_VALUE) {
				delay = -350;
			}
			else {
				delay += delta;
				if (delay > 150) {
					currentScreen.broadcast(currentScreen, -119, mapKeyCode(key));
					delay = 0;
				}
			}
		}
		repeatTimer = delay;
		playfield.onChange(time, delta);
	}

	public final void resizeScreen(int width, int height) {
		resizeBoardTo(width, height, true);
	}

	public ScreenNode scene;
	public Element currentScreen;
	/**
	 * Key codes index both arrays directly, which is why every loop and code here stays below
	 * 0x82.
	 */
	public short keyMap[] = new short[0x82];
	public short heldKeys[] = new short[0x82];
	public int activeKey = 0;
	public int repeatTimer;
	public boolean keyRepeat = true;
	public boolean altLock;
	public byte switchMode = 0;
	public boolean closing;
	public boolean altByDefault = true;
	public boolean shiftLock;
	public boolean musicWasOn;
	public boolean suspended;
	public short[] savedSize = ShortPair.newPair();
	public EntityGroup playfield;
	{
		playfield = new EntityGroup();
	}

	/**
	 * currentScreen starts as the root itself, so setCurrentScreen and handleKey have a non-null
	 * target from construction on.
	 */
	public GameRoot()
	{
		GameContext.getInstance().game = this;
		currentScreen = this;
		short[] bounds = RenderSurfaceHolder.getBounds();
		setBounds(RectUtil.getX(bounds), RectUtil.getY(bounds), RectUtil.getWidth(bounds), RectUtil.getHeight(bounds));
		GameContext.getInstance().focus = this;
		KeyMapper.getInstance();
	}

	public void saveGame() {}
	public void onSuspended() {}
	public void onResumed() {}
	public void onBoardResized() {}
}

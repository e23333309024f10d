/*
 * Turns integer codes into scene stack changes. dispatchCode tries handleSpecialCode, then
 * handleNavCode, then handleUiCode, stopping at the first that reports the code handled.
 * handleCode runs the same chain, so UI codes that call it re-enter dispatch. Pushes and pops
 * queue the new top on the host switcher, and createItem builds the scene for a code. attach must
 * run before any call that touches the stack or host.
 */
package unnamed;

public class SceneNavigator
{
	public SceneSwitcher host;
	/**
	 * pending holds the scene built for code -56 until code -59 pushes it over the root and clears
	 * it.
	 */
	public Scene pending;
	public SceneStack stack;

	public static void pauseItem(Scene item)
	{
		if (item != null)
		{
			item.pauseScene();
		}
	}

	public static void resumeItem(Scene item)
	{
		if (item != null)
		{
			item.resumeScene();
		}
	}

	public final Scene peekTop()
	{
		return this.stack.top();
	}

	public final void pushItem(Scene item)
	{
		this.stack.push(item);

		showItem(item);
	}

	public final void attach(SceneSwitcher owner, SceneStack sceneStack)
	{
		this.host = owner;

		this.stack = sceneStack;
	}

	public boolean handleCode(int code)
	{
		return dispatchCode(code);
	}

	public final void popItem()
	{
		// After a pop, the new top is queued if there is one; an empty stack queues nothing.
		this.stack.pop();

		Scene top = this.stack.top();
		if (top != null)
		{
			showItem(top);
		}
	}

	public final void showItem(Scene item)
	{
		this.host.queueScene(item);
	}

	public boolean handleUiCode(int code)
	{
		GameMain game = GameMain.instance();

		SceneStack stack = this.stack;

		boolean handled = true;

		switch (code)
		{
			// Code -55 resets the game, refreshes the top scene, then pops it through -49.
			case -55:
				game.reset();

				stack.top().onUpdate();

				handleCode(-49);
				break;
			case -48:
				game.exit();
				break;
			case -52:
				handleCode(-59);
				break;
			// Codes -40 and -39 turn sound off or on, then pop through -49. Only -39 calls
			// onUpdate on the top first.
			case -40:
				PersistentState.setSoundOn(false);

				GameMain.instance().getSoundPlayer().menuMusicOn = false;

				handleCode(-49);
				break;
			case -39:
				PersistentState.setSoundOn(true);

				stack.top().onUpdate();

				handleCode(-49);
				break;
			// Code 28 goes to -58, which rebuilds the stack as the root plus the -14 scene.
			case 28:
				handleCode(-58);
				break;
			default:
				handled = false;
		}

		return handled;
	}

	public final void refreshTop()
	{
		Scene top = this.stack.top();

		if (top != null)
		{
			this.host.queueScene(top);
		}
	}

	public boolean handleNavCode(int code)
	{
		boolean handled = true;

		SceneStack stack = this.stack;

		switch (code)
		{
			// Codes -61 and -49 both pop once.
			case -61:
				popItem();
				break;
			case -56:
				this.pending = createItem(-15);
				break;
			case -60:
				openInitialScreens();
				break;
			case -58:
				stack.popToRoot();

				pushItem(createItem(-14));
				break;
			case -57:
				refreshTop();
				break;
			case -49:
				popItem();
				break;
			case -38:
				stack.popToRoot();
				break;
			case -59:
				stack.popToRoot();

				pushItem(this.pending);

				this.pending = null;
				break;
			case 27:
				stack.popToRoot();

				pushItem(createItem(19));
				break;
			default:
				// Any other code is pushed if createItem builds a scene for it; otherwise dispatch
				// moves on to handleUiCode. For example, -34 pushes a dialog panel, while -48 has
				// no scene and reaches the UI handler.
				Scene top = createItem(code);

				if (top != null)
				{
					pushItem(top);
					break;
				}

				handled = false;
		}

		return handled;
	}

	// Builds the scene for a menu code, or returns null if the code has none
	public Scene createItem(int code)
	{
		Scene item = null;

		// Codes -7 and -6 build a LanguageMenu into this separate variable, which replaces item
		// after the switch.
		LanguageMenu tutorial = null;

		switch (code)
		{
			case -104:
				item = new DialogPanel(34, 2588751, 7, 6, 13);
				break;
			case -103:
				item = new DialogPanel(33, 2588751, 10, 9, 12);
				break;
			case -102:
				item = new DialogPanel(32, 2588751, -39, -40, 11);
				break;
			case -34:
				item = new DialogPanel(31, 2588751, -55, -49, 10);
				break;
			case -33:
				item = new BattleScene(9);
				break;
			case -32:
				item = new BattleScene(10);
				break;
			case -21:
				item = new DialogPanel(29, 2588751, 28, -49, 9);
				break;
			case -20:
				item = new DialogPanel(28, 2588751, -48, -49, 8);
				break;
			case -19:
				item = new AboutScreen(10, 2424906);
				break;
			case -18:
				item = new AnimatedPanel(11, 2392137);
				break;
			case -17:
				item = new GameKeyHandler(17, 2490444);
				break;
			case -15:
				PlayScene newGame = new PlayScene(35, 2621520);

				newGame.controls = new HighlightMarker();

				item = newGame;
				break;
			case -14:
				item = new MainMenu(9, 2359368);
				break;
			case -13:
				item = new BonusRoundState(5, 2129985, 6000);
				break;
			case -7:
				tutorial = new LanguageMenu(18, 2228292);

				tutorial.controls = new HighlightMarker();
				break;
			case -6:
				tutorial = new LanguageMenu(8, 2228292);

				tutorial.controls = new HighlightMarker();
				break;
			case -3:
				item = new BonusRoundState(4, 2195523, 3000);
				break;
			case -2:
				item = new BonusRoundState(2, 2162754, 3000);
				break;
			case 16:
				item = new InfoScreen();
				break;
			case 21:
				// Building the scene for code 21 also marks the save state completed.
				GameMain.instance().getSaveState().markCompleted();

				item = new ButtonPanel(22, 2981979);
				break;
		}

		if (tutorial != null)
		{
			item = tutorial;
		}

		return item;
	}

	public final boolean openInitialScreens()
	{
		// Codes are read until the 0 sentinel, and each built scene is pushed in order, so the
		// last one pushed ends up on top.
		int[] codes = { -14, -13, -2, -3, -6, 0 };

		Scene screen = null;

		for (int i = 0; codes[i] != 0; i++)
		{
			screen = createItem(codes[i]);

			if (screen != null)
			{
				LanguageTable table = GameMain.instance().getLanguageTable();

				// A screen with code 8 is pushed only when both getDefault() and defaultValue are
				// 2.
				if ((screen.code == 8) && ((table.getDefault() != 2) || (table.defaultValue != 2)))
				{
					continue;
				}

				this.stack.push(screen);
			}
		}

		// Pushes scene -33 on top when the screen is not portrait.
		if (!GameMain.isPortrait())
		{
			// When not in portrait, the -33 scene sits above all the others.
			this.stack.push(createItem(-33));
		}

		// Only the final top is queued on the host; the scenes beneath it just wait on the stack.
		showItem(this.stack.top());

		return true;
	}

	// Tries special, navigation and UI codes in turn
	public final boolean dispatchCode(int code)
	{
		boolean result = handleSpecialCode(code);

		if (!result)
		{
			result = handleNavCode(code);
		}

		if (!result)
		{
			result = handleUiCode(code);
		}

		return result;
	}

	public final boolean handleSpecialCode(int code)
	{
		boolean handled = true;

		SceneStack stack = this.stack;

		if (code == -50)
		{
			pauseItem(stack.top());
		}
		else if (code == -51)
		{
			resumeItem(stack.top());
		}
		else if (code == -62)
		{
			Scene top = stack.top();

			// Code -62 pauses the top and pushes the -32 scene over it, unless the stack is empty
			// or the top's code is 27.
			if ((top != null) && (top.code != 27))
			{
				top.pauseScene();

				pushItem(createItem(-32));
			}
		}
		else if (code == -63)
		{
			popItem();
		}
		else
		{
			handled = false;
		}

		return handled;
	}
}

/*
 * A menu view that drives the game's track together with its list. onInit begins track 1, enter
 * passes the track the code, dialog and list, and cleanup releases it. The view counts as active
 * only once the track is at its end.
 */
package unnamed;

public final class MainMenu extends GameSlotView
{
	public MainMenu(int code, int resId)
	{
		super(code, resId);
	}

	private void handlePress(Element source)
	{
		// A press on an IndexedSprite moves the selection to its index when that index differs and
		// lies within the list. Pressing the item that is already selected sends -64 instead.
		if ((source instanceof IndexedSprite))
		{
			int index = ((IndexedSprite) source).index;

			if (index != this.savedSelection)
			{
				if ((index < this.list.getItemCount()) && (index > -1))
				{
					this.savedSelection = index;

					this.list.moveSelection(this.savedSelection, false);
				}
			}
			else
			{
				handleCommand(-64);
			}
		}
	}

	@Override
	public final boolean isActive()
	{
		return (super.isActive()) && (GameMain.instance().getTrack().isAtEnd());
	}

	@Override
	public final boolean handleCommand(int flag)
	{
		// While the list is hidden, every command is swallowed and reported as handled.
		if (!this.list.visible)
		{
			return true;
		}

		return super.handleCommand(flag);
	}

	@Override
	public final boolean canHandle(Element source, int event, int payload)
	{
		switch (event)
		{
			// Event -117 is handled here and is then still passed to the superclass.
			case -117:
				handlePress(source);
		}

		return super.canHandle(source, event, payload);
	}

	@Override
	public final void cleanup()
	{
		GameMain.instance().getTrack().release();

		super.cleanup();
	}

	@Override
	public final void onInit()
	{
		super.onInit();

		GameMain.instance().getTrack().beginTrack(1);
	}

	@Override
	public final void enter()
	{
		super.enter();

		GameMain.instance().getTrack().init(this.code, this.dialog, this.list);

		ItemLayouter.layoutItemsWith(this.list, this.savedSelection, false, false);
	}
}

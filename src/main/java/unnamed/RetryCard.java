/*
 * A timed card that shows a pane from a cached content tile, lays out a choice list with two
 * toggle buttons beneath it, and reports the selected item's slot number. acquire gets the tile,
 * load reads four objects from the tile's reader, and update attaches the pane and places the
 * buttons. begin shows the pane, onStart hides it, and dispose drops the references and releases
 * the tile.
 */
package unnamed;

public final class RetryCard extends TimedEffect {

	public SelectableList choiceList;

	public TileHandle contentTile;

	public Group pane;

	public ToggleCell leftButton;

	public ToggleCell rightButton;

	public RetryCard(final PlayScene game, final WidgetHandle from, final WidgetHandle to) {
		super(game, from, to);

		index = 0;
		duration = 0;
	}

	public final void begin() {
		pane.setVisible(true);

		super.begin();
	}

	public final void start(final boolean resumeRequested) {
		// The start box gets its text and slot before the base start runs.
		startBox.setText(TimeText.getTextForKind(1));
		startBox.setSlot(-64);

		super.start(resumeRequested);
	}

	public final void load() {
		super.load();

		// load depends on acquire having set contentTile. The reader's object order is fixed: 0 is
		// the pane, 1 the choice list, 2 the left button and 3 the right button.
		final StreamReader reader = contentTile.reader;
		pane = Group.asGroup(reader.getObject(0));
		choiceList = SelectableList.fromObject(reader.getObject(1));
		leftButton = ToggleCell.asToggleCell(reader.getObject(2));
		rightButton = ToggleCell.asToggleCell(reader.getObject(3));
	}

	public final void onStart() {
		super.onStart();

		pane.setVisible(false);
	}

	/**
	 * The buttons are only dropped here, but the pane is detached from its container first. The
	 * content tile is released and its field is kept.
	 */
	public final void dispose() {
		if (leftButton != null) {
			leftButton = null;
		}

		if (rightButton != null) {
			rightButton = null;
		}

		if (pane != null) {
			pane.setContainer(null);
			pane = null;
		}

		if (contentTile != null) {
			TileCache.releaseTile(contentTile);
		}

		super.dispose();
	}

	/**
	 * Not loaded until the content tile has been acquired and is loaded.
	 */
	public final boolean isLoaded() {
		if (contentTile == null || contentTile.isLoaded() == false)
			return false;

		return super.isLoaded();
	}

	public final void update() {
		super.update();

		// The pane is reattached to the foreground sprite on every update.
		pane.setContainer(foregroundSprite);

		ItemLayouter.layoutItems(choiceList, 0);

		// Both buttons sit 24 below the list's lowest edge. The left one is inset 24 from the
		// sprite's screen left, and the right one starts 12 past half the sprite width, so a width
		// of 240 gives x 132.
		leftButton.setLocation(
				(short) (foregroundSprite.getScreenLeft() + 24),
				(short) (choiceList.getMaxY() + 24));
		rightButton.setLocation((short) (foregroundSprite.width / 2 + 12),
				(short) (choiceList.getMaxY() + 24));

		leftButton.slotNumber = 3;
		rightButton.slotNumber = 4;

		// After layout, the selected item is made non-interactable and the whole list is hidden.
		final int index = choiceList.selectedIndex;
		final ToggleCell item = choiceList.getItem(index);
		item.setInteractable(false);
		choiceList.setVisible(false);
	}

	public final void acquire() {
		super.acquire();

		contentTile = TileCache.acquireTile(196614);
	}

	public final boolean isFinished() {
		// The card counts as finished as soon as the choice list is on stage, or when the base
		// effect finishes.
		return choiceList.isOnStage() || super.isFinished();
	}

	public final int getCurrentValue() {
		// The value is the selected item's slot number, not its index.
		int slot = choiceList.selectedIndex;
		return choiceList.getItem(slot).slotNumber;
	}
}

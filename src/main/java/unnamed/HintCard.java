package unnamed;

public final class HintCard extends TimedEffect
{
	public TileHandle contentTile;
	public WrappedTextField titleLabel;
	public WrappedTextField subtitleLabel;
	public Group cardGroup;

	/**
	 * Starts at index 0 with zero duration.
	 */
	public HintCard(PlayScene owner, WidgetHandle handleA, WidgetHandle handleB)
	{
		super(owner, handleA, handleB);

		this.index = 0;

		this.duration = 0;
	}

	@Override
	public final void begin()
	{
		// Attaches the view and shows the card group before the base begin runs.
		this.owner.view.attachToStage();

		this.cardGroup.setVisible(true);

		super.begin();
	}

	@Override
	public final void start(boolean resumeRequested)
	{
		PlayerField session = this.owner.session;

		// The subtitle shows the session name and the title holds the session's hint text.
		this.subtitleLabel.setText(session.getNameText());

		ByteString title = new ByteString();

		title.concatenate(session.getHintText());

		this.titleLabel.setText(title);

		// The start box is set from text for kind 5 and then set again to 11.
		this.startBox.setText(TimeText.getTextForKind(5));

		this.startBox.setSlot(11);

		super.start(resumeRequested);
	}

	@Override
	public final void load()
	{
		super.load();

		StreamReader reader = this.contentTile.reader;

		this.cardGroup = Group.asGroup(reader.getObject(0));

		this.subtitleLabel = WrappedTextField.asWrappedTextField(reader.getObject(1));

		// Entry 2 is not read; the title comes from entry 3.
		this.titleLabel = WrappedTextField.asWrappedTextField(reader.getObject(3));
	}

	@Override
	public final void onStart()
	{
		super.onStart();

		// Hidden on start, and begin shows it again.
		this.cardGroup.setVisible(false);
	}

	@Override
	public final void dispose()
	{
		// Null checks let dispose run even if load or acquire never ran.
		if (this.cardGroup != null)
		{
			this.cardGroup.setContainer(null);

			this.cardGroup = null;
		}

		// contentTile keeps its value after release, so isLoaded still reads it.
		if (this.contentTile != null)
		{
			TileCache.releaseTile(this.contentTile);
		}

		super.dispose();
	}

	@Override
	public final boolean isLoaded()
	{
		// Loaded only once the content tile exists and is loaded and the base is loaded.
		return (this.contentTile != null) && (this.contentTile.isLoaded()) && (super.isLoaded());
	}

	@Override
	public final void update()
	{
		super.update();

		// The card group is placed in the foreground sprite after each base update.
		this.cardGroup.setContainer(this.foregroundSprite);
	}

	@Override
	public final void acquire()
	{
		super.acquire();

		// Only requests the tile, so load must wait until isLoaded is true.
		this.contentTile = TileCache.acquireTile(294921);
	}
}

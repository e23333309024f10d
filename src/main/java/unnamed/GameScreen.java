package unnamed;

/**
 * In-game HUD screen showing info text, a next preview, an optional hold panel and two counters
 * read from the cursor's sprite.
 */
public final class GameScreen extends TimedEffect {

	public PieceCursor cursor;
	public IndexedSprite counterB;
	public IndexedSprite counterA;
	public Group timerView;
	public WrappedTextField leftPanel;
	public WrappedTextField rightPanel;
	public WrappedTextField topInfo;
	public WrappedTextField bottomInfo;

	public GameScreen(GameplayScreen2 session, WidgetHandle box,
			WidgetHandle sub) {
		super(session, box, sub);
		this.obj = 1;
		this.index = 0;
	}

	@Override
	public final void begin() {
		this.owner.hudPanel.attachToStage();
		this.timerView.setVisible(true);
		super.begin();
	}

	@Override
	public final void start(boolean isGameState) {
		PlayerField player = owner.session;
		topInfo.setText(player.getSpriteRef());
		ByteString bgInfo = new ByteString();
		bgInfo.concatenate(player.getBackgroundSprite());
		bottomInfo.setText(bgInfo);
		ByteString nextInfo = new ByteString();
		nextInfo.concatenate(player.nextSprite());
		rightPanel.setText(nextInfo);
		counterB.setIndex(player.getPreviewCount());
		// The hold panel and counterA are only filled and shown in display mode 2; otherwise they
		// are hidden.
		boolean holdAllowed = player.getDisplayMode() == 2;
		if (holdAllowed) {
			ByteString holdInfo = new ByteString();
			holdInfo.concatenate(player.holdSprite());
			leftPanel.setText(holdInfo);
			counterA.setIndex(player.getSpawnRow());
		}
		leftPanel.setVisible(holdAllowed);
		counterA.setVisible(holdAllowed);
		this.startBox.setText(TimeText.getTextForKind(3));
		this.startBox.setSlot(11);
		super.start(isGameState);
	}

	@Override
	public final void load() {
		super.load();
		// Requires acquire to have run first so cursor holds the loaded sprite; slice numbers
		// select HUD parts in that sprite.
		StreamReader major = this.cursor.sprite;
		this.timerView = Group.readFrom(major.readSlice(0));
		this.topInfo = WrappedTextField.readFrom(major.readSlice(1));
		this.bottomInfo = WrappedTextField.readFrom(major.readSlice(3));
		this.rightPanel = WrappedTextField.readFrom(major.readSlice(6));
		this.leftPanel = WrappedTextField.readFrom(major.readSlice(7));
		this.counterB = IndexedSprite.readFrom(major.readSlice(4));
		this.counterA = IndexedSprite.readFrom(major.readSlice(5));
	}

	@Override
	public final void enter() {
		super.enter();
		this.timerView.setVisible(false);
	}

	@Override
	public final void dispose() {
		// Detaches the timer view from its container before dropping it so it is not left attached
		// to the stage.
		if (this.timerView != null) {
			this.timerView.setContainer((Group) null);
			this.timerView = null;
		}
		if (cursor != null) {
			TileMap.releaseTile(this.cursor);
		}
		super.dispose();
	}

	@Override
	public final boolean isLoaded() {
		// Loaded only once the cursor's sprite is playing as well as the base state.
		return (cursor != null && this.cursor.isAnimating())
				&& super.isLoaded();
	}

	@Override
	public final void update() {
		super.update();
		// Reattaches the timer to the foreground sprite on every update so it follows the current
		// foreground.
		this.timerView.setContainer(this.foregroundSprite);
	}

	@Override
	public final void acquire() {
		super.acquire();
		this.cursor = TileMap.allocateTile(163845);
	}
}

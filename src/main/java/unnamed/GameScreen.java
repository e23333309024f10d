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
		this.duration = 0;
		this.index = 0;
	}

	@Override
	public final void begin() {
		this.owner.view.attachToStage();
		this.timerView.setVisible(true);
		super.begin();
	}

	@Override
	public final void start(boolean isGameState) {
		PlayerField player = owner.session;
		topInfo.setText(player.getNameText());
		ByteString goalInfo = new ByteString();
		goalInfo.concatenate(player.getGoalText());
		bottomInfo.setText(goalInfo);
		ByteString nextInfo = new ByteString();
		nextInfo.concatenate(player.getRuleText());
		rightPanel.setText(nextInfo);
		counterB.setIndex(player.getRuleIcon());
		// The hold panel and counterA are only filled and shown in display mode 2; otherwise they
		// are hidden.
		boolean holdAllowed = player.getRuleCount() == 2;
		if (holdAllowed) {
			ByteString holdInfo = new ByteString();
			holdInfo.concatenate(player.getSecondRuleText());
			leftPanel.setText(holdInfo);
			counterA.setIndex(player.getSecondRuleIcon());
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
		StreamReader reader = this.cursor.sprite;
		this.timerView = Group.asGroup(reader.getObject(0));
		this.topInfo = WrappedTextField.asWrappedTextField(reader.getObject(1));
		this.bottomInfo = WrappedTextField.asWrappedTextField(reader.getObject(3));
		this.rightPanel = WrappedTextField.asWrappedTextField(reader.getObject(6));
		this.leftPanel = WrappedTextField.asWrappedTextField(reader.getObject(7));
		this.counterB = IndexedSprite.of(reader.getObject(4));
		this.counterA = IndexedSprite.of(reader.getObject(5));
	}

	@Override
	public final void onStart() {
		super.onStart();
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
		this.cursor = TileMap.acquireTile(163845);
	}
}

package unnamed;

/**
 * Intro card showing the mode's name and goal, its rule text and icon and an optional second rule,
 * read from the cursor's sprite.
 */
public final class IntroCard extends TimedEffect {

	public TileHandle cursor;
	public IndexedSprite ruleIcon;
	public IndexedSprite secondRuleIcon;
	public Group cardGroup;
	public WrappedTextField secondRuleText;
	public WrappedTextField ruleText;
	public WrappedTextField nameText;
	public WrappedTextField goalText;

	public IntroCard(PlayScene session, WidgetHandle box,
			WidgetHandle sub) {
		super(session, box, sub);
		// Both fields start at 0; the base class sets the rest.
		this.duration = 0;
		this.index = 0;
	}

	@Override
	public final void begin() {
		// The owner's view is put on the stage and the card shown before the base begin runs.
		this.owner.view.attachToStage();
		this.cardGroup.setVisible(true);
		super.begin();
	}

	@Override
	public final void start(boolean resumeRequested) {
		PlayerField player = owner.session;
		nameText.setText(player.getNameText());
		ByteString goalInfo = new ByteString();
		goalInfo.concatenate(player.getGoalText());
		goalText.setText(goalInfo);
		ByteString ruleInfo = new ByteString();
		ruleInfo.concatenate(player.getRuleText());
		ruleText.setText(ruleInfo);
		ruleIcon.setIndex(player.getRuleIcon());
		// The second rule's text and icon are only filled and shown when the mode has 2 rules;
		// otherwise they are hidden.
		boolean hasSecondRule = player.getRuleCount() == 2;
		if (hasSecondRule) {
			ByteString secondRuleInfo = new ByteString();
			secondRuleInfo.concatenate(player.getSecondRuleText());
			secondRuleText.setText(secondRuleInfo);
			secondRuleIcon.setIndex(player.getSecondRuleIcon());
		}
		secondRuleText.setVisible(hasSecondRule);
		secondRuleIcon.setVisible(hasSecondRule);
		// Start box text kind 3 and slot 11 are set before the base start runs.
		this.startBox.setText(TimeText.getTextForKind(3));
		this.startBox.setSlot(11);
		super.start(resumeRequested);
	}

	@Override
	public final void load() {
		super.load();
		// Requires acquire to have run first so cursor holds the loaded sprite; slice numbers
		// select HUD parts in that sprite.
		StreamReader reader = this.cursor.reader;
		this.cardGroup = Group.asGroup(reader.getObject(0));
		this.nameText = WrappedTextField.asWrappedTextField(reader.getObject(1));
		this.goalText = WrappedTextField.asWrappedTextField(reader.getObject(3));
		this.ruleText = WrappedTextField.asWrappedTextField(reader.getObject(6));
		this.secondRuleText = WrappedTextField.asWrappedTextField(reader.getObject(7));
		this.ruleIcon = IndexedSprite.of(reader.getObject(4));
		this.secondRuleIcon = IndexedSprite.of(reader.getObject(5));
	}

	@Override
	public final void onStart() {
		super.onStart();
		// The card is hidden once the base onStart has run; begin shows it again.
		this.cardGroup.setVisible(false);
	}

	@Override
	public final void dispose() {
		// Detaches the card group from its container before dropping it so it is not left attached
		// to the stage.
		if (this.cardGroup != null) {
			this.cardGroup.setContainer((Group) null);
			this.cardGroup = null;
		}
		if (cursor != null) {
			// cursor keeps its reference after release, so isLoaded still reads it.
			TileCache.releaseTile(this.cursor);
		}
		super.dispose();
	}

	@Override
	public final boolean isLoaded() {
		// Loaded only once the cursor's sprite is playing as well as the base state.
		return (cursor != null && this.cursor.isLoaded())
				&& super.isLoaded();
	}

	@Override
	public final void update() {
		super.update();
		// Reattaches the card group to the foreground sprite on every update so it follows the current
		// foreground.
		this.cardGroup.setContainer(this.foregroundSprite);
	}

	@Override
	public final void acquire() {
		// The base acquire runs first, then the cursor tile; load reads from this tile.
		super.acquire();
		this.cursor = TileCache.acquireTile(163845);
	}
}

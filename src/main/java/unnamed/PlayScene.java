package unnamed;

/**
 * Runs one play session screen as a state machine driven from onTick. State 1 builds a new
 * session, 2 waits for its resources and sets up the scene, and 7 waits for the view and opens the
 * intro phase. State 8 waits for a phase to load and then runs it (5), 3 is live play, 4 picks the
 * end-of-round phase, 9 waits for the pause overlay and 6 shows it. Phases are TimedEffect cards
 * made by setPhase, and their end returns through onPhaseDone, which picks the next state or
 * command. Touch samples arrive through canHandle and become moves, soft drops and hard drops,
 * using the same paths as keys.
 */
public final class PlayScene extends Scene {

    public Group mainLayer;

    public Group secondaryLayer;

    public ColorRect tracker;

    public PlayerField session;

    public SpriteBoard spriteBoard;

    public ButtonQueue inputHandler;

    public AnimationSlots effectQueue = GameMain.instance().getItems();

    public WrappedTextField modeNameText;

    public WrappedTextField hintText;

    public Group overlay;

    public PauseOverlay pauseOverlay;

    public NinePatchRenderer footerView;

    public PackedFrame statusBar;

    public NinePatchRenderer titleView;

    public NinePatchRenderer headerView;

    public NinePatchRenderer leftPanel;

    public NinePatchRenderer rightPanel;

    public NinePatchRenderer centerPanel;

    public TimerWidget timerWidget;

    public GoalBox goalBox;

    public TimedEffect phase;

    public SpriteSlots slotManager;

    /**
     * The state resumeGame restores when the pause overlay closes; handleCommand -16 saves it
     * unless the screen is already in state 6.
     */
    public byte returnState = 5;

    /**
     * The kind of the phase made by setPhase, 1 to 7, or 0 when no phase is running.
     */
    public byte activePhaseKind = 0;

    /**
     * The screen state read by runStateMachine; 3 is live play, the only state in which the
     * session ticks.
     */
    public byte state = 0;

    /**
     * True until setUpScene has called initGame for the current session; state 2 sets it again for
     * each new session.
     */
    public boolean firstSetup = true;

    /**
     * Set by pauseScene when a pause comes during setup or in state 6; onResumeSetup then opens
     * the pause overlay, unless resumeDeferred is set.
     */
    public boolean pendingRestart;

    /**
     * True when enter runs after an earlier setup; showDialog then syncs the session state once.
     */
    public boolean resumeDeferred;

    /**
     * Passed to the next phase start after resumeGame rebuilds a phase, then cleared.
     */
    public boolean resumeRequested;

    public boolean handlingEvent;

    /**
     * The last touch position; each drag sample adds its change from here to accumX and accumY.
     */
    public short lastTouchX = 0;
    public short lastTouchY = 0;

    public int accumX;
    public int accumY;

    public boolean dragging;
    public boolean swipedLeft;
    public boolean swipedRight;
    public boolean gestureUsed;

    /**
     * Set when a touch starts and again when soft drop starts; onSamplesEnd measures a quick
     * release from it.
     */
    public int gestureStartTime;

    public PlayScene(int width, int height) {
        super(width, height);
        flags = 8;
        GameMain.instance().getSoundPlayer().menuMusicOn = false;
        GameMain.instance().getResources().apId = -1;
        SelectionManager.getInstance().setFlushOnRelease(true);
    }

    private void shutdownInput() {
        // Clears queued buttons and ends any soft drop.
        inputHandler.reset();
        session.setSoftDrop(false);
    }

    private void initHelpers() {
        timerWidget = new TimerWidget();
        goalBox = new GoalBox();
    }

    private void showModeName() {
        modeNameText.setText(session.getNameText());
    }

    private void applyTouchState() {
        Piece piece = session.activePiece;
        // Row edges are drawn only while the active piece soft-drops and can still move down one
        // row; otherwise the cells are hidden.
        if (piece.softDropping && piece.canPlaceAt(0, 1)) {
            spriteBoard.drawRowEdges(piece);
        } else {
            spriteBoard.hideCells();
        }
    }

    private boolean runStateMachine() {
        boolean exit = false;
        // Returns true only in state 3, which lets onTick run the session; each other state waits
        // for something or moves on.
        switch (state) {
            case 1:
                beginSession();
                break;
            case 2:
                // State 2 waits for the session's resources, then sets up the scene with
                // firstSetup set so that initGame runs, and moves on to state 7.
                if (session.isResourceLoaded()) {
                    firstSetup = true;
                    goalBox.detachView();
                    setUpScene();
                    onResumeSetup();
                    state = 7;
                    view.register();
                }
                break;
            case 3:
                exit = true;
                break;
            case 4:
                // State 4, entered from startCountdown, opens the board screen (phase 2) when the
                // game is over and the failure card (phase 3) otherwise.
                if (session.isGameOver()) {
                    setPhase((byte) 2);
                    break;
                }
                setPhase((byte) 3);
                break;
            case 7:
                // State 7 waits for the view to be on stage, then opens the intro card, phase 4.
                if (view.isOnStage()) {
                    setPhase((byte) 4);
                }
                break;
            case 8:
                // State 8 waits for the phase's resources, loads and updates the phase, and starts
                // it through enterTransition.
                if (phase.isLoaded()) {
                    phase.load();
                    phase.update();
                    enterTransition();
                }
                break;
            case 9:
                if (pauseOverlay.isSceneOpen()) {
                    enterResultState();
                }
                break;
        }
        return exit;
    }

    private void updateTouchFeedback() {
        byte stateCode = session.getStateCode();
        // Touch feedback applies only in session state codes 4 and 5.
        if (stateCode == 4 || stateCode == 5) {
            applyTouchState();
        }
    }

    private void enterResultState() {
        setLayersVisible(false);
        session.onUnlock();
        // A running phase is reset and disposed before the overlay replaces it.
        if (phase != null) {
            phase.reset();
            disposePhase();
        }
        // The overlay is filled and shown only while the dialog is attached and the overlay's tile
        // is ready. keyBufferA then carries -64, the confirm code, and keyBufferB carries 13, the
        // resume code that handleCommand handles.
        if (dialog.isAttached() && pauseOverlay.isSceneOpen()) {
            pauseOverlay.init();
            pauseOverlay.setView(dialog);
            pauseOverlay.show();
            keyBufferA.setText(TimeText.getTextForKind(1));
            keyBufferA.setSlot(-64);
            keyBufferB.setText(TimeText.getTextForKind(0));
            keyBufferB.setSlot(13);
        }
        GameMain.instance().getLayerSelector().setLayer(3);
        state = 6;
    }

    private void disposePhase() {
        // Only a loaded phase is disposed, but the field is cleared in every case.
        if (phase != null && phase.isLoaded()) {
            phase.dispose();
        }
        phase = null;
    }

    private void enterTransition() {
        session.onUnlock();
        keyBufferB.setText(TimeText.getTextForKind(2));
        keyBufferB.setSlot(-16);
        phase.attachSprite(dialog);
        // The phase starts with resumeRequested, which is then cleared, so only the first start
        // after a resume sees it.
        phase.start(resumeRequested);
        resumeRequested = false;
        setLayersVisible(false);
        GameMain.instance().getLayerSelector().setLayer(3);
        state = 5;
    }

    private void restartPhase() {
        forwardToPhase(0);
    }

    private void onResumeSetup() {
        onUpdate();
        view.attachToStage();
        effectQueue.showSlot((byte) 9);
        effectQueue.showSlot((byte) 10);
        // A pause that came during setup or in state 6 (see pauseScene) now becomes the pause
        // overlay, unless the resume is deferred to showDialog.
        if (pendingRestart) {
            pendingRestart = false;
            if (!resumeDeferred) {
                handleCommand(-16);
            }
        }
    }

    @Override
    public final boolean canContinue() {
        GameMain game = GameMain.instance();
        // In state 6 the screen can continue only once the pause overlay's tile is loaded.
        return super.canContinue() && session != null && session.isResourceLoaded()
                && timerWidget.isAttached() && goalBox.isAttached() && game.getSoundPlayer().clips.isMainLoaded()
                && game.getTimedEffects().isReady() && (state != 6 || pauseOverlay.isSceneOpen());
    }

    private static int touchThreshold() {
        return 50;
    }

    @Override
    public final boolean canHandle(Element source, int code, int value) {
        // Left true while a touch or key code is handled here, so isKeyAllowed then goes through
        // inputHandler. It is reset after a code is delegated to the superclass.
        handlingEvent = true;
        boolean handledHere;
        if (code == -118) {
            SelectionManager.getInstance();
            onSamplesEnd(SelectionManager.unpackPair(value));
            handledHere = true;
        } else if (code == -117) {
            SelectionManager.getInstance();
            onSamples(SelectionManager.unpackPair(value));
            handledHere = true;
        } else if (code == -116) {
            SelectionManager.getInstance();
            processDrag(SelectionManager.unpackPair(value));
            handledHere = true;
        } else {
            if (code == -125) {
                // Code -125 with value 1 (the hold box pressed) asks for a hold only when it comes
                // from the main layer and dropping is allowed. It also marks the gesture as used, so the release does
                // not count as a tap.
                if (value == 1 && session.isDropAllowed() && source == mainLayer) {
                    session.showHoldGuide();
                    gestureUsed = true;
                }
            } else if (code == -121 && value == 6 && phase == null && pauseOverlay == null) {
                pauseScene();
                return true;
            }
            handledHere = super.canHandle(source, code, value);
            handlingEvent = false;
        }
        return handledHere;
    }

    /**
     * Enters play state 3, queues the key labels, and starts the session's banner (state 2).
     */
    private void enterPlayMode() {
        keyBufferA.setText(TimeText.getTextForKind(4));
        keyBufferA.setSlot(15);
        setLayersVisible(true);
        state = 3;
        session.switchToBannerState();
    }

    /**
     * Same as enterPlayMode, but the session is not switched to state 2.
     */
    private void enterPlayModeQuiet() {
        keyBufferA.setText(TimeText.getTextForKind(4));
        keyBufferA.setSlot(15);
        setLayersVisible(true);
        state = 3;
    }

    /**
     * After a result phase: when the board is cleared (or the run kind is 1) and the level
     * progress is done, the run kind picks the next phase or flag. When progress is not done,
     * the session restarts through state 1. When the board is not cleared, phase 1 runs.
     */
    private void advanceAfterPhase() {
        if (session.isGameOver() || GameMain.instance().getSaveState().runKind == 1) {
            LevelProgress progress = GameMain.instance().getProgress();
            // The rank is recorded before isDone is checked, and the game is saved only when the
            // progress is done.
            progress.recordResult(session.rank);
            if (progress.isDone()) {
                progress.finishStep();
                GameMain.instance().saveGame();
                byte runKind = GameMain.instance().getSaveState().runKind;
                if (runKind == 0) {
                    if (progress.isRowComplete()) {
                        handleCommand(23);
                    } else {
                        setPhase((byte) 6);
                    }
                } else if (runKind == 1) {
                    setPhase((byte) 7);
                } else if (runKind == 2) {
                    setPhase((byte) 7);
                }
            } else {
                state = 1;
            }
        } else {
            setPhase((byte) 1);
        }
    }

    @Override
    public final boolean isKeyAllowed(int key) {
        // Outside canHandle every key is allowed. Inside it, during live play, the ButtonQueue
        // press decides first, and the superclass is asked only when that press returns false.
        return !handlingEvent ? true : (state == 3 && inputHandler.press(key) ? true : super.isKeyAllowed(key));
    }

    @Override
    public final boolean isCodeAllowed(int code) {
        // During live play a release is offered to the ButtonQueue first.
        return (state == 3 && inputHandler.release(code) ? true : super.isCodeAllowed(code));
    }

    private void syncSessionState() {
        session.syncState();
        if (state == 6) {
            // In state 6 the result overlay is built again after the sync.
            enterResultState();
        }
    }

    private void beginSession() {
        // Stops the sound, tears down the old session, builds a new one with a fresh ButtonQueue
        // and loads its sprites; state 2 then waits for its resources.
        GameMain.instance().getSoundPlayer().stop();
        teardownSession();
        inputHandler = null;
        createSession();
        prepareBoard();
        state = 2;
    }

    private void createSession() {
        session = GameMain.instance().getStateSwitcher().nextState();
        inputHandler = new ButtonQueue(session);
    }

    private void teardownSession() {
        GameMain.instance().getSoundPlayer().stop();
        // The session is used without a null check, while each later part is checked because it
        // exists only after setUpScene.
        session.cleanup();
        if (spriteBoard != null) {
            spriteBoard.release();
        }
        if (slotManager != null) {
            slotManager.releaseAll();
        }
        if (goalBox != null) {
            goalBox.resetLayout();
        }
        // mainLayer is set only when the hold layers were created. The tracker is then taken off
        // the status bar and given fixed bounds again.
        if (mainLayer != null) {
            if (session.canSwapHold()) {
                mainLayer.setContainer((Group) null);
                secondaryLayer.setContainer((Group) null);
            }
            statusBar.attach((EventListener) null);
            tracker.setBounds((short) 7, (short) 37, (short) 57, (short) 46);
        }
        spriteBoard = null;
        slotManager = null;
    }

    private void prepareBoard() {
        session.loadSprites();
    }

    private void setUpScene() {
        PlayerField field = session;
        // Resources load and the widgets get the session first, then input is cleared, then the
        // slot manager and sprite board are built from dataBlock. These must exist before
        // createLayers, which places the hold piece through the slot manager.
        field.loadResources();
        timerWidget.game = field;
        goalBox.game = field;
        shutdownInput();
        GameRoot.getInstance().restoreKeyMappings();
        slotManager = new SpriteSlots(field.board);
        slotManager.load(dataBlock);
        // The sprite board is sized from the session's slot count and takes its tiles through the
        // slot manager.
        spriteBoard = new SpriteBoard(field.getSlotCount());
        spriteBoard.loadTiles(dataBlock, slotManager);
        overlay.setVisible(false);
        if (field.canSwapHold()) {
            createLayers();
        }
        timerWidget.bindTo(this);
        // The goal box is bound only when the session can drop further.
        if (field.canDropFurther()) {
            goalBox.bindTo(this);
        }
        showModeName();
        if (firstSetup) {
            firstSetup = false;
            field.initGame();
        }
        // A session still in state 1 sends the screen back to state 7, unless a pause or
        // result state is in progress.
        if (state != 9 && state != 6 && session.isStarting()) {
            setLayersVisible(false);
            state = 7;
        }
        updateEffects();
        showNextPiece();
        // The session gets this screen last, after every view is ready.
        field.attachScreen(this);
    }

    private void createLayers() {
        Group root = Group.asGroup(dataBlock.getObject(0));
        secondaryLayer = Group.asGroup(dataBlock.getObject(73));
        // The secondary layer is added to the root before the main layer.
        secondaryLayer.setContainer(root);
        // The hold box's cell goes over the hold piece's layer, so a tap on the box reaches the cell
        mainLayer = Group.asGroup(dataBlock.getObject(10));
        mainLayer.setContainer(root);
        Piece holdPiece = session.holdPiece;
        if (holdPiece != null) {
            // An existing hold piece goes into slot 6, the same slot refreshHud uses.
            slotManager.place(holdPiece, (byte) 6);
            statusBar.attach(tracker);
        }
    }

    /**
     * Input is cleared and the phase kind is remembered in activePhaseKind, so onPhaseDone and resumeGame
     * know which phase ran. An index outside 1..7 leaves phase unset, so acquire() would fail.
     */
    private void setPhase(byte phaseIndex) {
        clearInputs();
        activePhaseKind = phaseIndex;
        switch (phaseIndex) {
            case 1:
                phase = new RetryCard(this, keyBufferA, keyBufferB);
                break;
            case 2:
                phase = new BoardScreen(this, keyBufferA, keyBufferB);
                break;
            case 3:
                phase = new FailureCard(this, keyBufferA, keyBufferB);
                break;
            case 4:
                phase = new IntroCard(this, keyBufferA, keyBufferB);
                break;
            case 5:
                phase = new HintCard(this, keyBufferA, keyBufferB);
                break;
            case 6:
                phase = new ChallengeSummary(this, keyBufferA, keyBufferB);
                break;
            case 7:
                phase = new RunSummary(this, keyBufferA, keyBufferB);
                break;
        }
        // State 8 makes runStateMachine wait for the resources that acquire requests.
        state = 8;
        phase.acquire();
    }

    public final void clearInputs() {
        keyBufferA.setSlot(0);
        keyBufferB.setSlot(0);
    }

    public final void refreshHud() {
        PlayerField field = session;
        // Puts the hold piece in slot 6 and the active piece on layer 4, then attaches the tracker
        // to the status bar again.
        slotManager.place(field.holdPiece, (byte) 6);
        slotManager.setLayer(field.activePiece, (byte) 4);
        statusBar.attach(tracker);
    }

    @Override
    public final void onTick(int time, int delta) {
        // The session and input tick only during live play, while the timer counts whenever the
        // session's resources are loaded, during phases and pauses as well.
        if (runStateMachine()) {
            session.tick(time, delta);
            inputHandler.tick(delta);
            updateTouchFeedback();
        }
        if (session != null && session.isResourceLoaded()) {
            timerWidget.addTime(delta);
        }
        super.onTick(time, delta);
    }

    private void showHintText(ByteString text) {
        hintText.setText(text);
        // Each line is 26 units high, so a three-line hint gives 78, applied to the footer's
        // container and the overlay at width 160.
        short hintHeight = (short) (hintText.lineCount * 26);
        footerView.container.setSize((short) 160, hintHeight);
        overlay.setSize((short) 160, hintHeight);
        overlay.setVisible(true);
    }

    private void resumeGame(boolean showMessage) {
        view.register();
        // returnState starts at 5, so a resume before any -16 saved a state returns to state 5.
        state = returnState;
        pauseOverlay.hide();
        if (showMessage) {
            keyBufferA.setText(TimeText.getTextForKind(4));
            keyBufferA.setSlot(15);
        }
        keyBufferB.setText(TimeText.getTextForKind(2));
        keyBufferB.setSlot(-16);
        GameMain.instance().getLayerSelector().setLayer(2);
        // A phase that was running is created again with resumeRequested set, which moves to state
        // 8 and replaces the restored state. Otherwise, when returning to live play, the layers
        // are shown again.
        if (activePhaseKind != 0) {
            resumeRequested = true;
            setPhase(activePhaseKind);
        } else if (returnState == 3) {
            setLayersVisible(true);
        }
        shutdownInput();
        SelectionManager.getInstance().disable();
        pauseOverlay.dispose();
        pauseOverlay = null;
        view.attachToStage();
        SelectionManager.getInstance().resume();
    }

    private void setLayersVisible(boolean visible) {
        // The hold layers exist only in modes with hold (see createLayers and teardownSession).
        if (mainLayer != null) {
            mainLayer.setVisible(visible);
        }
        // The right panel's grandparent group is shown or hidden along with the rest.
        rightPanel.container.container.setVisible(visible);
        timerWidget.setVisible(visible);
        goalBox.setVisible(visible);
        slotManager.setVisible(visible);
    }

    // Horizontal drag steps the piece left or right; a long downward drag turns on soft drop.
    private void processDrag(short[] samples) {
        int dx = ShortPair.getFirst(samples) - lastTouchX;
        int dy = ShortPair.getSecond(samples) - lastTouchY;
        lastTouchX = ShortPair.getFirst(samples);
        lastTouchY = ShortPair.getSecond(samples);
        accumX = dx + accumX;
        accumY += dy;
        // The threshold comes from accumX before the step: 35 normally, 20 from an absolute 50 and
        // 10 from an absolute 60. Example: accumX 40 steps right and leaves 5, while accumX 70
        // steps once and leaves 60 for the next sample.
        int threshold = dragSensitivity(accumX);
        int touchLimit = touchThreshold();
        if (accumX >= threshold) {
            if (dragging) {
                dragging = false;
                session.setSoftDrop(false);
            }
            swipedLeft = false;
            swipedRight = true;
            accumX -= threshold;
            // Any horizontal step ends soft drop and restarts the vertical count.
            accumY = 0;
            // A step is sent as a press and then a release of key 4 (right) or key 3 (left);
            // canHandle has set handlingEvent, so during live play these reach the ButtonQueue.
            isKeyAllowed(4);
            isCodeAllowed(4);
        } else if (accumX <= -threshold) {
            if (dragging) {
                dragging = false;
                session.setSoftDrop(false);
            }
            swipedLeft = true;
            swipedRight = false;
            accumX += threshold;
            accumY = 0;
            isKeyAllowed(3);
            isCodeAllowed(3);
        } else if (!dragging && accumY >= touchLimit) {
            gestureStartTime = GameRoot.nowMillis();
            swipedLeft = false;
            swipedRight = false;
            dragging = true;
            session.setSoftDrop(true);
        }
        if (swipedLeft || swipedRight || dragging) {
            gestureUsed = true;
        }
    }

    private void applyHint(int index) {
        // A hint still playing in slot 6 is stopped first, so the new text restarts the effect.
        if (effectQueue.isReady((byte) 6)) {
            effectQueue.stopSlot((byte) 6);
        }
        showHintText(ByteString.cast(dataBlock.getObject(index)));
        effectQueue.showSlot((byte) 6);
    }

    @Override
    public final boolean handleCommand(int code) {
        int handled;
        switch (code) {
            case -64:
                // Code -64 confirms a choice, using the pause overlay's selection when it is open
                // and otherwise the current value of the running phase. Without the overlay, phase
                // must be a RetryCard here.
                if (pauseOverlay != null) {
                    handleCommand(pauseOverlay.getSelectedSlot());
                    handled = 1;
                } else {
                    handleCommand(((RetryCard) phase).getCurrentValue());
                    handled = 1;
                }
                break;
            case -16:
                // Opening from state 6 keeps the earlier returnState, so a resume goes back to the
                // state before state 6.
                if (state != 6) {
                    returnState = state;
                }
                clearInputs();
                state = 9;
                pauseOverlay = new PauseOverlay();
                pauseOverlay.openScene();
                handled = 1;
                break;
            case 3:
            case 4:
            case 5:
                // Codes 3 to 5 finish the running phase with that code; code 11 finishes it with
                // 0.
                forwardToPhase(code);
                handled = 1;
                break;
            case 11:
                restartPhase();
                handled = 1;
                break;
            case 12:
                // Code 12 clears the phase, marks the progress pending and resumes; the state is
                // then forced to 1 so that a new session starts.
                returnState = 5;
                if (phase != null) {
                    phase.reset();
                    disposePhase();
                }
                activePhaseKind = 0;
                GameMain.instance().getProgress().setPending();
                resumeGame(false);
                state = 1;
                handled = 1;
                break;
            case 13:
                resumeGame(true);
                handled = 1;
                break;
            case 15:
                setPhase((byte) 5);
                handled = 1;
                break;
            default:
                handled = 0;
                break;
        }
        // The superclass is asked only when no case here handled the code.
        return handled != 0 || super.handleCommand(code);
    }

    private void forwardToPhase(int code) {
        phase.finish(code);
    }

    @Override
    public final void onShow() {
        // The view is registered unless a phase exists and has finished.
        if (phase == null || !phase.isFinished()) {
            view.register();
        }
    }

    private static int dragSensitivity(int value) {
        int sensitivity = 35;
        if (RandomUtil.abs(value) >= 60) {
            sensitivity = 10;
        } else if (RandomUtil.abs(value) >= 50) {
            sensitivity = 20;
        }
        return sensitivity;
    }

    @Override
    public final void onSamples(short[] samples) {
        // A new touch starts a gesture only when the session allows dropping, and it resets the
        // accumulators and gestureUsed for that gesture.
        if (session.isDropAllowed()) {
            gestureStartTime = GameRoot.nowMillis();
            lastTouchX = ShortPair.getFirst(samples);
            lastTouchY = ShortPair.getSecond(samples);
            accumX = 0;
            accumY = 0;
            gestureUsed = false;
        }
    }

    // A tap moves by screen half; releasing a soft drop quickly turns it into a hard drop.
    @Override
    public final void onSamplesEnd(short[] samples) {
        if (phase != null) {
            // While a phase exists, key 26 is sent to GameMain with false and then with true.
            GameMain.instance().handleKey(26, false);
            GameMain.instance().handleKey(26, true);
        }
        if (state == 3 && session.isDropAllowed()) {
            if (!gestureUsed) {
                if (ShortPair.getFirst(samples) > 160) {
                    session.performMove(2);
                } else {
                    session.performMove(3);
                }
            }
            // Example: soft drop began at 1000 ms and the touch ends at 1200 ms; 200 is under 250,
            // so a hard drop follows. A touch ending at 1300 ms only stops the soft drop.
            int recent = GameRoot.nowMillis() - gestureStartTime < 250 ? 1 : 0;
            if (dragging) {
                session.setSoftDrop(false);
                if (recent != 0) {
                    session.performHardDrop();
                }
            }
            gestureUsed = false;
            swipedLeft = false;
            swipedRight = false;
            dragging = false;
        }
    }

    public final void triggerEvent(int index) {
        if (index != -1) {
            // Index -1 means no event. Otherwise text block index + 45 is shown, so index 2 gives
            // block 47.
            applyHint(index + 45);
            session.resetClearType();
        }
    }

    @Override
    public final void cleanup() {
        GameMain game = GameMain.instance();
        game.getTimedEffects().dispose();
        game.getSoundPlayer().stop();
        game.getSoundPlayer().clips.unloadMain();
        if (titleView != null) {
            titleView.release();
            titleView = null;
        }
        if (headerView != null) {
            headerView.release();
            headerView = null;
        }
        if (leftPanel != null) {
            leftPanel.release();
            leftPanel = null;
        }
        if (rightPanel != null) {
            rightPanel.release();
            rightPanel = null;
        }
        if (centerPanel != null) {
            centerPanel.release();
            centerPanel = null;
        }
        if (footerView != null) {
            footerView.release();
            footerView = null;
        }
        // The pause overlay is disposed only when its tile is ready, but the field is always
        // cleared.
        if (pauseOverlay != null && pauseOverlay.isSceneOpen()) {
            pauseOverlay.dispose();
        }
        pauseOverlay = null;
        disposePhase();
        if (timerWidget != null) {
            timerWidget.release();
            timerWidget = null;
        }
        if (goalBox != null) {
            goalBox.release();
            goalBox = null;
        }
        // The hold layers are detached and cleared before teardownSession, so teardownSession
        // skips its own layer step.
        if (mainLayer != null) {
            mainLayer.setContainer((Group) null);
            mainLayer = null;
        }
        if (secondaryLayer != null) {
            secondaryLayer.setContainer((Group) null);
            secondaryLayer = null;
        }
        teardownSession();
        if (effectQueue != null) {
            // Releases the effect slots loaded in loadDialog, starting from slot 4.
            effectQueue.releaseRange((byte) 4, 9);
        }
        game.getTimedEffects().reset(false);
        super.cleanup();
    }

    @Override
    public final void enter() {
        super.enter();
        // An enter that comes after an earlier setup defers the session sync to showDialog.
        resumeDeferred = !firstSetup;
        setUpScene();
    }

    @Override
    public final void onStart() {
        GameMain.instance().getResources().setMode((byte) 1);
    }

    public final void onPhaseDone(int result) {
        // activePhaseKind is cleared before the phase is disposed, so the code that follows sees
        // no phase running.
        byte phaseKind = activePhaseKind;
        activePhaseKind = 0;
        disposePhase();
        GameMain.instance().getLayerSelector().setLayer(2);
        // Intro and hint cards return to play, and the board screen and failure card go on to
        // advanceAfterPhase.
        if (phaseKind == 4) {
            enterPlayMode();
        } else if (phaseKind == 5) {
            enterPlayModeQuiet();
        } else if (phaseKind == 2 || phaseKind == 3) {
            advanceAfterPhase();
        } else if (phaseKind == 6 || phaseKind == 7) {
            // For summaries, result 3 starts a new session; otherwise kind 7 sends -58 and kind 6
            // sends 27.
            if (result == 3) {
                state = 1;
            } else {
                handleCommand(phaseKind == 7 ? -58 : 27);
            }
        } else if (result == 3) {
            GameMain.instance().getProgress().setPending();
            state = 1;
        } else {
            handleCommand(-58);
        }
        // Input is cleared after every phase end.
        shutdownInput();
    }

    public final Group getRootLayer() {
        return dialog;
    }

    @Override
    public final void start() {
        super.start();
        GameMain.instance().getTimedEffects().ensureResource();
        int mask = LevelProgress.maskFor(GameMain.instance().getProgress().theme);
        GameMain.instance().getSoundPlayer().clips.loadMain(mask);
        initHelpers();
        timerWidget.acquireHandle();
        goalBox.acquireHandle();
        if (session == null) {
            createSession();
        }
        prepareBoard();
        // cleanup drops the overlay, so a screen that was in state 6 builds a new one and waits in
        // state 9, after which enterResultState restores state 6.
        if (!firstSetup && state == 6) {
            state = 9;
            pauseOverlay = new PauseOverlay();
            pauseOverlay.openScene();
        }
    }

    @Override
    public final void onUpdate() {
        GameMain game = GameMain.instance();
        SoundPlayer soundPlayer = game.getSoundPlayer();
        // Theme t plays track t + 2, looping (theme 1 plays track 3), unless a board screen,
        // failure card or summary phase (kinds 2, 3, 6, 7) is active.
        if (soundPlayer.clips.isMainLoaded() && activePhaseKind != 2 && activePhaseKind != 3 && activePhaseKind != 6 && activePhaseKind != 7) {
            soundPlayer.play(game.getProgress().theme + 2, true);
        }
    }

    public final void showNextPiece() {
        Piece current = session.peekNext();
        if (current != null) {
            slotManager.place(current, (byte) 5);
        }
    }

    public final void startCountdown() {
        state = 4;
        // State 4 makes the next tick pick the end-of-round phase, and a finished game also shows
        // its total score on the timer.
        if (session.gameOver) {
            timerWidget.showRemaining(session.totalScore);
        }
    }

    public final void updateEffects() {
        if (session.canDropFurther()) {
            goalBox.refreshValue();
        }
    }

    @Override
    public final void pauseScene() {
        // A pause during setup or in state 6 (states 0, 1, 2, 6) is deferred through
        // pendingRestart. Otherwise the overlay opens only when none is open, no summary phase is
        // shown, and either live play or a phase of kind 2, 3 or 5 is running.
        pendingRestart = state == 0 || state == 1 || state == 6 || state == 2;
        if (!pendingRestart && pauseOverlay == null
                && activePhaseKind != 6
                && activePhaseKind != 7
                && (state == 3 || activePhaseKind == 3 || activePhaseKind == 2 || activePhaseKind == 5)) {
            handleCommand(-16);
        }
        super.pauseScene();
    }

    @Override
    public final void showDialog() {
        super.showDialog();
        TextFont source;
        byte mode = GameMain.instance().getResources().mode;
        // Resource modes 5 to 7 use the font in block 97, and all other modes use block 98.
        if (mode == 5 || mode == 6 || mode == 7) {
            source = TextFont.castTo(dataBlock.getObject(97));
        } else {
            source = TextFont.castTo(dataBlock.getObject(98));
        }
        keyBufferA.text().setFont(source);
        keyBufferB.text().setFont(source);
        onResumeSetup();
        // The deferred sync runs once per enter, and in state 6 it also rebuilds the result
        // overlay.
        if (resumeDeferred) {
            resumeDeferred = false;
            syncSessionState();
        }
        GameMain.instance().getLoadingSprite().setPosition((short) 136, (short) 216);
    }

    @Override
    public final void loadDialog() {
        super.loadDialog();
        effectQueue.loadSlots(dataBlock, (byte) 4, 14, 9);
        timerWidget.bindViews();
        goalBox.bindViews();
        modeNameText = WrappedTextField.asWrappedTextField(dataBlock.getObject(77));
        hintText = WrappedTextField.asWrappedTextField(dataBlock.getObject(81));
        overlay = Group.asGroup(dataBlock.getObject(78));
        FrameTable headerFrame = FrameTable.asFrameTable(dataBlock.getObject(5));
        FrameTable panelFrame = FrameTable.asFrameTable(dataBlock.getObject(6));
        FrameTable titleFrame = FrameTable.asFrameTable(dataBlock.getObject(4));
        FrameTable footerFrame = FrameTable.asFrameTable(dataBlock.getObject(80));
        titleView = new NinePatchRenderer(Group.asGroup(dataBlock.getObject(76)), titleFrame);
        headerView = new NinePatchRenderer(Group.asGroup(dataBlock.getObject(7)), headerFrame);
        leftPanel = new NinePatchRenderer(Group.asGroup(dataBlock.getObject(8)), panelFrame);
        // The header frame is shared by the header and the right panel, and the panel frame by the
        // left and center panels.
        rightPanel = new NinePatchRenderer(Group.asGroup(dataBlock.getObject(11)), headerFrame);
        centerPanel = new NinePatchRenderer(Group.asGroup(dataBlock.getObject(12)), panelFrame);
        footerView = new NinePatchRenderer(Group.asGroup(dataBlock.getObject(79)), footerFrame);
        // The palette triple from block 3 colours both the tracker and the rect in block 13.
        short[] palette = ShortTriple.castTriple(dataBlock.getObject(3));
        tracker = ColorRect.asColorRect(dataBlock.getObject(9));
        tracker.setColor(palette);
        ColorRect.asColorRect(dataBlock.getObject(13)).setColor(palette);
        statusBar = PackedFrame.asPackedFrame(dataBlock.getObject(52));
    }

}

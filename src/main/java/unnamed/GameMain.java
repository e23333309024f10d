/*
 * Acts as the game root. The constructor seeds the random generator from the clock, then builds
 * and initializes the shared GameSystems, records the starting orientation and calls register.
 * Each onChange then runs one boot step until a step reports done. After that it unregisters and
 * drops the step list. Suspend, resume and resize are turned into codes for the menu controller.
 * The getters hand out the parts of that one GameSystems object.
 */
package unnamed;

public final class GameMain extends GameRoot
{
    public GameSystems state;

    private void pauseForSuspend()
    {
        // getSoundPlayer returns the shared SoundPlayer, so stopping it here silences sound for
        // every screen.
        SoundPlayer sp = instance().getSoundPlayer();
        sp.stop();
        sp.menuMusicOn = false;
        this.state.menuController.handleCode(-50);
    }
    
    public static boolean isPortrait()
    {
        // Orientation 0 on the current render surface counts as portrait here; both the
        // constructor and onBoardResized use this check.
        RenderSurface rs = RenderSurfaceHolder.getSurface();
        return rs.hasOrientation((byte)0);
    }
    
    /**
     * The clock reading in milliseconds serves as the seed and is returned to the caller.
     */
    public static int initRandom()
    {
        int nowMs = nowMillis();
        RandomUtil.setSeed(nowMs);
        return nowMs;
    }
    
    public static GameMain instance()
    {
        // The cast requires the registered root to be a GameMain; any other root type throws
        // ClassCastException.
        return (GameMain)GameRoot.getInstance();
    }

    public GameMain()
    {
        initRandom();
        // state must exist and be initialized before the orientation is stored in it and before
        // register is called.
        this.state = new GameSystems();
        state.init();
        
        // The orientation check gives the starting orientation; onBoardResized compares against
        // it later.
        this.state.portrait = isPortrait();
        register();
    }

    public final TileCache getTileCache() {
        return state.tileCache;
    }

    public final SaveFilePair getSaveFiles() {
        return state.saveFiles;
    }

    public final EventHandler getEventHandler() {
        return state.eventHandler;
    }

    public final MenuController getController() {
        return state.menuController;
    }

    @Override
    public final void onChange(int time, int delta)
    {
        // A true result from runStep means booting is finished, so this object stops being
        // registered and the step list is released.
        if (state.bootSteps.runStep()) {
            unregister();
            state.bootSteps = null;
        }
    }

    @Override
    public final boolean handleEvent(Element listener, int code, int slot)
    {
        // Only code -104 is handled; returning false for every other code leaves it unhandled.
        if (code == -104) {
            exit();
            return true;
        }
        return false;
    }

    public final StateSwitcher getStateSwitcher() {
        return this.state.stateSwitcher;
    }

    public final LevelProgress getProgress() {
        return this.state.progress;
    }

    public final SaveState getSaveState() {
        return this.state.scores;
    }

    public final LayerSelector getLayerSelector() {
        return this.state.layerSelector;
    }

    public final AnimationSlots getItems() {
        return this.state.animationSlots;
    }

    public final ResourceLoader getResources() {
        return this.state.resourceLoader;
    }

    public final void reset() {
        this.state.reset();
    }

    public final TrackController getTrack() {
        return this.state.track;
    }

    public final TimedEffectSlots getTimedEffects() {
        return this.state.timedEffects;
    }

    public final LanguageTable getLanguageTable() {
        return this.state.languageTable;
    }

    public final KeySequenceDetector getKeySequence() {
        return this.state.keySequence;
    }

    public final SlotTable getSlotTable() {
        return this.state.slotTable;
    }

    public final SequenceDriver getSequenceDriver() {
        return this.state.sequenceDriver;
    }

    @Override
    public final void saveGame()
    {
        SaveFilePair saveFiles = state.saveFiles;
        // The game state is copied into the buffers before they are written out.
        saveFiles.syncAll();
        saveFiles.isReady();
    }

    @Override
    public final void onSuspended()
    {
        pauseForSuspend();
    }

    @Override
    public final void onResumed()
    {
        // Resuming only sends -51 to the menu; the sound stopped on suspend is not restarted here.
        this.state.menuController.handleCode(-51);
    }

    @Override
    public final void onBoardResized()
    {
        MenuController menuController = this.state.menuController;
        // Keep the old orientation so the menu learns which way it changed: -62 for portrait to
        // landscape, -63 for landscape to portrait, -37 when nothing changed.
        boolean wasPortrait = this.state.portrait;
        boolean nowPortrait = isPortrait();
        // The new orientation is stored before the code is sent, so the next resize compares
        // against it.
        this.state.portrait = nowPortrait;
        int eventCode;
        if (wasPortrait) {
            if (nowPortrait)
                eventCode = -37;
            else
                eventCode = -62;
        } else {
            if (nowPortrait)
                eventCode = -63;
            else 
                eventCode = -37;
        }
        menuController.handleCode(eventCode);
    }

    public final void exit() {
        // While the sequence driver is active, exit does nothing: the game is neither saved nor
        // closed.
        if (!getSequenceDriver().active) {
            saveGame();
            exitApp();
        }
    }
    
    public final PersistentState getPersistentState() {
        return this.state.persistentState;
    }
    
    public final LoadingSprite getLoadingSprite() {
        return this.state.loadingSprite;
    }

    public final LayerController getLayerController()
    {
        return this.state.layerController;
    }

    public final SoundPlayer getSoundPlayer()
    {
        return this.state.soundPlayer;
    }
    
}

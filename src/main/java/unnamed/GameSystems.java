/*
 * Holds one instance of each game subsystem in public fields, so other code reaches them all
 * through this one object. Every field starts null, so init must run before any field is read.
 * init builds the subsystems, connects the menu controller to the scene switcher and scene stack,
 * and registers the hidden key codes in the slot table. reset clears saved files, level progress
 * and scores and resets sound, but leaves the subsystem objects in place.
 */
package unnamed;

public final class GameSystems {
    public TimedEffectSlots timedEffects;
    public TileCache tileCache;
    public SlotTable slotTable;
    public SaveState scores;
    public LayerController layerController;
    public LanguageTable languageTable;
    public ResourceLoader resourceLoader;
    public boolean portrait;
    public LoadingSprite loadingSprite;
    public LevelProgress progress;
    public StartupSequence bootSteps;
    public LayerSelector layerSelector;
    public SequenceDriver sequenceDriver;
    public TrackController track;
    public PersistentState persistentState;
    public MenuController menuController;
    public EventHandler eventHandler;
    public AnimationSlots animationSlots;
    public SceneSwitcher sceneSwitcher;
    public SoundPlayer soundPlayer;
    public StateSwitcher stateSwitcher;
    public KeySequenceDetector keySequence;
    public SaveFilePair saveFiles;
    public SceneStack sceneStack;

    /**
     * Builds eight HiddenCode entries and stores each one in slotTable through putSlot, so it can
     * only run after slotTable exists. Each set call takes an id, a key array, a length and a
     * final value. In every call here the length equals the array's own length, for example 5 for
     * cheatKeys1 and 6 for cheatKeys2.
     */
    private void createEffectList() {
        int[] actionKeys = {15, 14, 15, 16};
        HiddenCode action = new LanguageCode();
        action.set(0, actionKeys, 4, 2);
        slotTable.putSlot(action);
        int[] effectKeys = {15, 14, 16, 7};
        HiddenCode effect = new MenuCode();
        effect.set(7, effectKeys, 4, 3);
        slotTable.putSlot(effect);
        int[] menuKeys = {15, 14, 16, 8};
        HiddenCode menuAction = new RestartCode();
        menuAction.set(6, menuKeys, 4, 0);
        slotTable.putSlot(menuAction);
        int[] resetKeys = {15, 14, 16, 16};
        HiddenCode randomKeysCode = new RandomKeysCode();
        randomKeysCode.set(8, resetKeys, 4, 0);
        slotTable.putSlot(randomKeysCode);
        // The four CheatCode slots use ids 14 to 17 and sequences of 4 to 6 keys.
        int[] cheatKeys1 = {12, 10, 15, 10, 12};
        HiddenCode cheat1 = new CheatCode();
        cheat1.set(14, cheatKeys1, 5, 0);
        slotTable.putSlot(cheat1);
        int[] cheatKeys2 = {16, 13, 14, 12, 10, 14};
        HiddenCode cheat2 = new CheatCode();
        cheat2.set(15, cheatKeys2, 6, 0);
        slotTable.putSlot(cheat2);
        int[] cheatKeys3 = {10, 10, 9, 15};
        HiddenCode cheat3 = new CheatCode();
        cheat3.set(16, cheatKeys3, 4, 0);
        slotTable.putSlot(cheat3);
        int[] cheatKeys4 = {15, 11, 14, 14};
        HiddenCode cheat4 = new CheatCode();
        cheat4.set(17, cheatKeys4, 4, 0);
        slotTable.putSlot(cheat4);
    }

    /**
     * Sound is reset through a static PersistentState call, so this step does not use the
     * persistentState field.
     */
    public final void reset() {
        saveFiles.markAllEmpty();
        progress.reset();
        scores.reset();
        PersistentState.resetSound();
    }

    /**
     * Order matters here: StateSwitcher takes progress, so that holder is built first;
     * menuController.attach needs sceneSwitcher and sceneStack; createEffectList needs slotTable
     * to exist.
     */
    public final void init() {
        languageTable = new LanguageTable();
        soundPlayer = new SoundPlayer();
        persistentState = new PersistentState();
        tileCache = new TileCache();
        loadingSprite = new LoadingSprite();
        saveFiles = new SaveFilePair();
        bootSteps = new StartupSequence();
        progress = new LevelProgress();
        scores = new SaveState();
        stateSwitcher = new StateSwitcher(progress);
        layerSelector = new LayerSelector();
        eventHandler = new EventHandler();
        layerController = new LayerController();
        sceneSwitcher = new SceneSwitcher();
        sceneStack = new SceneStack();
        resourceLoader = new ResourceLoader();
        menuController = new MenuController();
        animationSlots = new AnimationSlots();
        track = new TrackController();
        timedEffects = new TimedEffectSlots();
        menuController.attach(sceneSwitcher, sceneStack);
        slotTable = new SlotTable();
        keySequence = new KeySequenceDetector();
        createEffectList();
        // Built last, after the key codes are already in slotTable.
        sequenceDriver = new SequenceDriver();
    }
}

package unnamed;

public final class GameSystems {
    public TimedEffectSlots timedEffects;
    public TileMap tileMap;
    public SlotTable slotTable;
    public SaveState scores;
    public LayerController layerController;
    public ShortTable languageTable;
    public ResourceLoader resourceLoader;
    public boolean portrait;
    public SpriteHolder2 loadingSprite;
    public LevelProgress progress;
    public TaskStack bootSteps;
    public LayerSelector layerSelector;
    public SequenceDriver sequenceDriver;
    public TrackController track;
    public PersistentState persistentState;
    public MainMenuScreen menuController;
    public EventHandler eventHandler;
    public ItemSlots itemSlots;
    public GameController gameController;
    public SoundPlayer soundPlayer;
    public StateSwitcher stateSwitcher;
    public KeySequenceDetector keySequence;
    public AnimationPair saveFiles;
    public SceneStack sceneStack;

    /**
     * Each slot is set with an id, its key sequence, the sequence length and a last argument; the
     * length passed always equals the array length.
     */
    private void createEffectList() {
        // This sequence and the three after it share the prefix 15, 14, so they differ only in
        // their later keys.
        int[] actionKeys = {15, 14, 15, 16};
        ValueTracker action = new ActionHandler();
        action.set(0, actionKeys, 4, 2);
        slotTable.putSlot(action);
        int[] effectKeys = {15, 14, 16, 7};
        ValueTracker effect = new EffectSink();
        effect.set(7, effectKeys, 4, 3);
        slotTable.putSlot(effect);
        int[] menuKeys = {15, 14, 16, 8};
        ValueTracker menuAction = new MenuActionHandler();
        menuAction.set(6, menuKeys, 4, 0);
        slotTable.putSlot(menuAction);
        int[] resetKeys = {15, 14, 16, 16};
        ValueTracker resetMenu = new ResetMenu();
        resetMenu.set(8, resetKeys, 4, 0);
        slotTable.putSlot(resetMenu);
        // The four CheatMenu slots use ids 14 to 17 and sequences of 4 to 6 keys.
        int[] cheatKeys1 = {12, 10, 15, 10, 12};
        ValueTracker cheat1 = new CheatMenu();
        cheat1.set(14, cheatKeys1, 5, 0);
        slotTable.putSlot(cheat1);
        int[] cheatKeys2 = {16, 13, 14, 12, 10, 14};
        ValueTracker cheat2 = new CheatMenu();
        cheat2.set(15, cheatKeys2, 6, 0);
        slotTable.putSlot(cheat2);
        int[] cheatKeys3 = {10, 10, 9, 15};
        ValueTracker cheat3 = new CheatMenu();
        cheat3.set(16, cheatKeys3, 4, 0);
        slotTable.putSlot(cheat3);
        int[] cheatKeys4 = {15, 11, 14, 14};
        ValueTracker cheat4 = new CheatMenu();
        cheat4.set(17, cheatKeys4, 4, 0);
        slotTable.putSlot(cheat4);
    }

    public final void reset() {
        saveFiles.markClean();
        progress.reset();
        scores.reset();
        PersistentState.resetSound();
    }

    /**
     * Order matters here: StateSwitcher takes progress, so that holder is built first;
     * menuController.attach needs gameController and sceneStack; createEffectList needs slotTable
     * to exist.
     */
    public final void init() {
        languageTable = new ShortTable();
        soundPlayer = new SoundPlayer();
        persistentState = new PersistentState();
        tileMap = new TileMap();
        loadingSprite = new SpriteHolder2();
        saveFiles = new AnimationPair();
        bootSteps = new TaskStack();
        progress = new LevelProgress();
        scores = new SaveState();
        stateSwitcher = new StateSwitcher(progress);
        layerSelector = new LayerSelector();
        eventHandler = new EventHandler();
        layerController = new LayerController();
        gameController = new GameController();
        sceneStack = new SceneStack();
        resourceLoader = new ResourceLoader();
        menuController = new MainMenuScreen();
        itemSlots = new ItemSlots();
        track = new TrackController();
        timedEffects = new TimedEffectSlots();
        menuController.attach(gameController, sceneStack);
        slotTable = new SlotTable();
        keySequence = new KeySequenceDetector();
        createEffectList();
        sequenceDriver = new SequenceDriver();
    }
}

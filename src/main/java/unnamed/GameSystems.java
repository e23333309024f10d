package unnamed;

public final class GameSystems {
    public TimedEffectSlots renderer;
    public TileMap sound;
    public SlotTable input;
    public SaveState scores;
    public LayerController timers;
    public ShortTable levelData;
    public ResourceLoader network;
    public boolean paused;
    public SpriteHolder2 camera;
    public LevelProgress stateHolder;
    public TaskStack options;
    public LayerSelector world;
    public SequenceDriver effects;
    public TrackController physics;
    public PersistentState aiController;
    public MainMenuScreen collisions;
    public EventHandler background;
    public ItemSlots grid;
    public GameController hud;
    public SoundPlayer frameBuffer;
    public StateSwitcher fonts;
    public KeySequenceDetector animations;
    public AnimationPair backBuffer;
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
        input.putSlot(action);
        int[] effectKeys = {15, 14, 16, 7};
        ValueTracker effect = new EffectSink();
        effect.set(7, effectKeys, 4, 3);
        input.putSlot(effect);
        int[] menuKeys = {15, 14, 16, 8};
        ValueTracker menuAction = new MenuActionHandler();
        menuAction.set(6, menuKeys, 4, 0);
        input.putSlot(menuAction);
        int[] resetKeys = {15, 14, 16, 16};
        ValueTracker resetMenu = new ResetMenu();
        resetMenu.set(8, resetKeys, 4, 0);
        input.putSlot(resetMenu);
        // The four CheatMenu slots use ids 14 to 17 and sequences of 4 to 6 keys.
        int[] cheatKeys1 = {12, 10, 15, 10, 12};
        ValueTracker cheat1 = new CheatMenu();
        cheat1.set(14, cheatKeys1, 5, 0);
        input.putSlot(cheat1);
        int[] cheatKeys2 = {16, 13, 14, 12, 10, 14};
        ValueTracker cheat2 = new CheatMenu();
        cheat2.set(15, cheatKeys2, 6, 0);
        input.putSlot(cheat2);
        int[] cheatKeys3 = {10, 10, 9, 15};
        ValueTracker cheat3 = new CheatMenu();
        cheat3.set(16, cheatKeys3, 4, 0);
        input.putSlot(cheat3);
        int[] cheatKeys4 = {15, 11, 14, 14};
        ValueTracker cheat4 = new CheatMenu();
        cheat4.set(17, cheatKeys4, 4, 0);
        input.putSlot(cheat4);
    }

    public final void reset() {
        backBuffer.markClean();
        stateHolder.reset();
        scores.reset();
        PersistentState.resetSound();
    }

    /**
     * Order matters here: StateSwitcher takes stateHolder, so that holder is built first;
     * collisions.attach needs hud and sceneStack; createEffectList needs input to exist.
     */
    public final void init() {
        levelData = new ShortTable();
        frameBuffer = new SoundPlayer();
        aiController = new PersistentState();
        sound = new TileMap();
        camera = new SpriteHolder2();
        backBuffer = new AnimationPair();
        options = new TaskStack();
        stateHolder = new LevelProgress();
        scores = new SaveState();
        fonts = new StateSwitcher(stateHolder);
        world = new LayerSelector();
        background = new EventHandler();
        timers = new LayerController();
        hud = new GameController();
        sceneStack = new SceneStack();
        network = new ResourceLoader();
        collisions = new MainMenuScreen();
        grid = new ItemSlots();
        physics = new TrackController();
        renderer = new TimedEffectSlots();
        collisions.attach(hud, sceneStack);
        input = new SlotTable();
        animations = new KeySequenceDetector();
        createEffectList();
        effects = new SequenceDriver();
    }
}

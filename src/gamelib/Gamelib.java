import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes the asset library gamelib.0 (one segment) from the resources below. Usage:
 * Gamelib <output file> <TrueType font>. Indices below the highest one written get an empty
 * resource (0 objects), so every offset stays valid.
 */
public final class Gamelib {
    static final int BLACK = 0x000000, NAVY = 0x102040, RED = 0xC03030, ORANGE = 0xF08020, YELLOW = 0xF0D020,
            GREEN = 0x30A040, TEAL = 0x208080, BLUE = 0x3060C0, GREY = 0x808080, WHITE = 0xFFFFFF, PURPLE = 0x8040C0,
            CYAN = 0x40C0E0, PINK = 0xE070A0;
    /** Language offset the chains are counted with; every language copy has the same object counts. */
    static final int EN = 1;
    /**
     * The language copies take 99 to 103 and 104 to 108, so POOL_A + LANGUAGES must not pass
     * POOL_B.
     */
    static final int POOL_A = 99, POOL_B = 104, LANGUAGES = 5;

    /**
     * A TreeMap, because assemble casts to it for lastKey; a second put at the same index replaces
     * the first resource.
     */
    final Map<Integer, Res> lib = new TreeMap<>();

    void put(Res r) {
        lib.put(r.index, r);
    }

    /** Start-up and shared resources: loading sprite, cursor, slots, music, links, background, effects, labels, pools. */
    void shared() {
        put(new Res(0).add(new Node.Img(144, 224, Kit.disc(32, ORANGE))));
        put(new Res(1).add(new Node.Img(0, 0, Kit.solid(12, 12, YELLOW))));
        Res r10 = new Res(10, 64);
        for (int i = 0; i < 4; i++) {
            r10.add(Kit.slot(3, 300));
        }
        put(r10.add(new Node.Grp(0, 0, 0, 0), new Node.Ents()));
        put(new Res(11).add(new Node.Music("menu.wav")));
        put(new Res(16));
        put(new Res(53, 62));
        put(new Res(62));
        put(new Res(63, 53).add(new Node.Rect(0, 0, Kit.SW, Kit.SH, NAVY)));
        Node[] slot0 = Kit.slot(1, 300);
        // The slot pair goes at 69 and 70, the same two nodes Kit.slot returns: the clip list and
        // its duration.
        put(new Res(64, 93, POOL_A + EN).put(69, slot0[0]).put(70, slot0[1]));
        Res r88 = new Res(88);
        for (int i = 0; i < 3; i++) {
            r88.add(new Node.Ents(), new Node.Grp(0, 0, 32, 32));
        }
        put(r88);
        // Marks of the cells of kind -2 and -3 (EventHandler.updateLabel): 0 plain, 1 highlighted.
        put(new Res(93, 16).add(new Node.Str(""), new Node.Str(">")));
        // Each copy has a fixed count (128 or 96), and every known index is below it, so all five
        // copies hold as many objects as the EN one.
        for (int lang = 0; lang < LANGUAGES; lang++) {
            // 2: replay key of the end-of-run lists; 47: failure card title; 48 + rank: medal labels (rank 0 best)
            put(Kit.language(Kit.pool(POOL_A + lang, -1, 128, "Text", 2, "Replay", 47, "Failed", 48, "Gold", 49, "Silver",
                    50, "Bronze"), lang));
            // Each menu pool chains to the text pool of its own language.
            put(Kit.language(Kit.pool(POOL_B + lang, POOL_A + lang, 96, "Menu text", 93, "Completed", 94, "No stars"), lang));
        }
    }

    /**
     * Every scene chains 64, the English menu pool and 10, then any extras. Assemble adds their
     * object counts into the scene's reference base.
     */
    static Res scene(int index, int... extraChain) {
        int[] chain = new int[3 + extraChain.length];
        chain[0] = 64;
        chain[1] = POOL_B + EN;
        chain[2] = 10;
        System.arraycopy(extraChain, 0, chain, 3, extraChain.length);
        return new Res(index, chain);
    }

    /** The three timed splash screens (BonusRoundState 4, 2, 5). */
    void splashes() {
        Res r67 = Kit.scene(scene(67), Kit.softKey(true, "Skip", 0), Kit.softKey(false, "Skip", 0),
                new Node.Rect(0, 0, Kit.SW, Kit.SH, BLACK), new Node.Img(112, 152, Kit.disc(96, RED)),
                Kit.text(0, 280, Kit.SW, 40, "Studio"));
        put(r67.add(Kit.slot(1, 500)));
        Node.Text welcome = Kit.text(0, 220, Kit.SW, 40, "Welcome");
        put(Kit.scene(scene(66), Kit.softKey(true, "Skip", 0), Kit.softKey(false, "Skip", 0),
                new Node.Rect(0, 0, Kit.SW, Kit.SH, BLACK), welcome).add(welcome));
        Res r65 = Kit.scene(scene(65), Kit.softKey(true, "Skip", 0), Kit.softKey(false, "Skip", 0),
                new Node.Img(80, 160, Kit.solid(160, 80, GREEN)), Kit.text(0, 260, Kit.SW, 40, "Falling Blocks"));
        put(r65.add(Kit.slot(1, 500)));
    }

    /** Main menu (MainMenu 9) and its track (TrackController mode 9). */
    void mainMenu() {
        Node.Frames marks = Kit.frames(Kit.disc(12, WHITE), 6);
        String[] labels = {"Play", "Options", "About", "Exit"};
        int[] codes = {19, -17, -19, -20};
        Node.Cell[] items = new Node.Cell[labels.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = Kit.cell(0, 0, 200, 60, labels[i], codes[i], new Node.Idx(94, 44, 12, 12, marks));
            items[i].kind = 1;
        }
        Node.Menu menu = Kit.menu(0, 160, Kit.SW, 60, items);
        menu.kids.add(new Node.Idx(154, 80, 12, 12, marks));
        menu.kids.add(Kit.arrows(menu, Kit.SW));
        Node.Grp header = new Node.Grp(0, 0, Kit.SW, 120, Kit.text(0, 40, Kit.SW, 40, "Main menu"));
        // Chained to 87, so the track's objects count towards this scene's reference base.
        put(Kit.scene(scene(72, 87), Kit.softKey(true, "Select", -64), Kit.softKey(false, "Exit", -20),
                header, menu).add(menu));

        Node.Frames dots = Kit.frames(Kit.disc(12, GREY), 6);
        Res r87 = new Res(87, 10);
        // Values go to 37 through 42; 43 and 44 follow, then one dot group per menu item at 45 to
        // 48.
        int[] track = {0, 40, 0, 20, 2, 8};
        for (int i = 0; i < track.length; i++) {
            r87.put(37 + i, new Node.Int(track[i]));
        }
        r87.put(43, new Node.Ents()).put(44, new Node.Bool(false));
        for (int i = 0; i < items.length; i++) {
            // Dots at x 112, 136, 160 and 184, one per menu item.
            r87.put(45 + i, new Node.Grp(112 + i * 24, 240, 12, 12, new Node.Idx(0, 0, 12, 12, dots)));
        }
        r87.put(65, new Node.Int(1)).put(66, Kit.ninePatch(BLUE)).put(67, new Node.Ents())
                .put(68, new Node.Grp(0, 0, Kit.SW, Kit.SH)).put(69, new Node.Grp(60, 228, 200, 16));
        put(r87.put(74, new Node.Grp(0, 0, Kit.SW, Kit.SH)));
    }

    /** Language menu (LanguageMenu 8 at start, 18 from the options). */
    void languageMenu() {
        String[] names = {"Deutsch", "English", "Espanol", "Francais", "Italiano"};
        int[] codes = {-69, -73, -71, -74, -75};
        Node.Cell[] items = new Node.Cell[names.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = Kit.cell(0, 0, 220, 40, names[i], codes[i]);
        }
        // RowLayout puts the rows at x 0; from the options (18) the code moves the arrow group to the list's top, so
        // the arrows sit at the right, beside the rows (220 wide) rather than over the first one.
        Node.Menu menu = Kit.menu(20, 80, 280, 300, items);
        menu.vertical = true;
        menu.kids.add(Kit.vArrows(menu, 280, 300));
        Res r68 = Kit.scene(scene(68), Kit.softKey(true, "Select", -64), Kit.softKey(false, "Exit", -48),
                new Node.Rect(0, 0, Kit.SW, 40, TEAL), Kit.text(0, 0, Kit.SW, 40, "Language"), menu);
        // The same menu node appears both inside the dialog and as an object of its own.
        r68.add(menu);
        for (int i = 0; i < items.length; i++) {
            r68.add(new Node.Str("Select"), new Node.Str("Back"), new Node.Str("Exit"));
        }
        r68.put(24, new Node.Grp(0, 40, Kit.SW, 40)).put(25, new Node.Grp(10, 60, 300, 340))
                .put(26, Kit.ninePatch(PINK)).put(27, Kit.font);
        put(r68);
    }

    /** Rotate-the-device screen (BattleScene, stage 9 at start, 10 on pause). */
    void rotateScreen() {
        // Shown on a landscape screen (480x320): the message on top, the picture (centred by the code) below it,
        // the OK cell (placed by the code) at the bottom.
        Node.Text message = Kit.text(0, 0, 260, 60, "Rotate the device");
        Node.Cards box = Kit.textBox(110, 24, 260, 60, message);
        Node.Grp picture = new Node.Grp(0, 0, Kit.SW, Kit.SH, new Node.Img(130, 100, Kit.solid(60, 100, CYAN)));
        Node.Grp frame = new Node.Grp(100, 14, 280, 80);
        // The y of 428 puts the cell 12 pixels above the soft-key row, which starts at SH - KEY_H
        // = 440.
        Node.Cell ok = Kit.cell(110, 428, Kit.KEY_W, Kit.KEY_H, "OK", -61);
        Res r92 = Kit.scene(scene(92), Kit.softKey(true, "Back", 0), Kit.softKey(false, "Continue", -61),
                picture, frame, box, ok);
        put(r92.add(box, message, picture, ok, frame, Kit.ninePatch(PURPLE),
                new Node.Str("Rotate the device"), new Node.Str("Game paused")));
    }

    /** Library: segment size 0 (one segment), total size, varshort count, absolute offsets, resources. */
    byte[] assemble() {
        // This needs at least one resource, because lastKey throws on an empty map. A highest
        // index of 108 gives 109 entries.
        int count = ((TreeMap<Integer, Res>) lib).lastKey() + 1;
        byte[][] data = new byte[count][];
        int total = 0;
        for (int i = 0; i < count; i++) {
            // Filler resources are built here and never stored in lib.
            Res r = lib.getOrDefault(i, new Res(i));
            int refBase = 0;
            // Counts are read at assembly, so a resource changed after it was put (87 by MapRes)
            // counts at its final size. A chain to an absent index adds 0.
            for (int c : r.chain) {
                refBase += lib.containsKey(c) ? lib.get(c).objects.size() : 0;
            }
            data[i] = r.bytes(refBase);
            total += data[i].length;
        }
        Out countBytes = new Out();
        countBytes.vs(count);
        // The count is encoded once here to learn its length. With 109 resources and a 1-byte
        // count, the first offset is 8 + 1 + 436 = 445.
        int offset = 8 + countBytes.size() + 4 * count;
        // The total includes the header, so it is the file length.
        total += offset;
        Out o = new Out();
        o.i32(0);
        o.i32(total);
        o.vs(count);
        for (byte[] d : data) {
            // Offsets are absolute from the start of the file and follow the data in index order.
            o.i32(offset);
            offset += d.length;
        }
        for (byte[] d : data) {
            o.raw(d);
        }
        return o.bytes();
    }

    public static void main(String[] args) throws Exception {
        // args[1] is the font and args[0] the output. The fonts must load before any builder runs,
        // because Kit.text reads Kit.font when a text is made.
        Kit.font = FontSheet.load(args[1], 14f, WHITE);
        Kit.markFont = FontSheet.load(args[1], 14f, YELLOW);
        Gamelib g = new Gamelib();
        g.shared();
        g.splashes();
        // This must run before MapRes.add, which fetches 87 from lib and adds its map slots.
        g.mainMenu();
        g.languageMenu();
        g.rotateScreen();
        MenuRes.add(g);
        GameRes.add(g);
        MapRes.add(g);
        byte[] bytes = g.assemble();
        try (FileOutputStream f = new FileOutputStream(args[0])) {
            f.write(bytes);
        }
        // lib.size leaves out the empty filler entries, so it can be lower than the number of
        // entries written.
        System.out.println("gamelib: " + g.lib.size() + " resources written, " + bytes.length + " bytes");
    }
}

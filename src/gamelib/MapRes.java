/**
 * The challenge map (ChallengeMap 12, resource 75) with its star widget (StarWidget 84) and its track slots in 87
 * (TrackController mode 12), the row-unlock and ending card (UnlockCard 16 and 15, resource 82) and the custom
 * playlist (PlaylistScreen 13, resource 90).
 */
final class MapRes {
    /**
     * 7 rows of 4 plus the final cell.
     */
    static final int CELLS = 29;
    /** Frames of a map cell's track dot (TrackController dotFrames): 1 locked, 3 completed, 5 open. */
    static final int[] DOT = {Gamelib.WHITE, Gamelib.GREY, Gamelib.WHITE, Gamelib.GREEN, Gamelib.WHITE, Gamelib.YELLOW};

    static void add(Gamelib g) {
        stars(g);
        map(g);
        unlockCard(g);
        playlist(g);
    }

    /** 91: PngImage in ARGB8888 (format 0xC900): one disc of d pixels per colour, side by side. */
    static final class Discs extends Node {
        final int d;
        final int[] rgb;

        Discs(int d, int... rgb) {
            super(91);
            this.d = d;
            this.rgb = rgb;
        }

        void write(Res r) {
            r.bool(true);
            r.bool(false);
            // The image is d * colours wide and d high. For d = 18 and two colours that is 36 by
            // 18, or 648 pixels.
            r.vs(d * rgb.length);
            r.vs(d);
            r.i32(0xC900);
            double c = (d - 1) / 2.0;
            for (int y = 0; y < d; y++) {
                for (int x = 0; x < d * rgb.length; x++) {
                    // x % d is the column inside one disc, and x / d picks that disc's colour.
                    double dx = x % d - c, dy = y - c;
                    // Inside the circle the pixel is opaque, with alpha FF. Outside it is 0 and
                    // fully transparent.
                    r.i32(dx * dx + dy * dy <= d * d / 4.0 ? 0xFF000000 | rgb[x / d] : 0);
                }
            }
            r.obj(null, false);
        }
    }

    /** FrameTable of one frame per colour, each a solid disc of that colour. */
    static Node.Frames discs(int d, int... rgb) {
        short[] rec = new short[rgb.length * 8];
        for (int i = 0; i < rgb.length; i++) {
            // Frame i's source x of i * d matches where Discs draws colour i.
            short[] one = {(short) (i * d), 0, (short) d, (short) d, 0, 0, (short) d, (short) d};
            System.arraycopy(one, 0, rec, i * 8, 8);
        }
        return new Node.Frames(Node.Shorts.records(rec), new Discs(d, rgb));
    }

    /** IndexedSprite at a given frame. */
    static Node.Idx sprite(int x, int y, int w, int h, Node.Frames model, int index) {
        Node.Idx s = new Node.Idx(x, y, w, h, model);
        s.index = index;
        return s;
    }

    /** A constant curve holding one value. */
    static Node.Shorts constant(int v) {
        Node.Shorts c = Kit.still(1);
        // Index 8 is the first value after the 8-short header.
        c.v[8] = (short) v;
        return c;
    }

    /**
     * Star widget (StarWidget 84): 0 image, 1-2 no ChunkHeader, 3 the clip list of the five frame tweens, 4 the
     * group of the five stars 6-10, tweens 11-15, frame curves 16 (a star won: yellow) and 17 (not won: grey).
     */
    static void stars(Gamelib g) {
        Res r = new Res(84, 93);
        // Frame 0 is grey and frame 1 yellow, matching the values 0 and 1 of notWon and won.
        Node.Frames star = discs(18, Gamelib.GREY, Gamelib.YELLOW);
        Node.Shorts won = constant(1), notWon = constant(0);
        Node.El[] sprites = new Node.El[5];
        Node[] tweens = new Node[5];
        for (int i = 0; i < 5; i++) {
            // Stars at x 0, 22, 44, 66 and 88; the last ends at 106, inside the 110-wide group.
            sprites[i] = sprite(i * 22, 0, 18, 18, star, 0);
            // Every star starts on the not-won curve.
            Node.Tween frame = new Node.Tween(7, notWon);
            frame.target = sprites[i];
            frame.absolute = true;
            tweens[i] = frame;
        }
        r.put(0, Kit.solid(4, 4, Gamelib.YELLOW)).put(3, new Node.Clips(tweens))
                .put(4, new Node.Grp(0, 0, 110, 18, sprites));
        for (int i = 0; i < 5; i++) {
            r.put(6 + i, sprites[i]).put(11 + i, tweens[i]);
        }
        g.put(r.put(16, won).put(17, notWon));
    }

    /**
     * Map (ChallengeMap 12): list 3 of the 29 cells (item 0 the final cell, then row 6 col 3 back to row 0 col 0; each
     * cell's child 1 a hidden sprite at its row's frame), star box 4, status text 5, final-cell mark 7, row marks 9
     * and 10 with their frames 11 (row open) and 12 (row complete), icons 13, position curves 14-20; the cells' dots
     * are the track slots 8-36 of 87 (mode 12, lane at 56-57).
     */
    static void map(Gamelib g) {
        Res r = Gamelib.scene(75, 84, 87);
        Node.Frames rowFrames = Kit.frames(Kit.solid(8, 8, Gamelib.WHITE), 8);
        Node.Cell[] cells = new Node.Cell[CELLS];
        for (int i = 0; i < CELLS; i++) {
            // The cells run in reverse: i = 0 is cell 28, which is row 7, the final cell. Cell 27
            // is row 6 column 3, labelled "Cell 7-4", and i = 28 is "Cell 1-1".
            int cell = CELLS - 1 - i, row = cell / 4;
            // rowFrames has 8 frames, one for each row 0 to 7.
            Node.Idx mark = sprite(0, 0, 8, 8, rowFrames, row);
            mark.visible = false;
            cells[i] = Kit.cell(0, 0, 200, 40, row == 7 ? "Final cell" : "Cell " + (row + 1) + "-" + (cell % 4 + 1), 0,
                    mark);
            cells[i].kind = 1;
        }
        Node.Menu list = Kit.menu(0, 50, Kit.SW, 40, cells);
        // The hidden lane becomes the list's child 1, and the arrows become child 2.
        Node.Idx lane = sprite(20, 62, 8, 8, rowFrames, 0);
        lane.visible = false;
        list.kids.add(lane);
        list.kids.add(Kit.arrows(list, Kit.SW));
        Node.Grp box = new Node.Grp(0, 0, Kit.SW, Kit.SH);
        Node.Text status = Kit.text(40, 120, 110, 20, "Stars");
        Node.Frames open = Kit.frames(Kit.solid(16, 16, Gamelib.GREY), 20);
        Node.Frames complete = Kit.frames(Kit.solid(16, 16, Gamelib.GREEN), 20);
        Node.Idx left = sprite(16, 122, 16, 16, open, 0), right = sprite(288, 122, 16, 16, open, 0);
        Node.Idx done = sprite(200, 116, 24, 24, Kit.frames(Kit.disc(24, Gamelib.YELLOW), 1), 0);
        Kit.scene(r, Kit.softKey(true, "Play", -64), Kit.softKey(false, "Back", -58), MenuRes.header("Challenge map"),
                list, box, status, left, right, done);
        r.put(3, list).put(4, box).put(5, status).put(7, done).put(9, left).put(10, right).put(11, open)
                .put(12, complete);
        Node.Frames icon = Kit.frames(Kit.solid(8, 8, Gamelib.GREEN), 1);
        r.put(13, new Node.Grp(0, 0, 8, 8, sprite(0, 0, 8, 8, icon, 0), sprite(0, 0, 8, 8, icon, 0),
                sprite(0, 0, 8, 8, icon, 0)));
        for (int i = 14; i <= 20; i++) {
            r.put(i, Kit.still(2));
        }
        g.put(r);

        // The track (87): a cell's slot holds its dot; the options (mode 17) take the first five slots.
        Res r87 = g.lib.get(87);
        Node.Frames dots = discs(16, DOT);
        for (int s = 0; s < CELLS; s++) {
            // The final slot (s = 28) is centred at x 152 = (320 - 16) / 2, at y 250 + 7 * 24 =
            // 418. The others form 4 columns at x 104 to 200, so s = 5 sits at (136, 274).
            int x = s == CELLS - 1 ? 152 : 104 + s % 4 * 32, y = 250 + s / 4 * 24;
            // Every dot starts on frame 0.
            r87.put(8 + s, new Node.Grp(x, y, 16, 16, sprite(0, 0, 16, 16, dots, 0)));
        }
        r87.put(56, new Node.Int(1)).put(57, Kit.ninePatch(Gamelib.TEAL));
    }

    /**
     * Row-unlock and ending card (UnlockCard 16, 15): text box 3, trophy group 4 (ending), panels 5-6 (shown) and
     * 7-8, texts 9 (final cell open), 10 (ending), 11-16 (rows 2-7 open), 17 (the line under them), stars 18 (in 4).
     */
    static void unlockCard(Gamelib g) {
        Res r = Gamelib.scene(82);
        Node.Text text = Kit.text(0, 0, 260, 260, "");
        Node.Cards box = Kit.textBox(30, 60, 260, 260, text);
        Node.Frames star = Kit.frames(Kit.disc(24, Gamelib.YELLOW), 1);
        Node.Grp stars = new Node.Grp(0, 0, Kit.SW, Kit.SH, sprite(104, 350, 24, 24, star, 0),
                sprite(148, 350, 24, 24, star, 0), sprite(192, 350, 24, 24, star, 0));
        // The ending's trophy and stars: group 4, which only the ending shows
        Node.Grp trophy = new Node.Grp(0, 0, Kit.SW, Kit.SH, new Node.Img(136, 70, Kit.disc(48, Gamelib.YELLOW)),
                stars);
        Node.Grp panel = GameRes.patch(r, 5, 4, 40, 312, 390, Gamelib.TEAL);
        GameRes.patch(r, 7, 4, 40, 312, 390, Gamelib.BLUE);
        Kit.scene(r, Kit.softKey(true, "Continue", 27), Kit.softKey(false, "Menu", -58),
                new Node.Rect(0, 0, Kit.SW, Kit.SH, Gamelib.NAVY), panel, trophy, box);
        r.put(3, box).put(4, trophy).put(9, new Node.Str("The final cell is open."))
                .put(10, new Node.Str("Well done!\nEvery cell of the map is complete."));
        for (int row = 1; row < 7; row++) {
            // Rows 1 to 6 fill indices 11 to 16 with the texts "Row 2" to "Row 7".
            r.put(10 + row, new Node.Str("Row " + (row + 1) + " of the map is open."));
        }
        g.put(r.put(17, new Node.Str("Tap to go on.")).put(18, stars));
    }

    /**
     * Custom playlist (PlaylistScreen 13): list 3 of one row per game (child 1 an Off/On list; group 0, so OK on a
     * row toggles it), panels 4-5 (shown) and 6-7, 8 unused, the cells the code docks at the bottom right: 10 the Back
     * key, 11 the All button (50) above it.
     */
    static void playlist(Gamelib g) {
        Res r = Gamelib.scene(90);
        Node.Cell[] rows = new Node.Cell[MenuRes.MODES.length];
        for (int i = 0; i < rows.length; i++) {
            Node.Cell off = new Node.Cell(0, 0, 90, 32, 0, new Node.Rect(0, 4, 90, 24, Gamelib.RED),
                    Kit.text(0, 0, 90, 32, "Off"));
            Node.Cell on = new Node.Cell(0, 0, 90, 32, 0, new Node.Rect(0, 4, 90, 24, Gamelib.GREEN),
                    Kit.text(0, 0, 90, 32, "On"));
            off.kind = 0;
            on.kind = 0;
            Node.Menu toggle = Kit.menu(150, 0, 150, 32, off, on);
            toggle.kids.add(Kit.arrows(toggle, 150));
            // Child 0 of each row is the game's name, and child 1 its Off/On toggle list.
            rows[i] = new Node.Cell(0, 0, 300, 32, 0, Kit.text(0, 0, 150, 32, MenuRes.MODES[i]), toggle);
            rows[i].kind = 0;
        }
        Node.Menu list = Kit.menu(10, 50, 300, 330, rows);
        list.kids.add(Kit.vArrows(list, 300, 330));
        list.vertical = true;
        Node.Grp panel = GameRes.patch(r, 4, 4, 44, 312, 342, 0x284870);
        GameRes.patch(r, 6, 4, 44, 312, 342, Gamelib.BLUE);
        Node.Cell all = new Node.Cell(0, 0, Kit.KEY_W, Kit.KEY_H, 50, new Node.Rect(0, 0, Kit.KEY_W, Kit.KEY_H,
                Gamelib.BLUE), Kit.text(0, 0, Kit.KEY_W, Kit.KEY_H, "All"));
        // The same Back node is both soft key 2 and object 10.
        Node.Cell back = Kit.softKey(false, "Back", -49);
        Kit.scene(r, Kit.softKey(true, "Start", 16), back, MenuRes.header("Custom games"), panel, list, all);
        g.put(r.put(3, list).put(8, new Node.Int(0)).put(10, back).put(11, all));
    }
}

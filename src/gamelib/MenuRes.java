/**
 * The menus behind the main menu: more main-menu items (help 73, records 83), options (GameKeyHandler 76 with
 * the mode-17 track in 87), yes/no dialogs (DialogPanel 79), help (AnimatedPanel 73), about (AboutScreen 74),
 * records (RecordsScreen 83) and the mode titles and descriptions (BoardLayout 86).
 */
final class MenuRes {
    /**
     * Written in this order as objects 3-19 of resource 86, so an entry's position is its mode
     * index. Adding or removing one shifts the frames, the row colour, the descriptions and the
     * suffixes after it.
     */
    static final String[] MODES = {"Classic", "Walkers", "Colour path", "Dig out", "Targets", "Puzzle", "Countdown",
        "Points", "Fall through", "Limit line", "Side pull", "Drop in", "Puzzle two", "Combo", "Switch", "Columns",
        "Bottom row"};
    /**
     * Parallel to MODES: entry i is the description of mode i and lands at object 22 + i, so both
     * arrays must keep 17 entries in the same order.
     */
    static final String[] GOALS = {"Clear lines with plain rules.", "Walkers eat the blocks that hit them.",
        "Build a path of one colour across.", "Open a path from each special block down.",
        "Break the targets by clearing their rows.", "Fill the marked cells with the given pieces.",
        "Last out the time as rows rise from below.", "Lock pieces fast: their value drops as they fall.",
        "Clear lines: pieces with nothing under them fall out.", "Keep the blocks below the falling limit line.",
        "Pieces are pulled toward their own wall.", "Blocks drop in from above on a timer.",
        "Solve the layout with few pieces.", "Clear lines while the combo meter runs.",
        "The rules switch with every piece.", "Stack blocks on the special pieces.",
        "Reach the bottom row of the board."};

    /** 20: short[3] triple, three unsigned bytes (an RGB colour). */
    static final class Triple extends Node {
        /**
         * Packed as 0xRRGGBB; bits above the low 24 are never written.
         */
        final int rgb;

        Triple(int rgb) {
            super(20);
            this.rgb = rgb;
        }

        void write(Res r) {
            // Out.b keeps only the low 8 bits of each shift, so 0x284870 writes 0x28, 0x48, 0x70.
            r.b(rgb >> 16);
            r.b(rgb >> 8);
            r.b(rgb);
        }
    }

    /**
     * mainMenuItems reads resources 72 and 87 from g.lib, and options writes into 87, so both must
     * be in g.lib before this runs.
     */
    static void add(Gamelib g) {
        mainMenuItems(g);
        options(g);
        dialog(g);
        help(g);
        about(g);
        records(g);
        boardLayout(g);
    }

    /** A track-driven menu item (TrackController): label, code, child 1 the IndexedSprite the track borrows. */
    static Node.Cell trackItem(String label, int code, Node.Frames marks) {
        // Every item built from the same marks shares one FrameTable, which Res.obj writes once
        // and then refers back to.
        Node.Cell c = Kit.cell(0, 0, 200, 60, label, code, new Node.Idx(94, 44, 12, 12, marks));
        // Kind 1 replaces Cell's default of -1 in the kind byte.
        c.kind = 1;
        return c;
    }

    /**
     * Help (-18), Records (26), the random run (24) and the custom playlist (25) appended to the main menu (72), with
     * their track slots in 87 (mode 9).
     */
    static void mainMenuItems(Gamelib g) {
        // The casts throw ClassCastException unless object 3 is a Menu whose first card is a Cell
        // with an Idx at child 1. Its frame table is reused so the new items match the old ones.
        Node.Menu menu = (Node.Menu) g.lib.get(72).objects.get(3);
        Node.Frames marks = ((Node.Idx) ((Node.Cell) menu.cards.get(0)).kids.get(1)).model;
        Res r87 = g.lib.get(87);
        // The dot sprite of the group at object 45 lends its frame table to every new dot.
        Node.Frames dots = ((Node.Idx) ((Node.Grp) r87.objects.get(45)).kids.get(0)).model;
        String[] labels = {"Help", "Records", "Random", "Custom"};
        // Parallel to labels: item i gets label i and code i.
        int[] codes = {-18, 26, 24, 25};
        for (int i = 0; i < labels.length; i++) {
            Node.Cell c = trackItem(labels[i], codes[i], marks);
            // One Cell object sits in both the owner's children and the card list, so it is
            // serialized once and written as a back-reference the second time.
            menu.owner.kids.add(c);
            menu.cards.add(c);
            // The slot is the new card's index. With one card already present, Help takes slot 1
            // at object 46 with x = 112 + 24 = 136, and Custom takes slot 4 at object 49 with x =
            // 208.
            int slot = menu.cards.size() - 1;
            // Res.put pads 87 with nulls if it is shorter, and object 45 itself is never
            // overwritten because slot is at least 1.
            r87.put(45 + slot, new Node.Grp(112 + slot * 24, 240, 12, 12, new Node.Idx(0, 0, 12, 12, dots)));
        }
    }

    /** Options (GameKeyHandler 17) and its track (TrackController mode 17: objects 0-36 and lane 1 at 70-73 of 87). */
    static void options(Gamelib g) {
        Res r87 = g.lib.get(87);
        Node.Frames marks = Kit.frames(Kit.disc(12, WHITE), 6);
        String[] labels = {"Language", "Reset", "Game panel", "Ghost piece", "Music"};
        // Parallel to labels, as in mainMenuItems.
        int[] codes = {-7, -34, -104, -103, -102};
        Node.Cell[] items = new Node.Cell[labels.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = trackItem(labels[i], codes[i], marks);
        }
        Node.Menu menu = Kit.menu(0, 160, Kit.SW, 60, items);
        // Lane 0 takes child 1 of the list away, so lane 1 then takes the next child 1.
        menu.kids.add(new Node.Idx(154, 80, 12, 12, marks));
        // Both lane sprites share marks with the items, so they add no second frame table.
        menu.kids.add(new Node.Idx(154, 80, 12, 12, marks));
        menu.kids.add(Kit.arrows(menu, Kit.SW));
        Node.Grp header = new Node.Grp(0, 0, Kit.SW, 120, Kit.text(0, 40, Kit.SW, 40, "Options"));
        // The menu is added again as a top-level object after the scene's own objects; being the
        // same node, it is written as a back-reference.
        g.put(Kit.scene(Gamelib.scene(76, 87), Kit.softKey(true, "Select", -64), Kit.softKey(false, "Back", -49),
                header, menu).add(menu));

        // Written as Int objects 0-5 of 87 in array order, so changing a position changes which
        // track value it sets.
        int[] track = {0, 40, 0, 20, 2, 8};
        for (int i = 0; i < track.length; i++) {
            r87.put(i, new Node.Int(track[i]));
        }
        // Each put returns the Res, which lets the calls chain.
        r87.put(6, new Node.Ents()).put(7, new Node.Bool(false));
        // Slots 8.. (a Group per item) are shared with the map (mode 12): MapRes writes them.
        r87.put(70, new Node.Int(0)).put(71, new Node.Ents()).put(72, new Node.Grp(0, 0, Kit.SW, Kit.SH))
                .put(73, new Node.Grp(60, 228, 200, 16));
    }

    /** Title bar; a group, since timed scenes (LevelState codes 10, 11, 20) bring dialog child 0 to the front. */
    static Node.Grp header(String title) {
        // Both children span the full 40-pixel bar.
        return new Node.Grp(0, 0, Kit.SW, 40, new Node.Rect(0, 0, Kit.SW, 40, Gamelib.TEAL),
                Kit.text(0, 0, Kit.SW, 40, title));
    }

    /** Kit.textBox: the scroll arrows at the bottom right, clear of the text's first line. */
    static Node.Cards textBox(int x, int y, int w, int h, Node.Text card) {
        // Delegates unchanged to Kit.textBox; the dialog, help and about screens all build their
        // text boxes through here.
        return Kit.textBox(x, y, w, h, card);
    }

    static final int WHITE = Gamelib.WHITE, GREY = Gamelib.GREY;

    /** Yes/no dialogs (DialogPanel 28-34): hidden list 3 (Yes 6, No 7), text box 4, title 5, messages 8-13, panel 15-16, buttons 17-18. */
    static void dialog(Gamelib g) {
        // Kept empty here and stored at object 15, with its nine-patch at 16.
        Node.Grp panel = new Node.Grp(20, 100, 280, 280);
        Node.Text title = Kit.text(20, 168, 280, 30, "Please confirm");
        Node.Text message = Kit.text(0, 0, 260, 80, "");
        Node.Cards box = textBox(30, 160, 260, 70, message);
        // Both list cells carry code 0.
        Node.Cell yes = Kit.cell(0, 0, 140, 36, "Yes", 0), no = Kit.cell(0, 0, 140, 36, "No", 0);
        Node.Menu list = Kit.menu(90, 300, 140, 36, yes, no);
        list.kids.add(Kit.arrows(list, 140));
        // Replaces Menu's default navigation flags of 3.
        list.nav = 0;
        // Buttons of kind -3: the mark left of each shows which one the hidden list has selected.
        Node.Cell yesButton = new Node.Cell(0, 0, 80, 36, 0, Kit.mark(36), new Node.Rect(24, 0, 56, 36, Gamelib.GREEN),
                Kit.text(24, 0, 56, 36, "Yes"));
        Node.Cell noButton = new Node.Cell(0, 0, 80, 36, 0, Kit.mark(36), new Node.Rect(24, 0, 56, 36, Gamelib.RED),
                Kit.text(24, 0, 56, 36, "No"));
        // Both buttons take kind -3 instead of Cell's default of -1.
        yesButton.kind = -3;
        noButton.kind = -3;
        Res r = Kit.scene(Gamelib.scene(79), Kit.softKey(true, "Yes", -64), Kit.softKey(false, "No", -49),
                new Node.Rect(0, 0, Kit.SW, Kit.SH, Gamelib.NAVY), panel, title, box, list, yesButton, noButton);
        // The objects added here follow the scene's own: list 3, box 4, title 5, yes 6, no 7, then
        // the six questions at 8-13. Nodes already inside the scene become back-references, and
        // reordering the questions changes which one each dialog shows.
        r.add(list, box, title, yes, no, new Node.Str("Exit the game?"), new Node.Str("Quit to the main menu?"),
                new Node.Str("Reset all progress?"), new Node.Str("Play music?"), new Node.Str("Show the ghost piece?"),
                new Node.Str("Show the game panel before each game?"));
        // Objects 0-13 are filled, so put(15) first inserts a null at 14.
        g.put(r.put(15, panel).put(16, Kit.ninePatch(Gamelib.BLUE)).put(17, yesButton).put(18, noButton));
    }

    /** Help (AnimatedPanel 11): list 3 of 8 topics, text box 4, panels 5-6 (shown) and 7-8, texts 10-17. */
    static void help(Gamelib g) {
        // Eight topics for eight texts: topic i pairs with text 10 + i.
        String[] topics = {"Goal", "Move", "Rotate", "Drop", "Lines", "Score", "Levels", "Pause"};
        String[] texts = {"Fit the falling pieces together and reach each game's goal.",
            "Left and right move the piece.",
            "Tap the right half to turn the piece one way, the left half the other.",
            "Swipe down to drop the piece at once.",
            "A full row of blocks is cleared. Several rows at once score more.",
            "Each game has its own goal: lines, time or a shape.",
            "Each game has five levels. Reach the goal to open the next one.",
            "Back pauses the game and shows the pause menu."};
        Node.Cell[] items = new Node.Cell[topics.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = Kit.cell(0, 0, 200, 40, topics[i], 0);
        }
        Node.Menu menu = Kit.menu(0, 50, Kit.SW, 40, items);
        menu.kids.add(Kit.arrows(menu, Kit.SW));
        Node.Text text = Kit.text(0, 0, 260, 300, "");
        Node.Cards box = textBox(30, 110, 260, 300, text);
        // An 8-by-8 group, hidden, stored at object 7 with its own nine-patch at 8.
        Node.Grp panel = new Node.Grp(20, 100, 280, 320), other = new Node.Grp(0, 0, 8, 8);
        other.visible = false;
        // The left soft key has an empty label and code 0.
        Res r = Kit.scene(Gamelib.scene(73), Kit.softKey(true, "", 0), Kit.softKey(false, "Back", -49),
                header("Help"), panel, other,
                menu, box);
        // Gives menu 3, box 4, panel 5, nine-patch 6, other 7, nine-patch 8. The null holds index
        // 9 so that the texts start at 10.
        r.add(menu, box, panel, Kit.ninePatch(Gamelib.PURPLE), other, Kit.ninePatch(Gamelib.PURPLE), null);
        // Appended in array order, which places the texts at 10-17.
        for (String t : texts) {
            r.add(new Node.Str(t));
        }
        g.put(r);
    }

    /** About (AboutScreen 10): text box 3, texts 5-8 (the version follows 6), OK panel 9-10 (shown), title panel 11-12. */
    static void about(Gamelib g) {
        Node.Text text = Kit.text(0, 0, 260, 320, "");
        Node.Cards box = textBox(30, 70, 260, 320, text);
        // The group fills the bottom-right corner, one soft key in size.
        Node.Grp ok = new Node.Grp(Kit.SW - Kit.KEY_W, Kit.SH - Kit.KEY_H, Kit.KEY_W, Kit.KEY_H);
        Node.Grp titlePanel = new Node.Grp(0, 0, Kit.SW, 40);
        Res r = Kit.scene(Gamelib.scene(74), Kit.softKey(true, "", 0), Kit.softKey(false, "Back", -49),
                titlePanel, Kit.text(0, 0, Kit.SW, 40, "About"), box, ok);
        // Box at 3, a null at 4, strings at 5-8, the indices AboutScreen reads. "Version " keeps
        // its trailing space because the version text is appended straight after it.
        r.add(box, null, new Node.Str("Falling Blocks"), new Node.Str("Version "),
                new Node.Str("A puzzle game of falling blocks in seventeen variants."),
                new Node.Str("Press Back to return to the menu."));
        // Objects 9-12 are the pairs that AboutScreen.loadDialog turns into nine-patch renderers.
        g.put(r.add(ok, Kit.ninePatch(Gamelib.GREEN), titlePanel, Kit.ninePatch(Gamelib.TEAL)));
    }

    /** Records (RecordsScreen 20): list 3 of two pages (progress, games), panels 4-7, texts 8-9, board 10, game list 11. */
    static void records(Gamelib g) {
        // These placeholder texts are also top-level objects 8 and 9, so the screen can reach them
        // to replace the values.
        Node.Text percent = Kit.text(0, 80, 300, 30, "0 %"), time = Kit.text(0, 170, 300, 30, "00:00:00");
        Node.Cell progress = new Node.Cell(0, 0, 300, 340, 0, Kit.text(0, 0, 300, 30, "Progress"),
                Kit.text(0, 50, 300, 30, "Completed"), percent, Kit.text(0, 140, 300, 30, "Play time"), time);
        Node.Grp board = new Node.Grp(0, 0, 300, 276);
        // Sets the clip flag that Grp writes for the 300-by-276 board.
        board.clip = true;
        Node.Cards games = new Node.Cards(98, 0, 36, 300, 300, board);
        games.kids.add(Kit.vArrows(games, 300, 300));
        // The board is both a child and the owner of the card list.
        games.owner = board;
        games.vertical = true;
        Node.Cell list = new Node.Cell(0, 0, 300, 340, 0, Kit.text(0, 0, 300, 30, "Games"), games);
        // Two pages: progress first, then the game list.
        Node.Menu menu = Kit.menu(0, 50, Kit.SW, 340, progress, list);
        menu.kids.add(Kit.arrows(menu, Kit.SW));
        Node.Grp panel = new Node.Grp(0, 40, Kit.SW, 400), other = new Node.Grp(0, 0, 8, 8);
        other.visible = false;
        Res r = Kit.scene(Gamelib.scene(83, 86), Kit.softKey(true, "", 0), Kit.softKey(false, "Back", -49),
                header("Records"), panel, other,
                menu);
        // Gives menu 3, panel 4, nine-patch 5, other 6, nine-patch 7, percent 8, time 9, board 10,
        // games 11.
        g.put(r.add(menu, panel, Kit.ninePatch(Gamelib.NAVY), other, Kit.ninePatch(Gamelib.NAVY), percent, time, board,
                games));
    }

    /** BoardLayout: fonts 0-2, mode titles 3-19, icon frames 20 (0 open, 1 done), row colour 21, descriptions 22-38, suffixes 39-42. */
    static void boardLayout(Gamelib g) {
        // Chained to 64, so back-reference tags are offset by that resource's object count.
        Res r = new Res(86, 64);
        // One font node three times: written inline first, then twice as a back-reference.
        r.add(Kit.font, Kit.font, Kit.font);
        for (String m : MODES) {
            r.add(new Node.Str(m));
        }
        // Icon side: two 24-by-24 frames sit side by side in a 48-by-24 alpha image, with a row
        // stride of 2 * d.
        int d = 24;
        byte[] alpha = new byte[2 * d * d];
        // c is 11.5, the point between the two middle pixels.
        double c = (d - 1) / 2.0;
        for (int y = 0; y < d; y++) {
            for (int x = 0; x < d; x++) {
                double r2 = (x - c) * (x - c) + (y - c) * (y - c);
                // Ring for frame 0: r2 between 81 and 144. Pixel (0, 11) gives 132.25 + 0.25 =
                // 132.5, so it is set; the centre pixel (11, 11) gives 0.5, below 81, so it is
                // clear.
                alpha[y * 2 * d + x] = (byte) (r2 <= d * d / 4.0 && r2 >= (d / 2.0 - 3) * (d / 2.0 - 3) ? 255 : 0);
                // Frame 1 is the filled disc, r2 at most 144, at offset d in the same row.
                alpha[y * 2 * d + d + x] = (byte) (r2 <= d * d / 4.0 ? 255 : 0);
            }
        }
        // Two records of 8 shorts that differ only in their first value, 0 or d: the left edge of
        // each half.
        short[] rec = {0, 0, (short) d, (short) d, 0, 0, (short) d, (short) d,
            (short) d, 0, (short) d, (short) d, 0, 0, (short) d, (short) d};
        // The alpha image is tinted yellow through Gif's colour.
        r.add(new Node.Frames(Node.Shorts.records(rec), new Node.Gif(2 * d, d, Gamelib.YELLOW, alpha)));
        // Row colour at object 21.
        r.add(new Triple(0x284870));
        for (String goal : GOALS) {
            r.add(new Node.Str(goal));
        }
        // Suffixes at objects 39-42.
        g.put(r.add(new Node.Str("New"), new Node.Str("Best"), new Node.Str("Done"), new Node.Str("Open")));
    }
}

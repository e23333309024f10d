/**
 * The path from "Play" into a game: intro card 78, challenge setup 89 with the grid 50, loading screen 85, the game
 * scene 80 with its helpers (2, 44-49, 51, 52, 69-71, 81), pools C and D, themes, backgrounds, music banks, the
 * mode tables 25-41, the phase screens 3-9 (not 86) and the pause panel 77.
 */
final class GameRes {
    static final int POOL_C = 109, POOL_D = 114;
    /** Board origin on the game screen: 10 x 20 cells of 16 pixels. */
    static final int BX = 80, BY = 40;
    /** Piece colours by block image index (index mod 7). */
    static final int[] PIECE = {Gamelib.CYAN, Gamelib.YELLOW, Gamelib.PURPLE, Gamelib.GREEN, Gamelib.RED,
            Gamelib.BLUE, Gamelib.ORANGE};

    static void add(Gamelib g) {
        pools(g);
        introCard(g);
        challenge(g);
        grid(g);
        prompt(g);
        loading(g);
        game(g);
        helpers(g);
        modes(g);
        phases(g);
        pausePanel(g);
    }

    /** Scene chained like the game's in-play screens: 64, pool C. */
    static Res inGame(int index, int... extra) {
        // Chain order is 64, then the English pool C, then the extras. For example, inGame(77)
        // gives {64, POOL_C + EN}.
        int[] chain = new int[2 + extra.length];
        chain[0] = 64;
        chain[1] = POOL_C + Gamelib.EN;
        System.arraycopy(extra, 0, chain, 2, extra.length);
        return new Res(index, chain);
    }

    /** A nine-patch pair (Group, FrameTable) put at index i, i + 1; the Group is returned to place in a tree. */
    static Node.Grp patch(Res r, int i, int x, int y, int w, int h, int rgb) {
        Node.Grp grp = new Node.Grp(x, y, w, h);
        // A patch takes two indices, i and i + 1, so callers space them by two (6 and 8 here, 2
        // and 4 in the pause panel).
        r.put(i, grp).put(i + 1, Kit.ninePatch(rgb));
        return grp;
    }

    /** Pool C (in-game texts) and the link-only pool D, one per language. */
    static void pools(Gamelib g) {
        // Per mode: goal (on the intro card; [X] and [COLOR] where the mode's code fills them in), what to watch (on
        // the goal card); the names are the records' (MenuRes.MODES)
        String[] modes = {
            "Clear [X] lines", "Move, turn and drop the blocks: a full row clears",
            "Clear the lines before time runs out", "Walkers roam the well and eat the blocks they meet",
            "Join the [COLOR] marks with a [COLOR] chain", "Pieces come in colours: link the right mark to the left",
            "Join each pink block to the bottom of the marked column", "Rows do not clear: build a path of blocks",
            "Break every white target", "Clear the row a target sits in to hit it",
            "Fill the outlined cells with the pieces given", "Nothing may land above the pattern",
            "Last until the time is up", "When the bar above the well fills, rows rise from below",
            "Score the points goal", "A piece is worth less the longer it falls",
            "Clear the lines before time runs out", "A piece with nothing under it falls out of the well",
            "Last until the time is up", "The red line comes down while a piece falls: keep blocks out of it",
            "Clear the lines before time runs out", "Each kind of piece is pulled to its own side",
            "Clear the lines before time runs out", "Blocks rain in from above",
            "Fill the outlined cells with the pieces given", "Nothing else may land",
            "Clear the lines before time runs out", "Full rows clear only when the bar above the well is full",
            "Clear the lines before time runs out", "Pieces fall in the right and the left half by turns",
            "Stack [X] blocks on each brown block", "A brown block with its stack full goes",
            "Dig down to the bottom row", "Rows rise from below at the start"};
        // The intro card's rule captions by icon (getRuleTextId, getSecondRuleTextId) and the colours' names by block image
        String[] rules = {"Last", "Clear lines", "Reach blocks", "Fill shape", "Make a path", "Stack up", "Score",
                "Be quick", "Watch out", "Blocks come", "cyan", "yellow", "purple", "green", "red", "blue", "orange"};
        // POOL_C + lang stays below POOL_D only while LANGUAGES is at most 5 (109 + 5 = 114).
        for (int lang = 0; lang < Gamelib.LANGUAGES; lang++) {
            Res c = Kit.pool(POOL_C + lang, Gamelib.POOL_A + lang, 128, "Text", 0, "Resume", 1, "Select", 2, "Pause",
                    3, "Go", 4, "Goal", 5, "Back", 6, "Next", 7, "Time", 27, "Challenge");
            // HUD goal labels by mode (GoalBox reads the mode's getGoalLabelTextId entry): lines, pieces or bases left,
            // points
            for (int i = 8; i <= 26; i++) {
                // Goal labels fill only 8..26, which leaves 27 "Challenge" as set above.
                c.put(i, new Node.Str(i == 10 ? "Lines" : i == 11 ? "Left" : i == 12 ? "Points" : "Goal"));
            }
            for (int k = 0; k < MenuRes.MODES.length; k++) {
                // Each mode takes four slots from 34: name, goal and watch text, with 37 + 4k left
                // empty. The last mode (k = 16) ends at 100, below the captions at 102. modes
                // holds two texts per mode, so a MenuRes.MODES longer than 17 would index past it.
                c.put(34 + 4 * k, new Node.Str(MenuRes.MODES[k])).put(35 + 4 * k, new Node.Str(modes[2 * k]))
                        .put(36 + 4 * k, new Node.Str(modes[2 * k + 1]));
            }
            // Captions go to 102..111 and colour names to 112..118, in PIECE order.
            for (int i = 0; i < rules.length; i++) {
                c.put(102 + i, new Node.Str(rules[i]));
            }
            g.put(Kit.language(c, lang));
            // Pool D holds no objects of its own, only the link to pool A.
            g.put(new Res(POOL_D + lang, Gamelib.POOL_A + lang));
        }
    }

    /** TextCard 14 (first "Play"): text box, name tag, key texts 13 and 8, title 17, subtitle 14. */
    static void introCard(Gamelib g) {
        Res r = Gamelib.scene(78);
        Node.Text text = Kit.text(0, 0, 280, 300, "");
        Node.Cards box = Kit.textBox(20, 80, 280, 300, text);
        Node.Grp tag = patch(r, 6, 10, 70, 300, 320, Gamelib.TEAL);
        Kit.scene(r, Kit.softKey(true, "Start", 24), Kit.softKey(false, "Back", -49),
                new Node.Rect(0, 0, Kit.SW, Kit.SH, Gamelib.NAVY), tag, box);
        // Box at 3, key texts at 8 and 13; the patch already holds 6 and 7.
        r.put(3, box).put(8, new Node.Str("Back")).put(13, new Node.Str("Start"))
                .put(14, new Node.Str("Play a row of short games.")).put(17, new Node.Str("Challenge"));
        g.put(r);
    }

    /**
     * LevelGenerator 21: length list (code 16), text box 4 with text 5, two nine-patches, 17 (step, count) pairs
     * at 10..43, the time cost of (mode, level) at 45 + 5 * mode + level, and the OK hint cell 629.
     */
    static void challenge(Gamelib g) {
        Res r = Gamelib.scene(89);
        String[] lengths = {"3 minutes", "4 minutes", "5 minutes"};
        Node.Cell[] items = new Node.Cell[lengths.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = Kit.cell(0, 0, 200, 50, lengths[i], 16);
        }
        Node.Menu menu = Kit.menu(0, 200, Kit.SW, 50, items);
        menu.kids.add(Kit.arrows(menu, Kit.SW));
        Node.Text text = Kit.text(0, 0, 280, 100, "");
        Node.Cards box = Kit.textBox(20, 80, 280, 100, text);
        Node.Grp frame = patch(r, 6, 10, 70, 300, 120, Gamelib.TEAL);
        // The blue patch at 8 and 9 backs the length menu, at y 190..260 around the menu's
        // 200..250.
        Node.Grp back = patch(r, 8, 0, 190, Kit.SW, 70, Gamelib.BLUE);
        // The code puts cell 629 at the bottom right, over the right soft key: kept hidden
        Node.Cell hint = Kit.cell(0, 0, 100, 30, "", 16);
        hint.visible = false;
        Kit.scene(r, Kit.softKey(true, "Play", -64), Kit.softKey(false, "Back", -49),
                new Node.Grp(0, 0, Kit.SW, Kit.SH, new Node.Rect(0, 0, Kit.SW, Kit.SH, Gamelib.NAVY)), frame, back, box,
                menu, hint);
        r.put(3, menu).put(4, box).put(5, new Node.Str("Pick the length of the run"));
        // Pairs for 17 modes fill 10..43, and time costs fill 45..129 (45 + 5 * 16 + 4), all below
        // 629. Every cost is 45000 ms.
        for (int m = 0; m < 17; m++) {
            r.put(10 + 2 * m, new Node.Int(1)).put(11 + 2 * m, new Node.Int(5));
            for (int level = 0; level < 5; level++) {
                r.put(45 + 5 * m + level, new Node.Int(45000));
            }
        }
        g.put(r.put(629, hint));
    }

    /**
     * Grid 50 (IndexReader, Integers): 8 sections (map rows), each a count of cells, then per cell n, n x (mode key,
     * level). Rows 0-6 hold 4 cells, row 7 the final cell; a cell is a run of 3 games (the summary lists 3, and
     * LevelProgress.classify ranks 3). Row 0 (open at the start, and the random run's pool) holds the three plain
     * modes, so a random run never repeats one twice in a row; the later rows bring every mode at rising levels.
     */
    static void grid(Gamelib g) {
        Res r = new Res(50);
        int[][][] rows = {
            {{0, 10, 14}, {10, 14, 0}, {14, 0, 10}, {0, 14, 10}},
            {{0, 1, 2}, {3, 4, 10}, {5, 14, 6}, {7, 0, 8}},
            {{9, 11, 12}, {13, 15, 16}, {1, 3, 5}, {2, 4, 6}},
            {{7, 9, 11}, {8, 10, 12}, {13, 14, 15}, {16, 0, 1}},
            {{2, 5, 8}, {3, 6, 9}, {4, 7, 11}, {12, 13, 10}},
            {{14, 15, 16}, {0, 2, 4}, {1, 3, 5}, {6, 8, 12}},
            {{7, 9, 13}, {10, 11, 15}, {16, 14, 5}, {12, 6, 0}},
            {{16, 12, 9}}};
        for (int s = 0; s < rows.length; s++) {
            // Section layout is a cell count, then for each cell its entry count and that many
            // (mode key, level) pairs.
            r.add(new Node.Int(rows[s].length));
            for (int[] cell : rows[s]) {
                r.add(new Node.Int(cell.length));
                for (int e = 0; e < cell.length; e++) {
                    // Row 0 plays at level 0. Later rows use (row + position) / 2, capped at 4;
                    // for example, row 3, third game gives (3 + 2) / 2 = 2.
                    r.add(new Node.Int(cell[e]), new Node.Int(s == 0 ? 0 : Math.min((s + e) / 2, 4)));
                }
            }
        }
        g.put(r);
    }

    /** ButtonPanel 22 (pre-game panel, shown once): text box 3 with text 5, two nine-patches; OK goes on (16). */
    static void prompt(Gamelib g) {
        Res r = Gamelib.scene(91);
        Node.Text text = Kit.text(0, 0, 260, 200, "");
        Node.Cards box = Kit.textBox(30, 120, 260, 200, text);
        Node.Grp frame = patch(r, 6, 20, 110, 280, 220, Gamelib.TEAL);
        // This second patch is stored at 8 and 9 but is not placed in the scene tree.
        patch(r, 8, 20, 110, 280, 220, Gamelib.BLUE);
        Kit.scene(r, Kit.softKey(true, "OK", 16), Kit.softKey(false, "Back", -49),
                new Node.Grp(0, 0, Kit.SW, Kit.SH, new Node.Rect(0, 0, Kit.SW, Kit.SH, Gamelib.NAVY)), frame, box);
        g.put(r.put(3, box).put(5, new Node.Str("Left and right move. Tap to turn. Swipe down to drop.")));
    }

    /** InfoScreen 23: text box 3, heading 5, tips 6..14. */
    static void loading(Gamelib g) {
        // Chained to pool D, not pool C like the in-game scenes.
        Res r = new Res(85, 64, POOL_D + Gamelib.EN);
        Node.Text text = Kit.text(0, 0, 280, 200, "");
        Node.Cards box = Kit.textBox(20, 140, 280, 200, text);
        Kit.scene(r, Kit.softKey(true, "Go", 0), Kit.softKey(false, "Back", 0),
                new Node.Grp(0, 0, Kit.SW, Kit.SH, new Node.Rect(0, 0, Kit.SW, Kit.SH, Gamelib.BLACK)), new Node.Img(144, 80, Kit.disc(32, Gamelib.ORANGE)),
                box);
        r.put(3, box).put(5, new Node.Str("Tip"));
        String[] tips = {"Left and right move the piece.", "Tap to turn the piece.", "Swipe down to drop.",
                "Full rows clear.", "Watch the time.", "Reach the goal to win.", "Tap the box to hold.",
                "Back pauses the game.", "Plan ahead."};
        // Nine tips fill 6..14.
        for (int i = 0; i < tips.length; i++) {
            r.put(6 + i, new Node.Str(tips[i]));
        }
        g.put(r);
    }

    /** PlayScene 35 (resource 80). */
    static void game(Gamelib g) {
        Res r = new Res(80, 64, POOL_C + Gamelib.EN, 51, 70, 71, 69, 52, 81, 2, 44);
        r.put(3, new Triple(16, 24, 48));
        r.put(4, Kit.ninePatch(Gamelib.TEAL)).put(5, Kit.ninePatch(Gamelib.BLUE)).put(6, Kit.ninePatch(Gamelib.GREY));
        Node.Grp header = new Node.Grp(0, 0, Kit.SW, 36);
        // The hold and next boxes are BX - 2 = 78 wide: the room left and right of the well, which
        // spans x 78..242.
        Node.Grp holdBox = new Node.Grp(0, BY, BX - 2, 100);
        // The next box sits in a group of its own: the game hides the box's container with the layers.
        Node.Grp nextBox = new Node.Grp(BX + 162, BY, BX - 2, 100);
        // The well is the 160 x 320 board (10 x 20 cells of 16) with a 2-pixel border, so it is
        // 164 x 324 at (78, 38).
        Node.Grp well = new Node.Grp(BX - 2, BY - 2, 164, 324);
        Node.Grp title = new Node.Grp(0, 370, Kit.SW, 30);
        Node.Grp footer = new Node.Grp(0, 400, Kit.SW, 36);
        r.put(7, header).put(8, holdBox).put(11, nextBox).put(12, well).put(76, title).put(79, footer);
        r.put(80, Kit.ninePatch(Gamelib.NAVY));
        // The tracker sits at y BY + 104 = 144, just under the hold box (40..140).
        Node.Rect tracker = new Node.Rect(4, BY + 104, 70, 6, Gamelib.WHITE);
        Node.Rect shade = new Node.Rect(BX, BY, 160, 320, Gamelib.BLACK);
        r.put(9, tracker).put(13, shade);
        // Over the hold box: a cell, whose press (-125) the game takes as the hold request
        Node.Cell holdCell = new Node.Cell(0, BY, BX - 2, 100, 0);
        r.put(10, holdCell);
        // Index map: slots 14..31, drop trails 32..41, stills 42..44, hint names 45..51, tween 52,
        // curves 53..66, layers 67..75. The entries put above (76, 79, 80) fall outside these
        // ranges.
        for (int i = 0; i < 9; i++) {
            Node[] slot = Kit.slot(3, 300);
            r.put(14 + 2 * i, slot[0]).put(15 + 2 * i, slot[1]);
        }
        Node.Frames markFrames = Kit.frames(Kit.solid(16, 16, 0x6080A0), 2);
        for (int i = 0; i < 10; i++) {
            // Drop trail: body 0, top 1, bottom 2 (SpriteBoard.drawMarks sizes and places them)
            Node.Grp trail = new Node.Grp(0, 0, 16, 64, new Node.Rect(0, 32, 16, 16, 0x304060),
                    new Node.Rect(0, 0, 16, 32, 0x203050), new Node.Rect(0, 48, 16, 16, 0x6080A0));
            trail.visible = false;
            r.put(32 + i, trail);
        }
        for (int i = 42; i <= 44; i++) {
            r.put(i, Kit.still(4));
        }
        String[] hints = {"Single", "Double", "Triple", "Four", "T-spin", "Back to back", "Combo"};
        for (int i = 0; i < hints.length; i++) {
            r.put(45 + i, new Node.Str(hints[i]));
        }
        r.put(52, new Node.Tween(1, Kit.still(4)));
        for (int i = 53; i <= 66; i++) {
            Node.Shorts curve = Kit.still(4);
            // The hold swap (53..59, SpriteBoard.drawCells) and the lock flash (60..66, PlayerField.playLockFlash)
            // of kind (i - 53) % 7 end on that kind's block image
            curve.v[8] = (short) ((i - 53) % 7);
            r.put(i, curve);
        }
        Node.Grp[] layers = new Node.Grp[9];
        for (int i = 0; i < 9; i++) {
            // Layers 1..4 and 7 place by cell (a cell's sprite at column * 16 + 8, (row - 20) * 16 + 8); the modes
            // place layer 0 with the well at (2, 30) and layer 8 with it at (80, 92)
            layers[i] = i == 5 ? new Node.Grp(BX + 162, BY + 8, BX - 2, 90)
                    : i == 6 ? new Node.Grp(0, BY + 8, BX - 2, 90)
                    : i == 0 ? new Node.Grp(BX - 2, BY - 30, 164, 360)
                    : i == 8 ? new Node.Grp(0, BY - 92, Kit.SW, Kit.SH + 92) : new Node.Grp(BX - 8, BY - 8, 176, 336);
            // Layer 0 at (78, 10) puts the well at (2, 30) inside it. Layer 8 at (0, -52) puts it
            // at (80, 92), and being SH + 92 tall it reaches the screen bottom.
            r.put(67 + i, layers[i]);
        }
        Node.Text stats = Kit.text(0, 0, Kit.SW, 36, "0:00");
        Node.Text level = Kit.text(0, 370, Kit.SW, 30, "Level");
        r.put(77, stats).put(81, level);
        Node.Grp overlay = new Node.Grp(BX, BY, 160, 320);
        r.put(78, overlay);
        Node.Gif block = Kit.solid(16, 16, Gamelib.WHITE);
        // One 16 x 16 frame at (0, 0) with no offset.
        r.put(83, new Node.Frames(Node.Shorts.records(new short[] {0, 0, 16, 16, 0, 0, 16, 16}), block));
        for (int i = 0; i < 7; i++) {
            r.put(84 + i, Kit.solid(16, 16, PIECE[i]));
        }
        Node.Idx sprite = new Node.Idx(0, 0, 16, 16, blockFrames(Gamelib.WHITE));
        r.put(82, sprite);
        for (int i = 0; i < 4; i++) {
            Node.Grp edge = new Node.Grp(0, 0, 16, 16, new Node.Idx(0, 0, 16, 16, markFrames));
            edge.visible = false;
            r.put(91 + i, edge);
        }
        r.put(97, Kit.font).put(98, Kit.font);
        Kit.scene(r, Kit.softKey(true, "Goal", 15), Kit.softKey(false, "Pause", -16),
                header, holdBox, new Node.Grp(0, 0, Kit.SW, Kit.SH, nextBox), well, shade, title, footer, stats, level, tracker,
                layers[0], layers[1], layers[2], layers[3], layers[4], layers[5], layers[7], layers[8], overlay);
        g.put(r);
    }

    /** A block image: one 16 x 16 frame drawn centred on the sprite's location, a 1-pixel clear edge. */
    static Node.Frames blockFrames(int rgb) {
        byte[] alpha = new byte[16 * 16];
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                // The clear 1-pixel rim leaves a 2-pixel seam between touching blocks.
                alpha[y * 16 + x] = (byte) (x == 0 || y == 0 || x == 15 || y == 15 ? 0 : 255);
            }
        }
        // Four identical records give four frames of the same 16 x 16 image.
        short[] rec = {0, 0, 16, 16, 0, 0, 16, 16, 0, 0, 16, 16, 0, 0, 16, 16};
        return new Node.Frames(Node.Shorts.records(rec), new Node.Gif(16, 16, rgb, alpha));
    }

    /** Shared in-game helpers, links, themes, backgrounds and music banks. */
    static void helpers(Gamelib g) {
        Res r2 = new Res(2, 64, POOL_C + Gamelib.EN, 52);
        Node.Grp bg0 = new Node.Grp(0, 0, Kit.SW, Kit.SH, new Node.Rect(0, 0, Kit.SW, Kit.SH, Gamelib.BLACK));
        Node.Grp bg1 = new Node.Grp(0, 0, Kit.SW, Kit.SH, new Node.Rect(0, 0, Kit.SW, Kit.SH, Gamelib.NAVY));
        g.put(r2.add(new Node.Grp(20, 60, 280, 360), bg0, bg1, Kit.ninePatch(Gamelib.TEAL)));
        Res r44 = new Res(44).add(Kit.still(4), Kit.still(4));
        // Objects 2..9 take PIECE[i % 7], so 7..9 repeat colours 0..2 after the two stills.
        for (int i = 2; i <= 9; i++) {
            r44.add(blockFrames(PIECE[i % 7]));
        }
        g.put(r44);
        g.put(new Res(45).add(Kit.still(4), Kit.still(4)));
        g.put(new Res(46).add(Kit.still(4)));
        // Objects: still 0, white 1, clear 2, grey 3.
        g.put(new Res(47).add(Kit.still(4), blockFrames(Gamelib.WHITE), blank(), blockFrames(Gamelib.GREY)));
        g.put(new Res(48).add(Kit.still(4)));
        g.put(new Res(49).add(Kit.still(4), Kit.still(4)));
        Res r51 = new Res(51);
        Node.Frames[] colours = new Node.Frames[7];
        for (int i = 0; i < 7; i++) {
            colours[i] = blockFrames(PIECE[i]);
        }
        // The modes' own blocks by image (Mover.frameFor): 21 pushed rows, 22 walkers (a disc), 23 special blocks,
        // 25 column bases, 26..29 targets as they take hits, 30 and 31 rain, 32 and 33 spent ones, 34 fixed blocks
        int[] own = {21, 0x909090, 23, Gamelib.PINK, 25, 0xA06030, 26, Gamelib.WHITE, 27, 0xD0D0D0, 28, 0xB0B0B0,
                29, 0x909090, 30, 0x70A0A0, 31, 0x70A0A0, 32, Gamelib.GREY, 33, Gamelib.GREY, 34, 0x606060};
        Node.Frames[] images = new Node.Frames[35];
        // Images 21..34 come from own. 22 is set below, and 24 falls through to colours[3].
        for (int i = 0; i < own.length; i += 2) {
            images[own[i]] = blockFrames(own[i + 1]);
        }
        short[] rec = new short[4 * 8];
        for (int i = 0; i < rec.length; i += 8) {
            // Four frames at (0, 0), 16 x 16. Only indices 2, 3, 6 and 7 of each record are set;
            // the rest stay 0.
            rec[i + 2] = rec[i + 3] = rec[i + 6] = rec[i + 7] = 16;
        }
        // A column base shows its stack's height by frame (ColumnsMode: 0..3)
        images[25] = new Node.Frames(Node.Shorts.records(rec), images[25].texture);
        images[22] = new Node.Frames(Node.Shorts.records(rec), Kit.disc(16, Gamelib.WHITE));
        for (int i = 0; i < 35; i++) {
            // 7..13 are the ghosts of kinds 0..6 (kind + 7): the piece's colour at half brightness
            r51.add(images[i] != null ? images[i]
                    : i / 7 == 1 ? blockFrames(PIECE[i % 7] >> 1 & 0x7F7F7F) : colours[i % 7]);
        }
        // Objects 35..38 follow the 35 images.
        r51.add(blockFrames(Gamelib.GREY), blockFrames(Gamelib.WHITE), blockFrames(0x404040), blockFrames(Gamelib.PINK));
        g.put(r51);
        Res r81 = new Res(81);
        for (int i = 0; i < 23; i++) {
            r81.add(Kit.still(4));
        }
        g.put(r81);
        g.put(new Res(52, 54));
        g.put(new Res(69, 64, POOL_C + Gamelib.EN, 54));
        for (int t = 54; t <= 61; t++) {
            g.put(new Res(t));
        }
        g.put(new Res(15));
        g.put(hud(70, "Time"));
        Res r71 = hud(71, "Goal");
        // hud puts the view at 0 first, so objects.get(0) is that group.
        Node.Grp box = (Node.Grp) r71.objects.get(0);
        // The panel sits under the 44-pixel header group, and the bar at 66..70 lies inside the
        // 80-pixel view.
        Node.Grp panel = new Node.Grp(0, 44, 76, 20);
        Node.Rect bar = new Node.Rect(0, 66, 76, 4, Gamelib.GREEN);
        Node.Text count = Kit.text(0, 44, 76, 20, "0");
        box.kids.add(panel);
        box.kids.add(bar);
        box.kids.add(count);
        g.put(r71.put(7, panel).put(9, bar).put(10, count));
        int[] shades = {0x102040, 0x203010, 0x301020, 0x103030, 0x302810, 0x201030, 0x202020, 0x102828};
        for (int t = 0; t < 8; t++) {
            // Eight backgrounds, 17..24, each chained to 53.
            g.put(new Res(17 + t, 53).add(new Node.Rect(0, 0, Kit.SW, Kit.SH, shades[t])));
        }
        for (int i = 12; i <= 14; i++) {
            // Music banks 12..14, each chained to 15, with three tracks each.
            g.put(new Res(i, 15).add(new Node.Music("game.wav"), new Node.Music("game.wav"), new Node.Music("game.wav")));
        }
    }

    /** HUD box for TimerWidget (70) and GoalBox (71): view, header, two nine-patches, value text. */
    static Res hud(int index, String label) {
        Res r = new Res(index, 69, 64, POOL_C + Gamelib.EN, 54);
        // 70 sits left of the well at x 0 and 71 right of it at BX + 162 = 242. Both are at y 160,
        // under the hold and next boxes.
        boolean left = index == 70;
        Node.Text header = Kit.text(0, 0, 76, 20, label);
        Node.Text value = Kit.text(0, 20, 76, 20, "");
        Node.Grp a = new Node.Grp(0, 0, 76, 44);
        Node.Grp b = new Node.Grp(0, 0, 76, 2);
        Node.Grp view = new Node.Grp(left ? 0 : BX + 162, BY + 120, 76, 80, a, b, header, value);
        r.put(0, view).put(1, header).put(2, a).put(3, Kit.ninePatch(Gamelib.BLUE)).put(4, b)
                .put(5, Kit.ninePatch(Gamelib.TEAL)).put(6, value);
        return r;
    }

    /**
     * Mode tables 25..41 (StateSwitcher keys 0..16): 5 level records of size Integers (speed level, goal time in
     * ms, two rank bounds, mode values), then the mode's extra objects.
     */
    static void modes(Gamelib g) {
        // sizes[key] is exactly 4 plus the length of modeValues for that key; a smaller size would
        // make the arraycopy throw.
        int[] sizes = {5, 7, 7, 7, 8, 5, 8, 8, 8, 9, 6, 8, 5, 6, 5, 8, 7};
        for (int key = 0; key < 17; key++) {
            Res r = new Res(25 + key, modeChain(key));
            int size = sizes[key];
            for (int level = 0; level < 5; level++) {
                int[] rec = new int[size];
                // Speed levels are 1, 3, 5, 7 and 9; goal times run 45000..105000 ms.
                rec[0] = 1 + 2 * level;
                rec[1] = 45000 + 15000 * level;
                // Rank bounds (rank 0 best): played time in ms, lower better; stack height in modes 6 and 9
                rec[2] = key == 6 || key == 9 ? 6 : 20000 + 5000 * level;
                // At level 4 the bounds are 40000 and 75000 ms. Modes 6 and 9 use 6 and 12 rows at
                // every level.
                rec[3] = key == 6 || key == 9 ? 12 : 35000 + 10000 * level;
                // The mode values (rec[4..]) as each mode's class reads them; rows 20..39 are the visible well
                int[] values = modeValues(key, level);
                System.arraycopy(values, 0, rec, 4, values.length);
                for (int i = 0; i < size; i++) {
                    // Level records sit at level * size; key 9 (size 9) fills 0..44.
                    r.put(level * size + i, new Node.Int(rec[i]));
                }
            }
            // Extras must start past 5 * size: key 9's begin at 45, key 1's at 35.
            modeExtras(r, key);
            g.put(r);
        }
        // CountdownTimer (modes 6 and 13): the meter in layer 0 just above the well, its bar 5 (sized 0..159 wide
        // as it fills) and the full mark 6 (shown while the meter holds)
        Res r42 = new Res(42);
        Node[] a = Kit.slot(2, 500), b = Kit.slot(2, 500);
        Node.Grp bar = new Node.Grp(0, 0, 0, 4, new Node.Rect(0, 0, 159, 4, Gamelib.YELLOW));
        // The bar group starts 0 wide and clips its 159-wide rect, so only the filled width shows.
        bar.clip = true;
        Node.Grp full = new Node.Grp(0, 0, 160, 4, new Node.Rect(0, 0, 160, 4, Gamelib.WHITE));
        full.visible = false;
        // Objects are the meter group 0, slots 1..4, bar 5 and full mark 6.
        g.put(r42.add(new Node.Grp(2, 24, 160, 4, new Node.Rect(0, 0, 160, 4, Gamelib.GREY), bar, full), a[0], a[1],
                b[0], b[1], bar, full));
    }

    /** A level's mode values, rec[4..] (level 0..4). */
    static int[] modeValues(int key, int level) {
        // For example, level 4 of key 2 gives {39, 29, 3}. Any other key gets no values.
        switch (key) {
            // ClassicMode: lines to clear
            case 0: return new int[] {3 + level};
            // WalkerMode: lines to clear, the walkers' speed level, walkers
            case 1: return new int[] {2 + level, 1 + level, 2 + level / 2};
            // ColorPathMode: the chain's end rows are drawn from rows rec[5]..rec[4]; highest colour index (rec 36..)
            case 2: return new int[] {39, 37 - 2 * level, 1 + level / 2};
            // DigOutMode: special blocks in rows rec[5]..rec[4], their count
            case 3: return new int[] {36, 33 - level, 1 + (level + 1) / 2};
            // TargetsMode: targets in rows rec[5]..rec[4], their count, hits that break one
            case 4: return new int[] {38, 36 - level, 2 + level / 2, 1 + level / 2};
            // PuzzleMode, LayoutPuzzleMode: the packed puzzle this level plays
            case 5: case 12: return new int[] {level};
            // CountdownMode: a pushed row's column mask is drawn from rec[4]..rec[5] (PlayerField.pushGarbageRow), never
            // all ten columns; rows pushed per countdown lap, countdown duration in ms (whole seconds, at least 1 s)
            case 6: return new int[] {1, 1022, 1, 20000 - 2000 * level};
            // PointsMode: points goal, value lost per row past the grace rows, grace rows, a piece's start value
            case 7: return new int[] {100 + 50 * level, 1, 4 - level / 2, 10};
            // FallThroughMode: garbage in rows rec[5]..rec[4], one a column, their count, lines to clear
            case 8: return new int[] {36 - level, 34 - level, 8 - level, 2 + level / 2};
            // LimitLineMode: the limit line's top row, rows it goes back per settle, per landing and per cleared line,
            // the speed level of its way down
            case 9: return new int[] {24, 1, 1, 2, 1 + level};
            // SidePullMode: lines to clear, piece set 0..2 (kind 1; kinds 1 and 6; also kind 3)
            case 10: return new int[] {2 + level, Math.min(1 + level, 2)};
            // DropInMode: lines to clear, most and fewest blocks a rain drops, pieces between rains
            case 11: return new int[] {3 + level, 2 + level, 1, Math.max(1, 3 - level / 2)};
            // ComboMode: lines to clear, combo meter duration in ms
            case 13: return new int[] {3 + level, 5000 - 500 * level};
            // SwitchMode: lines to clear
            case 14: return new int[] {2 + level};
            // ColumnsMode: column bases in rows rec[5]..rec[4], blocks to stack on each, bases
            case 15: return new int[] {37, 34 - level, 3 + level / 2, 2 + level / 2};
            // BottomRowMode: a pushed row's column mask from rec[4]..rec[5], rows pushed at the start
            case 16: return new int[] {1, 1022, 2 + level};
            default: return new int[0];
        }
    }

    /**
     * These are the helper resources each mode table chains to. Modes 6 and 13 get the countdown
     * meter 42.
     */
    static int[] modeChain(int key) {
        switch (key) {
            case 4: return new int[] {47};
            case 5: case 12: return new int[] {48, 46, 49};
            case 6: case 13: return new int[] {45, 42};
            case 9: return new int[] {46};
            case 11: return new int[] {47};
            case 15: return new int[] {45, 47};
            case 16: return new int[] {45};
            default: return new int[0];
        }
    }

    /**
     * Extra objects per mode key, placed past the level records.
     */
    static void modeExtras(Res r, int key) {
        switch (key) {
            case 1: r.put(35, Kit.still(4)); break;
            case 2: {
                // ColorPathMode: the colours (block images 0..6) in the order levels add them, then by colour the
                // end marks beside the well (43 + colour) and in it (50 + colour)
                int[] order = {0, 5, 3, 6, 2, 4, 1};
                for (int i = 0; i < 7; i++) {
                    r.put(36 + i, new Node.Int(order[i]));
                    r.put(43 + i, triple(PIECE[i])).put(50 + i, triple(PIECE[i]));
                }
                r.put(57, new Node.Int(0));
                break;
            }
            case 5:
                // PuzzleMode: 8 a fixed block, 0..6 a cell to fill with that piece kind (every other cell)
                r.put(25, puzzles(new String[][] {
                    {"3", "8888338888", "8888338888"},
                    {"33", "8338888338", "8338888338"},
                    {"0", "8880000888"},
                    {"300", "3388880000", "3388880000"},
                    {"3000", "0000888888", "0000888833", "0000888833"}}));
                break;
            case 12:
                // LayoutPuzzleMode: 9 an empty cell, 0..6 a cell to fill with that piece kind; nothing else may land
                r.put(25, puzzles(new String[][] {
                    {"3", "9999339999", "9999339999"},
                    {"33", "3399999933", "3399999933"},
                    {"0", "0000999999"},
                    {"03", "9999999933", "0000999933"},
                    {"330", "3333999999", "3333000099"}}));
                break;
            case 3:
                // DigOutMode: the marks under the marked column (layer 8, x set by the code)
                r.put(35, new Node.Rect(0, 412, 18, 10, Gamelib.WHITE)).put(36, new Node.Rect(0, 413, 16, 8, Gamelib.PINK));
                break;
            // TargetsMode: its hit marks (41, and 47's 2) stay beside each target, so they show nothing
            case 4: r.put(40, Kit.still(4)).put(41, blank()).put(42, Kit.still(4)); break;
            case 9: {
                Node[] s = Kit.slot(2, 500);
                // LimitLineMode: the limit line, placed by the code at the middle of its row (layer 8)
                r.put(45, new Node.Grp(BX, BY, 168, 3, new Node.Rect(0, 0, 168, 3, Gamelib.RED))).put(46, s[0])
                        .put(47, s[1]);
                break;
            }
            // SidePullMode: the side walls' colours, kind 6's side (30) and kind 1's (31)
            case 10: r.put(30, triple(PIECE[6])).put(31, triple(PIECE[1])); break;
            case 13: {
                Node[] s = Kit.slot(2, 500);
                r.put(32, s[0]).put(33, s[1]).put(34, new Node.Grp(BX, BY, 160, 20));
                break;
            }
            case 14:
                // SwitchMode: the line between the well's halves (layer 7) and its foot under the well (layer 8)
                r.put(25, new Node.Rect(87, 8, 2, 320, Gamelib.ORANGE)).put(26, new Node.Rect(158, 412, 4, 8, Gamelib.BLUE));
                break;
            case 16:
                // BottomRowMode: 37 marks the open cells of the bottom row, under the well (layer 0)
                r.put(35, Kit.still(4)).put(36, Kit.still(4)).put(37, Kit.frames(Kit.solid(12, 8, Gamelib.GREEN), 1))
                        .put(38, Kit.still(4));
                break;
            default:
                break;
        }
    }

    /**
     * Packed puzzles (PackedLevelReader): a skipped first byte, then per puzzle the piece count n, n piece kinds,
     * the first pattern row c and (20 - c) rows of 10 cells packed two to a byte, high nibble first.
     * Each puzzle: the piece kinds, then its rows down to the floor.
     */
    static Node puzzles(String[][] levels) {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        // The leading byte is the puzzle count, which the reader skips.
        b.write(levels.length);
        for (String[] level : levels) {
            b.write(level[0].length());
            for (char k : level[0].toCharArray()) {
                // Piece kinds are written as single digits, so each must be 0..9.
                b.write(k - '0');
            }
            // The first pattern row is 20 - rows = 21 - level.length, so three rows give 18.
            b.write(21 - level.length);
            String cells = String.join("", java.util.Arrays.copyOfRange(level, 1, level.length));
            for (int i = 0; i < cells.length(); i += 2) {
                // Ten-cell rows keep the cell string even. "33" packs to 0x33 and "83" to 0x83.
                b.write((cells.charAt(i) - '0') << 4 | (cells.charAt(i + 1) - '0'));
            }
        }
        return new Bytes(b.toByteArray());
    }

    /** 41: byte[], a varshort length then the bytes. */
    static final class Bytes extends Node {
        final byte[] v;

        Bytes(byte[] v) {
            super(41);
            this.v = v;
        }

        void write(Res r) {
            r.vs(v.length);
            r.raw(v);
        }
    }

    /** Phase screens 3..9 (card in the middle of the game screen). */
    static void phases(Gamelib g) {
        // 3 failure (FailureCard): group, two texts
        Node.Text f1 = Kit.text(0, 20, 240, 30, "Failed"), f2 = Kit.text(0, 60, 240, 60, "");
        g.put(inGame(3).add(new Node.Grp(40, 140, 240, 160, f1, f2), f1, f2));
        // 5 intro card (IntroCard): group, texts 1, 3, 6, 7, counters 4, 5
        Node.Frames digits = Kit.frames(Kit.solid(12, 12, Gamelib.WHITE), 10);
        Node.Text t1 = Kit.text(0, 10, 240, 30, ""), t3 = Kit.text(0, 50, 240, 60, ""),
                t6 = Kit.text(0, 120, 120, 20, ""), t7 = Kit.text(120, 120, 120, 20, "");
        // Both counters use the ten 12 x 12 digit frames.
        Node.Idx c4 = new Node.Idx(20, 150, 12, 12, digits), c5 = new Node.Idx(200, 150, 12, 12, digits);
        t3.multiline = true;
        Res r5 = inGame(5).add(new Node.Grp(40, 120, 240, 180, t1, t3, t6, t7, c4, c5));
        g.put(r5.put(1, t1).put(3, t3).put(4, c4).put(5, c5).put(6, t6).put(7, t7));
        // 6 retry or quit (RetryCard): group, list (the code hides it), the two buttons the code puts below it
        Node.Cell retry = Kit.cell(0, 0, 200, 40, "Retry", 3), quit = Kit.cell(0, 0, 200, 40, "Quit", 4);
        Node.Menu list = Kit.menu(20, 20, 200, 100, retry, quit);
        list.kids.add(Kit.arrows(list, 200));
        Node.Cell retryButton = new Node.Cell(0, 0, 100, 36, 3, new Node.Rect(0, 0, 100, 36, Gamelib.GREEN),
                Kit.text(0, 0, 100, 36, "Retry"));
        Node.Cell quitButton = new Node.Cell(0, 0, 100, 36, 4, new Node.Rect(0, 0, 100, 36, Gamelib.RED),
                Kit.text(0, 0, 100, 36, "Quit"));
        g.put(inGame(6).add(new Node.Grp(0, 0, 280, 360, list, retryButton, quitButton), list, retryButton, quitButton));
        // 7 success (BoardScreen): group, text 1, group 3, text 4, texts 5..21
        Node.Text s1 = Kit.text(0, 20, 240, 30, "Well done"), s4 = Kit.text(0, 100, 240, 30, "");
        Node.Grp plus = new Node.Grp(0, 60, 240, 30);
        Res r7 = inGame(7).add(new Node.Grp(40, 140, 240, 160, s1, plus, s4), s1);
        r7.put(3, plus).put(4, s4);
        for (int i = 5; i <= 21; i++) {
            r7.put(i, new Node.Str("Bonus"));
        }
        g.put(r7);
        // 8 run summary (RunSummary): group, card list, group, curve
        Node.Text sum = Kit.text(0, 0, 240, 200, "");
        Node.Cards sumBox = Kit.textBox(10, 40, 240, 200, sum);
        Node.Grp sumRow = new Node.Grp(0, 0, 240, 20);
        // BoardLayout 86 (MenuRes): the summary suffix is entry 39 for no rank (-1), else 41 + rank 0 (best)..2
        g.lib.get(86).put(39, new Node.Str("Failed")).put(41, new Node.Str("Gold")).put(42, new Node.Str("Silver"))
                .put(43, new Node.Str("Bronze"));
        // Chained to 86, 64, pool C and helper 2.
        g.put(new Res(8, 86, 64, POOL_C + Gamelib.EN, 2).add(new Node.Grp(30, 80, 260, 300, sumBox, sumRow), sumBox,
                sumRow, Kit.still(4)));
        // 9 goal reminder (HintCard): group, texts 1, 3
        Node.Text o1 = Kit.text(0, 20, 240, 30, ""), o3 = Kit.text(0, 60, 240, 60, "");
        o3.multiline = true;
        g.put(inGame(9).add(new Node.Grp(40, 140, 240, 160, o1, o3), o1).put(3, o3));
        // 4 challenge summary (ChallengeSummary): group, title, card list, new-best text 3, rows of the game names 4..6 and
        // their medals 7..9, star group 11 (the stars at x 122), medal names 14..16 (rank 0 best), mode names 17..33
        Node.Text m1 = Kit.text(0, 10, 280, 30, "Results"), m3 = Kit.text(0, 196, 280, 24, "New best");
        Node.Text mc = Kit.text(0, 0, 260, 110, "");
        Node.Cards mBox = Kit.textBox(10, 44, 260, 110, mc);
        Node.Grp m11 = new Node.Grp(0, 166, 280, 24);
        Node.Text[] m = new Node.Text[6];
        Node.Grp mg = new Node.Grp(0, 40, 280, 230, new Node.Rect(0, 0, 280, 230, Gamelib.NAVY), m1, mBox, m3, m11);
        for (int i = 0; i < 6; i++) {
            // Two columns of three rows at y 50, 80 and 110: names at x 10, medals at x 170.
            m[i] = Kit.text(i < 3 ? 10 : 170, 50 + 30 * (i % 3), i < 3 ? 160 : 100, 24, "");
            mg.kids.add(m[i]);
        }
        Res r4 = new Res(4, 84, 64, POOL_C + Gamelib.EN).add(mg, m1, mBox, m3);
        for (int i = 0; i < 6; i++) {
            r4.put(4 + i, m[i]);
        }
        r4.put(11, m11);
        String[] medals = {"Gold", "Silver", "Bronze"};
        // 14..16 hold medal names and 17..33 the 17 mode names, so MenuRes.MODES needs at least 17
        // entries.
        for (int i = 14; i <= 33; i++) {
            r4.put(i, new Node.Str(i >= 17 ? MenuRes.MODES[i - 17] : medals[i - 14]));
        }
        g.put(r4);
    }

    /** PauseOverlay (pause): group, list of rows, two nine-patches. */
    static void pausePanel(Gamelib g) {
        Res r = inGame(77);
        String[] rows = {"Resume", "Restart", "Options", "Quit"};
        // Codes by row are Resume 13, Restart 12, Options -17 and Quit -21.
        int[] codes = {13, 12, -17, -21};
        // Rows of kind -3: PauseOverlay.show and the highlight set each row's mark (child 0) from 93.
        Node.Cell[] items = new Node.Cell[rows.length];
        for (int i = 0; i < rows.length; i++) {
            items[i] = new Node.Cell(0, 0, 200, 40, codes[i], Kit.mark(40), Kit.text(0, 0, 200, 40, rows[i]));
            items[i].kind = -3;
        }
        Node.Menu list = Kit.menu(60, 140, 200, 200, items);
        list.nav = 2;
        list.vertical = true;
        list.kids.add(Kit.arrows(list, 200));
        // Patches take 2/3 and 4/5, which leaves 0 for the panel and 1 for the list.
        Node.Grp a = patch(r, 2, 40, 120, 240, 240, Gamelib.PURPLE);
        Node.Grp b = patch(r, 4, 50, 130, 220, 220, Gamelib.NAVY);
        // The backdrop stops KEY_H short of the bottom, leaving the soft-key strip uncovered.
        r.put(0, new Node.Grp(0, 0, Kit.SW, Kit.SH, new Node.Rect(0, 0, Kit.SW, Kit.SH - Kit.KEY_H, Gamelib.BLACK), a, b, list));
        g.put(r.put(1, list));
    }

    /** A frame table of one clear 16 x 16 frame. */
    static Node.Frames blank() {
        // A new byte array is all zero, so every pixel is fully clear whatever the colour.
        return new Node.Frames(Node.Shorts.records(new short[] {0, 0, 16, 16, 0, 0, 16, 16}),
                new Node.Gif(16, 16, Gamelib.WHITE, new byte[16 * 16]));
    }

    static Triple triple(int rgb) {
        // For example, 0xA06030 gives 160, 96 and 48.
        return new Triple(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255);
    }

    /** 20: ShortTriple, three unsigned bytes (a colour). */
    static final class Triple extends Node {
        final int a, b, c;

        Triple(int a, int b, int c) {
            super(20);
            this.a = a;
            this.b = b;
            this.c = c;
        }

        void write(Res r) {
            // Each component goes out as one byte, 0..255.
            r.b(a);
            r.b(b);
            r.b(c);
        }
    }
}

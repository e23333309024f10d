import java.util.Arrays;

/** Shared builders: textures and frame tables, curves, slot pairs, texts, cells, scene header, menu list, text box, pools. */
final class Kit {
    /**
     * The screen is portrait, 320 by 480. Soft keys are 100 by 40 and sit at y 440.
     */
    static final int SW = 320, SH = 480, KEY_W = 100, KEY_H = 40;
    static Node.Font font, markFont;

    /** A plain solid rectangle texture. */
    static Node.Gif solid(int w, int h, int rgb) {
        byte[] alpha = new byte[w * h];
        // Alpha 255 makes every pixel fully opaque.
        Arrays.fill(alpha, (byte) 255);
        return new Node.Gif(w, h, rgb, alpha);
    }

    /** A plain solid disc texture (transparent outside the circle). */
    static Node.Gif disc(int d, int rgb) {
        byte[] alpha = new byte[d * d];
        // c is the pixel-grid centre and r2 the squared radius. For d = 32, c = 15.5 and r2 = 256:
        // pixel (0, 15) gives 240.5 and is inside, corner (0, 0) gives 480.5 and is outside.
        double c = (d - 1) / 2.0, r2 = d * d / 4.0;
        for (int y = 0; y < d; y++) {
            for (int x = 0; x < d; x++) {
                alpha[y * d + x] = (byte) ((x - c) * (x - c) + (y - c) * (y - c) <= r2 ? 255 : 0);
            }
        }
        return new Node.Gif(d, d, rgb, alpha);
    }

    /** FrameTable of n frames, each the whole texture: srcX, srcY, w, h, dx, dy, W, H. */
    static Node.Frames frames(Node.Gif texture, int n) {
        short[] rec = new short[n * 8];
        for (int i = 0; i < n; i++) {
            // Eight shorts per frame; every frame is identical and covers the whole texture.
            short[] one = {0, 0, (short) texture.w, (short) texture.h, 0, 0, (short) texture.w, (short) texture.h};
            System.arraycopy(one, 0, rec, i * 8, 8);
        }
        return new Node.Frames(Node.Shorts.records(rec), texture);
    }

    /** Nine-patch skin (NinePatchRenderer): corners, edges and centre, all one solid 8x8 texture. */
    static Node.Frames ninePatch(int rgb) {
        return frames(solid(8, 8, rgb), 9);
    }

    /** Constant curve (CurveTable): 1 key at time 0, the given number of zero values, step mode, no period. */
    static Node.Shorts still(int values) {
        // 8 header shorts then the values, so still(2) is 10 shorts with both values 0.
        short[] c = new short[8 + values];
        c[0] = 1;
        c[1] = (short) values;
        c[2] = 2;
        c[6] = -1;
        return Node.Shorts.curve(c);
    }

    /** AnimationSlots slot pair: a ClipRegionList of still PackedFrames (no target) and its duration. */
    static Node[] slot(int members, int duration) {
        Node[] tweens = new Node[members];
        for (int i = 0; i < members; i++) {
            tweens[i] = new Node.Tween(1, still(2));
        }
        return new Node[] {new Node.Clips(tweens), new Node.Int(duration)};
    }

    static Node.Text text(int x, int y, int w, int h, String s) {
        return new Node.Text(x, y, w, h, s, font, 1);
    }

    /** Mark of a cell of kind -2 or -3 (child 0): EventHandler.updateLabel sets it to 93's unmarked or marked text. */
    static Node.Text mark(int h) {
        return new Node.Text(0, 0, 24, h, "", markFont, 1);
    }

    /** A ToggleCell with its label as child 0; the code is what pressing it runs. */
    static Node.Cell cell(int x, int y, int w, int h, String label, int code, Node.El... more) {
        // The label is always child 0, and any extra children follow it.
        Node.Cell c = new Node.Cell(x, y, w, h, code, text(0, 0, w, h, label));
        c.kids.addAll(Arrays.asList(more));
        return c;
    }

    /** Soft key at the bottom left or right; code 0 leaves it hidden. */
    static Node.Cell softKey(boolean left, String label, int code) {
        // A left key sits at x 0 and a right key at x 220.
        Node.Cell c = cell(left ? 0 : SW - KEY_W, SH - KEY_H, KEY_W, KEY_H, label, code);
        c.visible = code != 0;
        return c;
    }

    /** Scene header: 0 the dialog (full screen, content then the two soft keys), 1 and 2 the soft keys. */
    static Res scene(Res r, Node.Cell keyA, Node.Cell keyB, Node.El... content) {
        Node.Grp dialog = new Node.Grp(0, 0, SW, SH, content);
        dialog.kids.add(keyA);
        dialog.kids.add(keyB);
        // The key nodes are both children of the dialog and objects 1 and 2.
        return r.put(0, dialog).put(1, keyA).put(2, keyB);
    }

    /** Menu list: child 0 the item group (owner), child 1 added by the caller; the items are the cards. */
    static Node.Menu menu(int x, int y, int w, int h, Node.Cell... items) {
        Node.Grp owner = new Node.Grp(0, 0, w, h, items);
        owner.clip = true;
        Node.Menu m = new Node.Menu(x, y, w, h, owner);
        // The item group is both child 0 and the owner, and each item is both a child of the owner
        // and a card.
        m.owner = owner;
        m.cards.addAll(Arrays.asList(items));
        return m;
    }

    /**
     * Group of the two scroll arrows (child 1 of a list that RowLayout or ItemLayouter lays out), along the list's
     * bottom: ItemLayouter moves them beside the item itself, RowLayout leaves them where they are unless the rows
     * overflow (then it puts them at the bottom too), so they never cover the first row.
     */
    static Node.Grp arrows(Node.Cards list, int w) {
        // This sets the list's left and right cells as a side effect; the caller must still add
        // the returned group to the list. Arrow codes are 0.
        list.left = cell(0, 0, 24, 24, "<", 0);
        list.right = cell(w - 24, 0, 24, 24, ">", 0);
        return new Node.Grp(0, list.h - 24, w, 24, list.left, list.right);
    }

    /**
     * Scroll arrows of a vertical list at its bottom right: child 0 "^" (back up), child 1 "v" (on down). TextCardLayout
     * makes child 1 the forward (left) scroll cell and leaves the group where it is unless the text overflows (then
     * it moves it to the bottom), so at the bottom the arrows stay clear of the text's first line.
     */
    static Node.Grp vArrows(Node.Cards list, int w, int h) {
        // With w = 280, the arrows sit at x 224 and 252.
        Node.Cell up = cell(w - 56, 0, 24, 24, "^", 0), down = cell(w - 28, 0, 24, 24, "v", 0);
        list.left = down;
        list.right = up;
        return new Node.Grp(0, h - 24, w, 24, up, down);
    }

    /** Text box: a vertical CardList whose owner holds one multiline text card, with scroll arrows at the bottom right. */
    static Node.Cards textBox(int x, int y, int w, int h, Node.Text card) {
        card.multiline = true;
        Node.Grp owner = new Node.Grp(0, 0, w, h, card);
        owner.clip = true;
        Node.Cards box = new Node.Cards(98, x, y, w, h, owner);
        box.kids.add(vArrows(box, w, h));
        box.vertical = true;
        box.owner = owner;
        box.cards.add(card);
        return box;
    }

    /** The languages' codes by copy (LanguageMenu: de, en, es, fr, it). */
    static final String[] LANGUAGE = {"DE", "EN", "ES", "FR", "IT"};

    /** Language lang's copy of a pool: every text ends in the language's code, so a change of language shows (English plain). */
    static Res language(Res pool, int lang) {
        for (int i = 0; i < pool.objects.size(); i++) {
            // This changes the pool in place; EN texts stay as they are.
            if (lang != Gamelib.EN && pool.objects.get(i) instanceof Node.Str) {
                pool.objects.set(i, new Node.Str(((Node.Str) pool.objects.get(i)).s + " " + LANGUAGE[lang]));
            }
        }
        return pool;
    }

    /** Text pool: count strings "<name> <i>", with the known ones given as (index, text) pairs. */
    static Res pool(int index, int chain, int count, String name, Object... known) {
        // A negative chain means a pool with no chain.
        Res r = chain < 0 ? new Res(index) : new Res(index, chain);
        for (int i = 0; i < count; i++) {
            r.add(new Node.Str(name + " " + i));
        }
        // The known values must alternate Integer index and String text. A wrong type throws
        // ClassCastException, and an odd length throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < known.length; i += 2) {
            r.put((Integer) known[i], new Node.Str((String) known[i + 1]));
        }
        return r;
    }
}

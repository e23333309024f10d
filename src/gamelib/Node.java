import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A value with an ObjectReader type tag; one writer per type, fields in the order each readFrom reads them. */
abstract class Node {
    final int type;

    /**
     * The type byte is written by Res.obj, and only for explicit slots; an implicit slot carries
     * no type.
     */
    Node(int type) {
        this.type = type;
    }

    abstract void write(Res r);

    /** 5: Integer, 4 bytes. */
    static final class Int extends Node {
        final int v;

        Int(int v) {
            super(5);
            this.v = v;
        }

        void write(Res r) {
            r.i32(v);
        }
    }

    /** 1: Boolean, 1 byte. */
    static final class Bool extends Node {
        final boolean v;

        Bool(boolean v) {
            super(1);
            this.v = v;
        }

        void write(Res r) {
            r.bool(v);
        }
    }

    /** 35: ByteString (readFrom): varshort length, then the bytes with their closing NUL. */
    static final class Str extends Node {
        final String s;

        Str(String s) {
            super(35);
            this.s = s;
        }

        void write(Res r) {
            // ISO-8859-1 gives one byte per char, so copying to length + 1 adds exactly the
            // closing NUL. For example, "New" writes length 4, then N, e, w, 0. Characters outside
            // Latin-1 become '?'.
            byte[] b = Arrays.copyOf(s.getBytes(StandardCharsets.ISO_8859_1), s.length() + 1);
            r.vs(b.length);
            r.raw(b);
        }
    }

    /** 52: short[] in records of 8 (ShortArrays), count of records first; 89: curve (CurveTable), count of shorts first. */
    static final class Shorts extends Node {
        final short[] v;

        Shorts(int type, short[] v) {
            super(type);
            this.v = v;
        }

        static Shorts records(short[] v) {
            return new Shorts(52, v);
        }

        static Shorts curve(short[] v) {
            return new Shorts(89, v);
        }

        void write(Res r) {
            // Type 52 writes the record count and type 89 the short count, so 16 shorts give 2 or
            // 16. Every short fits a varshort.
            r.vs(type == 52 ? v.length / 8 : v.length);
            for (short s : v) {
                r.vs(s);
            }
        }
    }

    /** 91: PngImage, raw A8 (format 0xC300) with a tint colour and no ChunkHeader. */
    static final class Gif extends Node {
        final int w, h, rgb;
        final byte[] alpha;

        Gif(int w, int h, int rgb, byte[] alpha) {
            super(91);
            this.w = w;
            this.h = h;
            this.rgb = rgb;
            this.alpha = alpha;
        }

        void write(Res r) {
            r.bool(true);
            r.bool(true);
            r.b(rgb >> 16);
            r.b(rgb >> 8);
            r.b(rgb);
            // No length goes before the alpha bytes; boardLayout passes exactly w times h of them
            // (48 by 24 = 1152).
            r.vs(w);
            r.vs(h);
            r.i32(0xC300);
            r.raw(alpha);
            // The payload always ends with a null object slot (tag 1).
            r.obj(null, false);
        }
    }

    /** 37: FrameTable: records (implicit 52, may be null), texture (explicit). */
    static final class Frames extends Node {
        final Shorts records;
        final Node texture;

        Frames(Shorts records, Node texture) {
            super(37);
            this.records = records;
            this.texture = texture;
        }

        void write(Res r) {
            // This slot is implicit, with no type byte: a null writes tag 1, and a record table
            // writes tag 0 and then its payload.
            r.obj(records, false);
            r.obj(texture, true);
        }
    }

    /** 51: BitmapFont: glyph records (implicit 52), char map length, 3 metric bytes. */
    static final class Glyphs extends Node {
        final Shorts glyphs;
        final int mapLength;
        final byte[] metrics;

        Glyphs(Shorts glyphs, int mapLength, byte[] metrics) {
            super(51);
            this.glyphs = glyphs;
            this.mapLength = mapLength;
            this.metrics = metrics;
        }

        void write(Res r) {
            r.obj(glyphs, false);
            r.vs(mapLength);
            r.raw(metrics);
        }
    }

    /** 36: TextFont (a font): renderer (BitmapFont), FrameTable whose records the font replaces. */
    static final class Font extends Node {
        final Glyphs renderer;
        final Frames sheet;

        Font(Glyphs renderer, Frames sheet) {
            super(36);
            this.renderer = renderer;
            this.sheet = sheet;
        }

        void write(Res r) {
            r.obj(renderer, true);
            r.obj(sheet, true);
        }
    }

    /** Element base (no tag of its own): x, y, w, h, flags (bit 0 visible). */
    abstract static class El extends Node {
        final int x, y, w, h;
        boolean visible = true;

        El(int type, int x, int y, int w, int h) {
            super(type);
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        void write(Res r) {
            r.vs(x);
            r.vs(y);
            r.vs(w);
            r.vs(h);
            // Only bit 0 is ever set.
            r.b(visible ? 1 : 0);
        }
    }

    /** 68: Group: origin, clip, layout mode, children (inline, explicit). */
    static class Grp extends El {
        final List<El> kids = new ArrayList<>();
        boolean clip;

        Grp(int x, int y, int w, int h, El... kids) {
            this(68, x, y, w, h, kids);
        }

        Grp(int type, int x, int y, int w, int h, El... kids) {
            super(type, x, y, w, h);
            this.kids.addAll(Arrays.asList(kids));
        }

        void write(Res r) {
            super.write(r);
            // The origin is always (0, 0) and the layout mode is always 0.
            r.vs(0);
            r.vs(0);
            r.bool(clip);
            r.b(0);
            // Children use explicit slots, since one group holds elements of several types.
            r.vs(kids.size());
            for (El k : kids) {
                r.obj(k, true);
            }
        }
    }

    /** 97: ToggleCell: Group, linked cell, active, kind, slot number (the command code), animated. */
    static final class Cell extends Grp {
        final int code;
        int kind = -1;

        Cell(int x, int y, int w, int h, int code, El... kids) {
            super(97, x, y, w, h, kids);
            this.code = code;
        }

        void write(Res r) {
            super.write(r);
            r.obj(null, true);
            r.bool(true);
            // kind is written as one byte, so the default -1 becomes 0xFF.
            r.b(kind);
            // code must fit a varshort, -32768 to 32767, or Out.vs throws.
            r.vs(code);
            r.bool(false);
        }
    }

    /** 98: CardList: Group, scroll cells, owner, vertical, centred, count, capacity, cards (references). */
    static class Cards extends Grp {
        Cell left, right;
        Grp owner;
        boolean vertical, centered;
        final List<El> cards = new ArrayList<>();

        Cards(int type, int x, int y, int w, int h, El... kids) {
            super(type, x, y, w, h, kids);
        }

        void write(Res r) {
            // The children come first, so a card that is also a child is already written and its
            // card slot becomes a back-reference.
            super.write(r);
            r.obj(left, true);
            r.obj(right, true);
            r.obj(owner, true);
            r.bool(vertical);
            r.bool(centered);
            // The count and the capacity are both the current size.
            r.i32(cards.size());
            r.i32(cards.size());
            for (El c : cards) {
                r.obj(c, true);
            }
        }
    }

    /** 96: SelectableList: CardList, selection int (-1: none), navigation flags. */
    static final class Menu extends Cards {
        int nav = 3;

        Menu(int x, int y, int w, int h, El... kids) {
            super(96, x, y, w, h, kids);
        }

        void write(Res r) {
            super.write(r);
            // The selection is always -1, so no item starts selected.
            r.i32(-1);
            r.b(nav);
        }
    }

    /** 53: ImageSprite: Element, image (explicit), tiling flags, alpha. */
    static class Img extends El {
        final Node image;

        Img(int type, int x, int y, int w, int h, Node image) {
            super(type, x, y, w, h);
            this.image = image;
        }

        Img(int x, int y, Gif image) {
            this(53, x, y, image.w, image.h, image);
        }

        void write(Res r) {
            super.write(r);
            r.obj(image, true);
            r.b(0);
            r.b(255);
        }
    }

    /** 90: IndexedSprite: ImageSprite without image, frame table (explicit), frame index. */
    static final class Idx extends Img {
        final Frames model;
        int index;

        Idx(int x, int y, int w, int h, Frames model) {
            // The null image writes tag 1 in the ImageSprite part.
            super(90, x, y, w, h, null);
            this.model = model;
        }

        void write(Res r) {
            super.write(r);
            r.obj(model, true);
            r.i32(index);
        }
    }

    /** 76: ColorRect, a solid rectangle: Element, alpha, highlighted, r g b. */
    static final class Rect extends El {
        final int rgb;

        Rect(int x, int y, int w, int h, int rgb) {
            super(76, x, y, w, h);
            this.rgb = rgb;
        }

        void write(Res r) {
            super.write(r);
            // Always fully opaque and not highlighted.
            r.b(255);
            r.bool(false);
            r.b(rgb >> 16);
            r.b(rgb >> 8);
            r.b(rgb);
        }
    }

    /** 71: WrappedTextField: Element, text (implicit 35), font (implicit 36), align, alpha (varshort), multiline. */
    static final class Text extends El {
        final Str text;
        final Font font;
        final int align;
        boolean multiline;

        Text(int x, int y, int w, int h, String text, Font font, int align) {
            super(71, x, y, w, h);
            this.text = new Str(text);
            this.font = font;
            this.align = align;
        }

        void write(Res r) {
            super.write(r);
            // Both slots are implicit. A font node written earlier in the resource still becomes a
            // back-reference here.
            r.obj(text, false);
            r.obj(font, false);
            r.b(align);
            r.vs(255);
            r.bool(multiline);
        }
    }

    /** 85: EntityGroup: time, active, speed (16.16), members (explicit). */
    static class Ents extends Node {
        final List<Node> members = new ArrayList<>();

        Ents(Node... members) {
            this(85, members);
        }

        Ents(int type, Node... members) {
            super(type);
            this.members.addAll(Arrays.asList(members));
        }

        void write(Res r) {
            r.i32(0);
            r.bool(false);
            // 65536 is 1.0 in 16.16 fixed point; the time starts at 0 and the group starts
            // inactive.
            r.i32(65536);
            r.i32(members.size());
            for (Node m : members) {
                r.obj(m, true);
            }
        }
    }

    /** 86: ClipRegionList: EntityGroup, then (start, length) per member; length 32767 is open. */
    static final class Clips extends Ents {
        Clips(Node... members) {
            super(86, members);
        }

        void write(Res r) {
            super.write(r);
            // This counts shorts, two per member: 3 members write 6, then (0, 32767) three times.
            r.vs(members.size() * 2);
            for (int i = 0; i < members.size(); i++) {
                r.vs(0);
                r.vs(32767);
            }
        }
    }

    /** 88: PackedFrame: target (explicit, may be null), message, absolute flag, curve (implicit 89). */
    static final class Tween extends Node {
        final int message;
        final Shorts curve;
        El target;
        boolean absolute;

        Tween(int message, Shorts curve) {
            super(88);
            this.message = message;
            this.curve = curve;
        }

        void write(Res r) {
            r.obj(target, true);
            r.i32(message);
            r.bool(absolute);
            r.obj(curve, false);
        }
    }

    /** 83: ProfileData, a music file name: one header byte that load skips, then the ByteString payload. */
    static final class Music extends Node {
        final Str name;

        Music(String name) {
            super(83);
            this.name = new Str(name);
        }

        void write(Res r) {
            r.b(0);
            // The name goes through Str.write, not Res.obj, so it gets no slot tag and takes no
            // pending index.
            name.write(r);
        }
    }
}

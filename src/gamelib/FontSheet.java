import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Rasterises printable ASCII (32..126) of a TrueType font with java.awt into one A8 glyph sheet
 * (one row, a cell per glyph, line height tall) and builds the BitmapFont glyph records:
 * srcX, srcY, w, h, dx, dy, advance, char code, sorted by code.
 */
final class FontSheet {
    /**
     * The range holds 95 characters, so there are 95 cells and 95 records.
     */
    static final int FIRST = 32, LAST = 126, GAP = 2;

    static Node.Font load(String ttf, float size, int rgb) throws Exception {
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File(ttf)).deriveFont(size);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = probe.createGraphics().getFontMetrics(font);
        int ascent = fm.getAscent(), height = ascent + fm.getDescent();
        int count = LAST - FIRST + 1, width = 0;
        int[] advance = new int[count];
        for (int i = 0; i < count; i++) {
            // A glyph with no width still gets a one-pixel cell, so every srcX is distinct and the
            // sheet is at least 95 pixels wide.
            advance[i] = Math.max(1, fm.charWidth((char) (FIRST + i)));
            width += advance[i];
        }

        BufferedImage sheet = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(Color.WHITE);
        short[] records = new short[count * 8];
        for (int i = 0, x = 0; i < count; x += advance[i], i++) {
            // The clip keeps a glyph that overhangs its advance from painting into the next cell.
            g.setClip(x, 0, advance[i], height);
            g.drawString(String.valueOf((char) (FIRST + i)), x, ascent);
            // Each cell is the glyph's full advance by the line height, drawn with no offset, so
            // dx and dy stay 0.
            short[] rec = {(short) x, 0, (short) advance[i], (short) height, 0, 0, (short) advance[i], (short) (FIRST + i)};
            System.arraycopy(rec, 0, records, i * 8, 8);
        }
        g.dispose();

        byte[] alpha = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Glyphs are drawn in white, so only the alpha byte is kept; the colour comes from
                // rgb.
                alpha[y * width + x] = (byte) (sheet.getRGB(x, y) >>> 24);
            }
        }
        // metrics: [1] line pitch, [2] gap below a line (pitch - gap = glyph row height)
        byte[] metrics = {0, (byte) (height + GAP), GAP};
        Node.Glyphs glyphs = new Node.Glyphs(Node.Shorts.records(records), count + 2, metrics);
        return new Node.Font(glyphs, new Node.Frames(null, new Node.Gif(width, height, rgb, alpha)));
    }
}

/*
 * Runs a mode in which a path of one chosen color must join two board rows. loadResources reads
 * per-level row bounds and a list of color codes, initGame picks rowA, rowB and colorCode from
 * them, and attachScreen draws markers at both rows. onStart checks the end cells and asks the
 * board for a path between them; a found path sets ready, which updateGameOver copies into
 * gameOver, and its length drives a one-time effect in onSettle. New pieces take random codes from
 * the same list, which cleanup drops along with the markers.
 */
package unnamed;

public final class ColorPathMode extends PlayerField {

    /**
     * Head of the linked path returned by the board's search; stays null until onStart finds one.
     */
    public PathNode chain;
    /**
     * Set once a path is found and never cleared in this class, so gameOver stays true from then
     * on.
     */
    public boolean ready;
    public ColorRect leftLabel;
    public ColorRect rightLabel;
    public ColorRect leftBadge;
    public ColorRect rightBadge;
    public byte[] colorCodes = null;
    public int rowRangeMin = -1;
    public int rowRangeMax = -1;
    public int rowA = -1;
    public int rowB = -1;
    /**
     * Highest valid index into colorCodes, which loadResources sizes at codeIndex + 1.
     */
    public int codeIndex = -1;
    public byte colorCode = -1;
    public int chainLength;

    public ColorPathMode() {
        resourceId = 884763;
        rankMode = 2;
    }

    private void buildLabels() {
        // Converts a board row to a screen y with 16 pixels per row; for rowA 30 this gives 412 -
        // 160 - 1 = 251, and the label starts one pixel lower at 252.
        int y1 = 412 - (40 - this.rowA) * 16 - 1;
        int y2 = 412 - (40 - this.rowB) * 16 - 1;
        // The palette entry is picked by offsetting colorCode, so the label tint follows the
        // chosen color.
        short[] palette = ShortTriple.castTriple(this.resource.reader.getObject(this.colorCode + 43));
        this.leftLabel = new ColorRect();
        this.leftLabel.setColor(palette);
        this.leftLabel.setBounds((short)77, (short)(y1 + 1), (short)2, (short)15);
        this.renderQueue.attachSlot(this.leftLabel, (byte)8);
        this.rightLabel = new ColorRect();
        this.rightLabel.setColor(palette);
        this.rightLabel.setBounds((short)240, (short)(y2 + 1), (short)2, (short)15);
        this.renderQueue.attachSlot(this.rightLabel, (byte)8);
    }

    /**
     * Each marker is detached from its container and nulled; the null checks make a repeated call
     * do nothing.
     */
    private void releaseSprites() {
        if (this.leftLabel != null) {
            this.leftLabel.setContainer(null);
            this.leftLabel = null;
        }
        if (this.rightLabel != null) {
            this.rightLabel.setContainer(null);
            this.rightLabel = null;
        }
        if (this.leftBadge != null) {
            this.leftBadge.setContainer(null);
            this.leftBadge = null;
        }
        if (this.rightBadge != null) {
            this.rightBadge.setContainer(null);
            this.rightBadge = null;
        }
    }

    private void buildBadges() {
        short[] palette = ShortTriple.castTriple(this.resource.reader.getObject(this.colorCode + 50));
        this.leftBadge = new ColorRect();
        this.leftBadge.setColor(palette);
        // Badge y is (row - 20) * 16 + 8, so rowA 30 gives 168; badges sit in render slot 1, the
        // labels in slot 8.
        this.leftBadge.setBounds((short)8, (short)((this.rowA - 20) * 16 + 8), (short)15, (short)15);
        this.renderQueue.attachSlot(this.leftBadge, (byte)1);
        this.rightBadge = new ColorRect();
        this.rightBadge.setColor(palette);
        this.rightBadge.setBounds((short)152, (short)((this.rowB - 20) * 16 + 8), (short)15, (short)15);
        this.renderQueue.attachSlot(this.rightBadge, (byte)1);
    }

    private void measureChain() {
        PathNode node = this.chain;
        int count = 0;
        while (node != null) {
            ++count;
            node = node.next;
        }
        this.chainLength = count;
    }

    public final boolean canDropFurther() {
        return false;
    }

    public final boolean canSwapHold() {
        return false;
    }

    public final void onSettle() {
        super.onSettle();
        // Fires only for chains of 1 to 15 nodes, and resetting chainLength stops it firing again
        // on later settles until onStart measures a new chain.
        if (this.chainLength > 0 && this.chainLength <= 15) {
            Effects.trigger();
        }
        this.chainLength = 0;
    }

    public final void onStart() {
        // The path ends are column 9 of rowB and column 0 of rowA; an empty end passes, but a
        // block of another color sets actionCode 7 and skips the search.
        Mover blockB = this.board.getRow(this.rowB).getSlot(9);
        Mover blockA = this.board.getRow(this.rowA).getSlot(0);
        if ((blockB != null && blockB.getFrame() != this.colorCode) || (blockA != null && blockA.getFrame() != this.colorCode)) {
            this.actionCode = 7;
            return;
        }
        // A null result leaves ready and chainLength unchanged.
        this.chain = this.board.findPath(9, this.rowB, 0, this.rowA, this.colorCode);
        if (this.chain != null) {
            this.measureChain();
            this.ready = true;
        }
    }

    public final byte getScoreboardMode() {
        return 7;
    }

    public final void attachScreen(final PlayScene screen) {
        super.attachScreen(screen);
        // Both builders read rowA, rowB and colorCode, using the values initGame picked.
        this.buildBadges();
        this.buildLabels();
    }

    public final void updateGameOver() {
        this.gameOver = this.ready;
    }

    public final void loadSprites() {
        super.loadSprites();
    }

    public final int getKind() {
        return 2;
    }

    public final int getNameTextId() {
        return 42;
    }

    public final void onPieceAdded(final Piece piece) {
        // Draws from the whole code list, so a piece's color can differ from the target colorCode.
        piece.setShape(this.colorCodes[RandomUtil.randomShortRange((short)0, (short)this.codeIndex)]);
    }

    public final byte getPieceKind(final Piece piece) {
        return piece.getCells().getFrame();
    }

    public final int getGoalTextId() {
        return 43;
    }

    public final int getHintTextId() {
        return 44;
    }

    public final ByteString getGoalText() {
        // Works on a copy of the base goal text and replaces every [COLOR] tag with the chosen
        // color's text.
        ByteString background = new ByteString(super.getGoalText());
        ByteString replacement = TimeText.getTextForKind(this.colorCode + 112);
        TimeText.replaceAll(background, ByteStrings.toByteString("[COLOR]"), replacement);
        return background;
    }

    public final void loadResources() {
        super.loadResources();
        StreamReader reader = this.resource.reader;
        this.loadLevelData(7);
        // Each level record holds 7 entries with max read before min; level 2 reads entries 18, 19
        // and 20.
        this.rowRangeMax = reader.getInt(this.levelIndex * 7 + 4);
        this.rowRangeMin = reader.getInt(this.levelIndex * 7 + 5);
        this.codeIndex = reader.getInt(this.levelIndex * 7 + 6);
        this.colorCodes = new byte[this.codeIndex + 1];
        // The getInt(-1) calls in the loop depend on readIndex being set to 36 first.
        reader.readIndex = 36;
        for (int i = 0; i < this.codeIndex + 1; ++i) {
            this.colorCodes[i] = (byte)reader.getInt(-1);
        }
        reader.getObject(57);
    }

    public final int getRuleTextId() {
        return 106;
    }

    public final int getRuleCount() {
        return 1;
    }

    public final int getRuleIcon() {
        return 4;
    }

    public final void cleanup() {
        this.releaseSprites();
        // With colorCodes gone, onPieceAdded would fail until loadResources runs again.
        this.colorCodes = null;
        super.cleanup();
    }

    public final void initGame() {
        super.initGame();
        // Both rows are drawn from the range between rowRangeMin and rowRangeMax, so they may end up equal.
        this.rowA = RandomUtil.randomShortRange((short)this.rowRangeMin, (short)this.rowRangeMax);
        this.rowB = RandomUtil.randomShortRange((short)this.rowRangeMin, (short)this.rowRangeMax);
        // The target color comes from the same list as the pieces, indexed 0 to codeIndex.
        this.colorCode = this.colorCodes[RandomUtil.randomShortRange((short)0, (short)this.codeIndex)];
    }
}

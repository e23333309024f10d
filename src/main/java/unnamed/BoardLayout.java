/*
 * Builds and fills a vertical list of board cells from one resource tile. Each cell is a clipped
 * Group holding a title label, an icon sprite, and either a description label or a suffix label.
 * The calls must come in order: acquire fetches the tile, init takes its reader and the icon frame
 * table, build creates the cells for a chosen mode, and the set methods then fill cells by slot.
 * Labels sit in one flat array, three per slot, located through cellIndex. clear detaches
 * everything, and release does the same and then returns the tile.
 */
package unnamed;

public final class BoardLayout {
    /**
     * One Group per slot, with the same slot index as items and as the label triples.
     */
    public Group[] cells;
    public WrappedTextField[] labels;
    public IndexedSprite[] items;
    /**
     * Stays -1 until build runs. Mode 1 gives the tall layout with descriptions; any other mode
     * gives the short layout with suffixes, and mode 0 also hides unset icons and places the
     * suffix after the title.
     */
    public byte mode = (byte)-1;
    public FrameTable renderData;
    /**
     * Slot count from the last build; clear walks exactly this many slots.
     */
    public short count;
    public TileHandle resource;
    public StreamReader reader;

    public BoardLayout() {
        this.cells = null;
        this.labels = null;
        this.items = null;
    }

    private static int cellIndex(int idx, byte line) {
        return idx * 3 + line;
    }

    private Group createCell(int idx, Group parent, short x, short y, short w, short h, CardList board) {
        Group cell = new Group(parent);
        this.cells[idx] = cell;
        // The cell's y is h*idx, so cells stack down the board: with height 40, slot 2 sits at y
        // 80. Clipping keeps the cell's children inside its own bounds.
        cell.setBounds(x, (short)(h * idx), w, h);
        cell.clipChildren = true;
        // Registers the cell under the same index in the card list when one is given.
        if (board != null) {
            board.setCard(idx, cell);
        }
        return cell;
    }

    private void setLabel(int cellIdx, byte line, ByteString value) {
        this.labels[cellIndex(cellIdx, line)].setText(value);
    }

    private void createDescriptionLabel(int idx, Group parent, TextFont fontTable, short x, short y, short w, short h) {
        WrappedTextField label = new WrappedTextField(parent, fontTable, new ByteString(), x, y, w, h, (byte)0);
        this.labels[cellIndex(idx, (byte)1)] = label;
        label.setMultiline(true);
    }

    private void createSuffixLabel(int idx, Group parent, TextFont fontTable, short x, short y, short w, short h, byte alignment) {
        WrappedTextField label = new WrappedTextField(parent, fontTable, new ByteString(), x, y, w, h, alignment);
        this.labels[cellIndex(idx, (byte)2)] = label;
    }

    private void createItem(int idx, Group parent, short x, short y) {
        IndexedSprite sprite = new IndexedSprite();
        this.items[idx] = sprite;
        sprite.setModel(this.renderData);
        sprite.setContainer(parent);
        sprite.setLocation(x, y);
    }

    private void createDecoration(Group parent, short x, short y, short w, short h) {
        // The fill color comes from reader entry 21, so init must have run first.
        short[] color = ShortTriple.castTriple(this.reader.getObject(21));
        ColorRect fill = new ColorRect(parent);
        fill.setColor(color);
        fill.setBounds(x, y, w, h);
    }

    private void createTitleLabel(int idx, Group parent, TextFont fontTable, short x, short y, short w, short h) {
        WrappedTextField label = new WrappedTextField(parent, fontTable, new ByteString(), x, y, w, h, (byte)0);
        this.labels[cellIndex(idx, (byte)0)] = label;
    }

    public final IndexedSprite getItem(int idx) {
        return this.items[idx];
    }

    public final void init() {
        // Needs acquire to have set resource. Every later read uses this reader, and entry 20
        // supplies the frame table that each icon sprite uses.
        this.reader = this.resource.reader;
        this.renderData = FrameTable.asFrameTable(this.reader.getObject(20));
    }

    public final void setLabelText(int idx, int index) {
        // Titles are read from reader entry index + 3, so index 2 reads entry 5.
        int labelKey = index + 3;
        ByteString labelText = ByteString.cast(this.reader.getObject(labelKey));
        WrappedTextField titleLabel = this.labels[cellIndex(idx, (byte)0)];
        titleLabel.setText(labelText);
        // In mode 0 the suffix label shares the title's row, so it is moved right by the title's
        // measured text width and follows the title directly.
        if (this.mode == 0) {
            WrappedTextField buttonLabel = this.labels[cellIndex(idx, (byte)2)];
            short textWidth = (short) titleLabel.font.measureText(labelText);
            buttonLabel.setLocation(textWidth, buttonLabel.m_y);
        }
    }

    public final void setItemVisible(int idx, boolean visible) {
        // Only mode 0 hides the icon when visible is false. In other modes the icon stays shown
        // and switches to frame 0, and visible=true shows frame 1 in every mode.
        if (this.mode != 0 || visible) {
            int state = visible ? 1 : 0;
            this.items[idx].setIndex(state);
            this.items[idx].setVisible(true);
        } else {
            this.items[idx].setVisible(false);
        }
    }

    public final void build(Group board, short slotCount, byte mode, byte titleFontEntry, byte descriptionFontEntry, CardList cardlist) {
        int i;
        this.count = slotCount;
        int n = slotCount;
        this.mode = mode;
        this.cells = new Group[n];
        // Array lengths follow slotCount: n cells, n icons and 3n label slots.
        this.labels = new WrappedTextField[n * 3];
        this.items = new IndexedSprite[n];
        i = 0;
        while (i < this.cells.length) {
            this.cells[i] = null;
            ++i;
        }
        i = 0;
        while (i < this.labels.length) {
            this.labels[i] = null;
            ++i;
        }
        i = 0;
        while (i < this.items.length) {
            this.items[i] = null;
            ++i;
        }
        // Fonts come from the reader entries given by the caller; the suffix font is always entry
        // 0. The description font is only used in mode 1.
        TextFont titleFont = TextFont.castTo(this.reader.getObject(titleFontEntry));
        TextFont descriptionFont = TextFont.castTo(this.reader.getObject(descriptionFontEntry));
        TextFont suffixFont = TextFont.castTo(this.reader.getObject(0));
        short boundsWidth = board.width;
        // Defaults for the short layout: the icon sits 35 pixels in from the board's right edge.
        short descriptionWidth = (short)(boundsWidth - 35);
        short iconX = (short)(boundsWidth - 35);
        int iconY;
        int descriptionY;
        int labelY;
        int cellHeight;
        int labelX;
        // Tall layout: cells are 93 high, the title is at (9,12), and the description is below it
        // at (9,45), 245 wide. The icon is 44 in from the right edge at y 45, so on a 320-wide
        // board it sits at x 276.
        if (mode == 1) {
            iconY = 45;
            iconX = (short)(boundsWidth - 35 - 9);
            descriptionWidth = (short)245;
            descriptionY = 45;
            labelY = 12;
            cellHeight = 93;
            labelX = 9;
        } else {
            // Short layout: cells are 40 high, the title is at (0,6), and the icon is at the top
            // right. descriptionY is set but unused here, because no description label is created
            // in this layout.
            iconY = 0;
            descriptionY = 21;
            labelY = 6;
            cellHeight = 40;
            labelX = 0;
        }
        // The card list is sized before createCell calls setCard on each index, and layout runs
        // only once all cells exist.
        if (cardlist != null) {
            cardlist.resize(slotCount);
            cardlist.count = slotCount;
        }
        int slot = 0;
        while (slot < this.count) {
            Group cell = this.createCell(slot, board, (short)0, (short)0, boundsWidth, (short)cellHeight, cardlist);
            if (mode == 1) {
                this.createDecoration(cell, (short)3, (short)0, (short)298, (short)45);
            }
            this.createTitleLabel(slot, cell, titleFont, (short)labelX, (short)labelY, boundsWidth, (short)21);
            this.createItem(slot, cell, iconX, (short)iconY);
            if (mode == 1) {
                // Only mode 1 creates description labels, so setDescription needs a board built in
                // mode 1.
                this.createDescriptionLabel(slot, cell, descriptionFont, (short)labelX, (short)descriptionY, descriptionWidth, (short)42);
            }
            // Only other modes create suffix labels, so setLabelSuffix needs a board built in a
            // mode other than 1.
            if (mode != 1) {
                this.createSuffixLabel(slot, cell, suffixFont, (short)0, (short)labelY, boundsWidth, (short)21, (byte)0);
            }
            ++slot;
        }
        if (cardlist != null) {
            cardlist.layout();
        }
    }

    public final void release() {
        // Detaches labels, icons and cells before the tile goes back to TileCache. Nulling
        // resource makes a second release skip the tile.
        this.clear();
        if (this.resource != null) {
            TileCache.releaseTile(this.resource);
            this.resource = null;
        }
    }

    public final void setLabelSuffix(int idx, int suffix) {
        // An argument of -1 selects entry 39; otherwise entry suffix plus 41 is used.
        int labelTableIndex = suffix == -1 ? 39 : suffix + 41;
        ByteString labelString = ByteString.cast(this.reader.getObject(labelTableIndex));
        ByteString value = new ByteString();
        // Mode 0 puts " - " before the suffix, because there it follows the title on the same row.
        if (this.mode == 0) {
            value.concatenate(ByteStrings.toByteString(" - "));
        }
        value.concatenate(labelString);
        this.setLabel(idx, (byte)2, value);
    }

    public final void clear() {
        // The guard on labels makes clear do nothing before build or after an earlier clear.
        if (this.labels != null) {
            int i = 0;
            while (i < this.count) {
                int line = 0;
                while (line < 3) {
                    int idx = BoardLayout.cellIndex(i, (byte)line);
                    if (this.labels[idx] != null) {
                        this.labels[idx].setContainer(null);
                        this.labels[idx] = null;
                    }
                    ++line;
                }
                if (this.items[i] != null) {
                    this.items[i].setContainer(null);
                    this.items[i] = null;
                }
                if (this.cells[i] != null) {
                    this.cells[i].setContainer(null);
                    this.cells[i] = null;
                }
                ++i;
            }
            this.items = null;
            this.cells = null;
            this.labels = null;
        }
    }

    public final void setDescription(int idx, int textIndex) {
        // Descriptions are read from reader entry textIndex + 22, so textIndex 1 reads entry 23.
        ByteString description = ByteString.cast(this.reader.getObject(textIndex + 22));
        this.setLabel(idx, (byte)1, description);
    }

    public final void acquire() {
        this.resource = TileCache.acquireTile(2818134);
    }
}

/*
 * Base for a drawing target that clips, translates and batches repaints. Callers record changed
 * screen rectangles with paintHierarchy or addArea, which keep at most three merged dirty
 * rectangles. compact merges them further, narrows the clip to each through nextArea and repaints
 * the root element into it before endCursor clears them. The drawing helpers translate by
 * translateX/Y, clip against clipX/Y/Width/Height and reach the subclass's drawImage through
 * drawRect.
 */
package unnamed;

public abstract class RenderSurface {
    public short clipY;
    public int count;
    /**
     * When true, drawRect draws without clipping; the helpers set it only around calls whose
     * target is known to fit the clip, then reset it to false.
     */
    public boolean dirty;
    public short clipHeight;
    public short clipWidth;
    public short translateX;
    public short clipX;
    public short translateY;
    /**
     * Three slots of dirty rectangles in screen coordinates; only the first count are live.
     */
    public short[] rectX = new short[3];
    public short[] rectY = new short[3];
    public short[] rectW = new short[3];
    public short[] rectH = new short[3];
    /**
     * Pixel area of each live dirty rectangle, used to measure the waste a merge would add.
     */
    public int[] areas = new int[3];
    /**
     * Index of the next rectangle nextArea clips to; -1 outside a compact pass.
     */
    public int cursor = -1;
    /**
     * When false, compact discards the recorded rectangles and repaints the whole surface.
     */
    public boolean enabled = true;
    public int[] sizes;
    public short[] bounds;
    /**
     * Largest number of wasted pixels a merge may add. It is the surface width, so on a 320-wide
     * surface two rectangles merge when their union is at most 320 pixels larger than their summed
     * areas.
     */
    public int threshold;

    /**
     * Copies the size, builds bounds covering it, and takes the merge threshold from the width.
     */
    public RenderSurface(int[] size) {
        this.sizes = IntTuple.copyTuple(size);
        this.bounds = RectUtil.makeRect((short) 0, (short) 0, (short) IntTuple.getFirst(size), (short) IntTuple.getSecond(size));
        this.threshold = IntTuple.getFirst(size);
    }

    public static RenderSurface create(int[] size) {
        return new CanvasRenderer(size);
    }

    /**
     * Returns 0 when width is at most height (square included) and 1 when wider than tall.
     */
    public final byte getOrientation() {
        int[] size = this.sizes;
        return IntTuple.getFirst(size) <= IntTuple.getSecond(size) ? (byte) 0 : (byte) 1;
    }

    /**
     * Draws length characters from start inside a width by height box at (tx, ty), shifted
     * horizontally by an amount Interpolator.scaleDelta derives from alignment, box width and
     * textWidth. A zero byte at start draws nothing. A box fully inside the clip is drawn with
     * dirty set, a box outside it is skipped, and a partly visible box is drawn with dirty false
     * so clipping applies.
     */
    public final void paintSlice(ByteString text, short tx, short ty, short width, short height, TextFont font, byte alignment, int start, int length, short textWidth, short color) {
        if (text.byteAt(start) != 0) {
            short x = (short) (this.translateX + tx);
            short y = (short) (ty + this.translateY);
            if (RectUtil.containsRect(this.clipX, this.clipY, this.clipWidth, this.clipHeight, x, y, width, height)) {
                this.dirty = true;
            } else if (!RectUtil.overlaps(this.clipX, this.clipY, this.clipWidth, this.clipHeight, x, y, width, height)) {
                return;
            }
            font.drawSection(this, text, (short) (Interpolator.scaleDelta(alignment, width, textWidth) + tx), ty, start, length, color);
            this.dirty = false;
        }
    }

    /**
     * Draws wrapped rows from startRow, one per line-height step, skipping rows wholly above the
     * clip and stopping after the first row that reaches below it. Each ranges entry packs the
     * last character index in its high 16 bits and the first in its low 16: (12<<16)|5 draws
     * characters 5 to 12, length 8.
     */
    public final void paintRows(ByteString text, int[] ranges, int rowCount, short dstX, short dstY, short sliceWidth, short sliceHeight, int startRow, TextFont font, byte alignment, short[] lineWidths, short color) {
        if (font != null) {
            int rowStride = font.getLineHeight();
            // The first row counts only its glyph height, without the trailing line gap.
            int rowDataHeight = rowStride - font.getLineGap();
            short x = (short) (this.translateX + dstX);
            short y = (short) (this.translateY + dstY);
            boolean fullWidthClip = x >= this.clipX && ((short) (x + sliceWidth - 1)) <= ((short) (this.clipX + this.clipWidth - 1));
            short clipTop = this.clipY;
            short clipLastY = (short) (this.clipY + this.clipHeight - 1);
            short rectBottom = (short) (y + sliceHeight - 1);
            int topOffset = clipTop - y;
            int row = startRow;
            int clippedY = y;
            // With line height 20, gap 4 (first row 16 high) and the clip 50 pixels below the
            // text, row becomes startRow + (50-16)/20 + 1 = startRow + 2, which starts at 40 and
            // reaches into view.
            if (topOffset > 0) {
                clippedY += topOffset;
                if (topOffset > rowDataHeight) {
                    row = startRow + ((topOffset - rowDataHeight) / rowStride) + 1;
                    rowDataHeight = rowStride;
                }
            }
            if (row <= rowCount - 1) {
                short clipBottom = rectBottom > clipLastY ? clipLastY : rectBottom;
                int rowOffset = (row - startRow) * rowStride;
                short currentY = (short) ((y - this.translateY) + rowOffset);
                int currentRowHeight = rowDataHeight;
                int visibleTop = clippedY - this.translateY;
                int visibleBottom = clipBottom - this.translateY;
                int rowTop = dstY + rowOffset;
                int rowBottom = rowTop + currentRowHeight;
                while (true) {
                    // A row skips clipping only when the box lies horizontally inside the clip and
                    // the row lies vertically inside the visible span.
                    this.dirty = fullWidthClip && rowTop >= visibleTop && rowBottom - 1 <= visibleBottom;
                    int rowEnd = ranges[row] >> 16;
                    int rowStart = ranges[row] & 0xFFFF;
                    font.drawSection(this, text, (short) (Interpolator.scaleDelta(alignment, sliceWidth, lineWidths[row]) + dstX), currentY, rowStart, (rowEnd - rowStart) + 1, color);
                    currentY += rowStride;
                    row++;
                    int nextRowBottom = rowBottom + rowStride;
                    // rowBottom is the bottom of the row just drawn; once it passes the visible
                    // bottom, no later row can show.
                    if (row >= rowCount || rowBottom > visibleBottom) {
                        break;
                    }
                    rowTop = rowBottom;
                    rowBottom = nextRowBottom;
                }
                this.dirty = false;
            }
        }
    }

    public abstract void drawImage(BitmapSource bitmapSource, int x, int y, int u, int v, int w, int h, byte flip, short alpha);

    /**
     * Draws the w by h patch at (u, v) in the source to (tx, ty) plus translation. Unless dirty is
     * set, the target is cut to the clip and the source origin moves by the same amount: x=10,
     * w=30 with the clip starting at 20 draws 20 pixels at x=20 from u+10. A patch left with no
     * width or height is not drawn.
     */
    public final void drawRect(BitmapSource bitmapSource, short tx, short ty, short u, short v, short w, short h, short alpha) {
        short x = (short) (this.translateX + tx);
        short y = (short) (this.translateY + ty);
        short drawX = x;
        short drawY = y;
        short drawW = w;
        short drawH = h;
        if (!this.dirty) {
            drawX = this.clipX;
            drawY = this.clipY;
            int clipEndX = this.clipWidth + drawX;
            int clipEndY = this.clipHeight + drawY;
            int targetRight = x + w;
            int targetBottom = y + h;
            if (drawX <= x) {
                drawX = x;
            }
            if (drawY <= y) {
                drawY = y;
            }
            drawH = (short) ((clipEndY < targetBottom ? clipEndY : targetBottom) - drawY);
            drawW = (short) ((clipEndX < targetRight ? clipEndX : targetRight) - drawX);
        }
        if (drawW > 0 && drawH > 0) {
            drawImage(bitmapSource, drawX, drawY, u + (drawX - x), v + (drawY - y), drawW, drawH, (byte) 0, alpha);
        }
    }

    /**
     * Fills the w by h area at (x, y) with a tile repeating every tileW by tileH from (x, y).
     * Within each period, content of size xOffset by yOffset starts at inset (u, v) and comes from
     * the source at (sourceW, sourceH). The area is first cut to the clip and each piece is sized
     * here, so drawRect runs with dirty set.
     */
    public final void drawTiled(BitmapSource bitmapSource, short tileW, short tileH, short u, short v, short sourceW, short sourceH, short xOffset, short yOffset, short x, short y, short w, short h, short alpha) {
        short transX = this.translateX;
        short transY = this.translateY;
        short targetX = (short) (x + transX);
        short targetY = (short) (y + transY);
        int clipEndX = this.clipX + this.clipWidth;
        int targetEndX = targetX + w;
        int clipEndY = this.clipY + this.clipHeight;
        int targetEndY = targetY + h;
        if (this.clipX > targetX) {
            targetX = this.clipX;
        }
        if (this.clipY > targetY) {
            targetY = this.clipY;
        }
        short drawW = (short) ((clipEndX >= targetEndX ? targetEndX : clipEndX) - targetX);
        short drawH = (short) ((clipEndY < targetEndY ? clipEndY : targetEndY) - targetY);
        if (drawW > 0 && drawH > 0) {
            int startX = targetX - transX;
            int endX = startX + drawW;
            int yCursor = targetY - transY;
            int endY = yCursor + drawH;
            int stepY;
            for (; yCursor < endY; yCursor += stepY) {
                // modY is the distance into the current tile period; the step moves to the next
                // period or to the area's end.
                int modY = (yCursor - y) % tileH;
                int spanY = RandomUtil.minInt(tileH, endY - yCursor + modY);
                stepY = spanY - modY;
                int skipY = RandomUtil.maxInt(0, v - modY);
                int srcY = RandomUtil.maxInt(0, modY - v);
                int clipH = RandomUtil.maxInt(0, RandomUtil.minInt(yOffset, spanY - v) - srcY);
                int modX;
                int spanX;
                for (int xCursor = startX; xCursor < endX; xCursor += spanX - modX) {
                    modX = (xCursor - x) % tileW;
                    spanX = RandomUtil.minInt(tileW, endX - xCursor + modX);
                    // For tileW 16, u 2 and xOffset 12, a piece covering a whole period (modX 0)
                    // gives skipX 2, srcX 0 and clipW min(12, 14) = 12: 12 pixels drawn 2 in from
                    // the tile edge.
                    int skipX = RandomUtil.maxInt(0, u - modX);
                    int srcX = RandomUtil.maxInt(0, modX - u);
                    int clipW = RandomUtil.maxInt(0, RandomUtil.minInt(xOffset, spanX - u) - srcX);
                    this.dirty = true;
                    drawRect(bitmapSource, (short) (xCursor + skipX), (short) (yCursor + skipY), (short) (srcX + sourceW), (short) (sourceH + srcY), (short) clipW, (short) clipH, alpha);
                }
            }
            this.dirty = false;
        }
    }

    // Merges the new area into a dirty rectangle when the union wastes little space; keeps at most three.
    public final void addArea(short tx, short ty, short tw, short th) {
        // Empty or negative sizes are ignored. The first live rectangle whose union with the new
        // one wastes at most threshold pixels absorbs it: 10 by 10 rectangles at (0,0) and (10,0)
        // form a 20 by 10 union of 200 pixels, their exact summed area, so they merge. Failing
        // that, the smallest union is remembered.
        if (tw > 0 && th > 0) {
            short bestH = 0;
            int addedSize = tw * th;
            int[] areaSizes = this.areas;
            int rectCount = this.count;
            short bestX = 0;
            short bestW = 0;
            int bestSize = 2000000;
            int bestIndex = 0;
            short bestY = 0;
            for (int j = 0; j < rectCount; j++) {
                short rx = this.rectX[j];
                short ry = this.rectY[j];
                short rw = this.rectW[j];
                short rh = this.rectH[j];
                short newX = RandomUtil.minShort(rx, tx);
                short newY = RandomUtil.minShort(ry, ty);
                short newW = (short) (RandomUtil.maxShort((short) (rx + rw), (short) (tx + tw)) - newX);
                short newH = (short) (RandomUtil.maxShort((short) (ry + rh), (short) (ty + th)) - newY);
                int mergedSize = newW * newH;
                if (mergedSize - (this.areas[j] + addedSize) <= this.threshold) {
                    this.rectX[j] = newX;
                    this.rectY[j] = newY;
                    this.rectW[j] = newW;
                    this.rectH[j] = newH;
                    areaSizes[j] = mergedSize;
                    return;
                }
                if (mergedSize < bestSize) {
                    bestIndex = j;
                    bestSize = mergedSize;
                    bestH = newH;
                    bestW = newW;
                    bestY = newY;
                    bestX = newX;
                }
            }
            // A free slot takes the new rectangle unchanged.
            if (rectCount < 3) {
                this.rectX[rectCount] = tx;
                this.rectY[rectCount] = ty;
                this.rectW[rectCount] = tw;
                this.rectH[rectCount] = th;
                areaSizes[rectCount] = tw * th;
                this.count++;
                return;
            }
            // All three slots are full. If some pair of existing rectangles has a smaller union
            // than the best union with the new one, that pair merges into its lower slot and the
            // new rectangle takes the other; otherwise the new rectangle merges into the best
            // slot.
            boolean mergePair = false;
            int freeIndex = 1;
            for (int k = 0; k < 2; k++) {
                for (int otherIndex = k + 1; otherIndex < 3; otherIndex++) {
                    short x1 = this.rectX[k];
                    short y1 = this.rectY[k];
                    short w1 = this.rectW[k];
                    short h1 = this.rectH[k];
                    short x2 = this.rectX[otherIndex];
                    short y2 = this.rectY[otherIndex];
                    short w2 = this.rectW[otherIndex];
                    short h2 = this.rectH[otherIndex];
                    short mx = RandomUtil.minShort(x1, x2);
                    short my = RandomUtil.minShort(y1, y2);
                    short mw = (short) (RandomUtil.maxShort((short) (x1 + w1), (short) (x2 + w2)) - mx);
                    short mh = (short) (RandomUtil.maxShort((short) (y1 + h1), (short) (y2 + h2)) - my);
                    int mergeSize = mw * mh;
                    if (mergeSize < bestSize) {
                        bestIndex = k;
                        bestSize = mergeSize;
                        bestH = mh;
                        bestW = mw;
                        bestY = my;
                        bestX = mx;
                        mergePair = true;
                        freeIndex = otherIndex;
                    }
                }
            }
            this.rectX[bestIndex] = bestX;
            this.rectY[bestIndex] = bestY;
            this.rectW[bestIndex] = bestW;
            this.rectH[bestIndex] = bestH;
            areaSizes[bestIndex] = bestSize;
            if (mergePair) {
                this.rectX[freeIndex] = tx;
                this.rectY[freeIndex] = ty;
                this.rectW[freeIndex] = tw;
                this.rectH[freeIndex] = th;
                areaSizes[freeIndex] = tw * th;
            }
        }
    }

    /**
     * Resetting count drops the rectangles; addArea writes a slot before counting it, so old
     * values are never read.
     */
    public final void clearAreas() {
        this.count = 0;
    }

    public final void resetCursor() {
        this.cursor = 0;
    }

    /**
     * Clip origin in the caller's translated coordinates.
     */
    public final short getLocalClipX() {
        return (short) (this.clipX - this.translateX);
    }

    public final short getLocalClipY() {
        return (short) (this.clipY - this.translateY);
    }

    public final short getWidth() {
        return this.clipWidth;
    }

    public final short getHeight() {
        return this.clipHeight;
    }

    /**
     * Sets the clip; getWidth and getHeight read it back.
     */
    public final void setRegion(short x, short y, short width, short height) {
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = width;
        this.clipHeight = height;
    }

    // Clips the current region to the next dirty rectangle.
    public final boolean nextArea() {
        // Intersects the current clip with the rectangle at cursor and advances, returning false
        // once cursor reaches count. The result can have zero or negative size. Because it narrows
        // the existing clip, callers restore the clip between calls, as compact does.
        if (this.cursor >= this.count) {
            return false;
        }
        int index = this.cursor;
        short currLeft = this.rectX[index];
        short currTop = this.rectY[index];
        int currRight = this.rectW[index] + currLeft;
        int currBottom = this.rectH[index] + currTop;
        int clipEndX = this.clipX + this.clipWidth;
        int clipEndY = this.clipY + this.clipHeight;
        int nextX = currLeft > this.clipX ? currLeft : this.clipX;
        int nextY = currTop > this.clipY ? currTop : this.clipY;
        int nextRight = currRight < clipEndX ? currRight : clipEndX;
        int nextBottom = currBottom < clipEndY ? currBottom : clipEndY;
        this.clipX = (short) nextX;
        this.clipY = (short) nextY;
        this.clipWidth = (short) (nextRight - nextX);
        this.clipHeight = (short) (nextBottom - nextY);
        this.cursor++;
        return true;
    }

    public final boolean hasAreas() {
        return this.count > 0;
    }

    /**
     * Translations accumulate, so offsetting by the negated amounts restores the previous origin.
     */
    public final void offset(short xOffset, short yOffset) {
        RenderSurfaceHolder.markTranslated();
        this.translateX = (short) (this.translateX + xOffset);
        this.translateY = (short) (this.translateY + yOffset);
    }

    public abstract void fillArea(short fillX, short fillY, short width, short height, boolean reset, int offsetX, int offsetY, int areaIndex, short colorIndex);

    public final boolean hasOrientation(byte orientation) {
        return getOrientation() == orientation;
    }

    /**
     * Records the screen area an element occupies, cut to its container's box, as a dirty
     * rectangle. Walking up the containers sums each one's position minus its originX/originY. An
     * invisible ancestor, or a chain not ending at GameRoot's instance, records nothing; the
     * element's own visibility is not checked. The root itself, having no container, records its
     * own rectangle.
     */
    public final void paintHierarchy(Element element) {
        short xOffset = 0;
        short yOffset = 0;
        short originX = element.m_x;
        short originY = element.m_y;
        short width = element.width;
        short height = element.height;
        Group container = element.container;
        if (container != null) {
            Group current = container;
            Element last = element;
            while (true) {
                if (current != null) {
                    if (!current.visible) {
                        return;
                    }
                    xOffset = (short) (xOffset + current.m_x - current.originX);
                    yOffset = (short) (yOffset + current.m_y - current.originY);
                    last = current;
                    current = current.container;
                } else {
                    break;
                }
            }
            if (GameRoot.getInstance() == last) {
                short x = (short) (originX + xOffset);
                short y = (short) (originY + yOffset);
                // xOffset already includes the container's m_x minus originX, so adding originX
                // back gives the container's box in screen coordinates.
                short containerX = (short) (element.container.originX + xOffset);
                short containerY = (short) (element.container.originY + yOffset);
                int rightEdge = containerX + element.container.width;
                int bottomEdge = containerY + element.container.height;
                int elementRight = x + width;
                int elementBottom = y + height;
                int nx = containerX > x ? containerX : x;
                int ny = containerY > y ? containerY : y;
                int nw = (rightEdge < elementRight ? rightEdge : elementRight) - nx;
                int nh = (bottomEdge < elementBottom ? bottomEdge : elementBottom) - ny;
                addArea((short) nx, (short) ny, (short) nw, (short) nh);
                return;
            }
            return;
        }
        if (element == GameRoot.getInstance()) {
            addArea(originX, originY, width, height);
        }
    }

    /**
     * Sets the clip from a rectangle given in translated coordinates.
     */
    public final void setBounds(short x, short y, short width, short height) {
        setRegion((short) (this.translateX + x), (short) (this.translateY + y), width, height);
    }

    /**
     * Ends a pass: cursor goes back to -1 and no rectangles remain.
     */
    public final void endCursor() {
        this.cursor = -1;
        clearAreas();
    }

    /**
     * Repaints the recorded areas inside the clip in effect on entry, which is restored after each
     * area because nextArea narrows it.
     */
    public final void compact() {
        if (!this.enabled) {
            clearAreas();
            addArea((short) 0, (short) 0, (short) IntTuple.getFirst(this.sizes), (short) IntTuple.getSecond(this.sizes));
        }
        short savedX = this.clipX;
        short savedY = this.clipY;
        short savedWidth = this.clipWidth;
        short savedHeight = this.clipHeight;
        int[] areaSizes = this.areas;
        // Merges pairs with the same threshold as addArea. When j merges, the later rectangles
        // shift down a slot and j steps back, so the rectangle moved into slot j is compared next
        // against the grown rectangle i.
        for (int i = 0; i < this.count - 1; i++) {
            int mergedX = this.rectX[i];
            int mergedY = this.rectY[i];
            int mergedWidth = this.rectW[i];
            int mergedHeight = this.rectH[i];
            int j = i + 1;
            while (j < this.count) {
                short x1 = this.rectX[j];
                short y1 = this.rectY[j];
                short w1 = this.rectW[j];
                short h1 = this.rectH[j];
                short mx = RandomUtil.minShort((short) mergedX, x1);
                short my = RandomUtil.minShort((short) mergedY, y1);
                short mw = (short) (RandomUtil.maxShort((short) (mergedX + mergedWidth), (short) (x1 + w1)) - mx);
                short mh = (short) (RandomUtil.maxShort((short) (mergedY + mergedHeight), (short) (y1 + h1)) - my);
                int mergedSize = mw * mh;
                if (mergedSize - (this.areas[i] + this.areas[j]) <= this.threshold) {
                    this.rectX[i] = mx;
                    this.rectY[i] = my;
                    this.rectW[i] = mw;
                    this.rectH[i] = mh;
                    areaSizes[i] = mergedSize;
                    int k = j + 1;
                    while (k < this.count) {
                        this.rectX[k - 1] = this.rectX[k];
                        this.rectY[k - 1] = this.rectY[k];
                        this.rectW[k - 1] = this.rectW[k];
                        this.rectH[k - 1] = this.rectH[k];
                        areaSizes[k - 1] = areaSizes[k];
                        k++;
                    }
                    mergedX = this.rectX[i];
                    mergedY = this.rectY[i];
                    mergedWidth = this.rectW[i];
                    mergedHeight = this.rectH[i];
                    this.count--;
                    j--;
                }
                j++;
            }
        }
        resetCursor();
        while (nextArea()) {
            // An area outside the clip leaves an empty region and is not painted.
            if (this.clipWidth <= 0 || this.clipHeight <= 0) {
                setRegion(savedX, savedY, savedWidth, savedHeight);
            } else {
                GameRoot.getInstance().paint(this);
                setRegion(savedX, savedY, savedWidth, savedHeight);
            }
        }
        endCursor();
    }
}

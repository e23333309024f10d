/*
 * Draws a resizable frame over its container's bounds from up to nine FrameTable frames. The top
 * row is always drawn, the sides and bottom row once the skin has more than three frames, and a
 * centre when it has more than eight or patternData is set. Corners keep their natural size while
 * edges are stretched across the gap between them, and the centre is either frame 8 stretched both
 * ways or a solid fill from patternData. tileCount is only updated by setSkin, so the skin must be
 * changed through it.
 */
package unnamed;

public final class NinePatchRenderer extends Element {

    /** When set, the game modes skip their block-drawing and bonus steps on pause. */
    public static boolean disabled;

    public NinePatchRenderer(Group group, FrameTable data)
    {
        setContainer(group);
        setSkin(data);
        this.patternData = null;
    }

    /**
     * Releases container reference and pattern data.
     */
    public final void release()
    {
        setContainer((Group) null);
        this.patternData = null;
    }

    /**
     * Sets the frame table data and caches the count.
     */
    public final void setSkin(FrameTable data)
    {
        this.skin = data;
        // paint reads tileCount, not the skin, to decide which rows and whether the centre are
        // drawn.
        this.tileCount = this.skin.frameCount();
    }
    public int tileCount;
    public FrameTable skin;
    /** Optional pattern fill data (short triple). */
    public short[] patternData;

    /**
     * Renders the 9-patch pattern to the region.
     * Draws corners, edges, and optionally a pattern fill in the center.
     */
    @Override
    public final void paint(RenderSurface region)
    {
        Group container = this.container;
        short left = container.originX;
        short top = container.originY;
        short width = RectUtil.getWidth(container.getBounds());
        short height = RectUtil.getHeight(container.getBounds());
        FrameTable skin = this.skin;
        short leftWidth = skin.getWidth(0);
        short rightWidth = skin.getWidth(2);
        skin.drawFrame(0, region, left, top, (short) 255);
        // The top edge fills the gap between the top corners: for width 100 with corners 8 wide it
        // starts at left + 8 and spans 84.
        skin.drawFrameFull(1, region,
                           (short) (left + leftWidth), top,
                           (short) (width - leftWidth - rightWidth),
                           skin.getSourceHeight(1), (short) 255, true, false);
        skin.drawFrame(2, region, (short) (left + width - rightWidth), top, (short) 255);

        if (this.tileCount > 3)
        {
            short topHeight = skin.getHeight(0);
            short topRightHeight = skin.getHeight(2);
            // The left edge is sized to fit between frame 0 and frame 5, the bottom-left corner.
            short bottomLeftHeight = skin.getHeight(5);
            short bottomLeftWidth = skin.getWidth(5);
            short bottomRightHeight = skin.getHeight(7);
            short bottomRightWidth = skin.getWidth(7);
            // The side edges are stretched vertically; getSourceWidth is passed where a width would
            // go.
            skin.drawFrameFull(3, region,
                               left, (short) (top + topHeight),
                               skin.getSourceWidth(3), (short) (height - topHeight - bottomLeftHeight),
                               (short) 255, false, true);
            // The right edge is aligned by its own width, while the top-right corner above it is
            // placed by frame 2's width.
            skin.drawFrameFull(4, region,
                               (short) (left + width - skin.getWidth(4)), (short) (top + topRightHeight),
                               skin.getSourceWidth(4), (short) (height - topRightHeight - bottomRightHeight),
                               (short) 255, false, true);
            skin.drawFrame(5, region, left, (short) (top + height - bottomLeftHeight), (short) 255);
            skin.drawFrameFull(6, region,
                               (short) (left + bottomLeftWidth),
                               (short) (top + height - skin.getHeight(6)),
                               (short) (width - bottomLeftWidth - bottomRightWidth),
                               skin.getSourceHeight(6), (short) 255, true, false);
            skin.drawFrame(7, region,
                           (short) (left + width - bottomRightWidth),
                           (short) (top + height - bottomRightHeight),
                           (short) 255);

            // patternData enables the centre even for a skin of eight frames or fewer, and it
            // takes priority over frame 8.
            if (this.tileCount > 8 || this.patternData != null)
            {
                short leftEdgeWidth = skin.getWidth(3);
                short x = (short) (left + leftEdgeWidth);
                short topEdgeHeight = skin.getHeight(1);
                short y = (short) (top + topEdgeHeight);
                short w = (short) (width - leftEdgeWidth - skin.getWidth(4));
                // The centre sits inside the edge frames: for a 100 by 60 box with side edges 6
                // wide, a top edge 5 high and a bottom edge 7 high, it starts at (left + 6, top +
                // 5) and is 88 by 48.
                short h = (short) (height - topEdgeHeight - skin.getHeight(6));
                if (this.patternData != null)
                {
                    region.fillArea(x, y, w, h, true,
                                        ShortTriple.getFirst(this.patternData),
                                        ShortTriple.getSecond(this.patternData),
                                        ShortTriple.getThird(this.patternData),
                                        (short) 255);
                }
                else
                {
                    skin.drawFrameFull(8, region, x, y, w, h, (short) 255, true, true);
                }
            }
        }
    }
}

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
    public final void paint(Region2 region)
    {
        Group container = this.container;
        short left = container.originX;
        short top = container.originY;
        short width = RectUtil.getZ(container.getBounds());
        short height = RectUtil.getH(container.getBounds());
        FrameTable skin = this.skin;
        short leftWidth = skin.getWidth((int) 0);
        short rightWidth = skin.getWidth((int) 2);
        // The top row is drawn as frame 0 for the left corner, frame 1 stretched to the width left
        // between the corners, and frame 2 for the right corner. For example, width 100 with
        // corners 8 and 8 makes the edge 84 wide.
        skin.drawFrame((int) 0, region, left, top, (short) 255);
        skin.drawFrameFull((int) 1, region,
                           (short) (left + leftWidth), top,
                           (short) (width - leftWidth - rightWidth),
                           skin.getDelay((int) 1), (short) 255, true, false);
        skin.drawFrame((int) 2, region, (short) (left + width - rightWidth), top, (short) 255);

        // Skins with only 3 frames draw just the top strip. From 4 frames on, the sides and bottom
        // are drawn too.
        if (this.tileCount > 3)
        {
            short topHeight = skin.getHeight((int) 0);
            short bottomHeight2 = skin.getHeight((int) 2);
            // Named bottomHeight3, but it holds frame 5's height, the bottom-left corner. The left
            // edge is sized to fit between frame 0 and frame 5.
            short bottomHeight3 = skin.getHeight((int) 5);
            short rightWidth5 = skin.getWidth((int) 5);
            short bottomHeight7 = skin.getHeight((int) 7);
            short rightWidth7 = skin.getWidth((int) 7);
            // The side edges are stretched vertically; getSpriteId is passed where a width would
            // go.
            skin.drawFrameFull((int) 3, region,
                               left, (short) (top + topHeight),
                               skin.getSpriteId(3), (short) (height - topHeight - bottomHeight3),
                               (short) 255, false, true);
            skin.drawFrameFull((int) 4, region,
                               (short) (left + width - skin.getWidth((int) 4)), (short) (top + bottomHeight2),
                               skin.getSpriteId(4), (short) (height - bottomHeight2 - bottomHeight7),
                               (short) 255, false, true);
            skin.drawFrame((int) 5, region, left, (short) (top + height - bottomHeight3), (short) 255);
            skin.drawFrameFull((int) 6, region,
                               (short) (left + rightWidth5),
                               (short) (top + height - skin.getHeight((int) 6)),
                               (short) (width - rightWidth5 - rightWidth7),
                               skin.getDelay((int) 6), (short) 255, true, false);
            skin.drawFrame((int) 7, region,
                           (short) (left + width - rightWidth7),
                           (short) (top + height - bottomHeight7),
                           (short) 255);

            // The center is filled with patternData when it is set. Otherwise frame 8 is used,
            // which needs more than 8 frames.
            if (this.tileCount > 8 || this.patternData != null)
            {
                short leftWidth3 = skin.getWidth((int) 3);
                short x = (short) (left + leftWidth3);
                short topHeight1 = skin.getHeight((int) 1);
                short y = (short) (top + topHeight1);
                // The center is bounded by the left edge (frame 3), the right edge (frame 4), the
                // top edge (frame 1) and the bottom edge (frame 6).
                short w = (short) (width - leftWidth3 - skin.getWidth((int) 4));
                short h = (short) (height - topHeight1 - skin.getHeight((int) 6));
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
                    skin.drawFrameFull((int) 8, region, x, y, w, h, (short) 255, true, true);
                }
            }
        }
    }
}

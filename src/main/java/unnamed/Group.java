/*
 * A scrollable container for Elements. It keeps its children in a list linked from firstChild to
 * lastChild, paints them in that order and hit-tests them in reverse, so the last child is on top.
 * originX and originY act as a scroll offset: children are placed relative to (m_x - originX, m_y
 * - originY). Painting can clip children to the group's own bounds. readFrom loads children from a
 * stream, message 13 moves bounds through tweens, and alignTo scrolls so a descendant comes into
 * view.
 */
package unnamed;

public class Group extends Element {
    /**
     * A child at local x is drawn at m_x - originX + x; raising originX scrolls content left.
     */
    public short originX;
    public short originY;

    public Element firstChild;
    public Element lastChild;

    public byte layoutMode = -1;

    public boolean clipChildren;

    public Group() {
    }

    public Group(Group parent) {
        this.setContainer(parent);
    }

    public static Group asGroup(Object o) {
        return (Group) o;
    }

    @Override
    public Element pick(short x, short y) {
        if (this.visible && contains(x, y)) {
            short localX = (short) (x - this.m_x + this.originX);
            short localY = (short) (y - this.m_y + this.originY);
            Element child = this.lastChild;
            while (child != null) {
                Element hit = child.pick(localX, localY);
                if (hit != null) {
                    return hit;
                }
                // findPreviousSibling scans from the head, so each backward step costs up to the
                // list length.
                child = findPreviousSibling(child);
            }
            return super.pick(x, y);
        }
        return null;
    }

    @Override
    public final void onMessage(int msg, boolean apply, TweenState tweenState) {
        if (apply) {
            if (msg == 13) {
                short[] rect = tweenState.toRect();
                short newX = RectUtil.getX(rect);
                short newY = RectUtil.getY(rect);
                short newW = RectUtil.getWidth(rect);
                short newH = RectUtil.getHeight(rect);

                short oldX = this.m_x;
                short oldY = this.m_y;
                // The origin moves by the same delta as the bounds, so children keep their screen
                // position. Moving from x 10 to 30 adds 20 to originX, which leaves m_x - originX
                // unchanged.
                this.setBounds(newX, newY, newW, newH);
                this.translate((short) (newX - oldX), (short) (newY - oldY));
                return;
            }
        } else if (msg == 13) {
            // When the message is not applied, the group's current bounds are written into the
            // tween state instead.
            tweenState.setBounds(this.m_x, this.m_y, this.width, this.height);
            return;
        }
        super.onMessage(msg, apply, tweenState);
    }

    @Override
    public void readFrom(StreamReader reader) {
        // Stream order is: base fields, originX, originY, the clip flag, the layout mode, a child
        // count, then one object per child, each attached here through setContainer.
        super.readFrom(reader);
        this.originX = reader.readShort();
        this.originY = reader.readShort();
        this.clipChildren = reader.readBoolean();
        this.layoutMode = reader.readByte();

        short childCount = reader.readShort();
        for (int i = 0; i < childCount; i++) {
            Element child = Element.asElement(reader.readObject((byte) -56, true, false));
            child.setContainer(this);
        }
    }

    public final void paintChildren(RenderSurface region) {
        Element child = this.firstChild;
        while (child != null) {
            if (child.visible) {
                child.paint(region);
            }
            // The child list is singly linked from firstChild to lastChild.
            child = child.nextSibling;
        }
    }

    public final void alignTo(Element target, boolean pullDown) {
        short[] offset = ShortPair.newPair();
        // The computed offset is added to the origin, scrolling the target into view.
        computeAlignment(offset, target, pullDown);
        this.translate(ShortPair.getFirst(offset),
                      ShortPair.getSecond(offset));
    }

    public final void computeAlignment(short[] outOffset, Element target, boolean pullDown) {
        // Adds up the scroll-adjusted position of each ancestor between the target and this group.
        // If the walk reaches null, the target is not inside this group and the offset is (0,0).
        Group ancestor = target.container;
        int offsetY = 0;
        int offsetX = 0;
        while (ancestor != null && ancestor != this) {
            offsetX += ancestor.m_x - ancestor.originX;
            offsetY += ancestor.m_y - ancestor.originY;
            ancestor = ancestor.container;
        }

        if (ancestor == null) {
            ShortPair.setFirst((short) 0, outOffset);
            ShortPair.setSecond((short) 0, outOffset);
            return;
        }

        // x and y are the target's left and top edges relative to the visible area; x2 and y2 are
        // its right and bottom edges relative to the visible area's right and bottom.
        int x = target.m_x + offsetX - this.originX;
        int y = target.m_y + offsetY - this.originY;
        int x2 = x + target.width - this.width;
        int y2 = y + target.height - this.height;

        boolean horizontalFit = target.width > this.width;
        boolean verticalFit = target.height > this.height;

        // A target wider than the group aligns its left edge, or its right edge when pullDown is
        // set. Otherwise the scroll is the smallest that shows the whole target: with width 100
        // and a target at x 90 of width 30, x becomes 0, then x2 = 20 > 0, so the group scrolls by
        // 20 and the target lands at 70..100.
        if (horizontalFit) {
            if (pullDown) {
                x = x2;
            }
        } else {
            if (x >= 0) {
                x = 0;
            }
            if (x2 > 0) {
                x = x2;
            }
        }

        if (verticalFit) {
            if (pullDown) {
                y = y2;
            }
        } else {
            if (y >= 0) {
                y = 0;
            }
            if (y2 > 0) {
                y = y2;
            }
        }

        ShortPair.setFirst((short) x, outOffset);
        ShortPair.setSecond((short) y, outOffset);
    }

    /**
     * index must be less than the child count; past the end, child becomes null and the next step
     * fails.
     */
    public final Element childAt(int index) {
        Element child = this.firstChild;
        for (int i = 0; i < index; i++) {
            child = child.nextSibling;
        }
        return child;
    }

    @Override
    public final void paint(RenderSurface region) {
        // The region is shifted so children paint in local coordinates; the shift is undone at the
        // end.
        short offsetX = (short) (this.m_x - this.originX);
        short offsetY = (short) (this.m_y - this.originY);
        region.offset(offsetX, offsetY);

        if (this.clipChildren) {
            // clamp child region to this Group's bounds
            short rx = region.getLocalClipX();
            short ry = region.getLocalClipY();
            short rw = region.getWidth();
            short rh = region.getHeight();

            short cx = this.originX;
            short cy = this.originY;
            short cw = this.width;

            // The visible part is the region's clip intersected with this group's content window.
            // With a clip of x 0..200, originX 50 and width 100, the bounds become 50..150. When
            // the intersection is empty the children are skipped, and afterwards the previous clip
            // is restored.
            int rRight = rx + rw;
            int cRight = cx + cw;
            int rBottom = ry + rh;
            int cBottom = cy + this.height;

            int clipLeft = rx > cx ? rx : cx;
            int clipTop = ry > cy ? ry : cy;

            int clipRight = rRight < cRight ? rRight : cRight;
            int clipBottom = rBottom < cBottom ? rBottom : cBottom;

            int w = (short) (clipRight - clipLeft);
            int h = (short) (clipBottom - clipTop);

            if (w > 0 && h > 0) {
                region.setBounds((short) clipLeft, (short) clipTop, (short) w, (short) h);
                paintChildren(region);
                region.setBounds(rx, ry, rw, rh);
            }
        } else {
            paintChildren(region);
        }

        region.offset((short) (-offsetX), (short) (-offsetY));
    }

    public final void prependChild(Element child) {
        // Acts only when first and last differ, that is with at least two children. The child is
        // unlinked, then placed at the head, where it is painted first.
        if (this.lastChild != this.firstChild) {
            removeChild(child);
            child.nextSibling = this.firstChild;
            this.firstChild = child;
        }
    }

    /**
     * Shifts the origin relative to its current value; setOffset sets it absolutely.
     */
    public final void translate(short x, short y) {
        this.originX += x;
        this.originY += y;
        super.repaint();
    }

    @Override
    public final void onActiveChanged(boolean active) {
        super.onActiveChanged(active);
        Element child = this.firstChild;
        while (child != null) {
            child.onActiveChanged(active);
            child = child.nextSibling;
        }
        // After every child has been notified, message -122 is broadcast with 1 for active or 0
        // for inactive.
        broadcast(this, -122, active ? 1 : 0);
    }

    public final void bringToFront(Element child) {
        // Does nothing when first equals last; otherwise the child moves to the tail, where it is
        // painted last and picked first.
        if (this.lastChild != this.firstChild) {
            removeChild(child);
            appendChild(child);
        }
    }

    public final void setOffset(short x, short y) {
        this.originX = x;
        this.originY = y;
        super.repaint();
    }

    public final void appendChild(Element child) {
        Element tail = this.lastChild;
        // Clearing the child's link first ensures the new tail ends the list.
        child.nextSibling = null;
        if (tail != null) {
            tail.nextSibling = child;
        } else {
            this.firstChild = child;
        }
        this.lastChild = child;
        child.repaint();
    }

    public final void removeChild(Element child) {
        Element after = child.nextSibling;
        Element before = findPreviousSibling(child);
        // If the child was the tail, its predecessor becomes the tail; if it was the head, its
        // successor becomes the head. Removing the only child empties both ends.
        if (after == null) {
            this.lastChild = before;
        }
        if (before != null) {
            before.nextSibling = after;
        } else {
            this.firstChild = after;
        }
        child.nextSibling = null;
        child.repaint();
    }

    /**
     * Returns null when the target is the head, and the last child when the target is not in the
     * list.
     */
    public final Element findPreviousSibling(Element target) {
        Element cursor = this.firstChild;
        Element prev = null;
        while (cursor != null && target != cursor) {
            Element next = cursor.nextSibling;
            prev = cursor;
            cursor = next;
        }
        return prev;
    }
}

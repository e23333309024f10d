package unnamed;

/**
 * Static utility for reading and testing {x, y, width, height} rect arrays.
 */
public final class RectUtil {

    /** Get the x coordinate (index 0). */
    public static short getX(short[] rect) {
        return rect[0];
    }

    /** Get the y coordinate (index 1). */
    public static short getY(short[] rect) {
        return rect[1];
    }

    /** Get the width (index 2). */
    public static short getWidth(short[] rect) {
        return rect[2];
    }

    /** Get the height (index 3). */
    public static short getHeight(short[] rect) {
        return rect[3];
    }

    /** Test if rect1 (rx1,ry1,rw1,rh1) fully contains rect2 (rx2,ry2,rw2,rh2). AABB containment, inclusive edges. */
    public static boolean containsRect(short rx1, short ry1, short rw1, short rh1, short rx2, short ry2, short rw2, short rh2) {
        // The far edges are compared as ints, so values close to the 16-bit limit do not wrap.
        return rx2 >= rx1 && ry2 >= ry1 && rx2 + rw2 - 1 <= rx1 + rw1 - 1 && ry2 + rh2 - 1 <= ry1 + rh1 - 1;
    }

    /** Test if (px, py) is inside rect (rx, ry, rw, rh). Inclusive bounds. */
    public static boolean containsPoint(short rx, short ry, short rw, short rh, short px, short py) {
        // A width or height of 0 or less never contains any point.
        return rx <= px && px <= rx + rw - 1
            && ry <= py && py <= ry + rh - 1;
    }

    /** Test if two AABBs overlap. */
    public static boolean overlaps(short ax, short ay, short aw, short ah, short bx, short by, short bw, short bh) {
        // The comparisons are strict, so rectangles that only touch at an edge do not count as
        // overlapping.
        return bx + bw > ax && by + bh > ay
            && ax + aw > bx && ay + ah > by;
    }

    /** Create a {x, y, width, height} rect array. */
    public static short[] makeRect(short x, short y, short width, short height) {
        return new short[] {x, y, width, height};
    }
}

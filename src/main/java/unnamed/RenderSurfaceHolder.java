/*
 * Holds the single RenderSurface in a static field and gives static access to its sizes, bounds
 * and compaction. createSurface replaces the held surface with a new one from
 * RenderSurface.create; the other accessors read through it, so a surface must have been created
 * first.
 */
package unnamed;

public final class RenderSurfaceHolder {
   public static RenderSurface surface;

   public static boolean initSurface(int[] size) {
      return createSurface(size);
   }

   public static boolean createSurface(int[] size) {
      RenderSurface created = RenderSurface.create(size);
      surface = null;
      surface = created;
      // False when create gave null, which also leaves the field null.
      return surface != null;
   }

   public static void flushSurface() {
      surface.compact();
   }

   public static int[] currentSize() {
      return getSizeTuple();
   }

   private static int[] getSizeTuple() {
      return surface.sizes;
   }

   public static short[] getBounds() {
      return surface.bounds;
   }

   public static RenderSurface getSurface() {
      return surface;
   }

   // RenderSurface.offset reports each translation here; nothing in this tree keeps track of it.
   public static void markTranslated() {
   }
}

/*
 * Holds Element objects in a Vector that starts empty and grows 32 slots at a time, and casts each
 * entry back to Element when it is read by index.
 */
package unnamed;

import java.util.Vector;

public final class GameObjectList {
   public Vector items;

   public GameObjectList() {
      this(0, 32);
   }

   private GameObjectList(int initialCapacity, int capacityIncrement) {
      this.items = new Vector(initialCapacity, capacityIncrement);
   }

   public static int firstIndex() {
      return 0;
   }

   public final int size() {
      return this.items.size();
   }

   public final Element get(int index) {
      return (Element)this.items.elementAt(index);
   }
}

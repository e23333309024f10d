package unnamed;

/**
 * Tracks an int list with its own capacity and used length; markChanged ignores the value passed.
 */
public class ValueTracker {
   public int length;
   public int capacity;
   public int[] values = null;
   public int kind = 18;
   public boolean changed;

   public void clearChanged() {
      this.changed = false;
   }

   public void markChanged(int value) {
      this.changed = true;
   }

   /**
    * Copies capacity entries, not length, so source must hold at least capacity ints.
    */
   public final void set(int kind, int[] source, int capacity, int length) {
      this.kind = kind;
      this.values = new int[capacity];
      this.capacity = capacity;
      this.length = length;

      for(int i = 0; i < capacity; ++i) {
         this.values[i] = source[i];
      }

   }
}

package unnamed;

/**
 * Holds a hidden code: its keys and how many value digits follow them; markChanged ignores the value passed.
 */
public class HiddenCode {
   public int valueDigits;
   public int keyCount;
   /**
    * Stays null until set() runs, and keyCount is 0 until then.
    */
   public int[] keys = null;
   public int kind = 18;
   public boolean changed;

   public void clearChanged() {
      this.changed = false;
   }

   public void markChanged(int value) {
      this.changed = true;
   }

   /**
    * Copies keyCount entries, not valueDigits, so source must hold at least keyCount ints.
    */
   public final void set(int kind, int[] source, int keyCount, int valueDigits) {
      this.kind = kind;
      // A new array on each call, so later changes to source do not reach keys.
      this.keys = new int[keyCount];
      this.keyCount = keyCount;
      this.valueDigits = valueDigits;

      for(int i = 0; i < keyCount; ++i) {
         this.keys[i] = source[i];
      }

   }
}

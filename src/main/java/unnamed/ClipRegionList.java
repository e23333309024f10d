/*
 * Keeps a fixed number of listener slots, each paired with a start and a length held as two shorts
 * in slots at index*2 and index*2+1. Members are placed with addSlot and taken out by nulling
 * their entry, so indexes stay lined up with their pairs. notifyMembers passes each slot the part
 * of its range that meets the current window.
 */
package unnamed;

import java.util.Vector;

public final class ClipRegionList extends EntityGroup {
   /**
    * Stays null after the no-argument constructor until load runs, and notifyMembers needs it set.
    */
   public short[] slots = null;

   public ClipRegionList() {
      this.slots = null;
   }

   public ClipRegionList(int size) {
      this.slots = new short[size * 2];
      ListenerVectors.setSize(size, this.members);
   }

   private boolean isEmpty() {
      return this.slots.length == 0;
   }

   public static ClipRegionList asClipRegionList(Object o) {
      return (ClipRegionList)o;
   }

   @Override
   public final void add(EventListener child) {
   }

   /**
    * Nulls every entry equal to child without shrinking the vector.
    */
   @Override
   public final void remove(EventListener child) {
      Vector members = this.members;

      for(int index = 0; index < ListenerVectors.size(members); ++index) {
         if (ListenerVectors.elementAt(index, members) == child) {
            ListenerVectors.setElementAt((EventListener)null, index, members);
         }
      }

   }

   /**
    * Takes the first null entry; one must exist, since slots holds only as many pairs as there are
    * members.
    */
   public final void addSlot(EventListener child, int start, int size) {
      Vector members = this.members;

      int index;
      for(index = 0; index < ListenerVectors.size(members) && ListenerVectors.elementAt(index, members) != null; ++index) {
         ;
      }

      ListenerVectors.setElementAt(child, index, members);
      this.slots[index * 2] = (short)start;
      this.slots[index * 2 + 1] = (short)size;
   }

   @Override
   public final void flush() {
   }

   @Override
   public final void load(StreamReader reader) {
      super.load(reader);
      short count = reader.readShort();
      this.slots = reader.readShorts(count);
      // Each member owns two shorts, so reading 12 shorts makes 6 members.
      ListenerVectors.setSize(count / 2, this.members);
   }

   /**
    * Example: start 100 and length 200 give end 300; with max 250 and size 50 the window starts at
    * 200, end is cut to 250, and onChange receives 150 and 50.
    */
   @Override
   public final void notifyMembers(int max, int size) {
      if (this.isEmpty()) {
          super.notifyMembers(max, size);
      } else {
         for(int index = 0; index < ListenerVectors.size(this.members); ++index) {
            EventListener slot = ListenerVectors.elementAt(index, this.members);
            if (slot != null) {
               short start = this.slots[index * 2];
               short length = this.slots[index * 2 + 1];
               // 32767 marks a range without an end
               int end = (short)(length != 32767 ? length + start : 32767);
               int from = max - size;
               // Skips only slots whose range does not meet the window from max - size to max.
               if ((max < start || from > end && end != 32767) && (from < start || max > end && end != 32767)) {
                  continue;
               }

               if (start > from) {
                  from = start;
               }

               if (end == 32767 || end >= max) {
                  end = max;
               }

               slot.onChange(end - start, end - from);
            }
         }
      }

   }
}

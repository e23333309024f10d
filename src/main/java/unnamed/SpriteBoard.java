/*
 * Drives block and row effects by binding animation curves to sprite groups and adding them to
 * clip-region lists keyed by a slot byte. slotIndex maps each of 36 keys to one of up to 10 lists,
 * or -1, and addList must register a key before addToList or clearAndRelease uses it. Pooled
 * PackedFrames, handed out round-robin by nextPoolSprite, serve effects that do not use a block's
 * own leftAnim or rightAnim. loadTiles, loadGraphics and loadDigits fill the groups and curve
 * tables that the draw methods index, and release drops them all.
 */
package unnamed;

public final class SpriteBoard {
   public ClipRegionList[] lists;
   public PackedFrame[] pool;
   public Group[] cells;
   public Group[] edgeCells;
   public StreamReader root;
   /**
    * Indexed by slot key, so keys must be below 36; -1 means no list.
    */
   public int[] slotIndex;
   /**
    * Raised by allocListSlot, lowered by removeList and zeroed by resetLists.
    */
   public int activeCount;
   public int poolSize;
   public int cursor;
   public short[][] frameTable;
   public short[][] tables;
   /**
    * Next free entry of cells for drawMarks; resetCells sets it back to 0.
    */
   public int sliceCount;
   public int size;

   public SpriteBoard(int squareSize) {
      this.slotIndex = null;
      this.lists = null;
      this.pool = null;
      this.frameTable = null;
      this.tables = null;
      this.cells = null;
      this.edgeCells = null;
      this.size = squareSize;
      this.poolSize = 50;
      this.lists = new ClipRegionList[10];

      for(int i = 0; i < 10; ++i) {
         this.lists[i] = null;
      }

      this.slotIndex = new int[36];

      for(int i = 0; i < 36; ++i) {
         this.slotIndex[i] = -1;
      }

      this.pool = new PackedFrame[this.poolSize];

      for(int i = 0; i < this.poolSize; ++i) {
         this.pool[i] = new PackedFrame();
      }

      this.cells = new Group[this.size];
      this.edgeCells = new Group[4];
   }

   /**
    * Cells come from objects starting at 32 and attach at layer 4; the four edge groups come from
    * objects 91 to 94 at layer 2.
    */
   public final void loadTiles(StreamReader reader, SpriteSlots slots) {
      this.root = reader;

      for(int i = 0; i < this.size; ++i) {
         this.cells[i] = Group.asGroup(this.root.getObject(32 + i));
         slots.attachSlot(this.cells[i], (byte)4);
      }

      for(int i = 0; i < 4; ++i) {
         this.edgeCells[i] = Group.asGroup(this.root.getObject(91 + i));
         slots.attachSlot(this.edgeCells[i], (byte)2);
      }
   }

   /**
    * With all 10 lists in use allocListSlot returns 10 and the store into lists fails. An existing
    * mapping for slot is overwritten without being removed.
    */
   public final void addList(byte slot, int listLevel, int bufferLimit) {
      int listIndex = this.allocListSlot();
      this.lists[listIndex] = new ClipRegionList(bufferLimit);
      GameMain.instance().getItems().setSlot(slot, this.lists[listIndex], listLevel);
      this.slotIndex[slot] = listIndex;
   }

   /**
    * Does nothing for a key with no list; otherwise the list's entries are nulled, the slot is
    * hidden in the shared items and the key is unmapped.
    */
   public final void removeList(byte slot) {
      int listIndex = this.slotIndex[slot];
      if (listIndex >= 0 && this.lists[listIndex] != null) {
         clearList(this.lists[listIndex]);
         GameMain.instance().getItems().hideSlot(slot);
         this.lists[listIndex] = null;
         this.slotIndex[slot] = -1;
         --this.activeCount;
      }

   }

   /**
    * Pooled sprites are reset only for keys other than 13, 15, 21, 22, 25 and 34, while the list
    * is emptied for every key. The key must be mapped, since listFor otherwise indexes lists with
    * -1.
    */
   public final void clearAndRelease(byte slot) {
      if (isSpecialKey(slot)) {
         this.releaseSlots(slot);
      }

      clearList(this.listFor(slot));
   }

   /**
    * Only list indexes below activeCount are visited; those lists stay in the array with their
    * entries nulled.
    */
   private void resetLists() {
      this.resetPool();

      for(int i = 0; i < this.activeCount; ++i) {
         if (this.lists[i] != null) {
            clearList(this.lists[i]);
         }
      }

      this.activeCount = 0;
   }

   /**
    * Every pooled sprite loses its target and curve, so all count as free to nextPoolSprite again.
    */
   private void resetPool() {
      for(int spotIndex = 0; spotIndex < this.poolSize; ++spotIndex) {
         PackedFrame sprite = this.pool[spotIndex];
         sprite.attachAt((EventListener)null, 0);
         sprite.curve = null;
      }

      this.cursor = 0;
   }

   private int allocListSlot() {
      int index;
      for(index = 0; index < 10 && this.lists[index] != null; ++index) {
         ;
      }

      ++this.activeCount;
      return index;
   }

   /**
    * Scans from the cursor for a sprite without a target. The cursor then moves only one step, not
    * to the found index. For example, with cursor 3 and sprites 3 and 4 busy, sprite 5 is returned
    * and the cursor becomes 4. The scan and the cursor wrap to 0 at poolSize.
    */
   private PackedFrame nextPoolSprite() {
      int index;
      // If every pooled sprite has a target, this scan never ends.
      for(index = this.cursor; this.pool[index].target != null; index = (index + 1) % this.poolSize) {
         ;
      }

      ++this.cursor;
      if (this.cursor == this.poolSize) {
         this.cursor = 0;
      }

      return this.pool[index];
   }

   /**
    * True only for a shape-5 piece whose marked flag is set.
    */
   private boolean isFlagged(Mover cell) {
      Piece piece = cell.owner;
      return piece.getShape() == 5 ? ((TPiece)piece).marked : false;
   }

   /**
    * Frame 30 maps to 2; any other frame is used as is, as an offset from object 84.
    */
   private static int tileIndexOf(Piece piece) {
      byte kind = piece.getCells().getFrame();
      return kind == 30 ? 2 : kind;
   }

   private static boolean isSpecialKey(byte key) {
      return key != 13 && key != 15 && key != 34 && key != 21 && key != 22 && key != 25;
   }

   private ClipRegionList listFor(byte slot) {
      return this.lists[this.slotIndex[slot]];
   }

   /**
    * Stops at the first null member, so sprites after a gap left by remove are not reset here.
    */
   private void releaseSlots(byte slot) {
      EntityGroup group = this.listFor(slot);
      int size = group.size();

      for(int index = 0; index < size; ++index) {
         PackedFrame sprite = (PackedFrame)group.getMember(index);
         if (sprite == null) {
            break;
         }

         sprite.setAbsolute(true);
         sprite.attachAt((EventListener)null, 0);
         sprite.curve = null;
      }

   }

   /**
    * remove nulls the entries equal to each member, so the list keeps its size with every entry
    * empty.
    */
   private void clearList(ClipRegionList list) {
      int size = list.size();

      for(int index = 0; index < size; ++index) {
         list.remove(list.getMember(index));
      }

   }

   public static void bindSprite(PackedFrame sprite, EventListener group, short[] animation, int frameIdx) {
      sprite.attachAt(group, frameIdx);
      sprite.curve = animation;
   }

   /**
    * Each non-null cell across the row's 10 columns gets image 36 and the curve from object 0 on
    * slot 15, with start 0 and length 200. The tile is released only after all cells are bound.
    */
   public final void flashRow(int row, PlayField field) {
      TileHandle resource = TileCache.acquireTile(1474605);
      short[] animation = CurveTable.castShorts(resource.reader.getObject(0));
      FrameTable frames = BlockSprite.loadImage((byte)36);

      for(int col = 0; col < 10; ++col) {
         Mover cell = field.getRow(row).getSlot(col);
         if (cell != null) {
            cell.setSprite((byte)36, frames);
            this.dispatchSlice((byte)15, cell, animation, 0, 200);
         }
      }

      TileCache.releaseTile(resource);
   }

   /**
    * Kind 13 loads one curve from object 22; a mode that clears full rows loads 22 curves from
    * objects 0 to 21. Any other mode leaves frameTable as it was. With a single curve only
    * drawSprite and drawAlt, which use entry 0, have their curve.
    */
   public final void loadGraphics(PlayerField state) {
      TileHandle resource = TileCache.acquireTile(2654289);
      StreamReader reader = resource.reader;
      if (state.getKind() == 13) {
         this.frameTable = new short[1][];
         this.frameTable[0] = CurveTable.castShorts(reader.getObject(22));
      } else if (state.clearsFullRows()) {
         this.frameTable = new short[22][];

         for(int i = 0; i < 22; ++i) {
            this.frameTable[i] = CurveTable.castShorts(reader.getObject(i + 0));
         }
      }

      TileCache.releaseTile(resource);
   }

   public final void clearFrames() {
      this.frameTable = null;
   }

   /**
    * Loads 7 curves from objects 53 to 59, one for each tile index drawCells can compute.
    */
   public final void loadDigits() {
      TileHandle resource = TileCache.acquireTile(2621520);
      StreamReader reader = resource.reader;
      this.tables = new short[7][];

      for(int i = 0; i < 7; ++i) {
         this.tables[i] = CurveTable.castShorts(reader.getObject(53 + i));
      }

      TileCache.releaseTile(resource);
   }

   public final void clearDigits() {
      this.tables = null;
   }

   /**
    * True when any of slots 13, 32, 33 or 34 is ready in the shared items.
    */
   public final boolean hasSpecialFlags() {
      AnimationSlots slots = GameMain.instance().getItems();
      return slots.isReady((byte)13) || slots.isReady((byte)32) || slots.isReady((byte)33) || slots.isReady((byte)34);
   }

   /**
    * Slot 32 is not in the skip set of isSpecialKey, so its pooled sprites are reset as well as
    * its list emptied; slot 32 must be registered.
    */
   public final void resetCells() {
      this.sliceCount = 0;

      for(int i = 0; i < this.size; ++i) {
         this.cells[i].setVisible(false);
      }

      this.clearAndRelease((byte)32);
   }

   public final void hideCells() {
      for(int i = 0; i < 4; ++i) {
         this.edgeCells[i].setVisible(false);
      }

   }

   /**
    * Sets the texture of the frame table in object 83, the same step drawMarks takes for a piece.
    */
   public final void loadIcon(byte frameIdx) {
      FrameTable frames = FrameTable.asFrameTable(this.root.getObject(83));
      frames.texture = BitmapSource.cast(this.root.getObject(84 + frameIdx));
   }

   /**
    * The pool, lists, slot map and groups are all null afterwards, so any later method that reads
    * them fails.
    */
   public final void release() {
      this.resetLists();

      for(int i = 0; i < 10; ++i) {
         if (this.lists[i] != null) {
            clearList(this.lists[i]);
            this.lists[i] = null;
         }
      }

      this.pool = null;
      this.lists = null;
      this.slotIndex = null;

      for(int i = 0; i < this.size; ++i) {
         this.cells[i].setContainer((Group)null);
      }

      this.cells = null;

      for(int i = 0; i < 4; ++i) {
         this.edgeCells[i].setVisible(false);
         this.edgeCells[i].setContainer((Group)null);
      }

      this.edgeCells = null;
   }

   /**
    * Goes through addSpriteFromSpec, which binds the block's own leftAnim instead of a pooled
    * sprite.
    */
   private void dispatchSlice(byte slot, Mover cell, short[] tile, int start, int length) {
      this.addSpriteFromSpec(slot, cell.sprite, tile, start, length);
   }

   /**
    * Picks a curve and a tier from the column and starts the slice at tier times 81. For a frame
    * equal to iconIndex, columns 0-3 give tier 3, 4-6 tier 2, 7-8 tier 1 and any other column
    * invalidTile; otherwise column 0 gives invalidTile, 1-2 tier 1, 3-5 tier 2 and the rest tier
    * 3. A matching frame in column 5 starts vulnerableTile at 162. altMap swaps in restrictedTile
    * but keeps the tier's start.
    */
   private void applyStateShading(Mover cell, byte iconIndex, boolean altMap, short[] invalidTile, short[] vulnerableTile, short[] restrictedTile) {
      int tier = 0;
      byte frame = cell.getFrame();
      int col = cell.col;
      short[] chosenTile;
      if (frame == iconIndex) {
         if (col >= 0 && col <= 3) {
            tier = 3;
            chosenTile = vulnerableTile;
         } else if (col >= 4 && col <= 6) {
            tier = 2;
            chosenTile = vulnerableTile;
         } else if (col == 7 || col == 8) {
            tier = 1;
            chosenTile = vulnerableTile;
         } else {
            chosenTile = invalidTile;
         }
      } else if (col == 0) {
         chosenTile = invalidTile;
      } else if (col != 1 && col != 2) {
         if (col >= 3 && col <= 5) {
            tier = 2;
            chosenTile = vulnerableTile;
         } else {
            tier = 3;
            chosenTile = vulnerableTile;
         }
      } else {
         tier = 1;
         chosenTile = vulnerableTile;
      }

      this.drawWithShade(cell, altMap ? restrictedTile : chosenTile, tier * 81);
   }

   /**
    * Goes to slot 13 with a length of 650.
    */
   private void drawWithShade(Mover cell, short[] tile, int start) {
      this.dispatchSlice((byte)13, cell, tile, start, 650);
   }

   /**
    * Plays the whole first curve, 1683 long, rather than the 650-long slice drawWithShade uses.
    */
   public final void drawSprite(Mover cell) {
      this.dispatchSlice((byte)13, cell, this.frameTable[0], 0, 1683);
   }

   /**
    * Frames 14-20 and 7-13 both map to 0-6, so frame 16 uses tables[2]; any other frame is used
    * directly and must be below 7. loadDigits must have run.
    */
   public final void drawCells(Piece piece) {
      Mover cells = piece.getCells();
      byte kind = cells.getFrame();
      int tileIdx = kind;
      if (kind >= 14 && kind <= 20) {
         tileIdx = kind - 14;
      } else if (kind >= 7 && kind <= 13) {
         tileIdx = kind - 7;
      }

      for(Mover current = cells; current != null; current = current.nextNode) {
         this.addSpriteWithEffect((byte)33, current.sprite, this.tables[tileIdx], 102, 0, 150);
      }

   }

   public final void drawAlt(Mover cell) {
      this.drawWithShade(cell, this.frameTable[0], 0);
   }

   /**
    * Frame 48 takes curve 14; any other frame takes 13.
    */
   public final void drawSide(Mover cell) {
      if (cell.getFrame() == 48) {
         this.drawWithShade(cell, this.frameTable[14], 0);
      } else {
         this.drawWithShade(cell, this.frameTable[13], 0);
      }

   }

   /**
    * Columns mirror about the centre: 0 and 9 take curve 19, 1 and 8 curve 18, and so on down to
    * 15 for columns 4, 5 and any other value.
    */
   public final void drawByKind(Mover cell) {
      switch(cell.col) {
      case 0:
      case 9:
         this.drawWithShade(cell, this.frameTable[19], 0);
         break;
      case 1:
      case 8:
         this.drawWithShade(cell, this.frameTable[18], 0);
         break;
      case 2:
      case 7:
         this.drawWithShade(cell, this.frameTable[17], 0);
         break;
      case 3:
      case 6:
         this.drawWithShade(cell, this.frameTable[16], 0);
         break;
      default:
         this.drawWithShade(cell, this.frameTable[15], 0);
      }

   }

   /**
    * Centre columns 4 and 5 take curve 20; every other column takes 21.
    */
   public final void drawAltKind(Mover cell) {
      switch(cell.col) {
      case 4:
      case 5:
         this.drawWithShade(cell, this.frameTable[20], 0);
         break;
      default:
         this.drawWithShade(cell, this.frameTable[21], 0);
      }

   }

   /**
    * A flagged piece takes curve 2 instead of 1; drawShadedB does the same with 4 and 3.
    */
   public final void drawShadedA(Mover cell) {
      boolean stale = this.isFlagged(cell);
      short[] invalidTile = this.frameTable[1];
      this.drawWithShade(cell, stale ? this.frameTable[2] : invalidTile, 0);
   }

   public final void drawShadedB(Mover cell) {
      boolean stale = this.isFlagged(cell);
      short[] invalidTile = this.frameTable[3];
      this.drawWithShade(cell, stale ? this.frameTable[4] : invalidTile, 0);
   }

   /**
    * altMap is false here, so the null restricted curve is never chosen.
    */
   public final void drawTintA(Mover cell) {
      this.applyStateShading(cell, (byte)41, false, this.frameTable[5], this.frameTable[6], (short[])null);
   }

   public final void drawTintB(Mover cell) {
      this.applyStateShading(cell, (byte)43, this.isFlagged(cell), this.frameTable[7], this.frameTable[8], this.frameTable[9]);
   }

   public final void drawTintC(Mover cell) {
      this.applyStateShading(cell, (byte)45, this.isFlagged(cell), this.frameTable[10], this.frameTable[11], this.frameTable[12]);
   }

   /**
    * Each cell's rightAnim plays a window of yOffset starting at level times yOffset; level 3 with
    * yOffset 40 starts at 120 and runs 40.
    */
   public final void drawRun(Piece piece, short[] tile, int level, int yOffset) {
      int localOffset = level * yOffset;

      for(Mover current = piece.getCells(); current != null; current = current.nextNode) {
         this.addSpriteAlt((byte)25, current.sprite, tile, localOffset, yOffset);
      }

   }

   /**
    * Each active cell that isClear accepts takes the next cell group, so sliceCount must stay
    * below size until resetCells. For rows below 40 the group's bottom sits at (row - 20) * 16 + 8
    * and it reaches up by height, so row 25 with height 100 gives y -12; later rows park it at y
    * 264. Two pooled sprites, bound at indexes 1 and 2 with the front and back curves, go on slot
    * 32 with start 0 and length 300.
    */
   public final void drawMarks(Piece piece, int height, short[] frontAnimation, short[] backAnimation) {
      StreamReader reader = this.root;
      int tileIndex = tileIndexOf(piece);
      FrameTable frameTable = FrameTable.asFrameTable(reader.getObject(83));
      frameTable.texture = BitmapSource.cast(reader.getObject(84 + tileIndex));

      for(Mover cell = piece.getCells(); cell != null; cell = cell.nextNode) {
         if (cell.isActive() && piece.isClear(cell.cellIndex, 0, -1)) {
            int x = cell.col * 16 + 8;
            Group sprite = this.cells[this.sliceCount];
            int rowOffset = cell.row - 20;
            if (rowOffset < 20) {
               sprite.setBounds((short)x, (short)(rowOffset * 16 + 8 - height), (short)16, (short)height);
               // Child 0 spans from 32 below the top to 16 above the bottom, and child 2 fills the
               // bottom 16 pixels.
               sprite.childAt(0).setBounds((short)0, (short)32, (short)16, (short)(height - 48));
               sprite.childAt(2).setLocation((short)0, (short)(height - 16));
            } else {
               sprite.setLocation((short)x, (short)264);
            }

            sprite.setVisible(true);
            PackedFrame sprite2 = this.nextPoolSprite();
            sprite2.setAbsolute(false);
            bindSprite(sprite2, sprite, frontAnimation, 1);
            this.addToList(sprite2, (byte)32, 0, 300);
            PackedFrame sprite3 = this.nextPoolSprite();
            bindSprite(sprite3, sprite, backAnimation, 2);
            this.addToList(sprite3, (byte)32, 0, 300);
            ++this.sliceCount;
         }
      }

   }

   /**
    * cellIndex indexes the 4 edge groups, so it must be 0..3. All edge groups are hidden first, so
    * only this piece's edges remain shown.
    */
   public final void drawRowEdges(Piece piece) {
      this.hideCells();

      for(Mover cell = piece.getCells(); cell != null; cell = cell.nextNode) {
         if (cell.isActive()) {
            int cellIndex = cell.cellIndex;
            if (piece.isClear(cellIndex, 0, -1)) {
               ((IndexedSprite)this.edgeCells[cellIndex].childAt(0)).setIndex(piece.baseY & 1);
               short sx = (short)(cell.col * 16 + 8);
               short sy = (short)((cell.row - 20) * 16 - 40);
               this.edgeCells[cellIndex].setLocation(sx, sy);
               this.edgeCells[cellIndex].setVisible(true);
            }
         }
      }

   }

   /**
    * The same animation is bound to the groups in slots 0 and 8 of `slots`.
    */
   public final void drawFrame(short[] animation, SpriteSlots slots) {
      PackedFrame sprite = this.nextPoolSprite();
      sprite.setAbsolute(false);
      bindSprite(sprite, slots.getSlot((byte)0), animation, 1);
      this.addToList(sprite, (byte)32, 0, 300);
      PackedFrame sprite2 = this.nextPoolSprite();
      sprite2.setAbsolute(false);
      bindSprite(sprite2, slots.getSlot((byte)8), animation, 1);
      this.addToList(sprite2, (byte)32, 0, 300);
   }

   /**
    * frameIdx and yOffset become the start and length of the range in ClipRegionList.addSlot; the
    * block's own leftAnim is bound at index 7.
    */
   public final void addSpriteFromSpec(byte slot, BlockSprite sprite, short[] animation, int frameIdx, int yOffset) {
      PackedFrame frame = sprite.leftAnim;
      bindSprite(frame, sprite, animation, 7);
      this.addToList(frame, slot, frameIdx, yOffset);
   }

   /**
    * priority and maxHeight likewise become the start and length of the range.
    */
   public final void addSpriteWithEffect(byte slot, EventListener group, short[] animation, int frameIdx, int priority, int maxHeight) {
      PackedFrame sprite = this.nextPoolSprite();
      bindSprite(sprite, group, animation, frameIdx);
      this.addToList(sprite, slot, priority, maxHeight);
   }

   /**
    * Binds the block's own rightAnim at index 102.
    */
   public final void addSpriteAlt(byte slot, BlockSprite sprite, short[] animation, int priority, int maxHeight) {
      PackedFrame frame = sprite.rightAnim;
      bindSprite(frame, sprite, animation, 102);
      this.addToList(frame, slot, priority, maxHeight);
   }

   /**
    * The slot must already be mapped by addList; an unmapped key indexes lists with -1.
    */
   public final void addToList(PackedFrame sprite, byte slot, int priority, int maxHeight) {
      this.lists[this.slotIndex[slot]].addSlot(sprite, priority, maxHeight);
   }
}

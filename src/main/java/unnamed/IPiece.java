/*
 * Four-cell straight piece. The constructor lays its cells out in a horizontal line. isAllowed
 * tests a proposed offset against the walls, the floor and occupied cells, with separate bounds
 * for each of four rotations.
 */
package unnamed;

public final class IPiece extends Piece {
   /**
    * Four cells in a horizontal line on row 0, at columns -1, 0, 1 and 2 relative to the base cell.
    */
   public IPiece(PlayField field) {
      super(field, 4);
      Mover first = this.getCells();
      first.setAction((byte)0);
      Mover second = first.nextNode;
      second.setAction((byte)0);
      second.localX = 1;
      second.localY = 0;
      Mover third = second.nextNode;
      third.setAction((byte)0);
      third.localX = 2;
      third.localY = 0;
      Mover fourth = third.nextNode;
      fourth.setAction((byte)0);
      fourth.localX = -1;
      fourth.localY = 0;
   }

   @Override
   public final byte getShape() {
      return 0;
   }

   @Override
   public final boolean isAllowed(int x, int y, int rotation) {
      PlayField field = this.board;
      // x and y arrive as offsets and are turned into board positions by adding the base cell.
      x += this.baseX;
      y += this.baseY;
      switch(rotation) {
      case 0:
         // The horizontal rotations test one row: rowHasBits with 15 is checked from x - 1 for
         // rotation 0 and from x - 2 for rotation 2, and the wall bounds shift to match.
         if(x > field.getLeftWall() + 1 && x < field.getRightWall() - 2 && y < field.getFloorRow() && !field.rowHasBits(15, x - 1, y)) {
            return true;
         }

         return false;
      case 1:
         // The vertical rotations check four cells in column x: y - 1 to y + 2 for rotation 1, and
         // y - 2 to y + 1 for rotation 3. The floor bound tightens by the same amount, so with the
         // floor at 40, rotation 1 accepts y up to 37.
         if(x > field.getLeftWall() + 0 && x < field.getRightWall() && y < field.getFloorRow() - 2 && !field.hasBlockAt(x, y - 1) && !field.hasBlockAt(x, y) && !field.hasBlockAt(x, y + 1) && !field.hasBlockAt(x, y + 2)) {
            return true;
         }

         return false;
      case 2:
         if(x > field.getLeftWall() + 2 && x < field.getRightWall() - 1 && y < field.getFloorRow() && !field.rowHasBits(15, x - 2, y)) {
            return true;
         }

         return false;
      case 3:
         if(x > field.getLeftWall() + 0 && x < field.getRightWall() && y < field.getFloorRow() - 1 && !field.hasBlockAt(x, y - 2) && !field.hasBlockAt(x, y - 1) && !field.hasBlockAt(x, y) && !field.hasBlockAt(x, y + 1)) {
            return true;
         }

         return false;
      // Any other rotation value passes with no checks.
      default:
         return true;
      }
   }
}

package unnamed;

public final class MoveValidator extends Piece {
   /**
    * Four cells in a vertical line on column 0, at rows -1, 0, 1 and 2 relative to the base cell.
    */
   public MoveValidator(PlayField field) {
      super(field, 4);
      Mover first = this.pieceRoot.getCells();
      first.setSpriteState((byte)0);
      Mover second = first.sibling;
      second.setSpriteState((byte)0);
      second.row = 1;
      second.col = 0;
      Mover third = second.sibling;
      third.setSpriteState((byte)0);
      third.row = 2;
      third.col = 0;
      Mover fourth = third.sibling;
      fourth.setSpriteState((byte)0);
      fourth.row = -1;
      fourth.col = 0;
   }

   @Override
   public final byte getShape() {
      return 0;
   }

   @Override
   public final boolean isAllowed(int x, int y, int rotation) {
      PlayField field = this.host;
      x += this.baseX;
      y += this.baseY;
      switch(rotation) {
      case 0:
         if(x > field.getLevel() + 1 && x < field.getSpeed() - 2 && y < field.getDropDelay() && !field.isBlocked(15, x - 1, y)) {
            return true;
         }

         return false;
      case 1:
         if(x > field.getLevel() + 0 && x < field.getSpeed() && y < field.getDropDelay() - 2 && !field.isOccupied(x, y - 1) && !field.isOccupied(x, y) && !field.isOccupied(x, y + 1) && !field.isOccupied(x, y + 2)) {
            return true;
         }

         return false;
      case 2:
         if(x > field.getLevel() + 2 && x < field.getSpeed() - 1 && y < field.getDropDelay() && !field.isBlocked(15, x - 2, y)) {
            return true;
         }

         return false;
      case 3:
         if(x > field.getLevel() + 0 && x < field.getSpeed() && y < field.getDropDelay() - 1 && !field.isOccupied(x, y - 2) && !field.isOccupied(x, y - 1) && !field.isOccupied(x, y) && !field.isOccupied(x, y + 1)) {
            return true;
         }

         return false;
      default:
         return true;
      }
   }
}

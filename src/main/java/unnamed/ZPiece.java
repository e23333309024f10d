package unnamed;

public final class ZPiece extends Piece
{
  public ZPiece(PlayField board)
  {
    // A Z piece always has four cells: the root and the three placed in the private constructor.
    this(board, 4);
  }

  /**
   * The three cells after the root sit at (0,-1), (1,0) and (-1,-1) relative to it, and every cell
   * takes action 6.
   */
  private ZPiece(PlayField board, int cellCount)
  {
    super(board, cellCount);
    Mover head = cells.first();
    head.setAction((byte)6);
    // Cells are reached through nextNode in list order, so the constructor relies on super having
    // linked exactly four.
    Mover second = head.nextNode;
    second.setAction((byte)6);
    second.localX = 0;
    second.localY = -1;
    Mover third = second.nextNode;
    third.setAction((byte)6);
    third.localX = 1;
    third.localY = 0;
    Mover fourth = third.nextNode;
    fourth.setAction((byte)6);
    fourth.localX = -1;
    fourth.localY = -1;
  }

  @Override
  public final byte getShape()
  {
    return 6;
  }

  /**
   * Checks bounds and occupancy of the target cells for each rotation. The left edge sits at the left
   * wall plus 1 (plus 0 for rotation 1), the right edge at the right wall minus 1 (the wall itself for rotation 3),
   * and the bottom at the floor row. y is moved down a row before checking the lower cell.
   */
  @Override
  public final boolean isAllowed(int dx, int dy, int direction)
  {
    PlayField board = this.board;
    // dx and dy are offsets from the current base, so (0, 0, r) tests turning in place to rotation
    // r.
    int x = baseX + dx;
    int y = baseY + dy;
    // A direction outside 0-3 matches no case and is allowed without any check.
    switch (direction)
    {
      case (0):
        if (x <= board.getLeftWall() + 1 || x >= board.getRightWall() - 1 || y >= board.getFloorRow()) return false;
        if (board.rowHasBits(3, x - 1, y - 1) || board.rowHasBits(3, x, y)) return false;
        break;
      case (1):
        // The floor limit is one row higher than for rotation 0 because this case also reads row y
        // + 1.
        if (x <= board.getLeftWall() + 0 || x >= board.getRightWall() - 1 || y >= board.getFloorRow() - 1) return false;
        if (board.hasBlockAt(x + 1, y - 1) || board.rowHasBits(3, x, y)) return false;
        y++;
        if (board.hasBlockAt(x, y)) return false;
        break;
      case (2):
        if (x <= board.getLeftWall() + 1 || x >= board.getRightWall() - 1 || y >= board.getFloorRow() - 1) return false;
        if (board.rowHasBits(3, x - 1, y)) return false;
        y++;
        if (board.rowHasBits(3, x, y)) return false;
        break;
      case (3):
        if (x <= board.getLeftWall() + 1 || x >= board.getRightWall() || y >= board.getFloorRow() - 1) return false;
        if (board.hasBlockAt(x, y - 1) || board.rowHasBits(3, x - 1, y)) return false;
        y++;
        if (board.hasBlockAt(x - 1, y)) return false;
        break;
    }
    return true;
  }
}

/*
 * A single block of a piece, placed by column and row on the board and drawn by its own sprite,
 * whose pixel position follows every setPosition or move. Its state byte picks the sprite frame
 * through frameFor and decides isActive. act retires the block from the board and notifies its
 * owning piece. getDx and getDy turn the local offsets by the owner's rotation.
 */
package unnamed;

public final class Mover {
  public PlayField board;
  public int col;
  public int row;
  public int cellIndex;
  public int localY;
  public Mover prevNode;
  public int localX;
  public Mover nextNode;
  public byte state;
  public Piece owner;
  public BlockSprite sprite;

  /**
   * The no-argument form leaves sprite null, which release allows for.
   */
  public Mover() { }

  public Mover(PlayField board, Piece owner) {
    this.owner = owner;
    this.board = board;
    this.state = -1;
    this.sprite = new BlockSprite();
  }

  /**
   * Keys 0 to 6 map to themselves, while 7, 13, 14 and any unlisted key give -1.
   */
  public static byte frameFor(byte key) {
    byte frame = -1;
    switch(key) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
        frame = key;
        break;
      case 7:
      default:
        break;
      case 8:
        frame = 21;
        break;
      case 9:
        frame = 22;
        break;
      case 10:
        frame = 23;
        break;
      case 11:
        frame = 25;
        break;
      case 12:
        frame = 26;
        break;
      case 13:
      case 14:
        break;
      case 15:
        frame = 34;
        break;
      case 16:
        frame = 30;
        break;
      case 17:
        frame = 34;
        break;
      case 18:
        frame = 32;
        break;
      case 19:
        frame = 33;
        break;
      case 20:
        frame = 38;
    }

    return frame;
  }

  public static byte offsetKey(byte key) { return (byte)(key + 14); }

  /**
   * Each cell is 16 pixels wide and centred, and the top 20 rows sit above the visible area; col
   * 3, row 22 gives (56, 40).
   */
  private void syncSprite() { this.sprite.setLocation((short)(this.col * 16 + 8), (short)((this.row - 20) * 16 + 8)); }

  private void startFall() {
    this.state = 20;
    // Frames already at 38 or above are kept rather than replaced.
    if (this.getFrame() < 38) {
      this.setSprite((byte)38, BlockSprite.loadImage((byte)38));
    }
  }

  public final void release() {
    if (this.sprite != null) {
      this.sprite.clearImage();
    }

  }

  /**
   * Actions 13 and 7 change state but keep the current sprite, and 7 also has no frame in frameFor.
   */
  public final void setAction(byte action) {
    this.state = action;
    if (action != 13 && action != 7) {
      action = frameFor(action);
      this.setSprite(action, BlockSprite.loadImage(action));
    }

  }

  public final void setSprite(byte frame, FrameTable frames) { this.sprite.setImage(frame, frames); }

  public final void act(byte action, boolean recycle) {
    Piece piece = this.owner;
    PlayField field = this.board;
    // The owner's count drops even when this block is already inactive. Only active blocks change
    // sprite and leave the board.
    piece.decrementCount();
    if (this.isActive()) {
      if (action == 20) {
        this.startFall();
      } else {
        this.setAction(action);
      }

      field.removeCell(this);
    }

    piece.updateNeighbourFlags();
    if (recycle) {
      field.recycleIfNeeded(piece);
    }

  }

  /**
   * Moving up stops at row 19, and other vertical moves stop at the board's floor row. The
   * board's left and right walls act as the blocked columns. Rows at 40 or below skip the block
   * test.
   */
  public final boolean canMove(int dx, int dy) {
    int floorRow = this.board.getFloorRow();
    int newCol = this.col + dx;
    int newRow = this.row + dy;
    int limitRow = dy == -1 ? 19 : floorRow;
    // Wall columns matter only when dx is non-zero. For example, moving up from row 20 gives
    // newRow 19, the limit for dy -1, so the move fails.
    boolean insideColumns = newCol != this.board.getRightWall() && newCol != this.board.getLeftWall();
    return (dx == 0 || insideColumns) && (dy == 0 || newRow != limitRow) && (newRow >= 40 || !this.board.hasBlockAt(newCol, newRow));
  }

  public final byte getFrame() { return this.sprite.imageIndex; }

  public final void setPosition(int col, int row) {
    this.col = col;
    this.row = row;
    this.syncSprite();
  }

  public final void move(int dx, int dy) {
    this.col += dx;
    this.row += dy;
    this.syncSprite();
  }

  /**
   * The constructor sets state -1 before any action, and 13 and 20 are the states set by
   * setAction(13) and startFall.
   */
  public final boolean isActive() { return this.state != -1 && this.state != 13 && this.state != 20; }

  public final int getDx() {
    int dx;
    // With localX 1 and localY 2, rotation 1 gives dx -2 and getDy gives 1. Rotations outside 0 to
    // 3 give 0.
    switch(this.owner.rotation) {
      case 0:
        dx = this.localX;
        break;
      case 1:
        dx = -this.localY;
        break;
      case 2:
        dx = -this.localX;
        break;
      case 3:
        dx = this.localY;
        break;
      default:
        dx = 0;
    }

    return dx;
  }

  public final int getDy() {
    int dy;
    switch(this.owner.rotation) {
      case 0:
        dy = this.localY;
        break;
      case 1:
        dy = this.localX;
        break;
      case 2:
        dy = -this.localY;
        break;
      case 3:
        dy = -this.localX;
        break;
      default:
        dy = 0;
    }

    return dy;
  }

  public final Group getSpriteContainer() { return this.sprite.container; }
}

/*
 * A grid point in a singly linked chain, with a cost that starts at 401 and is compared strictly.
 */
package unnamed;

public final class PathNode {
  public int cost = 401;
  public PathNode next;
  public int x;
  public int y;

  public PathNode(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public final boolean isCheaperThan(PathNode other) { return this.cost < other.cost; }
}

/*
 * Stores pieces in a ring of fixed size, read relative to head; allocate must run before getItem.
 */
package unnamed;

public class CircularQueue
{
  public int        head;
  public int        capacity;
  public Piece[]    items = null;
  public PlayerField owner;

  public CircularQueue(PlayerField owner)
  {
    this.owner = owner;
  }

  public Piece takeNext()
  {
    return null;
  }

  public final Piece getItem(int i)
  {
    // Head 3, capacity 4, i 2 gives slot 1.
    return items[(head + i) % capacity];
  }

  public void allocate(int newCapacity)
  {
    this.capacity = newCapacity;
    items = new Piece[newCapacity];
    for (int i = 0; i < this.capacity; i++)
      items[i] = null;
  }
}

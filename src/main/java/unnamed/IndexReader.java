/*
 * Parses a resource into eight sections, each a count followed by entries made of a length n and n
 * pairs of ints. load acquires the tile, open runs once isLoaded is true, and the read methods
 * then find values by walking entries from a section's start.
 */
package unnamed;

public final class IndexReader {
  public StreamReader reader;
  public TileHandle resource;
  public int[] offsets;

  public IndexReader() { this.offsets = null; }
  /**
   * Returns the position of the entry's length field. For example, with a section at 10 and entry
   * 0 of length 2 at 11, seek(section, 1) steps to 11, jumps 4 to 15 and returns 16.
   */
  private int seek(int section, int entry) { int position = this.offsets[section]; for (int skipped = 0; skipped < entry; skipped++) { StreamReader data = this.reader; position++; position += data.getInt(position) * 2; } return position + 1; }
  private int seekSub(int section, int entry, int slot) { return this.seek(section, entry) + slot * 2 + 1; }
  /**
   * Lands on the second int of the slot's pair, where seekSub gives the first.
   */
  private int seekSlot(int section, int entry, int slot) { return this.seekSub(section, entry, slot) + 1; }

  public final int readAt(int section) { return this.reader.getInt(this.offsets[section]); }
  public final int readAtIndex(int section, int entry) { return this.reader.getInt(this.seek(section, entry)); }
  public final int readSlot(int section, int entry, int slot) { return this.reader.getInt(this.seekSub(section, entry, slot)); }

  public final void open() {
    StreamReader data = this.resource.reader;
    this.offsets = new int[8];
    int position = 0;

    for (int section = 0; section < 8; section++) {
      int count = data.getInt(position);
      this.offsets[section] = position++;

      for (int entry = 0; entry < count; entry++) {
        position = data.getInt(position) * 2 + position + 1;
      }
    }

    this.reader = data;
  }

  public final int readSlotValue(int section, int entry, int slot) { return this.reader.getInt(this.seekSlot(section, entry, slot)); }

  public final void close() {
    if (this.resource != null) {
      TileCache.releaseTile(this.resource);
      this.resource = null;
    }

  }

  public final boolean isLoaded() { return this.resource != null && this.resource.isLoaded(); }

  public final void load() { this.resource = TileCache.acquireTile(1638450); }
}

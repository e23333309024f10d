/*
 * Holds 18 trackers, each stored at the index given by its kind (0..17); a later put replaces.
 */
package unnamed;

public final class SlotTable
{
	public HiddenCode[] slots = null;

	public SlotTable()
	{
		this.slots = new HiddenCode[18];
	}

	public final HiddenCode getSlot(int slotIndex)
	{
		return this.slots[slotIndex];
	}

	public final void putSlot(HiddenCode tracker)
	{
		this.slots[tracker.kind] = tracker;
	}
}

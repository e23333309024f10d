package unnamed;

/**
 * Holds up to 18 trackers, indexed by each tracker's kind.
 */
public final class SlotTable
{
	public ValueTracker[] slots = null;

	public SlotTable()
	{
		this.slots = new ValueTracker[18];
	}

	public final ValueTracker getSlot(int slotIndex)
	{
		return this.slots[slotIndex];
	}

	public final void putSlot(ValueTracker tracker)
	{
		// A tracker replaces any earlier one of the same kind.
		this.slots[tracker.kind] = tracker;
	}
}

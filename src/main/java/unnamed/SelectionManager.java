/*
 * Keeps a single slot, since both arrays have size 1, for the element under a pointer. select
 * picks it through GameRoot.pick and records the point, replaceEntry picks again when the point
 * moves, and deselect empties the slot. Each change packs the point and slot index into one int
 * and broadcasts it to the entry and to the tools, filtered by a reason code. enabled gates
 * select, deselect and replaceEntry, and disable flushes the slot with point (-1,-1).
 */
package unnamed;

/**
 * Tracks one selected element, picked at a screen point, and tells it and each of the tools
 * when it is selected, moved or released.
 */
public final class SelectionManager
{
	public Element entries[];
	public short lastPoints[][];
	public boolean flushOnRelease;
	public GameObjectList tools;
	public boolean enabled;

	private void flushEntries(byte reason)
	{
		// A flush sends action -114 with point (-1,-1). Reasons 0 and 2 also empty the slot.
		short pair[] = ShortPair.pairOf((short)-1, (short)-1);
		for(int i = 0; i < 1; i++)
		{
			notifyEntry(entries[i], (byte)-114, packEntry(identity(pair), (byte)i), reason);
			if(reason == 0 || reason == 2)
				entries[i] = null;
		}

	}

	private void notifyEntry(Element entry, byte action, int data)
	{
		notifyEntry(entry, action, data, (byte)0);
	}

	private void notifyEntry(Element entry, byte action, int data, byte reason)
	{
		// The entry itself hears the event only for reasons 0 and 2, and only while flushOnRelease
		// is set. The tools hear it for reasons 0 and 1.
		if((reason == 0 || reason == 2) && entry != null && flushOnRelease)
			entry.broadcast(entry, action, data);
		if(reason == 0 || reason == 1)
		{
			for(int i = GameObjectList.firstIndex(); i < tools.size(); i++)
			{
				Element tool = tools.get(i);
				tool.broadcast(entry, action, data);
			}

		}
	}

	private void addEntry(short coords[], byte index)
	{
		if(!enabled)
			return;
		short pair[] = identity(coords);
		ShortPair.copyPair(pair, lastPoints[index]);
		GameRoot gameScreen = GameRoot.getInstance();
		entries[index] = gameScreen.pick(ShortPair.getFirst(pair), ShortPair.getSecond(pair));
		notifyEntry(entries[index], (byte)-117, packEntry(identity(pair), index));
	}

	public static short[] unpackPair(int packed)
	{
		// Reverses packEntry for the point, reading bits 18 up and bits 4 to 17, each masked to 14
		// bits. Point (3,5) at index 0 packs to 786432 | 80 = 786512 and unpacks to (3,5). Only
		// coordinates 0 to 16383 come back unchanged.
		return ShortPair.pairOf((short)(packed >> 18 & 0x3fff), (short)(packed >> 4 & 0x3fff));
	}

	private void removeEntry(short coords[], byte index)
	{
		if(!enabled)
			return;
		short pair[] = identity(coords);
		notifyEntry(entries[index], (byte)-118, packEntry(identity(pair), index));
		entries[index] = null;
	}

	private void replaceEntry(short coords[], byte index)
	{
		if(!enabled)
			return;
		short pair[] = identity(coords);
		// An unchanged point returns early, so repeated moves to the same spot send no events.
		if(ShortPair.pairEquals(pair, lastPoints[index]))
		{
			return;
		} else
		{
			GameRoot gameScreen = GameRoot.getInstance();
			Element newEntry = gameScreen.pick(ShortPair.getFirst(pair), ShortPair.getSecond(pair));
			ShortPair.copyPair(pair, lastPoints[index]);
			Element oldEntry = entries[index];
			int packed = packEntry(pair, index);
			// When the picked element changes, the old one gets -115 with reason 2, which reaches
			// only the entry, before the slot switches. The new one then gets -116 with reason 0.
			if(newEntry != oldEntry)
			{
				notifyEntry(oldEntry, (byte)-115, packed, (byte)2);
				entries[index] = newEntry;
			}
			notifyEntry(newEntry, (byte)-116, packed);
			return;
		}
	}

	// First coordinate goes to bits 18 and up, second to bits 4..17, index to the low bits.
	private static int packEntry(short coords[], byte index)
	{
		// The index must stay below 16 so it does not reach the second coordinate's bits.
		return ShortPair.getFirst(coords) << 18 | ShortPair.getSecond(coords) << 4 | index << 0;
	}

	private static short[] identity(short coords[])
	{
		return coords;
	}

	public final void setFlushOnRelease(boolean flush)
	{
		// Flushing before the flag is cleared matters, because notifyEntry reaches the entry only
		// while flushOnRelease is still set.
		if(!flush)
			flushEntries((byte)2);
		flushOnRelease = flush;
	}

	public final void select(short coords[])
	{
		addEntry(coords, (byte)0);
	}

	public final void enable()
	{
		// Acts only when already enabled, by flushing through disable and turning back on. A
		// disabled manager stays disabled.
		if(enabled)
		{
			disable();
			resume();
		}
	}

	public final void deselect(short coords[])
	{
		removeEntry(coords, (byte)0);
	}

	public final void disable()
	{
		enabled = false;
		// enabled drops before the flush, and reason 0 notifies both the entry and the tools.
		flushEntries((byte)0);
	}

	public final void replaceEntry(short coords[])
	{
		replaceEntry(coords, (byte)0);
	}

	public final void resume()
	{
		enabled = true;
	}

	public SelectionManager()
	{
		entries = new Element[1];
		lastPoints = ShortPair.newPairs(1);
		flushOnRelease = true;
		tools = new GameObjectList();
		for(int i = 0; i < 1; i++)
			entries[i] = null;

	}

	public static SelectionManager getInstance()
	{
		GameContext ctx = GameContext.getInstance();
		// The single instance is stored lazily in GameContext.selectionManager.
		if(ctx.selectionManager == null)
			ctx.selectionManager = new SelectionManager();
		return ctx.selectionManager;
	}
}

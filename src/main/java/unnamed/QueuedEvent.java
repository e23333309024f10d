package unnamed;

/**
 * Pairs a target with the time its slot ends at.
 */
public final class QueuedEvent {
	public ClipRegionList target;

	public int endTime;
}

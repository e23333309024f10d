package unnamed;

/**
 * Pairs a target with the delay, in ticks, before it is handled.
 */
public final class QueuedEvent {
	public ClipRegionList target;

	public int delayTicks;
}

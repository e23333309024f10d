package unnamed;

/**
 * Base of the byte streams (FileStream, SegmentedAssetStream); trigger() is the hook that
 * ColorPathMode calls when a chain of 1 to 15 blocks breaks.
 */
public abstract class Effects {

	/**
	 * Abstract read of the next int from the underlying byte stream.
	 */
	public abstract int readInt();

	/**
	 * The body is empty, so calling trigger() has no effect here.
	 */
	public static void trigger() {
	}
}

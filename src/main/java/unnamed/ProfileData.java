/*
 * Wraps a StateSerializer; load skips one leading byte and replaces data with a new serializer
 * read from the rest of the stream.
 */
package unnamed;

public final class ProfileData {
	public StateSerializer data;

	public ProfileData() {
		data = new StateSerializer();
	}

	public static ProfileData from(Object o) {
		return (ProfileData) o;
	}

	public final void load(StreamReader reader) {
		reader.readByte();
		data = new StateSerializer();
		data.readFrom(reader);
	}
}

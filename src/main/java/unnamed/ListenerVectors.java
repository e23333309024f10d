/*
 * Static helpers over java.util.Vector objects whose entries are EventListener instances; readFrom
 * fills such a vector from a StreamReader.
 */
package unnamed;

import java.util.Vector;

public final class ListenerVectors
{

	public static int indexOf(EventListener listener, Vector vector)
	{
		return vector.indexOf(listener);
	}

	public static int size(Vector vector)
	{
		return vector.size();
	}

	public static Vector newVector()
	{
		// Starts empty and grows by 32 slots at a time.
		return newVector(0, 32);
	}

	private static Vector newVector(int initialCapacity, int capacityIncrement)
	{
		return new Vector(initialCapacity, capacityIncrement);
	}

	public static void setSize(int newSize, Vector vector)
	{
		// Growing pads the vector with null entries, and shrinking drops the tail.
		vector.setSize(newSize);
	}

	public static void readFrom(StreamReader byteReader, Vector vector)
	{
		// The count is read first. The vector is then emptied and sized for that count, and that
		// many objects are read, each cast to EventListener and appended in stream order.
		int size = byteReader.readInt();
		removeAll(vector);
		ensureCapacity(size, vector);
		for(int i = 0; i < size; i++)
			addElement(EventListener.cast(byteReader.readObject((byte)-1, true, false)), vector);

	}

	public static void setElementAt(EventListener listener, int index, Vector vector)
	{
		vector.setElementAt(listener, index);
	}

	public static EventListener elementAt(int index, Vector vector)
	{
		// The cast throws ClassCastException when the entry is not an EventListener.
		return (EventListener)vector.elementAt(index);
	}

	public static void addElement(EventListener listener, Vector vector)
	{
		vector.addElement(listener);
	}

	private static void removeAll(Vector vector)
	{
		vector.removeAllElements();
	}

	public static void removeElementAt(int index, Vector vector)
	{
		vector.removeElementAt(index);
	}

	private static void ensureCapacity(int minCapacity, Vector vector)
	{
		vector.ensureCapacity(minCapacity);
	}

	public ListenerVectors()
	{
	}
}

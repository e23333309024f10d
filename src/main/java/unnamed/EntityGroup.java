/*
 * Keeps a list of listeners and passes each time change on to them, converting elapsed time
 * through a fixed-point time scale and adding it to its own clock. Removing a member only empties
 * its slot and marks the group dirty; flush, run at the end of every onChange, then compacts the
 * list. Pausing, or a time scale equal to zero, stops time from reaching members.
 */
package unnamed;

import java.util.Vector;

/**
 * Passes time on to its members, scaled when the time scale is not the unit value 2^16.
 */
public class EntityGroup extends EventListener {

	public boolean dirty;

	public Vector members;

	public int timeScale;

	public int phase;

	public int time;

	public boolean paused;

	public EntityGroup() {
		members = ListenerVectors.newVector();

		// The scale starts at the unit value and phase at zero, so a new group passes elapsed time
		// through unchanged.
		timeScale = FixedMath.wrapChecked(FixedMath.powerOfTwo(16));

		phase = FixedMath.wrapChecked(FixedMath.zeroValue());
	}

	public static EntityGroup asEntityGroup(final Object object) {
		return (EntityGroup) object;
	}

	public final EventListener getMember(final int index) {
		return (EventListener) ListenerVectors.elementAt(index, members);
	}

	public void flush() {
		if (dirty == false)
			return;

		final Vector list = members;

		// fill each empty slot with the last element, then drop the last
		while (true) {
			// Order is not kept, because the last member moves into the freed slot. If that last
			// entry is itself empty, null is copied in and the loop finds it again.
			final int index = ListenerVectors.indexOf((EventListener) null, list);

			if (index == -1)
				break;

			ListenerVectors.setElementAt(
					ListenerVectors.elementAt(ListenerVectors.size(list) - 1, list),
					index, list);

			ListenerVectors.removeElementAt(ListenerVectors.size(list) - 1, list);
		}

		dirty = false;
	}

	/**
	 * When the time scale is not the unit value, the remainder is carried in phase so that no time is
	 * lost between calls.
	 */
	public final void onChange(final int parentTime, final int elapsed) {
		if (isHalted() == false) {
			final int delta;

			if (FixedMath.isEqual(FixedMath.powerOfTwo(16), timeScale)) {
				delta = elapsed;
			} else {
				final int numerator = FixedMath.shiftLeft(elapsed, 16);
				final int quotient = FixedMath.mulDiv(timeScale, 16, numerator);

				final int sum = FixedMath.wrapChecked(FixedMath.add(phase,
						quotient));

				delta = FixedMath.shiftRight(16, sum);
				phase = FixedMath.subtract(FixedMath.shiftLeft(delta, 16), sum);
			}

			this.time += delta;
			notifyMembers(this.time, delta);
		}

		// Flush runs even while halted, so slots emptied during notification are compacted on
		// every call.
		flush();
	}

	public void load(final StreamReader reader) {
		time = reader.readInt();
		paused = reader.readBoolean();
		timeScale = reader.readFixed();
		// Fields are read in this fixed order, so the stream must hold them the same way. Phase is
		// not read and keeps its value.
		ListenerVectors.readFrom(reader, members);
		dirty = false;
	}

	public void add(final EventListener member) {
		if (contains(member)) {
			return;
		}

		final Vector list = members;
		ListenerVectors.addElement(member, list);
	}

	public final void setTimeScale(final int timeScale) {
		this.timeScale = FixedMath.shiftRightChecked(0, timeScale);
	}

	public void notifyMembers(final int time, final int dt) {
		final Vector list = members;
		// stop holds the size from before the loop. Members appended during notification still get
		// this call, but with a delta of 0. Empty slots are skipped.
		int stop = ListenerVectors.size(list);
		for (int i = 0; i < ListenerVectors.size(list); ++i) {
			final EventListener c = (EventListener) ListenerVectors.elementAt(i,
					list);

			if (c != null) {
				c.onChange(time, (i >= stop) ? 0 : dt);
			}
		}
	}

	public void remove(final EventListener member) {
		final int index = ListenerVectors.indexOf(member, members);

		if (index >= 0) {
			// Nulling the slot instead of removing it keeps the indices of a running notifyMembers
			// loop valid.
			ListenerVectors.setElementAt((EventListener) null, index, members);
			dirty = true;
		}
	}

	/**
	 * Paused groups are always halted. Running ones are halted only when the time scale is zero.
	 */
	public final boolean isHalted() {
		if (paused == false) {
			if (FixedMath.isEqual(FixedMath.zeroValue(), timeScale) == false)
				return false;
		}

		return true;
	}

	public final void pause() {
		paused = true;
	}

	public final int size() {
		return ListenerVectors.size(members);
	}

	public final boolean contains(final EventListener member) {
		return ListenerVectors.indexOf(member, members) >= 0;
	}

	public final int getTimeScale() {
		return FixedMath.shiftLeftChecked(0, timeScale);
	}

	public final void resume() {
		paused = false;
	}

	public final void reset() {
		time = 0;
		paused = true;
	}

}

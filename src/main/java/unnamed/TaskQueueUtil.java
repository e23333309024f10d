/*
 * Handles a queue of StreamReader actions in first-in order.
 */
package unnamed;

import java.util.Vector;

public final class TaskQueueUtil {
	public static Vector newQueue() {
		return VectorUtil.newVector();
	}

	public static void removeAction(final StreamReader action, final Vector queue) {
		VectorUtil.removeElement(action, queue);
	}

	/**
	 * Process action queue
	 * 
	 * @param queue
	 */
	public static void runQueue(final Vector queue) {
		while (!VectorUtil.isEmpty(queue)) {
			final StreamReader action = VectorUtil.elementAt(0, queue);
			action.attach();
			// An action that is still not loaded after attach stays at the head and ends this
			// pass, so later actions wait for it.
			if (!action.isLoaded()) {
				break;
			}
			VectorUtil.removeElement(action, queue);
		}
	}

	public static void requeueAction(final StreamReader action, final Vector queue) {
		// The action is marked pending and appended to the tail.
		action.markPending();

		VectorUtil.addElement(action, queue);
	}
}

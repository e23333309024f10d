/*
 * An intrusive doubly linked list of Mover nodes, chained through their own prevNode and nextNode
 * fields, with the newest node at head.
 */
package unnamed;

public final class MoverLinkedList
{
	public Mover head;

	public final void removeAll()
	{
		// Each pass destroys the head; unlinking it moves head to the next node, and the loop ends
		// when the list is empty.
		while (this.head != null)
		{
			destroyNode(this.head);
		}
	}

	// Inserts the node at the front of the list
	public final void pushNode(Mover newNode)
	{
		newNode.prevNode = null;

		if (this.head != null)
		{
			newNode.nextNode = this.head;

			this.head.prevNode = newNode;
		}
		else
		{
			newNode.nextNode = null;
		}

		this.head = newNode;
	}

	public final void unlink(Mover targetNode)
	{
		// The removed node's own prevNode and nextNode keep their old values.
		if (targetNode != null)
		{
			Mover prev = targetNode.prevNode;

			Mover next = targetNode.nextNode;

			if (next != null)
			{
				next.prevNode = prev;
			}

			if (prev != null)
			{
				prev.nextNode = next;
			}
			else
			{
				this.head = next;
			}
		}
	}

	public final void destroyNode(Mover targetNode)
	{
		if (targetNode != null)
		{
			// The node is released before it is unlinked.
			targetNode.release();

			unlink(targetNode);
		}
	}
}

/*
 * A group that forwards ticks to its target's onTick and events to its target's canHandle.
 */
package unnamed;

public class DelegatingView extends Group
{
	public ViewDelegate target;

	@Override
	public final void onChange(int time, int delta)
	{
		this.target.onTick(time, delta);
	}

	@Override
	public final boolean handleEvent(Element source, int action, int data)
	{
		return this.target.canHandle(source, action, data);
	}
}

package unnamed;

/**
 * Forwards change and event calls to target, which must be set before any call.
 */
public class DelegatingView extends Group
{
	public EventHandler2 target;

	@Override
	public final void onChange(int oldValue, int newValue)
	{
		this.target.handleEvent(oldValue, newValue);
	}

	@Override
	public final boolean handleEvent(Element key, int action, int version)
	{
		return this.target.canHandle(key, action, version);
	}
}

/*
 * A final DelegatingView that adds nothing to the inherited forwarding.
 */
package unnamed;

public final class SimpleDelegateView extends DelegatingView
{
}

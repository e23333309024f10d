/*
 * Default delegate: onTick does nothing, and canHandle always returns false.
 */
package unnamed;

public class ViewDelegate {
    public void onTick(final int time, final int delta) {
    }

    public boolean canHandle(final Element source, final int action, final int data) {
        return false;
    }
}

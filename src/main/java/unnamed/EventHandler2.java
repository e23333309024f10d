package unnamed;

public class EventHandler2 {
    /**
     * The default implementation ignores every event and reports that nothing can be handled.
     */
    public void handleEvent(final int n, final int n2) {
    }

    public boolean canHandle(final Element element, final int n, final int n2) {
        return false;
    }
}

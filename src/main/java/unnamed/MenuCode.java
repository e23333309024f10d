/*
 * Forwards each changed value unchanged to the game controller's handleCode; clearing does
 * nothing.
 */
package unnamed;

public final class MenuCode extends HiddenCode {
    @Override
    public final void markChanged(int value) {
        GameMain.instance().getController().handleCode(value);
    }

    @Override
    public final void clearChanged() {
    }
}

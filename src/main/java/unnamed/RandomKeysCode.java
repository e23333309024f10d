package unnamed;

/**
 * Ties the sequence driver to the changed flag: marking a change starts it, and clearing stops it.
 */
public final class RandomKeysCode extends HiddenCode {

    /**
     * Clears the changed flag and stops the random key sequence.
     */
    @Override
    public final void clearChanged()
    {
        super.clearChanged();
        GameMain.instance().getSequenceDriver().stop();
    }

    /**
     * Starts the random key sequence in mode 0, which loops, when the value changes.
     */
    @Override
    public final void markChanged(int i)
    {
        super.markChanged(i);
        GameMain.instance().getSequenceDriver().start(0);
    }
}

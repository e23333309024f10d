package unnamed;

public final class ResetMenu extends ValueTracker {

    /**
     * Clears the changed flag and advances the game random.
     */
    @Override
    public final void clearChanged()
    {
        super.clearChanged();
        // Every clear takes one more value from the shared random generator.
        GameMain.getInstance2().getRandom().nextRandom();
    }

    /**
     * Sets the game random seed to zero when the value changes.
     */
    @Override
    public final void markChanged(int i)
    {
        super.markChanged((int) i);
        // A seed of 0 makes the random sequence that follows repeatable.
        GameMain.getInstance2().getRandom().setSeed((int) 0);
    }
}

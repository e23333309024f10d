package unnamed;

/**
 * Factory for the GameMain class.
 */
public final class GameFactory
{

    /**
     * Factory method to create an instance of GameMain.
     *
     * @return The newly created GameMain instance.
     */
    public static GameRoot create()
    {
        // Returns the base type, so callers only see GameRoot.
        return new GameMain();
    }

}

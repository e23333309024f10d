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
    public static GameScreen2 create()
    {
        // Returns the base type, so callers only see GameScreen2.
        return new GameMain();
    }

}

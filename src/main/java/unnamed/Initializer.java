/*
 * Entry point whose start hands control straight to Bootstrap.run.
 */
package unnamed;

public final class Initializer
{
	public static void start()
	{
		Bootstrap.run();
	}
}

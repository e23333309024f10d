/*
 * Picks bitmap and sound layers from a scene's flags. Flags 2 or 1 activate and set up both bitmap
 * layers; otherwise the second is released. Sound then uses layer 3, 2 or 4.
 */
package unnamed;

public final class SceneLayerSelector
{
    public static void selectLayers(Scene scene)
    {
        LayerController bitmaps = GameMain.instance().getLayerController();

        if (scene.hasFlag(2) || scene.hasFlag(1))
        {
            bitmaps.activateFirst();
            bitmaps.activateSecond();
            bitmaps.setUp();
        }
        else
        {
            bitmaps.releaseSecond();
        }

        updateSound(scene);
    }

    private static void updateSound(Scene scene)
    {
        LayerSelector soundLayers = GameMain.instance().getLayerSelector();

        // Flag 2 or 4 wins over flag 8, so flags 2 and 8 together give layer 3.
        if (scene.hasFlag(2) || scene.hasFlag(4))
        {
            soundLayers.setLayer(3);
        }
        else if (scene.hasFlag(8))
        {
            soundLayers.setLayer(2);
        }
        else
        {
            soundLayers.setLayer(4);
        }
    }
}

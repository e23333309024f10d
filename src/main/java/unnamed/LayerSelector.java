/*
 * Keeps the current layer and, only when a new value differs from it, rebinds keys on the game
 * root for that layer. Layers 1 to 3 each bind their own set, and any other value binds none of
 * those. Layer 4 binds 26 and 27 to 0, and every other layer binds them to 5 and 6. setLayer
 * returns the layer it replaced.
 */
package unnamed;

public final class LayerSelector
{
  public int                  layer       = 0;

  public LayerSelector()
  {
    // Layer starts at 0, so this call always differs and applies the layer 3 bindings.
    setLayer(3);
  }

  public final int setLayer(int newLayer)
  {
    int previous = layer;
    layer = newLayer;
    if (newLayer != previous)
    {
      GameRoot screen = GameMain.instance();
      if (newLayer == 3)
      {
        screen.bindKey(20, 5);
      }
      else if (newLayer == 2)
      {
        screen.bindKey(9, 9);
        screen.bindKey(11, 11);
        screen.bindKey(12, 12);
        screen.bindKey(13, 13);
        screen.bindKey(15, 15);
        screen.bindKey(22, 6);
        screen.bindKey(20, 0);
      }
      else
      {
        if (newLayer == 1)
        {
          screen.bindKey(7,  7);
          screen.bindKey(8,  8);
          screen.bindKey(9,  9);
          screen.bindKey(10, 10);
          screen.bindKey(11, 11);
          screen.bindKey(12, 12);
          screen.bindKey(13, 13);
          screen.bindKey(14, 14);
          screen.bindKey(15, 15);
          screen.bindKey(16, 16);
        }
      }
      if (newLayer == 4)
      {
        screen.bindKey(26, 0);
        screen.bindKey(27, 0);
      }
      else
      {
        screen.bindKey(26, 5);
        screen.bindKey(27, 6);
      }
    }
    return previous;
  }
}

package unnamed;

public final class PackedFrame extends TweenState
{
  public short[] pixels;

  public static PackedFrame asPackedFrame(Object object)
  {
    return (PackedFrame) object;
  }

  /**
   * Interpolation runs only while a target is set.
   */
  @Override
  public final void onChange(int index, int value)
  {
    if (target != null)
    {
      CurveTable.interpolate(index, values, pixels);
      sync();
    }
  }

  @Override
  public final void readFrom(StreamReader reader)
  {
    super.readFrom(reader);
    // Pixel data comes from a fixed resource entry after the base fields.
    pixels = CurveTable.castShorts(reader.readObject((byte) 89, false, false));
  }
}

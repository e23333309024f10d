package unnamed;

public final class PackedFrame extends TweenState
{
  public short[] curve;

  public static PackedFrame asPackedFrame(Object object)
  {
    return (PackedFrame) object;
  }

  /**
   * Interpolation runs only while a target is set.
   */
  @Override
  public final void onChange(int time, int delta)
  {
    if (target != null)
    {
      CurveTable.interpolate(time, values, curve);
      sync();
    }
  }

  @Override
  public final void readFrom(StreamReader reader)
  {
    super.readFrom(reader);
    // The curve comes from a fixed resource entry after the base fields.
    curve = CurveTable.castShorts(reader.readObject((byte) 89, false, false));
  }
}

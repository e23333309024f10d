/*
 * Holds saved progress and settings, including bit flags, and copies them to and from a save
 * buffer. writeTo and readFrom use the same field order. readFrom keeps current values when the
 * buffer has no data, and neither method touches runKind or completed.
 */
package unnamed;

public final class SaveState
{
  public int     flags;
  public byte    runKind;
  public boolean unlocked;
  public byte    mapColumn;
  public boolean completed;
  public boolean ghostOn;
  public byte    mapRow;
  public byte    gamePanelMode;
  public byte    challengeLength;

  public SaveState()
  {
    reset();
  }

  public final void reset()
  {
    // runKind starts at -1 and ghostOn at true; every other field is cleared.
    runKind       = -1;
    mapRow        = 0;
    mapColumn        = 0;
    challengeLength         = 0;
    flags          = 0;
    gamePanelMode   = 0;
    unlocked  = false;
    completed = false;
    ghostOn    = true;
  }

  public final void setFlag(int bit, boolean on)
  {
    if (on)
    {
      // Bit 3 gives mask 8.
      flags = BitOps.setBit(flags, (1 << (bit)));
    }
    else
    {
      flags = BitOps.clearBits(flags, (1 << (bit)));
    }
  }

  public final void readFrom(SaveBuffer buffer)
  {
    if (buffer.hasData)
    {
      mapRow = buffer.readByte();
      mapColumn = buffer.readByte();
      challengeLength = buffer.readByte();
      flags = buffer.readInt();
      gamePanelMode   = buffer.readByte();
      unlocked  = buffer.readBoolean();
      ghostOn  = buffer.readBoolean();
    }
  }

  public final boolean hasFlag(int bit)
  {
    return BitOps.testBit(flags, (1 << (bit)));
  }

  public final void writeTo(SaveBuffer buffer)
  {
    buffer.writeByte(mapRow);
    buffer.writeByte(mapColumn);
    buffer.writeByte(challengeLength);
    buffer.writeInt(flags);
    buffer.writeByte(gamePanelMode);
    buffer.writeBoolean(unlocked);
    buffer.writeBoolean(ghostOn);
    // Marks the buffer so a later readFrom loads it.
    buffer.setHasData(true);
  }

  public final boolean hasAnyFlag()
  {
    // Tests all 32 bits, unlike countFlags.
    return flags != 0;
  }

  public final int countFlags()
  {
    int count = 0;
    // Only bits 0 to 16 are counted: flags 0b101 gives 2.
    for (int bit = 0; bit < 17; bit++)
    {
      if (hasFlag(bit)) count++;
    }
    return count;
  }

  /**
   * Mode 0 shows the game panel until unlocked and mode 1 until completed; any other mode never does.
   */
  public final boolean isGamePanelDue()
  {
    return (gamePanelMode == 0 && !unlocked) || (gamePanelMode == 1 && !completed);
  }

  public final void markCompleted()
  {
    // Completing also unlocks, so isGamePanelDue is false for modes 0 and 1 afterwards.
    unlocked  = true;
    completed = true;
  }
}

package unnamed;

/**
 * Loads and saves the sound setting and the selected and default levels.
 */
public final class PersistentState
{

    /**
     * Returns the selected level.
     *
     * @return the selected level.
     */
    public static short getSelected()
    {
        return GameMain.instance().getLevelTable().selected;
    }

    /**
     * Sets the currently selected level in memory.
     *
     * @param lev the selected level to set.
     */
    public static void setSelected(short lev)
    {
        GameMain.instance().getLevelTable().select(lev);
    }
    
    /**
     * Turns the sound on or off.
     *
     * @param on whether the sound is on.
     */
    public static void setSoundOn(boolean on)
    {
        GameMain.instance().getPadState().setEnabled(on);
    }

    public static void playSound()
    {
        SoundPlayer sp = GameMain.instance().getPadState();
        sp.reset();
    }
    
    /**
     * Sets the default level.
     *
     * @param lev the default level to set.
     */
    public static void setDefault(short lev)
    {
        GameMain.instance().getLevelTable().defaultValue = lev;
    }

    public static boolean isSoundOn()
    {
        return GameMain.instance().getPadState().active;
    }
    /**
     * Returns the stored default level.
     *
     * @return the default level.
     */
    private static short getDefault()
    {
        return GameMain.instance().getLevelTable().defaultValue;
    }

    /**
     * Loads the sound setting and the levels from the save buffer.
     * @param sav_buf The save buffer to read from.
     */
    public final void load(SaveBuffer sav_buf)
    {
        // Nothing is read unless a save was marked, and then in save's order: boolean, int, int.
        if (sav_buf.hasData) {
            boolean isOn = sav_buf.readBoolean();
            int lev = sav_buf.readInt();
            int defLev = sav_buf.readInt();

            GameMain.instance().getPadState().setEnabled(isOn);
            // setSelected checks the value against the table, so a bad saved level becomes 11.
            setSelected((short)lev);         
            setDefault((short)defLev);
        }
    }

    /**
     * Saves the sound setting and the levels to the save buffer.
     * @param sav_buf The save buffer to write to.
     */
    public final void save(SaveBuffer sav_buf)
    {
        boolean soundOn  = GameMain.instance().getPadState().active;
        int selectedLevel = getSelected();
        int    defaultLevel  = getDefault();

        sav_buf.writeBoolean(soundOn);
        sav_buf.writeInt(selectedLevel);
        sav_buf.writeInt(defaultLevel);
        // Marks the buffer so load will trust what was written.
        sav_buf.setHasData(true);
    }

}

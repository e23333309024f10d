package unnamed;

/**
 * Loads and saves the sound setting and the selected and default languages.
 */
public final class PersistentState
{

    /**
     * Returns the selected language.
     *
     * @return the selected language.
     */
    public static short getLanguage()
    {
        return GameMain.instance().getLanguageTable().selected;
    }

    /**
     * Sets the currently selected language in memory.
     *
     * @param lang the selected language to set.
     */
    public static void setLanguage(short lang)
    {
        GameMain.instance().getLanguageTable().select(lang);
    }
    
    /**
     * Turns the sound on or off.
     *
     * @param on whether the sound is on.
     */
    public static void setSoundOn(boolean on)
    {
        GameMain.instance().getSoundPlayer().setEnabled(on);
    }

    public static void resetSound()
    {
        SoundPlayer sp = GameMain.instance().getSoundPlayer();
        sp.reset();
    }
    
    /**
     * Sets the default language.
     *
     * @param lang the default language to set.
     */
    public static void setDefaultLanguage(short lang)
    {
        GameMain.instance().getLanguageTable().defaultValue = lang;
    }

    public static boolean isSoundOn()
    {
        return GameMain.instance().getSoundPlayer().active;
    }
    /**
     * Returns the stored default language.
     *
     * @return the default language.
     */
    private static short getDefaultLanguage()
    {
        return GameMain.instance().getLanguageTable().defaultValue;
    }

    /**
     * Loads the sound setting and the languages from the save buffer.
     * @param sav_buf The save buffer to read from.
     */
    public final void load(SaveBuffer sav_buf)
    {
        // Nothing is read unless a save was marked, and then in save's order: boolean, int, int.
        if (sav_buf.hasData) {
            boolean isOn = sav_buf.readBoolean();
            int lang = sav_buf.readInt();
            int defLang = sav_buf.readInt();

            GameMain.instance().getSoundPlayer().setEnabled(isOn);
            // setLanguage checks the value against the table, so a bad saved language becomes 11.
            setLanguage((short)lang);         
            setDefaultLanguage((short)defLang);
        }
    }

    /**
     * Saves the sound setting and the languages to the save buffer.
     * @param sav_buf The save buffer to write to.
     */
    public final void save(SaveBuffer sav_buf)
    {
        boolean soundOn  = GameMain.instance().getSoundPlayer().active;
        int selectedLang = getLanguage();
        int    defaultLang  = getDefaultLanguage();

        sav_buf.writeBoolean(soundOn);
        sav_buf.writeInt(selectedLang);
        sav_buf.writeInt(defaultLang);
        // Marks the buffer so load will trust what was written.
        sav_buf.setHasData(true);
    }

}

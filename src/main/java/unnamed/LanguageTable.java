package unnamed;

/**
 * Fixed table of five language values, with the selected one and a default that 2 stands for.
 */
public final class LanguageTable
{
    public short[] languages;
    public short selected;
    public short defaultValue;

    public static int count()
    {
        return 5;
    }

    // Retrieves index of a value in the table (or -1)
    public final int indexOf(short value)
    {
        // Linear search of the five entries; a repeated value returns its first index.
        for (int i = 0; i < 5; ++i) {
            if (value == languages[i]) {
                return i;
            }
        }
        return -1;
    }

    public final short valueAt(int index)
    {
        // index must be 0 to 4; anything else throws ArrayIndexOutOfBoundsException.
        return languages[index];
    }
    
    public final short getDefault()
    {
        // A stored default of 2 means "not set", and the language then comes from the locale.
        return defaultValue == 2 ? LocaleResolver.resolveLocale() : defaultValue;
    }

    public LanguageTable()
    {
        this.languages = null;
        this.selected = 11;
        this.defaultValue = 2;

        // The order fixes the indexes: 9 is index 0 and 19 is index 4.
        short[] initialValues = {9, 11, 12, 14, 19};
        languages = new short[5];
        for (int i = 0; i < 5; ++i) {
            languages[i] = initialValues[i];
        }
    }

    public final void select(short value)
    {
        // Values not in the table fall back to 11, so selected always holds a table value.
        if (-1 != indexOf(value)) {
            this.selected = value;
        }
        else {
            this.selected = 11;
        }
    }
}

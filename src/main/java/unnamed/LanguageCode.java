package unnamed;

/**
 * Selects a language from the language table.
 */
public final class LanguageCode extends HiddenCode
{
    /**
     * Selects the language at the given index and notifies the controller.
     */
    @Override
    public final void markChanged(int index)
    {
        GameMain gs = GameMain.instance();

        // Indexes past the five table entries are ignored, with no selection and no notify.
        if (index < LanguageTable.count()) {
            // The value stored is the table entry, not the index; with the initial table, index 2
            // stores 12.
            short value = gs.getLanguageTable().valueAt(index);
            PersistentState.setLanguage(value);
            // Notify only after the selection is stored, so the controller reads the new value.
            gs.getController().handleCode(-57);
        }
    }

    @Override
    public final void clearChanged()
    {
    }

    public LanguageCode()
    {
        // nothing to do
    }

}

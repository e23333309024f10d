package unnamed;

public final class TimeText {
    /** Format milliseconds as "MM:SS". */
    public static ByteString formatMinutes(int millis) {
        // For example, 125000 ms gives 2 minutes and 5 seconds, shown as "02:05".
        int minutes = millis / 60000;
        int seconds = (millis - minutes * 60000) / 1000;
        ByteString buf = new ByteString();
        // The single zero is added only for values under 10. A minute count of 100 or more prints
        // in full.
        if (minutes < 10) buf.concatenate(new ByteString(0));
        buf.concatenate(new ByteString(minutes));
        buf.concatenate(ByteStrings.toByteString(":"));
        if (seconds < 10) buf.concatenate(new ByteString(0));
        buf.concatenate(new ByteString(seconds));
        return buf;
    }

    public static ByteString getText(int id, int poolId) {
        TileHandle cursor = TileCache.acquireTile(poolId);
        ByteString text = ByteString.cast(cursor.reader.getObject(id));
        // The tile is released right after the text is read, so the returned text does not hold the
        // tile.
        TileCache.releaseTile(cursor);
        return text;
    }

    /** Convert a ByteString to uppercase in place. */
    public static void toUpperCase(ByteString text) {
        int len = text.length();
        for (int i = 0; i < len; i++) {
            byte ch = text.byteAt(i);
            // Only ASCII a to z are shifted, by 32 each, so 'a' (97) becomes 'A' (65). All other
            // bytes are kept as they are.
            if (ch >= 97 && ch <= 122) {
                text.setByte(i, (byte)(ch - 32));
            }
        }
    }

    /** Replace all occurrences of target with replacement in text. */
    public static void replaceAll(ByteString text, ByteString target, ByteString replacement) {
        int idx = text.indexOfString(target);
        // Each pass searches the whole text again. If the replacement contains the target, the
        // loop finds it again.
        while (idx >= 0) {
            ByteString prefix = text.substring(0, idx);
            ByteString prefixWithReplacement = new ByteString();
            prefixWithReplacement.concatenate(prefix);
            prefixWithReplacement.concatenate(replacement);
            int after = idx + target.length();
            ByteString suffix = text.substring(after, text.length() - 1);
            prefixWithReplacement.concatenate(suffix);
            text.assign(prefixWithReplacement);
            idx = text.indexOfString(target);
        }
    }

    /** Get display text for an index from text pool -2144075681. */
    public static ByteString getTextForIndex(int pageIndex) {
        return getText(pageIndex, -2144075681);
    }

    /** Get display text for an index from text pool -2143911840. */
    public static ByteString getTextForKind(int typeId) {
        return getText(typeId, -2143911840);
    }

    /** Convert a type index to a slot index. Type range 7-16 maps to slots 0-9. Returns -1 if out of range. */
    public static int toSlotIndex(int typeIndex) {
        // For example, 7 gives slot 0, 16 gives slot 9, and 6 or 17 gives -1.
        return (typeIndex < 7 || typeIndex > 16) ? -1 : typeIndex - 7;
    }

    /** Find the list index for a given slot number. Returns -1 if not found. */
    public static int indexOfItem(SelectableList list, int targetSlot) {
        int count = list.getItemCount();
        int i = 0;
        while (i < count) {
            ToggleCell cell = list.getItem(i);
            // This returns the first match only, so for duplicate slot numbers later items are
            // never found.
            if (cell.slotNumber == targetSlot) return i;
            i++;
        }
        return -1;
    }

    /** Remove an item from the list and slide remaining items up. */
    public static void removeItem(SelectableList list, int index) {
        list.cardAt(index).setVisible(false);
        int count = list.getItemCount();
        // The row height is taken from the removed item, and every row is assumed to have that
        // same height.
        int itemHeight = list.cardAt(index).height;

        int i = index;
        while (i < count - 1) {
            list.setCard(i, list.cardAt(i + 1));
            // Each item moved up is placed at row i, so the rows stay in order from the top with
            // no gaps.
            list.cardAt(i).setLocation((short)0, (short)(i * itemHeight));
            i++;
        }
        // The last index still points at its old item, but it falls outside the new count.
        list.count = count - 1;
        list.layout();
    }

    /** Format milliseconds as "HH:MM:SS". */
    public static ByteString formatHms(int millis) {
        // For example, 3725000 ms is 3725 s, which gives 1 hour, 2 minutes and 5 seconds, shown as
        // "01:02:05".
        int sec = millis / 1000;
        int hours = sec / 3600;
        int remSeconds = sec - hours * 3600;
        int minutes = remSeconds / 60;
        int remainder = remSeconds - minutes * 60;
        ByteString buf = new ByteString();
        if (hours < 10) buf.concatenate(new ByteString(0));
        buf.concatenate(new ByteString(hours));
        buf.concatenate(ByteStrings.toByteString(":"));
        if (minutes < 10) buf.concatenate(new ByteString(0));
        buf.concatenate(new ByteString(minutes));
        buf.concatenate(ByteStrings.toByteString(":"));
        if (remainder < 10) buf.concatenate(new ByteString(0));
        buf.concatenate(new ByteString(remainder));
        return buf;
    }

}

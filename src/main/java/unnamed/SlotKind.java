/*
 * Maps a channel to a kind: 0 for channels 0 and 12, 1 for channels 2 to 9, and -1 for every other
 * value, including 1, 10, 11 and negatives.
 */
package unnamed;

public final class SlotKind {
    public static int channelKind(int channel) {
        int kind = 0;

        switch (channel) {
            case 0:
            case 12:
                break;

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                kind = 1;
                break;

            default:
                kind = -1;
                break;
        }

        return kind;
    }
}

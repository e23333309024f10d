/*
 * Builds one object from a stream according to a type code. Each object case creates a new
 * instance and lets it read its own bytes from the reader. The numeric cases read a single value
 * and box it, and the array cases call static helpers. An unknown code returns null without
 * reading anything, so callers must handle null and know the stream position is unchanged.
 */
package unnamed;

public final class ObjectReader
{

	public static Object readObject(StreamReader byteReader, byte type)
	{
        // Apart from the boxed values, this method reads nothing itself, so how many bytes are
        // consumed depends on the chosen type's reading method.
        switch(type)
        {
        case 20: // '\024'
            // The triple is allocated first and then filled in place by readTriple.
            short val[] = ShortTriple.newTriple();
            ShortTriple.readTriple(byteReader, val);
            return val;

        case 36: // '$'
            TextFont font = new TextFont();
            font.readFrom(byteReader);
            return font;

        case 53: // '5'
            ImageSprite imageSprite = new ImageSprite();
            imageSprite.readFrom(byteReader);
            return imageSprite;

        case 35: // '#'
            ByteString byteString = new ByteString();
            byteString.readFrom(byteReader);
            return byteString;

        case 51: // '3'
            BitmapFont bitmapFont = new BitmapFont();
            bitmapFont.load(byteReader);
            return bitmapFont;

        case -3:
            // Negative codes -3 and -2 box a short and a byte, and codes 1 and 5 box a boolean and
            // an int.
            return new Short(byteReader.readShort());

        case 1: // '\001'
            return new Boolean(byteReader.readBoolean());

        case 33: // '!'
            // Returns whatever readFrom gives back, not the new ChunkHeader reference itself.
            return (new ChunkHeader()).readFrom(byteReader);

        case 41: // ')'
            // Codes 41, 52 and 89 read arrays through static helpers that return the array.
            return ByteArrays.readByteArray(byteReader);

        case -2:
            return new Byte(byteReader.readByte());

        case 52: // '4'
            return ShortArrays.readShortArray(byteReader);

        case 89: // 'Y'
            return CurveTable.readShortArray(byteReader);

        case 5: // '\005'
            return new Integer(byteReader.readInt());

        case 37: // '%'
            FrameTable frameTable = new FrameTable();
            frameTable.loadFrom(byteReader);
            return frameTable;

        case 68: // 'D'
            Group group = new Group();
            group.readFrom(byteReader);
            return group;

        case 71: // 'G'
            WrappedTextField wrappedTextField = new WrappedTextField();
            wrappedTextField.readFrom(byteReader);
            return wrappedTextField;

        case 76: // 'L'
            ColorRect colorRect = new ColorRect();
            colorRect.readFrom(byteReader);
            return colorRect;

        case 83: // 'S'
            ProfileData profileData = new ProfileData();
            profileData.load(byteReader);
            return profileData;

        case 85: // 'U'
            EntityGroup entityGroup = new EntityGroup();
            entityGroup.load(byteReader);
            return entityGroup;

        case 86: // 'V'
            ClipRegionList clipRegionList = new ClipRegionList();
            clipRegionList.load(byteReader);
            return clipRegionList;

        case 88: // 'X'
            PackedFrame packedFrame = new PackedFrame();
            packedFrame.readFrom(byteReader);
            return packedFrame;

        case 90: // 'Z'
            IndexedSprite indexedSprite = new IndexedSprite();
            indexedSprite.readFrom(byteReader);
            return indexedSprite;

        case 91: // '['
            PngImage pngImage = new PngImage();
            // Codes 91 and 43 use readFrame, while the other object cases use readFrom, load or
            // loadFrom.
            pngImage.readFrame(byteReader);
            return pngImage;

        case 96: // '`'
            SelectableList selectableList = new SelectableList();
            selectableList.readFrom(byteReader);
            return selectableList;

        case 97: // 'a'
            ToggleCell toggleCell = new ToggleCell();
            toggleCell.readFrom(byteReader);
            return toggleCell;

        case 98: // 'b'
            CardList cardList = new CardList();
            cardList.readFrom(byteReader);
            return cardList;

        case 43: // '+'
            ObjectBinding objectBinding = new ObjectBinding();
            objectBinding.readFrame(byteReader);
            return objectBinding;
        }
        return null;
	}
}

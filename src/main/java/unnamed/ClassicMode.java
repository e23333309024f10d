/*
 * Defines a play mode that reads a line quota from its level data and puts it into the goal text
 * in place of the marker [X]. All other members return fixed text ids, kind and rule settings to
 * the PlayerField base.
 */
package unnamed;

public final class ClassicMode extends PlayerField
{

	public final byte getScoreboardMode()
	{
		return 0;
	}

	public final int getKind()
	{
		return 0;
	}

	public final int getNameTextId()
	{
		return 34;
	}

	public final int getGoalTextId()
	{
		return 35;
	}

	public final int getHintTextId()
	{
		return 36;
	}

	public final boolean supportsAnimation()
	{
		return true;
	}

	public final ByteString getGoalText()
	{
		ByteString text = new ByteString(super.getGoalText());
		ByteString marker = ByteStrings.toByteString("[X]");
		ByteString replacement = new ByteString(lineQuota);
		TimeText.replaceAll(text, marker, replacement);
		return text;
	}

	public final void loadResources()
	{
		super.loadResources();
		StreamReader byteReader = resource.reader;
		loadLevelData(5);
		// Level records here are 5 entries long and slot 4 holds the quota, so levelIndex 2 reads
		// entry 14.
		lineQuota = byteReader.getInt(levelIndex * 5 + 4);
	}

	public final int getRuleTextId()
	{
		return 103;
	}

	public final int getRuleCount()
	{
		return 1;
	}

	public final int getRuleIcon()
	{
		return 1;
	}

	public ClassicMode()
	{
		resourceId = 819225;
		rankMode = 2;
	}
}

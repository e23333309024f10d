/*
 * Loads and caches tile resources read through the gamelib resource reader, keeping one TileHandle
 * per slot taken from the low 15 bits of an id. Each id expands to a fixed list of dependency ids,
 * and loadTile and unloadTile walk that list recursively so children are acquired before, and
 * released after, their parent. Two counts are kept per slot: the handle's own count, moved by
 * acquireTile and releaseTile, and the packed tileFlags count, moved by addRef and dropRef. A
 * handle is removed from its slot only when both counts are zero. Some dependencies are chosen at
 * call time from the background slot held by the resource loader.
 */
package unnamed;

public final class TileCache
{
	/**
	 * Returned and replaced by setLoadNow, so a caller can switch to immediate loading and restore
	 * the prior value afterwards.
	 */
	public boolean loadNow;

	/**
	 * Both arrays are indexed by the low 15 bits of an id, so that value has to stay below 98 for
	 * every id passed in.
	 */
	public TileHandle[] tiles = null;

	// low 16 bits: reference count, bits 16-23: slot the references were taken for
	public int[] tileFlags = null;

	public ResourceReader tileLoader = new ResourceReader(GameRoot.newBuffer().assign(ByteStrings.toByteString("gamelib")));

	public TileCache()
	{
		tiles = new TileHandle[98];
		tileFlags = new int[98];
	}

	private int tileIdForLevel(byte level)
	{
		// Levels outside 0..7 keep this fallback value.
		int tileId = 98;
		switch(level)
		{
		case 0:
			tileId = 1769526;
			break;
		case 1:
			tileId = 1802295;
			break;
		case 2:
			tileId = 1835064;
			break;
		case 3:
			tileId = 1867833;
			break;
		case 4:
			tileId = 1900602;
			break;
		case 5:
			tileId = 1933371;
			break;
		case 6:
			tileId = 1966140;
			break;
		case 7:
			tileId = 1998909;
			break;
		}
		return tileId;
	}

	private int tileIndexFor(int id, short language)
	{
		// The resource index sits in bits 15 to 29 of the id, and ids with the sign bit set also
		// add the language offset.
		int index = BitOps.extractBits(id, 1073709056, 15);
		if (isLocalizedId(id))
		{
			LanguageTable table = GameMain.instance().getLanguageTable();
			int languageIndex = table.indexOf(language);
			index += languageIndex;
		}
		return index;
	}

	// Fills out with the ids the given tile depends on and returns how many were written.
	private int expandTileIds(int id, int[] out, short language)
	{
		int length;
		// At most ten ids are written, matching the arrays every caller passes. A few cases insert
		// an id computed at call time from the current background slot, so the same id can expand
		// differently once that slot changes.
		switch(id)
		{
		case -2144075681:
		case -2143911840:
		case -2143747999:
			out[0] = -2144239522;
			length = 1;
			break;
		case 65538:
			out[0] = 2097216;
			out[1] = -2143911840;
			out[2] = 1703988;
			length= 3;
			break;
		case 98307:
		case 163845:
		case 196614:
		case 229383:
		case 294921:
		case 2523213:
			out[0] = 2097216;
			out[1] = -2143911840;
			length = 2;
			break;
		case 262152:
			out[0] = 2818134;
			out[1] = 2097216;
			out[2] = -2143911840;
			out[3] = 65538;
			length = 4;
			break;
		case 131076:
			out[0] = 2752596;
			out[1] = 2097216;
			out[2] = -2143911840;
			length = 3;
			break;
		case 327690:
		case 2818134:
			out[0] = 2097216;
			length = 1;
			break;
		case 393228:
		case 425997:
		case 458766:
			out[0] = 491535;
			length = 1;
			break;
		case 557073:
		case 589842:
		case 622611:
		case 655380:
		case 688149:
		case 720918:
		case 753687:
		case 786456:
		case 2064447:
			out[0] = 1736757;
			length = 1;
			break;
		case 950301:
			out[0] = 1540143;
			length = 1;
			break;
		case 983070:
		case 1212453:
			out[0] = 1572912;
			out[1] = 1507374;
			out[2] = 1605681;
			length = 3;
			break;
		case 1015839:
			out[0] = 1474605;
			out[1] = 1376298;
			length = 2;
			break;
		case 1114146:
			out[0] = 1507374;
			length = 1;
			break;
		case 1179684:
			out[0] = 1540143;
			length = 1;
			break;
		case 1245222:
			out[0] = 1474605;
			out[1] = 1376298;
			length = 2;
			break;
		case 1310760:
			out[0] = 1474605;
			out[1] = 1540143;
			length = 2;
			break;
		case 1343529:
			out[0] = 1474605;
			length = 1;
			break;
		case 1703988:
			out[0] = currentTileIndex();
			out[1] = 2261061;
			length = 2;
			break;
		case 1736757:
			out[0] = currentTileId();
			length = 1;
			break;
		case 2097216:
			out[0] = 3047517;
			out[1] = -2144239522;
			length = 2;
			break;
		case 2129985:
		case 2162754:
		case 2195523:
		case 2228292:
		case 2392137:
		case 2424906:
		case 2555982:
		case 2588751:
		case 2687058:
		case 2916441:
		case 2949210:
		case 2981979:
		case 3014748:
			out[0] = 2097216;
			out[1] = -2144075681;
			out[2] = 327690;
			length = 3;
			break;
		case 2261061:
			out[0] = 2097216;
			out[1] = -2143911840;
			out[2] = currentTileIndex();
			length = 3;
			break;
		case 2293830:
		case 2326599:
			out[0] = 2261061;
			out[1] = 2097216;
			out[2] = -2143911840;
			out[3] = currentTileIndex();
			length = 4;
			break;
		case 2359368:
		case 2490444:
			out[0] = 2097216;
			out[1] = -2144075681;
			out[2] = 327690;
			out[3] = 2850903;
			length = 4;
			break;
		case 2457675:
			out[0] = 2752596;
			out[1] = 2097216;
			out[2] = -2144075681;
			out[3] = 327690;
			out[4] = 2850903;
			length = 5;
			break;
		case 2719827:
			out[0] = 2818134;
			out[1] = 2097216;
			out[2] = -2144075681;
			out[3] = 327690;
			length = 4;
			break;
		case 2752596:
			out[0] = 3047517;
			length = 1;
			break;
		case 2621520:
			out[0] = 2097216;
			out[1] = -2143911840;
			out[2] = 1671219;
			out[3] = 2293830;
			out[4] = 2326599;
			out[5] = 2261061;
			out[6] = 1703988;
			out[7] = 2654289;
			out[8] = 65538;
			out[9] = 1441836;
			length = 10;
			break;
		case 2785365:
			out[0] = 2097216;
			out[1] = -2143747999;
			length = 2;
			break;
		case 2850903:
			out[0] = 327690;
			length = 1;
			break;
		case 3047517:
			out[0] = defaultTileId();
			length = 1;
			break;
		default:
			// Ids not listed have no dependencies.
			length = 0;
		}
		return length;
	}

	/**
	 * Uses the saved language and level 0; the returned handle already carries one more reference,
	 * which releaseTile gives back.
	 */
	public static TileHandle acquireTile(int id)
	{
		short selected = PersistentState.getLanguage();
		TileCache manager = GameMain.instance().getTileCache();
		return manager.loadTile(id, selected, 0);
	}

	/**
	 * Children are loaded depth-first before the parent is stored, and a freshly opened stream
	 * links each child's reader.
	 */
	private TileHandle loadTile(int id, short language, int level)
	{
		int[] children = new int[10];
		int count = expandTileIds(id, children, language);
		TileHandle cursor = peekTile(id);
		// A handle that still holds a reader is reused with its stream as it is, so child readers
		// are linked only when a new stream is opened.
		boolean reuse = cursor != null && cursor.hasReader();
		StreamReader stream;
		if (!reuse)
		{
			int idx = tileIndexFor(id, language);
			stream = tileLoader.newReader(idx);
			stream.setChildCount(count);
		}else
		{
			stream = cursor.reader;
		}

		int transientChildren = 0;
		for (int i = 0; i < count; i++)
		{
			// Each child is loaded recursively with the same language and level and gains its own
			// reference; one transient child is enough to mark this handle transient.
			TileHandle result = loadTile(children[i], language, level);
			if (!reuse)
				stream.setChild(i, result.reader);
			if (result.isTransient())
				transientChildren++;
		}

		if (!stream.isLoaded() && !stream.isActive())
		{
			// Streams not yet ready or pending are loaded at once while loadNow is set, else queued.
			if (loadNow)
				stream.load(false);
			else
				stream.load(true);
		}
		if (!reuse)
		{
			cursor = storeTile(stream, id, language, level);
		}
		// One count is added per call, so each loadTile needs a matching unloadTile, which also
		// releases the children again.
		cursor.increment();
		if (transientChildren > 0)
		{
			cursor.markTransient();
		}
		return cursor;
	}

	private TileHandle storeTile(StreamReader stream, int id, short language, int level)
	{
		// An existing handle object in the slot is reused and re-attached rather than replaced.
		int slot = tileSlot(id);
		TileHandle cursor = tiles[slot];
		if (cursor == null)
		{
			cursor = new TileHandle();
			tiles[slot] = cursor;
		}
		cursor.attach(stream, id, language);
		return cursor;
	}

	public static void releaseTile(TileHandle cursor)
	{
		TileCache manager = GameMain.instance().getTileCache();
		manager.unloadTile(cursor);
	}

	public static boolean isTileReady(TileHandle cursor)
	{
		if (cursor == null)
			return false;
		else
			return cursor.isLoaded();
	}

	/**
	 * A pending slot overrides the current one; run kind 0 takes the save's map row, and otherwise a
	 * random even pick is made, minus one when not single player.
	 */
	private void refreshCurrentTile()
	{
		SaveState score = GameMain.instance().getSaveState();
		ResourceLoader resources = GameMain.instance().getResources();
		byte runKind = score.runKind;
		byte pendingSlot = resources.apId;
		if (pendingSlot != -1)
		{
			resources.apBg = pendingSlot;
		}
		// A slot that is already set is kept; run kind 0 always overwrites it with the save's map
		// row.
		if (resources.apBg != -1 || runKind == 0)
		{
			if (runKind == 0)
				resources.apBg = score.mapRow;
			return;
		}
		boolean singlePlayer = false;
		if (GameMain.instance().getSaveState().runKind == 1)
			singlePlayer = true;
		LevelProgress grid = GameMain.instance().getProgress();
		// Example: level 7 gives a bound of 3; a pick of 2 doubles to 4 and, outside single
		// player, becomes 3. In single player an even level such as 6 lowers the bound from 3 to
		// 2, and a pick of 0 stays 0 in every mode.
		int count = grid.level;
		int pairs = count / 2;
		int tile = pairs;
		if (singlePlayer && (pairs * 2 == count))
		{
			tile = pairs - 1;
		}
		byte random = (byte) RandomUtil.randomRange(0, tile);
		int half = random * 2;
		random = (byte) half;
		boolean needDecrement = (('\0' != random) && !singlePlayer) ? true : false;
		random -= (needDecrement ? 1 : 0);
		GameMain.instance().getResources().apBg = random;
	}

	private void unloadTile(TileHandle cursor)
	{
		short   language = cursor.getLanguage();
		cursor.decrement();
		int refs = cursor.getRefCount();
		int id = cursor.tileId;
		TileHandle remaining;
		// The slot is cleared only when both the handle count and the tileFlags count are zero.
		if (refs == 0 && !hasRefs(id))
		{
			cursor.release();
			int slot = tileSlot(id);
			tiles[slot] = null;
			remaining = null;
		}else
		{
			remaining = cursor;
		}
		// With tileFlags references left, a transient handle whose language differs from the saved
		// one still drops its stream and state but stays in its slot.
		if (refs == 0 && hasRefs(id))
		{
			boolean notSelected = (remaining.isTransient() && (language != PersistentState.getLanguage())) ? true : false;
			if (notSelected)
				remaining.release();
		}
		// Children are released after the parent, expanded with the language the handle was loaded
		// with.
		int[] ids = new int[10];
		int n = expandTileIds(id, ids, language);
		for (int i = 0; i < n; i++)
		{
			TileHandle child = peekTile(ids[i]);
			releaseTile(child);
		}
	}

	/**
	 * Outside loader mode 1 a fixed id is used instead of the background-based one.
	 */
	private int currentTileId()
	{
		ResourceLoader resource = GameMain.instance().getResources();
		if (resource.mode != 1)
			return 2031678;
		return currentTileIndex();
	}

	public static boolean isLocalizedId(int id)
	{
		return BitOps.testBit(id, Integer.MIN_VALUE);
	}

	private int currentTileIndex()
	{
		// Runs first so the background slot is settled, possibly picked at random, before it is
		// mapped to an id.
		refreshCurrentTile();
		ResourceLoader resources = GameMain.instance().getResources();
		byte level = resources.apBg;
		return tileIdForLevel(level);
	}

	private TileHandle peekTile(int id)
	{
		int slot = tileSlot(id);
		return tiles[slot];
	}

	private static int defaultTileId()
	{
		return 524304;
	}

	private boolean hasRefs(int id)
	{
		return refCount(id) > 0;
	}

	private int refCount(int id)
	{
		int index = tileSlotIndex(id);
		int packed = tileFlags[index];
		return BitOps.extractBits(packed, 65535, 0);
	}

	/**
	 * tileSlot and tileSlotIndex keep the same low 15 bits, so tiles and tileFlags share one index
	 * per id.
	 */
	private static int tileSlot(int id)
	{
		return BitOps.extractBits(id, 32767, 0);
	}

	private static int tileSlotIndex(int id)
	{
		return BitOps.extractBits(id, 32767, 0);
	}

	/**
	 * Releases the streams of loaded transient handles whose language is not the saved one,
	 * leaving the handle objects in their slots; all 98 slots are checked.
	 */
	public final void releaseUnused()
	{
		for (int i = 0; i < 98; i++)
		{
			TileHandle cursor = tiles[i];
			if (cursor != null && cursor.hasReader() && cursor.isLoaded())
			{
				boolean notSelected = (cursor.isTransient() && (cursor.getLanguage() != PersistentState.getLanguage())) ? true : false;
				if (notSelected)
					cursor.release();
			}
		}
	}

	public final boolean setLoadNow(boolean value)
	{
		boolean prev = loadNow;
		loadNow = value;
		return prev;
	}

	public final int currentTileSize()
	{
		ResourceLoader resources = GameMain.instance().getResources();
		int id = resources.apBg;
		int size;
		// Background slots 0..7 map to ids; any other value, such as -1, gives 98.
		switch (id)
		{
		case 0:
			size = 557073;
			break;
		case 1:
			size = 589842;
			break;
		case 2:
			size = 622611;
			break;
		case 3:
			size = 655380;
			break;
		case 4:
			size = 688149;
			break;
		case 5:
			size = 720918;
			break;
		case 6:
			size = 753687;
			break;
		case 7:
			size = 786456;
			break;
		default:
			size = 98;
			break;
		}
		return size;
	}

	public final void addRef(int id)
	{
		int index = tileSlotIndex(id);
		int packed = tileFlags[index];
		short currentSlot = PersistentState.getLanguage();
		// references held for another slot have to be moved over
		boolean ownerChanged = false;
		// Example: with 5 references under language value 2 the word is 0x00020005; for current
		// value 3 the expected high part is 0x00030000, which differs, so ownerChanged is set.
		if (hasRefs(id))
		{
			int ownerBits = BitOps.insertBits(BitOps.insertBits(0, currentSlot, 16711680, 16), 0, -16777216, 24);
			if (ownerBits != (~0xffff & packed))
			{
				ownerChanged = true;
			}
		}

		// Children under the current value are referenced first, recursively, and only then are
		// children counted under the old value dropped, so a child in both lists keeps a nonzero
		// count throughout.
		int[] ids = new int[10];
		int count = expandTileIds(id, ids, currentSlot);
		for (int i = 0; i < count; i++)
		{
			int child = ids[i];
			addRef(child);
		}

		if (ownerChanged)
		{
			int len = expandTileIds(id, ids, (short) BitOps.extractBits(packed, 16711680, 16));
			for (int i = 0; i < len; i++)
			{
				int child = ids[i];
				dropRef(child);
			}
		}

		// Adds one to the low 16 bits, stores the current value in bits 16-23 and clears bits
		// 24-31.
		int newValue = BitOps.addBits(packed, 1, 65535, 0);
		newValue = BitOps.insertBits(newValue, currentSlot, 16711680, 16);
		newValue = BitOps.insertBits(newValue, 0, -16777216, 24);
		tileFlags[index] = newValue;
	}

	public final void dropRef(int id)
	{
		int index = tileSlotIndex(id);
		int flags = tileFlags[index];
		// Children are expanded with the value stored by addRef, not the current one, so they
		// match what was referenced.
		short ownerSlot = (short) BitOps.extractBits(flags, 16711680, 16);
		int updated = BitOps.addBits(flags, -1, 65535, 0);
		int refCount = BitOps.extractBits(updated, 65535, 0);
		// The handle is freed only if its own count is also zero; otherwise only the packed word
		// changes.
		if (refCount == 0)
		{
			int slot = tileSlot(id);
			TileHandle tile = tiles[slot];
			if (tile != null && tile.hasReader())
			{
				if (tile.getRefCount() == 0)
				{
					tile.release();
					tiles[slot] = null;
				}
			}
		}

		int[] ids = new int[10];
		int count = expandTileIds(id, ids, ownerSlot);
		for (int i = 0; i < count; i++)
		{
			dropRef(ids[i]);
		}
		tileFlags[index] = updated;
	}

}

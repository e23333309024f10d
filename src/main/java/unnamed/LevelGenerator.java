package unnamed;

/**
 * Builds a random sequence of levels filling the duration of the selected level.
 */
public final class LevelGenerator extends GameSlotView
{
	/**
	 * Picks a random available cell and one of its entries.
	 */
	private void pickCell(int[] picked)
	{
		// order holds level*4+grade codes, so /4 and %4 split them back; code 9 is cell 2, entry
		// 1.
		short pick = RandomUtil.randomShortRange((short)(0), (short)(count - 1));
		int level = order[pick] / 4;
		int grade = order[pick] % 4;
	
		// Entries are drawn from 0 to count-1 for this cell, so a cell with no entries gives a
		// range of 0 to -1.
		short entry = RandomUtil.randomShortRange((short)(0), (short)(mapGen.readAtIndex(level, grade) - 1));
		picked[0] = mapGen.readSlot(level, grade, entry);
		picked[1] = mapGen.readSlotValue(level, grade, entry);
	}

	private boolean isRecent(int cell, int index)
	{
		boolean result = false;
	
		// Looks back two stages only, so a cell may come back after two others.
		for (int offset = 1; offset <= 2; offset++) {
			int idx = (index - offset);
			if ((idx >= 0) && cell == pickedCells[idx]) {
				result = true;
				break;
			}
		}
	
		return result;
	}

	/**
	 * Returns the time value stored for the given cell and entry.
	 * @param x the cell.
	 * @param y the entry of the cell.
	 * @return the time value read from the data.
	 */
	private int cellTime(int x, int y)
	{
		// Entry y of cell x sits at base[x] + delta[x]*y in the reader.
		return dataBlock.getInt(baseTable[x] + (deltaTable[x] * y));
	}
	
	/**
	 * Build the current order of available levels.
	 */
	private void buildOrder()
	{
		LevelProgress gs = GameMain.instance().getProgress();
	
		int remaining = gs.level;
		int lower = mapGen.readAt(0);
	
		int hits = 0;
	
		for (int level = 0; level < remaining; level++) {
			for (int grade = 0; grade < 4; grade++) {
				// On level 0, grades below the first map value count as unlocked even without a
				// progress bit.
				if (((level == 0) && (grade < lower)) || gs.hasBit((byte)level, (byte)grade)) {
					order[hits] = (level * 4) + grade;
					hits++;
				}
			}
		}
	
		count = hits;
	}


	/**
	 * Reads the time tables and creates the animations.
	 */
	@Override
	public final void loadDialog()
	{
		super.loadDialog();
	
		StreamReader bis = dataBlock;
		// The time tables start at byte 10 and are read in order: 17 pairs of step and count.
		bis.readIndex = 10;
	
		// Bases add up from 45. With step 4 and count 3 the next base is 57.
		int time = 45;
		for (int index = 0; index < 17; index++) {
			int step = bis.getInt(-1);
			int count = bis.getInt(-1);
			baseTable[index] = time;
			deltaTable[index] = step;
			time += (step * count);
		}
	
		anim = new NinePatchRenderer(
									 Group.asGroup(bis.getObject(6)),
									 FrameTable.asFrameTable(bis.getObject(7))
									 );
		anim.moveToBack();
	
		bgAnim = new NinePatchRenderer(
									   Group.asGroup(bis.getObject(8)),
									   FrameTable.asFrameTable(bis.getObject(9))
									   );
	
		// Trigger the loading of the map
		mapGen.open();
	}

	/**
	 * Sets up the screen items and positions the text at the bottom.
	 */
	@Override
	public final void enter()
	{
		super.enter();

		ByteString bg = ByteString.cast(dataBlock.getObject(5));
		CardList wallpaperMask = CardList.asCardList(dataBlock.getObject(4));
		TextCardLayout.showText(wallpaperMask, bg);
	    
		// Keep track of the selected level
	    SaveState scoreData = GameMain.instance().getSaveState();
	    savedSelection = scoreData.challengeLength;
	    
		// Setup the items colors
		ItemLayouter.layoutItems(list, savedSelection);

		// Align the text at the bottom
		Element textSprite = ToggleCell.asToggleCell(dataBlock.getObject(629));
		// Right edge at 304 and bottom 12 above 480 on a 480-high layout.
		int x = (304 - textSprite.width + 1);
		int y = (480 - textSprite.height - 12);
		textSprite.setLocation((short)(x), (short)(y));
	}
	
	/**
	 * Releases the animations and the map reader.
	 */
	@Override
	public final void cleanup()
	{
		if (anim != null) {
			anim.release();
			anim = null;
		}
	
		if (bgAnim != null) {
			bgAnim.release();
			bgAnim = null;
		}
	
		if (mapGen != null) {
			mapGen.close();
			mapGen = null;
		}
	
		super.cleanup();
	}

	@Override
	public final void start()
	{
		super.start();
	
		mapGen = new IndexReader();
		mapGen.load();
	}

	/**
	 * Returns whether or not the map is loaded.
	 */
	@Override
	public final boolean canContinue()
	{
		return (super.canContinue() && (mapGen.isLoaded()));
	}
	
	/**
	 * On flag 16, builds the random level sequence and stores it.
	 *
	 *@param flagID the flag to handle.
	 *
	 *@return the result of the base handling.
	 */
	@Override
	public final boolean handleCommand(int flagID)
	{
		if (flagID == 16) {
			LevelProgress gs = GameMain.instance().getProgress();
			SaveState score = GameMain.instance().getSaveState();
	
			// Keep track of the selected level
			int level = list.selectedIndex;
	
			// The total time aims at the window from (level+3) minutes minus 45 s to 90 s beyond
			// it. Level 0 gives 135000 to 225000 ms.
			int minTime = ((level + 3) * 60000) - 45000;
			int maxTime = minTime + 90000;
	
			int[] slot = new int[]{-1, -1};
		
			// Build the available levels
			buildOrder();
		
			int count = 0;
			int time = 0;
		
			// Picks that are repeats or overshoot are dropped and drawn again, so this loops until
			// the time fits. pickedCells and pickedGrades hold 40 entries at most.
			while (time < minTime) {
				pickCell(slot);
				int cell = slot[0];
				int grade = slot[1];
		
				// Avoid too many similar levels in a row
				if (isRecent(cell, count)) {
					continue;
				}
		
				// Try to add the level
				int cost = cellTime(cell, grade);
				if (time + cost > maxTime) {
					continue;
				}
		
				// Store the level
				pickedCells[count] = cell;
				pickedGrades[count] = grade;
				count++;
				time += cost;
			}
		
			gs.init((byte)(1), count);
			
			
			for (int n = 0; n < count; n++) {
				gs.setKey(pickedCells[n], n);
				gs.setValue(pickedGrades[n], n);
			}
			
			score.runKind = 1;
			score.challengeLength = (byte)level;
	      
			// When the game panel is due, flag 21 goes on to the base handler in place of 16.
			if (GameMain.instance().getSaveState().isGamePanelDue()) {
				flagID = 21;
			}
		}
		
		return super.handleCommand(flagID);
	}

	/**
	 * The number of available cells.
	 */
	public int count;
	
	public int[] deltaTable; 
	public int[] baseTable;
	public int[] pickedCells;
	public int[] pickedGrades;
	public int[] order;

	public NinePatchRenderer anim;
	public NinePatchRenderer bgAnim;
	public IndexReader mapGen;

	public LevelGenerator(int code, int resId)
	{
		super(code, resId);
		
		deltaTable = new int[17];
		baseTable = new int[17];
		pickedCells = new int[40];
		pickedGrades = new int[40];
		// 32 = 8 levels by 4 grades, matching the codes of buildOrder.
		order = new int[32];
	}
}

/*
 * Tracks progress over an eight-row, four-column grid of cells, seventeen graded keys and a
 * per-round list of entries. A round starts with configure or init, which size the per-entry
 * arrays. recordResult then advances cursor through the entries, and finishStep folds the round
 * into the grid's bit masks, ranks and best counts, raising level and percent as rows fill.
 * writeTo saves the grid and key state and readFrom restores it in the same field order; the
 * per-round arrays are not saved. initCounts must run first, because it builds maxScore.
 */
package unnamed;

public final class LevelProgress {
	/**
	 * Indexed by row * 4 + col, in the same way as ranks and bestCounts.
	 */
	public boolean[] flags;
	/**
	 * Bit row is set once the number of finished cells in that row equals the count read for it by
	 * initCounts.
	 */
	public int flagMask;
	public byte mode;
	public int[] keys;
	public int[] values;
	public byte currentRow;
	public byte currentCol;
	public int[] counts;
	public int[] bestGrades;
	public byte[] ranks;
	public short[] bestCounts;
	public int maxScore;
	public int[] results;
	public boolean[] marks;
	public boolean[] done;
	/**
	 * Bit row * 4 + col marks a finished cell, so one int covers all 32 cells.
	 */
	public int bitMask;
	public int theme;
	public int cursor;
	public byte level;
	public byte percent;
	public int score;
	public boolean isComplete;
	public boolean pending;
	public boolean changed;
	public boolean updated;
	public boolean pendingEvent;
	public boolean initialized;
	public boolean loaded;
	public boolean finished;
	public int count;

	public LevelProgress() {
		mode = -1;
		counts = null;
		values = null;
		keys = null;
		results = null;
		bestCounts = null;
		done = null;
		marks = null;
		ranks = null;
		flags = null;
		bestGrades = null;
		// Row 8 is outside rows 0..7, so isRowComplete stays false until configure picks a cell.
		currentRow = 8;
		currentCol = 4;
		cursor = -1;
		// With count at -1, the loops over entries run zero times until init is called.
		count = -1;
		flags = new boolean[32];
		bestGrades = new int[17];
		ranks = new byte[32];
		counts = new int[8];
		done = new boolean[17];
		bestCounts = new short[32];
		reset();
	}

	private int countCompleteRows() {
		int n = 0;
		for (int i = 0; i < 8; i++) {
			if (hasFlag((byte) i)) {
				n++;
			}
		}
		return n;
	}

	public boolean isRowComplete() {
		return isMaxLevel(currentRow);
	}

	public void reset() {
		bitMask = 0;
		flagMask = 0;
		level = 1;
		updated = false;
		pendingEvent = false;
		percent = 0;
		score = 0;
		loaded = false;
		finished = false;
		isComplete = false;
		for (int i = 0; i < 17; i++) {
			done[i] = false;
			bestGrades[i] = -1;
		}
		for (int i = 0; i < 32; i++) {
			ranks[i] = 0;
			bestCounts[i] = 0;
		}
		resetAll(true);
	}

	private void resetAll(boolean clearFlags) {
		pending = false;
		if (clearFlags) {
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 4; j++) {
					flags[indexOf((byte) i, (byte) j)] = false;
				}
			}
		}
	}

	private int computeScore() {
		int total = 0;
		// Scans rows from 7 down; a finished column 0 in row 7 returns the whole maxScore, and
		// otherwise each finished cell in rows 0..6 is worth 3, so two cells in row 0 and one in
		// row 1 give 9.
		for (int i = 7; i >= 0; i--) {
			if (isMaxLevel((byte) i)) {
				if (hasBit((byte) i, (byte) 0)) {
					return maxScore;
				}
			} else {
				total += countInRow((byte) i) * 3;
			}
		}
		return total;
	}

	public static boolean isMaxLevel(byte row) {
		return row == 7;
	}

	private void updateBest() {
		short count = 0;
		for (int i = 0; i < this.count; i++) {
			if (marks[i]) {
				count++;
			}
		}
		int key = indexOf(currentRow, currentCol);
		if (count > bestCounts[key]) {
			bestCounts[key] = count;
		}
	}

	private void pickTheme(byte mode) {
		if (mode == 0) {
			theme = currentRow;
		} else {
			theme = RandomUtil.randomShortRange((short) 0, (short) 7);
		}
	}

	private void setBestGrade(int key, int grade) {
		bestGrades[key] = grade;
	}

	public byte classify() {
		int zeros = 0;
		int ones = 0;
		// Counts how many of the first three results are 0 and how many are 1; results must hold at
		// least three entries.
		for (int i = 0; i < 3; i++) {
			if (results[i] == 0) {
				zeros++;
			} else if (results[i] == 1) {
				ones++;
			}
		}
		// Results 0, 1, 1 give rank 4, results 0, 1, 2 give rank 3, and 0, 2, 2 give rank 2; unset
		// results stay -1 and count as neither value.
		if (zeros == 3) {
			return (byte) 5;
		}
		if ((zeros == 2 && ones == 1) || (zeros == 1 && ones == 2) || ones == 3) {
			return (byte) 4;
		}
		if (zeros == 2 || ones == 2 || (zeros == 1 && ones == 1)) {
			return (byte) 3;
		}
		return (byte) 2;
	}

	private void updatePercent() {
		// Integer percentage of maxScore, which initCounts must set first because it is the
		// divisor.
		percent = (byte) (computeScore() * 100 / maxScore);
	}

	private int countInRow(byte row) {
		int count = 0;
		for (int i = 0; i < 4; i++) {
			if (hasBit(row, (byte) i)) {
				count++;
			}
		}
		return count;
	}

	public boolean hasBit(byte row, byte col) {
		return BitOps.testBit(bitMask, bitAt(row, col));
	}

	public static int maskFor(int level) {
		switch (level) {
		case 1:
		case 6:
			return 458766;
		case 2:
		case 4:
		case 7:
			return 425997;
		default:
			return 393228;
		}
	}

	private boolean isRowFull(byte row) {
		return countInRow(row) == counts[row];
	}

	public boolean hasFlag(byte row) {
		return BitOps.testBit(flagMask, bitOf(row));
	}

	private int bitAt(byte row, byte col) {
		return 1 << indexOf(row, col);
	}

	private static int indexOf(byte row, byte col) {
		return (row * 4) + col;
	}

	private static int bitOf(byte row) {
		return 1 << row;
	}

	private boolean isSpecial(byte level) {
		// At level 7 the event needs seven flagged rows and at level 8 it never fires. Otherwise
		// the row must be level - 1 and hold one finished cell in rows 0..2 or two from row 3 on,
		// so level 4 with row 3 needs two.
		if (this.level == 7) {
			return countCompleteRows() == 7;
		}
		if (this.level == 8) {
			return false;
		}
		if (level != this.level - 1) {
			return false;
		}
		if (level < 3) {
			return countInRow(level) == 1;
		}
		return countInRow(level) == 2;
	}

	private void markBit(byte row, byte col) {
		bitMask = BitOps.setBit(bitMask, bitAt(row, col));
	}

	private void markFlag(byte row) {
		flagMask = BitOps.setBit(flagMask, bitOf(row));
	}

	private void setRank(byte row, byte col, byte value) {
		ranks[indexOf(row, col)] = value;
	}

	private void setFlag(byte row, byte col, boolean value) {
		flags[indexOf(row, col)] = value;
	}

	private void rewind() {
		cursor = 0;
	}

	public void configure(byte newRow, byte newCol, int entryCount) {
		currentRow = newRow;
		currentCol = newCol;
		updated = false;
		init((byte) 0, entryCount);
	}

	public void init(byte newMode, int entryCount) {
		mode = newMode;
		// All four per-entry arrays are sized by the entry count.
		count = entryCount;
		rewind();
		resetAll(false);
		results = null;
		keys = null;
		values = null;
		values = new int[entryCount];
		keys = new int[entryCount];
		results = new int[entryCount];
		marks = null;
		marks = new boolean[entryCount];
		// Marks start false and results start at -1, meaning no answer yet.
		for (int i = 0; i < count; i++) {
			marks[i] = false;
			results[i] = -1;
		}
		pickTheme(newMode);
	}

	public int currentKey() {
		return getKey(cursor);
	}

	public int getKey(int index) {
		return keys[index];
	}

	public int currentMark() {
		return values[cursor];
	}

	public boolean isLast() {
		return cursor == count - 1;
	}

	public void markFinished() {
		finished = true;
	}

	public void setKey(int value, int index) {
		keys[index] = value;
	}

	public void recordMark() {
		if (isChecked(cursor)) {
			done[currentKey()] = true;
		}
	}

	public boolean isDone() {
		return cursor >= count;
	}

	public int countLevels() {
		int n = 0;
		for (int i = 0; i < 17; i++) {
			if (getBestGrade(i) != -1) {
				n++;
			}
		}
		return n;
	}

	public boolean isAllSet() {
		return countLevels() == 17;
	}

	public void setValue(int value, int index) {
		values[index] = value;
	}

	public boolean isMarked(int level) {
		return done[level];
	}

	public boolean isChecked(int index) {
		return marks[index];
	}

	public boolean isSet(byte row, byte col) {
		return flags[indexOf(row, col)];
	}

	public void clearPending() {
		pendingEvent = false;
	}

	public void setPending() {
		pending = true;
	}

	public void addScore(int delta) {
		score += delta;
		// The score is clamped at a fixed upper bound.
		if (score > 344619000) {
			score = 344619000;
		}
	}

	public boolean isCurrentMarked() {
		return marks[cursor];
	}

	public void recordResult(int result) {
		if (mode == 0) {
			int key = currentKey();
			int value = currentMark();
			// In mode 0 a key's best grade only rises, and the first grade recorded for a key also
			// sets that key's flag in the save state.
			if (value > getBestGrade(key)) {
				if (bestGrades[key] == -1) {
					GameMain.instance().getSaveState().setFlag(key, true);
				}
				setBestGrade(key, value);
			}
		}
		results[cursor] = result;
		// Moving past the last entry makes isDone true.
		cursor++;
	}

	public void initCounts(IndexReader sol) {
		// Runs only once per object, so later calls with another reader are ignored and maxScore
		// is not added to twice.
		if (!initialized) {
			initialized = true;
			for (int i = 0; i < 8; i++) {
				counts[i] = sol.readAt((byte) i);
				if (isMaxLevel((byte) i)) {
					// Row 7 adds a value read from the reader, while other rows add 3 per counted
					// cell, matching the weights in computeScore.
					maxScore += sol.readAtIndex((byte) i, 0);
				} else {
					maxScore += counts[i] * 3;
				}
			}
		}
	}

	public int getBestGrade(int index) {
		return bestGrades[index];
	}

	public void markDone() {
		isComplete = true;
	}

	public int getResult(int index) {
		return results[index];
	}

	public int countMarked() {
		int n = 0;
		for (int i = 0; i < count; i++) {
			if (isChecked(i)) {
				n++;
			}
		}
		return n;
	}

	public byte getRank(byte row, byte col) {
		return ranks[indexOf(row, col)];
	}

	public void setCurrent(boolean marked) {
		marks[cursor] = marked;
	}

	public void load(IndexReader sol) {
		SaveState saveState = GameMain.instance().getSaveState();
		// Walks a nested table in the reader: the number of groups, the slots in each group, then
		// a key and a grade for each slot.
		int n = sol.readAt(0);
		for (int i = 0; i < n; i++) {
			int m = sol.readAtIndex(0, i);
			for (int j = 0; j < m; j++) {
				int key = sol.readSlot(0, i, j);
				int grade = sol.readSlotValue(0, i, j);
				if (grade > getBestGrade(key)) {
					setBestGrade(key, grade);
				}
				// Every key read gets its save-state flag set, even when its grade does not
				// improve.
				saveState.setFlag(key, true);
			}
		}
		loaded = true;
	}

	public void readFrom(SaveBuffer buffer) {
		// With no stored data, every field keeps its current value.
		if (buffer.hasData) {
			bitMask = buffer.readInt();
			flagMask = buffer.readInt();
			level = buffer.readByte();
			updated = buffer.readBoolean();
			percent = buffer.readByte();
			score = buffer.readInt();
			loaded = buffer.readBoolean();
			finished = buffer.readBoolean();
			isComplete = buffer.readBoolean();
			// The read order mirrors writeTo, so changing one method means changing the other in
			// the same way.
			for (int i = 0; i < 17; i++) {
				done[i] = buffer.readBoolean();
				// Best grades are stored as single bytes, so values above 127 wrap on the way through
				// a save.
				bestGrades[i] = buffer.readByte();
			}
			for (int i = 0; i < 32; i++) {
				ranks[i] = buffer.readByte();
				bestCounts[i] = buffer.readShort();
				flags[i] = buffer.readBoolean();
			}
		}
	}

	public void writeTo(SaveBuffer buffer) {
		buffer.writeInt(bitMask);
		buffer.writeInt(flagMask);
		buffer.writeByte(level);
		buffer.writeBoolean(updated);
		buffer.writeByte(percent);
		buffer.writeInt(score);
		buffer.writeBoolean(loaded);
		buffer.writeBoolean(finished);
		buffer.writeBoolean(isComplete);
		for (int i = 0; i < 17; i++) {
			buffer.writeBoolean(done[i]);
			buffer.writeByte((byte) bestGrades[i]);
		}
		for (int i = 0; i < 32; i++) {
			buffer.writeByte(ranks[i]);
			buffer.writeShort(bestCounts[i]);
			buffer.writeBoolean(flags[i]);
		}
		// Marks the buffer as holding data, which readFrom checks before restoring anything.
		buffer.setHasData(true);
	}

	public void finishStep() {
		// Reset here and set only when this step raises the current cell's rank.
		changed = false;
		if (mode == 0) {
			// The bit mask, row flag, level and percent change only the first time a cell is
			// finished.
			if (!hasBit(currentRow, currentCol)) {
				markBit(currentRow, currentCol);
				if (isRowFull(currentRow)) {
					markFlag(currentRow);
				}
				if (isSpecial(currentRow)) {
					level = (byte) (level + 1);
					pendingEvent = true;
				}
				updatePercent();
			}
			// Cells in row 7 are never ranked.
			if (!isRowComplete()) {
				byte rank = classify();
				// An equal rank refreshes the best count and clears the cell's flag unless pending
				// is set.
				if (rank == getRank(currentRow, currentCol)) {
					updateBest();
					boolean pending = this.pending;
					if (!pending) {
						setFlag(currentRow, currentCol, false);
					}
				}
				// A higher rank is stored with the cell's flag set to pending, and changed tells
				// callers that the rank went up.
				if (rank > getRank(currentRow, currentCol)) {
					setFlag(currentRow, currentCol, pending);
					updateBest();
					changed = true;
					setRank(currentRow, currentCol, rank);
				}
			}
			updated = true;
		}
		// Puts cursor back to the first entry once the round has been folded in.
		rewind();
	}
}

package unnamed;

/**
 * Watches for a held key 7. After 3000 ms it switches the timer to layer 1 and collects digit
 * keys, then tries to match them against the input slots.
 */
public final class KeySequenceDetector extends EventHandler2 {
	public int mode = 0;

	public DelegatingView tracker;

	public boolean pending;

	public int[] digits;

	public int digitCount;

	public int idleTime;

	public int holdTime;

	public int lastValue;

	public KeySequenceDetector() {
		digits = null;
		tracker = new DelegatingView();

		tracker.target = this;

		digits = new int[13];
	}

	/**
	 * Returns 0 if the typed digits differ from the slot's prefix values, 2 if the count equals
	 * prefix plus code length, and 1 otherwise. Only the prefix is compared.
	 */
	private static int matchCode(ValueTracker d, int[] digits, int digitsLen) {
		final int[] values = d.keys;
		final int dLength = d.keyCount;
		final int codeLen = d.valueDigits;
		int code = 1;

		for (int i = 0, len = RandomUtil.minInt(digitsLen, dLength); i < len; ++i) {
			if (digits[i] != values[i]) {
				return 0;
			}
		}

		if (digitsLen == dLength + codeLen)
			code = 2;

		return code;
	}

	/**
	 * Puts back the timer layer saved in startHold, but only while layer 1 is still active, then
	 * stops tracking.
	 */
	private void finish() {
		if (pending == true) {
			final LayerSelector s = GameMain.instance().getLayerSelector();

			if (s.layer == 1) {
				lastValue = s.setLayer(lastValue);
			}

			pending = false;
		}

		mode = 0;
		tracker.unregister();
	}

	private void pushDigit(final int key) {
		// Any key outside 7 to 16 ends the sequence.
		if (key < 7 || key > 16) {
			finish();
			return;
		}

		// Array of 13; the sequence ends once every slot fails or one matches fully.
		digits[digitCount++] = key;

		final SlotTable input = GameMain.instance().getSlotTable();
		boolean all = true;
		// The first full match wins. A slot that is already changed is cleared instead of being
		// set.
		for (int i = 0; i < 18; ++i) {
			ValueTracker tracker = input.getSlot(i);

			if (tracker == null)
				continue;

			int code = matchCode(tracker, digits, digitCount);

			if (code == 2) {
				if (tracker.changed != false) {
					tracker.clearChanged();
				} else {
					final int value = parseCode(tracker, digits, digitCount);
					tracker.markChanged(value);
				}

				finish();
				return;
			}

			if (code == 1)
				all = false;
		}

		if (all == true)
			finish();
	}

	/**
	 * Reads the last tracker.valueDigits digits as a decimal number, most significant first.
	 */
	private static int parseCode(ValueTracker tracker, int[] digits,
			int digitCount) {
		int value = 0;
		for (int i = tracker.valueDigits - 1; i >= 0; --i) {
			value = value * 10
					+ TimeText.toSlotIndex(digits[digitCount - 1 - i]);
		}

		return value;
	}

	private void startHold() {
		final LayerSelector s = GameMain.instance().getLayerSelector();

		lastValue = s.setLayer(1);

		pending = true;
		digitCount = 0;
		idleTime = 0;
	}

	/**
	 * Adds up the hold time while key 7 is down and no sequence is running. During a sequence,
	 * 3000 ms with no key press ends it.
	 */
	public final void handleEvent(final int id, final int time) {
		if (mode == 7 && pending == false) {
			holdTime += time;

			if (holdTime >= 3000) {
				startHold();
			}
		} else if (mode != 7 && pending == false) {
			tracker.unregister();
		} else if (mode != 7) {
			idleTime += time;

			if (idleTime >= 3000) {
				finish();
			}
		}
	}

	public final boolean onKey(final int key, final boolean up) {
		// keyup: only the held key's release ends the hold, so releases the random-key driver
		// sends do not. During a sequence any release clears mode: startHold's rebinding loses the
		// held key's own release, and the 3 s idle count runs only once mode is cleared.
		if (up == true) {
			if (key == mode || pending == true)
				mode = 0;

			return false;
		}

		if (pending == true) {
			idleTime = 0;

			pushDigit(key);

			return true;
		}

		// key start
		if (key == 7 && mode == 0) {
			mode = key;

			holdTime = 0;

			tracker.register();

			return false;
		}

		return false;
	}

}

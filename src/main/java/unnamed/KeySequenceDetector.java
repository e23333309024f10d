package unnamed;

/**
 * Watches for a held key 7. After 3000 ms it switches the layer selector to layer 1 and collects
 * digit keys, then tries to match them against the input slots.
 */
public final class KeySequenceDetector extends ViewDelegate {
	public int heldKey = 0;

	public DelegatingView ticker;

	public boolean collecting;

	public int[] digits;

	public int digitCount;

	public int idleTime;

	public int holdTime;

	public int savedLayer;

	public KeySequenceDetector() {
		digits = null;
		ticker = new DelegatingView();

		ticker.target = this;

		digits = new int[13];
	}

	/**
	 * Returns 0 if the typed digits differ from the slot's prefix values, 2 if the count equals
	 * prefix plus code length, and 1 otherwise. Only the prefix is compared.
	 */
	private static int matchCode(HiddenCode slot, int[] digits, int digitsLen) {
		final int[] values = slot.keys;
		final int keyCount = slot.keyCount;
		final int valueDigits = slot.valueDigits;
		int code = 1;

		for (int i = 0, len = RandomUtil.minInt(digitsLen, keyCount); i < len; ++i) {
			if (digits[i] != values[i]) {
				return 0;
			}
		}

		if (digitsLen == keyCount + valueDigits)
			code = 2;

		return code;
	}

	/**
	 * Puts back the layer saved in startHold, but only while layer 1 is still active, then
	 * stops tracking.
	 */
	private void finish() {
		if (collecting == true) {
			final LayerSelector s = GameMain.instance().getLayerSelector();

			if (s.layer == 1) {
				savedLayer = s.setLayer(savedLayer);
			}

			collecting = false;
		}

		heldKey = 0;
		ticker.unregister();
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
		boolean allFailed = true;
		// The first full match wins. A slot that is already changed is cleared instead of being
		// set.
		for (int i = 0; i < 18; ++i) {
			HiddenCode tracker = input.getSlot(i);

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
				allFailed = false;
		}

		if (allFailed == true)
			finish();
	}

	/**
	 * Reads the last tracker.valueDigits digits as a decimal number, most significant first.
	 */
	private static int parseCode(HiddenCode tracker, int[] digits,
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

		savedLayer = s.setLayer(1);

		collecting = true;
		digitCount = 0;
		idleTime = 0;
	}

	/**
	 * Adds up the hold time while key 7 is down and no sequence is running. During a sequence,
	 * 3000 ms with no key press ends it.
	 */
	public final void onTick(final int time, final int delta) {
		if (heldKey == 7 && collecting == false) {
			holdTime += delta;

			if (holdTime >= 3000) {
				startHold();
			}
		} else if (heldKey != 7 && collecting == false) {
			ticker.unregister();
		} else if (heldKey != 7) {
			idleTime += delta;

			if (idleTime >= 3000) {
				finish();
			}
		}
	}

	public final boolean onKey(final int key, final boolean up) {
		// keyup: only the held key's release ends the hold, so releases the random-key driver
		// sends do not. During a sequence any release clears heldKey: startHold's rebinding loses
		// the held key's own release, and the 3 s idle count runs only once heldKey is cleared.
		if (up == true) {
			if (key == heldKey || collecting == true)
				heldKey = 0;

			return false;
		}

		if (collecting == true) {
			idleTime = 0;

			pushDigit(key);

			return true;
		}

		// key start
		if (key == 7 && heldKey == 0) {
			heldKey = key;

			holdTime = 0;

			ticker.register();

			return false;
		}

		return false;
	}

}

package unnamed;

public final class ComboMode extends PlayerField {

    public int prevRowMask;
    public Group overlay;
    public int comboDuration = -1;
    public CountdownTimer comboMeter;

    public ComboMode() {
        resourceId = 1245222;
        rankMode = 2;
        comboMeter = new CountdownTimer();
    }

    @Override
    public final byte getScoreboardMode() {
        return 5;
    }

    @Override
    public final int getRuleCount() {
        return 2;
    }

    @Override
    public final int getRuleTextId() {
        return 103;
    }

    @Override
    public final int getSecondRuleTextId() {
        return 109;
    }

    @Override
    public final int getSecondRuleIcon() {
        return 7;
    }

    @Override
    public final int getNameTextId() { return 86; }
    @Override
    public final int getGoalTextId() { return 87; }
    @Override
    public final int getHintTextId() { return 88; }
    /**
     * A hold is allowed only while the combo meter is running.
     */
    @Override
    public final boolean canClearRowsNow() { return comboMeter.running; }
    @Override
    public final int getRuleIcon() { return 1; }

    @Override
    public final void loadResources() {
        super.loadResources();
        StreamReader res = resource.reader;
        // Level records are 6 ints wide, so level 2 reads its line quota from int 16 and its meter
        // duration from int 17.
        loadLevelData(6);

        // Read per-level values indexed by levelIndex
        lineQuota = res.getInt(levelIndex * 6 + 4);
        comboDuration = res.getInt(levelIndex * 6 + 5);

        input.loadSlot(res, (byte)27, 32);

        // Load overlay and combo counter
        overlay = Group.asGroup(res.getObject(34));
        // comboDuration stays -1 until loadResources runs, and initGame passes it to the meter as
        // its duration.
        comboMeter.load();
    }

    @Override
    public final void cleanup() {
        // Both releases are guarded and the overlay is nulled, so cleanup copes with a missing
        // batch or overlay and can run twice.
        if (spriteBatch != null) {
            spriteBatch.removeList((byte)15);
        }
        if (overlay != null) {
            overlay.setContainer(null);
            overlay = null;
        }
        // An event 27 still pending is cleared so it does not carry over after release.
        if (input.isLoaded((byte)27)) {
            input.stopSlot((byte)27);
        }
        comboMeter.release();
        super.cleanup();
    }


    @Override
    public final int getKind() { return 13; }

    /**
     * Compares the board's row mask with the last snapshot, flashes each changed row from topRow
     * to 39, and shows slot 15 if anything changed.
     */
    private boolean pollRowMask() {
        int rowMask = board.buildRowMask();
        // The XOR keeps only the rows whose bits changed since the last poll.
        int diff = prevRowMask ^ rowMask;
        // The snapshot is replaced before any flashing, so each change is flashed by one poll
        // only.
        prevRowMask = rowMask;
        if (diff != 0) {
            // Mark only changed rows as dirty for recompilation
            int i = board.topRow;
            // The rows go from topRow up to 39, the highest bit checked.
            while (i < 40) {
                // Changed bits for rows before topRow are not flashed.
                if (PlayField.isBitSet(diff,i)) {
                    spriteBatch.flashRow(i, board);
                }
                i++;
            }
            input.showSlot((byte)15);
        }
        // This returns true only when nothing changed, and onStop goes ahead only then.
        return diff == 0;
    }

    @Override
    public final void initGame() {
        super.initGame();

        comboMeter.setDuration(comboDuration);
    }

    @Override
    public final void onStop() {
        if (pollRowMask()) {
            super.onStop();
        }
    }

    @Override
    public final void syncState() {
        super.syncState();
        comboMeter.resumeIfHeld();
    }

    @Override
    public final void onRepaint() {
        // Clearing the snapshot makes the next poll treat every row that is set as changed.
        prevRowMask = 0;
        super.onRepaint();
    }

    @Override
    public final void onSettle() {
        super.onSettle();
    }

    @Override
    public final void onFinished() {
        // finish is called only on a running meter, so a finished or never-started meter is left
        // alone.
        if (comboMeter.running) {
            comboMeter.finish();
        }
    }

    @Override
    public final void onHide() {
        comboMeter.reset();
        super.onHide();
    }

    @Override
    public final void onUnlock() {
        // The poll runs before the base unlock and its result is ignored, unlike in onStop.
        pollRowMask();
        super.onUnlock();
    }

    @Override
    public final void tick(int time, int delta) {
        byte stateCode = getStateCode();

        // Advance the combo meter unless in state 2
        if (stateCode != (byte)2) {
            comboMeter.advance(delta);
        }

        // In state 6, hold the running meter once
        if (stateCode == (byte)6 && comboMeter.running && !comboMeter.paused) {
            comboMeter.holdTimer();
            input.showSlot((byte)27);
        }

        if (input.isVisible((byte)15)) {
            input.stopSlot((byte)15);
            // Event 15 is handled here by clearing the row buffer that pollRowMask marked.
            spriteBatch.clearAndRelease((byte)15);
        }
        if (input.isVisible((byte)27)) {
            input.stopSlot((byte)27);
        }

        super.tick(time, delta);
    }

    /** Busy while either input event is held, the combo meter is playing, or the base class is busy. */
    @Override
    public final boolean isEffectPlaying() {
        return input.isLoaded((byte)27)
            || input.isLoaded((byte)15)
            || comboMeter.isPlaying()
            || super.isEffectPlaying();
    }

    @Override
    public final boolean supportsAnimation() {
        return true;
    }

    @Override
    public final void attachScreen(PlayScene screen) {
        super.attachScreen(screen);

        // Add counter sprite to render stack
        renderQueue.attachSlot(comboMeter.counterSprite, (byte)0);

        // Initialize render buffer and overlay layout
        spriteBatch.addList((byte)15, 200, 200);
        // The overlay is the one read in loadResources, which must have run first.
        renderQueue.attachSlot(overlay, (byte)8);
        prevRowMask = 0;
        // The poll builds the first row mask from zero, so every row that is filled gets marked.
        pollRowMask();
    }
}

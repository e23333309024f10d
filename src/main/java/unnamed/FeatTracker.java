/*
 * Decides whether the level feat chosen by the state byte has been met, and marks the shared
 * LevelProgress current once it has. Game events feed it: addStep counts steps and zeroes the
 * combo, addCombo sums combos between steps, update checks the score and step totals,
 * checkClearType checks clear codes, and markModeFeat covers states 6 to 12. After the constructor
 * clears the flag, no method here clears it again, so a commit holds for the rest of the level.
 */
package unnamed;

public final class FeatTracker {
    public int comboCount;
    public int stepCount;
    public byte state;
    public LevelProgress progress;

    public FeatTracker(byte state) {
        this.state = state;
        // The progress starts not current; only commit() sets it back, so each state has to earn
        // it.
        this.progress = GameMain.instance().getProgress();
        this.progress.setCurrent(false);
        resetCounters();
    }

    /**
     * The codes 3 and 6 are left out of this set; those are the codes that states 0 and 1 look for
     * in checkClearType.
     */
    private static boolean isCodeInNormalRange(int code) {
        return code == 0 || code == 1 || code == 2 || code == 4 || code == 5;
    }

    private boolean isState(byte state) {
        return this.state == state;
    }

    /**
     * Only ever sets the flag to true, so several matching events have the same effect as one.
     */
    private void commit() {
        this.progress.setCurrent(true);
    }

    private boolean isStateTwo() {
        return isState((byte) 2);
    }

    private static boolean isCodeSix(int code) {
        return code == 6;
    }

    private boolean isStateOne() {
        return isState((byte) 1);
    }

    private boolean isStateThree() {
        return isState((byte) 3);
    }

    private boolean isStateZero() {
        return isState((byte) 0);
    }

    private boolean isStateFour() {
        return isState((byte) 4);
    }

    private static boolean isCodeThreeOrSix(int code) {
        return code == 3 || code == 6;
    }

    private boolean isStateFive() {
        return isState((byte) 5);
    }

    private void resetCounters() {
        this.comboCount = 0;
        this.stepCount = 0;
    }

    /**
     * State 4 commits when score is at most 20000; state 3 commits while no more than 35 steps
     * have been taken. The mark is recorded on every call.
     */
    public final void update(int score) {
        // Example: in state 4 a score of 20000 commits and 20001 does not; in state 3 a stepCount
        // of 35 commits and 36 does not.
        boolean canCommit = true;
        if (score > 20000 || !isStateFour()) {
            canCommit = false;
        }
        if (canCommit) {
            commit();
        }
        if (this.stepCount <= 35 && isStateThree()) {
            commit();
        }
        this.progress.recordMark();
    }

    public final void markModeFeat() {
        if (isState((byte) 6) || isState((byte) 7) || isState((byte) 8) || isState((byte) 9) || isState((byte) 10) || isState((byte) 11) || isState((byte) 12)) {
            commit();
        }
    }

    /**
     * Combos only add up between steps, because addStep zeroes comboCount. Example in state 5:
     * addCombo(3) then addCombo(5) reaches 8 and commits, but addCombo(3), addStep(), addCombo(5)
     * leaves 5.
     */
    public final void addCombo(int amount) {
        if (isStateFive()) {
            this.comboCount += amount;
            if (this.comboCount >= 8) {
                commit();
            }
        }
    }

    /**
     * Runs in every state, so stepCount is always up to date for state 3's limit in update.
     */
    public final void addStep() {
        this.stepCount++;
        this.comboCount = 0;
    }

    public final void checkClearType(int clearType) {
        // The early return fires only when all three pairs fail: state 2 with code 0, 1, 2, 4 or
        // 5; state 0 with code 3 or 6; state 1 with code 6. Example: state 0 with code 6 commits,
        // while state 1 with code 3 returns.
        boolean condition = !isStateTwo() || !isCodeInNormalRange(clearType);
        if (condition && (!isStateZero() || !isCodeThreeOrSix(clearType)) && (!isStateOne() || !isCodeSix(clearType))) {
            return;
        }
        commit();
    }
}

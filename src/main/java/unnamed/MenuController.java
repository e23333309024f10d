/*
 * A SceneNavigator that builds the scenes for codes 19 and 23 to 26 and handles UI codes 6 to 10,
 * which write panel and ghost settings into the save state. Level progress chooses between cards
 * and screens. A pending event turns code 19 into an unlock card, and codes 24 and 25 first return
 * a text card and later their screen. All other codes, and all unhandled UI codes, go to the
 * superclass.
 */
package unnamed;

public final class MenuController extends SceneNavigator {

    @Override
    public final boolean handleCode(final int code) {
        return super.handleCode(code);
    }

    /**
     * Codes 6 to 8 set the game panel mode to 2, 1 or 0, and codes 9 and 10 turn the ghost off or
     * on. Each then sends -49.
     */
    @Override
    public final boolean handleUiCode(final int code) {
        // Each -49 below goes through handleCode, which passes it straight to the superclass.
        SaveState save = GameMain.instance().getSaveState();
        boolean handled = false;

        switch (code) {
            case 6:
                save.gamePanelMode = 2;
                handleCode(-49);
                handled = true;
                break;
            case 7:
                save.gamePanelMode = 1;
                handleCode(-49);
                handled = true;
                break;
            case 8:
                save.gamePanelMode = 0;
                handleCode(-49);
                handled = true;
                break;
            case 9:
                save.ghostOn = false;
                handleCode(-49);
                handled = true;
                break;
            case 10:
                save.ghostOn = true;
                handleCode(-49);
                handled = true;
                break;
            default:
                handled = super.handleUiCode(code);
                break;
        }

        return handled;
    }

    @Override
    public final boolean handleNavCode(final int code) {
        return super.handleNavCode(code);
    }

    @Override
    public final Scene createItem(final int code) {

        Scene result = null;

        switch (code) {
            case 19:
                LevelProgress progress = GameMain.instance().getProgress();
                if (progress.pendingEvent) {
                    // Example: level 3 gives 2, which is not the max level, so the card gets 12;
                    // at the max level it gets 9. The pending flag is then cleared, so the card is
                    // returned only once.
                    int eventLevel = (byte)(progress.level - 1);
                    if (LevelProgress.isMaxLevel((byte)eventLevel)) {
                        eventLevel = 9;
                    } else {
                        eventLevel += 11;
                        --eventLevel;
                    }
                    result = new UnlockCard(16, 2687058, eventLevel);
                    progress.clearPending();
                } else {
                    result = new ChallengeMap(12, 2457675);
                }
                break;
            case 23:
                result = new UnlockCard(15, 2687058, 10);
                break;
            case 24:
                LevelProgress levelProgress = GameMain.instance().getProgress();
                // When the level is not complete but isAllSet holds, markDone runs before the
                // check below.
                if (!levelProgress.isComplete && levelProgress.isAllSet()) {
                    levelProgress.markDone();
                }
                // While isComplete is still false, a text card carrying code 24 is returned and
                // markDone is called; once it is complete, the level generator opens instead.
                if (!levelProgress.isComplete) {
                    result = new TextCard(14, 2555982, 17, 24, 13, -49, 8);
                    levelProgress.markDone();
                } else {
                    // A text card (code 14) on top is popped back to scene 9 before the next scene opens.
                    if (peekTop().code == 14) {
                        stack.popUntilCode(9);
                    }
                    result = new LevelGenerator(21, 2916441);
                }
                break;
            case 25:
                LevelProgress playlistProgress = GameMain.instance().getProgress();
                // Follows the same pattern as code 24, using the finished flag and markFinished
                // and ending in a PlaylistScreen.
                if (!playlistProgress.finished && playlistProgress.isAllSet()) {
                    playlistProgress.markFinished();
                }
                if (!playlistProgress.finished) {
                    result = new TextCard(14, 2555982, 17, 25, 13, -49, 8);
                    playlistProgress.markFinished();
                } else {
                    if (peekTop().code == 14) {
                        stack.popUntilCode(9);
                    }
                    result = new PlaylistScreen();
                    // The playlist screen gets a HighlightMarker as its controls.
                    result.controls = new HighlightMarker();
                }
                break;
            case 26:
                result = new RecordsScreen(20, 2719827);
                break;
            default:
                result = null;
                break;
        }

        // Only the default case yields null, so every code not listed gets its scene from the
        // superclass.
        if (result == null) {
            result = super.createItem(code);
        }

        return result;
    }

}

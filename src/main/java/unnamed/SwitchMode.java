/*
 * Player-field mode of kind 14 that uses one of two layouts. Unflipped, the walls are 4 and 10 and
 * pieces spawn in column 7; flipped, the walls are -1 and 5 with spawn column 2. attachScreen
 * takes color rects 25 and 26 from the resource reader into render-queue slots 7 and 8, and
 * cleanup detaches both. loadResources reads this level's line quota.
 */
package unnamed;

/**
 * A field that alternates between two block patterns; onStop flips it each time.
 */
public final class SwitchMode extends PlayerField {
    public boolean flipped;
    public ColorRect frontSprite;
    public ColorRect backSprite;

    public SwitchMode() {
        resourceId = 1277991;
        rankMode = 2;
    }

    @Override
    public final int getSecondRuleTextId() {
        return 110;
    }

    @Override
    public final int getSecondRuleIcon() { return 8; }

    @Override
    public final byte getScoreboardMode() {
        return 0;
    }

    @Override
    public final void attachScreen(PlayScene screen) {
        super.attachScreen(screen);
        StreamReader reader = resource.reader;
        frontSprite = ColorRect.asColorRect(reader.getObject(25));
        renderQueue.attachSlot(frontSprite, (byte)7);
        backSprite = ColorRect.asColorRect(reader.getObject(26));
        renderQueue.attachSlot(backSprite, (byte)8);
    }

    @Override
    public final int getSpawnColumn() {
        // Spawn column and both walls depend on flipped, so each call to onStop
        // switches all three.
        return flipped ? 2 : 7;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The flip comes after super.onStop, so any wall or spawn lookup during the base stop
        // still sees the old layout.
        flipped = !flipped;
    }

    @Override
    public final int getLeftWall() {
        // Both layouts span six columns between their walls, and each spawn column lies inside its
        // own span.
        return flipped ? -1 : 4;
    }

    @Override
    public final int getRightWall() {
        return flipped ? 5 : 10;
    }

    @Override
    public final int getKind() { return 14; }

    @Override
    public final int getNameTextId() { return 90; }

    @Override
    public final int getGoalTextId() { return 91; }

    @Override
    public final int getHintTextId() { return 92; }

    @Override
    public final boolean supportsAnimation() {
        return true;
    }

    @Override
    public final void loadResources() {
        super.loadResources();
        StreamReader reader = resource.reader;
        loadLevelData(5);
        // The quota is the int at levelIndex * 5 + 4, so level 2 reads int 14.
        lineQuota = reader.getInt(levelIndex * 5 + 4);
    }

    @Override
    public final int getRuleTextId() { return 103; }

    @Override
    public final int getRuleCount() { return 2; }

    @Override
    public final int getRuleIcon() {
        return 1;
    }

    @Override
    public final void cleanup() {
        if (frontSprite != null) {
            // Each sprite is detached from its container and nulled, so a repeated cleanup skips
            // it.
            frontSprite.setContainer((Group)null);
            frontSprite = null;
        }

        if (backSprite != null) {
            backSprite.setContainer((Group)null);
            backSprite = null;
        }

        super.cleanup();
    }
}

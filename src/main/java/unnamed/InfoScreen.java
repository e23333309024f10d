/*
 * Loading screen 23 that shows a random message (entry 5, a newline, then one of entries 6 to 14)
 * while the controller's pending game scene starts. onTick walks through phases: 0 attaches the
 * loading sprite, 1 posts command -56 and starts the scene, 2 waits until the scene can continue
 * and then enters it, and 3 posts -59 once elapsed passes 6000 unless slot 17 has changed. While
 * slot 17 has changed, codes 4 and 3 cycle the message. pausedFlag tracks pause and resume and is
 * passed to the scene as pendingRestart in cleanup.
 */
package unnamed;

public final class InfoScreen extends MenuScreen {
    public int messageIndex = 6;
    public int phase = 0;
    public int elapsed;
    public boolean pausedFlag;
    public Scene gameScene;

    public InfoScreen() {
        super(23, 2785365);
        flags = 4;
    }

    private ByteString buildMessage(int index) {
        ByteString message = new ByteString(ByteString.cast(dataBlock.getObject(5)));
        ByteString value = ByteString.cast(dataBlock.getObject(index));
        message.concatenate(ByteStrings.toByteString("\n"));
        message.concatenate(value);
        return message;
    }

    private void closeScreen() {
        GameMain.instance().getLoadingSprite().setAttached(false);
        gameScene.enter();

        // keyBufferA is enabled only when the scene became ready within 6000 of accumulated delta.
        if (elapsed <= 6000) {
            keyBufferA.setEnabledState(true);
        }
    }

    private boolean isReady() {
        return gameScene.canContinue();
    }

    @Override
    public final void onTick(int time, int delta) {
        elapsed += delta;

        // Phases 0 and 1 each last one tick, so the sprite is attached a tick before the scene
        // starts.
        if (phase == 0) {
            GameMain.instance().getLoadingSprite().setAttached(true);
            phase = 1;
        } else if (phase == 1) {
            phase = 2;
            handleCommand(-56);
            // The scene is read from the controller only after command -56 has been handled on the
            // same tick.
            gameScene = GameMain.instance().getController().pending;
            gameScene.start();
        } else if (phase == 2) {
            if (isReady()) {
                phase = 3;
                closeScreen();
            }
        } else if (phase == 3 && elapsed > 6000) {
            // Code -59 is posted past 6000 ticks once option 17 is off.
            if (!GameMain.instance().getSlotTable().getSlot(17).changed) {
                view.unregister();
                handleCommand(-59);
            }
        }

        super.onTick(time, delta);
    }

    @Override
    public final void cleanup() {
        if (gameScene != null) {
            ((PlayScene)gameScene).pendingRestart = pausedFlag;
        }

        if (view != null) {
            view.unregister();
        }

        super.cleanup();
    }

    @Override
    public final void enter() {
        super.enter();
        view.register();
    }

    @Override
    public final boolean isCodeAllowed(int code) {
        // The base check runs only for its side effects; this screen always returns false.
        super.isCodeAllowed(code);
        boolean status = GameMain.instance().getSlotTable().getSlot(17).changed;

        if (status) {
            int option = messageIndex;

            // Code 4 steps forward and code 3 back, wrapping within 6 to 14: 14 plus one gives 6,
            // and 6 minus one gives 14. Any other code leaves the index alone, so no relayout
            // happens.
            if (code == 4) {
                if (++option > 14) {
                    option = 6;
                }
            } else if (code == 3 && --option < 6) {
                option = 14;
            }

            if (messageIndex != option) {
                messageIndex = option;
                ((WrappedTextField)panel.cardAt(0)).setText(buildMessage(option));
                panel.layout();
            }
        }

        return false;
    }

    @Override
    public final void loadDialog() {
        super.loadDialog();
        // The first message index comes from RandomUtil between 6 and 14 and is stored so that
        // code 3 and code 4 cycle from it.
        short start = RandomUtil.randomShortRange((short)6, (short)14);
        messageIndex = start;
        ByteString message = buildMessage(start);
        TextCardLayout.showText(panel, message);
    }

    @Override
    public final void onStart() {
        GameMain.instance().getResources().setMode((byte)-1);
    }

    @Override
    public final void pauseScene() {
        pausedFlag = true;
        super.pauseScene();
    }

    @Override
    public final void resumeScene() {
        pausedFlag = false;
        super.resumeScene();
    }

    @Override
    public final void showDialog() {
        super.showDialog();
        GameMain.instance().getLoadingSprite().setAttached(false);
    }
}

package unnamed;

/**
 * Plays clips from the clip bank on bitmap channel 0.
 */
public final class SoundPlayer {

	public MusicPlayer channel;

	public ClipBank clips;

	public boolean active;

	/** Set while the menu music runs, so menu scenes do not start it again; music off clears it. */
	public boolean menuMusicOn;

	public SoundPlayer() {
		clips = new ClipBank();

		channel = MusicChannels.instance().getChannel(0);

		reset();
	}

	/**
	 * The current clip is always stopped first, so only one plays at a time.
	 */
	private void playNow(final int clipIndex, final boolean looping) {
		stop();
		playInternal(clipIndex, looping);
	}

	private void stopCurrent() {
		releaseChannel();
	}

	/**
	 * Marks the player active and stops whatever is playing.
	 */
	public final void reset() {
		menuMusicOn = false;
		active = true;

		stop();
	}

	public final void play(final int clipIndex, final boolean looping) {
		playNow(clipIndex, looping);
	}

	/**
	 * Turning it off releases the channel. Later plays are ignored until it is turned on again.
	 */
	public final void setEnabled(final boolean on) {
		active = on;

		if (!on)
			releaseChannel();
	}

	private void playInternal(final int clipIndex, final boolean looping) {
		if (active == false)
			return;

		channel.load(clips.clipFor(clipIndex));
		channel.looping = looping;
		channel.play();
	}

	private void releaseChannel() {
		channel.stop();
		channel.load(null);
	}

	public final void stop() {
		stopCurrent();
	}
}

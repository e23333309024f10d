package unnamed;

import android.media.MediaPlayer;

import ca.lanredex.flight.tetrispop.FlAndroidApp;

public final class MusicPlayer
{
	public short state;
	public MediaPlayer player;
	public boolean looping;

	/**
	 * Swaps in a new player for the raw resource named by the profile's bytes. A null profile
	 * leaves the current player as it is.
	 */
	public final void load(ProfileData profile)
	{
		if(profile != null)
		{
			int resId = FlAndroidApp.instance.getResourceId("raw", ByteStrings.toJavaString(profile.data.buffer));
			if(player.isPlaying())
				player.stop();
			// The old player is released before a new one replaces it. State 1 means loaded and
			// stopped.
			player.release();
			player = MediaPlayer.create(FlAndroidApp.instance, resId);
			state = 1;
		}
	}

	public static MusicPlayer[] create(int count)
	{
		MusicPlayer[] players = new MusicPlayer[count];
		for(int i = 0; i < count; i++)
			players[i] = new MusicPlayer();
		return players;
	}

	public final boolean isPlaying()
	{
		return state == 2;
	}

	/**
	 * Pauses a playing player; a stopped one stays stopped.
	 */
	public final void pauseIfPlaying()
	{
		if(isPlaying())
			pause();
	}

	public final boolean isPaused()
	{
		return state == 3;
	}

	public final void pause()
	{
		// State 0 means nothing is loaded and state 1 means stopped, so the player calls are skipped.
		if(state > 1)
		{
			player.pause();
			state = 3;
		}
	}

	public final void play()
	{
		if(state != 0)
		{
			player.setLooping(looping);
			player.start();
			state = 2;
		}
	}

	public final void stop()
	{
		if(state != 0)
		{
			// Stopping is done as pause plus rewind, so the player can be started again without
			// reloading; a player that never started is only rewound.
			if(state > 1)
				player.pause();
			player.seekTo(0);
			state = 1;
		}
	}

	public MusicPlayer()
	{
		state = 0;
		player = new MediaPlayer();
	}
}

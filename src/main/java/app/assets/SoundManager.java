/*
 * Loads the game's music and sound effects, keeps them in fields and plays them.
 * startLoadingSounds runs loadSoundEffects on a worker thread. That method loads the music,
 * creates each effect through createSound to count progress, and ends with nameSounds giving the
 * effects their event names. Meanwhile isLoading and getLoadProgress let another thread watch, and
 * release starts the music.
 */
package app.assets;

import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.MileLiaGame;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.Gdx;
import app.device.PreferenceSettings;
import app.game.SoundPlayer;
import app.util.Rng;

/**
 * Loads, stores, and plays sound effects and music
 */
public class SoundManager
{
	/**
	 * Equals the number of createSound calls in loadSoundEffects, so getLoadProgress ends at 1.0.
	 */
	public final int maxSounds = 31;

	public Music music;
	public SoundPlayer clickDownSound, clickUpSound;
	public SoundPlayer dripSound, splashSound, levelUpSound, incorrectSound, deselectSound, gameOverSound, smallSplashSound, explosionSound, smallPopSound, longPopSound, powerupSound, swooshInSound, swooshOutSound, webBreakSound, applauseSound, beepSound, successSound, destroySound, jarFullSound, ricochetSound, achievementSound, coinGainSound;
	public SoundPlayer woodBreakSounds[] = new SoundPlayer[2];
	public SoundPlayer leafSounds[] = new SoundPlayer[3];
	public SoundPlayer buzzSounds[] = new SoundPlayer[2];
	/** Other names of the sounds above, set by nameSounds. */
	public SoundPlayer select, deselect, selectSound, clickSound, tapSound, cancelSound, openSound, closeSound, tick, tickSound,
			powerup, effects, redToBomb, bonus, praise, winSound, coinSound, wordAccepted, wordRejected, bomb, lineBlast, nuke,
			wobble, squashSound, bubbleSound, waterSound, webSound, metalSound, shaker, feedback;
	public SoundPlayer bubblePops[] = new SoundPlayer[3];
	public SoundPlayer iceSounds[] = new SoundPlayer[2];
	public SoundPlayer woodSounds[];
	public SoundPlayer sounds[];

	/**
	 * Volatile because the worker thread writes these while another thread polls them.
	 */
	public volatile int loadedCount = 0;
	public volatile boolean loading;
	public final Array<SoundPlayer> loadedSounds = new Array();

	/**
	 * Indicates whether sounds are being loaded in a worker thread
	 */
	public boolean isLoading()
	{
		return loading;
	}
	
	public float getLoadProgress()
	{
		// Example: 10 sounds created gives about 0.32.
		return (float)loadedCount / maxSounds;
	}

	public static void runSoundLoad(SoundManager soundManager)
	{
		soundManager.loadSoundEffects();
	}

	public static boolean setLoading(SoundManager soundManager, boolean newValue)
	{
		soundManager.loading = newValue;
		return newValue;
	}

	/**
	 * Load music
	 */
	public final void loadMusic()
	{
		String ext;
		// iOS gets an .m4a music file; every other platform gets .ogg.
		switch (Gdx.app.getType())
		{
			case iOS:
				ext = ".m4a";
				break;

			default:
				ext = ".ogg";
				break;
		}

		try
		{
			music = Gdx.audio.newMusic(Gdx.files.internal("sound/music" + ext));
		}
		catch (Exception ex)
		{
			// A failure is reported and leaves music unset, which playMusic and disposeMusic check
			// for.
			MileLiaGame.reportError(ex, false);
		}
	}

	/**
	 * Create a SoundPlayer object
	 */
	public final SoundPlayer createSound(String fileName)
	{
		SoundPlayer player = new SoundPlayer(fileName);
		loadedSounds.add(player);
		// Each sound counts toward progress; going past maxSounds throws unless logging is on.
		loadedCount++;
		if (loadedCount > maxSounds && !MileLiaGame.isLoggingEnabled())
			throw new RuntimeException("More sounds have been loaded that SOUNDS_TO_LOAD");
		return player;
	}

	/**
	 * Load sounds effects
	 */
	public final void loadSoundEffects()
	{
		// The count restarts so progress reflects this load only.
		loadedCount = 0;
		String ext;
		switch (Gdx.app.getType())
		{
			case iOS:
				// Effects use .wav on iOS and .ogg elsewhere, unlike the music.
				ext = ".wav";
				break;

			default:
				ext = ".ogg";
				break;
		}

		// Music is loaded first but is not counted in loadedCount.
		loadMusic();
		clickDownSound = createSound("sound/click_down" + ext);
		clickUpSound = createSound("sound/click_up" + ext);
		dripSound = createSound("sound/Drip" + ext);
		splashSound = createSound("sound/Splash" + ext);
		levelUpSound = createSound("sound/Levelup" + ext);
		incorrectSound = createSound("sound/Incorrect" + ext);
		deselectSound = createSound("sound/deselect" + ext);
		gameOverSound = createSound("sound/GameOver" + ext);
		smallSplashSound = createSound("sound/SmallSplash" + ext);
		explosionSound = createSound("sound/explosion" + ext);
		smallPopSound = createSound("sound/small_pop" + ext);
		longPopSound = createSound("sound/long_pop" + ext);
		powerupSound = createSound("sound/Powerup" + ext);
		swooshInSound = createSound("sound/swoosh_in" + ext);
		swooshOutSound = createSound("sound/swoosh_out" + ext);

		woodBreakSounds[0] = createSound("sound/wood_break" + ext);
		woodBreakSounds[1] = createSound("sound/wood_break2" + ext);

		buzzSounds[0] = createSound("sound/buzz1" + ext);
		buzzSounds[1] = createSound("sound/buzz2" + ext);

		leafSounds[0] = createSound("sound/leaf1" + ext);
		leafSounds[1] = createSound("sound/leaf2" + ext);
		leafSounds[2] = createSound("sound/leaf3" + ext);

		webBreakSound = createSound("sound/web-break1" + ext);
		applauseSound = createSound("sound/applause" + ext);
		beepSound = createSound("sound/beep" + ext);
		successSound = createSound("sound/success" + ext);
		destroySound = createSound("sound/destroy" + ext);
		jarFullSound = createSound("sound/jar-full" + ext);
		ricochetSound = createSound("sound/ricochet" + ext);
		achievementSound = createSound("sound/achievement" + ext);
		coinGainSound = createSound("sound/coin-gain" + ext);
		// The aliases are set only after every effect exists, since they copy these fields.
		nameSounds();
	}

	/**
	 * The game plays the loaded effects under the names of what happens; each name below is one
	 * of the sounds loaded above, so no extra file is loaded.
	 */
	public final void nameSounds()
	{
		// Chained assignment: all four names refer to the one click-down player.
		select = selectSound = clickSound = tapSound = clickDownSound;
		cancelSound = clickUpSound;
		deselect = deselectSound;
		openSound = swooshInSound;
		closeSound = swooshOutSound;
		tick = tickSound = beepSound;
		powerup = effects = redToBomb = powerupSound;
		bonus = levelUpSound;
		praise = successSound;
		winSound = applauseSound;
		coinSound = coinGainSound;
		wordAccepted = dripSound;
		wordRejected = incorrectSound;
		bomb = explosionSound;
		lineBlast = ricochetSound;
		nuke = destroySound;
		wobble = squashSound = smallPopSound;
		bubbleSound = longPopSound;
		bubblePops[0] = smallPopSound;
		bubblePops[1] = longPopSound;
		bubblePops[2] = dripSound;
		waterSound = splashSound;
		iceSounds[0] = smallSplashSound;
		iceSounds[1] = splashSound;
		webSound = webBreakSound;
		metalSound = ricochetSound;
		// These share the arrays themselves, so changing an entry of woodBreakSounds also changes
		// woodSounds, and buzzSounds likewise for sounds.
		woodSounds = woodBreakSounds;
		sounds = buzzSounds;
		shaker = jarFullSound;
		feedback = leafSounds[0];
	}

	/**
	 * Start loading sounds in a background thread
	 */
	public void startLoadingSounds()
	{
		// load sounds in a worker thread
		loading = true;

		// loading is set before the thread starts, so isLoading is true at once. The finally block
		// clears it even when loading throws.
		MileLiaGame.getPlatform().runThreaded(new Runnable() {
			@Override
			public void run() {
				try {
					runSoundLoad(SoundManager.this);
				} finally {
					setLoading(SoundManager.this, false);
				}
			}
		}, "loadSoundsThreaded", true, false);
	}

	public void disposeMusic()
	{
		// Music stays null when loading failed or has not run.
		if (music != null)
			music.dispose();
	}

	public void playRandom(SoundPlayer[] soundArray)
	{
		// Same as playAt with 1, 1 and 0 passed on to the chosen sound's play.
		playAt(soundArray, 1, 1, 0);
	}

	public void playAt(SoundPlayer[] soundArray, float ambientVolume, float effectVolume, float pan)
	{
		// Picks one entry at random, then calls resetTimer on every entry, including the one just
		// played.
		int pos = Rng.nextInt(soundArray.length);
		soundArray[pos].play(ambientVolume, effectVolume, pan);
		for (SoundPlayer sound : soundArray)
		{
			sound.resetTimer();
		}
	}

	public void playSound(SoundPlayer sound)
	{
		sound.play();
	}

	public void playSound(SoundPlayer sound, float volume, float pitch, float pan)
	{
		sound.play(volume, pitch, pan);
	}

	public void playMusic()
	{
		if (music != null) {
			// Looping and volume 0.35 are set even when music is off; play starts only if the
			// music setting is on.
			music.setLooping(true);
			music.setVolume(0.35f);
			if (PreferenceSettings.isMusicOn()) {
				music.play();
			}
		}
	}

	/**
	 * Called once loading is over, when the loading screen hands over to the main menu: the
	 * background music starts if the player has it on.
	 */
	public void release()
	{
		playMusic();
	}

}

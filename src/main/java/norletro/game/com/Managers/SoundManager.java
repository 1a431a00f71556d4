package norletro.game.com.Managers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import norletro.game.com.R;

public class SoundManager {


	/**
	 * Sound pool where are stored sounds
	 */
	private SoundPool soundPool;

	/**
	 * Sound pool map
	 */
	private HashMap<Integer, Integer> soundPoolMap;

	/**
	 * Audio manager
	 */
	private AudioManager audioManager;

	/**
	 * App's context
	 */
	private Context context;


	/**
	 * Is sound enabled?
	 */
	private boolean soundEnabled = false;


	/**
	 * Constructor
	 *
	 * @param context App's context
	 */
	@SuppressWarnings("deprecation")
	public SoundManager(Context context) {

		// Intialize sound pool
		this.context = context;
		this.soundPoolMap = new HashMap<Integer, Integer>();
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// At most 3 sounds play at once on the music stream.
		this.soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);

		// Add sounds in the sound pool
		addSound(0, R.raw.tone1);
		addSound(1, R.raw.tone2);
		addSound(2, R.raw.tone3);

	}


	/**
	 * Add a sound in the sound pool
	 *
	 * @param index Index of the sound
	 * @param rawId Ressource id of the sound
	 */
	public void addSound(int index, int rawId) {
		// load returns a pool sound id at once; the sound may not be ready if played immediately.
		soundPoolMap.put(index, soundPool.load(this.context, rawId, 1));
	}


	/**
	 * Play a sound from the sound pool
	 *
	 * @param id Id of the sound to play
	 */
	public void playSound(final int id) {

		if(this.soundEnabled) {

			new Thread(new Runnable() {

				@Override
				public void run() {

					float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					// Half of the current music volume ratio, for example 6 of 15 gives 0.2 on
					// each channel.
					float volume = actualVolume / maxVolume / 2;
					// An index never passed to addSound makes get return null and unboxing throws.
					soundPool.play(soundPoolMap.get(id), volume, volume, 1, 0, 1.0f);

				}

			}).start();

		}

	}


	/**
	 * Check if sound is enabled
	 *
	 * @return Sound is enabled or not
	 */
	public boolean isSoundEnabled() {
		return this.soundEnabled;
	}


	/**
	 * Setter of sound state (enabled or disabled)
	 *
	 * @param soundEnabled Sound enabled of not
	 */
	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}


}

/*
 * Plays one loaded sound effect, gated by the global sound preference and a 10 ms throttle shared
 * by all three play overloads through lastPlayed. The sound is loaded once in the constructor and
 * released by dispose, after which every play call does nothing.
 */
package app.game;

import app.device.PreferenceSettings;
import com.brarito.milelia.MileLiaGame;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

public class SoundPlayer implements Disposable {
    /**
     * Stays null when loading failed or after dispose, and playSound then skips playback.
     */
    public Sound playback;

    /**
     * Starts at construction time, so a play within 10 ms of creating the player is skipped too.
     */
    public long lastPlayed = TimeUtils.millis();

    public SoundPlayer(String filePath) {
        this.loadSound(filePath);
    }

    @Override
    public void dispose() {
        if (this.playback != null) {
            this.playback.dispose();
            this.playback = null;
        }
    }

    /**
     * Any load failure is swallowed and leaves playback null, so a bad path gives a silent player
     * rather than an exception.
     */
    public final void loadSound(String filePath) {
        try {
            this.playback = Gdx.audio.newSound(Gdx.files.internal(filePath));
        }
        catch (Exception ignored) {
        }
    }

    public void play() {
        this.playSound(1.0f, 1.0f, 0.0f);
    }

    public void play(float volume) {
        this.playSound(volume, 1.0f, 0.0f);
    }

    public void play(float volume, float pan, float pitch) {
        this.playSound(volume, pan, pitch);
    }

    /**
     * Example: lastPlayed 1000 and now 1005 gives 1010 > 1005, so the call returns; at now 1010 it
     * plays. The arguments go to Sound.play in the order received.
     */
    public void playSound(float volume, float pan, float pitch) {
        if (PreferenceSettings.isSoundOn() && this.playback != null) {
            // Skip the sound if the previous one started less than 10 ms ago.
            if (this.lastPlayed + 10L > TimeUtils.millis()) {
                return;
            }
            try {
                this.playback.play(volume, pan, pitch);
            }
            catch (Exception e) {
                MileLiaGame.reportError(e, true);
            }
            // Set even when play threw, so a failing sound is still throttled.
            this.lastPlayed = TimeUtils.millis();
        }
    }

    /**
     * Restarts the 10 ms window, so a play within 10 ms after this call is skipped.
     */
    public void resetTimer() {
        this.lastPlayed = TimeUtils.millis();
    }
}

package app.game;

import java.util.HashMap;

import app.ads.InterstitialAd2;
import app.http.ResultCallback2;
import json.objects.storage.RemoteSettings;

/**
 * Read-only queries and lifecycle controls for one running game, plus score submission and remote
 * settings.
 */
public interface GameSession {
    /**
     * Callback registered through addListener; receives a single boolean on each change.
     */
    public interface StateListener {
        void onChanged(boolean value);
    }

    public HashMap<String, InterstitialAd2> getPlayers();

    public String getCurrentMode();

    public int getLevel();

    public String getState();

    public long getElapsedTime();

    public String getSessionId();

    public void setLevel(int level);

    public void setSoundSettings(ResultCallback2 callback);

    public void setSoundEnabled(boolean enabled);

    public boolean isSoundEnabled();

    public boolean isPremium();

    public boolean isRunning();

    public boolean isReviewPending();

    public void start2();

    public boolean isPaused();

    public void pause();

    public void resume();

    public boolean isGameOver();

    public void finish();

    public void reset();

    public String getRegion();

    public boolean isTutorialDone();

    public boolean isBusy();

    public boolean isConnected();

    public void addListener(StateListener listener);

    public String getPlayerName();

    public boolean isReady();

    public void applyRemoteSettings(RemoteSettings settings);

    /**
     * The level and mode are passed in explicitly rather than read from getLevel and
     * getCurrentMode.
     */
    public void submitScore(long score, int level, String mode, String data);

    public boolean hasFlag(int flag);

    public void stop();
}

/*
 * Score widget that shows the player's quick-game rating for the current language instead of the
 * total level score.
 */
package app.control;

import com.solvetor.multiplayershared.games.MultiplayerGameType;
import com.brarito.milelia.MileLiaGame;

import app.device.PreferenceSettings;
import app.screens.DialogScreen;
import json.objects.request.SyncRequest;
import milelia.multiplayer.MileLiaMultiplayerClient;

public class QuickScoreControl extends ScoreControl {


    /**
     * The parent constructor's refreshScore call does nothing here, so the score stays 0 until the
     * first update.
     */
    public QuickScoreControl(DialogScreen dialog) {
        super(dialog);


    }

    @Override
    public boolean isWithinBounds(float delta) {
        // The rating is read again on every update, before the parent's zero check, which only
        // calls the empty refreshScore below.
        score.value = MileLiaGame.getSocialCache().getUser().getGameTypeRatingScore(MultiplayerGameType.QUICK_RAINING.localizedKey(PreferenceSettings.getLanguage()));
        return super.isWithinBounds(delta);
    }

    @Override
    public void refreshScore() {
        //  Score is read from the rating on every update instead.
    }

    @Override
    public void sync() {
        // Refresh connection, then Sync.

        MileLiaMultiplayerClient.getInstance().resetConnection();
        MileLiaGame.getSocialCache().sync(SyncRequest.SyncOption.ALL);
    }
}

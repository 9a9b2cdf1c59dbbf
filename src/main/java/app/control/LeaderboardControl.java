/*
 * Loads leaderboard rankings over HTTP and fills the inherited dialog with them. The constructor
 * calls loadTopPlayers, which requests the range -1 to -1. loadRange builds a GetTopPlayers query
 * with the language, the encoded player id and the range, then hands the response body to
 * parseRankings. parseRankings reads an array of PlayerRank, posts the entry additions to run on
 * the render thread and calls refreshList. A parse error shows a network error and cancels
 * loading.
 */
package app.control;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Array;
import com.brarito.control.LeaderboardDialog;
import com.brarito.milelia.MileLiaGame;
import util.StringUtils;
import app.device.PreferenceSettings;
import app.http.HttpClient;
import app.screens.DialogScreen;
import com.badlogic.gdx.Gdx;

import json.JsonManager;
import json.objects.request.BaseRequest;
import json.objects.storage.PlayerRank;

/** Leaderboard listing that loads the top players from the server. */
public class LeaderboardControl extends LeaderboardDialog {

  public LeaderboardControl(DialogScreen screen) {
    super(screen);
    loadTopPlayers();
  }

  @Override
  public void loadRange(int from, int to) {
    Gdx.app.log("Requesting Data", from + " to " + to);
    String uri = BaseRequest.URL + "GetTopPlayers?id=QUICK_RAINING" +
        "&lang=" + PreferenceSettings.getLanguage() +
        "&playerid=" + StringUtils.encode(MileLiaGame.getAccount().getProfile().getId()) +
        "&from=" + from +
        "&to=" + to;
    // Failures, cancellations and responses that cannot be parsed show an error and cancel
    // loading.
    HttpClient.get(uri, new Net.HttpResponseListener() {
      @Override
      public void handleHttpResponse(Net.HttpResponse response) {
        parseRankings(response.getResultAsString());
      }

      @Override
      public void failed(Throwable error) {
        MileLiaGame.showErrorMessage(MileLiaGame.getString("A_network_error_occurred"));
        cancelLoading();
      }

      @Override
      public void cancelled() {
        MileLiaGame.showErrorMessage(MileLiaGame.getString("A_network_error_occurred"));
        cancelLoading();
      }
    });
  }

  /** Returns the texture that corresponds to the player's rank. */
  public final com.badlogic.gdx.graphics.g2d.TextureRegion selectRankTexture(int rank) {
    // Ranks 1 to 3 get their own textures; every other rank, including 0 and negatives, gets
    // rankTexture4.
    switch(rank) {
    case 1:
      return assets.rankTexture1;
    case 2:
      return assets.rankTexture2;
    case 3:
      return assets.rankTexture3;
    default:
      return assets.rankTexture4;
    }
  }

  public final void parseRankings(String json) {
    try {
      Array<PlayerRank> ranks = JsonManager.readToArray(json, PlayerRank.class);
      Gdx.app.postRunnable(new Runnable() {
        @Override
        public void run() {
          // The rating is scaled by 20000 and truncated to an int, so a rating of 0.5 is shown as
          // 10000.
          for(PlayerRank next : ranks) {
            addEntry(next.getRank(), next.getFacebookId(), next.getName(),
                (int)(next.getRating() * 20000.0), selectRankTexture(next.getRank()));
          }
        }
      });
      // refreshList runs at once on this thread, while the entries are added only when the posted
      // runnable executes.
      refreshList();
    } catch(Exception e) {
      MileLiaGame.showErrorMessage(MileLiaGame.getString("A_network_error_occurred"));
      cancelLoading();
      e.printStackTrace();
    }
  }

  public void loadTopPlayers() {
    loadRange(-1, -1);
  }
}

// Stand-in for Google Play Games Services' Games (GoogleApiClient era): every call needs a connected client, which never happens here.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    public static final Api<GamesOptions> API = new Api<>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final Achievements Achievements = new Achievements() {
        @Override
        public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
            throw notConnected(client);
        }

        @Override
        public void increment(GoogleApiClient client, String id, int numSteps) {
            throw notConnected(client);
        }

        @Override
        public void unlock(GoogleApiClient client, String id) {
            throw notConnected(client);
        }

        @Override
        public Intent getAchievementsIntent(GoogleApiClient client) {
            throw notConnected(client);
        }
    };

    public static final Leaderboards Leaderboards = new Leaderboards() {
        @Override
        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            throw notConnected(client);
        }

        @Override
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            throw notConnected(client);
        }

        @Override
        public void submitScore(GoogleApiClient client, String leaderboardId, long score, String scoreTag) {
            throw notConnected(client);
        }
    };

    public static final Players Players = new Players() {
        @Override
        public Player getCurrentPlayer(GoogleApiClient client) {
            throw notConnected(client);
        }
    };

    private Games() {
    }

    /**
     * Thrown whatever the client's state, since the client argument is ignored; the library throws
     * only when the client is not connected.
     */
    private static IllegalStateException notConnected(GoogleApiClient client) {
        return new IllegalStateException("GoogleApiClient must be connected.");
    }

    public static final class GamesOptions implements Api.ApiOptions.NotRequiredOptions {
    }
}

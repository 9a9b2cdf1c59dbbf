// Stand-in for Google Play Games Services' Achievements.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Achievements {
    PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);

    void increment(GoogleApiClient client, String id, int numSteps);

    void unlock(GoogleApiClient client, String id);

    Intent getAchievementsIntent(GoogleApiClient client);

    interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }
}

/*
 * Lists how a game was started; isAutoMatchRanked is true for AUTO_MATCH_RANKED alone.
 */
package com.solvetor.multiplayershared.games;

public enum GameStartType {
    UNKNOWN,
    AUTO_MATCH_RANKED,
    INVITATION;

    public boolean isAutoMatchRanked() {
        switch (this)
        {
            case AUTO_MATCH_RANKED: return true;
            default: return false;
        }
    }
}

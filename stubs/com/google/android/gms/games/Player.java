// Stand-in for Google Play Games Services' Player.
package com.google.android.gms.games;

public interface Player {
    String getDisplayName();
}

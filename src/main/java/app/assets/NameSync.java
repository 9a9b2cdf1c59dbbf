/*
 * Chooses the player's display name and keeps it in GamePrefs. A name the user changed comes
 * first, then the Facebook full name (saved to the profile and synced), then the connected
 * game-services name. After any of these, later calls return the stored last name.
 */
package app.assets;

import com.brarito.social.FacebookSyncManager;
import com.brarito.milelia.MileLiaGame;

import json.objects.request.SyncRequest;
import json.objects.storage.User;

public class NameSync {

	public static boolean nameSynced;

	public static String resolveName() {
		// If no source gives a name, nameSynced stays false and the next call tries again.
		if (!nameSynced) {
			User user = MileLiaGame.getProfile().getUser();
			if (user.isNameChanged()) {
				applyName(user.getName());
			}
			else if (FacebookSyncManager.getFullName() != null) {
				storeName(FacebookSyncManager.getFullName());
			}
			else if(MileLiaGame.getGameServices().isConnected() &&
				MileLiaGame.getGameServices().getDisplayName() != null) {

				applyName(MileLiaGame.getGameServices().getDisplayName());
			}
		}
		return GamePrefs.getLastName();
	}

	public static void storeName(String name) {
		MileLiaGame.getProfile().getUser().setNameChanged(true);
		MileLiaGame.getProfile().getUser().setName(name);
		MileLiaGame.getProfile().syncProfile(SyncRequest.SyncOption.ALL);
		applyName(name);
	}

	public static void applyName(String name) {
		nameSynced = true;
		GamePrefs.setLastName(name);
	}

}

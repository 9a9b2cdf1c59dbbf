package app.user;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.social.FacebookSyncManager;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.screens.BaseScreen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.control.FrameListener;
import app.device.PreferenceSettings;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import app.text.GdxUtils;
import app.textcache.CachedRegion;
import com.badlogic.gdx.utils.TimeUtils;
import util.StringUtils;
import game.coins.CoinManager;
import json.objects.request.SyncRequest;
import json.objects.storage.User;

/**
 * Holds the local user, loaded friends and avatar images. accept drains one pending sync option
 * per call and always returns false.
 */
public class SocialCache implements FrameListener {
	public final ConcurrentHashMap<String, Pixmap> pixmapCache = new ConcurrentHashMap();
	public User localUser;
	public HashSet<String> requestedIds = new HashSet();
	public HashSet<String> failedIds = new HashSet();
	/**
	 * Counts downloads in flight. requestImage increments it, and ImageLoadCallback.onError or
	 * ImageLoadedRunnable decrements it.
	 */
	public volatile int activeLoads = 0;
	public ConcurrentHashMap<String, User> friendUsers = new ConcurrentHashMap();
	public boolean refreshing;

	public SyncRequest.SyncOption pendingSync;
	public boolean syncStarted = false;


	public static String facebookPictureUrl(String id) {
		return "https://graph.facebook.com/" + id + "/picture?width=150&height=150";
	}

	/**
	 * Draws the avatar background at the provided coordinates and size, then the
	 * user's profile image inset within it.
	 *
	 * @param renderer the renderer
	 * @param id       the user id
	 * @param dx       the screen x position
	 * @param dy       the screen y position
	 * @param size     the size of the user image
	 */
	public static void drawFriendAvatar(SpriteBatch renderer, String id, float dx, float dy, float size) {
		renderer.draw(MileLiaGame.getAssets().avatarFrame, dx, dy, size, size);
		TextureRegion image;
		image = MileLiaGame.getSocialCache().getUserImage(id);

		// The image is inset by 10% on each side and drawn at 80% size. For example, size 100
		// draws an 80x80 image at +10,+10.
		final float d = size * 0.1f;
		float imgSize = size * 0.8f;
		renderer.draw(image, dx + d, dy + d, imgSize, imgSize);
	}

	/**
	 * Queues a sync to the server on a background thread.
	 *
	 * @param option the sync option to use
	 * @see #syncToServer(SyncRequest.SyncOption)
	 */
	public void queueSync(final SyncRequest.SyncOption option) {
		MileLiaGame.getPlatform().runAsync(new Runnable() {

			@Override
			public void run() {
				syncToServer(option);
			}
		}, "saveMe", false, false);
	}

	/**
	 * Writes the pixmap into a file.
	 */
	public final void writePixmap(final String filename, final Pixmap pixmap) {
		if (!isPlainName(filename)) {
			return;
		}
		final FileHandle dataFile = MileLiaGame.getPlatform().getFile("/data/" + filename + ".png");
		MileLiaGame.getPlatform().savePixmap(dataFile, pixmap);
	}

	/**
	 * Sets the pending sync option, which is picked up by {@link #accept(float)}.
	 * A different option already pending turns the pending sync into ALL.
	 *
	 * @param option the sync option to use
	 */
	public void setSyncOption(final SyncRequest.SyncOption option) {
		if (this.pendingSync != null && this.pendingSync != option) {
			this.pendingSync = SyncRequest.SyncOption.ALL;
		}
		else this.pendingSync = option;
		GdxUtils.requestRendering();
	}

	/**
	 * Requests a sync once, when a local user with an id is available.
	 */
	public void syncIfNeeded() {
		// One-shot per instance; reset does not clear syncStarted.
		if (!this.syncStarted && MileLiaGame.getSocialCache().hasLocalUser()
				&& !StringUtils.isEmpty(MileLiaGame.getSocialCache().getLocalUser().getId())) {
			this.syncStarted = true;
			MileLiaGame.getSettings().requestSync();
		}
	}

	/**
	 * Adds the user to the loaded friends.
	 */
	public void cacheFriend(User user) {
		// The map is updated only when friends are already loaded and no refresh is running.
		// Otherwise the next loadFriends reads the file saveUser just wrote.
		if (MileLiaGame.getSocialCache().friendUsers == null || MileLiaGame.getSocialCache().friendUsers.size() == 0 || MileLiaGame.getSocialCache().isRefreshing()) {
			return;
		}
		friendUsers = getFriends2();
		if (friendUsers != null) {
			friendUsers.put(user.getId(), user);
		}
	}

	/**
	 * Saves each user that has a Facebook id and adds it to the local user's
	 * friends.
	 *
	 * @param friends the users
	 */
	public void importFriends(ArrayList<User> friends) {
		if (friends == null) {
			return;
		}
		for (final User user : friends) {
			// Users without a Facebook id are skipped. The rest are saved with the Facebook id as
			// file name, and the friends map is keyed by that id with the user's sync time.
			if (StringUtils.isEmpty(user.getFacebookId())) {
				continue;
			}
			MileLiaGame.getPlayerData().saveUser(user, user.getFacebookId());
			if (user.getFacebookId() != null) {
				getLocalUser().getFriends().put(user.getFacebookId(), user.getSyncTime());
			}
		}
	}

	/**
	 * If a sync is pending, it is queued on a background thread.
	 */
	@Override
	public boolean update(float delta) {
		// Read then cleared, so each pending option queues one sync.
		final SyncRequest.SyncOption option = this.pendingSync;
		if (option != null) {
			this.pendingSync = null;
			queueSync(option);
		}
		return false;
	}

	public void reset() {
		// A fresh default user replaces the old one. The NONE option makes the next accept save it
		// without a server sync.
		this.localUser = UserManager.createDefaultUser();
		setSyncOption(SyncRequest.SyncOption.NONE);
		this.friendUsers = new ConcurrentHashMap();
	}

	/**
	 * Ensure the id exists and sanity check coin management.
	 */
	public final void fixUserId(final User user) {
		if (StringUtils.isEmpty(user.getId())) {
			user.setId(StringUtils.generateId());
		}
		user.currencySanityCheck();
	}

	/**
	 * Downloads the image for the user with the given id, from the given URL or
	 * else from Facebook.
	 */
	public final void requestImage(final String tag, final String userId, final String imageUrl,
							  final boolean cache) {
		String url = imageUrl;
		// A null URL falls back to the Facebook picture at 150x150.
		if (url == null) {
			url = facebookPictureUrl(userId);
		}

		// Counted before the download starts; the callback releases the slot.
		this.activeLoads++;
		MileLiaGame.getPlatform().downloadImage(url,
				new ImageLoadCallback(this, tag, cache, userId));
	}

	/**
	 * Returns {@code true} while the friends are being loaded.
	 */
	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Returns true if there are any loaded friends, if social networks is enabled.
	 */
	public boolean hasFriends() {
		return MileLiaGame.getFacebook().isEnabled() && getFriends2().size() > 0;
	}

	/**
	 * Gets the friend with the given id from the loaded friends.
	 *
	 * @param id the id of the user to get
	 * @return the user
	 */
	public User getFriend(String id) {
		ConcurrentHashMap users = getFriends2();
		return (User) users.get(id);
	}

	/**
	 * Returns a {@link ConcurrentHashMap} containing the local user's friends. If
	 * no friends are loaded and the local user has friends, they are loaded first
	 * with {@link #loadFriends()}.
	 *
	 * @return a {@link ConcurrentHashMap} containing the local user's friends
	 */
	public ConcurrentHashMap<String, User> getFriends2() {
		// Waits in 50 ms steps while another caller is loading friends.
		while (this.refreshing) {
			MileLiaGame.getPlatform().sleep(50);
		}

		ConcurrentHashMap friends = this.friendUsers;

		final boolean noFriends = friends == null || friends.size() == 0;
		// Friends are loaded only when the cache is empty and the local user lists friends;
		// otherwise the current map is returned as is.
		if (noFriends && getLocalUser().getFriends() != null && getLocalUser().getFriends().size() > 0) {
			this.refreshing = true;
			try {
				loadFriends();
			} finally {
				this.refreshing = false;
			}
		}
		return this.friendUsers;
	}

	/**
	 * Returns the local user, loading it when needed and waiting while the user
	 * is being initialised.
	 */
	public User getLocalUser() {
		// Loops until a user exists, polling every 50 ms while UserManager is initialising. A
		// positive coin award queues a save through the NONE option.
		do {
			if (this.localUser != null) {
				return this.localUser;
			} else if (!MileLiaGame.getPlayerData().isInitializing()) {
				this.localUser = MileLiaGame.getPlayerData().getCurrentUser();
				fixUserId(this.localUser);
				if (CoinManager.awardLevelProgressCoins() > 0) {
					setSyncOption(SyncRequest.SyncOption.NONE);
				}
				FacebookSyncManager.syncAll();
			} else {
				MileLiaGame.getPlatform().sleep(50);
			}
		} while (true);
	}

	public User getUserOrFriend(String userId) {
		// Reads the field directly, so the local user must already be loaded.
		if (StringUtils.equal(userId, this.localUser.getId())) {
			return this.localUser;
		} else {
			return this.getFriend(userId);
		}
	}

	public TextureRegion getUserImage(String userId) {
		return getUserImage(userId, null);
	}

	/**
	 * Returns the image of the given user. Until it is available the default
	 * image is returned while the image is loaded from its file or downloaded;
	 * at most two downloads run at a time.
	 *
	 * @param userId            the user id to load
	 * @param imageNameNullable an optional URL to load the image from. If
	 *                          {@code null} the Facebook picture is used.
	 * @return the user's image or the default image
	 */
	public TextureRegion getUserImage(String userId, String imageNameNullable) {

		// An empty id returns the default avatar with no lookup.
		if (StringUtils.isEmpty(userId))
			return MileLiaGame.getAssets().defaultAvatar;

		// For example, id 42 gives the region key "<user>42</user>".
		final String tag = "<user>" + userId + "</user>";
		CachedRegion fb = MileLiaGame.getTextureCache().findRegion(tag);
		if (fb != null)
			return fb;

		TextureRegion imageCache = null;
		// The pixmap is loaded but its region is missing, so it is registered again and returned.
		if (this.pixmapCache.containsKey(userId)) {
			Pixmap px = this.pixmapCache.get(userId);
			imageCache = MileLiaGame.getTextureCache()
					.addPixmap(((BaseScreen) MileLiaGame.instance.getScreen()).renderer, tag, px);
			if (imageCache == null)
				imageCache = MileLiaGame.getAssets().defaultAvatar;
			return imageCache;
		} else if (Gdx.files.isLocalStorageAvailable()) {
			// Each tag's file load is attempted at most once per instance.
			if (!this.failedIds.contains(tag)) {
				this.failedIds.add(tag);
				loadImageAsync(tag, userId);
			}
		}

		// At most two downloads run at once. Beyond that the id is not marked, so a later call can
		// still request it.
		if (this.activeLoads >= 2)
			return MileLiaGame.getAssets().defaultAvatar;

		// Each id is downloaded at most once; this class never removes ids from requestedIds.
		if (!this.requestedIds.contains(userId)) {
			this.requestedIds.add(userId);
			// Only images of friends or of the local user's own Facebook id are written to disk
			// after download.
			boolean isFriend = getLocalUser().getFriends().containsKey(userId)
					|| StringUtils.equal(userId, this.localUser.getFacebookId());
			requestImage(tag, userId, imageNameNullable, isFriend);
		}
		return MileLiaGame.getAssets().defaultAvatar;
	}

	public boolean hasUnlimitedLives() {
		int offset = MileLiaGame.getPlatform().getTimeOffset(TimeUtils.millis());
		return this.getLocalUser().hasUnlimitedLives(offset);
	}

	/**
	 * Saves the user once the user manager is idle, trying at most 100 times, and
	 * then syncs with the given option unless it is {@code NONE}.
	 */
	public final void syncToServer(SyncRequest.SyncOption option) {
		try {
			// Up to 100 tries at 50 ms, about 5 seconds. If the manager stays busy, nothing is
			// saved or synced.
			for (int i = 0; i < 100; i++) {
				if (!MileLiaGame.getPlayerData().isInitializing()
						&& !MileLiaGame.getPlayerData().isSaving()) {
					MileLiaGame.getPlayerData().save();
					// The updated flag is cleared only after the save call returns.
					this.localUser.resetUpdatedFlag();
					if (option != SyncRequest.SyncOption.NONE) {
						FacebookSyncManager.syncWithOption(option);
					}
					break;
				} else {
					MileLiaGame.getPlatform().sleep(50);
				}
			}

		} catch (Exception e) {
			MileLiaGame.reportError(e, true);
			MileLiaGame.showErrorMessage(MileLiaGame.getString("Unable_to_save_data"));
		}
	}

	/**
	 * Returns true if the local user is logged in with a Facebook account.
	 *
	 * @return true if logged into Facebook, false if anonymous
	 */
	public boolean hasFacebook() {
		return !StringUtils.isEmpty(this.getLocalUser().getFacebookId());
	}

	public boolean hasLocalUser() {
		return this.localUser != null;
	}

	/**
	 * Loads the local user's friends through the user manager and stores those
	 * with a Facebook id in an internal cache.
	 */
	public final void loadFriends() {
		// The map is replaced before loading. Friends are read by their map key but stored by user
		// id, and those without a Facebook id are dropped. loadUser creates and saves a default
		// user for a missing file.
		this.friendUsers = new ConcurrentHashMap();
		for (Map.Entry<String, Long> entry : getLocalUser().getFriends().entrySet()) {
			String friendId = entry.getKey();
			User friend = MileLiaGame.getPlayerData().loadUser(friendId);
			if (friend.getFacebookId() != null) {
				friendUsers.put(friend.getId(), friend);
			}
		}
	}

	/**
	 * Loads the user's image file on a background thread.
	 *
	 * @param tag    the tag to associate with the image
	 * @param userId the id of the user to load
	 */
	public final void loadImageAsync(final String tag, final String userId) {
		// Runs on a daemon thread, so it does not hold up exit.
		MileLiaGame.getPlatform().runAsync(new Runnable() {
			@Override
			public void run() {
				try {
					loadImageNow(tag, userId);
				} catch (Exception ex) {
					MileLiaGame.reportError(ex, false);
				}
			}
		}, "loadImageFromFile", true, false);
	}

	/**
	 * Rejects either path separator so the name cannot point outside the data directory.
	 */
	private static boolean isPlainName(String name) {
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	public final void loadImageNow(final String tag, final String userId) {
		if (!isPlainName(userId)) {
			return;
		}
		final FileHandle dataFile = MileLiaGame.getPlatform().getFile("/data/" + userId + ".png");
		if (dataFile.exists()) {
			// The file is decoded on this thread, while region registration and caching are posted
			// to the application thread.
			final Pixmap pixmap = new Pixmap(dataFile);
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					try {
						MileLiaGame.getTextureCache().addPixmap(
								((BaseScreen) MileLiaGame.instance.getScreen()).renderer, tag,
								pixmap);
						// Cached only after addPixmap succeeds; an exception leaves it uncached.
						pixmapCache.put(userId, pixmap);
					} catch (Exception ex) {
						MileLiaGame.reportError(ex, false);
					}
				}
			});
		}
	}

	// The names the rest of the game calls. Each delegates to the member above that does the job.

	public User getUser() {
		return getLocalUser();
	}

	public User getCurrentUser() {
		return getLocalUser();
	}

	public User getUserData() {
		return getLocalUser();
	}

	public User getPlayer() {
		return getLocalUser();
	}

	public User getProfile() {
		return getLocalUser();
	}

	public User getSaveData() {
		return getLocalUser();
	}

	public User getInventory() {
		return getLocalUser();
	}

	public User getCoinWallet() {
		return getLocalUser();
	}

	public User getPurchases() {
		return getLocalUser();
	}

	public User getPurchaseState() {
		return getLocalUser();
	}

	public User getReplayRules() {
		return getLocalUser();
	}

	public void loadUser() {
		getLocalUser();
	}

	public User getUser(String userId) {
		return getUserOrFriend(userId);
	}

	public ConcurrentHashMap<String, User> getFriends() {
		return getFriends2();
	}

	public ConcurrentHashMap<String, User> getUsers() {
		return getFriends2();
	}

	public void setFriends(ArrayList<User> friends) {
		importFriends(friends);
	}

	public boolean isMultiUser() {
		return hasFriends();
	}

	public void sync(SyncRequest.SyncOption option) {
		setSyncOption(option);
	}

	public void saveUser(SyncRequest.SyncOption option) {
		setSyncOption(option);
	}

	public void syncProfile(SyncRequest.SyncOption option) {
		setSyncOption(option);
	}

	public void requestSync(SyncRequest.SyncOption option) {
		setSyncOption(option);
	}

	/**
	 * Called once the main menu is up with the user loaded; starts the one-shot sync.
	 */
	public void markLoaded() {
		syncIfNeeded();
	}

	public void resetUser() {
		reset();
	}

	public TextureRegion getAvatar(String userId) {
		return getUserImage(userId);
	}

	public TextureRegion getProfileImage(String userId) {
		return getUserImage(userId);
	}

	public TextureRegion getPicture(String userId, String imageUrl) {
		return getUserImage(userId, imageUrl);
	}

	public boolean isFacebookConnected() {
		return hasFacebook();
	}

	public boolean isLoggedIn() {
		return hasFacebook();
	}

	public boolean isRegistered() {
		return hasUnlimitedLives();
	}

	public boolean isPanelEnabled() {
		return hasFacebook();
	}

	/**
	 * High scores of friends are shown when the player has ticked the social scores box.
	 */
	public boolean isHighScoresEnabled() {
		return PreferenceSettings.isIncludeSocialScores();
	}

	public void setFacebookId(String facebookId) {
		getLocalUser().setFacebookId(facebookId);
	}
}

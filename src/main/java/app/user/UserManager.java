package app.user;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.MileLiaGame;

import app.assets.GamePrefs;
import app.assets.RecordStore;
import app.assets.ScoreEntry;
import app.assets.ScoreRecord;
import com.badlogic.gdx.Gdx;
import app.device.PreferenceSettings;
import util.StringUtils;

import java.util.ArrayList;

import json.JsonManager;
import json.objects.request.SyncRequest;
import json.objects.storage.HighScoreEntry;
import json.objects.storage.User;
import json.objects.storage.UserLevel;
import json.objects.storage.level.CompletionType;
import json.objects.storage.level.GameOverType;

/**
 * Manages loading, saving, and initialising the user.
 */
public class UserManager {
	public boolean initializing = false;
	public boolean saving = false;

	/**
	 * Returns true if the user is being initialised.
	 *
	 * @return true if the user is being initialised
	 */
	public boolean isInitializing() {
		return initializing;
	}

	/**
	 * Returns true if the user is being saved.
	 *
	 * @return true if the user is being saved
	 */
	public boolean isSaving() {
		return saving;
	}

	/**
	 * Gets the current user.
	 *
	 * @return the current user
	 */
	public User getCurrentUser() {
		User user;
		// SocialCache.getLocalUser and syncToServer poll this flag. The finally block clears it
		// even if migration or loading throws.
		initializing = true;

		try {
			// Version 1 data is migrated, and migrateLegacyData sets version 2 on success. On
			// WebGL it returns without changing the version.
			if (GamePrefs.getUserVersion() == 1) {
				migrateLegacyData();
			}

			user = loadUser("me");
		} finally {
			initializing = false;
		}

		MileLiaGame.getCrashReporter().setUserId(user.getId());
		// The threshold is 5000 * 2 = 10000.
		if (GamePrefs.getReviewCounter() > 5000 * 2) {
			user.addReviewsLeft(MileLiaGame.getSettings().getReviewAllowance());
			// Only when adding reviews marked the user as updated is a NO_SYNC_BACK sync
			// requested.
			if (user.isUpdated()) {
				MileLiaGame.getSocialCache().setSyncOption(SyncRequest.SyncOption.NO_SYNC_BACK);
			}
		}
		return user;
	}

	/**
	 * Loads a user file. If nothing is stored, a default user is created and saved.
	 *
	 * @param id the id of the user file
	 * @return the user
	 */
	public User loadUser(String id) {
		String userJson;
		userJson = MileLiaGame.getPlatform().readDataJson(id);
		User user;
		// A missing or empty file creates a default user and saves it at once. A parse failure
		// also yields a default user but does not save it, so the unreadable file stays until the
		// next save.
		if (StringUtils.isEmpty(userJson)) {
			user = createDefaultUser();
			saveUser(user, id);
		} else {
			try {
				user = JsonManager.getObject(userJson, User.class);
				// Set after parsing, so every loaded user is CLIENT whatever the file says.
				user.setSystemType(User.SystemType.CLIENT);
			} catch (Exception ex) {
				MileLiaGame.reportError(ex, false);
				user = createDefaultUser();
			}
		}
		return user;
	}

	public static User createDefaultUser() {
		User user = new User(PreferenceSettings.getLanguage());
		user.setSystemType(User.SystemType.CLIENT);
		user.setId(StringUtils.generateId());
		return user;
	}

	public final void migrateLegacyData() {
		if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
			return;
		}
		// Order matters. Levels and scores fill the user, then it is saved, and only then is the
		// version bumped, so a crash before the bump reruns migration on the next start.
		User user = createDefaultUser();
		migrateLevels(user);
		migrateHighScores(user);
		migrateOtherData(user);
		if (!writeUser(user, "me")) {
			return;
		}
		GamePrefs.setUserVersion(2);
	}

	/**
	 * Populates the user with old level data.
	 */
	public final void migrateLevels(User user) {
		RecordStore levels = new RecordStore("levels/levelpack1.dat");
		levels.load();
		// Levels 1 to 50 inclusive, all recorded as English.
		for (int i = 1; i <= 50; i++) {
			UserLevel level = new UserLevel();
			ScoreRecord record = levels.getRecord(i);
			level.levelId = i;
			level.highScore = record.getPoints();
			level.totalScore = record.getStars();
			level.complete = record.getCompleted();
			level.language = "en";
			user.updateLevel(level);
		}
	}

	public final void migrateOtherData(User user) {

	}

	/**
	 * Populates the user with old score data.
	 */
	public final void migrateHighScores(User user) {
		CompletionType score = CompletionType.SCORE;
		CompletionType word_hunt = CompletionType.WORD_HUNT;
		CompletionType none = CompletionType.NONE;
		user.updateHighScores(ScoreEntry.scoreKey(GameOverType.LETTERS, score),
				this.loadHighScores(ScoreEntry.lettersFileName()));
		user.updateHighScores(ScoreEntry.scoreKey(GameOverType.TIME, word_hunt),
				this.loadHighScores(ScoreEntry.timeFileName()));
		user.updateHighScores(ScoreEntry.scoreKey(GameOverType.WORDS, score),
				this.loadHighScores(ScoreEntry.wordsFileName()));
		user.updateHighScores(ScoreEntry.scoreKey(GameOverType.NONE, none),
				this.loadHighScores(ScoreEntry.getBestWordsPath()));
	}

	public final ArrayList<HighScoreEntry> loadHighScores(String str) {
		ArrayList entries = new ArrayList<HighScoreEntry>();
		Array<ScoreEntry> loadEntries = ScoreEntry.loadEntries(str);
		for (int i = 0; i < loadEntries.size; i++) {
			ScoreEntry element = loadEntries.get(i);
			// Entries with a zero timestamp are skipped. The timestamp doubles as the high score
			// id.
			if (element.getTimeMillis() != 0L) {
				HighScoreEntry highScoreEntry = new HighScoreEntry();
				highScoreEntry.highScoreId = element.getTimeMillis();
				highScoreEntry.name = element.getPlayerName();
				highScoreEntry.data = element.getReplayId();
				highScoreEntry.score = element.getScore();
				highScoreEntry.language = "en";
				entries.add(highScoreEntry);
			}
		}
		return entries;
	}

	/**
	 * Saves the current user.
	 */
	public void save() {
		Gdx.app.debug("Saving", "Start");
		// The finally block clears the flag and logs "Finished" even if saving throws.
		saving = true;
		try {
			User user = MileLiaGame.getSocialCache().getLocalUser();
			saveUser(user, "me");
			MileLiaGame.getSocialCache().syncIfNeeded();
		} finally {
			saving = false;
			Gdx.app.debug("Saving", "Finished");
		}
	}

	/**
	 * Saves the given user to a file.
	 *
	 * @param user the user to save
	 * @param id   the id of the user to save
	 */
	public void saveUser(User user, String id) {
		writeUser(user, id);
	}

	private boolean writeUser(User user, String id) {
		// Locks the user so two saves of the same object do not interleave fixErrors and
		// serialization.
		synchronized (user) {
			try {
				String fixErrors = user.fixErrors();
				// Only fix reports longer than 5 characters are logged.
				if (fixErrors.length() > 5) {
					MileLiaGame.getCrashReporter().log("WARNING", fixErrors, null, 0L);
				}
				// The touch flag selects an encoded file and passes the opposite boolean to the
				// serializer.
				MileLiaGame.getPlatform().replaceFile(id,
						JsonManager.getString(user, !MileLiaGame.isTouchEnabled()),
						MileLiaGame.isTouchEnabled());
				// Any id other than "me" is a friend's file, so the friend cache is updated too.
				if (!StringUtils.equal(id, "me")) {
					MileLiaGame.getSocialCache().cacheFriend(user);
				}
				return true;
			} catch (Exception ex) {
				MileLiaGame.reportError(ex, true);
				MileLiaGame.showErrorMessage(MileLiaGame.getString("Error_saving_data"));
				return false;
			}
		}
	}

	// The names the rest of the game calls.

	public boolean isCreating() {
		return isInitializing();
	}

	public boolean isLoading() {
		return isSaving();
	}

	/**
	 * The inventory is held by the local user.
	 */
	public User getInventory() {
		return MileLiaGame.getPlayerState().getLocalUser();
	}

	/**
	 * A Facebook user's coins are synced with the server before they are spent, so the network
	 * is checked first.
	 */
	public boolean needsNetworkCheck() {
		return MileLiaGame.getPlayerState().hasFacebook();
	}

}

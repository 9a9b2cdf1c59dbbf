/*
 * Holds one player's profile: identity strings, level progress, friends, high scores,
 * achievements, inventory counts, promotions, purchases, gifts, and per-game-type multiplayer
 * ratings and stats. Almost every mutator changes a value only when it is new or larger, then
 * calls setUpdated, which raises the volatile updated flag and, on a CLIENT, stamps updatedTime;
 * callers poll isUpdated and clear it with resetUpdatedFlag. update merges another copy into this
 * one section by section, then always merges the inventory and caps coin balances with
 * currencySanityCheck. Inventory removals are kept as separate "name-" counters that getItemCount
 * subtracts. write and read map the fields to snake-case JSON keys through libGDX Json, and
 * systemType must be set before update is called.
 */
package json.objects.storage;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.solvetor.multiplayershared.games.MultiplayerGameType;

import util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import json.JsonManager;
import json.JsonWriter;
import json.objects.request.SyncRequest;

import com.badlogic.gdx.utils.TimeUtils;

// There is one user object that is common between client and server.
public class User implements Serializable, Json.Serializable
{
	/**
	 * Keys into the inventory map. The balance under INVENTORY_ITEM_COINS is read raw by
	 * getDeprecatedCoinBalance, while new coins go under INVENTORY_ITEM_GOLD_COINS, or under
	 * INVENTORY_ITEM_AMAZON_COINS when IS_AMAZON_UNDERGROUND is set.
	 */
	public static final String INVENTORY_ITEM_COINS = "coins";
	public static final String INVENTORY_ITEM_GOLD_COINS = "gold";
	public static final String INVENTORY_ITEM_COINS_FROM_LEVELS = "coins-from-levels";
	public static final String INVENTORY_ITEM_ADS_HIDDEN= "INVENTORY_ITEM_ADS_HIDDEN";
	public static final String INVENTORY_ITEM_COINS_FROM_SINGEPLAYER_WIN = "coins-1p-win";
	public static final String INVENTORY_ITEM_COINS_FROM_MULTIPLAYER_WIN = "coins-2p-win";
	public static final String INVENTORY_ITEM_COINS_FROM_MULTIPLAYER_RATING = "coins-from-mp-rating";
	public static final String INVENTORY_ITEM_AMAZON_COINS = "amaz_gold";
	public static final String INVENTORY_ITEM_AMAZON_FREE_COINS_GRANTED = "amaz_free";

	/**
	 * Target total for free grants in getAmazonCoinBalance. If 200 have been granted so far, the
	 * next call grants 300 more, so that 500 have been granted in all.
	 */
	public static int AMAZON_INITIAL_BALANCE = 500;
	/**
	 * Static, so it is shared by every User. When true, hasUnlimitedLives and advertsHidden return
	 * true, and coin adds and deductions use the AMAZON inventory keys.
	 */
	public static boolean IS_AMAZON_UNDERGROUND;

	/**
	 * Allowance that currencySanityCheck adds to the coin cap before comparing it with the
	 * balances.
	 */
	public static final int COINS_SANITY_CHECK_BASE = 10000;
	
	/**
	 * Turns a fractional rating into an integer score in getGameTypeRatingScore. A rating of 0.05
	 * becomes 1000.
	 */
	public static final int MULTIPLAYER_RATING_MULTIPLIER = 10000 * 2;

	/**
	 * Dirty flag. setUpdated and setUpdated(true) set it, and only resetUpdatedFlag clears it.
	 * write does not emit it, so a freshly read User starts unflagged.
	 */
	transient private volatile boolean updated;
	/**
	 * JSON key names handed to the JsonWriter in write. Null means none have been added. write
	 * sets it back to null when it finishes, so the names apply to one write only.
	 */
	private HashSet<String> ignoredFields;
	
	private String id;
	private String facebookId;
	private String name;
	private String firstName;
	/**
	 * A one-way latch: setNameChanged can only move it from false to true.
	 */
	private boolean nameChanged;
	
	private String email;
	
	private HashMap<String, UserLevel> levels = new HashMap<String, UserLevel>();
	private HashMap<String, Long>friends = new HashMap<String, Long>();
	private HashMap<String, ArrayList<HighScoreEntry>>highScores = new HashMap<String, ArrayList<HighScoreEntry>>();
	private HashMap<String, UserAchievement>achievements = new HashMap<String, UserAchievement>();
	private HashMap<String, Integer> inventory = new HashMap<String, Integer>();
	private HashMap<String,Promotion> promotions = new HashMap<String, Promotion>();
	/**
	 * Defaults to the construction time. setFirstPlayed only lowers it, so merges keep the
	 * earliest known value.
	 */
	private long firstPlayed = TimeUtils.millis();
	
	/**
	 * Set to the current time by update whenever a merge changed something.
	 */
	private long syncTime = 0;
	/**
	 * On a CLIENT, setUpdated moves this forward to the current time. update compares it with the
	 * other copy's value to decide whose coin balance wins.
	 */
	private long updatedTime = 0;
	private long lastFacebookPayment = 0;
	private HashMap<String, UserPost> facebookPosts = new HashMap<String, UserPost>();
	private HashMap<String, UserPurchase> purchases = new HashMap<String, UserPurchase>();
	private HashMap<String, UserGift> gifts = new HashMap<String, UserGift>();
	private HashSet<String> invitedUserIds = new HashSet<String>();
	private HashMap<String, Double> gameTypeRatings = new HashMap<String, Double>();
	private HashMap<String, MultiplayerGameTypeStats> gameTypeStats = new HashMap<>();
	private HashSet<String> reviewsLeft = new HashSet<String>();
	/**
	 * The values -999, -999 and -1 act as "unset" markers. write and read use the same values as
	 * their defaults.
	 */
	private int lives = -999;
	private long lastUsedLifeTime = -999;
	private long freePlayTime = -1;
	private String language;
	private String referrer;
	
	/**
	 * Must be changed from UNKNOWN before update, which throws otherwise. CLIENT makes setUpdated
	 * stamp updatedTime and makes update copy identity and ratings from the source. APP_BACK_END
	 * makes setId refuse to replace a non-blank id. write does not emit this field.
	 */
	private SystemType systemType = SystemType.UNKNOWN;
	
	/**
	 * Matches the 20-entry limit that updateHighScores trims each level's table to.
	 */
	public static final int MAX_HIGH_SCORE_TABLE_SIZE = 20;
	
	public static boolean inventoryCheck; // When set, removing more items than are held throws.
	
	/**
	 * Returns the stored count as is, without subtracting the "name-" removal counter that
	 * getItemCount applies.
	 */
	public int getRawItemCount(String name) {
		Integer i = inventory.get(name);
		if (i == null) {
			return 0;
		}
		return i;
	}
	
	/**
	 * Checks only that the key is present, so a stored count of 0 still counts as having a free
	 * replay.
	 */
	public boolean hasFreeReplay()
	{
 		return inventory.containsKey("free_replay");
	}
	
	/**
	 * Falls back to "en". getLanguage also returns "en" whenever the stored language is blank.
	 */
	public User() {
		this("en");
	}
	
	public User(String language)
	{
		this.language = language;
	}

	/**
	 * Levels are keyed by the decimal level id. Any entry whose levelId is still 0 takes it from
	 * its key, so "42" gives 42. Integer.parseInt throws NumberFormatException for a non-numeric
	 * key.
	 */
	public void fixLevels()
	{
		for (Entry<String, UserLevel> entry : getLevels().entrySet())
		{
			if (entry.getValue().levelId == 0)
			{
				entry.getValue().levelId = Integer.parseInt(entry.getKey());
				this.setUpdated();
			}
		}
	}
	
	/**
	 * Removes the null key from each map and returns a sentence for each map where removeNullKeys
	 * reported a removal, or an empty string if none did. The reviewsLeft and invitedUserIds sets
	 * are not checked.
	 */
	public String fixErrors()
	{
		StringBuilder sb = new StringBuilder();
		if (removeNullKeys(levels))
		{
			sb.append("NULL key removed from levels. ");
		}
		
		if (removeNullKeys(friends))
		{
			sb.append("NULL key removed from friends. ");
		}

		if (removeNullKeys(highScores))
		{
			sb.append("NULL key removed from highScores. ");
		}
		
		if (removeNullKeys(achievements))
		{
			sb.append("NULL key removed from achievements. ");
		}
		
		if (removeNullKeys(facebookPosts))
		{
			sb.append("NULL key removed from facebook_posts. ");
		}
		
		if (removeNullKeys(purchases))
		{
			sb.append("NULL key removed from purchases. ");
		}
		
		if (removeNullKeys(gifts))
		{
			sb.append("NULL key removed from gifts. ");
		}

		if (removeNullKeys(inventory))
		{
			sb.append("NULL key removed from inventory. ");
		}
		
		if (removeNullKeys(gameTypeRatings))
		{
			sb.append("NULL key removed from gameTypeRatings. ");
		}
		
		if (removeNullKeys(gameTypeStats))
		{
			sb.append("NULL key removed from gameTypeStats. ");
		}

		
		if (removeNullKeys(promotions))
		{
			sb.append("NULL key removed from promotions. ");
		}
		
		return sb.toString();
	}

	/**
	 * Replaces only levels, friends and highScores with new empty maps; inventory, achievements
	 * and the rest are kept. Maps obtained earlier through getLevels or getFriends keep their old
	 * contents and no longer belong to this user.
	 */
	public void clearEverything()
	{
		synchronized (this)
		{
			levels = new HashMap<String, UserLevel>();
			friends = new HashMap<String, Long>();
			highScores = new HashMap<String, ArrayList<HighScoreEntry>>();
			setUpdated();
		}
	}
	
	/**
	 * Same as setId but without the APP_BACK_END guard. A null or unchanged id is ignored and
	 * leaves the updated flag alone.
	 */
	public void forceSetId(String id)
	{
		if (StringUtils.isSameValue(this.id, id))
		{
			return;
		}
		
		if (id == null)
		{
			return;
		}
		
		synchronized (this) {
			this.id = id;
			setUpdated();
		}
	}
	
	/**
	 * The equality check runs before the guard, so setting the same id again on the back end
	 * returns quietly instead of throwing. A null id never replaces the current one.
	 */
	public void setId(String id)
	{

		if (StringUtils.isSameValue(this.id, id))
		{
			return;
		}
		
		if (id == null)
		{
			return;
		}
		
		if (!StringUtils.isBlank(this.id) && systemType == SystemType.APP_BACK_END)
		{
			throw new RuntimeException("Once the server has as id set on the client it should never be updated");
		}
		
		synchronized (this) {
			this.id = id;
			setUpdated();
		}
	}
	
	/**
	 * Checks only that the key is present, whatever its count.
	 */
	public boolean hasSplitLevels()
	{
		return inventory.containsKey("split_timed_levels");
		
	}
	
	/**
	 * True if any promotion of type "UNLIMITED_LIVES" is current for this level; otherwise the
	 * result is the static IS_AMAZON_UNDERGROUND flag.
	 */
	public boolean hasUnlimitedLives(int levelId)
	{	
		for (Promotion promo : this.promotions.values())
		{
			if (promo.getPromotionType().equals("UNLIMITED_LIVES") && promo.isCurrent(levelId))
			{
				return true;
			}
		}
		
		return IS_AMAZON_UNDERGROUND;
	}
	
	/**
	 * Null is ignored, so firstName cannot be cleared through this setter. The equality check
	 * keeps the updated flag down when nothing changes. setName, setEmail and setFacebookId follow
	 * the same pattern.
	 */
	public void setFirstName(String firstName)
	{

		if (firstName == null)
		{
			return;
		}
		
		if (firstName.equals(this.firstName))
		{
			return;
		}
		
		synchronized (this) {
			this.firstName = firstName;
			setUpdated();
		}
	}
	
	public void setName(String name)
	{

		if (name == null)
		{
			return;
		}
		
		if (name.equals(this.name))
		{
			return;
		}
		
		synchronized (this) {
			this.name = name;
			setUpdated();
		}
	}
	
	/**
	 * Passing false, or calling when the latch is already set, does nothing.
	 */
	public void setNameChanged(boolean nameChanged)
	{
		if (this.nameChanged || !nameChanged)
		{
			return;
		}
		
		this.nameChanged = true;
		setUpdated();
	}
	
	/**
	 * Does not mark the user updated. write does not emit this field, so it has to be set on each
	 * instance before update is used.
	 */
	public void setSystemType(SystemType systemType)
	{
		this.systemType = systemType;
	}
	
	public void setEmail(String email)
	{
		if (email == null)
		{
			return;
		}
		
		if (email.equals(this.email))
		{
			return;
		}
		
		synchronized (this) {
			this.email = email;
			setUpdated();
		}
	}
	
	public void setFacebookId(String facebookId) {
		if (StringUtils.isSameValue(this.facebookId, facebookId))
		{
			return;
		}
		
		if (facebookId == null)
		{
			return;
		}
		synchronized (this) {
			this.facebookId = facebookId;
			setUpdated();
		}
	}
	
	/**
	 * Keeps the earliest time seen. A later value is ignored and does not raise the updated flag.
	 */
	public void setFirstPlayed(long firstPlayed)
	{
		synchronized (this)
		{
			if (firstPlayed < this.firstPlayed)
			{
				this.firstPlayed = firstPlayed;
				setUpdated();
			}
		}
	}
	
	/**
	 * Also marks the user updated, which on a CLIENT moves updatedTime to the current time.
	 */
	public void setSyncTime(long syncTime)
	{
		synchronized (this)
		{
			this.syncTime = syncTime;
			setUpdated();
		}
	}
	
	/**
	 * Unlike the other setters, this does not call setUpdated. That lets update adopt the source's
	 * updatedTime right after setSyncTime has stamped the clock.
	 */
	public void setUpdatedTime(long updatedTime)
	{
		synchronized (this)
		{
			this.updatedTime = updatedTime;
		}
	}
	
	/**
	 * On the back end, updatedTime moves only through setUpdatedTime, update or read; only CLIENT
	 * changes stamp it here. setUpdated(boolean) sets the flag without stamping.
	 */
	public void setUpdated()
	{
		synchronized (this)
		{
			this.updated = true;

			if (systemType == SystemType.CLIENT)
			{
				this.updatedTime = TimeUtils.millis();
			}
		}
	}
	
	public String getEmail()
	{
		return email;
	}
	
	/**
	 * Returns the live map rather than a copy. Changes made through it do not set the updated
	 * flag. The same holds for the other map and set getters below.
	 */
	public HashMap<String, Long> getFriends() {
		return friends;
	}
	
	/**
	 * Returns null when this level has no high-score table yet.
	 */
	public ArrayList<HighScoreEntry> getHighScores(String levelId) {
		return highScores.get(levelId);
	}
	
	public Map<String, UserLevel> getLevels()
	{
		return levels;
	}
	
	/**
	 * Builds a new list, in the map's iteration order.
	 */
	public ArrayList<UserLevel>getLevelsArrayList()
	{
		ArrayList<UserLevel> retVal = new ArrayList<UserLevel>();
		
		for (Entry<String, UserLevel> entry : levels.entrySet())
		{
			retVal.add(entry.getValue());
		}
		
		return retVal;
	}
	
	public HashMap<String, ArrayList<HighScoreEntry>> getHigh_scores() {
		return highScores;
	}
	
	/**
	 * Returns 0 when the achievement has never been recorded.
	 */
	public int getAchievementProgress(String name)
	{
		UserAchievement achievement = achievements.get(name);
		if (achievement == null)
		{
			return 0;
		}
		return achievement.current;
	}
	
	public HashMap<String, UserAchievement> getAchievements() {
		return achievements;
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getFacebookId()
	{
		return facebookId;
	}
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * Falls back to name only when firstName is null; an empty firstName is returned as is.
	 */
	public String getFirstName()
	{
		if (firstName == null)
		{
			return name;
		}
		
		return firstName;
	}
	
	/**
	 * When id is blank this returns facebookId, which may itself be null.
	 */
	public String getIdOrFacebookId()
	{
		if (StringUtils.isBlank(id))
		{
			return facebookId;
		}
		
		return id;
	}
	
	public boolean isNameChanged()
	{
		return nameChanged;
	}
	
	public long getFirstPlayed()
	{
		return firstPlayed;
	}
	
	public long getSyncTime()
	{
		return syncTime;
	}
	
	public long getUpdatedTime()
	{
		return updatedTime;
	}
	
	public long getLastFacebookPayment()
	{
		return lastFacebookPayment;
	}
	
	/**
	 * Marks the user updated only when the value actually changes. setLives works the same way.
	 */
	public void setLastUsedLifeTime(long lastUsedLifeTime)
	{
		
		if (this.lastUsedLifeTime == lastUsedLifeTime)
		{
			return;
		}
		
		this.lastUsedLifeTime = lastUsedLifeTime;
		setUpdated();
	}
	
	public long getLastUsedLifeTime()
	{
		return lastUsedLifeTime;
	}
	
	public void setLives(int lives)
	{
		
		if (this.lives == lives)
		{
			return;
		}
		
		this.lives = lives;
		setUpdated();
	}
	
	public int getLives()
	{
		return lives;
	}
	
	public SystemType getSystemType()
	{
		return this.systemType;
	}
	
	/**
	 * Unlike updateLanguage, this accepts null or blank values; getLanguage then reports "en".
	 */
	public void setLanguage(String language)
	{

		if (StringUtils.isSameString(language, this.language))
		{
			return;
		}
		
		this.language = language;
		setUpdated();
	}
	
	public String getLanguage()
	{
		if (StringUtils.isBlank(language))
		{
			return "en";
		}
		
		return language;
	}
	
	/**
	 * Does not mark the user updated, unlike updateReferrer.
	 */
	public void setReferrer(String referrer)
	{
		this.referrer = referrer;
	}
	
	public String getReferrer()
	{
		return referrer;
	}
	
	/**
	 * Returns true only when the key was new. It then uses setUpdated(boolean), which on a CLIENT
	 * does not stamp updatedTime.
	 */
	public boolean addReviewsLeft(String reviewKey)
	{
		boolean added = reviewsLeft.add(reviewKey);
		setUpdated(added);
		return added;
	}
	
	public boolean isReviewLeft(String reviewKey)
	{
		return reviewsLeft.contains(reviewKey);
	}
	
	/**
	 * getGameTypeStats creates and stores an empty stats entry on first use, so a loss for a new
	 * game type starts from zero.
	 */
	public void addLoss(String gameTypeId)
	{
		MultiplayerGameTypeStats stats = this.getGameTypeStats(gameTypeId);
		stats.addLoss();
		setUpdated();
	}

	public void addWin(String gameTypeId, int scoreChange)
	{
		MultiplayerGameTypeStats stats = this.getGameTypeStats(gameTypeId);
		stats.addWin(scoreChange);
		setUpdated();
	}
	
	/**
	 * Reading a win streak for an unknown key stores an empty stats entry as a side effect,
	 * without raising the updated flag.
	 */
	public int getWinStreak(String gameTypeKey)
	{
		MultiplayerGameTypeStats stats = this.getGameTypeStats(gameTypeKey);
		return stats.getWinStreak();
	}
	
	/**
	 * A missing rating counts as 0. The cast truncates, so 0.01234 × 20000 = 246.8 becomes 246.
	 */
	public int getGameTypeRatingScore(String gameTypeKey)
	{
		Double rating = gameTypeRatings.get(gameTypeKey);
		if (rating == null)
		{
			rating = 0.0;
		}
		
		return (int) (rating * MULTIPLAYER_RATING_MULTIPLIER);
	}
	
	public double getGameTypeRating(String gameTypeKey)
	{
		Double rating = gameTypeRatings.get(gameTypeKey);
		if (rating == null)
		{
			rating = 0.0;
		}
		
		return rating;
	}
	
	/**
	 * Looks the rating up under type.localizedKey(userId). A null type gives 0.
	 */
	public double getGameTypeRating(MultiplayerGameType type, String userId)
	{
		if (type == null)
		{
			return 0;
		}

		return getGameTypeRating(type.localizedKey(userId));
	}
	
	/**
	 * Lazily creates and stores an empty stats object for a key not seen before.
	 */
	private MultiplayerGameTypeStats getGameTypeStats(String gameTypeKey)
	{
		MultiplayerGameTypeStats gameTypeStat = gameTypeStats.get(gameTypeKey);
		if (gameTypeStat == null)
		{
			gameTypeStat = new MultiplayerGameTypeStats();
			gameTypeStats.put(gameTypeKey, gameTypeStat);
		}

		return gameTypeStat;
	}
	
	public MultiplayerGameTypeStats getGameTypeStats(MultiplayerGameType type, String userId)
	{
		return getGameTypeStats(MultiplayerGameType.keyFor(type, userId));
	}
	
	/**
	 * Double compared with double unboxes, so this compares values. The flag is raised only for a
	 * new key or a different rating.
	 */
	public void setGameTypeRating(String gameTypeKey, double newRating)
	{
		Double rating = gameTypeRatings.get(gameTypeKey);
		if (rating == null || rating != newRating)
		{
			gameTypeRatings.put(gameTypeKey, newRating);
			setUpdated();
		}
	}
	
	/**
	 * Replaces the whole map reference and does not mark the user updated.
	 */
	public void setGameTypeRatings(HashMap<String, Double> value)
	{
		gameTypeRatings = value;
	}
	
	public HashMap<String, Double> getGameTypeRatings()
	{
		return gameTypeRatings;
	}
	
	/**
	 * An empty achievement (not achieved, current 0) is dropped. A new name stores the passed
	 * object itself. An existing entry only moves forward: achieved goes false to true, and
	 * current takes the larger value. With 3 stored, an incoming 5 gives 5 and an incoming 2
	 * leaves 3.
	 */
	public void updateAchievement(String name, UserAchievement achievement)
	{
		synchronized (this)
		{
			if (!achievement.achieved && achievement.current == 0)
			{
				return;
			}
			
			UserAchievement existingAchievement = achievements.get(name);
			if (existingAchievement == null)
			{
				achievements.put(name, achievement);
				setUpdated();
				return;
			}
			
			if (!existingAchievement.achieved && achievement.achieved)
			{
				existingAchievement.achieved = true;
				setUpdated();
			}		
			if (existingAchievement.current < achievement.current)
			{
				existingAchievement.current = achievement.current;
				setUpdated();
			}
		}
	}
	
	/**
	 * Creates the entry if needed and adds amount unbounded, so a negative amount lowers it. The
	 * user is marked updated even when amount is 0.
	 */
	public void incrementAchievement(String name, int amount)
	{
		synchronized (this)
		{

			UserAchievement existingAchievement = achievements.get(name);
			if (existingAchievement == null)
			{
				existingAchievement = new UserAchievement();
				achievements.put(name, existingAchievement);
			}
			
			existingAchievement.current += amount;
			setUpdated();
		}
	}
	
	/**
	 * The gift gets a new generated id and goes through updateGift, so an id that already exists
	 * would only have its status raised.
	 */
	public String addGift(String fromName, int giftType, String message)
	{
		UserGift gift = new UserGift();
		String newGiftId =  StringUtils.generateId();
		
		gift.fromName = fromName;
		gift.type = giftType;
		gift.message = message;
		gift.addedDate = new Date();
		
		synchronized (this) {
			updateGift(newGiftId, gift);
		}
		
		return newGiftId;
	}
	
	/**
	 * A gift's status only increases. With stored status 1, an incoming 2 is taken and an incoming
	 * 0 is ignored. Other fields of an existing gift are never replaced.
	 */
	public void updateGift(String id, UserGift gift)
	{
		synchronized (this)
		{
			UserGift existingGift = gifts.get(id);
			if (existingGift == null)
			{
				gifts.put(id, gift);
				setUpdated();
				return;
			}
			
			if (existingGift.status < gift.status)
			{
				existingGift.status = gift.status;
				setUpdated();
			}
		}
	}
	
	/**
	 * A null map is ignored. Each entry is merged by updateGift.
	 */
	public void updateGifts(HashMap<String, UserGift> gifts)
	{
		synchronized (this)
		{
			if (gifts == null)
			{
				return;
			}
			
			for (Map.Entry<String, UserGift> entry : gifts.entrySet())
			{
				updateGift(entry.getKey(), entry.getValue());
			}
		}
	}
	
	/**
	 * Creates the entry if needed, then sets achieved. Calling it again for an unlocked
	 * achievement changes nothing.
	 */
	public void unlockAchievement(String name)
	{
		synchronized (this)
		{
			UserAchievement existingAchievement = achievements.get(name);
			if (existingAchievement == null)
			{
				existingAchievement = new UserAchievement();
				achievements.put(name, existingAchievement);
				setUpdated();
			}
			
			if (!existingAchievement.achieved)
			{
				existingAchievement.achieved = true;
				setUpdated();
			}
		}
	}
	
	public boolean isAchieved(String name)
	{
		UserAchievement achievement = achievements.get(name);
		return achievement != null && achievement.achieved;
	}
	
	/**
	 * Only the keys are used; the Long values in the argument are ignored.
	 */
	public void updateFriends(HashMap<String, Long> users) {
		synchronized (this)
		{
			HashSet<String> updatedFriends = new HashSet<String>();
			for (HashMap.Entry<String, Long> entry : users.entrySet())
			{
				updatedFriends.add(entry.getKey());
			}
			
			updateFriends(updatedFriends);
		}
	}
	
	/**
	 * Afterwards the friends map holds exactly the given ids. New ids start at 0, existing ids
	 * keep their stored value, and ids missing from the set are removed through the iterator,
	 * which avoids ConcurrentModificationException.
	 */
	public void updateFriends(HashSet<String> updatedFriends)
	{
		synchronized (this)
		{
			for (String friendsFacebookId : updatedFriends)
			{
				if (!friends.containsKey(friendsFacebookId))
				{
					friends.put(friendsFacebookId, (long) 0);
					setUpdated();
				}
			}
			
			for (Iterator<Map.Entry<String , Long>> entries = friends.entrySet().iterator(); entries.hasNext();) 
			{
			     Map.Entry<String , Long> entry = entries.next();
			     if (!updatedFriends.contains(entry.getKey()))
			     {
			    	 entries.remove();
			     }
			}
		}
	}
	
	/**
	 * Only a strictly later payment time is taken, so an equal or older value leaves the flag
	 * down.
	 */
	public void updateLastFacebookPayment(long newLastPayment)
	{
		if (newLastPayment <= lastFacebookPayment)
		{
			return;
		}
		
		synchronized (this)
		{
			lastFacebookPayment = newLastPayment;
			setUpdated();
		}
	}
	
	/**
	 * An empty input returns before any table is created. New entries are added only if their
	 * highScoreId is non-zero and not already present. Sorting and trimming run whenever the
	 * user-wide flag is set, including when it was set before this call. With 18 stored and 5 new,
	 * the 3 lowest scores are dropped to keep 20.
	 */
	public void updateHighScores(String levelId, ArrayList<HighScoreEntry> users)
	{
	
		synchronized (this)
		{
			if (users.size() == 0)
			{
				return;
			}
			
			ArrayList<HighScoreEntry> existingHighScores = highScores.get(levelId);
			
			if (existingHighScores == null)
			{
				existingHighScores = new ArrayList<HighScoreEntry>();
				highScores.put(levelId, existingHighScores);
			}
			
			HashSet<Long> fetchedHighScores = new HashSet<Long>();
			for (HighScoreEntry highScoreEntry : existingHighScores)
			{
				fetchedHighScores.add(highScoreEntry.highScoreId);
			}
			
			for (HighScoreEntry highScoreEntry : users)
			{
				if (highScoreEntry.highScoreId != 0 && !fetchedHighScores.contains(highScoreEntry.highScoreId))
				{
					existingHighScores.add(highScoreEntry);
					setUpdated();
				}
			}
		
			if (isUpdated())
			{
				
				Collections.sort(existingHighScores, new HighScoreSort());
				
				while (existingHighScores.size() > 20)
				{
					existingHighScores.remove(existingHighScores.size() - 1);
				}
			}
		}
	}
	
	/**
	 * Changes entries in place and does not mark the user updated.
	 */
	public void clearCurrentFlagOnHighScores()
	{
		for (ArrayList<HighScoreEntry> entries : highScores.values())
		{
			for (HighScoreEntry entry : entries)
			{
				entry.setCurrent(false);
			}
		}
	}
	
	/**
	 * Sorts scores from highest to lowest: comparing 50 with 80 returns 80 − 50 = 30, so the 80
	 * entry comes first.
	 */
	public class HighScoreSort implements Comparator<HighScoreEntry> {

		   @Override
		   public int compare(HighScoreEntry entryOne, HighScoreEntry entryTwo) 
		   {
		      return entryTwo.score - entryOne.score;         
		   }
		}
	
	/**
	 * A level with nothing to record (not complete and both scores 0) is ignored. Entries are
	 * keyed by Integer.toString(levelId), and every field keeps the larger value. language follows
	 * the high score: if 900 is stored and 1200 comes in with "fr", both are replaced, while a
	 * lower totalScore leaves the stored one.
	 */
	public void updateLevel(UserLevel level)
	{
		synchronized (this)
		{
			if (!level.complete && level.highScore == 0 && level.totalScore == 0)
			{
				return;
			}
			
			UserLevel existingLevel = levels.get(Integer.toString(level.levelId));
			if (existingLevel == null)
			{
				existingLevel = new UserLevel();
				existingLevel.levelId = level.levelId;
				levels.put(Integer.toString(level.levelId), existingLevel);
				setUpdated();
			}
			
			if (level.complete && !existingLevel.complete)
			{
				existingLevel.complete = true;
				setUpdated();
			}
			
			if (level.highScore > existingLevel.highScore)
			{
				existingLevel.highScore = level.highScore;
				existingLevel.language = level.language;
				setUpdated();
			}
			
			if (level.totalScore > existingLevel.totalScore)
			{
				existingLevel.totalScore = level.totalScore;
				setUpdated();
			}
			
			if (level.jarsAchieved > existingLevel.jarsAchieved)
			{
				existingLevel.jarsAchieved = level.jarsAchieved;
				setUpdated();
			}
			
			if (level.attempts > existingLevel.attempts)
			{
				existingLevel.attempts = level.attempts;
				setUpdated();
			}
		}
	}
	
	/**
	 * The first post stored under an id wins; later posts with the same id never replace it.
	 */
	public void updatePost(String id, UserPost post)
	{
		synchronized (this)
		{
			UserPost existingPost = facebookPosts.get(id);
			if (existingPost == null)
			{
				facebookPosts.put(id, post);
				setUpdated();
			}
		}
	}
	
	public Promotion getPromotion(String promotionId)
	{
		return promotions.get(promotionId);
	}
	
	/**
	 * Takes the source's Promotion objects themselves for ids this user lacks.
	 */
	public void updatePromotions(User fromUser)
	{
		for (Promotion possibleNew : fromUser.promotions.values())
		{
			updatePromotion(possibleNew);
		}
	}
	
	/**
	 * Sets status 1 on the caller's object before merging, so the caller sees the change too.
	 */
	public void updatePromotion(Promotion promotion, boolean activatePromotion)
	{
		if (activatePromotion)
		{
			promotion.setStatus(1);
		}
		
		updatePromotion(promotion);
	}
	
	/**
	 * A new id stores the passed object. For a known id, the boolean returned by
	 * Promotion.setStatus decides whether the user is marked updated.
	 */
	public void updatePromotion(Promotion promotion)
	{
		Promotion existingPromotion = promotions.get(promotion.getId());
		if (existingPromotion == null)
		{
			promotions.put(promotion.getId(), promotion);
			setUpdated();
			return;
		}

		setUpdated(existingPromotion.setStatus(promotion.getStatus()));
	}
	
	public void updateFacebookPosts(HashMap<String, UserPost> posts)
	{
		synchronized (this)
		{
			if (posts == null)
			{
				return;
			}
			
			for (Map.Entry<String, UserPost> entry : posts.entrySet())
			{
				updatePost(entry.getKey(), entry.getValue());
			}
		}
	}
	
	/**
	 * A blank id or null purchase is ignored. A new order is stored. An existing order can only go
	 * from status 1 to status 0, the value isOrderAlreadyProcessed treats as processed, so a
	 * processed order is never reopened by a merge.
	 */
	public void updatePurchase(String id, UserPurchase purchase)
	{
		if (StringUtils.isBlank(id))
		{
			return;
		}
		
		if (purchase == null)
		{
			return;
		}
		
		synchronized (this)
		{
			UserPurchase existingPurchase = purchases.get(id);
			if (existingPurchase == null)
			{
				purchases.put(id, purchase);
				setUpdated();
			}
			else if (existingPurchase.status == 1 && purchase.status == 0)
			{
				existingPurchase.status = 0;
				setUpdated();
			}
		}
	}
	
	public void updatePurchases(HashMap<String, UserPurchase> purchases)
	{
		
		if (purchases == null)
		{
			return;
		}
		
		for (Map.Entry<String, UserPurchase> entry : purchases.entrySet())
		{
			updatePurchase(entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * Creates the set on first use. The set is cleared after every write.
	 */
	public void addIgnoredField(String name)
	{
		if (ignoredFields == null)
		{
			ignoredFields = new HashSet<String>();
		}
		
		ignoredFields.add(name);
	}
	
	public void removeIgnoredField(String name)
	{
		if (ignoredFields == null)
		{
			return;
		}
		
		ignoredFields.remove(name);
	}
	
	public void clearIgnoredFields()
	{
		ignoredFields = null;
	}
	
	/**
	 * Adds "inventory" on top of the list below, so only the keys it leaves out (id, updated_time,
	 * reviews and name-changed) are not ignored.
	 */
	public void ignoreAllFields()
	{
		ignoreAllFieldsExceptInventory();
		addIgnoredField("inventory");
	}
	
	/**
	 * Throws on a CLIENT, for the reason given in the message. Apart from inventory, the keys not
	 * added here are id, updated_time, reviews and name-changed.
	 */
	public void ignoreAllFieldsExceptInventory()
	{
		
		if (systemType == SystemType.CLIENT)
		{
			throw new RuntimeException("We should never call this on 'me' on the client. The save thread might serialise the object before we do and wipe the user on local storage");
		}
		
		addIgnoredField("facebook_id");
		addIgnoredField("analyticsId");
		addIgnoredField("name");
		addIgnoredField("first_name");
		addIgnoredField("email");
		addIgnoredField("levels");
		addIgnoredField("friends");
		addIgnoredField("high_scores");
		addIgnoredField("achievements");
		addIgnoredField("promotions");
		addIgnoredField("first_played");
		addIgnoredField("sync_time");
		addIgnoredField("last_fb_payment");
		addIgnoredField("facebook_posts");
		addIgnoredField("purchases");
		addIgnoredField("gifts");
		addIgnoredField("invited_users");
		addIgnoredField("lives");
		addIgnoredField("last_used_life_time");
		addIgnoredField("free_play");
		addIgnoredField("language");
		addIgnoredField("referrer");
		addIgnoredField("player-ratings");
		addIgnoredField("game-type-stats");
	}
	
	/**
	 * Only adds ids, never removes them. A null set is ignored.
	 */
	public void updateInvitedUsers(HashSet<String> invitedUsers)
	{
		
		if (invitedUsers == null)
		{
			return;
		}
		
		for (String userId : invitedUsers)
		{
			if (!invitedUserIds.contains(userId))
			{
				invitedUserIds.add(userId);
				setUpdated();
			}
		}
	}
	
	public HashSet<String> getInvitedUserIds()
	{
		return invitedUserIds;
	}
	
	public HashMap<String, UserPurchase> getPurchases()
	{
		return purchases;
	}
	
	public HashMap<String, UserGift> getGifts()
	{
		return gifts;
	}
	
	public HashMap<String, UserPost> getFacebookPosts()
	{
		return facebookPosts;
	}
	
	/**
	 * The only place that clears the dirty flag. It takes the same lock as the setters.
	 */
	public void resetUpdatedFlag()
	{
		synchronized (this)
		{
			updated = false;
		}
	}
	
	public boolean isUpdated()
	{
		return updated;
	}
	
	/**
	 * HashMap.remove returns the old value, so this is true only when the null key was mapped to a
	 * non-null value. A null key mapped to null is removed but reported as false.
	 */
	private boolean removeNullKeys(HashMap map)
	{
		return map.remove(null) != null;
	}
	
	public static class UserNotFoundException extends RuntimeException
	{
		public UserNotFoundException() {
			super();
		}
		
		public UserNotFoundException(String message) {
			super(message);
		}
	}
	
	public static enum SystemType
	{
		UNKNOWN,
		CLIENT,
		APP_BACK_END,
	}
	
	// Merges the other user's data into this one.
	public void update(User user, SyncRequest.SyncOption syncOption)
	{
		// This check runs before the lock is taken, so an unconfigured instance fails before
		// merging anything.
		if (systemType == SystemType.UNKNOWN)
		{
			throw new RuntimeException("systemType has not been set in the User");
		}
		
		synchronized (this)
		{
			// With INVENTORY_ONLY or NONE, only the timestamp fix-up and the inventory merge below
			// run.
			if (syncOption != SyncRequest.SyncOption.INVENTORY_ONLY && syncOption != SyncRequest.SyncOption.NONE)
			{
				// Only a CLIENT adopts the source's identity strings, and each setter skips null
				// values. The ratings and stats maps are taken by reference, so afterwards this
				// user and the source share them.
				if (systemType == SystemType.CLIENT)
				{
					setId(user.id);
					setFacebookId(user.getFacebookId());
					setName(user.getName());
					setFirstName(user.getFirstName());
					setEmail(user.getEmail());
					
					// Always take the players ratings from the back end.
					gameTypeRatings = user.gameTypeRatings;
					
					gameTypeStats = user.gameTypeStats;
				}
				// The helpers below mostly add missing entries or keep the larger, or for
				// firstPlayed the earlier, value. updateLives instead follows whichever copy used
				// a life more recently.
				setNameChanged(user.nameChanged);
				setFirstPlayed(user.firstPlayed);
				updateLevels(user);
				updateAchievements(user);
				updateHighScores(user);
				updateLastFacebookPayment(user.getLastFacebookPayment());
				updateFacebookPosts(user.facebookPosts);
				updatePurchases(user.purchases);
				updateGifts(user.gifts);
				updateInvitedUsers(user.invitedUserIds);
				updateFreePlay(user.getFreePlayTime());
				updateLanguage(user.language);
				updateReferrer(user.getReferrer());
				updateLives(user);
				updatePromotions(user);
				updateReviewsLeft(user);
			}

			
			// If either updatedTime is ahead of the clock, this copy's is set to 0 and the
			// source's to now. updateInventory then always takes the source's coins. This step
			// also changes the source object.
			if (updatedTime > TimeUtils.millis() || user.updatedTime > TimeUtils.millis())
			{
				updatedTime = 0;
				user.updatedTime = TimeUtils.millis();
			}
			
			// Runs for every sync option, including NONE.
			updateInventory(user);
			
			// The flag may also have been set before update was called. setSyncTime must come
			// first: on a CLIENT it stamps updatedTime with the clock, and setUpdatedTime then
			// overwrites that with the source's time.
			if (isUpdated())
			{
				setSyncTime(TimeUtils.millis());
				setUpdatedTime(user.updatedTime);
			}
		}
	}
	
	/**
	 * Each entry goes through updateAchievement, so the source's objects may be stored here by
	 * reference.
	 */
	private void updateAchievements(User user)
	{
		for (Map.Entry<String, UserAchievement> entry : user.getAchievements().entrySet())
		{
			updateAchievement(entry.getKey(), entry.getValue());
		}	
	}
	
	/**
	 * Each level's list is merged and trimmed by updateHighScores.
	 */
	private void updateHighScores(User user)
	{
		for (Map.Entry<String, ArrayList<HighScoreEntry>> entry: user.getHigh_scores().entrySet())
		{
			ArrayList<HighScoreEntry> high_scores = entry.getValue();
			updateHighScores(entry.getKey(), high_scores);
		}
	}
	
	/**
	 * The source's lives and time are taken only when its last-used-life time is not older and the
	 * counts differ. With this user at time 100 and 3 lives, a source at 150 with 2 lives is
	 * adopted, while a source at 90 with 5 lives is ignored. If the counts match, a newer time is
	 * not copied.
	 */
	private void updateLives(User user)
	{
		long userLastUsedLifeTime = user.getLastUsedLifeTime();
		int userNumLives = user.getLives();
				
		if (userLastUsedLifeTime < this.lastUsedLifeTime)
		{
			return;
		}
		
		if (userNumLives == this.lives)
		{
			return;
		}
		
		this.lastUsedLifeTime = userLastUsedLifeTime;
		this.lives = userNumLives;
		setUpdated();
	}
	
	/**
	 * Unlike setLanguage, a blank incoming language never replaces the stored one. updateReferrer
	 * follows the same rule.
	 */
	private void updateLanguage(String language)
	{
		if (StringUtils.isSameString(this.language, language))
		{
			return;
		}
		
		if (StringUtils.isBlank(language))
		{
			return;
		}
		
		this.language = language;
		setUpdated();
	}
	
	private void updateReferrer(String referrer)
	{
		if (StringUtils.isSameString(this.referrer, referrer))
		{
			return;
		}
		
		if (StringUtils.isBlank(referrer))
		{
			return;
		}
		
		this.referrer = referrer;
		setUpdated();
	}
	
	
	/**
	 * The source's map keys are ignored, and updateLevel re-keys each level by its levelId.
	 */
	private void updateLevels(User user)
	{
		for (Map.Entry<String, UserLevel> entry : user.getLevels().entrySet())
		{
			updateLevel(entry.getValue());
		}
		
	}
	
	/**
	 * Union of both sets. addAll returns true only if something was added, and only then is the
	 * user marked updated.
	 */
	private void updateReviewsLeft(User user)
	{
		HashSet<String> newReviews = user.reviewsLeft;
		if (newReviews == null)
		{
			return;
		}
		
		setUpdated(reviewsLeft.addAll(newReviews));
	}
	
	/**
	 * During merges free-play time only moves forward. setFreePlayTime below accepts any value.
	 */
	private void updateFreePlay(long freePlayTime)
	{
		if (freePlayTime <= this.freePlayTime)
		{
			return;
		}
		
		this.freePlayTime = freePlayTime;
		setUpdated();
	}
	
	public void setFreePlayTime(long freePlayTime)
	{
		if (this.freePlayTime == freePlayTime)
		{
			return;
		}

		this.freePlayTime = freePlayTime;
		setUpdated();
	}
	
	public long getFreePlayTime()
	{
		return this.freePlayTime;
	}
	
	/**
	 * A missing key stores the source's object itself. Otherwise the stats object's merge reports
	 * whether anything changed.
	 */
	private void mergeGameTypeStats(String gameTypeKey, MultiplayerGameTypeStats gameTypeStatMerge)
	{
		MultiplayerGameTypeStats gameTypeStat = gameTypeStats.get(gameTypeKey);
		if (gameTypeStat == null)
		{
			gameTypeStats.put(gameTypeKey, gameTypeStatMerge);
			setUpdated();
		}
		else if (gameTypeStat.merge(gameTypeStatMerge))
		{
			setUpdated();
		}
	}
	
	
	/**
	 * Overwrites matching keys with the source's counts, keeps keys the source lacks, and does not
	 * mark the user updated.
	 */
	public void copyInventory(User user)
	{
		this.inventory.putAll(user.inventory);
	}
	
	/**
	 * All or nothing: if the request exceeds the balance, nothing is deducted. With 30 held,
	 * deducting 50 leaves 30. The "coins" value is written directly instead of through a "coins-"
	 * counter.
	 */
	public void deductDeprecatedCoins(int coinsToDeduct)
	{
		int coins = getDeprecatedCoinBalance();
		if (coinsToDeduct <= coins)
		{
			synchronized (this)
			{
				this.putInventoryProduct(INVENTORY_ITEM_COINS, coins - coinsToDeduct);
			}
		}
	}
	
	/**
	 * Takes what it can from the AMAZON balance through the removal counter and returns the
	 * shortfall. Holding 120 and asked for 200, it removes 120 and returns 80. The balance read
	 * may first grant free coins.
	 */
	private int deductFromAmazonWithRemainder(int coinsToDeduct)
	{
		int coins = getAmazonCoinBalance();
		int coinsToActuallyDeduct = Math.min(coins, coinsToDeduct);
		
		this.removeFromInventory(User.INVENTORY_ITEM_AMAZON_COINS, coinsToActuallyDeduct);
		return coinsToDeduct - coinsToActuallyDeduct;
	}
	
	/**
	 * Same pattern for the "coins" balance. Because the amount is capped at the balance,
	 * deductDeprecatedCoins always succeeds here.
	 */
	private int deductFromDeprecatedCoinsWithRemainder(int coinsToDeduct)
	{
		int coins = getDeprecatedCoinBalance();
		int coinsToActuallyDeduct = Math.min(coins, coinsToDeduct);
		
		this.deductDeprecatedCoins(coinsToActuallyDeduct);
		
		return coinsToDeduct - coinsToActuallyDeduct;
	}
	
	/**
	 * Deducts from AMAZON coins (when the flag is set), then from "coins", and records any rest
	 * against gold. With the flag off, 40 coins and 100 gold, deducting 70 leaves coins at 0 and
	 * adds 30 to "gold-". If inventoryCheck is set and gold is short, the exception comes after
	 * the earlier sources were already reduced.
	 */
	public void deductFromCoinBalance(int coinsToDeduct)
	{
		if (IS_AMAZON_UNDERGROUND)
		{
			coinsToDeduct = deductFromAmazonWithRemainder(coinsToDeduct);
		}
		coinsToDeduct = deductFromDeprecatedCoinsWithRemainder(coinsToDeduct);
		
		this.removeFromInventory(User.INVENTORY_ITEM_GOLD_COINS, coinsToDeduct);
	}
	
	/**
	 * Reads the raw value; any "coins-" counter is not subtracted.
	 */
	public int getDeprecatedCoinBalance()
	{		
		Integer coins = inventory.get(INVENTORY_ITEM_COINS);
		if (coins == null)
		{
			coins = 0;
		}
		
		return coins;
	}
	
	/**
	 * Has side effects: first it tops the granted total up to AMAZON_INITIAL_BALANCE, adding the
	 * same prize to the spendable balance. On the first call with nothing granted, 500 goes into
	 * both items; later calls grant 0. The result is the net count after removals.
	 */
	public int getAmazonCoinBalance()
	{
		if (IS_AMAZON_UNDERGROUND)
		{
			int amazGold = getItemCount(INVENTORY_ITEM_AMAZON_FREE_COINS_GRANTED);
			
			int prize = AMAZON_INITIAL_BALANCE - amazGold;
			if (prize > 0)
			{
				this.addToInventory(INVENTORY_ITEM_AMAZON_FREE_COINS_GRANTED, prize);
				this.addToInventory(INVENTORY_ITEM_AMAZON_COINS, prize);
			}
			
			return getItemCount(INVENTORY_ITEM_AMAZON_COINS);
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Sums raw "coins", net gold and net AMAZON coins. The AMAZON read may grant free coins on the
	 * way.
	 */
	public int getCurrentCoinBalance()
	{
		int amazonCoins = getAmazonCoinBalance();
		int coins = getDeprecatedCoinBalance();
		
		coins += getItemCount(User.INVENTORY_ITEM_GOLD_COINS);
		
		coins += amazonCoins;
		
		return coins;
	}
	
	/**
	 * Raw count of coins recorded as already earned from levels. currencySanityCheck also counts
	 * it toward the cap.
	 */
	public int getCoinsAlreadyAdded()
	{
		Integer coins = inventory.get(INVENTORY_ITEM_COINS_FROM_LEVELS);
		if (coins == null)
		{
			coins = 0;
		}
		
		return coins;
	}
	
	public int getSkippedLevelCount()
	{
		Integer items = inventory.get("skip_level");
		if (items  == null)
		{
			items = 0;
		}
		
		return items;
	}
	
	/**
	 * Removal counters are ordinary "name-" items and also only go up, so merging both counters
	 * keeps the net right. With gold 100 and gold- 30 here, and gold 120 and gold- 10 in the
	 * source, the result is gold 120 and gold- 30, which nets to 90.
	 */
	private void updateInventory(User user)
	{
		HashMap<String, Integer> userInventory = user.inventory;
		if (userInventory == null)
		{
			return;
		}
		
		for (Entry<String, Integer> entry : userInventory.entrySet())
		{
			String name = entry.getKey();
			Integer newValue = entry.getValue();
			Integer dbValue = inventory.get(name);
			
			// Missing items are added and other items only go up. Coins are taken from the other user unless this is a newer back end copy.
			if (dbValue == null || (name.equals(User.INVENTORY_ITEM_COINS) ? !(updatedTime > user.updatedTime && systemType != SystemType.CLIENT) : newValue > dbValue))
			{	
				putInventoryProduct(name, newValue);
			}
		}
		
		// Trim any coin balance that is higher than can be accounted for.
		currencySanityCheck();
	}
	
	/**
	 * The cap is 6 per quick-raining win, plus COINS_SANITY_CHECK_BASE, coins earned from levels,
	 * and known coin purchases. It returns early when there are no such wins. The cap is applied
	 * separately to the AMAZON and gold net balances. Excess moves into the removal counter and is
	 * also logged under key + "-adj". For example, 5 wins, 200 from levels and 500 purchased give
	 * a cap of 10730; 11000 gold then loses 270.
	 */
	public void currencySanityCheck()
	{
		System.out.println("Currency sanity check start: " + this.getCurrentCoinBalance());
		
		String[] validCurrencySourcePrefs = {INVENTORY_ITEM_AMAZON_COINS, INVENTORY_ITEM_GOLD_COINS};
		int totalMultiplayerWinCoins = 0;
		int totalLevelCoins = 0;
		int totalPurchases = 0;
		
		for (Entry<String, MultiplayerGameTypeStats> entry : this.gameTypeStats.entrySet())
		{
			// An index of 0 means the stats key starts with QUICK_RAINING's name.
			if (entry.getKey().indexOf(MultiplayerGameType.QUICK_RAINING.toString()) == 0) // Only quick raining wins count towards the coin cap
			{
				totalMultiplayerWinCoins += entry.getValue().getWins() * 6;
			}
		}
		
		if (totalMultiplayerWinCoins == 0)
		{
			return;
		}
		
		Integer levelSavedCoins = inventory.get(INVENTORY_ITEM_COINS_FROM_LEVELS);
		
		totalLevelCoins = levelSavedCoins == null ? 0 : levelSavedCoins;
		
		
		// A purchase counts only if its code starts with "coins_" and has a known amount. Its
		// status is not checked.
		HashMap<String, Integer> productCodeMap = UserPurchase.getCoinAmounts();
		
		for (Entry<String, UserPurchase> entry : this.purchases.entrySet())
		{
			if (entry.getValue().productCode != null && entry.getValue().productCode.indexOf("coins_") == 0 && productCodeMap.containsKey(entry.getValue().productCode))
			{
				totalPurchases += productCodeMap.get(entry.getValue().productCode);
			}
		}
		
		totalMultiplayerWinCoins += User.COINS_SANITY_CHECK_BASE;
		
		int totalCoinsAvailable = totalMultiplayerWinCoins + totalLevelCoins + totalPurchases;
		
		for (int i = 0; i < validCurrencySourcePrefs.length; i++)
		{

			String coinsItem = validCurrencySourcePrefs[i];
			int coinsInBank = getItemCount(coinsItem);
			
			if (coinsInBank > totalCoinsAvailable)
			{
				int difference = coinsInBank - totalCoinsAvailable;
				removeFromInventory(coinsItem, difference);
				addToInventory(coinsItem + "-adj", difference);
			}
		}
		
		System.out.println("Currency sanity check end: " + this.getCurrentCoinBalance() + " (max: " + totalCoinsAvailable + ")");
	}
	
	public int getInventorySize()
	{
		return inventory.size();
	}
	
	/**
	 * Raises the "name-" counter instead of lowering the item, so merges that only raise values
	 * still carry removals. With gold at 100, removing 30 sets gold- to 30 and getItemCount
	 * returns 70. The balance is checked only when inventoryCheck is set.
	 */
	public void removeFromInventory(String name, int amount)
	{
		if (inventoryCheck && getItemCount(name) < amount)
		{
			throw new RuntimeException("Trying to remove items from the inventory that we don't have");
		}
		addToInventory(name + "-", amount);
	}
	
	/**
	 * Marks the user updated only when the stored value differs from the new one.
	 */
	private void putInventoryProduct(String itemName, Integer amount)
	{
		Integer dbValue = inventory.get(itemName);
		if (dbValue == null || !dbValue.equals(amount))
		{
			inventory.put(itemName, amount);
			setUpdated();
		}
	}
	
	/**
	 * A negative amount lowers the stored count, which can go below zero.
	 */
	public void addToInventory(String name, int amount)
	{
		synchronized (this)
		{
			Integer current = inventory.get(name);
			if (current == null)
			{
				current = 0;
			}
			
			putInventoryProduct(name, current + amount);
		}
	}
	
	/**
	 * Net count: the stored value minus its "name-" counter, each treated as 0 when missing. This
	 * can be negative.
	 */
	public int getItemCount(String name)
	{
		Integer value = inventory.get(name);
		if (value == null)
		{
			value = 0;
		}
		
		Integer subtractAmount = inventory.get(name + "-");
		if (subtractAmount != null)
		{
			value -= subtractAmount;
		}
		
		return (int)value;
	}
	
	public boolean hasItem(String name)
	{
		return getItemCount(name) > 0;
	}
	
	public int getPromotionCount()
	{
		return promotions.size();
	}
	
	public boolean inventoryContainsKey(String key)
	{
		return inventory.containsKey(key);
		
	}
	
	/**
	 * Zero or negative amounts are ignored. Deductions go through deductFromCoinBalance instead.
	 */
	public void addToCoinBalance(int coinsToAdd)
	{
		if (coinsToAdd <= 0)
		{
			return;
		}
		
		if (IS_AMAZON_UNDERGROUND)
		{
			addToInventory(User.INVENTORY_ITEM_AMAZON_COINS, coinsToAdd);
		}
		else
		{
			addToInventory(User.INVENTORY_ITEM_GOLD_COINS, coinsToAdd);
		}
	}
	
	/**
	 * Checks only that the key is present, or that IS_AMAZON_UNDERGROUND is set.
	 */
	public boolean advertsHidden()
	{
		return inventoryContainsKey(INVENTORY_ITEM_ADS_HIDDEN) || IS_AMAZON_UNDERGROUND;
	}
	
	/**
	 * Status 0 marks an order as processed. Unknown orders are ignored.
	 */
	public void purchaseProcessed(String orderId)
	{
		synchronized (this)
		{
			UserPurchase purchase = this.purchases.get(orderId);
			if (purchase != null && purchase.status != 0)
			{
				purchase.status = 0;
				setUpdated();
			}
		}
	}
	
	/**
	 * A blank or unknown order id counts as not processed.
	 */
	public boolean isOrderAlreadyProcessed(String orderId)
	{
		if (StringUtils.isBlank(orderId))
		{
			return false;
		}
		
		synchronized (this)
		{
			UserPurchase purchase = this.purchases.get(orderId);
			return purchase != null && purchase.status == 0;
		}
	}
	
	/**
	 * Keeps the higher of the two ratings, with a missing local rating read as 0. A negative
	 * incoming rating for a new key is therefore not stored.
	 */
	public void mergeMultiplayerRatings(HashMap<String, Double> ratingsToMerge)
	{
		Set<Entry<String, Double>> ratings = ratingsToMerge.entrySet();
			
		for (Entry<String, Double> rating : ratings)
		{
			String ratingKey = rating.getKey();
			Double mergeRating = rating.getValue();
			double currentRating = getGameTypeRating(ratingKey);

			if (mergeRating > currentRating)
			{
				gameTypeRatings.put(ratingKey, mergeRating);
				setUpdated();
			}
		}
	}
	
	/**
	 * Merges ratings and stats by keeping the higher or merged values. update does not call this;
	 * on a CLIENT, update replaces both maps instead.
	 */
	public void mergeMultiplayerData(User user)
	{
		mergeMultiplayerRatings(user.gameTypeRatings);
		
		for (Entry<String, MultiplayerGameTypeStats> entry : user.gameTypeStats.entrySet())
		{
			mergeGameTypeStats(entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * Unlike setUpdated(), this never stamps updatedTime.
	 */
	public void setUpdated(boolean isUpdated)
	{
		if (!isUpdated)
		{
			return;
		}
		
		synchronized (this)
		{
			updated = true;
		}
	}

	/**
	 * The lock keeps mutators from changing maps while they are being written. invited_users is
	 * written only when the set is non-empty. ignoredFields is cleared at the end, so an exception
	 * part-way through leaves it set.
	 */
	@Override
	public void write(Json json) {
		synchronized (this)
		{
			JsonWriter jsonWriter = new JsonWriter(json);
			jsonWriter.setIgnoredFields(ignoredFields);

			jsonWriter.writeValue("id", id, null);
			jsonWriter.writeValue("facebook_id", facebookId, null);
			jsonWriter.writeValue("name", name, null);
			jsonWriter.writeValue("first_name", firstName, null);
			jsonWriter.writeValue("email", email, null);
			
			jsonWriter.writeHashMap("levels", levels);
			jsonWriter.writeHashMap("friends", friends);
			jsonWriter.writeHashMap("high_scores", highScores);
			jsonWriter.writeHashMap("achievements", achievements);
			jsonWriter.writeHashMap("inventory", inventory);
			jsonWriter.writeHashMap("player-ratings", gameTypeRatings);
			jsonWriter.writeHashMap("game-type-stats", gameTypeStats);
			jsonWriter.writeHashSet("reviews", reviewsLeft);
			jsonWriter.writeHashMap("promotions", promotions);
			jsonWriter.writeValue("first_played", firstPlayed);
			jsonWriter.writeValue("sync_time", syncTime, 0l);
			jsonWriter.writeValue("updated_time", updatedTime, 0l);
			jsonWriter.writeValue("last_fb_payment", lastFacebookPayment, 0l);
			jsonWriter.writeHashMap("facebook_posts", facebookPosts);
			jsonWriter.writeHashMap("purchases", purchases);
			jsonWriter.writeHashMap("gifts", gifts);
			if (invitedUserIds != null && invitedUserIds.size() > 0)
			{
				jsonWriter.writeValue("invited_users", invitedUserIds, HashSet.class, Long.class);
			}
			jsonWriter.writeValue("lives", lives, -999);
			jsonWriter.writeValue("last_used_life_time", lastUsedLifeTime, (long) -999);
			jsonWriter.writeValue("free_play", freePlayTime, (long) -1);
			jsonWriter.writeValue("language", language);
			jsonWriter.writeValue("referrer", referrer);
			jsonWriter.writeValue("name-changed", nameChanged);
			this.ignoredFields = null; // Clear ignored fields for next op
		}
	}

	/**
	 * Replaces every serialised field, including whole maps, under the lock. systemType,
	 * ignoredFields and the updated flag are left as they were. A missing first_played becomes the
	 * current time.
	 */
	@Override
	public void read(Json json, JsonValue jsonData)
	{
		synchronized (this)
		{
			id = json.readValue("id", String.class, jsonData);
			facebookId = json.readValue("facebook_id", String.class, jsonData);
			name = json.readValue("name", String.class, jsonData);
			firstName = json.readValue("first_name", String.class, jsonData);
			email = json.readValue("email", String.class, jsonData);
			levels = (HashMap<String, UserLevel>) JsonManager.readToHashMap(UserLevel.class, jsonData.get("levels"));
			friends = (HashMap<String, Long>) JsonManager.readToHashMap(long.class, jsonData.get("friends"));
			highScores = (HashMap<String, ArrayList<HighScoreEntry>>) JsonManager.readToArrayValueHashMap(ArrayList.class, HighScoreEntry.class, jsonData.get("high_scores"));
			achievements = (HashMap<String, UserAchievement>) JsonManager.readToHashMap(UserAchievement.class, jsonData.get("achievements"));
			inventory = (HashMap<String, Integer>) JsonManager.readToHashMap(Integer.class, jsonData.get("inventory"));
			gameTypeRatings = (HashMap<String, Double>) JsonManager.readToHashMap(Double.class, jsonData.get("player-ratings"));
			gameTypeStats = (HashMap<String, MultiplayerGameTypeStats>) JsonManager.readToHashMap(MultiplayerGameTypeStats.class, jsonData.get("game-type-stats"));
			reviewsLeft = JsonManager.readToHashSet(jsonData.get("reviews"));
			promotions =(HashMap<String, Promotion>) JsonManager.readToHashMap(Promotion.class, jsonData.get("promotions"));
			firstPlayed = (long) json.readValue("first_played", long.class, TimeUtils.millis(), jsonData);
			syncTime= (long) json.readValue("sync_time", long.class, (long)0, jsonData);
			updatedTime = (long) json.readValue("updated_time", long.class, (long)0, jsonData);
			lastFacebookPayment = (long) json.readValue("last_fb_payment", long.class, (long)0, jsonData);
			facebookPosts = (HashMap<String, UserPost>) JsonManager.readToHashMap(UserPost.class, jsonData.get("facebook_posts"));
			purchases = (HashMap<String, UserPurchase>) JsonManager.readToHashMap(UserPurchase.class, jsonData.get("purchases"));
			gifts = (HashMap<String, UserGift>) JsonManager.readToHashMap(UserGift.class, jsonData.get("gifts"));
			invitedUserIds = JsonManager.readToHashSet(jsonData.get("invited_users"));
			lives = (int) json.readValue("lives", Integer.class, -999, jsonData);
			lastUsedLifeTime = (long) json.readValue("last_used_life_time", long.class, (long) -999, jsonData);
			freePlayTime = (long) json.readValue("free_play", long.class, (long) -1, jsonData);
			language = json.readValue("language", String.class, jsonData);
			referrer = json.readValue("referrer", String.class, jsonData);
			nameChanged = json.readValue("name-changed", Boolean.class, false, jsonData);
			
			// A profile that has a facebookId but a blank id takes the facebookId as its id.
			if (StringUtils.isBlank(this.id) && !StringUtils.isBlank(this.facebookId))
			{
				this.id = this.facebookId;
			}
		}
	}
}

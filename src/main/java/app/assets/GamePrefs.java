package app.assets;

import com.badlogic.gdx.Application;
import com.brarito.milelia.MileLiaGame;

import json.objects.request.SyncRequest;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Preferences facade for settings game stores in {@link Preferences}
 */
@SuppressWarnings("unused")
public class GamePrefs
{
	/**
	 * Loaded at class initialisation, so Gdx.app must be set before GamePrefs is
	 * first used.
	 */
	public static final Preferences prefs = loadPreferences();
	
	public static Preferences getPreferences()
	{
    	return prefs;
	}

	public static Preferences loadPreferences()
	{
		return Gdx.app.getPreferences("MileLiaPrefs");
	}

	public static void flushPrefs()
	{
		try
		{
			prefs.flush();
		}
		catch (Exception ex)
		{
			// A failed flush is reported and shown to the player. It is not rethrown to the
			// caller.
			MileLiaGame.reportError(ex, true);
			MileLiaGame.showErrorMessage(MileLiaGame.getString("Unable_to_save_data"));
		}
	}

	public static void setLastName(String lastName) {
		GamePrefs.prefs.putString("LastName", lastName);
		GamePrefs.flushPrefs();
	}

	public static String getLastName() {
		String lastName = GamePrefs.prefs.getString("LastName", MileLiaGame.getString("Enter_Name"));
		// A blank or whitespace-only name is replaced with the localised prompt, and the prompt is
		// saved.
		if ((lastName == null) || (lastName.trim().equals(""))) {
			lastName = MileLiaGame.getString("Enter_Name");
			setLastName(lastName);
		}
		return lastName;
	}

	public static void setFacebookName(String facebookName) {
		// A null name is ignored and the stored name is kept.
		if (facebookName == null) {
			return;
		}
		GamePrefs.prefs.putString("FACEBOOK_NAME", facebookName);
		GamePrefs.flushPrefs();
	}

	public static String getFacebookName() {
		return GamePrefs.prefs.getString("FACEBOOK_NAME", null);
	}

	public static void setFacebookFirstName(String firstName) {
		if (firstName != null) {
			GamePrefs.prefs.putString("FACEBOOK_FIRST_NAME", firstName);
			GamePrefs.flushPrefs();
		}
	}

	public static String getFacebookFirstName() {
		return GamePrefs.prefs.getString("FACEBOOK_FIRST_NAME", MileLiaGame.getString("Player"));
	}

	public static int getFacebookConnectDialogCount() {
		// Returns 10 when no value has been stored yet.
		return GamePrefs.prefs.getInteger("SHOWN_FACEBOOK_CONNECT_DIALOG", 10);
	}

	public static void incrementFacebookConnectDialogCount() {
		// Stores the unlocked level count plus 10 instead of adding one. For example, 7 unlocked
		// levels store 17.
		GamePrefs.prefs.putInteger("SHOWN_FACEBOOK_CONNECT_DIALOG", MileLiaGame.getLevels().getLevelsCompleted() + 10);
		GamePrefs.flushPrefs();
	}

	public static int getUserVersion() {
		// If nothing is stored, the default is 2 on WebGL and 1 elsewhere.
		return getIntOrDefault("USER_VERSION", Gdx.app.getType() == Application.ApplicationType.WebGL ? 2 : 1);
	}

	public static void setUserVersion(int version) {
		putIntValue("USER_VERSION", version);
	}

	public static boolean useBanners() {
		return GamePrefs.prefs.getBoolean("LAST_AD_WAS_INTERSTITIAL", true);
	}

	public static void setAdShowing(boolean lastAdWasInterstitial) {
		GamePrefs.prefs.putBoolean("LAST_AD_WAS_INTERSTITIAL", lastAdWasInterstitial);
		GamePrefs.flushPrefs();
	}

	public static void setMultiplayerTutorialShown()
	{
		GamePrefs.prefs.putBoolean("multiplayer-tutorial-shown", true);
		GamePrefs.flushPrefs();
	}

	public static boolean isMultiplayerTutorialShown()
	{
		return GamePrefs.prefs.getBoolean("multiplayer-tutorial-shown");
	}

	public static boolean areAdsHidden() {
		// Ads count as hidden if either the preference or the profile says so.
		return getBooleanOrDefault("ADS_HIDDEN", false) || MileLiaGame.getSaveData().getProfile().advertsHidden();
	}

	/**
	 * Stores whether adverts are hidden and, if so, adds the ads hidden item to the inventory
	 */
	public static void setAdvertsRemoved(boolean value)
	{
		putBooleanValue("ADS_HIDDEN", value);
		// Setting false clears only the preference. The inventory item stays, so areAdsHidden may
		// still return true.
		if (value) MileLiaGame.getSaveData().getProfile().addToInventory("INVENTORY_ITEM_ADS_HIDDEN", 1);
	}

	/**
	 * @return Free play end time stored in the preferences
	 */
	public static long getFreePlayEndTime() {
		return getLongOrDefault("FREEPLAY_24", 0);
	}

	/**
	 * Sets free play to end the given number of hours from now
	 */
	public static void addFreePlayHours(int hours) {
		// The long literals keep the product in long arithmetic. 24 hours gives 86,400,000 ms.
		MileLiaGame.getSaveData().getProfile().setFreePlayTime(TimeUtils.millis() + hours * 60l * 60l * 1000l);
		MileLiaGame.getSaveData().sync(SyncRequest.SyncOption.ALL);
	}

	/**
	 * If the user file has no free play time, the one stored in the preferences is copied into it
	 * @return true if in free play mode
	 */
	public static boolean updateFreePlayTime(boolean mustAllowRewardedAds) {
		long freePlayEndTime = MileLiaGame.getSaveData().getProfile().getFreePlayTime();
		// -1 means the profile has no free play time. The preference default of 0 then marks free
		// play as already ended.
		if (freePlayEndTime == -1) {
			// there is no freeplay time in the file so get it from prefs and put it in the user file
			MileLiaGame.getSaveData().getProfile().setFreePlayTime(GamePrefs.getFreePlayEndTime());
			MileLiaGame.getSaveData().sync(SyncRequest.SyncOption.ALL);
			freePlayEndTime = MileLiaGame.getSaveData().getProfile().getFreePlayTime();
		}
		long now = TimeUtils.millis();

		long maxTimeAhead = 24l * 60l * 60l * 1000l;
		// This caps the stored end to 24 hours from now. The result below still uses the value
		// read before the cap.
		if (freePlayEndTime > now + maxTimeAhead) {
			// if the end of free play is more than 24 hours ahead, set it to 24 hours from now
			addFreePlayHours(24);
		}
		// A player with unlimited lives (a current promotion) plays free unless rewarded ads must be allowed.
		return (freePlayEndTime > now || (!mustAllowRewardedAds && MileLiaGame.getSaveData().isRegistered()));
	}
	
	public static int incrementGameCounter()
	{
		int gameCounter = getGameCounter() + 1;
		putIntValue("GAME_COUNTER", gameCounter);
		return gameCounter;
	}

	public static int incrementHateAdsCount()
	{
		int hateAdsCount = GamePrefs.prefs.getInteger("DO_YOU_HATE_ADS_COUNT", 0);
		GamePrefs.prefs.putInteger("DO_YOU_HATE_ADS_COUNT", hateAdsCount + 1);
		GamePrefs.flushPrefs();
		// Returns the count before the increment, so the first call returns 0.
		return hateAdsCount;
	}
	
	public static void resetHateAdsCount()
	{
		GamePrefs.prefs.putInteger("DO_YOU_HATE_ADS_COUNT", 0);
		GamePrefs.flushPrefs();
	}
	
	public static int getGameCounter()
	{
		return getIntOrDefault("GAME_COUNTER", 0);
	}

	public static void setPlayServicesName(String playerName) {
		GamePrefs.prefs.putString("PLAY_SERVICES_NAME", playerName);
		GamePrefs.flushPrefs();
	}

	public static void setReviewCounter(int timesShownReview) {
		GamePrefs.prefs.putInteger("REVIEW_COUNTER", timesShownReview);
		GamePrefs.flushPrefs();
	}

	public static int getReviewCounter() {
		return GamePrefs.prefs.getInteger("REVIEW_COUNTER", 0);
	}

	/**
	 * Decrements the review counter
	 * @return true if a review should now be requested
	 */
	public static boolean decrementReviewCounter()
	{
		// Starts from 5 when unset, although getReviewCounter reports 0 then. Calls return false
		// four times and true on the fifth, when the stored value read is 1. The counter keeps
		// falling below zero.
		int reviewCounter = getIntOrDefault("REVIEW_COUNTER", 5);
		GamePrefs.prefs.putInteger("REVIEW_COUNTER", reviewCounter - 1);
		GamePrefs.flushPrefs();
		return (reviewCounter <= 1) && MileLiaGame.getGameServices().canRequestReview();
	}

	public static boolean getBooleanOrDefault(String key, boolean defaultValue) {
		boolean value = false;
		try {
			value = GamePrefs.prefs.getBoolean(key, defaultValue);
		}  catch (Exception e) {
			// If reading throws, the default is written back and returned.
			putBooleanValue(key, defaultValue);
			value = defaultValue;
		}
		return value;
	}

	public static void putBooleanValue(String key, boolean value) {
		GamePrefs.prefs.putBoolean(key, value);
		GamePrefs.flushPrefs();
	}

	public static int getIntOrDefault(String key, int defaultValue) {
		int value = 0;
		try {
			value = GamePrefs.prefs.getInteger(key, defaultValue);
		}  catch (Exception e) {
			putIntValue(key, defaultValue);
			value = defaultValue;
		}
		return value;
	}

	public static void putIntValue(String key, int value) {
		GamePrefs.prefs.putInteger(key, value);
		GamePrefs.flushPrefs();
	}

	public static long getLongOrDefault(String key, long defaultValue) {
		long value = 0;
		try {
			value = GamePrefs.prefs.getLong(key, defaultValue);
		}  catch (Exception e) {
			putLongValue(key, defaultValue);
			value = defaultValue;
		}
		return value;
	}


	public static void setLastSettingsSync() {
		GamePrefs.prefs.putLong("LAST_SETTINGS_SYNC", TimeUtils.millis());
		GamePrefs.flushPrefs();
	}

	public static long getLastSettingsSync() {
		return GamePrefs.prefs.getLong("LAST_SETTINGS_SYNC", 0);
	}

	public static void putLongValue(String key, long value) {
		GamePrefs.prefs.putLong(key, value);
		GamePrefs.flushPrefs();
	}

	public static boolean hasFacebookName() {
		// Checks the first-name key, which setFacebookFirstName writes, not FACEBOOK_NAME.
		return GamePrefs.prefs.contains("FACEBOOK_FIRST_NAME");
	}

}

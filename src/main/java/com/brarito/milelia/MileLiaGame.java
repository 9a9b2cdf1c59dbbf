/*
 * Holds the game's process-wide state in static fields and exposes it through static getters,
 * while the instance receives the libGDX lifecycle callbacks. The constructor stores the platform
 * services it is given, resets the static managers and points BaseRequest at the server; create()
 * then records the screen size and opens the loading screen. Levels, the language manager, the
 * dictionary and the achievement manager are built on first get, and setting them to null forces a
 * rebuild, which is how resetGame and clearLevels work. Localised text comes from one I18NBundle
 * loaded by loadBundle. Notification messages are routed by their type to a screen chosen by which
 * screen is current.
 */
package com.brarito.milelia;

import assets.Assets;
import app.assets.BuildFlags;
import app.assets.SoundManager;
import app.control.DialogFilter;
import app.control.FrameListener;
import app.game.GameSession;
import app.level.letters.WordListManager;
import app.screens.BaseMultiplayerScreen;
import app.screens.DialogScreen;
import app.screens.GameScreen;
import app.screens.InviteFriendsScreen;
import app.screens.LoadingScreen;
import app.screens.MultiplayerMenuScreen;
import app.social.SessionListener;
import app.social.SocialProvider;
import app.social.SocialSession;
import app.text.GdxUtils;
import app.text.ShaderSet;
import app.textcache.DynamicTextureCache;
import app.user.SocialCache;
import app.user.UserManager;

import achievements.AchievementManager;

import codec.Encoding;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.solvetor.language.ILocalisation;
import com.brarito.adverts.AdvertsManager;
import com.brarito.control.IconDialog;
import com.brarito.control.VersionErrorDialog;
import com.brarito.iap.IIapManager;
import com.brarito.iap.StoreList;
import com.brarito.levels.Level;
import com.brarito.levels.Levels;
import com.brarito.social.FacebookSyncManager;
import com.brarito.wordLists.DictionaryManager;
import com.brarito.milelia.screens.BaseScreen;
import com.brarito.milelia.screens.MainMenuScreen;

import util.StringUtils;

import services.Analytics;
import services.CrashReporter;
import app.platform.PlatformServices;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import json.objects.request.BaseRequest;
import json.objects.storage.User;

import app.bridge.PlatformBridge;

import engine.BaseGame;
import com.badlogic.gdx.Gdx;

import fonts.FontCache;

import milelia.multiplayer.MileLiaMultiplayerClient;

import com.badlogic.gdx.files.FileHandle;

import app.device.PreferenceSettings;

/**
 * Most state here is static and reached through instance, so getters that read instance fields
 * throw NullPointerException if called before the first constructor runs.
 */
public class MileLiaGame extends BaseGame
{
	public static DictionaryManager s_dictionary;
	public static I18NBundle s_bundle;
	public static PlatformServices platformServices;

	/**
	 * Set true by create and resume, and false by pause and by dispose (only for the current
	 * instance).
	 */
	public static boolean inForeground;
	/**
	 * Assigned in the constructor and again in create, so the most recently built game object is
	 * the one every static getter uses.
	 */
	public static MileLiaGame instance;
	public static WordListManager localisationManager;
	public static GameSession settings;
	public static PlatformBridge session;
	public static SoundManager resources;
	public static SocialCache playerState;
	public static UserManager playerData;
	/**
	 * Holds an AchievementManager despite its name; getAchievementManager fills it on demand and
	 * resetGame drops it.
	 */
	public static AchievementManager storeManager;
	public static Levels levels;
	public static TestType testType = TestType.NONE;
	public static String assetPath = "";
	/**
	 * Keyed by Arrays.hashCode of the stack frames; it is static and never cleared, so it lasts as
	 * long as the process.
	 */
	public static HashSet<Integer> reportedErrors = new HashSet<Integer>();

	/**
	 * Null until setUserKey; hasValidUserKey treats a null key as valid.
	 */
	public String userKey;
	/**
	 * One-shot flag shared by getString and getFormattedString, so only the first failed lookup
	 * reaches the crash reporter; nothing shown resets it.
	 */
	public boolean errorLogged = false;

	/**
	 * Passed to the social provider by registerConnectionListener, so session results arrive in
	 * ConnectionHandler.
	 */
	public SessionListener connectionListener = new ConnectionHandler();

	public SocialSession platformHandler;
	public IIapManager iapManager;
	public CrashReporter crashReporter;
	public Analytics analytics;
	public DynamicTextureCache textureCache;
	public SocialProvider facebook;

	public Assets assets;

	public AdvertsManager advertsManager;

	public ShaderSet shaders;

	public Array<FrameListener> listeners = new Array<FrameListener>();

	/**
	 * Handed unchanged to the LoadingScreen that create opens.
	 */
	public HashMap launchParams;

	public MileLiaGame(GameSession settings, SocialSession platformHandler,
						 IIapManager iapManager, CrashReporter crashReporter,
						 SocialProvider facebook, PlatformBridge session, PlatformServices platformServices,
						 Analytics analytics, HashMap launchParams)
	{
		this.launchParams = launchParams;
		Encoding.initialized = true;
		User.inventoryCheck = !isLoggingEnabled() || isDesktop();

		// Drops any multiplayer client left over from an earlier game object before this one takes
		// over the statics.
		MileLiaMultiplayerClient.disposeInstance();
		// Must come before the writes below, which go through instance rather than this.
		instance = this;
		listeners.clear();
		MileLiaGame.settings = settings;
		instance.platformHandler = platformHandler;
		instance.iapManager = iapManager;
		instance.crashReporter = crashReporter;
		instance.facebook = facebook;
		MileLiaGame.session = session;
		MileLiaGame.platformServices = platformServices;
		instance.analytics = analytics;

		instance.assets = new Assets();
		instance.advertsManager = new AdvertsManager();

		resources = new SoundManager();
		playerState = new SocialCache();
		// Registers the social cache as the first frame listener of this instance.
		listeners.add(playerState);
		playerData = new UserManager();
		// These statics outlive a game object, so they are nulled here to make the lazy getters
		// build fresh objects instead of reusing ones tied to an earlier instance.
		storeManager = null;
		levels = null;
		instance.textureCache = new DynamicTextureCache();
		s_dictionary = null;
		instance.shaders = new ShaderSet();
		// Must stay after settings is assigned: getDefaultUrl can reach getServerUrl, which reads
		// getSettings for the override.
		BaseRequest.URL = getDefaultUrl();
	}

	public static String getAssetPath()
	{
		return assetPath;
	}

	public static Analytics getAnalytics()
	{
		return instance.analytics;
	}

	public static Array<FrameListener> getListeners()
	{
		return instance.listeners;
	}

	public static PlatformBridge getPlatform()
	{
		return session;
	}

	public static IIapManager getIapManager()
	{
		return instance.iapManager;
	}

	public static boolean isLoggingEnabled()
	{
		return true;
	}

	public static Levels getLevels()
	{
		if(levels == null)
		{
			levels = new Levels();
		}
		return levels;
	}

	public static ILocalisation getLocalisation()
	{
		return getLanguageManager().getLanguage().asLocalisation();
	}

	public static int getVersionCode()
	{
		return 190;
	}

	public static SocialSession getGameServices()
	{
		return instance.platformHandler;
	}

	public static ShaderSet getShaders()
	{
		return instance.shaders;
	}

	public static SoundManager getSounds()
	{
		return resources;
	}

	/**
	 * Returns "" before any bundle is loaded, but returns the id itself when the bundle throws for
	 * a key.
	 */
	public static String getString(String id)
	{
		try
		{
			if(s_bundle == null)
			{
				return "";
			}
			return s_bundle.get(id);
		}
		catch(RuntimeException exception)
		{
			if(!isLoggingEnabled())
			{
				Gdx.app.debug("Error", "Unable to find string: " + id);
				throw exception;
			}
			else
			{
				// Later failures are not reported, but each one still returns its id; for example,
				// a missing "Error" key shows the text Error.
				if(!instance.errorLogged)
				{
					instance.crashReporter.report(exception);
					instance.errorLogged = true;
				}
			}
			return id;
		}
	}

	public static TestType getTestType()
	{
		return testType;
	}

	public static DynamicTextureCache getTextureCache()
	{
		return instance.textureCache;
	}

	public static UserManager getPlayerData()
	{
		return playerData;
	}

	public static SocialCache getPlayerState()
	{
		return playerState;
	}

	public static WordListManager getLanguageManager()
	{
		if(localisationManager == null)
		{
			localisationManager = new WordListManager();
		}
		return localisationManager;
	}

	/**
	 * The first matching screen type wins, so an invite that arrives while the invite screen is
	 * already open is dropped, and one that arrives mid-game goes to the end-game dialog instead
	 * of switching screens.
	 */
	public static void showInvite(HashMap<String, String> message)
	{
		BaseScreen screen = getCurrentScreen();
		if(screen == null)
		{
			return;
		}
		if(screen instanceof InviteFriendsScreen)
		{
			return;
		}
		if(screen instanceof GameScreen)
		{
			MileLiaMultiplayerClient.showEndCurrentGameDialog(message, (GameScreen)screen);
			return;
		}
		if(screen instanceof BaseMultiplayerScreen)
		{
			screen.transitionTo(new InviteFriendsScreen(message));
			return;
		}
		screen.transitionTo(new MainMenuScreen(true, message));
	}

	/**
	 * A null message, a missing type or an unknown type is ignored without any feedback.
	 */
	public static void handleNotification(HashMap<String, String> message)
	{
		if(message == null)
		{
			return;
		}
		String toastType = message.get("type");
		if(toastType == null)
		{
			return;
		}
		else if(toastType.equals("multiplayer-invite"))
		{
			showInvite(message);
		}
		else if(toastType.equals("player-waiting"))
		{
			handlePlayerWaiting(message);
		}
	}

	/**
	 * Mirrors showInvite, except that an open multiplayer menu handles the message in place
	 * instead of being replaced.
	 */
	public static void handlePlayerWaiting(HashMap<String, String> message)
	{
		BaseScreen screen = getCurrentScreen();
		if(screen == null)
		{
			return;
		}
		if(screen instanceof MultiplayerMenuScreen)
		{
			((MultiplayerMenuScreen) screen).handleServerMessage(message);
			return;
		}
		if(screen instanceof GameScreen)
		{
			MileLiaMultiplayerClient.showEndCurrentGameDialog(message, (GameScreen) screen);
			return;
		}
		if(screen instanceof BaseMultiplayerScreen)
		{
			screen.transitionTo(new MultiplayerMenuScreen(message));
			return;
		}
		screen.transitionTo(new MainMenuScreen(true, message));
	}

	public static boolean isInForeground()
	{
		return inForeground;
	}

	public static boolean isAmazonStore()
	{
		return false;
	}

	public static boolean isKindleBuild()
	{
		return false;
	}

	public static boolean isDesktop()
	{
		// Goes through getPlatformType, so it reports true before Gdx.app exists.
		return getPlatformType() == ApplicationType.Desktop || getPlatformType() == ApplicationType.HeadlessDesktop;
	}

	public static boolean isTablet()
	{
		return false;
	}

	public static boolean hasValidUserKey()
	{
		// True while there is no instance or no key yet; only a key that has been set is checked,
		// against the platform's name.
		return instance == null || instance.userKey == null || StringUtils.isValidKey(session.getPlatformName(), instance.userKey);
	}

	public static boolean isTouchEnabled()
	{
		return true;
	}

	public static boolean isDebugMode()
	{
		return false;
	}

	/**
	 * While set, screens keep rendering continuously even when nothing moves.
	 */
	public static boolean continuousRenderingForced = false;

	public static boolean isContinuousRenderingForced()
	{
		return continuousRenderingForced;
	}

	/**
	 * The render indicator is a debug aid, so it shows only in debug mode.
	 */
	public static boolean isRenderIndicatorHidden()
	{
		return !isDebugMode();
	}

	public static boolean isPlatformSupported()
	{
		return true;
	}

	public static void loadBundle(FileHandle baseFileHandle, Locale locale)
	{
		// The libGDX simple formatter fills {0}-style placeholders without
		// java.text.MessageFormat's quoting and formatting rules, and it applies to every format
		// call on the bundle.
		I18NBundle.setSimpleFormatter(true);
		s_bundle = I18NBundle.createBundle(baseFileHandle, locale);
		FontCache.clear();
	}

	public static void reloadLocalisation()
	{
		// The locale is built from the stored language preference, and I18NBundle picks the most
		// specific properties file for it, falling back to the base file.
		loadBundle(Gdx.files.internal(MileLiaGame.getAssetPath() + "Local/Local"), new Locale(PreferenceSettings.getLanguage()));
	}

	/**
	 * Everything runs inside one try, so a failure while reporting is only printed and never
	 * reaches the caller.
	 */
	public static void reportError(Throwable exception, boolean logCrash)
	{
		try
		{
			exception.printStackTrace();
			// logException calls Gdx.app directly, so it is skipped when no application exists
			// yet.
			if(Gdx.app != null)
			{
				logException(exception);
			}
			// Each distinct stack trace is only reported once
			if(logCrash && instance != null && !reportedErrors.contains(Arrays.hashCode(exception.getStackTrace())))
			{
				reportedErrors.add(Arrays.hashCode(exception.getStackTrace()));
				// The analytics event needs settings for the build name; it is the build name, a
				// CRLF, and then the trace text.
				if(MileLiaGame.getAnalytics() != null && MileLiaGame.getSettings() != null)
				{
					MileLiaGame.getAnalytics().logEvent("Build: " + MileLiaGame.getSettings().getBuildName() + "\r\n" + StringUtils.stackTrace(exception, MileLiaGame.getPlatform().getPlatformName()));
				}
				if(MileLiaGame.getCrashReporter() != null)
				{
					MileLiaGame.getCrashReporter().report(exception);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void addListener(FrameListener listener)
	{
		instance.listeners.add(listener);
	}

	/**
	 * WebGL builds log at debug level and all others at error level; both paths read session, so
	 * the platform bridge must already be set.
	 */
	public static void logException(Throwable ex)
	{
		if(isLoggingEnabled() && getPlatformType() == ApplicationType.WebGL)
		{
			Gdx.app.debug(ex.getMessage(), StringUtils.stackTrace(ex, session.getPlatformName()));
		}
		else
		{
			Gdx.app.error(ex.getMessage(), StringUtils.stackTrace(ex, session.getPlatformName()));
		}
	}

	public static boolean isTrialVersion()
	{
		return false;
	}

	/**
	 * The order matters: the bundle and language are reloaded first, store items are rebuilt, then
	 * the achievement manager and levels are dropped before loadUserAndLevels runs, so the next
	 * getLevels call creates a new Levels.
	 */
	public static void resetGame()
	{
		reloadLocalisation();
		getLanguageManager().selectLanguage(PreferenceSettings.getLanguage());
		StoreList.loadItems(true);
		MileLiaGame.storeManager = null;
		clearLevels();
		MainMenuScreen.loadUserAndLevels();
		FontCache.clear();
	}

	public static void exitApplication()
	{
		// Set before Gdx.app.exit so isExiting already reads true during the shutdown callbacks.
		exiting = true;
		Gdx.app.exit();
	}

	public static void clearLevels()
	{
		MileLiaGame.levels = null;
	}

	public static void registerConnectionListener()
	{
		getFacebook().requestSession(instance.connectionListener);
	}

	public static void setUserKey(String userKey)
	{
		instance.userKey = userKey;
	}

	public static boolean isFreeVersion()
	{
		return false;
	}

	public static boolean isAccountSynced()
	{
		return getSettings().isLoggingEnabled();
	}

	/**
	 * Unlike getString there is no null check; before loadBundle the call throws
	 * NullPointerException, which is a RuntimeException, so it is handled like a missing key and
	 * the id is returned.
	 */
	public static String getFormattedString(String id, Object... args)
	{
		try
		{
			return s_bundle.format(id, args);
		}
		catch(RuntimeException exception)
		{
			if(!isLoggingEnabled())
			{
				Gdx.app.debug("Error", "Unable to find string: " + id);
				throw exception;
			}
			else
			{
				if(!instance.errorLogged)
				{
					instance.crashReporter.report(exception);
					instance.errorLogged = true;
				}
			}
			return id;
		}
	}

	public static boolean shouldShowAds()
	{
		// Ads show only when the local user has not hidden them and the settings report
		// needsPermissions.
		return !getPlayerState().getLocalUser().advertsHidden() && getSettings().needsPermissions();
	}

	public static AchievementManager getAchievementManager()
	{
		if(MileLiaGame.storeManager == null)
		{
			MileLiaGame.storeManager = new AchievementManager();
		}
		return MileLiaGame.storeManager;
	}

	/**
	 * Returns null, creating no dialog, unless the current screen is a DialogScreen.
	 */
	public static IconDialog showErrorDialog(String message)
	{
		if(!(instance.getScreen() instanceof DialogScreen))
		{
			return null;
		}
		return IconDialog.create(instance.assets.error, getString("Error"), message, IconDialog.IconLayout.LEFT, 0.85f, true, true);
	}

	public static AdvertsManager getAdvertsManager()
	{
		return instance.advertsManager;
	}

	public static void showErrorMessage(String text)
	{
		showErrorDialogWithCallback(text, null);
	}

	public static CrashReporter getCrashReporter()
	{
		return instance.crashReporter;
	}

	public static void showErrorDialogWithCallback(String text, DialogFilter filter)
	{
		// The message is dropped silently on a loading screen, on a screen that is not a
		// DialogScreen, or before the error icon asset exists, and in those cases the filter is
		// never used.
		if(!(instance.getScreen() instanceof DialogScreen) || instance.getScreen() instanceof LoadingScreen)
		{
			return;
		}
		if(instance.assets.error != null)
		{
			IconDialog.postShow(instance.assets.error, getString("Error"), text, IconDialog.IconLayout.LEFT, 0.85f, true, true, filter);
		}
	}

	/**
	 * A non-blank server URL override is used directly as the server URL. A null settings object or
	 * a blank override falls back to the built-in address.
	 */
	public static String getServerUrl()
	{
		if(getSettings() == null || StringUtils.isBlank(getSettings().getServerUrlOverride()))
		{
			return "http://192.168.1.69:8080/";
		}
		else
		{
			return getSettings().getServerUrlOverride();
		}
	}

	public static void closeCurrentOverlay()
	{
		// Shows the incorrect-version dialog on the current dialog screen and does nothing when
		// there is none.
		if(getCurrentGameScreen() != null)
		{
			VersionErrorDialog.showIncorrectVersion(getCurrentGameScreen());
		}
	}

	public static String getDefaultUrl()
	{
		// Web builds use getServerUrl, which is either the settings override or the built-in
		// address, while every other build uses the fixed remote address.
		if(isLocalHost())
		{
			return getServerUrl();
		}
		else
		{
			return "https://game-server.example/";
		}
	}

	public static Boolean hasLocalisedString(String path)
	{
		try
		{
			// False for a missing bundle, a blank value, or a key the bundle throws for.
			return s_bundle != null && !StringUtils.isBlank(s_bundle.get(path));
		}
		catch (RuntimeException e)
		{
			return false;
		}
	}

	/**
	 * Reports Desktop while Gdx.app is null, so this call is usable before the application
	 * exists.
	 */
	public static ApplicationType getPlatformType()
	{
		if(Gdx.app == null)
		{
			return ApplicationType.Desktop;
		}
		return Gdx.app.getType();
	}

	public static boolean isTestServer()
	{
		return BuildFlags.isMobilePlatform;
	}

	public static PlatformServices getPlatformServices()
	{
		return platformServices;
	}

	public static boolean isLocalHost()
	{
		return BuildFlags.isWebPlatform;
	}

	public static Assets getAssets()
	{
		return instance.assets;
	}

	public static Assets getNinePatches()
	{
		return getAssets();
	}

	/**
	 * Returns null when there is no instance or the active screen is not a BaseScreen; the
	 * notification routers treat that as "ignore".
	 */
	public static BaseScreen getCurrentScreen()
	{
		if(instance == null)
		{
			return null;
		}

		if(instance.getScreen() instanceof BaseScreen)
		{
			return (BaseScreen) instance.getScreen();
		}
		return null;
	}

	public static DialogScreen getCurrentGameScreen()
	{
		if(instance == null)
		{
			return null;
		}
		if(instance.getScreen() instanceof DialogScreen)
		{
			return (DialogScreen)instance.getScreen();
		}
		return null;
	}

	public static GameSession getSettings()
	{
		return settings;
	}

	public static DictionaryManager getDictionary()
	{
		if(s_dictionary == null)
		{
			s_dictionary = new DictionaryManager();
		}
		return s_dictionary;
	}

	// The names the rest of the game uses for the singletons above. The local user, its friends
	// and its sync are all held by the SocialCache.

	public static SocialCache getSocialCache()
	{
		return playerState;
	}

	public static SocialCache getCurrentSession()
	{
		return playerState;
	}

	public static SocialCache getSocialManager()
	{
		return playerState;
	}

	public static SocialCache getStorage()
	{
		return playerState;
	}

	public static SocialCache getSaveData()
	{
		return playerState;
	}

	public static SocialCache getProfile()
	{
		return playerState;
	}

	public static SocialCache getProfileManager()
	{
		return playerState;
	}

	public static SocialCache getPlayerProfile()
	{
		return playerState;
	}

	public static SocialCache getAccount()
	{
		return playerState;
	}

	public static SocialCache getIdentity()
	{
		return playerState;
	}

	public static SocialCache getUserCache()
	{
		return playerState;
	}

	public static SocialCache getUserInfo()
	{
		return playerState;
	}

	public static SocialCache getUserStore()
	{
		return playerState;
	}

	public static UserManager getAccountCreator()
	{
		return playerData;
	}

	/**
	 * FacebookSyncManager keeps its own singleton, which the constructor does not reset.
	 */
	public static FacebookSyncManager getSyncStatus()
	{
		return FacebookSyncManager.getInstance();
	}

	public static SocialProvider getFacebook()
	{
		return instance.facebook;
	}

	public static WordListManager getAlphabet()
	{
		return getLanguageManager();
	}

	public static Levels getLevelManager()
	{
		return getLevels();
	}

	public static Levels getLoader()
	{
		return getLevels();
	}

	public static Analytics getEventManager()
	{
		return getAnalytics();
	}

	/**
	 * The level the player is on.
	 */
	public Level getCurrentLevel()
	{
		return getLevels().getCurrentLevel();
	}

	public static MileLiaGame getFacade()
	{
		return instance;
	}

	/**
	 * True while the game is in the foreground.
	 */
	public boolean isActive()
	{
		return inForeground;
	}

	/**
	 * True once exitApplication has been called.
	 */
	public boolean isExiting()
	{
		return exiting;
	}

	/**
	 * Static and never reset by the constructor, so once set it stays true for any later game
	 * object.
	 */
	public static boolean exiting = false;

	public static boolean isInBackground()
	{
		return !inForeground;
	}

	public static boolean isRelease()
	{
		return !isDebugMode();
	}

	public static String getText(String id)
	{
		return getString(id);
	}

	public static String translate(String id)
	{
		return getString(id);
	}

	public static String localize(String id)
	{
		return getString(id);
	}

	/**
	 * A call with just an id resolves to the one-argument getString, because Java prefers the
	 * fixed-arity overload, so only calls with arguments are formatted.
	 */
	public static String getString(String id, Object... args)
	{
		return getFormattedString(id, args);
	}

	public static String formatString(String id, Object... args)
	{
		return getFormattedString(id, args);
	}

	public static String translateFormat(String id, Object... args)
	{
		return getFormattedString(id, args);
	}

	public static void report(Throwable exception, boolean logCrash)
	{
		reportError(exception, logCrash);
	}

	public static void reportException(Throwable exception, boolean logCrash)
	{
		reportError(exception, logCrash);
	}

	/**
	 * The store items were rebuilt, so the screen is drawn again to show them.
	 */
	public static void onStoreItemsLoaded()
	{
		GdxUtils.requestRendering();
	}

	@Override
	public void dispose()
	{
		Gdx.app.debug("Multiplayer", "Dispose");
		// An older instance disposed after a newer one has taken over must not mark the newer one
		// as backgrounded.
		if(instance == this)
		{
			MileLiaGame.inForeground = false;
		}
		// Ads are destroyed before the base teardown, and game assets are cleared after it.
		advertsManager.destroyAds();
		super.dispose();
		assets.clearGame();
	}

	@Override
	public void pause()
	{
		Gdx.app.debug("Multiplayer", "Pause");
		MileLiaGame.inForeground = false;
		// The texture cache is only cleared once text styles exist. Pause and resume both clear
		// it.
		if(instance.assets.textStyles != null)
		{
			MileLiaGame.getTextureCache().clear();
		}
		advertsManager.onPause();
		super.pause();
	}

	@Override
	public void resume()
	{
		// The base resume runs before the foreground flag is set, the reverse of pause, which
		// clears the flag first.
		super.resume();
		MileLiaGame.inForeground = true;
		Gdx.app.debug("Multiplayer", "Resume");
		if(instance.assets.textStyles != null)
		{
			MileLiaGame.getTextureCache().clear();
		}
		advertsManager.onResume();
	}

	@Override
	public void resize(int width, int height)
	{
		// create records the starting size, so a resize call that reports that same size returns
		// early and does not reload ads.
		if(LayoutManager.getWidth() == width && LayoutManager.getHeight() == height)
		{
			return;
		}
		super.resize(width, height);
		advertsManager.reloadAds();
	}

	@Override
	public void create()
	{
		// Re-assigned here because the constructor may have been followed by another construction,
		// and the object libGDX starts is the one that must be current.
		MileLiaGame.instance = this;
		MileLiaGame.inForeground = true;
		LayoutManager.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Gdx.app.debug("Multiplayer", "Game Created");
		// In NO_GRAPHICS runs no screen is set, so getCurrentScreen returns null and notifications
		// are ignored.
		if(getTestType() == TestType.NONE)
		{
			setScreen(new LoadingScreen(launchParams));
		}
	}

	public enum TestType
	{
		NONE,
		NO_GRAPHICS
	}

	/**
	 * An inner class, so each handler belongs to the game object that created it.
	 */
	public class ConnectionHandler implements SessionListener
	{
		@Override
		public void onConnected()
		{
			// A successful session starts a sync of all social data.
			FacebookSyncManager.syncAll();
		}

		@Override
		public void onError(String message)
		{
			// Blank errors are ignored; otherwise the localised "Connection_failed" text, a CRLF
			// and the message are shown through the error dialog path.
			if(!StringUtils.isBlank(message))
			{
				MileLiaGame.showErrorMessage(MileLiaGame.getString("Connection_failed") + "\r\n" + message);
			}
		}
	}
}

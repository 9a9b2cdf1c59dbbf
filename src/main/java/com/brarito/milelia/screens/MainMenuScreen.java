/*
 * Builds, lays out and animates the game's main menu, and routes its buttons to the tutorial,
 * quick game, level design and multiplayer screens. onFirstShow creates the buttons and listeners,
 * registers the screen for session callbacks, schedules reminder notifications, and then acts on
 * any launch data. onResize places the buttons for landscape or portrait and rebuilds the promo
 * banner only when the size changes. Each frame, updateState moves the connect button and shrinks
 * buttons that overflow, and updateScreen draws sparkles around the banner's focus control. The
 * two-player path runs continueHandler, then runStartCheck, then handleSignIn, then
 * openMenuAfterLogin.
 */
package com.brarito.milelia.screens;

import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.DialogFilter;
import app.control.InputListener;
import app.control.TextButton;
import app.assets.GamePrefs;
import app.assets.UiStyles;
import app.device.PreferenceSettings;
import app.effect.PhysicsSprite;
import app.effect.PooledEffect;
import app.http.ResultCallback;
import app.level.letters.WordListManager;
import app.screens.InviteFriendsScreen;
import app.screens.LevelDesignScreen;
import app.screens.LevelTypeSelectionScreen;
import app.screens.MultiplayerMenuScreen;
import app.screens.QuickGameScreen;
import app.social.SessionListener;
import app.text.GdxUtils;
import app.util.Rng;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.control.BaseControl;
import com.brarito.control.Dialog;
import com.brarito.control.FacebookBackupDialog;
import com.brarito.control.InfoDialog;
import com.brarito.control.PermissionsDialog;
import com.brarito.control.RotatingPanel;
import com.brarito.control.ScaledTextureControl;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.Particles;
import com.brarito.milelia.MileLiaGame;

import util.StringUtils;

import java.util.HashMap;
import java.util.Random;

import json.objects.storage.level.LevelStructure;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import multiplayer.MultiplayerLoader;
import milelia.multiplayer.MileLiaMultiplayerClient;

public class MainMenuScreen extends app.screens.MainMenuScreen implements SessionListener {
	/**
	 * Pixel inset computed once when the class loads, so sparkles spawn just inside a control's
	 * edges.
	 */
	public static final float scaledMargin = LayoutManager.toMinPixels(0.007f);
	public RotatingPanel tutorialHint;
	/**
	 * Static frame counter shared by every instance. While the game-services login preference is
	 * set, each updateState decrements it, and reaching zero shuts the services down. Nothing here
	 * resets it, so once it reaches zero it stays there and the shutdown is not repeated.
	 */
	public static int exitCountdown = 30;
	/**
	 * Static so reminders are scheduled only once per process, even when the menu screen is
	 * rebuilt.
	 */
	public static boolean remindersScheduled = false;
	public TextButton levelDesignButton;
	public TextButton twoPlayerButton;
	public RotatingPanel promoBanner;
	public AnimatedButton networkButton;
	/**
	 * Control the sparkles frame. createPromoBanner sets it together with particleEmitter, so when
	 * it is non-null the emitter exists too.
	 */
	public BaseControl focusControl;
	public PooledEffect particleEmitter;
	public FacebookBackupDialog activeDialog;
	public TextButton playButton;
	public TextButton quickGameButton;
	/**
	 * Start at zero, so the first onResize with a real size always builds the promo banner.
	 */
	public int lastWidth;
	public int lastHeight;

	public MainMenuScreen() {
		this(true);
	}

	/**
	 * With fadeIn false, alpha is zeroed and no transition runs. onFirstShow then sees fadeAlpha
	 * == 0 and shows the tutorial hint immediately.
	 */
	public MainMenuScreen(boolean fadeIn) {
		MileLiaGame.setUserKey(MileLiaGame.getPlatform().getUserKey());

		if (!fadeIn) {
			fadeAlpha = 0;
			this.transitionState = BaseScreen.TransitionState.NONE;
		}
	}

	/**
	 * Launch data is read by openPendingInvite and openMenuAfterLogin through its "type" key.
	 */
	public MainMenuScreen(boolean fadeIn, HashMap<String, String> launchData) {
		this(fadeIn);
		this.launchData = launchData;
	}

	/**
	 * Loads the user before the levels inside one platform task, because createPromoBanner and
	 * showTutorialHint later read the current level.
	 */
	public static void loadUserAndLevels() {
		MileLiaGame.getPlatform().runTask(new Runnable() {

			@Override
			public void run() {
				MileLiaGame.getUserStore().loadUser();
				MileLiaGame.getLevels().load();
			}
		}, "loadUserAndLevels", true, false);
	}

	@Override
	public String getScreenName() {
		return "MenuScreen";
	}

	@Override
	public void onFirstShow() {
		// The parent's setup runs first, because helpButton, rewardsButton and header are used
		// below.
		super.onFirstShow();
		loadUserAndLevels();
		helpButton.setVisible(true);
		rewardsButton.setVisible(true);
		playButton = new TextButton(this, Assets.playButtonImage, MileLiaGame.getString("Play"), 0.35f);
		playButton.setFontScaleFactor(1.8f);
		playButton.setTextColor(UiStyles.buttonStyleBlue);

		playButton.setPulse(0.05f);
		playButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl control) {
				// Shows the tutorial info box, then opens level select.
				InfoDialog.showInfo("INFOBOX_KEY_TUTORIAL");
				LevelTypeSelectionScreen.openLevelSelect(true);
				return true;
			}
		});

		quickGameButton = new TextButton(this, Assets.menuButtonImage, MileLiaGame.getString("Quick_Game"), 0.35f);
		quickGameButton.setTextColor(UiStyles.buttonStyleGreen);
		quickGameButton.setFontScaleFactor(1.6f);
		quickGameButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl control) {
				transitionTo(new QuickGameScreen());
				return true;
			}
		});

		twoPlayerButton = new TextButton(this, Assets.menuButtonImage, MileLiaGame.getString("Two_Player"), 0.35f);
		twoPlayerButton.setTextColor(UiStyles.buttonStyleGreen);

		twoPlayerButton.setFontScaleFactor(1.6f);
		// The shared handler lets the promo panel and openPendingInvite start the same flow
		// through twoPlayerButton.notifyReleased().
		twoPlayerButton.addListener(continueHandler);
		// The level design button exists only on desktop with logging off. layoutButtons therefore
		// checks it for null.
		if (!MileLiaGame.isLoggingEnabled() && Gdx.app.getType() == Application.ApplicationType.Desktop) {
			levelDesignButton = new TextButton(this, Assets.menuButtonImage, "Level Design", 0.35f);
			levelDesignButton.setTextColor(UiStyles.buttonStyleGreen);

			levelDesignButton.addListener(new ControlListener() {
				@Override
				public boolean onRelease(BaseControl control) {
					transitionTo(new LevelDesignScreen());
					return true;
				}
			});
		}

		networkButton = new AnimatedButton(this, Assets.connectButtonImage, 0.15f);
		// Parks the button above the screen. positionConnectButton later moves it into view when
		// needed.
		resetConnectButton();
		networkButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl control) {

				// Without a network, only an error message is shown and no connection listener is
				// registered.
				if (!MileLiaGame.getGameServices().isNetworkAvailable()) {
					MileLiaGame.showErrorMessage(MileLiaGame.getString("Unable_to_connect_to_the_network"));
					return true;
				}

				MileLiaGame.registerConnectionListener();

				return true;
			}
		});
		if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
			networkButton.setVisible(false);
		}

		// Registers for onConnected and onError.
		MileLiaGame.getGameServices().addListener(this);

		// On desktop while not logged in, simulates a tap on the connect button, so the network
		// check and connection start at once.
		if (!MileLiaGame.getFacebook().isLoggedIn() && Gdx.app.getType() == Application.ApplicationType.Desktop) {
			networkButton.notifyReleased();

		}

		// No backup dialog on WebGL. A non-null activeDialog also stops createPromoBanner from
		// building a banner.
		if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
			activeDialog = FacebookBackupDialog.tryCreate();
			if (activeDialog != null) {
				if (promoBanner != null) {
					promoBanner.remove();
				}
			}
		}
		scheduleReminders();

		if (fadeAlpha == 0) {
			showTutorialHint();
		}

		MileLiaGame.getUserStore().markLoaded();

		// Runs last, so twoPlayerButton and its listener exist before a launch-data tap is
		// simulated.
		openPendingInvite();

	}

	@Override
	public void updateScreen(float delta) {
		super.updateScreen(delta);
		// Sparkles run only while no dialog is on top.
		if (this.getTopDialog() == null) {
			if (focusControl != null) {
				spawnBorderSparkles(focusControl, delta);
				particleEmitter.render(renderer, delta);
			}

		}
	}


	@Override
	public boolean updateState(float delta) {

		if (PreferenceSettings.isGooglePlayLogin())
			if (exitCountdown > 0 && --exitCountdown == 0) {
				MileLiaGame.getGameServices().shutdown();
			}
		// Called every frame, so the connect button follows sign-in changes without waiting for a
		// resize.
		positionConnectButton();

		// Buttons that run off both sides of the screen shrink by 5% a frame until they fit.
		if (this.quickGameButton.getX() < 0) {
			if (twoPlayerButton.getRight() > LayoutManager.getWidth()) {
				this.quickGameButton.setWidth(quickGameButton.getWidth() * 0.95f);
				this.playButton.setWidth(playButton.getWidth() * 0.95f);
				this.twoPlayerButton.setWidth(twoPlayerButton.getWidth() * 0.95f);

				// The size is unchanged, so onResize only re-lays out the buttons and keeps the
				// banner. For example, a 400 px button becomes 380 and then 361 over the next
				// frames until it fits.
				this.onResize(LayoutManager.getWidth(), LayoutManager.getHeight());
			}
		}

		super.updateState(delta);
		return true;
	}
	public HashMap<String, String> launchData;

	@Override
	public void onConnected() {
		// The flag is cleared only after the transition starts. onError clears it too,
		// so a later connection does not jump screens.
		if (invitePending) {
			transitionTo(new MultiplayerMenuScreen(launchData));
			invitePending = false;
		}
	}

	public boolean invitePending = false;

	@Override
	public void onResize(int width, int height) {
		// Layout runs on every call. Only the banner rebuild below is skipped for an unchanged
		// size.
		super.onResize(width, height);
		positionConnectButton();

		if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE) {
			layoutButtonsLandscape();
		} else {
			layoutButtonsPortrait();
		}
		resetConnectButton();
		if (width == lastWidth && height == lastHeight) {
			return;
		}
		lastWidth = width;
		lastHeight = height;

		// The banner's sparkles frame the two-player button.
		createPromoBanner(twoPlayerButton);
	}

	@Override
	public void layoutButtons() {
		super.layoutButtons();
		if (levelDesignButton != null) {
			// Centres the level design button on the screen.
			levelDesignButton.setX((LayoutManager.getWidth() - levelDesignButton.getWidth()) * 0.5f);
			levelDesignButton.setY((LayoutManager.getHeight() - levelDesignButton.getHeight()) * 0.5f);
		}
	}

	public final void createPromoBanner(BaseControl focusControl) {
		// Any old banner is removed first. The checks that follow then leave no banner while the
		// backup dialog, the tutorial hint or another dialog is showing.
		if (promoBanner != null) {
			promoBanner.remove();
		}
		if (activeDialog != null) {
			return;
		}
		if (this.tutorialHint != null) {
			return;
		}
		if (this.getTopDialog() != null) {
			return;
		}
		this.focusControl = focusControl;
		// A fresh pool of up to 1000 sparkle sprites is made on each rebuild.
		particleEmitter = new PooledEffect(PhysicsSprite.class, 1000);

		TextureRegion bannerImg = null;
		String bannerButtonText = null;
		String clickUrl = null;
		LevelStructure currentLevel = MileLiaGame.getLevels().getCurrentLevel();

		// Past level 10, values 0 and 1 each have a one-in-four chance of choosing a promo image,
		// but only if the given achievement is unreached and the language is English. Value 1 also
		// requires Android. Every other case falls back to the multiplayer panel.
		if (currentLevel != null && currentLevel.levelId > 10) {
			Random rand = new Random();
			int value = rand.nextInt(4);
			if (value == 0) {
				if (!MileLiaGame.getSettings().isAchieved(10) && PreferenceSettings.getLanguage().toLowerCase().equals("en")) {
					bannerImg = Assets.promoBannerOne;
					bannerButtonText = MileLiaGame.getString("New_Game");
					clickUrl = "https://promo.example/game-one?utm_source=menu&utm_medium=in-game-ad&utm_content=new-game&utm_campaign=new-game";
				}
			}
			if (value == 1) {
				if (!MileLiaGame.getSettings().isAchieved(11) && PreferenceSettings.getLanguage().toLowerCase().equals("en") && MileLiaGame.getPlatformType() == Application.ApplicationType.Android) {
					bannerImg = Assets.promoBannerTwo;
					bannerButtonText = MileLiaGame.getString("New_Game");
					clickUrl = "https://promo.example/game-two?utm_source=menu&utm_medium=in-game-ad&utm_content=new-game&utm_campaign=new-game";
				}
			}
		}

		if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE) {
			if (bannerImg != null) {
				promoBanner = new ScaledTextureControl(this, bannerImg, 0.3f, 0.66f, 0.4f, Assets.hintPanelImage, bannerButtonText, UiStyles.tinyTileStyle, 0.95f, 0.2f);
			} else {
				promoBanner = new RotatingPanel(this, 0.66f, 0.2f, Assets.hintPanelImage, MileLiaGame.getString("Try_the_new_multiplayer"), UiStyles.tinyTileStyle, 0.95f, 0.3f);
			}
		} else {
			if (bannerImg != null) {
				// The last argument depends on aspect ratio. A 720×1280 screen gives 0.5625, which
				// is below 0.64, so 0.01 is used. A 768×1024 screen gives 0.75, so 0.6 is used.
				promoBanner = new ScaledTextureControl(this, bannerImg, 0.3f, 0.66f, 0.4f, Assets.hintPanelImage, bannerButtonText, UiStyles.tinyTileStyle, 0.5f, ((float) LayoutManager.getShortSide() / (float) LayoutManager.getLongSide()) < 0.64f ? 0.01f : 0.6f);
			} else {
				promoBanner = new RotatingPanel(this, 0.66f, 0.2f, Assets.hintPanelImage, MileLiaGame.getString("Try_the_new_multiplayer"), UiStyles.tinyTileStyle, 0.5f, 0.08f);
			}
		}
		if (clickUrl != null) {
			// clickUrl is assigned more than once, so it is copied into a final local that the
			// anonymous listener can capture.
			final String url = clickUrl;
			promoBanner.addChild(new InputListener() {
				@Override
				public boolean touchDown(int x, int y, int pointer, int button) {
					Gdx.net.openURI(url);
					// Returns false, so the touch is not consumed and still reaches other
					// handlers.
					return false;
				}
			});
		} else {
			promoBanner.addChild(new InputListener() {
				@Override
				public boolean touchDown(int x, int y, int pointer, int button) {
					// The fallback panel works as a tap on the two-player button.
					twoPlayerButton.notifyReleased();
					return false;
				}
			});
		}
	}

	public final void spawnSparkle(float x, float y, float rotation) {
		// Reuses an entry from the pool instead of allocating one.
		final PhysicsSprite sparkle = (PhysicsSprite) particleEmitter.nextEntry();
		// Direction is the given rotation plus 45 degrees, in radians, with a small random jitter.
		// Speed and spin are randomised so sparkles drift differently.
		sparkle.spawn(Assets.sparkleImage, x, y, 0.5f, 0.5f, 2, 2, (float) Math.toRadians(rotation + 45) + Particles.randomAngle() * 0.25f, LayoutManager.toMinPixels(0.015f), Particles.randomColor(), LayoutManager.toMinPixels(0.02f) + (Rng.nextScaledFloat(LayoutManager.toMinPixels(0.02f))),
				0, Rng.nextInt(360), Rng.nextInt(200) - 100, 0, 0);
	}

	public final ControlListener continueHandler = new ControlListener() {
		@Override
		public boolean onRelease(BaseControl control) {
			return runStartCheck();
		}
	};

	/**
	 * When ads apply, the permissions dialog opens first. On close, the flow continues only if ads
	 * no longer apply. Returning false from the filter is what the filter reports back to the
	 * dialog.
	 */
	public final void handleSignIn() {
		if (MileLiaGame.shouldShowAds()) {
			new PermissionsDialog(null).addCloseListener(new DialogFilter() {
				@Override
				public boolean accepts(Dialog dialog) {
					if (!MileLiaGame.shouldShowAds()) {
						openMenuAfterLogin();
					}
					return false;
				}
			});

		} else {
			openMenuAfterLogin();
		}

	}

	@Override
	public boolean keyDown(int keycode) {
		// The parent gets the key first and stops handling when it consumes it.
		if (super.keyDown(keycode)) {
			return true;
		}

		// On desktop, D opens level design. Handling then continues, so the checks below still
		// run.
		if (keycode == Input.Keys.D && Gdx.app.getType() == Application.ApplicationType.Desktop) {
			transitionTo(new LevelDesignScreen());
		}

		// Back and D-pad left both quit the application.
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.DPAD_LEFT) {
			MileLiaGame.exitApplication();
			return true;
		}
		return super.keyDown(keycode);
	}

	public final void openMenuAfterLogin() {
		// After loading, nothing happens unless the multiplayer client is connected. A
		// "multiplayer-invite" launch goes to the invite screen, and anything else goes to the
		// multiplayer menu.
		new MultiplayerLoader().load(new ResultCallback() {
			@Override
			public void onResult(Object result) {
				if (MileLiaMultiplayerClient.getInstance().isConnected()) {

					String tmpType = launchData != null ? launchData.get("type") : null;
					if (StringUtils.isEqual(tmpType, "multiplayer-invite")) {
						InviteFriendsScreen.showAfterFacebookSync(MainMenuScreen.this, launchData);
					} else {
						transitionTo(new MultiplayerMenuScreen(launchData));
					}
				}
			}
		});
	}

	public final void layoutButtonsLandscape() {
		// With two-player visible, three buttons sit in a row along the bottom, centred on play.
		// Otherwise play's right edge sits just left of centre, with quick game to its right.
		if (this.twoPlayerButton.isVisible()) {
			playButton.setX((LayoutManager.getWidth() - playButton.getWidth()) * 0.5f);
			playButton.setY(margin);

			quickGameButton.setRight(playButton.getX() - margin);
			quickGameButton.setY(margin);

			twoPlayerButton.setX(playButton.getRight() + margin);
			twoPlayerButton.setY(margin);
		} else {
			playButton.setRight((LayoutManager.getWidth() - margin) * 0.5f);
			playButton.setY(margin);
			quickGameButton.setX(playButton.getRight() + margin);
			quickGameButton.setY(margin);
		}
	}

	@Override
	public void onError(String message) {
		// Clearing the flag stops a later onConnected from switching screens.
		invitePending = false;
	}

	public final void layoutButtonsPortrait() {

		header.setVisible(true);
		// Vertical space between the header's top and the footer.
		float textHeight = footer.getY() - header.getTop();
		// Despite its name, this is a height: both button heights plus two margins. For example,
		// 100 + 80 + 2×10 = 200. If the gap is 150, the header top moves to footer.y − 200.
		float reqWidth = playButton.getHeight() + quickGameButton.getHeight() + margin * 2;

		// Push the header up when the buttons do not fit between header and footer
		if (textHeight < reqWidth) {
			header.setTop((footer.getY()) - reqWidth);
			textHeight = reqWidth;
		}
		playButton.setX((LayoutManager.getWidth() - playButton.getWidth()) * 0.5f);
		// Play sits at the middle of that gap.
		playButton.setY(header.getTop() + (textHeight * 0.5f));
		if (this.twoPlayerButton.isVisible()) {

			// Quick game ends at (W − margin)/2 and two-player starts at (W + margin)/2, so the
			// pair straddles the centre with one margin between them.
			quickGameButton.setRight((LayoutManager.getWidth() - margin) * 0.5f);
			quickGameButton.setTop(playButton.getY() - margin);

			twoPlayerButton.setX(quickGameButton.getRight() + margin);
			twoPlayerButton.setY(quickGameButton.getY());
		} else {
			quickGameButton.setX(playButton.getX());
			quickGameButton.setTop(playButton.getY() - margin);
		}
	}

	public final String randomTagline() {
		// Any value other than 1 or 2 gives the default tagline.
		int value = Rng.nextInt(3);
		switch (value) {
			case 1:
				return MileLiaGame.getString("Whats_yellow_and_black_and_doesnt_slack");
			case 2:
				return MileLiaGame.getString("Lets_make_sweet_sweet_honey");
			default:
				return MileLiaGame.getString("Help_Barney_fill_the_hive_with_honey");
		}
	}

	public final boolean runStartCheck() {
		// When the language is not ready, WebGL with a supported language loads it and continues
		// at once. Otherwise sign-in waits until the dictionary dialogs close, and proceeds only
		// if the language is ready by then.
		if (!MileLiaGame.getLanguageManager().isReady()) {
			if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
				if (WordListManager.isSupportedLanguage(PreferenceSettings.getLanguage())) {
					MileLiaGame.getLanguageManager().loadLanguage(PreferenceSettings.getLanguage());
					handleSignIn();
					return true;

				}
			}

			MileLiaGame.getDictionary().getDialogs().addCloseListener(new DialogFilter() {
				@Override
				public boolean accepts(Dialog dialog) {
					if (MileLiaGame.getLanguageManager().isReady()) {
						handleSignIn();
					}
					return true;
				}
			});
		} else {
			handleSignIn();
		}

		// Always reports the release as handled, even while still waiting.
		return true;
	}

	public final void openPendingInvite() {

		// A missing type becomes "", which matches neither case. Both recognised types run the
		// two-player flow.
		if (launchData != null && launchData.size() != 0) {
			Object type = launchData.get("type");

			String typeStr = type != null ? type.toString() : "";

			if (typeStr.equals("multiplayer-invite")) {
				twoPlayerButton.notifyReleased();
			} else if (typeStr.equals("player-waiting")) {
				twoPlayerButton.notifyReleased();
			}

		}
	}

	public final void spawnBorderSparkles(BaseControl control, float delta) {
		// The visibility check uses focusControl, but the geometry below comes from the control
		// argument.
		if (focusControl == null || !focusControl.isVisible()) {
			return;
		}
		// Chance of sparks grows with side length. A random value drawn up to a fixed scale is
		// compared with the height or width. Each hit spawns a pair on opposite edges, with angles
		// 90 and 270 for the sides and 180 and 0 for the bottom and top.
		if (Rng.nextScaledFloat(LayoutManager.toMinPixels(0.5f)) < control.getHeight()) {
			spawnSparkle(control.getX() + scaledMargin, control.getY() + Rng.nextScaledFloat(control.getHeight()), 90);
			spawnSparkle(control.getRight() - scaledMargin, control.getY() + Rng.nextScaledFloat(control.getHeight()), 270);
		}
		if (Rng.nextScaledFloat(LayoutManager.toMinPixels(0.5f)) < control.getWidth()) {
			spawnSparkle(control.getX() + Rng.nextScaledFloat(control.getWidth()), control.getY() + scaledMargin, 180);
			spawnSparkle(control.getX() + Rng.nextScaledFloat(control.getWidth()), control.getTop() - scaledMargin, 0);
		}

	}

	@Override
	public void onFadeInComplete() {
		// Covers the fade-in path. The no-fade path shows the hint from onFirstShow.
		showTutorialHint();
	}

	public final void positionConnectButton() {
		// Signed in but not logged in moves the button to the top centre of the screen. Otherwise
		// its target is above the top edge.
		if (MileLiaGame.getFacebook().isSignedIn() && !MileLiaGame.getFacebook().isLoggedIn()) {
			networkButton.dragTo((LayoutManager.getWidth() - networkButton.getWidth()) * 0.5f, LayoutManager.getHeight() - networkButton.getHeight() - margin);
		} else {
			networkButton.dragTo((LayoutManager.getWidth() - networkButton.getWidth()) * 0.5f, LayoutManager.getHeight() + networkButton.getHeight());
		}
	}

	public final void resetConnectButton() {
		// Clears the bounds state and places the button at twice the screen height, far off
		// screen.
		networkButton.bounds.reset();
		networkButton.setX((LayoutManager.getWidth() - networkButton.getWidth()) * 0.5f);
		networkButton.setY(LayoutManager.getHeight() * 2);
	}

	public final void scheduleReminders() {
		if (remindersScheduled) {
			return;
		}
		String subject = null;
		if (GamePrefs.hasFacebookName()) {
			subject = MileLiaGame.getFormattedString("{0}_Barney_Bee_Needs_Your_Help", GamePrefs.getFacebookFirstName());
		} else {
			subject = MileLiaGame.getString("Barney_Bee_Needs_You");
		}
		// 86,400,000 ms is one day and 604,800,000 ms is one week. Reminders go out at 1 day and
		// at 1, 2 and 4 weeks with second arguments 2–5. iOS adds 8 and 12 weeks with 6 and 7.
		long dayMillis = 86400000L;
		long weekMillis = 604800000L;
		MileLiaGame.getSettings().scheduleNotification(dayMillis, 2, subject, randomTagline());
		MileLiaGame.getSettings().scheduleNotification(weekMillis, 3, subject, randomTagline());
		MileLiaGame.getSettings().scheduleNotification(weekMillis * 2, 4, subject, randomTagline());
		MileLiaGame.getSettings().scheduleNotification(weekMillis * 4, 5, subject, randomTagline());

		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			MileLiaGame.getSettings().scheduleNotification(weekMillis * 8, 6, subject, randomTagline());
			MileLiaGame.getSettings().scheduleNotification(weekMillis * 12, 7, subject, randomTagline());
		}
		remindersScheduled = true;
	}

	public final void showTutorialHint() {
		// The hint appears only once, never alongside a banner, and only while the current level's
		// jars are not achieved. Since createPromoBanner returns early while the hint exists, the
		// two never show together.
		if (tutorialHint == null && promoBanner == null && !MileLiaGame.getLevels().getCurrentLevel().hasJarsAchieved()) {
			if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE) {
				tutorialHint = new RotatingPanel(this, 0.66f, 0.2f, Assets.hintPanelImage, MileLiaGame.getString("Touch_Play_for_a_tutorial"), UiStyles.tinyTileStyle, 0.95f, 0.3f);
			} else {
				tutorialHint = new RotatingPanel(this, 0.66f, 0.2f, Assets.hintPanelImage, MileLiaGame.getString("Touch_Play_for_a_tutorial"), UiStyles.tinyTileStyle, 0.5f, 0.08f);
			}
			// Asks for a new frame so the hint appears even when rendering is not continuous.
			GdxUtils.requestRendering();
		}
	}
}

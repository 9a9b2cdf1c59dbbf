/*
 * Runs one level of the letter-grid game: it builds the grid and the surrounding controls, lays
 * them out for landscape or portrait, and each frame updates meters, labels and the end-of-level
 * check before drawing. The controls created in onFirstShow must exist before onResize, show,
 * updateState or updateScreen touch them. A level ends in checkGameEnd, which sets levelFinished;
 * updateScreen then fades in gameOverTrigger once, and its finish listener either offers an
 * extend-game dialog or builds the results HUD. The flags levelFinished, completionShown,
 * gameOver, layoutPending and pointerDown are shared by the update, input and layout methods.
 * Multiplayer levels also report to the multiplayer client and skip the dialog pause.
 */
package app.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.brarito.control.BaseControl;
import com.brarito.control.Dialog;
import com.brarito.control.GiveUpControl;
import com.brarito.control.GiveUpDialog;
import com.brarito.control.LevelIntroControl;
import com.brarito.control.LevelResultControl;
import com.brarito.control.MultiplayerResultDialog;
import com.brarito.control.PowerUpControl;
import com.brarito.control.PowerUpType;
import com.brarito.control.ResizablePanelBase;
import com.brarito.control.SpriteControl;
import com.brarito.iap.StoreList;
import com.brarito.levels.Level;
import com.brarito.letterGrid.LetterGridChooser;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.letterGrid.EffectsLayer;
import com.brarito.letterGrid.MeterEffect;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import json.objects.storage.level.GameOverType;
import json.objects.storage.level.LevelStructure;

import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.DialogFilter;
import app.control.FadeOverlayControl;
import app.control.GridPreviewControl;
import app.control.InfoPanel;
import app.control.LabelControl;
import app.control.ProgressMeter;
import app.control.ScalablePanel;
import app.control.TiledControl;

import app.enemy.Bee;
import app.enemy.BeeControl;
import app.enemy.Ladybird;
import app.enemy.SpiderControl;

import app.powerup.PowerUp;
import app.device.PreferenceSettings;
import app.text.BlendStack;
import app.text.GdxUtils;
import app.util.FrameTimer;
import app.util.Rng;

import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.Gdx;
import events.FadeEvent;
import events.FadeListener;

import milelia.multiplayer.MileLiaMultiplayerClient;

public class GameScreen extends CachedBackgroundScreen
{
	/** The Assets instance, under the name this screen reads it by (AssetLoader.x). */
	public final assets.Assets AssetLoader = assets;

	/**
	 * Named integer counters set by setCounter and read by getCounter; a key never set reads back
	 * as null.
	 */
	public ConcurrentHashMap<String, Integer> counters;

	public TiledControl bottomPanel;
	public SpriteControl leftPanel;
	public SpriteControl rightPanel;

	public LabelControl scoreLabelDisplay;
	public LabelControl completionDisplay;
	public LabelControl gameOverDisplay;

	public InfoPanel mainPanel;

	public AnimatedButton backButton;
	public AnimatedButton powerUpsButton;
	public PowerUpControl powerUpPanel;

	public LetterGridControl letterGrid;

	public Level level;
	public ProgressMeter progressBar;

	/**
	 * Set by checkGameEnd when the round ends and cleared only by extendGame, so the end-of-level
	 * steps run once per ending.
	 */
	public boolean levelFinished = false;
	/**
	 * Guards updateScreen so the results fade starts once per ending; extendGame clears it along
	 * with levelFinished.
	 */
	public boolean completionShown = false;

	public LevelResultControl hud;
	/**
	 * Tracks pointer 0 only; updateState uses it to hold the bee still while a finger is down
	 * without a grid selection.
	 */
	public boolean pointerDown;

	public boolean isLoaded;
	/**
	 * Set on each resize to LayoutManager.toPixels(0.05f).
	 */
	public int topMargin;

	public boolean inputEnabled = true;

	public ScalablePanel powerUpBar;

	public SpiderControl hintButton;
	public Ladybird shuffleButton;
	public Bee bonusButton;

	public BeeControl bottomBar;
	/**
	 * True after positionBottomPanel has placed the bee and false again after animateLayout or
	 * relayout; while true, updateState does not place the bee again.
	 */
	public boolean layoutPending;

	public FadeOverlayControl gameOverTrigger;
	/**
	 * Volatile because updateMultiplayer may write it from the grid's timer thread while the
	 * render thread reads it in checkGameEnd.
	 */
	public volatile boolean gameOver;
	public GridPreviewControl extendGameDialog;

	/**
	 * Power-up classes brought into this game; each is started at the end of onFirstShow and
	 * usePowerUp removes them one at a time.
	 */
	public Array<Class<? extends PowerUp>> powerUpClasses;
	public PowerUp currentPowerUp;
	public LevelIntroControl activeDialog;
	public Dialog pauseDialog;

	/**
	 * Passed as it stands to LevelResultControl when the results HUD is built.
	 */
	public HashMap settings;

	public FrameTimer profiler = new FrameTimer();

	/** The names the grid reads the screen's controls by: the power-ups button, the score display (over which
	 * the selected word and its score show), the info panel along the top, and the three meters. */
	public AnimatedButton powerupIcon;
	public LabelControl wordLabel;
	public LabelControl scoreLabel;
	public InfoPanel topBar;
	public MeterEffect targetMeter;
	public MeterEffect wordsMeter;
	public MeterEffect bonusMeter;
	public EffectsLayer effectsLayer = new EffectsLayer();

	public GameScreen(Level level, Array<Class<? extends PowerUp>> powerUpTypes)
	{
		this(level);

		this.powerUpClasses = powerUpTypes;
	}

	/**
	 * Sets only the counters and the level; every control is built later in onFirstShow.
	 */
	public GameScreen(Level level_)
	{
		counters = new ConcurrentHashMap<String, Integer>();

		level = level_;
	}


	@Override
	public String getScreenName()
	{
		return "In Game";
	}

	/**
	 * Header for the completion display; any completion type not listed gives null, which
	 * updateDisplays turns into a hidden display.
	 */
	public final String getCompletionLabel()
	{
		switch(level.completionType)
		{
			case TARGET_LETTER: return MileLiaGame.getString("Letters");
			case BLOCKS_TO_BOTTOM: return MileLiaGame.getString("Honey");
			case TARGET_BLOCK: return MileLiaGame.getString("Leaves");
			case TARGET_WORD:
			case TIME_TRIAL: return MileLiaGame.getString("Word");
		}

		return null;
	}

	/**
	 * The matching value, read from the grid's remaining counts or from the level's target word;
	 * this runs every update through updateCompletionLabel.
	 */
	public final String getCompletionValue()
	{
		switch(level.completionType)
		{
			case TARGET_LETTER:
				return letterGrid.targetsRemaining.toString();
			case BLOCKS_TO_BOTTOM:
				return letterGrid.honeyRemaining.toString();
			case TARGET_WORD:
			case TIME_TRIAL:
				return level.localTargetWord;
			case TARGET_BLOCK:
				return letterGrid.targetHitsRemaining.toString();
		}

		return null;
	}

	/**
	 * Header for the game-over display; LETTERS shows "Words" in multiplayer and "Speed"
	 * otherwise, and any type not listed (such as WASP_ASSAULT) gives null and hides the display.
	 */
	public final String getScoreLabel()
	{
		switch(level.gameOverType)
		{
			case LETTERS: return level.levelType == LevelStructure.LevelType.MULTIPLAYER ? MileLiaGame.getString("Words") : MileLiaGame.getString("Speed");
			case WORDS: return MileLiaGame.getString("Words");
			case TIME: return MileLiaGame.getString("Time");
		}

		return null;
	}

	/**
	 * TIME rounds up, so 12.3 seconds remaining shows as "13" and reaches "0" only when no time is
	 * left.
	 */
	public final String getGameOverValue()
	{
		switch(level.gameOverType)
		{
			case LETTERS: return level.levelType == LevelStructure.LevelType.MULTIPLAYER ? letterGrid.wordsSubmitted.toString() : letterGrid.getLevelLabel();
			case WORDS: return Integer.toString(letterGrid.getWordsLeft());
			case TIME: return Integer.toString((int)Math.ceil(letterGrid.getTimeRemaining()));
		}

		return null;
	}

	/**
	 * Counts the two optional displays whose header is null (0 to 2); it is a float because both
	 * layout methods use it directly in float arithmetic.
	 */
	public final float countMissingPanels()
	{
		float blanks = 0;
		if(completionDisplay.getText() == null) blanks++;
		if(gameOverDisplay.getText() == null) blanks++;
		return blanks;
	}

	/**
	 * Title for the extend-game offer; WORDS and TIME put the extra amount from computeWordLimit
	 * or computeTimeLimit into the string, and any other type gives the "Error" string.
	 */
	public final String getGameOverTitle()
	{
		switch(level.gameOverType)
		{
			case LETTERS: return MileLiaGame.getString("Sergeant_Snail");
			case WORDS: return MileLiaGame.getFormattedString("{0}_More_Words", computeWordLimit());
			case TIME:return MileLiaGame.getFormattedString("{0}_More_Seconds", computeTimeLimit());
			case WASP_ASSAULT: return MileLiaGame.getString("Spray_em");
		}

		return MileLiaGame.getString("Error");
	}

	public final String getGameOverDescription()
	{
		switch(level.gameOverType)
		{
			case LETTERS: return MileLiaGame.getString("Sergeant_Snail_description");
			case WORDS: return MileLiaGame.getFormattedString("Get_{0}_more_words_to_try_and_complete_the_level", computeWordLimit());
			case TIME: return MileLiaGame.getFormattedString("Get_{0}_more_seconds_to_try_and_complete_the_level", computeTimeLimit());
			case WASP_ASSAULT: return MileLiaGame.getString("Sprayem_description");
		}

		return MileLiaGame.getString("Error");
	}

	public LetterGridControl getGrid()
	{
		return letterGrid;
	}

	/** The control play happens in, where pop-ups line up. */
	public BaseControl getActiveControl()
	{
		return letterGrid;
	}

	public Integer getCounter(String key)
	{
		return counters.get(key);
	}

	/**
	 * Splits the tiles left between hint and shuffle power and may add a bonus. With tilesLeft 7
	 * and a draw of 7, shufflePower starts at 0; hintPower is over 5, so it becomes 5 and
	 * shufflePower 2. With a draw of 2, shufflePower is 5 and neither is changed. From 10 tiles
	 * up, both are set to 5 whatever the draw. A negative count returns before anything plays, and
	 * a power of 0 skips that button.
	 */
	public void distributeProgress(int tilesLeft)
	{
		if(tilesLeft < 0) return;

		int range = tilesLeft + 1;

		int hintPower = Rng.nextInt(range);
		int shufflePower = tilesLeft - hintPower;

		if(tilesLeft >= 10)
		{
			hintPower = 5;
			shufflePower = 5;
		}
		else
		{
			if (hintPower > 5)
			{
				shufflePower = hintPower - 5;
				hintPower = 5;
			}
			else if (shufflePower > 5)
			{
				hintPower = shufflePower - 5;
				shufflePower = 5;
			}
		}

		if(bonusButton.isVisible())
		{
			int bonusPower = Rng.nextInt(range);
			// The bonus power uses its own draw over the same range, capped at 4.
			bonusPower = Math.min(4, bonusPower);
			bonusButton.playBonus(bonusPower);
		}

		if(hintPower > 0) hintButton.playAction(hintPower);
		if(shufflePower > 0) shuffleButton.dispatchAction(shufflePower);
	}

	/**
	 * Order matters here: the grid is created and given the level first because ProgressMeter, the
	 * meters and the power-up controls all read it. The alias fields are set only once the
	 * displays they point to exist. The power-up panel is made only for ordinary GAME levels other
	 * than levelId 1, and only if none is set yet. powerUpBar exists only when the panel does,
	 * which is why the layout code tests powerUpPanel before using it. Brought-in power-ups start
	 * last, once every control is in place.
	 */
	@Override
	public void onFirstShow()
	{
		super.onFirstShow();

		MileLiaGame.getAdvertsManager().update();

		letterGrid = new LetterGridControl(this);
		letterGrid.applyLevel(level);

		if(level.levelType == LevelStructure.LevelType.MULTIPLAYER)
		{
			MileLiaMultiplayerClient.getInstance().applyLetterSequence();
		}

		if (!letterGrid.isMultiplayerReady())
		{
			MileLiaGame.getAnalytics().logLevel(letterGrid.getLevel(), true);
		}

		mainPanel = new InfoPanel(this);

		scoreLabelDisplay = new LabelControl(this, AssetLoader.scoreFont, MileLiaGame.getString("Score"));
		scoreLabelDisplay.setName("scoreDisplay");

		completionDisplay = new LabelControl(this, AssetLoader.completionFont, "COMPLETION");
		completionDisplay.setName("completionDisplay");

		gameOverDisplay = new LabelControl(this, AssetLoader.gameOverFont, "GAMEOVER");
		gameOverDisplay.setName("gameOverDisplay");

		progressBar = new ProgressMeter(this, letterGrid, scoreLabelDisplay);
		progressBar.setName("gameProgressBar");
		// The grid reads its controls through these names, so they point at the same objects as
		// the screen's own fields.
		wordLabel = scoreLabel = scoreLabelDisplay;
		topBar = mainPanel;
		targetMeter = new MeterEffect(completionDisplay);
		wordsMeter = new MeterEffect(gameOverDisplay);
		bonusMeter = new MeterEffect(progressBar);

		backButton = new AnimatedButton(this, AssetLoader.backButtonTexture, 0.13f);
		backButton.setName("backButton");
		// Pressing back first runs the bee's pending fly-off if a placement is waiting; the pause
		// dialog opens on release.
		backButton.addListener(new ControlListener()
		{
			@Override
			public boolean onPress(BaseControl source)
			{
				Gdx.app.log("Bee", "Button down");

				if(isAnimating(GameScreen.this))
				{
					runAnimateLayout(GameScreen.this);
				}

				return super.onPress(source);
			}

			@Override
			public boolean onRelease(BaseControl source)
			{
				setPauseDialogShown(true);
				return true;
			}
		});

		shuffleButton = new Ladybird(this);
		hintButton = new SpiderControl(this);
		bonusButton = new Bee(this);

		bottomPanel = new TiledControl(this, AssetLoader.bottomPanelTexture, LayoutManager.getWidth(), LayoutManager.toMinPixels(0.1f));
		letterGrid.detach();

		leftPanel = new SpriteControl(this, AssetLoader.leftPanelTexture, LayoutManager.getShortSide());
		rightPanel = new SpriteControl(this, AssetLoader.rightPanelTexture, LayoutManager.getShortSide());

		bottomBar = new BeeControl(this);
		bottomBar.persistent = true;
		bottomBar.startIdle();

		gameOverTrigger = new FadeOverlayControl(this);
		// When the results fade finishes, an extension is offered only for an unfinished,
		// non-game-over GAME level with in-app purchases available. Otherwise the HUD is built in
		// a runnable posted to the next frame rather than inside this callback. The bee flies off
		// in both cases.
		gameOverTrigger.addListener(new FadeListener()
		{
			@Override
			public boolean onFinished(FadeEvent event)
			{
				if (!letterGrid.isLevelComplete(false) && !isGameOver() && level.levelType == LevelStructure.LevelType.GAME && MileLiaGame.getIapManager().isAvailable())
				{
					runShowExtendGameDialog(GameScreen.this);
				}
				else
				{
					Gdx.app.log("Game over dialog", "Triggering");
					Gdx.app.postRunnable(new Runnable()
					{
						@Override
						public void run()
						{
							Gdx.app.log("Game over dialog", "Creating");
							runCreateHud(GameScreen.this);
						}
					});
				}

				runAnimateLayout(GameScreen.this);
				return true;
			}
		});

		logLevelStart();

		// getGrid() returns letterGrid, so this reads the same level that was just applied.
		if(powerUpPanel == null && getGrid().getLevel().levelType == LevelStructure.LevelType.GAME && getGrid().getLevel().levelId != 1)
		{
			powerUpPanel = new PowerUpControl(this);
		}

		createPowerUpsButton();

		if (powerUpPanel != null)
		{
			powerUpBar = new ScalablePanel(this, powerUpPanel);
		}

		if(powerUpClasses != null && powerUpClasses.size != 0)
		{
			startPowerUps(powerUpClasses);
		}
	}

	/**
	 * Only level number 20, only before any word has been submitted, and only for the BEST_WORD
	 * power-up.
	 */
	public boolean isBestWordPowerUp(PowerUp powerUpScreen)
	{
		return level.levelNumber.value == 20 && powerUpScreen != null && powerUpScreen.getPowerUpType() == PowerUpType.BEST_WORD && letterGrid.wordsSubmitted.value == 0;
	}

	@Override
	public boolean isTransparent()
	{
		return true;
	}

	/**
	 * Drops a closed intro dialog first so it stops counting. Multiplayer levels always report
	 * false, so their updates and end checks keep running behind any dialog.
	 */
	public boolean isDialogShowing()
	{
		if (activeDialog != null && activeDialog.isClosed()) activeDialog = null;

		return(
				pauseDialog != null ||
				activeDialog != null ||
				isPowerUpActive() ||
				isContainerDialogOpen()

		) && level.levelType != LevelStructure.LevelType.MULTIPLAYER;
	}

	/**
	 * Only a blocking dialog in the container counts as open.
	 */
	public final boolean isContainerDialogOpen()
	{
		Dialog dialog = getContainer().getActiveDialog();

		return dialog != null && dialog.isBlocking();
	}

	public final boolean isPowerUpActive()
	{
		return currentPowerUp != null && currentPowerUp.isActive();
	}

	/**
	 * Resets the grid for another round and grants more words or time; LETTERS and WASP_ASSAULT
	 * get no new limit here. Clearing levelFinished before the extend dialog is closed means that
	 * dialog's close listener sees the level as running and does not build the HUD. Clearing
	 * completionShown lets the fade run again at the next ending.
	 */
	public void extendGame()
	{
		letterGrid.resetForNextRound();

		switch (level.gameOverType)
		{
			case WORDS: letterGrid.setWordsLeft(computeWordLimit()); break;
			case TIME: letterGrid.setTimeRemaining(computeTimeLimit()); break;
		}

		levelFinished = false;
		completionShown = false;
		gameOverTrigger.fadeOut();

		MileLiaGame.getCrashReporter().logEvent("EXTEND_GAME", level.levelNumber.toString(), null, 0L);

		if (extendGameDialog != null)
		{
			extendGameDialog.requestClose();
		}

		if (MileLiaGame.instance.getScreen() instanceof GameScreen)
		{
			Dialog.closeDialogsIn((GameScreen)MileLiaGame.instance.getScreen());
		}
	}

	/**
	 * The frame order is: clear, set overlay visibility, dim a lone top dialog, draw the cached
	 * snapshot inside the grid's clip bounds, decide whether to show or fade the overlay, draw the
	 * controls through super, then draw effects and the debug fps on top.
	 */
	@Override
	public void updateScreen(float delta)
	{
		Gdx.gl.glClearColor(0,0,0,0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		profiler.start();

		// The overlay shows only when the level is finished, no dialog is on top and no next
		// screen is queued.
		gameOverTrigger.setVisible(getTopDialog() == null && !hasNextScreen() && levelFinished);

		if(canShowCompletionHint())
		{
			Dialog dialog = getTopDialog();
			dialog.dimAlpha = 0.66f;
		}

		drawSnapshot(letterGrid.clipBounds);

		// Reset each frame and set again below only while a dialog is showing.
		gameOverTrigger.setShown(false);

		if (isDialogShowing())
		{
			gameOverTrigger.setShown(true);
		}
		else if(levelFinished && !letterGrid.hasPendingActivity(delta) && completionShown == false)
		{
			letterGrid.clearSelection();

			gameOverTrigger.fadeIn();
			completionShown = true;
		}

		super.updateScreen(delta);
		effectsLayer.draw(renderer, delta);

		drawAverageFps();

		profiler.tick();
	}

	/**
	 * Despite its name, this reports layoutPending, meaning the bee has been placed and has not
	 * yet flown off.
	 */
	public static boolean isAnimating(GameScreen gameScreen)
	{
		return gameScreen.layoutPending;
	}

	/** Lets the bee's idle placement run again, after the controls have moved. */
	public void relayout()
	{
		layoutPending = false;
	}

	/**
	 * Static wrappers like this one let anonymous listeners call the screen's methods through
	 * GameScreen.this.
	 */
	public static void runAnimateLayout(GameScreen gameScreen)
	{
		gameScreen.animateLayout();
	}

	/**
	 * Sends the bee to wander across the screen, between margin and the height minus margin, then
	 * fly to a display. A draw of 1 picks the score display, 2 the game-over display and 0 the
	 * progress bar; a hidden pick falls back to the progress bar. The bee lands with its base 20%
	 * of its height below the target's top.
	 */
	public final void animateLayout()
	{
		Gdx.app.log("Bee", "animated");

		layoutPending = false;

		bottomBar.wanderWithin(10, 0, margin, LayoutManager.getWidth(), LayoutManager.getHeight() - margin, true);

		BaseControl grabTarget;
		int anchor = Rng.nextInt(3);
		switch (anchor)
		{
			case 1:
				grabTarget = scoreLabelDisplay;
				break;
			case 2:
				grabTarget = gameOverDisplay;
				break;
			default:
				grabTarget = progressBar;
		}

		if(!grabTarget.isVisible()) grabTarget = progressBar;
		bottomBar.flyTo(grabTarget.getX(), grabTarget.getTop() - (bottomBar.getHeight() * 0.2f), true);
	}

	/**
	 * The pause dialog is created once and reused while the field holds it. The multiplayer
	 * give-up dialog calls back here with false on close, which clears the field. Hiding requests
	 * a close only when the dialog is not already closing or closed, and always drops the
	 * reference so the next show builds a new one. animateLayout runs on every show request, even
	 * when a dialog already exists.
	 */
	public void setPauseDialogShown(boolean shown)
	{
		if(shown)
		{
			if(pauseDialog == null)
			{
				if (level.levelType == LevelStructure.LevelType.MULTIPLAYER)
				{
					pauseDialog = new GiveUpDialog(this, letterGrid);
					pauseDialog.addCloseListener(new DialogFilter()
					{
						@Override
						public boolean accepts(Dialog dialog)
						{
							setPauseDialogShown(false);
							return true;
						}
					});
				}
				else
				{
					pauseDialog = new GiveUpControl(this, letterGrid);
				}
			}

			animateLayout();
		}
		else if(pauseDialog != null)
		{
			if(!pauseDialog.isClosing() && !pauseDialog.isClosed()) pauseDialog.requestClose();

			pauseDialog = null;
		}
	}

	/**
	 * True only while the overlay is hidden but its fade has started, and exactly one dialog is
	 * up, open and not closing; updateScreen then dims that dialog to 0.66.
	 */
	public final boolean canShowCompletionHint()
	{
		boolean results = gameOverTrigger.isVisible();
		if(results) return false;

		results = gameOverTrigger.getProgress() > 0;
		if(!results) return false;

		results = getTopDialog() != null;
		if(!results) return false;

		Dialog dialog = getTopDialog();
		results = dialog.isOpen();
		if(!results) return false;

		results = !dialog.isClosing();
		if(!results) return false;

		return getContainer().getDialogCount() == 1;
	}

	/**
	 * Ignored once the level is finished. Creation and restore errors are reported instead of
	 * thrown, so currentPowerUp can keep a new instance whose restore failed.
	 */
	public void startPowerUp(Class<? extends PowerUp> powerUpType)
	{
		if (levelFinished) return;

		try
		{
			currentPowerUp = (PowerUp) MileLiaGame.getPlatform().createInstance(powerUpType);
			currentPowerUp.restore(this);
		}
		catch (Exception e)
		{
			MileLiaGame.reportError(e, true);
		}
	}

	/**
	 * Each class is created and restored in list order, and currentPowerUp ends up holding the
	 * last one. An exception stops the loop, so the classes after it are not started.
	 */
	public final void startPowerUps(Array<Class<? extends PowerUp>> powerUplist)
	{
		try
		{
			for(Class<? extends PowerUp> powerUpType : powerUplist)
			{
				currentPowerUp = (PowerUp) MileLiaGame.getPlatform().createInstance(powerUpType);
				currentPowerUp.restore(this);
			}
		}
		catch (Exception e)
		{
			MileLiaGame.reportError(e, true);
		}
	}

	/**
	 * Static, so the fps average carries over between screens.
	 */
	public static long lastFrameTime = TimeUtils.nanoTime();
	public static double fps = 60;

	public final void drawAverageFps()
	{
		if(!MileLiaGame.isDebugMode())
		{
			return;
		}

		// Moving average with weight 59/60 on the old value: at 60 fps, a 20 ms frame (50 fps)
		// gives (60*59 + 50) / 60 ≈ 59.83.
		fps = ((fps * 59) + (1 / ((TimeUtils.nanoTime() - lastFrameTime) / 1000000000d))) / 60;
		lastFrameTime = TimeUtils.nanoTime();

		BitmapFont font = AssetLoader.debugFont;
		font.getData().setScale(1.0f);
		font.setColor(Color.WHITE);

		// Set here and popped after the text, so the blend state is restored for whatever draws
		// next.
		BlendStack.setBlendPreset(renderer, 2);
		font.draw(renderer, (int)fps + " fps", 5, 15);

		if (profiler.getFrames() > 0L)
		{
			font.draw(renderer, Integer.toString((int) profiler.getFps()), 100, 15);
		}

		BlendStack.popBlendFunc(renderer);
	}

	/**
	 * Runs the end-of-level steps once: it returns while already finished, or while the round has
	 * not ended and gameOver is false. Then it cancels the running power-up, closes the power-up
	 * panel, removes the tutorial and plays the exit sound; in multiplayer it also tells the
	 * client the game is over.
	 */
	public final void checkGameEnd()
	{
		if (levelFinished || (!letterGrid.isRoundEnded() && !gameOver)) return;

		levelFinished = true;

		if(currentPowerUp != null)
		{
			currentPowerUp.onCancel();
		}

		if(powerUpPanel != null)
		{
			powerUpPanel.closeDialog();
		}

		letterGrid.disposeTutorial();

		MileLiaGame.getSounds().swooshOutSound.play(0.9f);
		GdxUtils.requestRendering();

		if(level.levelType == LevelStructure.LevelType.MULTIPLAYER)
		{
			MileLiaMultiplayerClient.getInstance().markGameOver();
		}
	}

	/**
	 * The returned flag collects whether anything is still moving: the super update, the side
	 * buttons' animations and the grid's pending work. Effects and meters update even behind a
	 * dialog, but an open dialog returns early, so labels, the bee's placement and the end check
	 * all pause.
	 */
	@Override
	public boolean updateState(float step)
	{
		boolean results = super.updateState(step);
		results |= isAnyPanelAnimating();
		effectsLayer.update(step);
		targetMeter.update(step);
		wordsMeter.update(step);
		bonusMeter.update(step);

		if(isDialogShowing()) return results;

		if(!layoutPending)
		{
			// A pointer held down with nothing selected skips the bee placement.
			boolean isSelecting = pointerDown && !letterGrid.hasSelection();
			if(!isSelecting)
			{
				positionBottomPanel();
			}
		}

		updateCompletionLabel();

		if (powerUpPanel != null) powerUpPanel.refreshLayout();
		results |= letterGrid.hasPendingActivity(0);

		checkGameEnd();

		return results;
	}

	/**
	 * In landscape the bee sits near the top-left of the info panel; in portrait it sits at the
	 * grid's x, on the right panel's top if that panel is visible, or on the grid's top otherwise.
	 * Setting layoutPending stops updateState from placing it again until animateLayout or
	 * relayout clears the flag.
	 */
	public final void positionBottomPanel()
	{
		if(LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE)
		{
			bottomBar.createParticleAt(mainPanel.getX() - (bottomBar.getWidth() * 0.18f), mainPanel.getTop() - (mainPanel.getMinSize() * 0.12f) - bottomBar.getHoverHeight() - (bottomBar.getWidth() * 0.1f), true);
		}
		else
		{
			bottomBar.createParticleAt(letterGrid.getX(), rightPanel.isVisible() ? rightPanel.getTop() - (bottomBar.getHeight() * 0.55f) : (letterGrid.getTop() - bottomBar.getHeight() * 0.18f), true);
		}

		layoutPending = true;
	}

	public final void updateCompletionLabel()
	{
		completionDisplay.setValue(getCompletionValue());
		gameOverDisplay.setValue(getGameOverValue());

		// For single-player LETTERS levels the subtitle counts the words still to submit: target
		// 12 with 11 submitted gives "one_word"; with 9 submitted the formatted string gets 3. Any
		// count other than 1, zero included, uses the formatted string.
		if(level.gameOverType == GameOverType.LETTERS && level.levelType != LevelStructure.LevelType.MULTIPLAYER)
		{
			int wordsLeft = letterGrid.getTargetWordCount() - letterGrid.wordsSubmitted.value;

			if(wordsLeft == 1)
			{
				gameOverDisplay.setSubtitle(MileLiaGame.getString("one_word"));
			}
			else
			{
				gameOverDisplay.setSubtitle(MileLiaGame.getFormattedString("{0}_words", wordsLeft));
			}
		}
	}

	/**
	 * Frees the snapshot and the grid's render textures. The pause dialog opens only when logging
	 * is enabled, the level is not finished and no dialog is showing.
	 */
	@Override
	public void onPause()
	{
		disposeSnapshot();
		letterGrid.clearRenderTextures();

		if(MileLiaGame.isLoggingEnabled() && !levelFinished && !isDialogShowing())
		{
			setPauseDialogShown(true);
		}

		super.onPause();
	}

	public boolean isGameOver()
	{
		return gameOver;
	}

	public void setGameOver(boolean value)
	{
		gameOver = value;
	}

	/** Launch data (e.g. an invitation) that the main menu handles once this game is ended. */
	public HashMap endGameData;

	/**
	 * Ends the game at once. With leave set the player goes straight to the main menu, which
	 * handles endGameData; otherwise the game-over results follow as usual.
	 */
	public void endGame(boolean leave)
	{
		setGameOver(true);
		if (leave)
		{
			transitionTo(new com.brarito.milelia.screens.MainMenuScreen(true, endGameData));
		}
	}

	/** Uses up a power-up brought into this game from the level intro; false if none is left. */
	public boolean usePowerUp(PowerUp powerUp)
	{
		return powerUpClasses != null && powerUpClasses.removeValue(powerUp.getClass(), true);
	}

	@Override
	public void drawOverlay(SpriteBatch batch)
	{
		// The info panel is drawn first so the three displays sit on top of it.
		mainPanel.render(batch);

		scoreLabelDisplay.renderAll(batch);
		gameOverDisplay.renderAll(batch);
		completionDisplay.renderAll(batch);
	}

	@Override
	public void onDispose()
	{
		letterGrid.clearRenderTextures();

		super.onDispose();
	}

	/**
	 * Every side control is hidden first so that each layout method turns on only what fits.
	 * updateDisplays runs before the layout because countMissingPanels reads the label text it
	 * sets. The bee is placed after the layout, then the grid learns its new position and any open
	 * dialogs are cleared.
	 */
	@Override
	public void onResize(int width, int height)
	{
		super.onResize(width, height);

		leftPanel.setVisible(false);
		shuffleButton.setVisible(false);
		hintButton.setVisible(false);
		bonusButton.setVisible(false);
		rightPanel.setVisible(false);
		bottomPanel.setVisible(false);

		updateDisplays();

		if(LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE)
		{
			layoutLandscape();
		}
		else
		{
			layoutPortrait();
		}

		positionBottomPanel();
		letterGrid.onLayoutChanged();

		topMargin = LayoutManager.toPixels(0.05f);
		clearDialogs();
	}

	@Override
	public boolean onTouchDown(int x, int y, int icon, int button)
	{
		// Only icon 0 sets pointerDown, matching the pointer 0 check in onTouchUp.
		if (icon == 0)
		{
			pointerDown = true;
		}

		return super.onTouchDown(x, y, icon, button);
	}

	@Override
	public boolean onTouchUp(int x, int y, int pointer, int button)
	{
		if (pointer == 0)
		{
			pointerDown = false;
		}

		// While a word is being selected and input is on, the grid takes the release and the
		// screen's super never sees it; onTouchDragged does the same for drags.
		if (letterGrid.hasSelection() && inputEnabled)
		{
			letterGrid.touchUp(x, y, pointer, button);
			return true;
		}

		return super.onTouchUp(x, y, pointer, button);
	}

	public final boolean isAnyPanelAnimating()
	{
		// Counts only animation track 0 of the hint, shuffle and bonus buttons.
		return hintButton.hasAnimationOnTrack(0) || shuffleButton.hasAnimationOnTrack(0) || bonusButton.hasAnimationOnTrack(0);
	}

	public void setCounter(String name, int value)
	{
		counters.put(name, value);
	}

	@Override
	public boolean onTouchDragged(int x, int y, int pointer)
	{
		if (letterGrid.hasSelection() && inputEnabled)
		{
			letterGrid.touchDragged(x, y, pointer);
			return true;
		}

		return super.onTouchDragged(x, y, pointer);
	}

	@Override
	public boolean onKeyUp(int keycode)
	{
		// Super gets the key first; back and DPAD_LEFT are consumed even when no pause dialog can
		// open.
		if (super.onKeyUp(keycode)) return true;
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.DPAD_LEFT)
		{
			if (!isDialogShowing() && !levelFinished)
			{
				setPauseDialogShown(true);
			}

			return true;
		}

		return false;
	}

	/**
	 * Only GAME levels, and not on WebGL, run LetterGridChooser.choose; every other type returns
	 * without doing anything.
	 */
	public final void logLevelStart()
	{
		LevelStructure.LevelType type = level.levelType;

		switch(type)
		{
			case GAME:
				if (Gdx.app.getType() != Application.ApplicationType.WebGL)
				{
					new LetterGridChooser().choose(level, true, true);
				}
				break;

			default:
				return;
		}
	}

	public static void runShowExtendGameDialog(GameScreen gameScreen)
	{
		gameScreen.showExtendGameDialog();
	}

	/**
	 * Picks an icon by game-over type; TIME and any unlisted type keep the default extend icon.
	 * The close listener builds the HUD only if the level is still finished, which is the case
	 * when the offer is declined, because extendGame clears levelFinished before closing the
	 * dialog.
	 */
	public final void showExtendGameDialog()
	{
		TextureRegion image = AssetLoader.extendGameIcon;

		switch (level.gameOverType)
		{
			case LETTERS: image = AssetLoader.lettersExtendIcon; break;
			case WORDS: image = AssetLoader.wordsExtendIcon; break;
			case WASP_ASSAULT: image = AssetLoader.waspExtendIcon; break;
		}

		extendGameDialog = new GridPreviewControl(this, letterGrid, StoreList.getItem("extend_game", true));
		extendGameDialog.dimAlpha = 0.66f;
		extendGameDialog.setIcon(image);

		extendGameDialog.setTitle(getGameOverTitle());
		extendGameDialog.setMessage(getGameOverDescription());

		extendGameDialog.addCloseListener(new DialogFilter()
		{
			@Override
			public boolean accepts(Dialog dialog)
			{
				if (levelFinished)
				{
					runCreateHud(GameScreen.this);
				}

				return true;
			}
		});
	}

	public static void runCreateHud(GameScreen gameScreen)
	{
		gameScreen.createHud();
	}

	/**
	 * Multiplayer levels get the multiplayer results dialog; every other type gets
	 * LevelResultControl with the settings map.
	 */
	public final void createHud()
	{
		switch(letterGrid.getLevel().levelType)
		{
			case MULTIPLAYER: hud = new MultiplayerResultDialog(this, letterGrid); break;
			default: hud = new LevelResultControl(this, letterGrid, settings); break;
		}
	}

	/**
	 * Made hidden; portrait layout hides it again. A release opens the power-up panel only when
	 * one exists and the round has not ended.
	 */
	public final void createPowerUpsButton()
	{
		powerUpsButton = new AnimatedButton(this, AssetLoader.powerUpsButtonTexture, 0.11f);
		powerUpsButton.setName("powerUpsButton");
		powerupIcon = powerUpsButton;
		powerUpsButton.addListener(new ControlListener()
		{
			@Override
			public boolean onRelease(BaseControl source)
			{
				if (powerUpPanel != null && !getGrid().isRoundEnded())
				{
					powerUpPanel.showDialog();
				}

				return true;
			}
		});
		powerUpsButton.setVisible(false);
	}

	/**
	 * As in onPause, render resources are freed, and a multiplayer game is reported over to the
	 * client because the screen is leaving.
	 */
	@Override
	public void onHide()
	{
		disposeSnapshot();
		letterGrid.clearRenderTextures();

		if (level != null && level.levelType == LevelStructure.LevelType.MULTIPLAYER)
		{
			MileLiaMultiplayerClient.getInstance().setGameOver();
		}

		super.onHide();
	}

	/** How far the top dialog dims the screen; 0 with no dialog. */
	public float getOverlayAlpha()
	{
		Dialog dialog = getTopDialog();
		return dialog == null ? 0 : dialog.getOverlayAlpha();
	}

	/** The x just past the last digit of the score, drawn centred on the score display. */
	public float getDigitX(int score)
	{
		GlyphLayout layout = new GlyphLayout(scoreLabelDisplay.font.font, Integer.toString(score));
		// For example, a display at x 100 and width 200 with a text width of 40 gives 100 + (200 +
		// 40) / 2 = 220.
		return scoreLabelDisplay.getX() + (scoreLabelDisplay.getWidth() + layout.width) / 2;
	}

	/** True once the results are on their way: the fade has started or the results dialog is up. */
	public boolean isShowingGameOver()
	{
		return completionShown || hud != null;
	}

	/** Runs on the grid's timer thread in a multiplayer game: ends the game once the match is over. */
	public void updateMultiplayer(float dt)
	{
		if (letterGrid.multiplayerFinished) setGameOver(true);
	}

	public PowerUp getCurrentPowerUp()
	{
		return currentPowerUp;
	}

	/**
	 * Each display's visibility follows whether its header is null, and that same null text is
	 * what countMissingPanels counts.
	 */
	public final void updateDisplays()
	{
		completionDisplay.setText(getCompletionLabel());
		completionDisplay.setVisible(completionDisplay.getText() != null);

		gameOverDisplay.setText(getScoreLabel());
		gameOverDisplay.setVisible(gameOverDisplay.getText() != null);
	}

	/**
	 * Builds the landscape layout: a vertical info panel beside the grid, with the grid placed to
	 * the left or right depending on handedness. When there is room, the panel is centred
	 * vertically; otherwise it is pinned to the top. The back button, the visible labels and the
	 * progress bar are stacked inside the panel with even gaps. The side buttons go along the
	 * bottom unless the power-up bar covers them.
	 */
	public final void layoutLandscape()
	{
		float spareRoom;
		float labelHeight;

		bottomBar.setVisible(true);

		scoreLabelDisplay.resetFont();
		completionDisplay.resetFont();
		gameOverDisplay.resetFont();
		progressBar.setHeight(LayoutManager.toMinPixels(0.025f));

		final int panelsRequired = 3;

		float missingPanels = countMissingPanels();

		//MAIN PANEL
		{
			mainPanel.setOrientation(ResizablePanelBase.Orientation.VERTICAL);
			mainPanel.setMinSize(LayoutManager.getShortSide() * 0.3f);
			mainPanel.setWidth(LayoutManager.toMinPixels(0.26f));

			labelHeight = mainPanel.getWidth() * 0.9f;
			// The height is 26% of the short side plus one converted label height for each visible
			// label, so with one display missing it adds two label heights instead of three.
			mainPanel.setHeight((LayoutManager.getShortSide() * 0.26f) + (LayoutManager.convertWidth(labelHeight, AssetLoader.scoreFont) * (panelsRequired - missingPanels)));
		}

		final float panelPadding = 0.8f;
		// sidePanelWidth comes from the superclass; 80% of it is kept free beside the grid.
		float spareBreadth = sidePanelWidth * panelPadding;

		//GRID
		{
			// One third of the leftover width, capped at sidePanelWidth and never negative: a
			// 1280-wide screen with panel 300, grid 700 and spareBreadth 80 gives 200 / 3 ≈ 66.7.
			float spareWidth = LayoutManager.getWidth() - mainPanel.getWidth() - letterGrid.getWidth() - spareBreadth;
			spareWidth /= 3;
			spareWidth = Math.min(spareWidth, sidePanelWidth);

			spareWidth = Math.max(spareWidth, 0);

			if (PreferenceSettings.isLeftHanded())
			{
				letterGrid.setPosition(spareWidth, 0.0f);

				// The gap left between the grid and the screen edge for the info panel, which
				// decides compact below.
				spareRoom = LayoutManager.getWidth() - spareBreadth - letterGrid.getRight() - mainPanel.getWidth();
			}
			else
			{
				letterGrid.setPosition(LayoutManager.getWidth() - letterGrid.getWidth() - spareWidth, 0.0f);

				spareRoom = letterGrid.getX() - spareBreadth - mainPanel.getWidth();
			}
		}

		//BACKDROP
		{
			rightPanel.setX(PreferenceSettings.isLeftHanded() ? 0 : letterGrid.getX());
			rightPanel.setY(letterGrid.getTop() - (rightPanel.getHeight() * 0.3f));
			rightPanel.setFlipped(PreferenceSettings.isLeftHanded());

			rightPanel.setWidth(PreferenceSettings.isLeftHanded() ? letterGrid.getRight() : LayoutManager.getWidth() - letterGrid.getX());
			rightPanel.setVisible(true);
		}

		// Compact when that gap exceeds 1.2 back-button widths; compact moves the panel next to
		// the grid and puts the power-up bar beside it instead of below.
		final boolean compact = spareRoom > backButton.getWidth() * 1.2f;

		//POSITION PANEL
		if(compact)
		{
			mainPanel.setY((LayoutManager.getHeight() - mainPanel.getHeight()) / 2);
			mainPanel.setRight(PreferenceSettings.isLeftHanded() ? letterGrid.getRight() + (mainPanel.getWidth() * 1.8f) : letterGrid.getX() - (mainPanel.getWidth() * 0.8f));
		}
		else
		{
			mainPanel.setTop(LayoutManager.getHeight() - (backButton.getHeight() * 0.6f));
			mainPanel.setX(PreferenceSettings.isLeftHanded() ? letterGrid.getRight() + (LayoutManager.getWidth() - letterGrid.getRight() - mainPanel.getWidth()) / 2: (letterGrid.getX() - mainPanel.getWidth()) / 2);
		}
		
		scoreLabelDisplay.setSizeByHeight(labelHeight);
		completionDisplay.setSizeByHeight(labelHeight);
		gameOverDisplay.setSizeByHeight(labelHeight);
		progressBar.setWidth(scoreLabelDisplay.getWidth() * 0.75f);

		//POWERUP BAR
		if (powerUpPanel != null)
		{
			float anchorWidth = backButton.getWidth();

			powerUpBar.setLarge(compact);
			powerUpBar.setOrientation(ResizablePanelBase.Orientation.VERTICAL);
			powerUpBar.resizeTo(compact ? anchorWidth * 1.1f : mainPanel.getWidth());

			if(compact)
			{
				powerUpBar.resizeToFraction(anchorWidth);
			}
			else
			{
				// A bar with five or more buttons and all three displays showing is sized to reach
				// the panel's bottom; otherwise it is sized for its count and capped at the
				// panel's y so it stays below the panel.
				if(powerUpPanel.buttonCount() >= 5 && missingPanels == 0)
				{
					powerUpBar.setHeight(mainPanel.getY() + powerUpBar.getMinSize() * 0.27f);
				}
				else
				{
					powerUpBar.resizeForCount(mainPanel.getWidth());

					if (powerUpBar.getHeight() > mainPanel.getY())
					{
						powerUpBar.setHeight(mainPanel.getY());
					}
				}
			}

			if(PreferenceSettings.isLeftHanded())
			{
				powerUpBar.setRight(compact ? mainPanel.getX() - mainPanel.getWidth() * 0.05f : mainPanel.getRight());
			}
			else
			{
				powerUpBar.setX(compact ? mainPanel.getRight() + (mainPanel.getWidth() * 0.05f) : mainPanel.getX());
			}

			if(compact)
			{
				powerUpBar.centerVertically(mainPanel);
			}
			else
			{
				powerUpBar.setTop(mainPanel.getY());
			}

			powerUpBar.drawPanel(0, compact ? 1 : 2, true);
		}

		//DISPLAYS
		{
			scoreLabelDisplay.setX(mainPanel.getX() + ((mainPanel.getWidth() - scoreLabelDisplay.getWidth()) / 2));
			completionDisplay.setX(scoreLabelDisplay.getX());
			gameOverDisplay.setX(scoreLabelDisplay.getX());
			progressBar.setX(mainPanel.getX() + ((mainPanel.getWidth() - progressBar.getWidth()) / 2));
		}

		//BACK BUTTON
		{
			backButton.setX(mainPanel.getX() + (mainPanel.getWidth() - backButton.getWidth()) * 0.5f);
			backButton.setY(mainPanel.getTop() - backButton.getWidth() * 0.5f);
		}

		progressBar.setY(mainPanel.getY() + (mainPanel.getFirstSize() * 0.25f));

		//SPACE [number of panels -1, plus a space at top and bottom for even padding, with the center label not counting towards space available]

		spareRoom = backButton.getY() - progressBar.getTop() - (scoreLabelDisplay.getHeight() * (panelsRequired - missingPanels));
		spareRoom /= (panelsRequired + 1) - missingPanels;

		scoreLabelDisplay.setTop(backButton.getY() - spareRoom);

		float goalHeight = scoreLabelDisplay.getY() - spareRoom - scoreLabelDisplay.getHeight();
		float compHeight = goalHeight - spareRoom - scoreLabelDisplay.getHeight();

		completionDisplay.setY(goalHeight);
		// With no completion header, the game-over display moves up into the completion slot.
		gameOverDisplay.setY(completionDisplay.getText() != null ? compHeight : goalHeight);

		powerUpsButton.setX(backButton.getX());
		// Centred vertically in the space between the screen bottom and the progress bar.
		powerUpsButton.setY((progressBar.getY() - powerUpsButton.getHeight()) * 0.5f);

		//OBJECTS
		{
			shuffleButton.setY(margin * 0.5f);
			shuffleButton.setVisible(true);

			hintButton.setY(margin * 0.6f);
			hintButton.setVisible(true);

			bottomPanel.setY(0);
			bottomPanel.setVisible(true);

			if(PreferenceSettings.isLeftHanded())
			{
				shuffleButton.setX(letterGrid.getRight() + shuffleButton.getWidth() * 0.1f);
				hintButton.setX(LayoutManager.getWidth() - hintButton.getWidth());

				bottomPanel.setX(0);
				bottomPanel.setWidth(LayoutManager.getWidth());

			}
			else
			{
				// When two shuffle widths exceed the power-ups button's x, shuffle is butted
				// against that button; otherwise it sits at spareBreadth or one width in,
				// depending on the room left of the hint button.
				if(shuffleButton.getWidth() * 2 > powerUpsButton.getX())
				{
					shuffleButton.setRight(powerUpsButton.getX());
				}
				else
				{
					if (letterGrid.getX() - hintButton.getWidth() < shuffleButton.getWidth() * 2)
					{
						shuffleButton.setX(spareBreadth);
					}
					else
					{
						shuffleButton.setX(shuffleButton.getWidth());
					}
				}

				if(letterGrid.getX() - hintButton.getWidth() < powerUpsButton.getRight())
				{
					hintButton.setX(powerUpsButton.getRight());
				}
				else
				{
					hintButton.setX(letterGrid.getX() - hintButton.getWidth());
				}

				bottomPanel.setX(0);
				bottomPanel.setY(0);
				bottomPanel.setWidth(LayoutManager.getWidth());
			}

			// A power-up bar reaching below the shuffle button's top hides whichever side button
			// it overlaps horizontally.
			if (powerUpPanel != null && powerUpBar.getY() < shuffleButton.getTop())
			{
				if (powerUpBar.getX() < shuffleButton.getRight())
				{
					shuffleButton.setVisible(false);
				}

				if (powerUpBar.getRight() > hintButton.getX())
				{
					hintButton.setVisible(false);
				}
			}

			// Sets the relative order: bottom panel before the grid, hint before the bottom panel,
			// shuffle before the hint.
			bottomPanel.moveBefore(letterGrid);
			hintButton.moveBefore(bottomPanel);
			shuffleButton.moveBefore(hintButton);

			if (powerUpPanel != null)
			{
				powerUpBar.moveBefore(powerUpBar.getY() > bottomPanel.getTop() ? shuffleButton : gameOverTrigger);
				powerUpPanel.notifyButtons(powerUpBar);
			}

			bottomBar.moveBefore(gameOverTrigger);

			if(powerUpsButton.getY() < bottomPanel.getTop())
			{
				powerUpsButton.moveAfter(bottomPanel);
			}
		}
	}

	/**
	 * Builds the portrait layout: a horizontal info panel across the top with the power-up bar
	 * just under it, then a row of the back button and the label slots, and the grid below. The
	 * decorative panels and the side buttons are shown only where they fit around the grid.
	 */
	public final void layoutPortrait()
	{
		bottomBar.setVisible(true);

		float missingPanels = countMissingPanels();
		float spareRoom;
		float spareBreadth;

		//MAIN PANEL
		{
			mainPanel.setOrientation(ResizablePanelBase.Orientation.HORIZONTAL);
			mainPanel.setMinSize(LayoutManager.getShortSide() * 0.24f);
			mainPanel.setHeight(LayoutManager.toMinPixels(0.16f));
			mainPanel.setTop(LayoutManager.getHeight());
			// Each missing display takes a quarter of the screen width off the panel: on a
			// 720-wide screen with one missing, the width is 540 plus 20% of the panel's min size.
			mainPanel.setWidth(LayoutManager.getWidth() * (1 - (missingPanels * 0.25f)) + mainPanel.getMinSize() * 0.2f);
			mainPanel.setX((LayoutManager.getWidth() - mainPanel.getWidth()) / 2);

			spareRoom = ((mainPanel.getHeight() * 0.6f));
			scoreLabelDisplay.setHeight2(spareRoom);
			completionDisplay.setHeight2(spareRoom);
			gameOverDisplay.setHeight2(spareRoom);
		}

		//POWERUP BAR
		if (powerUpPanel != null)
		{
			powerUpBar.setOrientation(ResizablePanelBase.Orientation.HORIZONTAL);
			powerUpBar.setMinSize(LayoutManager.getShortSide() * 0.15f);
			powerUpBar.setHeight(mainPanel.getHeight());
			powerUpBar.fitToCount();
			powerUpBar.centerHorizontally(mainPanel);
			powerUpBar.setTop(mainPanel.getY() - mainPanel.getHeight() * 0.05f);
			powerUpBar.drawPanel(1, 0, false);

			powerUpBar.moveBefore(letterGrid);

			powerUpPanel.notifyButtons(powerUpBar);
			powerUpPanel.setInputEnabled(true);
		}

		//DISPLAYS
		{
			float stretch = scoreLabelDisplay.getWidth() * 3;
			stretch += backButton.getWidth();
			// Five equal gaps share the width left after three label widths and the back button; a
			// missing display still keeps its slot in this count.
			spareRoom = (LayoutManager.getWidth() - stretch ) / 5;

			spareBreadth = mainPanel.getX() + mainPanel.getMinSize() * 0.1f;

			backButton.setX(spareBreadth + spareRoom);
			backButton.centerVertically(mainPanel);

			scoreLabelDisplay.setX(backButton.getRight() + spareRoom);
			scoreLabelDisplay.setY(mainPanel.getY() + (mainPanel.getHeight() * 0.19999999f) + ((mainPanel.getHeight() * 0.8f) - scoreLabelDisplay.getHeight()) / 2);

			float qualificationXCoord = scoreLabelDisplay.getRight() + spareRoom;
			float goalXCoord = qualificationXCoord + scoreLabelDisplay.getWidth() + spareRoom;

			completionDisplay.setX(qualificationXCoord);
			completionDisplay.setY(scoreLabelDisplay.getY());
			gameOverDisplay.setX(completionDisplay.getText() != null ? goalXCoord : qualificationXCoord);
			gameOverDisplay.setY(scoreLabelDisplay.getY());

			// The progress bar spans the visible label slots at 90% of that span: score x 100,
			// width 150 and gap 20 give anchor 250 + 340 = 590, a width of 441 and an x of 124.5.
			float spaceTaken = (scoreLabelDisplay.getWidth() + spareRoom) * (2 - missingPanels);
			float anchor = scoreLabelDisplay.getRight() + spaceTaken;

			progressBar.setWidth((anchor - scoreLabelDisplay.getX()) * 0.9f);
			progressBar.setX(scoreLabelDisplay.getX() + (anchor - scoreLabelDisplay.getX() - progressBar.getWidth() ) / 2);
			progressBar.setHeight(scoreLabelDisplay.getY() - mainPanel.getY() - mainPanel.getHeight() * 0.15f);
			progressBar.setY(mainPanel.getY() + mainPanel.getHeight() * 0.05f);
		}

		//GRID
		{
			// The grid is lifted to 75% of the space between its height and the power-up bar (or
			// info panel when there is no bar), less half the right panel, and never goes below 0.
			BaseControl projectedPanel = powerUpBar != null ? powerUpBar : mainPanel;

			float availableSpace = (projectedPanel.getY() + mainPanel.getHeight() * 0.05f );
			availableSpace = availableSpace - letterGrid.getHeight() - rightPanel.getHeight() * 0.5f;

			spareBreadth = Math.max(availableSpace, 0);
			letterGrid.setPosition(0, spareBreadth * 0.75f);
		}

		powerUpsButton.setY(progressBar.getY() - (powerUpsButton.getHeight() * 0.3f));
		powerUpsButton.setX(progressBar.getRight() + (LayoutManager.getWidth() - progressBar.getRight() - powerUpsButton.getWidth()) * 0.5f);
		powerUpsButton.setVisible(false);

		//OBJECTS

		leftPanel.setX(0);
		leftPanel.setY(Math.min(0, letterGrid.getY() - leftPanel.getHeight()));
		// The left panel shows only when the grid is raised off the bottom and the panel's top
		// passes 30% of a cell width; the bottom panel shows only when it does not.
		leftPanel.setVisible(letterGrid.getY() > 0 && leftPanel.getTop() > LetterGridControl.cellWidth * 0.3f);

		bottomPanel.setVisible(!leftPanel.isVisible());

		rightPanel.setX(0);
		rightPanel.setY(letterGrid.getTop() - (rightPanel.getHeight() * 0.3f));
		rightPanel.setFlipped(false);
		rightPanel.setWidth(LayoutManager.getShortSide());
		// The right panel shows only when its top stays below the power-up bar.
		rightPanel.setVisible(powerUpBar == null || rightPanel.getTop() < powerUpBar.getY() );

		bonusButton.setX(LayoutManager.toMinPixels(0.66f));
		bonusButton.setY(leftPanel.getY() + (leftPanel.getHeight() * 0.68f));
		// The bonus button needs the left panel visible and its own top close enough under the
		// grid.
		bonusButton.setVisible(bonusButton.getTop() < letterGrid.getY() + (bonusButton.getHeight() * 0.35f) && leftPanel.isVisible());

		hintButton.setX(LayoutManager.getWidth() - hintButton.getWidth() * 0.9f);
		hintButton.setY(letterGrid.getY() - hintButton.getHeight() * 1.1f);
		// The hint and shuffle buttons go just under the grid and show only while their y stays
		// above 0.
		hintButton.setVisible(hintButton.getY() > 0);
		hintButton.moveBefore(leftPanel);

		shuffleButton.setX(30);
		shuffleButton.setY(letterGrid.getY() - shuffleButton.getHeight() * 1.1f);
		shuffleButton.setVisible(shuffleButton.getY() > 0);
		shuffleButton.moveBefore(leftPanel);

		bonusButton.moveAfter(leftPanel);

		bottomBar.moveBefore(gameOverTrigger);
	}

	/**
	 * Each show re-runs the full resize layout, restarts the tutorial, drops stale render textures
	 * and clears the busy setting.
	 */
	@Override
	public void show()
	{
		super.show();

		onResize(LayoutManager.getWidth(), LayoutManager.getHeight());
		letterGrid.resetTutorial();
		letterGrid.clearRenderTextures();

		MileLiaGame.getSettings().setBusy(false);
	}

	/**
	 * An exception is reported rather than thrown, and true is returned so the caller treats the
	 * frame as still active.
	 */
	public boolean safeUpdate(float step)
	{
		try
		{
			return updateState(step);
		}
		catch (Exception e)
		{
			MileLiaGame.reportError(e, true);
			return true;
		}
	}

	public final int computeWordLimit()
	{
		// 20% of the level's max words, at least 5, rounded up: maxWords 30 gives 6 and maxWords
		// 12 gives 5.
		return (int)Math.ceil(Math.max(5, (double)level.maxWords * 0.2d));
	}

	public final int computeTimeLimit()
	{
		// 2.5% of the level time rounded up to a whole number, times 10, at least 30: 300 seconds
		// gives 80 and 60 seconds gives 30.
		return (int)Math.ceil(Math.max(30, Math.ceil((double)level.timeInSeconds * 0.025d) * 10));
	}
}

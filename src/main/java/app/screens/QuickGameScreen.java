/*
 * Screen for picking one of four quick game modes, with a back button to the main menu.
 * onFirstShow creates the buttons and wires each release listener to a static launch helper, which
 * calls the matching start method on the screen. Each start method builds a QUICK Level with its
 * own game-over and completion rules, loads stored high scores to set three target scores, and
 * opens a LevelIntroControl for that level. onResize places the buttons in a two-by-two grid in
 * landscape or a centred column in portrait, so it relies on onFirstShow having created them.
 */
package app.screens;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;
import com.brarito.control.BaseControl;
import com.brarito.control.LevelIntroControl;
import com.brarito.levels.Level;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.screens.MainMenuScreen;

import app.assets.ScoreEntry;
import app.assets.UiStyles;
import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.TextButton;
import app.device.PreferenceSettings;

import json.objects.storage.HighScoreEntry;
import json.objects.storage.level.CompletionType;
import json.objects.storage.level.GameOverType;
import json.objects.storage.level.LevelStructure;

/**
 * The screen where you select a game type.
 */
public class QuickGameScreen extends app.screens.MainMenuScreen
{
	/**
	 * The button to play the score game.
	 */
	public TextButton rainingButton;
	/**
	 * The button to play a 10 word game.
	 */
	public TextButton tenWordsButton;
	/**
	 * The button to take part in a time trial.
	 */
	public TextButton timeTrialButton;
	/**
	 * The button to play word hunt.
	 */
	public TextButton wordHuntButton;
	/**
	 * The go back button.
	 */
	public AnimatedButton backButton;
	
	@Override
	public void onResize(int width, int height)
	{
		super.onResize(width, height);
		
		// The back button is pinned to the top-left corner, one margin in from each edge, whatever
		// the orientation.
		backButton.setX(margin);
		backButton.setTop(LayoutManager.getHeight() - margin);
		
		if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE)
		{
			layoutLandscape();
		}
		else
		{
			layoutPortrait();
		}
	}
	
	public final void layoutLandscape()
	{
		// Builds a two-by-two grid: the left column ends two margins left of the screen centre,
		// and the right column starts four margins past the left column's right edge.
		wordHuntButton.setX(LayoutManager.getWidth() * 0.5f - wordHuntButton.getWidth() - 2 * margin);
		wordHuntButton.setY(margin);
		
		rainingButton.setX(wordHuntButton.getX());
		// The upper row starts at button height plus two margins, which leaves one margin between
		// rows; with margin 10 and height 100 the lower row spans 10 to 110 and the upper row
		// starts at 120.
		rainingButton.setY(wordHuntButton.getHeight() + 2 * margin);
		
		tenWordsButton.setX(wordHuntButton.getRight() + 4 * margin);
		tenWordsButton.setY(margin);
		
		timeTrialButton.setX(wordHuntButton.getRight() + 4 * margin);
		timeTrialButton.setY(wordHuntButton.getHeight() + 2 * margin);
	}
	
	public final void layoutPortrait()
	{
		header.setVisible(true);
		// Space between the header's top and the footer's bottom, in which the column of buttons
		// is centred.
		float gapHeight = footer.getY() - header.getTop();
		float slotHeight = rainingButton.getHeight() + margin;
		
		float availHeight = gapHeight;
		
		// If fewer than three button slots fit, the header is pushed down so that exactly three
		// slots fit; with a slot of 110 and a gap of 250, the header top moves to footer.y minus
		// 330.
		if (availHeight < slotHeight * 3)
		{
			header.setTop(footer.getY() - slotHeight * 3);
			availHeight = slotHeight * 3;
		}
						
		// Uses rainingButton's width to centre tenWordsButton, since all four buttons are built
		// with the same size factor.
		tenWordsButton.setX((LayoutManager.getWidth() - rainingButton.getWidth()) * 0.5f);
		// tenWordsButton is centred vertically in the available height, rainingButton sits one
		// margin above it, and wordHuntButton and timeTrialButton stack one margin apart below it.
		tenWordsButton.setY(header.getTop() + (availHeight - tenWordsButton.getHeight()) * 0.5f);
		
		rainingButton.setX(tenWordsButton.getX());
		rainingButton.setY(tenWordsButton.getTop() + margin);
		
		wordHuntButton.setX(tenWordsButton.getX());
		wordHuntButton.setTop(tenWordsButton.getY() - margin);
		
		timeTrialButton.setX(tenWordsButton.getX());
		timeTrialButton.setTop(wordHuntButton.getY() - margin);
	}
	
	@Override
	public void onFirstShow()
	{
		super.onFirstShow();

		// sf is passed as the size argument to every TextButton and fs as every button's font
		// scale factor.
		float sf = 0.35f;
		float fs = 1.4f;
		
		rainingButton = new TextButton(this, Assets.rainingButtonImage, MileLiaGame.getString("Raining"), sf);
		rainingButton.setFontScaleFactor(fs);
		rainingButton.setTextColor(UiStyles.buttonStyleBlue);
		rainingButton.addListener(new ControlListener()
		{
			@Override
			public boolean onRelease(BaseControl sender)
			{
				// Each listener hands the outer screen instance to a static launcher and returns
				// true, so the release counts as handled.
				QuickGameScreen.launchScoreGame(QuickGameScreen.this);
				return true;
			}
		});
		
		tenWordsButton = new TextButton(this, Assets.tenWordsButtonImage, MileLiaGame.getString("Ten_Words"), sf);
		tenWordsButton.setFontScaleFactor(fs);
		tenWordsButton.setTextColor(UiStyles.buttonStyleGreen);
		tenWordsButton.addListener(new ControlListener()
		{
			@Override
			public boolean onRelease(BaseControl sender)
			{
				if (MileLiaGame.isLoggingEnabled())
				{
					QuickGameScreen.launchWordLimitGame(QuickGameScreen.this, 10);
				}
				else
				{					
					QuickGameScreen.launchWordLimitGame(QuickGameScreen.this, 10);
				}
				return true;
			}
		});
		
		timeTrialButton = new TextButton(this, Assets.timeTrialButtonImage, MileLiaGame.getString("Time_Trial"), sf);
		timeTrialButton.setFontScaleFactor(fs);
		// Forces the time trial button to the ten-words button's height so that rows and column
		// slots line up.
		timeTrialButton.setHeight(tenWordsButton.getHeight());
		timeTrialButton.setTextColor(UiStyles.buttonStyleYellow);
		timeTrialButton.addListener(new ControlListener()
		{
			@Override
			public boolean onRelease(BaseControl sender)
			{
				QuickGameScreen.launchTimeTrial(QuickGameScreen.this);
				return true;
			}
		});
		
		wordHuntButton = new TextButton(this, Assets.wordHuntButtonImage, MileLiaGame.getString("Word_Hunt"), sf);
		wordHuntButton.setFontScaleFactor(fs);
		wordHuntButton.setTextColor(UiStyles.buttonStylePurple);
		wordHuntButton.addListener(new ControlListener()
		{
			@Override
			public boolean onRelease(BaseControl sender)
			{
				QuickGameScreen.launchWordHunt(QuickGameScreen.this);
				return true;
			}
		});
		
		backButton = new AnimatedButton(this, Assets.backButtonImage, 0.15f);
		backButton.addListener(new ControlListener()
		{
			@Override
			public boolean onRelease(BaseControl sender)
			{
				// This MainMenuScreen is the imported com.brarito class, not the app.screens
				// superclass of this screen.
				QuickGameScreen.this.transitionTo(new MainMenuScreen());
				return true;
			}
		});
	}
	
	@Override
	public boolean update(float delta)
	{
		return super.update(delta);
	}
	
	/**
	 * Launch the score type game.
	 */
	public static void launchScoreGame(QuickGameScreen screen)
	{
		screen.startScoreGame();
	}
	
	/**
	 * Launch the game that ends after a certain number of words have been played.
	 */
	public static void launchWordLimitGame(QuickGameScreen screen, int maxWords)
	{
		screen.startWordLimitGame(maxWords);
	}
	
	/**
	 * Launch the time trial style game mode.
	 */
	public static void launchTimeTrial(QuickGameScreen screen)
	{
		screen.startTimeTrial();
	}
	
	/**
	 * Show the word hunt game mode.
	 */
	public static void launchWordHunt(QuickGameScreen screen)
	{
		screen.startWordHunt();
	}
	
	public final void startScoreGame()
	{
		Level level = new Level();
		level.levelType = LevelStructure.LevelType.QUICK;
		level.gameOverType = GameOverType.LETTERS;
		level.completionType = CompletionType.SCORE;
		
		// Scores are loaded for this level's settings, using the preference for including social
		// scores. Entries 2, 1 and 0 become the three targets, so the list needs at least three
		// entries.
		Array<HighScoreEntry> list = ScoreEntry.loadScores(level, PreferenceSettings.isIncludeSocialScores());
		level.setTargetScores(list.get(2).score, list.get(1).score, list.get(0).score);
		
		new LevelIntroControl(this, level, null).setSubtitle(MileLiaGame.getString("Score_as_many_points_as_you_can_before_the_falling_letters"));
	}
	
	public final void startWordLimitGame(int words)
	{
		Level level = new Level();
		level.levelType = LevelStructure.LevelType.QUICK;
		// The game ends after maxWords words; the same value is formatted into the {0} slot of the
		// subtitle.
		level.gameOverType = GameOverType.WORDS;
		level.maxWords = words;
		level.completionType = CompletionType.SCORE;
		
		Array<HighScoreEntry> list = ScoreEntry.loadScores(level, PreferenceSettings.isIncludeSocialScores());
		level.setTargetScores(list.get(2).score, list.get(1).score, list.get(0).score);
		
		new LevelIntroControl(this, level, null).setSubtitle(MileLiaGame.getFormattedString("Achieve_the_highest_score_you_can_in_only_{0}_words", level.maxWords));
	}
	
	public final void startTimeTrial()
	{
		Level level = new Level();
		level.levelType = LevelStructure.LevelType.QUICK;
		// A twenty-second timed round that accepts only words of three letters or more; no
		// subtitle is set on the intro.
		level.gameOverType = GameOverType.TIME;
		level.completionType = CompletionType.TIME_TRIAL;
		level.timeInSeconds = 20;
		level.minWordLength = 3;
		
		Array<HighScoreEntry> list = ScoreEntry.loadScores(level, PreferenceSettings.isIncludeSocialScores());
		level.setTargetScores(list.get(2).score, list.get(1).score, list.get(0).score);
		
		new LevelIntroControl(this, level, null);
	}
	
	public final void startWordHunt()
	{
		Level level = new Level();
		level.levelType = LevelStructure.LevelType.QUICK;
		level.gameOverType = GameOverType.TIME;
		level.completionType = CompletionType.WORD_HUNT;
		// Same time limit rules as the time trial, but with a 120 second round and word-hunt
		// completion.
		level.timeInSeconds = 120;
		level.minWordLength = 3;
		
		Array<HighScoreEntry> list = ScoreEntry.loadScores(level, PreferenceSettings.isIncludeSocialScores());
		level.setTargetScores(list.get(2).score, list.get(1).score, list.get(0).score);
		
		new LevelIntroControl(this, level, null);
	}
	
	@Override
	public boolean keyDown(int keycode)
	{
		// The base screen gets the key first. Back or d-pad left returns to the main menu only
		// when the base screen did not consume it, and only that case returns true.
		if (!super.keyDown(keycode))
		{
			// back key or d-pad left
			if (keycode == Input.Keys.BACK || keycode == Input.Keys.DPAD_LEFT)
			{
				transitionTo(new MainMenuScreen());
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public String getScreenName()
	{
		return "QuickGameScreen";
	}
}

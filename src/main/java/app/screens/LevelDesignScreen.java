/*
 * Runs a level editor screen: a 7x7 puzzle grid, load/save/play/clear buttons, pickers for
 * completion and game-over types, and numeric fields for the game-over limit and time decay.
 * Keyboard shortcuts edit the grid, and the held modifier keys choose which shortcut table
 * applies. Loading reads the level JSON from the external file LevelDesign.txt into `level`,
 * resets the grid and refreshes the controls from it. Saving copies the numeric fields into the
 * level, rebuilds its block list from the board and writes it back to the same file. Play saves,
 * validates, reloads and opens a level intro.
 */
package app.screens;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.brarito.control.BaseControl;
import com.brarito.control.LevelIntroControl;
import com.brarito.control.TextEntryControl;
import com.brarito.letterGrid.Bubble;
import com.brarito.letterGrid.LetterBlock;
import com.brarito.letterGrid.PuzzleGrid;
import com.brarito.levels.Level;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.screens.MainMenuScreen;

import java.io.IOException;
import java.util.ArrayList;

import assets.Assets;
import app.assets.UiStyles;
import app.control.ControlListener;
import app.control.MenuListener;
import app.control.TextButton;
import app.control.WordListMenu;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StringBuilder;
import util.StringUtils;

import json.JsonManager;
import json.objects.storage.level.AttachedCoverType;
import json.objects.storage.level.BubbleType;
import json.objects.storage.level.CompletionType;
import json.objects.storage.level.CoverType;
import json.objects.storage.level.GameOverType;
import json.objects.storage.level.LevelStructure;
import json.objects.storage.level.LevelStructure.BlockSettings;

public class LevelDesignScreen extends CachedBackgroundScreen
{
	/**
	 * One numeric field serves three game-over types: it is saved as max words, seconds or
	 * starting height, and the label drawn beside it depends on the current game-over type.
	 */
	public TextEntryControl gameOverValue;
	public TextEntryControl timeDecayValue;
	
	public WordListMenu completionSelector;
	public WordListMenu gameOverSelector;

	public PuzzleGrid grid;

	public TextButton saveButton;

	public TextButton loadButton;

	public TextButton playButton;

	/**
	 * The level being edited. It is replaced on load, play and clear, and `writeLevelFile`
	 * serializes it.
	 */
	public Level level;
	
	/**
	 * Modifier flags are set in `keyDown` and cleared in `keyUp`. Each key press runs at most one
	 * shortcut table: Ctrl alone, Shift alone, Alt alone, or Shift with Ctrl.
	 */
	public boolean altHeld = false;
	public boolean shiftHeld = false;
	public boolean ctrlHeld = false;

	public TextButton clearButton;
	
	public LevelDesignScreen()
	{
		this.fadeAlpha = 0;
	}
	
	@Override
	public String getScreenName()
	{
		return "LevelDesignScreen";
	}

	@Override
	public void onFirstShow()
	{
		// The grid and every control must exist before `loadLevel` runs below. It resets the grid
		// and writes into the selectors and value fields through `updateControlsFromLevel`.
		grid = new PuzzleGrid(this);
		grid.applyLevel(new Level());

		saveButton = new TextButton(this, Assets.buttonTexture, "Save", .15f);
		saveButton.setTextColor(UiStyles.buttonStyleBlue);
		saveButton.addListener(new SaveAction());
		saveButton.setFontScaleFactor(2);

		loadButton = new TextButton(this, Assets.buttonTexture, "Load", .15f);
		loadButton.setTextColor(UiStyles.buttonStyleBlue);
		loadButton.addListener(new LoadAction());
		loadButton.setFontScaleFactor(2);

		playButton = new TextButton(this, Assets.buttonTexture, "Play", .15f);
		playButton.setTextColor(UiStyles.buttonStyleBlue);
		playButton.addListener(new PlayAction());
		playButton.setFontScaleFactor(2);
		
		clearButton = new TextButton(this, Assets.altButtonTexture, "Clear", .15f);
		clearButton.setTextColor(UiStyles.buttonStyleYellow);
		clearButton.addListener(new ClearAction());
		clearButton.setFontScaleFactor(2);
		// The Clear button uses a different texture, so its height is set to match Save and keep
		// the button row even.
		clearButton.setHeight(saveButton.getHeight());

		gameOverValue = new TextEntryControl(this, UiStyles.bodySmallStyle);
		gameOverValue.scale = .3f;
		gameOverValue.setMaxLength(3, true);

		timeDecayValue = new TextEntryControl(this, UiStyles.bodySmallStyle);
		timeDecayValue.scale = .3f;
		timeDecayValue.setMaxLength(3, true);

		initCompletionSelector();
		initGameOverSelector();

		level = loadLevel();
		grid.applyLevel(level);

		Assets.font.setFontSizeScaled(0.05f);
	}

	@Override
	public void updateScreen(float delta)
	{
		// Controls are repositioned every frame rather than only on resize. Their positions depend
		// on their own current heights and widths.
		layoutControls();
		
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		drawSnapshot(grid.clipBounds);

		drawLabel(renderer, completionSelector, "Completion Type");
		drawLabel(renderer, gameOverSelector, "Game Over Type");
		
		// The time-decay field only appears for time-trial completion. Hidden fields keep their
		// text, so an old value can still be saved.
		if (level.completionType == CompletionType.TIME_TRIAL)
		{
			timeDecayValue.setVisible(true);
			drawLabel(renderer, timeDecayValue, "Time Decay");
		}
		else timeDecayValue.setVisible(false);
		
		// Shown by default, then hidden for WASP_ASSAULT and NONE. Any other game-over type keeps
		// the field visible but draws no label.
		gameOverValue.setVisible(true);
		
		switch(level.gameOverType)
		{
			case TIME: 
				drawLabel(renderer, gameOverValue, "Seconds"); 
				break;
			case WORDS: 
				drawLabel(renderer, gameOverValue, "Max Words"); 
				break;
			case WASP_ASSAULT:
				gameOverValue.setVisible(false);
				break;
			case NONE:
				gameOverValue.setVisible(false);
				break;
			case LETTERS: 
				drawLabel(renderer, gameOverValue, "Height"); 
				break;
			default: 
				break;
		}
		
		super.updateScreen(delta);
	}

	@Override
	public boolean updateState(float delta)
	{
		super.updateState(delta);

		grid.isWithinBounds(delta);

		return true;
	}

	@Override
	public void onResize(int width, int height)
	{
		super.onResize(width, height);
		// The grid is a square sized to the screen's short side and pinned to the right edge at y
		// 0.
		grid.setHeight(LayoutManager.getShortSide());
		grid.setWidth(LayoutManager.getShortSide());
		grid.setPosition(LayoutManager.getWidth() - grid.getWidth(), 0);
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button)
	{
		// Without Shift, every touch first clears the grid selection, so holding Shift keeps the
		// existing selection while touching.
		if (!shiftHeld)
			grid.setAllSelected(false);
		
		if (super.touchDown(x, y, pointer, button))
			return true;

		// When a control has not handled the touch, the event counts as handled whenever the grid
		// still has a selection.
		return grid.hasSelection();
	}

	public final void initCompletionSelector()
	{
		completionSelector = new WordListMenu(this, UiStyles.bodySmallStyle);
		completionSelector.scale = .3f;
		// Whenever the menu asks to expand, the selected word is copied into the grid's level, and
		// expansion is always allowed. `valueOf` only maps the word back if the enum's `toString`
		// returns the constant name.
		completionSelector.addListener(new MenuListener()
			{
				@Override
				public boolean allowExpand(WordListMenu menu)
				{
					grid.getLevel().completionType = CompletionType.valueOf(completionSelector.getSelectedWord());
					return true;
				}
			});
		
		// The menu lists every CompletionType value in declaration order.
		for (CompletionType t : CompletionType.values())
			completionSelector.addWord(t.toString());
	}
	
	public final void initGameOverSelector()
	{
		gameOverSelector = new WordListMenu(this, UiStyles.bodySmallStyle);
		gameOverSelector.scale = .3f;
		gameOverSelector.addListener(new MenuListener()
			{
				@Override
				public boolean allowExpand(WordListMenu menu)
				{
					grid.getLevel().gameOverType = GameOverType.valueOf(gameOverSelector.getSelectedWord());
					return true;
				}
			});
		
		// The menu lists every GameOverType value in declaration order.
		for (GameOverType t : GameOverType.values())
			gameOverSelector.addWord(t.toString());
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button)
	{
		if (super.touchUp(x, y, pointer, button))
			return true;

		return grid.hasSelection();
	}

	public final void drawLabel(com.badlogic.gdx.graphics.g2d.SpriteBatch renderer, BaseControl control, String label)
	{
		Assets.font.setStyle(UiStyles.bodySmallAltStyle);
		com.badlogic.gdx.graphics.g2d.GlyphLayout bounds = Assets.font.layoutText(label);

		// The label sits at the control's x, raised above its top by 1.5 times the text height.
		// For example, a 20-pixel-high label is drawn 30 pixels above the control.
		Assets.font.drawAligned(renderer, label, control.getX(), control.getTop() + bounds.height * 1.5f);

		// Resets the batch to libGDX's default shader for whatever is drawn next.
		renderer.setShader(null);
	}

	@Override
	public boolean keyUp(int keyCode)
	{
		// A key-up that a control consumes does not clear the modifier flags. The flags are only
		// reset here.
		if (super.keyUp(keyCode))
			return true;

		switch (keyCode)
		{
			case Input.Keys.SHIFT_LEFT:
			case Input.Keys.SHIFT_RIGHT:
				shiftHeld = false;
				break;

			case Input.Keys.ALT_LEFT:
			case Input.Keys.ALT_RIGHT:
				altHeld = false;
				break;

			case Input.Keys.CONTROL_RIGHT:
			case Input.Keys.CONTROL_LEFT:
				ctrlHeld = false;
		}

		grid.refreshCoverLists();
		
		return grid.hasSelection();
	}

	@Override
	public boolean keyDown(int keyCode)
	{
		// Back or left-dpad starts the move to the main menu. The key is still processed by the
		// shortcut tables below in the same call.
		if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.DPAD_LEFT)
			transitionTo(new MainMenuScreen());

		switch (keyCode)
		{
			case Input.Keys.SHIFT_LEFT:
			case Input.Keys.SHIFT_RIGHT:
				shiftHeld = true;
				break;

			case Input.Keys.ALT_LEFT:
			case Input.Keys.ALT_RIGHT:
				altHeld = true;
				break;

			case Input.Keys.CONTROL_RIGHT:
			case Input.Keys.CONTROL_LEFT:
				ctrlHeld = true;
				break;
		}

		// With no modifier held, letter keys write that letter into the grid. Space writes the "?"
		// placeholder and removes bubble type and attached cover, which resets those parts of a
		// cell to what `isBlankBlock` treats as blank.
		if (!shiftHeld && !ctrlHeld && !altHeld)
		{
			// Letter keys A to Z
			if (keyCode >= Input.Keys.A && keyCode <= Input.Keys.Z)
				grid.setAllText(Input.Keys.toString(keyCode));
						
			if (keyCode == Input.Keys.SPACE)
			{
				grid.setAllText("?");
				grid.setBubbleType(BubbleType.NONE);
				grid.setAttachedCover(AttachedCoverType.NONE);
			}
			
			// Digit keys 1 to 4
			if (keyCode >= Input.Keys.NUM_1 && keyCode <= Input.Keys.NUM_4)
				grid.setAllText(Input.Keys.toString(keyCode));
		}

		// Ctrl: selection, bubble types and styles
		if (ctrlHeld && !shiftHeld && !altHeld)
		{
			switch (keyCode)
			{
				case Input.Keys.A:
					grid.setAllSelected(true);
					break;
				case Input.Keys.D:
					grid.setAllSelected(false);
					break;
				case Input.Keys.H:
					grid.setBubbleType(BubbleType.HONEY);
					break;
				case Input.Keys.K:
					grid.highlightAll();
					break;
				case Input.Keys.Q:
					grid.setBubbleType(BubbleType.DIAMOND);
					break;
				case Input.Keys.W:
					grid.markHintBlocks();
					break;
				case Input.Keys.S:
					grid.setBubbleType(BubbleType.STEEL_TARGET);
					break;
				case Input.Keys.T:
					grid.setBubbleType(BubbleType.TARGET);
					break;
				case Input.Keys.NUM_0:
				case Input.Keys.NUM_1:
				case Input.Keys.NUM_2:
				case Input.Keys.NUM_3:
				case Input.Keys.NUM_4:
					// The key name for NUM_0 to NUM_4 is the digit string "0" to "4", so
					// `parseInt` yields the style index 0 to 4.
					grid.setAllStyle(Integer.parseInt(Input.Keys.toString(keyCode)));
					break;
			}
		}

		// Shift: covers
		if (shiftHeld && !ctrlHeld && !altHeld)
		{
			switch (keyCode)
			{
				case Input.Keys.NUM_0:
					grid.setCover(CoverType.NONE);
					break;
				case Input.Keys.NUM_1:
					grid.setCover(CoverType.WEB);
					break;
				case Input.Keys.NUM_2:
					grid.setCover(CoverType.WOOD);
					break;
				case Input.Keys.NUM_3:
					grid.setCover(CoverType.STEEL);
					break;
				case Input.Keys.NUM_4:
					grid.setCover(CoverType.WOOD2);
					break;
				case Input.Keys.C:
					// Shift+C toggles grid interactivity, while Alt+C below sets the nuke bubble
					// instead. The shared letter is told apart only by the modifier.
					grid.interactive = !grid.interactive;
					break;
			}
		}

		// Alt: bomb bubble types
		if (altHeld && !shiftHeld && !ctrlHeld)
		{
			switch (keyCode)
			{
				case Input.Keys.NUM_0:
					grid.setBubbleType(BubbleType.RED_TO_BOMB);
					break;
				case Input.Keys.NUM_1:
					grid.setBubbleType(BubbleType.BOMB_4);
					break;
				case Input.Keys.NUM_2:
					grid.setBubbleType(BubbleType.BOMB_8);
					break;
				case Input.Keys.NUM_3:
					grid.setBubbleType(BubbleType.BOMB_HORIZ);
					break;
				case Input.Keys.NUM_4:
					grid.setBubbleType(BubbleType.BOMB_VERT);
					break;
				case Input.Keys.NUM_5:
					grid.setBubbleType(BubbleType.BOMB_8_HORIZ);
					break;
				case Input.Keys.NUM_6:
					grid.setBubbleType(BubbleType.BOMB_8_VERT);
					break;
				case Input.Keys.NUM_7:
					grid.setBubbleType(BubbleType.BOMB_HORIZ_VERT);
					break;
				case Input.Keys.NUM_8:
					grid.setBubbleType(BubbleType.BOMB_8_HORIZ_VERT);
					break;
				case Input.Keys.NUM_9:
					grid.setBubbleType(BubbleType.EXPLODE_RED);
					break;
				case Input.Keys.A:
					grid.setBubbleType(BubbleType.BOMB_LINES);
					break;
				case Input.Keys.B:
					grid.setBubbleType(BubbleType.BOMB_RED_LINES);
					break;
				case Input.Keys.C:
					grid.setBubbleType(BubbleType.BOMB_NUKE);
					break;
			}
		}
		
		// Shift + Ctrl: attached covers and hints
		if (shiftHeld && ctrlHeld && !altHeld)
		{
			switch (keyCode)
			{
				case Input.Keys.NUM_0:
					grid.setAttachedCover(AttachedCoverType.NONE);
					break;
				case Input.Keys.NUM_1:
					grid.setAttachedCover(AttachedCoverType.WATER);
					break;
				case Input.Keys.NUM_2:
					grid.setAttachedCover(AttachedCoverType.ICE);
					break;
				case Input.Keys.K:
					grid.clearHints();
					break;
				case Input.Keys.W:
					grid.refreshBubbles();
					break;
			}
		}
		
		// Cover lists are refreshed after every key press, including modifier presses that change
		// nothing.
		grid.refreshCoverLists();
		return grid.hasSelection();
	}
	
	public final boolean validateLevel()
	{
		// This is libGDX's StringBuilder. Both problems are collected so a single dialog reports
		// them. For example, when both types are NONE the text is "Completion type is empty", a
		// newline, then "Game over type is empty".
		StringBuilder sb = new StringBuilder();
		
		if (level.completionType == CompletionType.NONE)
			sb.append("Completion type is empty");
		
		if (level.gameOverType == GameOverType.NONE)
		{
			if (sb.length() != 0)
				sb.append("\n");
			sb.append("Game over type is empty");
		}	
		
		if (sb.length() == 0)
			return true;
		
		MileLiaGame.showErrorDialog(sb.toString());
		return false;
	}
	
	@Override
	public boolean keyTyped(char character)
	{
		// While the grid has a selection, typed characters are swallowed here, so text-entry
		// controls do not receive them.
		if (grid.hasSelection())
			return true;
		return super.keyTyped(character);
	}

	public final void layoutControls()
	{
		// The four buttons sit in a row at y 10. Load starts at x 20, and each following button
		// starts at the previous button's right edge.
		loadButton.setY(10);
		loadButton.setX(20);

		saveButton.setY(10);
		saveButton.setX(loadButton.getX() + loadButton.getWidth());

		playButton.setY(10);
		playButton.setX(saveButton.getX() + saveButton.getWidth());

		clearButton.setY(10);
		clearButton.setX(playButton.getX() + playButton.getWidth());

		// The completion picker sits 2.5 of its own heights below the top. The game-over picker
		// sits another 2.5 completion-picker heights below it.
		completionSelector.setY(LayoutManager.getHeight() - completionSelector.getHeight() * 2.5f);
		completionSelector.setX(200);
		completionSelector.setWidth(LayoutManager.toMinPixels(.25f));
		
		gameOverSelector.setY(completionSelector.getY() - completionSelector.getHeight() * 2.5f);
		gameOverSelector.setX(200);
		gameOverSelector.setWidth(LayoutManager.toMinPixels(.25f));
		
		gameOverValue.setY(gameOverSelector.getY());
		// The value field starts to the right of the game-over picker, leaving a gap of a fifth of
		// the field's width. The time-decay field reuses that x on the completion row.
		gameOverValue.setX(gameOverSelector.getRight() + gameOverValue.getWidth() * .2f);
		
		timeDecayValue.setY(completionSelector.getY());
		timeDecayValue.setX(gameOverValue.getX());
	}

	public final void updateControlsFromLevel()
	{
		completionSelector.setSelectedWord(level.completionType.toString());
		gameOverSelector.setSelectedWord(level.gameOverType.toString());
		
		// Only the limit that matches the game-over type is shown. For other types the field keeps
		// whatever text it already had.
		if (level.gameOverType == GameOverType.WORDS)
			gameOverValue.setText(Integer.toString(level.maxWords));
		else if (level.gameOverType == GameOverType.TIME)
			gameOverValue.setText(Integer.toString(level.timeInSeconds));
		else if (level.gameOverType == GameOverType.LETTERS)
			gameOverValue.setText(Integer.toString(level.initialDepth));

		if (level.completionType == CompletionType.TIME_TRIAL)
			timeDecayValue.setText(Float.toString(level.timerDecayFactor));
	}

	public final Level loadLevel()
	{
		// Starts from a fresh Level, so a missing file, or JSON that fails to parse, leaves an
		// empty default level. A parse failure is reported but not raised.
		level = new Level();
		FileHandle levelFile = Gdx.files.external("LevelDesign.txt");
		if (levelFile.exists())
		{
			String save = levelFile.readString();
			grid.resetBoard();
			
			try
			{
				level = JsonManager.getObject(save, Level.class);
			}
			catch (RuntimeException e)
			{
				MileLiaGame.reportError(e, false);
			}
		}

		// Every loaded level is forced to the GAME type, whatever the file says.
		level.levelType = LevelStructure.LevelType.GAME;
		grid.resetBoard();
		grid.applyLevelSettings(level);
		updateControlsFromLevel();
		return level;
	}

	public final void startGame()
	{
		// Validation checks the current level. The level is only reloaded after it passes.
		if (!validateLevel())
			return;
		
		// level is replaced by the reloaded level before the intro control is built from it.
		level = loadLevel();

		new LevelIntroControl(this, level, null);
	}

	public final void writeLevelFile()
	{
		// All three limits get the same number. For example, "45" sets max words, seconds and
		// initial depth to 45, and only the one matching the game-over type is read back by
		// `updateControlsFromLevel`. Empty text leaves all three unchanged.
		if (gameOverValue.getText().length() > 0)
		{
			grid.getLevel().maxWords = Integer.parseInt(gameOverValue.getText());
			grid.getLevel().timeInSeconds = Integer.parseInt(gameOverValue.getText());
			grid.getLevel().initialDepth = Integer.parseInt(gameOverValue.getText());
		}
		
		if (timeDecayValue.getText().length() > 0)
			grid.getLevel().timerDecayFactor = Float.parseFloat(timeDecayValue.getText());
		
		// This rebuilds level.blockSettings from the board after the numeric fields are written and
		// before level is serialized.
		buildBlockSettings();

		FileHandle levelFile = Gdx.files.external("LevelDesign.txt");
		try
		{
			// The file is overwritten, not appended, and encoded as pretty-printed UTF-8 JSON.
			// Write failures are reported rather than raised.
			levelFile.writeString(JsonManager.getString(level, true), false, "UTF-8");
		}
		catch (RuntimeException e)
		{
			MileLiaGame.reportError(e, false);
		}
	}

	public final void buildBlockSettings()
	{
		level.blockSettings = new ArrayList<BlockSettings>();

		// The board is walked as 7 columns by 7 rows through `board.get(x).get(y)`, so the grid
		// must hold at least 7x7 blocks.
		for (int x = 0; x < 7; x++)
		{
			for (int y = 0; y < 7; y++)
			{
				LetterBlock currentBlock = grid.board.get(x).get(y);

				// Only cells that differ from a blank cell are stored, and loading rebuilds the
				// rest as blanks.
				if (isBlankBlock(currentBlock))
					continue;

				BlockSettings blockSetting = new BlockSettings();
				blockSetting.x = x;
				blockSetting.y = y;
				blockSetting.bubbleType = currentBlock.getBubbleType();
				blockSetting.targetHits = currentBlock.damageLevel;

				blockSetting.coverType = currentBlock.getCover();
				blockSetting.attachedCoverType = currentBlock.bubble.getCoverType();
				
				// A cell counts as having a wasp when it has any attachment, and as knotweed when
				// it is locked.
				blockSetting.wasp = currentBlock.getAttachmentCount() > 0;
				blockSetting.knotweed = currentBlock.isLocked();
				
				// The "?" placeholder is never saved as a letter, and letters are only stored for
				// bubble types that support them.
				if (blockSetting.bubbleType.supportLetters() && !StringUtils.isEqual(currentBlock.getLetterText(), "?"))
					blockSetting.setLetter(currentBlock.getLetterText());

				level.blockSettings.add(blockSetting);
			}
		}
	}

	/**
	 * A cell is blank only if every check holds: the "?" placeholder letter, no bubble type, an
	 * ACTIVE bubble, no cover, zero damage, no attachments, not locked and no attached cover. Any
	 * one difference makes `buildBlockSettings` save the cell.
	 */
	public static boolean isBlankBlock(LetterBlock currentBlock)
	{
		return currentBlock.getLetterText().equals("?") 
			   && currentBlock.getBubbleType() == BubbleType.NONE 
			   && currentBlock.getBubbleState() == Bubble.BubbleState.ACTIVE 
			   && currentBlock.getCover() == CoverType.NONE 
			   && currentBlock.damageLevel == 0 
			   && currentBlock.getAttachmentCount() == 0
			   && !currentBlock.isLocked()
			   && currentBlock.bubble.getCoverType() == AttachedCoverType.NONE;
	}

	public class SaveAction extends ControlListener
	{
		@Override
		public boolean onRelease(BaseControl control)
		{
			saveLevel(LevelDesignScreen.this);

			return true;
		}
	}

	public static void saveLevel(LevelDesignScreen levelDesignScreen)
	{
		levelDesignScreen.writeLevelFile();
	}
	
	public class PlayAction extends ControlListener
	{
		@Override
		public boolean onRelease(BaseControl control)
		{
			// Saving comes first because `startGame` reloads the level from the file before
			// building the intro.
			saveLevel(LevelDesignScreen.this);
			playLevel(LevelDesignScreen.this);

			return true;
		}
	}

	public static void playLevel(LevelDesignScreen levelDesignScreen)
	{
		levelDesignScreen.startGame();
	}

	public class LoadAction extends ControlListener
	{
		@Override
		public boolean onRelease(BaseControl control)
		{
			// Load discards any unsaved edits and rebuilds the grid and controls from the file.
			// The returned level is not used here.
			getLevel(LevelDesignScreen.this);

			return true;
		}
	}
	
	public static void refreshControls(LevelDesignScreen levelDesignScreen)
	{
		levelDesignScreen.updateControlsFromLevel();
	}

	public static Level getLevel(LevelDesignScreen levelDesignScreen)
	{
		return levelDesignScreen.loadLevel();
	}
	
	public class ClearAction extends ControlListener
	{
		@Override
		public boolean onRelease(BaseControl control)
		{
			// Clear only changes memory. LevelDesign.txt is left as it was, so Load brings back
			// the last saved level.
			grid.resetBoard();
			// Clear discards the level entirely: the board is reset, level and the grid get a new
			// Level, and the controls are refreshed to match.
			level = new Level();
			grid.applyLevel(level);
			refreshControls(LevelDesignScreen.this);

			return true;
		}
	}
}

/*
 * Builds and draws a level's goal text. drawLevelInfo asks getCompletionHint for a short goal and
 * draws it centred, with a tick or cross for whether the grid counts the level complete. It then
 * moves down and draws the one star score target with its own icon. getLevelDescription builds a
 * longer sentence from the completion type plus the game over limit.
 */
package app.assets;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brarito.control.Dialog;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.levels.Level;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import app.text.OutlinedFont;
import json.objects.storage.level.CompletionType;
import json.objects.storage.level.GameOverType;
import json.objects.storage.level.LevelStructure;

/**
 * Renders the goal text of a level with tick/cross status icons
 */
public class LevelInfoRenderer
{
	/**
	 * Draws the completion hint and the one star score text of a level, each next to a tick/cross icon
	 */
	public static void drawLevelInfo(SpriteBatch spriteBatch, Dialog dialog, LetterGridControl grid, float x, float y, float width)
	{
		Level level = grid.getLevel();
		String completionHintText = getCompletionHint(level);

		float iconSize = LayoutManager.toMinPixels(0.05f);
		OutlinedFont boldText = MileLiaGame.getAssets().outlinedFont;
		OutlinedFont.Style chipStyle = UiStyles.chipStyle;

		boldText.setStyle(chipStyle);

		float newY = y;

		if (completionHintText != null) {
			// Puts the icon just right of the centred hint: the area's centre plus half the text
			// width fitted to 83% of the area, plus a small gap. Example: x 0, width 1000 and
			// fitted text 400 wide give 700 plus the gap.
			float completionHintX = width * 0.5f + boldText.layoutFitted(completionHintText, width * 0.83f).width * 0.5f + LayoutManager.toMinPixels(0.02f) + x;
			// Keeps the icon at least 1.2 icon sizes inside the dialog's right edge when the hint
			// is long.
			completionHintX = (completionHintX > dialog.getRight() - 1.2f * iconSize) ? dialog.getRight() - 1.2f * iconSize : completionHintX;

			drawStatusIcon(spriteBatch, grid.isLevelComplete(false), newY, completionHintX, iconSize);
			// The drawn height of the hint sets how far the score line moves down: one and a half
			// text heights.
			float textHeight = boldText.drawCachedAligned(spriteBatch, completionHintText, x, newY, width, 1).height;
			boldText.setStyle(chipStyle);

			newY -= textHeight * 1.5f;
		} else {
			newY -= LayoutManager.toMinPixels(0.02f);
		}

		String scoreText = MileLiaGame.getFormattedString("Score_{0}_points", level.getOneStarScore());
		float scoreTextWidth = boldText.layoutText(scoreText).width;
		// This icon is placed like the hint icon, but it uses the unfitted text width and is not
		// clamped. It shows a tick once the grid score meets the level's one star score.
		drawStatusIcon(spriteBatch, level.meetsOneStar(grid.getScore()), newY, x + width * 0.5f + scoreTextWidth * 0.5f + LayoutManager.toMinPixels(0.02f), iconSize);
		boldText.drawCachedAligned(spriteBatch, scoreText, x, newY, width, 1);
	}

	public static void drawStatusIcon(SpriteBatch spriteBatch, Boolean isSuccess, float textBaseline, float offsetX, float iconSize)
	{
		// Passing null makes the batch draw the icons with its default shader.
		spriteBatch.setShader(null);

		if (isSuccess) {
			// The icon is drawn from the baseline minus one icon size, so its top edge sits on the
			// given baseline.
			spriteBatch.draw(MileLiaGame.getAssets().tickRegion, offsetX, textBaseline - iconSize, iconSize, iconSize);
		} else {
			spriteBatch.draw(MileLiaGame.getAssets().crossRegion, offsetX, textBaseline - iconSize, iconSize, iconSize);
		}
	}

	/**
	 * Get a description of the goals of the specified level
	 */
	public static String getLevelDescription(Level level)
	{
		// Multiplayer levels
		if (level.levelType == LevelStructure.LevelType.MULTIPLAYER)
		{
			// Multiplayer levels skip the completion and game over text altogether.
			return MileLiaGame.getString("Tutorial_Multiplayer_1");
		}

		String completionDescription = null;
		switch (level.completionType) {
			case TARGET_BLOCK:	completionDescription = MileLiaGame.getString("Clear_all_the_leaves");	break;
			case TARGET_LETTER:	completionDescription = MileLiaGame.getFormattedString("Create_words_of_{0}_or_more_letters_to_use_all_the_target_letters", level.targetWordMinLength);	break;
			case TARGET_WORD:	completionDescription = MileLiaGame.getFormattedString("Create_the_target_word_{0}", level.localTargetWord);	break;
			case TIME_TRIAL:
				completionDescription = MileLiaGame.getString("Find_the_target_words_before_the_timer_runs_out");
				if (level.gameOverType != GameOverType.TIME) {
					// A time trial without a time game over gets a line break before the limit
					// text added below.
					completionDescription += "\n";
				}
				break;
			case WORD_HUNT:		completionDescription = MileLiaGame.getString("Use_unique_words_to_get_the_highest_score_you_can");	break;
			case SCORE:			completionDescription = MileLiaGame.getFormattedString("Score_{0}_points", level.getOneStarScore());	break;
			case BLOCKS_TO_BOTTOM:	completionDescription = MileLiaGame.getString("Get_the_honeycomb_to_the_bottom");	break;
			default:			break;
		}

		String extraGameOverCriterion = null;
		switch (level.gameOverType) {
			case NONE: /* no need for extra text in this case */ break;
			case LETTERS:	extraGameOverCriterion = MileLiaGame.getFormattedString("before_the_letters_reach_the_top_of_the_screen");	break;
			case TIME:
				// the time is not added to a time trial
				if (level.completionType != CompletionType.TIME_TRIAL)
				{
					extraGameOverCriterion = MileLiaGame.getFormattedString("within_{0}_seconds", level.timeInSeconds);
				}
				break;
			case WASP_ASSAULT:	extraGameOverCriterion = MileLiaGame.getString("before_the_wasps_get_to_the_top");	break;
			case WORDS:	extraGameOverCriterion = MileLiaGame.getFormattedString("within_{0}_words", level.maxWords);	break;
			// An unhandled game over type makes the whole description null, not just the extra
			// part.
			default:	return null;
		}

		// Add any extra text for the game over type, for example the time or word limit
		String letterDescription;
		// Example: a WORDS level with maxWords 20 gives the completion text, a space, then the
		// within-20-words text. NONE leaves the completion text alone.
		letterDescription = (extraGameOverCriterion != null) ? (completionDescription + " " + extraGameOverCriterion) : completionDescription;

		return letterDescription;
	}

	/**
	 * Get hint text to be displayed next to tick/cross icon
	 */
	public static String getCompletionHint(Level level)
	{
		// Only goal types with something to tick get a hint. WORD_HUNT, TIME_TRIAL and SCORE
		// return null, which makes drawLevelInfo skip the hint line.
		switch (level.completionType) {
			case TARGET_BLOCK:	return MileLiaGame.getString("Clear_all_the_leaves");
			case TARGET_LETTER:	return MileLiaGame.getString("Use_all_the_target_letters");
			case TARGET_WORD:	return MileLiaGame.getFormattedString("Create_the_target_word_{0}", level.localTargetWord);
			case BLOCKS_TO_BOTTOM:	return MileLiaGame.getString("Get_the_honeycomb_to_the_bottom");
			case WORD_HUNT:		return null;
			case TIME_TRIAL:	return null;
			case SCORE:			return null;
		}
		throw new RuntimeException("No completion type set for level");
	}

}

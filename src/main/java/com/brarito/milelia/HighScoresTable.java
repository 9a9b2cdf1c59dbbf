package com.brarito.milelia;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import app.assets.UiStyles;
import assets.Assets;
import json.objects.storage.HighScoreEntry;
import json.objects.storage.level.CompletionType;
import json.objects.storage.level.GameOverType;

/**
 * One page of the high-score screen: a title over a list of ranked entries. The first three
 * places sit on gold, silver and bronze rows; the entries of the game just played are lit.
 */
public class HighScoresTable {

	public enum TableType {
		WORD_LIST(null), BEST_WORDS("CgkIm4zPtqEDEAIQDw"), RAINING("CgkIm4zPtqEDEAIQAA"),
		WORD_HUNT("CgkIm4zPtqEDEAIQCw"), WORD_TICKER("CgkIm4zPtqEDEAIQOQ"), TEN_WORDS("CgkIm4zPtqEDEAIQDA"),
		LEVEL(null);

		/** The game-services leaderboard the scores of this table go to, as submitLeaderboardScore sends them. */
		public final String leaderboardId;

		TableType(String leaderboardId) {
			this.leaderboardId = leaderboardId;
		}
	}

	public final String title;
	public final Array<HighScoreEntry> entries;
	public final TableType type;
	public float rowHeight, titleHeight, width;

	public HighScoresTable(String title, Array<HighScoreEntry> entries, TableType type) {
		this.title = title;
		this.entries = entries;
		this.type = type;
		layout();
	}

	/** The table of the quick game that ends this way; LEVEL for the story levels' other rules. */
	public static TableType tableTypeFor(GameOverType gameOverType, CompletionType completionType) {
		switch (gameOverType) {
			case NONE:
				return TableType.BEST_WORDS;
			case LETTERS:
				return TableType.RAINING;
			case WORDS:
				return TableType.TEN_WORDS;
			case TIME:
				return completionType == CompletionType.TIME_TRIAL ? TableType.WORD_TICKER : TableType.WORD_HUNT;
			default:
				return TableType.LEVEL;
		}
	}

	public String getTitle() {
		return title;
	}

	public String getLeaderboardId() {
		return type.leaderboardId;
	}

	/** Sizes the rows from the screen. */
	public void layout() {
		rowHeight = LayoutManager.toMinPixels(0.09f);
		titleHeight = LayoutManager.toMinPixels(0.12f);
		width = Math.min(LayoutManager.getWidth() * 0.8f, LayoutManager.getShortSide());
	}

	/** The scroll offset that shows the first row, relative to the screen's resting position. */
	public float getMinScroll() {
		return 0;
	}

	/**
	 * The screen subtracts its header's distance from the top, so this is the bottom of the rows
	 * (half a row under the last) measured from the screen top rather than the header.
	 */
	public float getMaxScroll() {
		return LayoutManager.getHeight() - titleHeight - (entries.size + 0.5f) * rowHeight;
	}

	/**
	 * Draws the title fixed at the top of the page at x, and the rows below height, where they
	 * scroll with the screen; y is the screen's pan.
	 */
	public void draw(SpriteBatch batch, float height, float x, float y) {
		Assets assets = MileLiaGame.getAssets();
		float left = x + (LayoutManager.getWidth() - width) * 0.5f;
		for (int i = 0; i < entries.size; i++) {
			HighScoreEntry entry = entries.get(i);
			float rowY = height - titleHeight - (i + 1) * rowHeight;
			batch.draw(rowBackground(assets, i), left, rowY, width, rowHeight * 0.95f);
			if (entry.isCurrent()) {
				batch.draw(assets.highScoreHighlight, left, rowY, width, rowHeight * 0.95f);
			}
			assets.textStyles.setStyle(UiStyles.scoreStyle);
			float textY = rowY + rowHeight * 0.7f;
			assets.textStyles.drawText(batch, Integer.toString(i + 1), left, textY, width * 0.12f, Align.center);
			assets.textStyles.drawText(batch, label(entry), left + width * 0.14f, textY, width * 0.56f, Align.left);
			assets.textStyles.drawText(batch, Integer.toString(entry.score), left + width * 0.7f, textY, width * 0.27f, Align.right);
		}
		assets.textStyles.setStyle(UiStyles.outlineStyle);
		assets.textStyles.drawText(batch, title, x, y + LayoutManager.getHeight() - LayoutManager.toMinPixels(0.07f), LayoutManager.getWidth(), Align.center);
	}

	/** Word tables show the word, the others the player's name. */
	public final String label(HighScoreEntry entry) {
		String text = type == TableType.WORD_LIST || type == TableType.BEST_WORDS ? entry.data : entry.name;
		return text == null ? "" : text;
	}

	public static TextureRegion rowBackground(Assets assets, int place) {
		switch (place) {
			case 0:
				return assets.listBgndGold;
			case 1:
				return assets.listBgndSilver;
			case 2:
				return assets.listBgndBronze;
			default:
				return assets.listBgndWhite;
		}
	}
}

/*
 * A power-up panel that searches the letter grid for the best word and shows live counts for words
 * found, score and best word length. The WordFinder search starts in the constructor. It runs
 * asynchronously except on WebGL, and each frame isWithinBounds calls searchStep. Progress
 * callbacks store their values in fields that rendering and updates read. Once progress passes
 * 0.99, checkSolution compares the best word's blocks with the ones highlighted on the board and,
 * on an exact match, registers the word and shows a score dialog whose closing also closes this
 * panel. Closing cancels the search.
 */
package com.brarito.control;

import app.assets.UiStyles;
import app.control.DialogFilter;
import app.control.PowerUpPanel;
import ui.Labels;
import app.powerup.PowerUp;
import com.badlogic.gdx.Gdx;
import app.screens.DialogScreen;
import app.screens.ProgressBar;
import app.text.OutlinedFont;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brarito.letterGrid.LetterBlock;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.letterGrid.ProgressListener;
import com.brarito.letterGrid.WordFinder;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import json.objects.storage.level.CompletionType;

public class WordFinderControl extends PowerUpPanel {

	public final LetterGridControl letterGrid;
	public ProgressBar statsBar;
	public OutlinedFont wordFont = BaseControl.assets.outlinedFont;
	public Array<LetterBlock> foundWords;		
	public WordFinder solver = new WordFinder();
	/**
	 * These fields are volatile because the progress callback writes them and the render-thread
	 * methods read them, and the callback may run on the solver's own thread.
	 */
	public volatile float completion;
	public volatile int wordsFound;
	public volatile int score;
	public volatile String bestWord;
	/**
	 * Kept as text so it can be drawn without conversion each frame. It stays "0" until a best
	 * word is reported.
	 */
	public volatile String bestWordLength = "0";
	public boolean matchesTarget = false;
	/** Set when the best word may be taken without buying it. */
	public boolean available = false;


	public WordFinderControl(DialogScreen parent, PowerUpType type, LetterGridControl letterGrid, PowerUp dialog) {
		super(parent, type, dialog);

		this.letterGrid = letterGrid;
		statsBar = new ProgressBar(this);

		// The target length is passed only for levels that complete by target letter. Other levels
		// pass 0.
		solver.startSearch(letterGrid.getBoard(), letterGrid.getCreatedWords(), letterGrid.getLevel().minWordLength, 15, true, letterGrid.getLevel().completionType == CompletionType.TARGET_LETTER ? letterGrid.getLevel().targetWordMinLength : 0, new ProgressListener() {

			@Override
			public void onProgress(float completion, int wordsFound, String bestWord, int score, String rawWord, int maxIndex) {
				updateProgress(completion, wordsFound, bestWord, score);				
			}
		});
		// On WebGL the search stays synchronous and advances only through the per-frame searchStep
		// calls.
		solver.setAsync(Gdx.app.getType() != Application.ApplicationType.WebGL);

		if (solver.isAsync()) {
			solver.searchStep();
		}
	}

	@Override
	public void onShowPanel() {
		super.onShowPanel();
	}

	public final void drawLabel(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float left, float right, String text, float y) {
		wordFont.setStyle(UiStyles.tileStyle);
		// Each label is shrunk to fit 60% of the panel width, which leaves room for the
		// right-aligned value on the same row.
		wordFont.fitToWidth(text, getWidth() * 0.6f);
		wordFont.drawUncached(batch, text, left, y, right, Align.left);
	}

	public final void updateProgress(float progress, int wordsFound, String bestWord, int score) {
		this.completion = progress;
		this.wordsFound = wordsFound;
		this.score = score;
		this.bestWord = bestWord;		

		if (this.bestWord != null) {
			bestWordLength = Integer.toString(this.bestWord.length());
		}

		// This can fire on more than one callback near the end of the search. Each call rebuilds
		// foundWords from the solver.
		if (progress > 0.99) {
			checkSolution();
		}
	}

	public boolean checkSolution() {
		foundWords = solver.bestWordBlocks();

		if (!MileLiaGame.isLoggingEnabled()) {
			String foundStr = solver.bestWord();
			Gdx.app.log("best word", foundStr); 
		}

		Array highlighted = letterGrid.getHighlightedBlocks();
		// A match needs the same number of blocks and the same block objects, in the same order.
		// Equal letters in different cells do not count.
		if (highlighted != null && highlighted.size == foundWords.size) {
			matchesTarget = true;
			for (int i = 0; i < highlighted.size; i++) {
				if (highlighted.get(i) != foundWords.get(i)) {
					matchesTarget = false;
				}
			}

			if (matchesTarget) {
				showCompletionDialog();
				return true;
			}
		}

		return false;
	}

	public void showCompletionDialog() {
		// Posted to the render thread because a progress callback may call this from the solver's
		// thread, and dialogs and the grid must be changed on the render thread.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				letterGrid.registerSubmittedWord(foundWords, isBonusWord());
				Dialog scoreDialog = new WordScoreDialog(getScreen(), 0.9f, BaseControl.assets.bestWordBtn, Labels.bestWordTitle, Labels.bestWordMessage, IconDialog.IconLayout.BOTTOM, true, true, bestWord, score);

				scoreDialog.addCloseListener(new DialogFilter() {
					@Override
					public boolean accepts(Dialog dialog) {
						requestClose();
						return true;
					}
				});
			}
		});
	}

	@Override
	public void renderWithAlpha(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha) {
		super.renderWithAlpha(batch, parentAlpha);

		float textY = getY() + this.bodyBounds.y + this.textRegion.y + this.getMessageOffset() - getMargin() - LayoutManager.toMinPixels(0.02f);
		float textX = getX() + Dialog.getMargin() * 3;
		float textW = getWidth() - Dialog.getMargin() * 6;

		// The three rows sit 1, 3 and 5 margins below the text top. The values drawn below use the
		// same y positions, aligned right.
		drawLabel(batch, textX, textW, Labels.wordsFoundLabel, textY - Dialog.getMargin());
		drawLabel(batch, textX, textW, Labels.scoreLabel, textY - Dialog.getMargin() * 3);
		drawLabel(batch, textX, textW, Labels.bestWordLengthLabel, textY - Dialog.getMargin() * 5);

		wordFont.setStyle(UiStyles.wideTileStyle);
		wordFont.drawUncachedFlag(batch, Integer.toString(wordsFound), textX, textY - Dialog.getMargin(), textW, Align.right, false);	
		wordFont.drawUncachedFlag(batch, Integer.toString(score), textX, textY - Dialog.getMargin() * 3, textW, Align.right, false);	
		wordFont.drawUncachedFlag(batch, bestWordLength, textX, textY - Dialog.getMargin() * 5, textW, Align.right, false);			
	}

	@Override
	public float getTopPadding() {
		return LayoutManager.toMinPixels(0.45f);
	}

	@Override
	public float getIconRatio() {
		return 0.15f;
	}		

	@Override
	public String getMessage() {
		if (completion > 0.99) {
			// After the search, no words at all, or a best word shorter than 5 letters, replaces
			// the normal message.
			if (wordsFound == 0 || (bestWord != null && bestWord.length() < 5)) {
				return Labels.noLongWordMessage;
			}
		}

		return super.getMessage();
	}

	@Override
	public boolean isWithinBounds(float delta) {
		boolean ret = super.isWithinBounds(delta);

		ret |= !solver.searchStep();

		BaseControl button = useButton;

		// The result is ANDed with the button's current state, so this line can only disable it.
		// It stays enabled only after a complete search that found a non-null best word the player
		// has not already highlighted.
		button.setEnabled(button.isEnabled() && completion > 0.999 && wordsFound > 0 && !matchesTarget && bestWord != null);

		// A finished search whose best word is under 5 letters marks the panel completed, which
		// takes it out of use.
		if (completion > 0.999 && bestWord != null && bestWord.length() < 5) {				
			setCompleted(true);
		}

		statsBar.setProgress(completion);
		// The progress bar matches the use button's width and x and sits one margin above it.
		statsBar.setWidth(button.getWidth());
		statsBar.setX(button.getX());
		statsBar.setY(button.getTop() + Dialog.getMargin());	

		return ret;
	}

	@Override
	public void requestClose() {
		// The search is cancelled first, so no further progress callbacks arrive after the panel
		// has closed.
		solver.cancel();

		super.requestClose();
	}

	/** The best word counts as a hint when the player already had it highlighted on the board. */
	public boolean isBonusWord() {
		return matchesTarget;
	}

	/** A finished search with nothing worth taking leaves the panel out of use. */
	public void setCompleted(boolean completed) {
		setInUse(!completed);
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public boolean isAvailable() {
		// Returns true when the flag set by setAvailable is on or the base panel reports it is
		// purchasing.
		return isPurchasing();
	}

	@Override
	public boolean isPurchasing() {
		return available || super.isPurchasing();
	}
}

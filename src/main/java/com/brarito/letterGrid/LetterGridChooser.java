/*
 * choose stores the level, then either runs generate on the calling thread or hands a ChooseTask
 * to the platform's background runner. generate builds ten candidate grids, keys each one by its
 * score and sorts the scores. It then picks one grid by the player's progress, saves it and, if
 * saving was requested, makes sure the next level has a start grid. gridsByHash, hashes and
 * blankRatio are rebuilt by generate and shared by the steps it calls.
 */
package com.brarito.letterGrid;

import com.badlogic.gdx.utils.Array;
import com.brarito.levels.Level;
import com.brarito.localData.LocalData;
import com.brarito.milelia.MileLiaGame;

import app.assets.LetterGrid;
import com.badlogic.gdx.Gdx;
import app.level.letters.BubbleLetterQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import json.objects.storage.level.CompletionType;

/**
 * Generates candidate letter grids for a {@link Level}, scores them with a {@link WordSearchSolver} and saves one,
 * chosen from the player's earlier results, as the level's start grid.
 */
public class LetterGridChooser
{
    public final WordSearchSolver scorer = new WordSearchSolver();
    public Level level;
    public boolean saveResult;
    public float blankRatio;
    /**
     * Candidate grids keyed by score; grids with equal scores share one entry, the later one kept,
     * while hashes lists that score once per grid.
     */
    public HashMap<Integer, LetterGrid> gridsByHash;
    public ArrayList<Integer> hashes;

    public static void generateFor(LetterGridChooser chooser)
    {
        chooser.generate();
    }

    public void choose(Level level, boolean queueSave, boolean extra)
    {
        this.level = level;
        this.saveResult = queueSave;
        if (extra) MileLiaGame.getPlatform().runInBackground(new ChooseTask(), "LetterGridChooser", false, false);
        else generate();
    }
	
	public final void generate()
	{
		this.gridsByHash = new HashMap<>(10);
		this.hashes = new ArrayList<>(10);
		this.generateCandidates();
		this.pickGrid(this.gridsByHash, this.hashes);
		this.queueLevelSave();
	}
	
	public final void generateCandidates()
	{
		int gridScore;
		final BubbleLetterQueue letterQueue = new BubbleLetterQueue();
		this.scorer.setMinWordLength(this.level.minWordLength);
		this.blankRatio = 0;
		for (int i = 0; i < 10; ++i)
		{
			LetterGrid newGrid = this.newGrid();
			this.assignLetters(letterQueue, newGrid);
			// blankRatio comes from the first grid whose open ratio is nonzero and is reused for
			// the later grids; scoreGrid reads it.
			float openRatio = blankRatio == 0 ? this.openRatio(newGrid) : blankRatio;
			if (blankRatio == 0) blankRatio = openRatio;
			gridScore = scoreGrid(newGrid);
			this.gridsByHash.put(gridScore, newGrid);
			this.hashes.add(gridScore);
			Gdx.app.log("Grid Chooser", "" + gridScore);
		}
	}
	
	public final void pickGrid(HashMap<Integer, LetterGrid> grids, ArrayList<Integer> array)
	{
        // Sorting puts low scores first, so a higher index picks a richer grid. Example:
        // averageWordLength 0.5 gives penalty 2.5. A totalScore of 300 and a three-star score of
        // 200 give 300 / 500 * 10 = 6, which stays under the cap of 9, so index 6 is used. Phones
        // use at least index 2, and tablets always use the middle index 5.
        Collections.sort(array);
		float penalty = this.averageWordLength();
		penalty = Math.max(penalty * 5.0f, 1.0f);
        int difficulty = (int)(level.getUserLevel().totalScore / (level.getThreeStarScore() * penalty) * 10);
        difficulty = Math.min(difficulty, array.size()- 1);
        if(MileLiaGame.isTablet())
        {
            difficulty = array.size() / 2;
        }
        else  difficulty = Math.max(difficulty, 2);
		
		if (difficulty >= array.size()) return;
		final LetterGrid letterGrid = grids.get(array.get(difficulty));
		this.saveGrid(letterGrid);
	}

    /**
     * Scores a grid by the total score of the words found in it.
     */
    public final int scoreGrid(LetterGrid LetterGrid)
    {
        int score = 0;
        this.scorer.solve(LetterGrid, null, 8, true, null);
        score = this.scorer.getTotalScore();
        // a grid without words sorts first.
        if (score == 0) score = Integer.MIN_VALUE;
        // with many unselectable cells, also count the words that run through them.
        if (blankRatio > 0.4f) {
            this.scorer.solve(LetterGrid, null, 8, false, null);
            // Example: a second total of 500 adds 50, or 250 on WORD_HUNT levels.
            score += level.completionType != CompletionType.WORD_HUNT ? scorer.getTotalScore() / 10 : scorer.getTotalScore() / 2;
        }

        return score ;
    }

    public final void queueLevelSave()
	{
		if (!this.saveResult) return;
		Level nextLevel = this.level.nextLevel;
		if (nextLevel == null) return;
		
		final LocalData instance = LocalData.getInstance();
		// Levels that already have a stored start grid are skipped. Otherwise a new chooser runs
		// synchronously with queueSave false, so it fills at most one level ahead.
		if (instance.getStartGrid(nextLevel.levelId, nextLevel.version, false) != null) return;

        // If there isn't a startGrid for the next level in local data, generate one!
        new LetterGridChooser().choose(nextLevel, false, false);
	}
	
	public final LetterGrid newGrid()
	{
		final LetterGrid gridControlArray = LetterGridControl.createGrid(null);
		LetterGridControl.applyLevelBlocks(this.level, gridControlArray, null, null,null, false);
		return gridControlArray;
	}
	
	public final float openRatio(final LetterGrid gridControlArray)
	{
		// Counts unselectable cells; for example 20 of 49 gives about 0.41, just above the 0.4
		// threshold in scoreGrid.
		int blocks = 0;
		for (int y = 0; y < 7; ++y)
		{
			for (int x = 0; x < 7; ++x)
			{
				final LetterBlock gridControl = gridControlArray.get(x).get(y);
				if (!gridControl.isSelectable())
				{
                    ++blocks;
				}
			}
		}
		return blocks / 49.0f;
	}
	
	public float averageWordLength()
	{
		final Array<Level> levels = MileLiaGame.getLevels().getLevels();
		int i = 0;
		int n = 0;
        for (int j = 0; j < levels.size; ++j)
        {
            // Each matching level that has a score adds 2 to i and its jars minus one to n. For
            // example, levels with 3 jars and 1 jar give 2 / 4 = 0.5, the same as the default when
            // none match.
            if (levels.get(j).getUserLevel().totalScore != 0 && levels.get(j).gameOverType == this.level.gameOverType && levels.get(j).completionType == this.level.completionType)
            {
                i += 2;
                n += Math.max(levels.get(j).getJarsAchieved() - 1, 0);
            }
        }
		float average;
		if (i == 0) average = 0.5f; else average = n / (float) i;
		return average;
	}
	
	public final void assignLetters(final BubbleLetterQueue bubbleLabelQueue, LetterGrid LetterGrid)
	{
		for (int i = 0; i < 7; ++i)
		{
			for (int j = 0; j < 7; ++j)
			{
				// Only cells without a label get a letter, taken from the queue with the column
				// index.
				if (LetterGrid.get(j).get(i).bubble.label == null)
                    LetterGrid.get(j).get(i).setContent(bubbleLabelQueue.nextBubbleLabel(j), 0,0);
			}
		}
	}
	
	public final void saveGrid(final LetterGrid gridControlArray)
	{
		final LocalData instance = LocalData.getInstance();
		// Stores the first letter of each cell row by row, at index row * 7 + column.
		final Byte[] array = new Byte[49];
		int i = 0;
		for (int j = 0; j < 7; ++j)
		{
			for (int k = 0; k < 7; ++k)
			{
				array[i++] = MileLiaGame.getLanguageManager().encodeLetter(gridControlArray.get(k).get(j).getLetterText().charAt(0));
            }
		}

		instance.saveStartGrid(level.levelId, level.version, array);
		instance.save(false);
	}

    public class ChooseTask implements Runnable
    {

        @Override
        public void run()
        {
            LetterGridChooser.generateFor(LetterGridChooser.this);
        }
    }

}

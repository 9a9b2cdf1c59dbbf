package com.brarito.letterGrid;

import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.CreatedWordList;
import com.brarito.milelia.MileLiaGame;

import app.assets.LetterGrid;
import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.utils.TimeUtils;
import dictionary.WordDictionary;
import app.util.Hashing;
import app.util.Rng;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Finds the words of at least a minimum length that can be made from the given grid, scoring them according to the game
 * dictionary.
 * <p>
 * <b>State tracked:</b>
 * <ul>
 * <li>{@code letters}: Array of letter bytes, -128 for cells that can't be used
 * <li>{@code visitMap}: Array to track, and number, which blocks have been visited.
 * <li>{@code bestGrid}: Array of visitMap indices for the highest score found, same structure as visitMap
 * <li>{@code bestLengthGrid}: Array of visitMap indices for the longest word found, same structure as visitMap
 * <li>{@code wordBuffer}: Buffer reused for dictionary queries
 * <li>{@code cursorRow}, {@code cursorCol}: Grid position of the next starting cell.
 * <li>{@code lastBestScore}: Score of the longest word found so far. This is used to break ties between words of the
 * same length.
 * </ul>
 */
public class WordFinder
{
    /**
     * Highest single-word score found; used together with bestGrid.
     */
    public int bestScore;
    public int lastBestScore;
    public byte[] bestGrid;
    public byte[] bestLengthGrid;
    public int cursorRow;
    public int cursorCol;
    public int stackSize;
    public int maxLength;
    public int minLength;
    public int bestLength;
    public int totalScore;
    public int wordCount;
    public boolean finished;

    /** When set, the blocks of each found word are stored in foundWords. */
    public boolean collectAll;
    public Array<Array<LetterBlock>> foundWords;
    public LetterGrid grid;
    public HashSet<Integer> seenHashes;

    public boolean async;

    public WordDictionary dictionary;

    public byte[] wordBuffer;
    public byte[] letters;
    public byte[] visitMap;
    public int targetLength = 0;
    /** Current DFS stack. Each frame tracks grid position, depth, and which of the 8 neighbour directions is next to try. */
    public Array<SearchFrame> frames = new Array<>();
    public ProgressListener listener;
    public boolean searchScheduled  = false;
    public long lastProgressTime = 0;

    public void cancel()
    {
        cancelled = true;
    }

    /**
     * Static entry used by the background runnable; returns searchUntil's result.
     */
    public static boolean resumeUntil(WordFinder wf, long t)
    {
        return wf.searchUntil(t);
    }

    /** Set to stop the search. */
    public boolean cancelled;

    /**
     * Called at most every 100 ms from the search loop, and after each start cell is placed.
     * getProgress reaches 1 once the 49th start cell's search is done, which sets finished.
     */
    public final void reportProgress()
    {
        if (finished) return;
        lastProgressTime = TimeUtils.millis();
        if (getProgress() > 0.999)
        {
            finished = true;
        }
        if (listener != null)
        {
            listener.onProgress(getProgress(), wordCount, bestWord(), bestScore, bestLengthWord(), lastBestScore);
        }
    }

    /**
     * Pushes a depth-1 frame for the cell at the cursor and marks it 1 in visitMap, then advances
     * the cursor row-major. After the last cell, cursorRow is 7 and cursorCol 0, so searchUntil
     * places no more cells.
     */
    public final void placeNextCell()
    {
        SearchFrame f = obtainFrame();
        f.col = cursorCol;
        f.row = cursorRow;
        f.depth = 1;
        int cellIdx = cursorRow * 7 + cursorCol;
        visitMap[cellIdx] = (byte) 1;
        wordBuffer[0] = letters[cellIdx];
        cursorCol++;
        if (cursorCol >= 7)
        {
            cursorRow++;
            cursorCol = 0;
        }
    }

    /**
     * In sync mode each call searches for about 16 ms, roughly one frame at 60 fps. In async mode
     * the first call schedules the background run and later calls only report finished.
     */
    public boolean searchStep()
    {
        if (async)
        {
            if (!searchScheduled) startAsyncSearch();
            return finished;
        }
        else
        {
            return searchUntil(TimeUtils.millis() + 16L);
        }
    }

    /**
     * Encodes the grid letters as bytes, -128 for cells that can't be used.
     */
    public final byte[] encodeGrid(LetterGrid grid, boolean selectable)
    {
        byte[] letters = new byte[49];
        for (int row = 0; row < 7; row++)
        {
            for (int col = 0; col < 7; col++)
            {
                LetterBlock block = grid.get(col).get(row);
                if ((selectable && !block.isSelectable()) || block.isUnselectable())
                {
                    letters[row * 7 + col] = -128;
                    continue;
                }
                if (grid.get(col).get(row).getLetterText() == null)
                {
                    letters[row * 7 + col] = -128;
                    continue;
                }
                letters[row * 7 + col] = MileLiaGame.getLanguageManager().encodeLetter(grid.get(col)
                        .get(row).getLetterText().charAt(0));
            }
        }
        return letters;
    }

    /**
     * searchScheduled stops a second background run from starting. The one-hour budget lets the
     * run go until it ends or cancel() is called.
     */
    public final void startAsyncSearch()
    {
        searchScheduled = true;
        MileLiaGame.getPlatform().runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                resumeUntil(WordFinder.this, TimeUtils.millis() + 3600000L);
            }
        }, "ASyncWordFinder-continueSearch", true, false);
    }

    public String bestWord()
    {
        return toWordString(bestWordBlocks());
    }

    public Array<LetterBlock> bestWordBlocks()
    {
        return toBlocks(bestGrid);
    }

    /**
     * Matches on letter text and returns the first match, removing it by identity. Returns null
     * when nothing matches. foundWords is only allocated when collectAll is set.
     */
    public Array<LetterBlock> takeFoundWord(String word)
    {
        for (Array<LetterBlock> w : foundWords)
        {
            if (toWordString(w).equals(word))
            {
                foundWords.removeValue(w, true);
                return w;
            }
        }
        return null;
    }

    /**
     * Frames are pooled: the list only grows, and entries above stackSize are reused. reset()
     * restores only the direction; the caller sets col, row and depth.
     */
    public final SearchFrame obtainFrame()
    {
        if (stackSize >= frames.size) { frames.add(new SearchFrame()); }
        SearchFrame f = frames.get(stackSize++);
        f.reset();
        return f;
    }

    public Array<Array<LetterBlock>> getFoundWords()
    {
        return foundWords;
    }

    /**
     * Returns null when no words were collected.
     */
    public Array<LetterBlock> randomFoundWord()
    {
        if (foundWords.size == 0) return null;
        return foundWords.get(Rng.nextInt(foundWords.size));
    }

    public String bestLengthWord()
    {
        return toWordString(bestLengthWordBlocks());
    }

    public Array<LetterBlock> bestLengthWordBlocks()
    {
        return toBlocks(bestLengthGrid);
    }

    /**
     * Fraction of start cells whose search is done: the placed cells, less the one still on the
     * stack. For example, cursorRow 3 and cursorCol 4 with an empty stack give 25 / 49, about 0.51.
     */
    public float getProgress()
    {
        return (cursorCol + (cursorRow * 7) - (stackSize > 0 ? 1 : 0)) / 49f;
    }

    public boolean isAsync()
    {
        return async;
    }

    /**
     * Converts a visit map (each cell holding its 1-based position in the word, 0 if unused) to the word's
     * {@link LetterBlock}s in word order. A gap in the numbering gives an empty array.
     */
    public Array<LetterBlock> toBlocks(byte[] indices)
    {
        // grid must be set (startSearch does this; init alone does not). The initial capacity is 0
        // because the map is still empty.
        HashMap<Byte, LetterBlock> orderMap = new HashMap<>();
        Array<LetterBlock> sortedBlocks = new Array<>(true, orderMap.size());
        if  (indices == null) return sortedBlocks;
        for (int i = 0; i < indices.length; ++i)
        {
            int col = i % 7;
            int row = i / 7;
            if (indices[i] > 0)
            {
                orderMap.put(indices[i], grid.get(col).get(row));
            }
        }
        // The key must be a byte so it boxes to Byte and matches the map keys; an int key would
        // never match.
        for (byte i = 1; i <= orderMap.size(); ++i)
        {
            if (orderMap.get(i) == null)
            {
                MileLiaGame.isDesktop();
                return new Array<>(true, 1);
            }
            sortedBlocks.add(orderMap.get(i));
        }
        return sortedBlocks;
    }

    /** Concatenates {@code getLetterText()} across a {@code LetterBlock} sequence. */
    public String toWordString(Array<LetterBlock> blocks)
    {
        StringBuilder sb = new StringBuilder(blocks.size);
        for (LetterBlock b : blocks)
            sb.append(b.getLetterText());
        return sb.toString();
    }

    public void startSearch(LetterGrid grid, CreatedWordList excludedWords, int minimumLength, int maximumLength,
            boolean selectableOnly, int targetBlocks, ProgressListener listener)
    {
        this.grid = grid;
        init(encodeGrid(grid, selectableOnly), excludedWords, minimumLength, maximumLength, targetBlocks, listener);
    }

    public void init(byte[] letters, CreatedWordList excludedWords, int minimumLength, int maximumLength, int targetBlocks,
            ProgressListener listener)
    {
        this.letters = letters;
        this.minLength = minimumLength;
        this.maxLength = maximumLength;
        this.targetLength = targetBlocks;
        this.listener = listener;
        bestScore = 0;
        lastBestScore = 0;
        bestLength = 0;
        totalScore = 0;
        wordCount = 0;

        // Length maxLength; searchUntil only descends while wordLen < maxLength, so writes stay
        // below this bound. maxLength must be at least 1 for the start letter.
        wordBuffer = new byte[maximumLength];
        buildExcludedHashes(excludedWords);
        cursorRow = 0;
        cursorCol = 0;
        visitMap = new byte[letters.length];
        bestGrid = new byte[letters.length];
        bestLengthGrid = new byte[letters.length];
        searchScheduled = false;
        finished = false;
        cancelled = false;

        this.dictionary = MileLiaGame.getLanguageManager().getDictionary();
        resetFoundWords();
    }

    public final void resetFoundWords()
    {
        if (collectAll)
        {
            if (foundWords == null)
                foundWords = new Array<>(false, 16);
            else foundWords.clear();
        }
    }

    /**
     * Iterative DFS that keeps its state in frames, so it can stop at the deadline (compared with
     * TimeUtils.millis()) and resume later. Returns true when the search is done or cancelled, false
     * when time ran out with work left.
     */
    public final boolean searchUntil(long deadlineNs)
    {
        try
        {
            if (finished || cancelled) return true;
            for (;;)
            {
                if (stackSize == 0 && cursorCol < 7 && cursorRow < 7)
                {
                    placeNextCell();
                    reportProgress();
                }
                if (stackSize == 0)
                {
                    reportProgress();
                    return true;
                }

                if (TimeUtils.millis() > deadlineNs || cancelled)
                {
                    return false; // budget exhausted, more work remains
                }

                if (lastProgressTime < TimeUtils.millis() - 100L) reportProgress();

                SearchFrame top = frames.get(stackSize - 1);
                // Backtrack: unmark the cell so other paths can use it, then pop.
                if (top.directionsExhausted())
                {
                    int cellIdx = top.col + top.row * 7;
                    visitMap[cellIdx] = 0;
                    stackSize--;
                    continue;
                }

                // The (0, 0) direction points at the frame's own cell. That cell is always marked
                // in visitMap, so it is skipped.
                int nc = top.col + top.dx;
                int nr = top.row + top.dy;
                if (nc >= 0 && nc < 7 && nr >= 0 && nr < 7)
                {
                    int nidx = nr * 7 + nc;
                    if (visitMap[nidx] == 0 && letters[nidx] != -128)
                    {
                        wordBuffer[top.depth] = letters[nidx];
                        int wordLen = top.depth + 1;
                        // A null result ends this path. Bit 0x80 of r[depth] is taken to mean the
                        // prefix is itself a whole word.
                        byte[] r = dictionary.lookup(wordBuffer, wordLen, 0, 0, false);
                        boolean length = true;
                        if (r != null && (r[top.depth] & 0x80) == 0x80)
                        {
                            byte tmp = wordBuffer[top.depth];
                            if (tmp != -1) wordBuffer[top.depth] &= 0x7F;

                            length = wordLen >= minLength;

                            // words shorter than targetLength are only kept if they use no target block.
                            if (length && (wordLen < targetLength || collectAll))
                            {
                                // Temporarily numbers the new cell so the snapshot includes it. It
                                // is cleared again because the cell is not on the stack yet.
                                visitMap[nidx] = (byte) wordLen;
                                Array<LetterBlock> foundWord = toBlocks(visitMap);
                                visitMap[nidx] = 0;
                                if (wordLen < targetLength)
                                {
                                    for (LetterBlock block : foundWord)
                                    {
                                        if (block.bubble.getType().isTarget())
                                        {
                                            length = false;
                                            break;
                                        }
                                    }
                                }
                                if (length && collectAll)
                                {
                                    foundWords.add(foundWord);
                                }
                            }

                            if (length)
                            {
                                int score = MileLiaGame.getLanguageManager().scoreWord(wordBuffer, wordLen);
                                ++wordCount;
                                // Words of 5 or more letters count four times. A score of 10 adds
                                // 40 at length 5, but 10 at length 4.
                                if (wordLen >= 5)
                                {
                                    totalScore += score * 4;
                                }
                                else
                                {
                                    totalScore += score;
                                }

                                // True for a strictly longer word, or a same-length word that
                                // scores higher than the current longest.
                                boolean longerThanPrevious = ((wordLen == bestLength && score > lastBestScore) || wordLen > bestLength);
                                boolean scoreGreater = score > bestScore;

                                if (scoreGreater || longerThanPrevious)
                                {
                                    if (seenHashes != null)
                                    {
                                        byte[] buffer = wordBuffer;
                                        int code = WordSearchSolver.hashWord(buffer, wordLen);
                                        // Excluded words are not counted or taken as best.
                                        // totalScore has already been added.
                                        if (seenHashes.contains(code))
                                        {
                                            --wordCount;
                                            length = false;
                                        }
                                    }
                                    if (length)
                                    {
                                        if (scoreGreater)
                                        {
                                            bestScore = score;
                                            visitMap[nidx] = (byte) wordLen;
                                            System.arraycopy(visitMap, 0, bestGrid, 0, visitMap.length);
                                            visitMap[nidx] = 0;
                                        }
                                        if (longerThanPrevious)
                                        {
                                            lastBestScore = score;
                                            visitMap[nidx] = (byte) wordLen;
                                            System.arraycopy(visitMap, 0, bestLengthGrid, 0, visitMap.length);
                                            visitMap[nidx] = 0;
                                            bestLength = wordLen;
                                        }
                                    }
                                }
                            }
                        }
                        // If dictionary has words starting with this prefix, recurse deeper
                        if (r != null && wordLen < maxLength)
                        {
                            // Descends when the dictionary still knows this prefix. The parent
                            // advances its direction first, so it resumes at the next neighbour
                            // after the child is popped.
                            SearchFrame child = obtainFrame();
                            child.col = nc;
                            child.row = nr;
                            child.depth = top.depth + 1;
                            visitMap[nidx] = (byte) child.depth;
                            top.nextDirection();
                            continue;
                        }
                        // Clears the letter before the next direction overwrites this slot.
                        wordBuffer[top.depth] = 0;
                    }
                }
                top.nextDirection();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    public boolean isFinished()
    {
        return finished;
    }

    public boolean isRunning()
    {
        // visitMap is null until init runs.
        return !finished && visitMap != null;
    }

    /** Hashes the given words so they are never taken as best or longest word. */
    public final void buildExcludedHashes(CreatedWordList excludedWords)
    {
        // A null or empty list turns the exclusion check off.
        if (excludedWords == null || excludedWords.size() == 0)
        {
            seenHashes = null;
            return;
        }
        byte[] buf = new byte[15]; // longer words are skipped
        seenHashes = new HashSet<>(excludedWords.size());
        for (String word : excludedWords.keySet())
        {
            if (word.length() > 15) continue;
            MileLiaGame.getLanguageManager().encodeWord(word, buf);
            seenHashes.add(Hashing.hash(buf, word.length()));
        }
    }

    public void setAsync(boolean async)
    {
        this.async = async;
    }

    public void setCollectAll(boolean collectAll)
    {
        this.collectAll = collectAll;
        resetFoundWords();
    }

    /** Each frame records where the DFS is and which direction to try next. */
    public class SearchFrame
    {
        public int col, row;
        public int dx = -1, dy = -1;
        public int depth;

        public void nextDirection()
        {
            if (++dx > 1)
            {
                dx = -1;
                dy++;
            }
        }

        public boolean directionsExhausted()
        {
            return dy > 1;
        }

        public void reset() { dx = -1; dy = -1; }
    }
}

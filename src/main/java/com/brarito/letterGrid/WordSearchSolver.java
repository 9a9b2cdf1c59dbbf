/*
 * Finds every dictionary word that can be traced on a 7 by 7 letter grid, using a depth-first
 * search from each cell through its eight neighbours. Each cell is used at most once per path. The
 * dictionary's next-letter lookup keeps only paths that are still valid prefixes and flags letters
 * that end a word. Each word found adds to a count and a total score. The highest-scoring word and
 * the longest word are kept as boards of per-cell step numbers, which are later turned back into
 * ordered blocks and text. Words the player already created are kept out of those records by hash,
 * and progress is reported after each starting cell.
 */
package com.brarito.letterGrid;

import app.assets.LetterGrid;
import app.util.FrameTimer;
import app.util.Hashing;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.brarito.milelia.CreatedWordList;
import com.brarito.milelia.MileLiaGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.StringBuilder;

import java.util.HashMap;
import java.util.HashSet;

public class WordSearchSolver {

    //constants
    private static final int BOARDSIZE = 7;
    private static final int BOARDSIZESQUARED = BOARDSIZE * BOARDSIZE;
    /**
     * OR-ing a letter with this bit forms the key for "a word ends on this letter". The same byte
     * value, -128, also marks blocked cells.
     */
    private static final byte MASK = (byte) 0x80;    //10000000

    //searching
    public volatile boolean cancelled;
    /**
     * The shortest word that counts. solve never sets it, so it must be set through
     * setMinWordLength or directly before solving.
     */
    public int minWordLength;
    public int wordCount;

    //results
    public int bestScore;
    public int totalScore;
    public LetterGrid grid;
    public ProgressListener listener;
    public int longestLength;
    public int maxScoreAtLength;

    //the best words
    public byte[] bestBoard;
    /**
     * Like bestBoard, each cell holds its 1-based step on the recorded path, or 0 if unused.
     */
    public byte[] longestBoard;
    /**
     * Hashes of player-created words; null means no word is excluded.
     */
    public HashSet<Integer> wordHashes;

    /**
     * Hashes the first {@code length} bytes of the buffer.
     */
    public static int hashWord(byte[] buf, int length) {
        return Hashing.hash(buf, length);
    }

    /**
     * Stores the listener used for progress callbacks, then runs the whole search before
     * returning.
     */
    public void solve(LetterGrid grid, CreatedWordList createdWords, int minWordSize, boolean randomOnly, ProgressListener progressListener) {
        //init
        this.listener = progressListener;
        solveGrid(grid, createdWords, minWordSize, randomOnly);
    }

    public final void startSearch(byte[] letters, int x, int y, int minWordSize) {
        // Row-major index, matching the y * 7 + x layout solveGrid uses to fill letters.
        int mapIndex = (x + y * BOARDSIZE);
        byte letter = letters[mapIndex];
        // Cells coded 0 start no search.
        if (letter == 0) {
            return;
        }
        // The buffer length caps the longest word found, so minWordSize works here as a maximum of
        // at most 15 letters.
        byte[] word = new byte[Math.min(15, minWordSize)];
        byte[] searchMap = new byte[letters.length];

        //set first letter
        word[0] = letter;
        // Marks are 1-based step numbers, so any nonzero value means the cell is on the current
        // path.
        searchMap[mapIndex] = 1;
        searchPath(letters, x, y, word, 0, 0, 1, searchMap);
    }

    /**
     * wStart and startLength are only passed to the dictionary lookup; the recursion always passes
     * 0 for both.
     */
    public final void searchPath(byte[] letters, int x, int y, byte[] word, int wStart, int startLength, int length, byte[] searchMap) {
        //length is current length including wstart and startlength
        ObjectMap<Byte, Integer> parts = new ObjectMap<>();
        // After this, length is the 1-based position a neighbour's letter would take, and the
        // lookup uses the length - 1 letters already placed. From a start cell, length becomes 2
        // and one letter is queried.
        length++;
        MileLiaGame.getDictionary().findNextLetters(word, wStart, startLength, length - 1, parts);

        // The 3 by 3 loop includes the current cell, which is skipped because it is marked
        // visited.
        for (int i = -1; i <= 1; i++) {
            for (int k = -1; k <= 1; k++) {
                //check for border
                int nextX = x + i;
                if (nextX < 0 || nextX >= BOARDSIZE) {
                    continue;
                }
                int nextY = y + k;
                if (nextY < 0 || nextY >= BOARDSIZE) {
                    continue;
                }
                //get index
                int mapIndex = nextX + (nextY * BOARDSIZE);
                //check if this box has been visited before
                if (searchMap[mapIndex] != 0) {
                    // Cells on the current path are never reused. Marks are cleared after each
                    // recursive call returns, so sibling paths can use those cells again.
                    continue;
                }
                //check if this is a valid letter
                if (letters[mapIndex] == -128) {
                    // -128 marks cells solveGrid excluded. A path extends only when the buffer has
                    // room at index length - 1 and the dictionary lists this letter as a
                    // continuation, or when the cell is coded -1.
                    continue;
                }
                //get word parts that start with this letter
                Integer next = parts.get(letters[mapIndex]);
                //continue the path if the prefix extends through this letter
                if (length - 1 < word.length && (next != null || letters[mapIndex] == -1)) {
                    //mark letter as visited
                    searchMap[mapIndex] = (byte) length;
                    //add letter to word array
                    word[length - 1] = letters[mapIndex];
                    //search next letter
                    searchPath(letters, nextX, nextY, word, 0, 0, length, searchMap);
                    //remove letter for next search
                    searchMap[mapIndex] = 0;
                }
                // The masked key asks whether a word ends here, while the unmasked key only says
                // it continues, so both checks run for the same cell.
                byte key = (byte) (letters[mapIndex] | MASK);
                //check if a word ends with this letter
                if (length >= minWordLength && length - 1 < word.length && parts.containsKey(key)) {
                    //add letter to word array
                    word[length - 1] = letters[mapIndex];
                    //get word score
                    int wordScore = MileLiaGame.getDictionary().scoreWord(word, length);
                    //increment word count
                    wordCount++;
                    // Words of 5 or more letters count four times toward the total, so a score of
                    // 3 adds 12.
                    if (length >= 5) {
                        totalScore += wordScore << 2;
                    } else {
                        totalScore += wordScore;
                    }
                    // A word becomes the longest if it is longer, or if it is the same length with
                    // a higher score.
                    boolean bestLetterCount = (length == longestLength && wordScore > maxScoreAtLength) || (length > longestLength);
                    if (wordScore > bestScore || bestLetterCount) {
                        // Player words are looked up only when they would set a record. A match
                        // undoes the count and leaves both boards unchanged, and any other word
                        // with the same hash is excluded too.
                        if (wordHashes != null && wordHashes.contains(hashWord(word, length))) {
                            wordCount--;
                        } else {
                            //update best board
                            if (wordScore > bestScore) {
                                //update best score
                                bestScore = wordScore;
                                //update best letters used
                                searchMap[mapIndex] = (byte) length;
                                // The final cell is marked only for the copy, so the snapshot
                                // holds the whole path. It is then cleared to keep the
                                // backtracking map intact.
                                System.arraycopy(searchMap, 0, bestBoard, 0, searchMap.length);
                                searchMap[mapIndex] = 0;
                            }
                            //update longest board
                            if (bestLetterCount) {
                                maxScoreAtLength = wordScore;
                                searchMap[mapIndex] = (byte) length;
                                // The same temporary mark gives the longest board the complete
                                // path.
                                System.arraycopy(searchMap, 0, longestBoard, 0, searchMap.length);
                                searchMap[mapIndex] = 0;
                                longestLength = length;
                            }
                        }
                    }
                }
            }
        }
    }

    //map processing

    public final String getBestGridText() {
        Array<LetterBlock> blocks = this.getBestBlocks();
        StringBuilder text = new StringBuilder(blocks.size);
        for (LetterBlock b : blocks) {
            // Letters come out in path order because extractBlocks orders blocks by step number.
            text.append(b.getLetterText());
        }
        return text.toString();
    }

    public Array<LetterBlock> getBestBlocks() {
        return this.extractBlocks(bestBoard);
    }

    public int getTotalScore() {
        return totalScore;
    }

    public final String getLongestGridText() {
        Array<LetterBlock> blocks = this.getLongestBlocks();
        StringBuilder text = new StringBuilder(blocks.size);
        for (LetterBlock b : blocks) {
            text.append(b.getLetterText());
        }
        return text.toString();
    }

    public Array<LetterBlock> getLongestBlocks() {
        return this.extractBlocks(longestBoard);
    }

    public Array<LetterBlock> extractBlocks(byte[] board) {
        HashMap<Byte, LetterBlock> blocks = new HashMap<>();
        // blocks is still empty here, so the list starts with zero capacity and grows.
        Array<LetterBlock> blockArray = new Array<>(true, blocks.size());
        // Before any solve the boards are null, and an empty list is returned.
        if (board == null) return blockArray;
        for (int i = 0; i < board.length; i++) {
            int x = i % BOARDSIZE;
            int y = i / BOARDSIZE;
            byte tLength = board[i];
            if (tLength > 0) {
                // Keyed by step number. A board holds one path, so the steps run from 1 to n
                // without gaps.
                blocks.put(tLength, this.grid.get(x).get(y));
            }
        }
        // Reading steps 1 to n in order rebuilds the path sequence.
        for (byte i = 1; i <= blocks.size(); i++) {
            blockArray.add(blocks.get(i));
        }
        return blockArray;
    }

    //set up and search the board
    public final void solveGrid(LetterGrid grid, CreatedWordList createdWords, int minWordSize, boolean randomOnly) {
        FrameTimer timer = new FrameTimer();
        // Every solve resets the results, so one solver can be reused across grids.
        bestScore = 0;
        maxScoreAtLength = 0;
        longestLength = 0;
        totalScore = 0;
        this.grid = grid;
        wordCount = 0;
        cancelled = false;

        //add all player words to hashset
        buildWordHashes(createdWords);

        byte[] letters = new byte[BOARDSIZESQUARED];
        for (int y = 0; y < BOARDSIZE; y++) {
            for (int x = 0; x < BOARDSIZE; x++) {
                LetterBlock letter = grid.get(x).get(y);
                // A cell is blocked when it is unselectable, or when randomOnly is set and it is
                // not selectable.
                if ((randomOnly && !letter.isSelectable()) || letter.isUnselectable()) {
                    letters[(y * BOARDSIZE) + x] = -128;
                } else {
                    // Only the first character of each block's text is encoded.
                    letters[(y * BOARDSIZE) + x] = MileLiaGame.getDictionary().encodeLetter(grid.get(x).get(y).getLetterText().charAt(0));
                }
            }
        }

        timer.start();
        // New boards for each solve, so records from an earlier grid are not carried over.
        bestBoard = new byte[BOARDSIZESQUARED];
        longestBoard = new byte[BOARDSIZESQUARED];
        int tested = 0;
        for (int y = 0; y < BOARDSIZE; y++) {
            for (int x = 0; x < BOARDSIZE; x++) {
                startSearch(letters, x, y, minWordSize);
                tested++;
                if (this.listener != null) {
                    // Progress is tested / 49, for example about 0.143 after the first row of 7
                    // cells. The best and longest texts are rebuilt on every call.
                    this.listener.onProgress((float) tested / BOARDSIZESQUARED, this.wordCount, this.getBestGridText(), this.bestScore, this.getLongestGridText(), this.maxScoreAtLength);
                }
                // Cancellation is seen only between starting cells, and returning here skips the
                // timing log.
                if (cancelled) return;
            }
        }

        timer.tick();
        Gdx.app.log("Timing", "Wordsearch: " + timer.getLastDelta());
    }

    public final void buildWordHashes(CreatedWordList createdWords) {
        // With no created words there is no exclusion set, so any word found can set a record.
        if (createdWords == null || createdWords.size() == 0) {
            this.wordHashes = null;
            return;
        }
        // One buffer is reused for all words. Hashing only word.length() bytes ignores leftovers
        // from longer earlier words and matches hashWord during the search.
        byte[] buf = new byte[15];
        wordHashes = new HashSet<>(createdWords.size());
        for (String word : createdWords.keySet()) {
            // Words longer than 15 letters would not fit the buffer, and the search buffer is
            // never longer than 15.
            if (word.length() > 15) continue;
            MileLiaGame.getDictionary().encodeWord(word, buf);
            wordHashes.add(Hashing.hash(buf, word.length()));
        }
    }

    public void setMinWordLength(int minWordLength) {
        this.minWordLength = minWordLength;
    }
}

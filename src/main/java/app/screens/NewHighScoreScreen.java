/*
 * Shows stored high-score tables as side-by-side pages, either after a level or word list was
 * played or on its own when neither is given. onFirstShow waits for the loader, builds the tables
 * through loadTables, creates one pair of arrow slots per page and the fixed buttons, and then
 * builds a result message. If that message has text, a NameEntryDialog opens; once updateState
 * sees it closing, finishResults saves the level score and the word list, submits to game services
 * and starts a sync. Page i is drawn at x = i * screen width, and PagedScreen moves panX between
 * pages. resize and updateBounds work out the skin sizes and the vertical scroll limits for the
 * current page's table.
 */
package app.screens;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.utils.Array;
import com.solvetor.language.ILocalisation;
import com.brarito.control.BaseControl;
import com.brarito.control.LevelIntroControl;
import com.brarito.control.LoadingDialog;
import com.brarito.control.NameEntryDialog;
import com.brarito.levels.Level;
import com.brarito.social.FacebookSyncManager;
import com.brarito.milelia.CreatedWordList;
import com.brarito.milelia.HighScoresTable;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.screens.BaseScreen;

import java.util.ArrayList;
import java.util.HashSet;

import json.objects.storage.HighScoreEntry;
import json.objects.storage.level.CompletionType;
import json.objects.storage.level.GameOverType;

import app.assets.NameSync;
import app.assets.ScoreEntry;
import app.assets.UiStyles;
import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.RankingButton;
import app.control.ToggleButton;
import com.badlogic.gdx.Gdx;
import app.device.PreferenceSettings;
import app.job.Job;
import app.social.NetworkConnector;
import util.StringUtils;
import com.badlogic.gdx.utils.StringBuilder;

public class NewHighScoreScreen extends PagedScreen {
    public final Level level;
    public final CreatedWordList wordList;
    public final BaseScreen parentScreen;
    /**
     * One table per page, in page order, so pageIndex indexes straight into it; loadTables refills
     * it.
     */
    public Array<HighScoresTable> tables;
    public AnimatedButton backButton;
    public AnimatedButton helpButton;
    public ToggleButton toggleButton;
    public AnimatedButton shareButton;
    /**
     * Loading dialog shown while a sync is running; while it is non-null drawTables draws nothing,
     * and updateState closes it when the sync ends.
     */
    public LoadingDialog tutorial;

    // Skin
    public float stripHeight, stripTileWidth, headerHeight, sideWidth, sideWidthLandscape, dividerWidth;
    /**
     * levelEntries stays null unless a level is given, which makes buildResultMessage return
     * early; both arrays are the ones handed to their tables by addTableFor.
     */
    public Array<HighScoreEntry> levelEntries, bestWordEntries;
    public final HighScoreEntry playerEntry;
    /**
     * entryIndex is the zero-based place of playerEntry in levelEntries, or -1 when it did not
     * place; bestWordIndex is where bestWord would rank among the best words, or -1.
     */
    public int entryIndex, bestWordIndex;
    public NameEntryDialog resultDialog;
    /**
     * Both hold pageCount slots, with null where there is no neighbouring page: the first page has
     * no left arrow and the last has no right arrow.
     */
    public Array<AnimatedButton> leftArrows, rightArrows;
    public Job bestWord;
    public float bottomHeight;

    public NewHighScoreScreen(HighScoreEntry playerEntry, CreatedWordList wordList, Level level, BaseScreen parentScreen) {
        super();
        this.parentScreen = parentScreen;
        tables = new Array<HighScoresTable>(true, 16);
        leftArrows = new Array<AnimatedButton>(true, 16);
        rightArrows = new Array<AnimatedButton>(true, 16);
        this.playerEntry = playerEntry;
        this.level = level;
        this.wordList = wordList;
        // bestWord stays null when no word list is given.
        if (wordList!=null) bestWord = wordList.getBestWord(false);
    }

    @Override
    public String getScreenName() {
        return "NewHighScoreScreen";
    }

    public void drawTables(float height) {
        if (tutorial != null) return; // Blank
        for (int i = 0; i < tables.size; ++i) {
            float x = i * LayoutManager.getWidth();
            // Only draw if visible
            if (x + LayoutManager.getWidth() <= panX || x - LayoutManager.getWidth() >= panX) continue;
            HighScoresTable hiscores = tables.get(i);
            hiscores.draw(renderer, height, x, panY);
        }
    }

    /**
     * Centres each page's title in half the screen width, then puts the left arrow 1.3 arrow
     * widths left of the title's left edge, leaving a gap of 0.3 widths, and the right arrow 0.3
     * widths past its right edge, just under the top of the current vertical pan.
     */
    public void layoutArrows() {
        for (int i = 0; i < pageCount; ++i) {
            assets.textStyles.setStyle(UiStyles.outlineStyle);
            com.badlogic.gdx.graphics.g2d.GlyphLayout layout = assets.textStyles.fitToWidth(tables.get(i).getTitle(), LayoutManager.getWidth() * 0.5f);
            AnimatedButton left = leftArrows.get(i);
            if (left != null) {
                left.setX(LayoutManager.getWidth() * i + LayoutManager.getWidth() * 0.5f - layout.width * 0.5f - left.getWidth() * 1.3f);
                left.setY(panY + LayoutManager.getHeight() - LayoutManager.toMinPixels(0.125f));
            }
            AnimatedButton right = rightArrows.get(i);
            if (right != null) {
                right.setX(LayoutManager.getWidth() * i + LayoutManager.getWidth() * 0.5f + layout.width * 0.5f + right.getWidth() * 0.3f);
                right.setY(panY + LayoutManager.getHeight() - LayoutManager.toMinPixels(0.125f));
            }
        }
    }

    /**
     * Tables are laid out again before updateBounds, because the scroll limits are read from the
     * current table's size.
     */
    public void resetTables() {
        for (HighScoresTable t : tables) {
            t.layout();
        }
        updateBounds();
    }

    public void openInfo() {
        if (level != null) new LevelIntroControl(this, level, null);
    }

    @Override
    public void onFirstShow() {
        // Blocks, polling every 50 ms, until the loader is done, before any table is built.
        while (MileLiaGame.getLoader().isLoading()) {
            MileLiaGame.getPlatform().sleep(50);
        }

        loadTables(PreferenceSettings.isIncludeSocialScores());
        if (MileLiaGame.getSyncStatus().isSyncing()) tutorial = new LoadingDialog(this);

        // The order matters: pageCount comes from the tables just loaded, and createPageButtons
        // sizes the arrow lists from it.
        pageCount = tables.size;
        createPageButtons();


        backButton = new AnimatedButton(this, assets.backBtn, 0.15f);
        backButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                returnToMenu();
                return true;
            }
        });
        addFixedControl(backButton);

        createInfoButton();

        toggleButton = new ToggleButton(this, assets.facebookScoreOn, assets.facebookScoreOff, 0.15f);
        toggleButton.minScale = 1;
        toggleButton.setToggled(PreferenceSettings.isIncludeSocialScores());
        // Shown only when logged in and the screen is not a plain word-list result, meaning a
        // level is given or nothing is.
        toggleButton.setVisible(MileLiaGame.getFacebook().isLoggedIn() && (level != null || wordList==null ));
        toggleButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                // Saves the choice and rebuilds every table with or without social scores;
                // loadTables also swaps in new levelEntries and bestWordEntries arrays.
                PreferenceSettings.setIncludeSocialScores(toggleButton.isToggled());
                loadTables(toggleButton.isToggled());
                resetTables();
                return super.onRelease(control);
            }
        });
        addFixedControl(toggleButton);

        shareButton = new RankingButton(this);
        shareButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                // Opens the current page's leaderboard through game services when they exist,
                // otherwise hands its id to NetworkConnector.
                if (MileLiaGame.getGameServices().hasGameServices()) {
                    MileLiaGame.getGameServices().showLeaderboard(tables.get(pageIndex).getLeaderboardId());
                }
                else {
                    NetworkConnector.sendToNetwork(tables.get(pageIndex).getLeaderboardId());
                }
                return true;
            }
        });
        addFixedControl(shareButton);

        buildResultMessage();
    }

    /**
     * Inserts the player's score into the level table and checks bestWord against the best words,
     * adding one translated line for each that ranks. The dialog is created only if at least one
     * line was written, so with no ranking finishResults never runs from updateState.
     */
    public void buildResultMessage() {
        if (levelEntries ==null) return;

        // Build results message
        ScoreEntry.clearCurrentFlags(levelEntries);
        // insertEntry returns a 1-based rank or 0, so 0 becomes -1 here; with lowest stored score
        // 100, a player score of 100 returns 0 and no place line is added.
        entryIndex = insertEntry(levelEntries, playerEntry, true) - 1;
        StringBuilder b = new StringBuilder();
        if (entryIndex > -1) {
            b.append(MileLiaGame.translateFormat("{0}{1}_place_with_{2}_points", entryIndex +1, MileLiaGame.getLocalisation().getTranslation(entryIndex + 1, ILocalisation.TranslationWord.PLACE), playerEntry.score));
        }
        // Add new word if it ranks in the best words table
        bestWordIndex = findInsertIndex(bestWordEntries, bestWord.getPriority());
        if (bestWordIndex > -1) {
            if (bestWordIndex == 0) {
                b.append("\r\n").append(MileLiaGame.translateFormat("Best_word_with_{0}_points", bestWord.getPriority()));
            } else {
                b.append("\r\n").append(MileLiaGame.translateFormat("{0}_Best_word_with_{1}_points",
                        (bestWordIndex + 1) + MileLiaGame.getLocalisation().getTranslation(bestWordIndex + 1, ILocalisation.TranslationWord.WORD), bestWord.getPriority()));
            }
        }
        if (b.length() > 0) {
            resultDialog = new NameEntryDialog(this, b.toString());
        }
    }

    /**
     * Flags only the first entry whose highScoreId equals the job's id, then stops.
     */
    public void markCurrentEntry(Array<HighScoreEntry> entries, Job job) {
        for (int i = 0; i < entries.size; ++i) {
            if (entries.get(i).highScoreId == job.getId()) {
                entries.get(i).current = true;
                break;
            }
        }
    }

    /**
     * Draws the background with blending off, then the tables, then the side bushes over the table
     * edges, the bottom grass strip or flowerbed, and the divider row; super.updateScreen runs
     * last so controls draw on top.
     */
    @Override
    public void updateScreen(float delta) {
        renderer.disableBlending();
        // Background
        renderer.draw(assets.skyBgnd, panX + 0, panY + 0, LayoutManager.getWidth(), LayoutManager.getHeight());

        // Sides
        renderer.enableBlending();
        drawTables(headerHeight);
        if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE) {
            renderer.draw(assets.bushSide, panX, panY, sideWidth, headerHeight);
            renderer.draw(assets.bushSideCopy, panX + LayoutManager.getWidth() - sideWidth, panY, sideWidth, headerHeight);
            drawStrip();
        } else {
            // In portrait the bushes sit almost fully off screen, with only 0.075 min-pixels of
            // each showing at the screen edges.
            renderer.draw(assets.bushSide, panX - sideWidth + LayoutManager.toMinPixels(0.075f), panY, sideWidth, headerHeight);
            renderer.draw(assets.bushSideCopy, panX + LayoutManager.getWidth() - LayoutManager.toMinPixels(0.075f), panY, sideWidth, headerHeight);
            renderer.draw(assets.flowerbed, panX, panY, LayoutManager.getWidth(), bottomHeight);
        }

        // Dividers
        for (float x = panX - sideWidthLandscape; x < panX + LayoutManager.getWidth(); x += dividerWidth * 0.875f) {
            renderer.draw(assets.bushT, x, panY + (headerHeight - 0.5f * sideWidthLandscape), dividerWidth, sideWidthLandscape);
        }
        super.updateScreen(delta);
    }

    /**
     * The first page lists every word of the list under the player's resolved name, each flagged
     * current. The second is the stored best-words table with the list merged in, without force,
     * so urgent words are only marked and not added.
     */
    public void loadWordListTables() {
        Array<HighScoreEntry> entries = new Array<HighScoreEntry>(true, 16);
        for (String k : wordList.keySet()) {
            Job word = wordList.get(k);
            HighScoreEntry entry = new HighScoreEntry();
            entry.name = NameSync.resolveName();
            entry.data = k;
            entry.score = word.getPriority();
            entry.language = PreferenceSettings.getLanguage();
            entry.setCurrent(true);
            entries.add(entry);
        }
        entries.sort();
        addTable(MileLiaGame.translate("Word_List"), HighScoresTable.TableType.WORD_LIST, entries);

        bestWordEntries = addTableFor(GameOverType.NONE, CompletionType.NONE, HighScoresTable.TableType.BEST_WORDS, false);
        mergeWordList(bestWordEntries, wordList, false);
    }

    /**
     * Rejects a score that does not beat the lowest stored one; because minScore of an empty array
     * is Integer.MAX_VALUE, nothing is ever inserted into an empty table. With save, the array is
     * sorted and cut to 20 entries. Without save it is left unsorted and untrimmed for the caller
     * to handle. Returns the entry's 1-based position, or 0 when rejected.
     */
    public int insertEntry(Array<HighScoreEntry> entries, HighScoreEntry entry, boolean save) {
        int lowest = minScore(entries);
        if (entry.score <= lowest) return 0;

        entry.current = true;
        entries.add(entry);
        if (save) {
            entries.sort();
            while (entries.size > 20) {
                entries.removeIndex(entries.size - 1);
            }
        }
        return entries.indexOf(entry, true) +1;
    }

    /**
     * Keeps the table at its original length: with preLen 5, adding two words gives 7 entries,
     * which are sorted and cut back to 5. Words whose id is already present, or urgent ones when
     * force is false, are only marked current. Each insert is checked against the lowest score at
     * that moment, including words added earlier in the loop.
     */
    public void mergeWordList(Array<HighScoreEntry> entries, CreatedWordList wordList, boolean force) {
        final int preLen = entries.size;
        ScoreEntry.clearCurrentFlags(entries);
        // Check if word already exists
        HashSet<Long> ranks = new HashSet<Long>();
        for (int i = 0; i < entries.size; ++i) {
            ranks.add(entries.get(i).highScoreId);
        }
        // Add words not in high scores
        for (String k : wordList.keySet()) {
            Job job = wordList.get(k);
            if (ranks.contains(job.getId()) || (!force && job.isUrgent())) {
                markCurrentEntry(entries, job);
            }
            else {
                HighScoreEntry entry = new HighScoreEntry();
                entry.highScoreId = job.getId();
                entry.name = NameSync.resolveName();
                entry.data = k;
                entry.score = job.getPriority();
                entry.language = PreferenceSettings.getLanguage();
                insertEntry(entries, entry, false);
            }
        }
        entries.sort();
        while (entries.size > preLen) {
            entries.removeIndex(entries.size - 1);
        }
    }

    /**
     * Returns the index of the first entry whose score is lower than the given one, or -1 when
     * none is lower, which includes an empty array.
     */
    public static int findInsertIndex(Array<HighScoreEntry> entries, int score) {
        for (int i = 0; i < entries.size; ++i) {
            if (score > entries.get(i).score) return i;
        }
        return -1;
    }

    public int minScore(Array<HighScoreEntry> entries) {
        int min = Integer.MAX_VALUE;
        for (HighScoreEntry entry : entries) {
            if (entry.score < min) min = entry.score;
        }
        return min;
    }

    /**
     * entryIndex points at the slot filled by buildResultMessage's insert; the name is resolved
     * again here, after the dialog has closed. Only playerEntry is passed on for saving.
     */
    public void saveHighScore() {
        if (entryIndex < 0) return;
        levelEntries.get(entryIndex).name = NameSync.resolveName();
        levelEntries.get(entryIndex).score = playerEntry.score;
        ScoreEntry.saveScores(level, getResultEntries());
    }

    public ArrayList<HighScoreEntry> getResultEntries() {
        ArrayList<HighScoreEntry> results = new ArrayList<HighScoreEntry>();
        results.add(playerEntry);
        return results;
    }

    /**
     * Skipped when the best word did not rank; otherwise the list is merged into the best-words
     * table again, and all of the list's entries are saved with no level.
     */
    public void saveWordList() {
        if (bestWordIndex < 0) return;
        mergeWordList(bestWordEntries, wordList, false);
        ScoreEntry.saveScores(null, wordList.toHighScoreEntries(false));
     }

    @Override
    public boolean updateState(float delta) {
        boolean running = super.updateState(delta);
        // The fixed buttons are moved each frame by the pan offset so they stay at the same screen
        // positions while pages scroll.
        backButton.setX(panX + margin * 0.5f);
        backButton.setTop(panY + LayoutManager.getHeight() - margin * 0.5f);

        toggleButton.setX(panX + margin * 0.5f);
        toggleButton.setY(panY + margin * 0.5f);

        helpButton.setX(panX + (LayoutManager.getWidth() - helpButton.getWidth()) * 0.5f + margin * 0.5f);
        helpButton.setY(panY + margin * 0.5f);

        shareButton.setRight(panX + LayoutManager.getWidth() - margin * 0.5f);
        shareButton.setY(backButton.getY());
        // Shown only when the current page has a leaderboard id and play services are not missing.
        shareButton.setVisible(!StringUtils.isEmpty(tables.get(pageIndex).getLeaderboardId()) && !MileLiaGame.getGameServices().isPlayServicesMissing());

        if (tutorial != null && !MileLiaGame.getSyncStatus().isSyncing()) {
            tutorial.requestClose();
            tutorial = null;
        }
        if (resultDialog != null) {
            if (resultDialog.isClosing() || resultDialog.isClosed()) {
                // finishResults returns at once if resultDialog is null, so it must run before the
                // field is cleared; clearing it afterwards makes the results finish only once.
                finishResults();
                resultDialog = null;
            }
        }
        layoutArrows();
        return running;
    }

    /**
     * Debug overlay showing frames per second, the page index and the pan position truncated to
     * whole pixels.
     */
    @Override
    public void drawFps() {
        assets.newFont.getData().setScale(1.5f);
        assets.newFont.setColor(com.badlogic.gdx.graphics.Color.BLACK);
        assets.newFont.draw(renderer, Gdx.graphics.getFramesPerSecond() + "     " + pageIndex + "      "+(int)panX+","+(int)panY, panX + 10, panY + 20);
    }

    @Override
    public void resize(int w, int h) {
        layoutFrozen = true;
        super.resize(w, h);
        // The header fills the height except 0.2 min-pixels; the side bush width follows the bush
        // image's aspect at that height, and the divider row height is 0.9 (portrait) or 1.1
        // (landscape) times that width.
        headerHeight = LayoutManager.getHeight() - LayoutManager.toMinPixels(0.2f);
        sideWidth = LayoutManager.convertHeight(headerHeight, assets.bushSide);

        if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.PORTRAIT) {
            sideWidthLandscape = sideWidth * 0.9f;
        } else {
            sideWidthLandscape = sideWidth * 1.1f;
        }
        dividerWidth = LayoutManager.convertHeight(sideWidthLandscape, assets.bushT);

        stripHeight = LayoutManager.toMinPixels(0.1f);
        stripTileWidth = LayoutManager.convertHeight(stripHeight, assets.grass);
        bottomHeight = LayoutManager.convertWidth(LayoutManager.getWidth(), assets.flowerbed);

        layoutFrozen = false;
        resetTables();
        // A shift of 0 keeps the page index and only recomputes targetPan and the bounds for the
        // new width; panY then goes to the new top limit.
        changePage(0);
        panY = minPanY; // Scroll back to the top
        if (resultDialog != null) resultDialog.refresh();
    }

    @Override
    public void updateBounds() {
        layoutFrozen = true;
        super.updateBounds();
        layoutFrozen = false;
        HighScoresTable table = tables.get(pageIndex);
        // The vertical limits come from the current page's table, the visible area below the
        // header, and the strip or flowerbed height at the bottom.
        float maxPageHeight = (LayoutManager.getHeight() - headerHeight) + table.getMinScroll();
        minPanY = maxPageHeight + LayoutManager.toMinPixels(0.01f);
        maxPanY = table.getMaxScroll() - (LayoutManager.getHeight() - headerHeight) - (LayoutManager.getLayoutType() == LayoutManager.LayoutType.PORTRAIT ? bottomHeight : stripHeight);
        // When a table is too short to scroll, this would be larger than minPanY; capping it
        // leaves no vertical scroll range.
        if (maxPanY > minPanY) maxPanY = minPanY;
    }

    public void returnToMenu() {
        if (parentScreen != null) transitionTo(parentScreen);
        else transitionTo(new QuickGameScreen());
    }

    @Override
    public boolean onKeyPressed(int keycode) {
        // Back and D-pad left both leave the screen unless a dialog is open; the key is consumed
        // in either case.
        if (keycode == Keys.BACK || keycode == Keys.DPAD_LEFT) {
            if (getActiveDialog() == null) returnToMenu();
            return true;
        }
        return super.onKeyPressed(keycode);
    }

    /**
     * All arrows share the two listeners below. Each sets forwardingTap so that snapToPage, on the
     * touchUp from the tap, does not also change page by drag distance.
     */
    public void createPageButtons() {
        final ControlListener nextPageListener = new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                forwardingTap = true;
                changePage(+1);
                return true;
            }
        };
        final ControlListener prevPageListener = new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                forwardingTap = true;
                changePage(-1);
                return true;
            }
        };

        for (int i = 0; i < pageCount; ++i) {
            if (i > 0) { // Left
                AnimatedButton left = new AnimatedButton(this, assets.arrowCopy, 0.06f);
                left.addListener(prevPageListener);
                leftArrows.add(left);
            } else {
                leftArrows.add(null);
            }
            if (i < pageCount - 1) { // Right
                AnimatedButton right = new AnimatedButton(this, assets.arrow, 0.06f);
                right.addListener(nextPageListener);
                rightArrows.add(right);
            } else {
                rightArrows.add(null);
            }
        }
    }

    /**
     * The order is: save the level score, save the word list, submit to game services, start the
     * sync, then switch rendering to on-request and ask for one frame.
     */
    public void finishResults() {
        if (resultDialog==null) return;
        saveHighScore();
        saveWordList();
        NewHighScoreScreen.submitLeaderboardScore(level, playerEntry == null ? 0 : playerEntry.score, bestWord);
        FacebookSyncManager.syncAll();
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
    }

    /**
     * Loads the stored scores for that mode and returns the same array that was given to the new
     * table, so callers can change the table's entries later.
     */
    public Array<HighScoreEntry> addTableFor(GameOverType over, CompletionType completion, HighScoresTable.TableType tableType, boolean includeSocial) {
        Array<HighScoreEntry> entries = ScoreEntry.loadScoresFor(over, completion, includeSocial);
        addTable(ScoreEntry.getTitle(over, completion), tableType, entries);
        return entries;
    }

    public void addTable(String title, HighScoresTable.TableType type, Array<HighScoreEntry> entries) {
        HighScoresTable table = new HighScoresTable(title, entries, type);
        tables.add(table);
    }

    public void createInfoButton() {
        helpButton = new AnimatedButton(this, assets.helpBtn, 0.13f);
        helpButton.setSuppressHighlight(true);
        helpButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                openInfo();
                return true;
            }
        });
        if (level == null) {
            helpButton.setVisible(false);
        }
    }

    /**
     * Tiles the grass strip across the width at the bottom of the view; the last tile may run past
     * the right edge.
     */
    public void drawStrip() {
        for (float x = 0; x < LayoutManager.getWidth(); x += stripTileWidth) {
            renderer.draw(assets.grass, panX + x, panY, stripTileWidth, stripHeight);
        }
    }

    /**
     * Three modes: with neither a level nor a word list, five mode tables; with a level, that
     * level's table and the best words; with only a word list, the tables from loadWordListTables.
     * Clearing first lets the social toggle rebuild them.
     */
    public void loadTables(boolean includeSocial) {
        tables.clear();
        if (level == null && wordList == null) {
            addTableFor(GameOverType.LETTERS, CompletionType.SCORE, HighScoresTable.TableType.RAINING, includeSocial);
            addTableFor(GameOverType.TIME, CompletionType.WORD_HUNT, HighScoresTable.TableType.WORD_HUNT, includeSocial);
            addTableFor(GameOverType.TIME, CompletionType.TIME_TRIAL, HighScoresTable.TableType.WORD_TICKER, includeSocial);
            addTableFor(GameOverType.WORDS, CompletionType.SCORE, HighScoresTable.TableType.TEN_WORDS, includeSocial);
            bestWordEntries = addTableFor(GameOverType.NONE, CompletionType.NONE, HighScoresTable.TableType.BEST_WORDS, includeSocial);
        } else if (level != null) {
            levelEntries = addTableFor(level.gameOverType, level.completionType, HighScoresTable.tableTypeFor(level.gameOverType, level.completionType), includeSocial);
            bestWordEntries = addTableFor(GameOverType.NONE, CompletionType.NONE, HighScoresTable.TableType.BEST_WORDS, includeSocial);
        } else {
            loadWordListTables();
        }
    }

    /**
     * Submits only when game services are connected and the score is non-zero. The board is picked
     * from gameOverType, with TIME split by completion type, and other types submit no score. The
     * best word goes to its own board only above a priority of 100, with its cleaned label
     * attached.
     */
    public static void submitLeaderboardScore(Level level, int score, Job bestWord) {
        CompletionType completionType = level.completionType;
        String leaderboardId = null;
        if (MileLiaGame.getGameServices().isConnected() && score != 0) {
            switch (level.gameOverType) {
                case LETTERS:
                    leaderboardId = "CgkIm4zPtqEDEAIQAA";
                    break;
                case TIME:
                    if (completionType == CompletionType.TIME_TRIAL) {
                        leaderboardId = "CgkIm4zPtqEDEAIQOQ";
                    }
                    else {
                        leaderboardId = "CgkIm4zPtqEDEAIQCw";
                    }
                    break;
                case WORDS:
                    leaderboardId = "CgkIm4zPtqEDEAIQDA";
                    break;
            }
            if (leaderboardId != null) MileLiaGame.getGameServices().submitScore(leaderboardId, score, null);
            if (bestWord != null && bestWord.getPriority() > 100) MileLiaGame.getGameServices().submitScore("CgkIm4zPtqEDEAIQDw", bestWord.getPriority(), Job.sanitize(bestWord.getLabel()));
        }
    }
}

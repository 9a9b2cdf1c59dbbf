/*
 * Runs a 7-by-7 grid of letter blocks for a libGDX word game. It builds the grid from a level,
 * drops new letters into columns on a timer, turns taps and drags into a chain of adjacent blocks,
 * and checks and scores the submitted word, which can set off bombs and other power-ups. A
 * background timing thread (or the frame update on WebGL) counts down the drop, level and hint
 * timers held in volatile fields. isWithinBounds, run each frame, walks every cell to advance
 * animations, recount empty cells and bombs, drop the next letter and settle game over. Once a
 * level ends, tryCheckGameOverAndTick spends a bonus charge on random bombs. The static cell
 * metrics are shared by every block, so setCellSize must run before block positions are
 * recomputed.
 */
package com.brarito.letterGrid;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.solvetor.multiplayershared.MultiplayerClient;
import com.brarito.control.BaseControl;
import com.brarito.control.AchievementPopup;
import com.brarito.control.PointsPopup;
import com.brarito.control.Dialog;
import com.brarito.control.MultiplayerStartDialog;
import com.brarito.levels.Level;
import com.brarito.localData.LocalData;
import com.brarito.milelia.CreatedWordList;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.Particles;
import com.brarito.milelia.MileLiaGame;

import achievements.Achievement;
import achievements.AchievementTracker;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import app.assets.BubbleTextureCache;
import app.assets.BubbleTypeResolver;
import app.assets.LetterGrid;
import app.assets.GameLog;
import app.assets.NameSync;
import app.assets.Palette;
import app.assets.UiStyles;
import app.effect.BeamEffect;
import feedback.Feedback;
import generalUtils.IntString;
import app.level.letters.BubbleLetterQueue;
import app.level.letters.WordListManager;
import milelia.multiplayer.MileLiaMultiplayerClient;
import app.util.Rng;
import app.text.BlendStack;
import app.text.TintedSpriteBatch;
import render.GameFont;
import com.badlogic.gdx.Gdx;
import app.screens.DialogScreen;
import app.screens.GameScreen;
import app.device.PreferenceSettings;
import util.StringUtils;
import tutorial.TutorialControl;
import tutorial.TutorialListener;
import ui.DisplayOptions;
import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.utils.TimeUtils;
import collections.ColumnIndexList;

import java.util.HashSet;
import java.util.Iterator;

import json.objects.storage.HighScoreEntry;
import json.objects.storage.level.AttachedCoverType;
import json.objects.storage.level.BubbleType;
import json.objects.storage.level.CompletionType;
import json.objects.storage.level.CoverType;
import json.objects.storage.level.GameOverType;
import json.objects.storage.level.LevelStructure;

/**
 * As a TutorialListener it only reacts to the tutorial finishing, by dropping its reference so
 * isTutorialActive turns false.
 */
public class LetterGridControl extends BaseControl implements TutorialListener {
    /**
     * The cell metrics start at 60 pixels and are all overwritten by setCellSize, which makes
     * width, height and size equal to a seventh of the screen's short side.
     */
    public static float cellWidth = 60.0F;
    public static float cellHeight = 60.0F;
    public static float halfCellWidth = 30.0F;
    public static float halfCellHeight = 30.0F;
    public static float cellSize = 60.0F;
    /**
     * offsetX and offsetY are (cellSize - scaleUnit) * 0.5; scaleUnit always equals cellSize after
     * setCellSize, so they come out as 0.
     */
    public static float offsetX;
    public static float offsetY;
    /**
     * Static cursor of the per-frame cell walk in isWithinBounds: columns run 0 to 6 and rows run
     * from 6 down to 0. Being static, it is shared by every instance.
     */
    public static int currentRow;
    public static int currentColumn;
    public static float scaleUnit;
    /**
     * The initializer also assigns scaleUnit = 60 as a side effect, so gridOffset starts at (60 -
     * 60) * 0.5 = 0.
     */
    public static float gridOffset = (60.0F - (LetterGridControl.scaleUnit = 1.0F * 60.0F)) * 0.5F;
    /**
     * Recomputed in every frame walk: true if any block is DETONATING or EXPLODING. Together with
     * hasActiveBubbles it makes up isAnimating.
     */
    public boolean explosionInProgress;
    public WaspSpawner waspSpawner;
    /**
     * Blocks of the pending hint path. updateHint only starts or shows a hint while this is null,
     * and submitWord and resetBoardState clear it.
     */
    public Array<LetterBlock> highlightedBlocks;
    public GrowthController knotweedController;
    /**
     * Fade amount from 0 to 1 for the power-up preview icon. It moves by 7 per second, so a full
     * fade takes about 0.14 s.
     */
    public float dimAmount;
    /**
     * The water, ice and diamond accumulators each gain the level's per-column rate on every drop
     * that is neither a blank fill nor a special bubble. When one reaches 1, a cover or diamond is
     * due and 1 is subtracted, so the fraction carries over. With a rate of 0.25 the fourth such
     * drop in that column triggers it.
     */
    public float waterDropAccumulator;
    public LetterBlockList selectedBlocks;
    public float iceDropAccumulator;
    public float diamondDropAccumulator;
    /**
     * Makes sure the missing-game-over-type warning is logged to analytics only once per game.
     */
    public boolean gameOverWarned;
    /**
     * Full word search used by time-trial levels. It is separate from wordListGenerator, which
     * finds hints.
     */
    public WordFinder wordSolver;
    public Array<LetterBlock> targetWordPath;
    public MessageBanner messageBanner;
    /**
     * Words found by the time-trial search and not yet created, bucketed by length: index i holds
     * words of length i + 3, across 12 buckets.
     */
    public Array<Array<String>> wordLengthBuckets;
    /**
     * Time-trial base limit. It shrinks by timerDecay after each word, and the time granted is the
     * shrunken base plus 2 seconds.
     */
    public float timeLimitBase;
    /**
     * Time left when the time-trial search started. It is restored once the search ends, so the
     * search time does not count against the player.
     */
    public float initialTimeRemaining;
    /**
     * Decremented by the timing thread and reset to 5 on each sync. When it reaches 0, the next
     * frame sends a multiplayer sync even if the board did not change.
     */
    public volatile float multiplayerTimer;
    /**
     * Both lists are rebuilt by refreshCoverLists and are unordered, so removing an entry may
     * reorder the others.
     */
    public LetterBlockList coveredBlocks;
    public LetterBlockList damagedBlocks;
    public boolean hintUsed;
    public BubbleLetterQueue letterPicker;
    public AchievementPopup bonusDialog;
    public Level level;
    public boolean multiplayerFinished;
    /**
     * Time in milliseconds of the last multiplayer sync. Syncs are sent at most once every 1000
     * ms.
     */
    public long lastSyncTime;
    public String multiplayerGameId;
    public TutorialControl tutorial;
    public LetterBlockList dropCandidates;
    public CreatedWordList createdWords;
    public HintBanner hintBanner;
    public TooShortBanner tooShortBanner;
    public ProgressBanner progressBanner;
    public Array<LetterBlock> animatingBlocks;
    public LetterGrid board;
    /**
     * True while the grid is being filled with letters, at level start or after the debug swipe.
     * Fill drops skip covers and diamonds, and they run every 0.1 s.
     */
    public boolean blankMode;
    public MileLiaMultiplayerClient multiplayerSession;
    public float visibility;
    public MultiplayerStartDialog matchmakingScreen;
    /**
     * Sum of the bomb radii of active empty blocks, recounted each frame. The end bonus stops
     * adding bombs once it reaches 80.
     */
    public int activeBombValue;
    public final IntString score = new IntString(0);
    public final IntString wordsLeft = new IntString(0);
    /**
     * Scratch list reused by draw so live bubbles can be drawn after the rest without allocating.
     */
    public final LetterBlockList deferredBlocks = new LetterBlockList();
    /**
     * Clip area for the grid, set in setPosition.
     */
    public final Rectangle clipBounds = new Rectangle();
    /**
     * Words that came from hints. Such words are flagged when they are added to the created words.
     */
    public final com.badlogic.gdx.utils.ObjectSet<String> hintedWords = new com.badlogic.gdx.utils.ObjectSet<>();
    public final WordFinder wordListGenerator = new WordFinder();
    /**
     * Indexed by combo score / 600, capped at the last entry. The two empty entries mean no praise
     * below 1200: 1900 gives index 3 ("Great"), and 7000 and above give "Genius".
     */
    public final String[] praiseWords = {"", "", MileLiaGame.getText("Nice"), MileLiaGame.getText("Great"),
            MileLiaGame.getText("Excellent"), MileLiaGame.getText("Amazing"), MileLiaGame.getText("Incredible"),
            MileLiaGame.getText("Awesome"), MileLiaGame.getText("Fantastic"), MileLiaGame.getText("Genius")};
    public IntString wordsSubmitted = new IntString(0);
    public IntString targetsRemaining = new IntString(0);
    public IntString targetHitsRemaining = new IntString(0);
    public IntString honeyRemaining = new IntString(0);
    public Particles particles = new Particles();
    /**
     * Seconds the player may stay idle with no selection before a hint is shown. It resets to 10
     * on each word and each hint.
     */
    public float hintTimer = 10.0F;
    /**
     * True when the board changed since the last hint or target search, so updateHint must search
     * again rather than re-show the old result.
     */
    public boolean hintStale = true;
    public float timeScale = 1.0F;
    /**
     * Timestamps of blocks just turned into power-ups or bombs. hitBlock skips detonating them and
     * passes a delayed effect and damage to neighbours instead. Each submitted word clears the
     * set.
     */
    public HashSet<Long> usedBlockIds = new HashSet<>();
    public Array<Achievement> pendingAchievements = new Array<>(true, 16);
    /**
     * Recounted every frame as the number of cells in state NONE. 49 means an empty grid and 0 a
     * full one.
     */
    public int emptyCellCount = 49;
    public float dropInterval = 0.1F;
    /**
     * Counts down on the timing thread. When it is at or below 0, the frame update drops a letter
     * and resets it.
     */
    public volatile float dropTimer = 0.0F;
    /** Set by the update while the game screen's dialog test holds play; the timing thread reads it. */
    public volatile boolean held;
    /**
     * The drop column sweeps back and forth: dropDirection is +1 or -1 and flips at the grid edges
     * in advanceDropColumn.
     */
    public int dropColumn = -1;
    public int dropDirection = 1;
    /**
     * Speed level on letter-drop levels. setLevel derives dropInterval from it.
     */
    public IntString currentLevel = new IntString(1);
    public int wordsTargetThisLevel = 0;
    public int targetBlocksCleared = 0;
    /**
     * Points scored since the praise timer last ran out. It is shown in place of the selected word
     * while praiseTimer is above 0.
     */
    public IntString comboScore = new IntString(0);
    public Vector2 cursorPosition = new Vector2();
    public float praiseTimer = 0.0F;
    /**
     * Sticky: once updateRoundState sees the level complete, it stays true for the rest of the
     * game.
     */
    public boolean targetReached = false;
    /**
     * Volatile because the timing thread reads it to stop the countdown.
     */
    public volatile boolean gameOver = false;
    /**
     * Result of the last tryCheckGameOverAndTick call. True while the end-of-level bonus is still
     * placing bombs or popping blocks.
     */
    public boolean endBonusActive = false;
    /**
     * True if any active bubble still has a vertical offset above 0, that is, it is still falling
     * into place.
     */
    public boolean hasActiveBubbles = false;
    public volatile float timeRemaining = 0.0F;
    /**
     * Seconds until the end bonus may act again. It is set to 0.2 after each bomb and to 1.0 at
     * level start.
     */
    public float cooldown = 0.0F;
    /**
     * Integer.MAX_VALUE until the first touch, so the top-edge swipe test in touchDragged cannot
     * pass before a touchDown.
     */
    public int lastTouchX = Integer.MAX_VALUE;
    public int lastTouchY = Integer.MAX_VALUE;
    public HashSet<BubbleType> powerupsEarned = new HashSet<>();
    public HashSet<BubbleType> destroyedBubbleTypes = new HashSet<>();
    /**
     * Reused builder for buildWordFromBlocks, so the returned string is the only new object per
     * call.
     */
    public StringBuilder wordBuilder = new StringBuilder();
    /**
     * Reused result of findDropColumns. Callers must read it before the next call overwrites it.
     */
    public ColumnIndexList candidateColumns = new ColumnIndexList();
    /**
     * Set by every drop and hit. It triggers a multiplayer empty-count sync on the next frame.
     */
    public boolean boardChanged = true;
    /**
     * Remaining shake in seconds. Each line or square blast adds 0.2 up to 1.5, a nuke sets it to
     * 1.5, and every frame subtracts the scaled delta.
     */
    public float screenShake = 0.0F;
    public boolean manualFill = false;
    /**
     * Letters still to drop in the initial fill: level.initialDepth rows times 7 columns.
     */
    public int initialDropsRemaining = 0;
    /**
     * Multiplies dropInterval and doubles each time a letter-drop round restarts, so letters then
     * fall half as often.
     */
    public float dropSpeedMultiplier = 1.0F;
    /**
     * Quotas for special drop types (honey, steel targets, targets), filled in by
     * applyLevelSettings.
     */
    public com.badlogic.gdx.utils.ObjectMap<BubbleType, BubbleQuota> bubbleCounters = new com.badlogic.gdx.utils.ObjectMap<>();
    public BubbleType powerupAnim = BubbleType.NONE;
    /**
     * The hint search reports progress through this listener, which tries showHint on each report.
     * showHint only acts once the search has finished.
     */
    public final ProgressListener hintListener = new ProgressListener() {
        @Override
        public void onProgress(float progress, int found, String word, int index, String path, int total) {
            showHint();
        }
    };
    public boolean levelRestarted = false;
    /**
     * Factor applied to timeLimitBase after each time-trial word.
     */
    public float timerDecay = 0.975F;
    /**
     * Set when the time trial has no unused words left. The level then ends on completion, and the
     * bonus counts the remaining letters.
     */
    public boolean outOfWordsMode = false;
    /**
     * The time-trial search reports progress through this listener, which hands off to
     * onWordListFound.
     */
    public final ProgressListener wordListListener = new ProgressListener() {
        @Override
        public void onProgress(float progress, int found, String word, int index, String path, int total) {
            onWordListFound();
        }
    };
    /**
     * End-bonus charge in bomb-radius units. -1 means it has not been computed yet.
     */
    public int bombCharge = -1;
    /**
     * The preview shows '-' for blank blocks, while selectedWord keeps the raw letters used for
     * matching and scoring.
     */
    public String selectedWordPreview = "";
    public String selectedWord = "";
    public GameScreen gameScreen;

    /**
     * gameScreen stays null when the screen is not a GameScreen, which is why draw, isPaused and a
     * few other methods null-check it.
     */
    public LetterGridControl(DialogScreen screen) {
        super(screen);
        capturesInput = true;
        if (screen instanceof GameScreen) {
            gameScreen = (GameScreen) screen;
        }
        initGame();
    }

    /**
     * Copies each block setting of the level onto the grid: letter, bubble type, covers, damage,
     * wasps and knotweed. In replay or default-content mode, letter codes are left as
     * placeholders.
     */
    public static void applyLevelBlocks(Level level, LetterGrid letterBlockGrid, BubbleLetterQueue queue, WaspSpawner waspSpawner, GrowthController growthController, boolean usingDefaultContent) {

        if (level.blockSettings == null) {return;}

        for (int i = 0; i < level.blockSettings.size(); i++) {
            LevelStructure.BlockSettings bs = level.blockSettings.get(i);
            // Settings outside the 7-by-7 grid are ignored.
            if (bs.x >= 7 || bs.y >= 7) {continue;}

            LetterBlock block = letterBlockGrid.get(bs.x).get(bs.y);

            String text = getRegionLetter(bs.getLetter(PreferenceSettings.getLanguage()) == null ? "?" : bs.getLetter(PreferenceSettings.getLanguage()), level, usingDefaultContent);

            // In letter-drop levels the preset letters are queued for dropping instead of being placed.
            if (level.gameOverType == GameOverType.LETTERS && !usingDefaultContent && queue != null) {
                // Letter-less non-target settings queue a special bubble (honey "^", diamond "$"
                // or the bomb's code) at the cell's serpentine index. Cells that have a letter get
                // it set in the queue, and targets are also queued as targets.
                if (bs.getLetter(PreferenceSettings.getLanguage()) == null && !bs.bubbleType.isTarget()) {
                    if (bs.bubbleType == BubbleType.HONEY) {
                        int idx = BubbleLetterQueue.serpentineIndex(block.getColumn(), block.getRow());
                        queue.addTarget("^", idx, -1, BubbleType.HONEY);
                    } else if (bs.bubbleType == BubbleType.DIAMOND) {
                        int idx = BubbleLetterQueue.serpentineIndex(block.getColumn(), block.getRow());
                        queue.addTarget("$", idx, -1, BubbleType.DIAMOND);
                    } else if (bs.bubbleType.isBomb()) {
                        int idx = BubbleLetterQueue.serpentineIndex(block.getColumn(), block.getRow());
                        queue.addTarget(bs.bubbleType.getCode(), idx, -1, bs.bubbleType);
                    }
                } else {
                    queue.setTextAt(block.getColumn(), block.getRow(), text);
                    if (bs.bubbleType.isTarget()) {
                        int idx = BubbleLetterQueue.serpentineIndex(block.getColumn(), block.getRow());
                        queue.addTarget(text, idx, -1, bs.bubbleType);
                    }
                }
                // Once queued, the cell itself shows "?" until the letter drops in.
                text = "?";
            }

            block.setContent(text, 0f, 0f);
            block.setBubbleType(bs.bubbleType);
            block.bubble.setCover(bs.attachedCoverType);
            // Types that cannot carry letters replace the block outright.
            if (!bs.bubbleType.supportLetters()) {
                block.transformInto(bs.bubbleType);
            }
            // Target hits become the block's damage level, which isWithinBounds sums into
            // targetHitsRemaining.
            block.damageLevel = bs.targetHits;
            block.setCover(bs.coverType);
            if (text == "?" && !usingDefaultContent) {
                block.setBubbleState(Bubble.BubbleState.NONE);
            }
            // Clearing the cached sprite forces the bubble to be redrawn with its new content.
            if (block.board != null) {
                block.bubble.clearSprite();
            }
            if (bs.wasp && waspSpawner != null) {
                waspSpawner.spawnOnBlock(block, usingDefaultContent);
            }
            if (bs.knotweed && growthController != null) {
                growthController.spawn(block);
                growthController.setEnabled(true);
            }
            block.bubble.setHighlighted(true);
        }
    }

    /**
     * Turns a level letter code into a letter. For example, "TW3" with target word "HOUSE" gives
     * charAt(2) = "U"; "1" to "4" pick a random letter from tiers 0 to 3; "?" picks any random
     * letter; a real letter is returned unchanged; anything else becomes "?". In default-content
     * mode, "?" and the digit codes are returned unchanged and "TW" codes give "?". Null gives
     * "?".
     */
    public static String getRegionLetter(String letter, Level level, boolean usingDefaultContent) {
        if (letter == null) {
            return "?";
        } else {
            String defaultContent = letter;
            char firstChar;
            if (usingDefaultContent) {
                firstChar = letter.charAt(0);
                if (firstChar == '?') {
                    return letter;
                }

                switch(firstChar) {
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                        return letter;
                    default:
                        break;
                }
            }

            // "TWn" refers to the n-th letter of the level's target word.
            if (letter.length() > 2 && letter.indexOf("TW") == 0) {
                if (usingDefaultContent) {
                    return "?";
                }

                String i = letter.replace("TW", "");
                defaultContent = Character.toString(level.localTargetWord.charAt(Integer.parseInt(i) - 1));
            } else {
                firstChar = letter.charAt(0);
                if (MileLiaGame.getAlphabet().encodeLetter(firstChar) != -1) {
                    return letter;
                }

                if (firstChar == '1') {
                    defaultContent = Character.toString(MileLiaGame.getAlphabet().randomLetterOfTier(0));
                } else if (firstChar == '2') {
                    defaultContent = Character.toString(MileLiaGame.getAlphabet().randomLetterOfTier(1));
                } else if (firstChar == '3') {
                    defaultContent = Character.toString(MileLiaGame.getAlphabet().randomLetterOfTier(2));
                } else if (firstChar == '4') {
                    defaultContent = Character.toString(MileLiaGame.getAlphabet().randomLetterOfTier(3));
                } else if (firstChar == '?') {
                    defaultContent = Character.toString(MileLiaGame.getAlphabet().randomLetter());
                } else {
                    defaultContent = "?";
                }
            }

            return defaultContent;
        }
    }

    /**
     * Builds 7 column lists of 7 blocks each, so the grid is indexed as
     * board.get(column).get(row).
     */
    public static LetterGrid createGrid(LetterGridControl letterGridControl) {
        LetterGrid startGrid = new LetterGrid(7);

        for (int i = 0; i < 7; i++) {
            startGrid.add(new LetterBlockList(7));

            for (int j = 0; j < 7; j++) {
                startGrid.get(i).add(new LetterBlock(letterGridControl, i, j));
            }
        }
        return startGrid;
    }

    /**
     * Derives every cell metric from the screen's short side. For example, 700 gives cells of 100,
     * halves of 50, and offsets of (100 - 100) * 0.5 = 0.
     */
    public static void setCellSize(int shortSide) {
        float thisCellWidth = (float)shortSide / 7.0F;
        cellWidth = thisCellWidth;
        cellHeight = thisCellWidth;
        halfCellWidth = thisCellWidth * 0.5F;
        halfCellHeight = thisCellWidth * 0.5F;
        cellSize = thisCellWidth;
        scaleUnit = thisCellWidth * 1.0F;
        gridOffset = (cellSize - scaleUnit) * 0.5F;
        offsetX = (cellSize - scaleUnit) * 0.5F;
        offsetY = (cellSize - scaleUnit) * 0.5F;
    }

    /**
     * With a positive delta it first advances the end bonus. It reports true while anything still
     * animates, particles live, the bonus runs, the screen shakes or a banner is visible.
     */
    public boolean hasPendingActivity(float deltaTime) {
        if (deltaTime > 0.0F) {
            endBonusActive = tryCheckGameOverAndTick(deltaTime);
        }
        return isAnimating() || particles.anyActive() || endBonusActive || screenShake > 0.0F || isMessageShowing();
    }

    /**
     * Bomb strength, used both as score (times 200) and as the end-bonus charge a bomb costs. For
     * example, BOMB_8 scores 1600 and costs 8. Types that are not bombs give 0.
     */
    public final int getBombRadius(BubbleType type) {
        switch (type) {
            case BOMB_4:
                return 4;
            case BOMB_8:
            case BOMB_HORIZ:
            case BOMB_VERT:
                return 8;
            case BOMB_8_HORIZ:
            case BOMB_8_VERT:
                return 12;
            case BOMB_NUKE:
                return 75;
            case EXPLODE_RED:
                return 18;
            case BOMB_HORIZ_VERT:
                return 12;
            case BOMB_8_HORIZ_VERT:
                return 16;
            case BOMB_LINES:
            case BOMB_RED_LINES:
            case RED_TO_BOMB:
                return 18;
            default:
                return 0;
        }
    }

    /**
     * Runs only when no hint search is running, no hint is pending, hints are on, input is enabled
     * and the game is not over. A stale board starts a fresh search; otherwise the last result is
     * shown again.
     */
    public final void updateHint() {
        if (!wordListGenerator.isRunning() && highlightedBlocks == null && PreferenceSettings.isHintsOn() && gameScreen.inputEnabled && !gameOver) {
            if (hintStale) {
                startHintSearch();
            } else {
                showHint();
            }
        }
    }

    /**
     * Targets are recounted only while the bubble manager is idle, presumably so counts are not
     * taken mid-move. Honey is counted every time. Both include letters still waiting in the
     * picker.
     */
    public void updateTargetCounts() {
        if (BubbleManager.getInstance(gameScreen).isIdle()) {
            targetsRemaining.value = letterPicker.pendingCount() + countBubbles(BubbleType.STEEL_TARGET) + countBubbles(BubbleType.TARGET);
        }
        honeyRemaining.value = letterPicker.pendingCount() + countBubbles(BubbleType.HONEY);
    }

    public HashSet<BubbleType> getPowerupsEarned() {
        return powerupsEarned;
    }

    /**
     * Sets up quotas, timer decay, wasps and knotweed before applyLevelBlocks, so block settings
     * can spawn onto them. Knotweed is dropped again if no block spawned any. Cover lists are
     * rebuilt last, after covers have been placed.
     */
    public void applyLevelSettings(Level level) {
        initialDropsRemaining = level.initialDepth * board.size;
        if (level.completionType == CompletionType.BLOCKS_TO_BOTTOM) {
            bubbleCounters.put(BubbleType.HONEY, new BubbleQuota(level.honeyToDrop, level.honeyOnScreen, true));
        }
        if (level.completionType == CompletionType.TARGET_LETTER) {
            bubbleCounters.put(BubbleType.STEEL_TARGET, new BubbleQuota(level.steelTargetsToDrop, level.steelTargetsOnScreen, false));
            bubbleCounters.put(BubbleType.TARGET, new BubbleQuota(level.targetsToDrop, level.targetsOnScreen, false));
        }
        timerDecay = level.timerDecayFactor;
        if (level.localTargetWord != null) {
            // The target word is converted to the local alphabet once here. Later comparisons in
            // touchUp and submitWord use the converted form.
            level.localTargetWord = MileLiaGame.getPlatform().toLocalAlphabet(level.localTargetWord);
        }
        if (level.gameOverType == GameOverType.WASP_ASSAULT) {
            if (waspSpawner == null) {
                waspSpawner = new WaspSpawner(this);
            }
            waspSpawner.setAddRate(level.waspAddRate);
            waspSpawner.setAddMultiplier(level.waspAddMultiplier);
        } else {
            waspSpawner = null;
        }
        (knotweedController = new GrowthController(this)).setGrowthRate(level.knotWeedGrowthRate);
        applyLevelBlocks(level, board, letterPicker, waspSpawner, knotweedController, isReplayMode());
        if (knotweedController.getGrowths().size == 0) {
            knotweedController = null;
        }
        refreshCoverLists();
    }

    /**
     * Runs runTimerLoop on a platform thread named "TimingThread". The loop ends by itself when
     * the game screen is no longer current.
     */
    public final void startTimingThread() {
        MileLiaGame.getPlatform().runThread(new Runnable() {
            @Override
            public void run() {
                runTimerLoop();
            }
        }, "TimingThread", true, true);
    }

    /**
     * Before the new block is added, a ripple joins the last two selected blocks. The select
     * sound's pitch is 0.75 + 0.05 × the new size, capped at 2.0; for example, 3 blocks give 0.9.
     */
    public void selectBlock(LetterBlock block) {
        if (selectedBlocks.size > 1) {
            int prevIndex = selectedBlocks.size - 1;
            BeamEffect ripples = Particles.ripples;
            int startIndex = prevIndex - 1;
            ripples.addLine(selectedBlocks.get(startIndex).bubble.center.x, selectedBlocks.get(startIndex).bubble.center.y, selectedBlocks.get(prevIndex).bubble.center.x, selectedBlocks.get(prevIndex).bubble.center.y, Palette.steelBlue, 0.03F);
        }

        addBlockToSelection(block, true);
        updateScoreLabel();
        MileLiaGame.getSounds().select.play(1.0F, Math.min(0.75F + (float)selectedBlocks.size * 0.05F, 2.0F), 0.0F);
    }

    public CreatedWordList getCreatedWords() {
        return createdWords;
    }

    /**
     * Only for real levels (id 1 and up) outside replay. A failing preset throws in non-release
     * builds, while release builds report the error and log a warning with the level and language,
     * then keep the letters already placed.
     */
    public final void loadPresetGrid() {
        if (!isReplayMode() && level.levelId >= 1) {
            try {
                LocalData data = LocalData.getInstance();
                LevelStructure structure = level;
                Byte[] presetGrid = data.getStartGrid(structure.levelId, structure.version, true);
                if (presetGrid != null) {
                    applyPresetGrid(presetGrid);
                }
            } catch (RuntimeException e) {
                if (!MileLiaGame.isRelease()) {
                    throw e;
                }
                MileLiaGame.reportException(e, true);
                MileLiaGame.getAnalytics()
                        .logEvent("WARNING", "Preset Grid Error Level: " + level.levelNumber.toString() + "  Lang: " + PreferenceSettings.getLanguage(),
                        null, 0L);
            }
        }
    }

    public void resetTutorial() {
        TutorialControl tutorial = this.tutorial;
        if (tutorial != null) {
            tutorial.showPage(0);
        }
    }

    /**
     * Each point is jittered to a random spot within the middle half of its cell, so repeated
     * calls draw a shimmering line.
     */
    public void drawSelectionLine(com.badlogic.gdx.graphics.Color color, float width) {
        float prevX = 0.0F;
        float prevY = 0.0F;
        for (int i = 0; i < selectedBlocks.size; i++) {
            float x = selectedBlocks.get(i).position.x + Rng.nextInt((int) (cellWidth * 0.5F)) + cellWidth * 0.25F;
            float y = selectedBlocks.get(i).bubble.position.y + Rng.nextInt((int) (cellHeight * 0.5F)) + cellHeight * 0.25F;
            if (i > 0) {
                Particles.ripples.addLine(prevX, prevY, x, y, color, width);
            }
            prevX = x;
            prevY = y;
        }
    }

    /**
     * The entry id is the current time in milliseconds, and the entry is marked as the current
     * game's.
     */
    public HighScoreEntry buildHighScoreEntry() {
        HighScoreEntry highscore = new HighScoreEntry();
        highscore.highScoreId = TimeUtils.millis();
        highscore.name = NameSync.resolveName();
        highscore.score = score.value;
        highscore.language = PreferenceSettings.getLanguage();
        highscore.current = true;
        return highscore;
    }

    /**
     * The preset holds 49 letter indices in row-major order, so index = row × 7 + column; index 9
     * is row 1, column 2. setBlockLetter leaves special blocks alone.
     */
    public final void applyPresetGrid(Byte[] presetGrid) {
        int index = 0;
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 7; col++) {
                LetterBlock block = board.get(col).get(row);
                if (level.gameOverType == GameOverType.LETTERS) {
                    setBlockLetter(presetGrid[index], block);
                } else {
                    setBlockLetter(presetGrid[index], block);
                }
                index++;
            }
        }
    }

    public void disposeTutorial() {
        if (tutorial != null) {
            tutorial.closeDialog();
            tutorial = null;
        }
    }

    /**
     * Turns the first block of a submitted word into the power-up its letters earn. BLANK is
     * suppressed during tutorials, and power-ups earned in a tutorial are not recorded. The
     * block's timestamp goes into usedBlockIds so later hits in the same explosion leave it
     * intact.
     */
    public final void applyPowerupFromLetter(LetterBlock block, String word) {
        BubbleType powerupType = BubbleTypeResolver.resolveBubbleType(word, level.lettersForPowerup, selectedBlocks);
        if (powerupType == BubbleType.BLANK && isTutorialActive()) {
            powerupType = BubbleType.NONE;
        }

        if (powerupType != BubbleType.NONE) {
            if (!isTutorialActive()) {
                powerupsEarned.add(powerupType);
            }

            MileLiaGame.getSounds().powerup.play(1.0F);
            drawSelectionLine(Palette.deepNavy, 0.1F);
            block.transformInto(powerupType);
            usedBlockIds.add(block.getTimeStamp());
        }
    }

    // Collects the columns whose topmost bubble sits highest; special-drop columns can be skipped.
    public final ColumnIndexList findDropColumns(boolean includeFullColumns, boolean skipSpecialColumns, boolean stopAtSpecialBubble) {
        // The list is reset and highestRow starts at 1, so only columns whose topmost bubble is in
        // row 1 or above can qualify. For example, with top bubbles at row 3 in column 0 and row 5
        // in column 2, the list ends as [2].
        candidateColumns.count = 0;
        int highestRow = 1;
        for (int col = 0; col < 7; col++) {
            int row = 6;
            // Unless full columns are allowed, a column with a bubble in row 6 (the top) is
            // skipped.
            if (includeFullColumns || !board.get(col).get(6).hasBubble()) {
                for (; row >= highestRow; row--) {
                    if (board.get(col).get(row).hasBubble()) {
                        // When the topmost bubble is itself a special drop, or the column holds
                        // one and such columns are being skipped, the column is not added.
                        if (stopAtSpecialBubble && board.get(col).get(row).bubble.type.isSpecialDropType() || skipSpecialColumns && columnHasSpecialDrop(col)) {
                            break;
                        }
                        // A new highest row discards the columns found so far. Ties are appended,
                        // so the caller can pick among equals.
                        if (row > highestRow) {
                            candidateColumns.count = 0;
                            highestRow = row;
                        }
                        candidateColumns.add(col);
                        break;
                    }
                }
            }
        }
        return candidateColumns;
    }

    /**
     * Requires an active tutorial; callers check for one first.
     */
    public final void advanceTutorial() {
        tutorial.nextPage();
    }

    /**
     * Loops while the game screen stays current, passing real elapsed nanoseconds (scaled by
     * timeScale) to updateTimers. The 15 ms sleep comes after the timestamp is taken, so the next
     * dt includes it and no time is lost.
     */
    public final void runTimerLoop() {
        long prevTime = TimeUtils.nanoTime();
        while (MileLiaGame.instance.getScreen() == gameScreen) {
            long nowTime = TimeUtils.nanoTime();
            float dt = (nowTime - prevTime) / 1E09F * timeScale;
            updateTimers(dt);
            MileLiaGame.getPlatform().sleep(15);
            // Multiplayer updates get the same dt, but not while the app is in the background or
            // after game over.
            if (level.levelType == LevelStructure.LevelType.MULTIPLAYER && !MileLiaGame.isInBackground() && !gameOver) {
                gameScreen.updateMultiplayer(dt);
            }
            prevTime = nowTime;
        }
    }

    /**
     * Turns the block into the given type and protects it, through usedBlockIds, from being
     * detonated in the same chain.
     */
    public final void replaceBlockWithBubble(LetterBlock block, BubbleType type) {
        block.transformInto(type);
        usedBlockIds.add(block.getTimeStamp());
        MileLiaGame.getSounds().powerup.play();
    }

    public LetterGrid getBoard() {
        return this.board;
    }

    /**
     * A banner counts as showing until its progress falls to 0 or below.
     */
    public final boolean isMessageShowing() {
        MessageBanner banner = messageBanner;
        return banner != null && !(banner.progress <= 0.0F);
    }

    /**
     * Runs on the timing thread unless the game is paused or held by a dialog. It only changes
     * timers and asks libGDX to render when a visible change is due.
     */
    public final void updateTimers(float delta) {
        if (!isPaused() && !held) {
            dropTimer -= delta;
            if (tutorial == null && level.gameOverType == GameOverType.TIME && !gameOver && !gameScreen.isShowingGameOver()) {
                // Comparing whole seconds before and after the tick limits redraws to once per
                // second. For example, 5.02 → 4.99 moves ceil from 6 to 5, which redraws and plays
                // the tick, since ticks sound at 5 seconds and below.
                double secondsBefore = Math.ceil(timeRemaining);
                timeRemaining = Math.max(timeRemaining - delta, 0.0F);
                if (secondsBefore != Math.ceil(timeRemaining)) {
                    Gdx.graphics.requestRendering();
                    if (Math.ceil(timeRemaining) <= 5.0) {
                        MileLiaGame.getSounds().tick.play(0.6F);
                    }
                }
            }
            // In multiplayer, the frame is woken when the sync timer expires, when there is no
            // session or when the round is over. Otherwise a due drop on a board that is not full
            // wakes it.
            if (level.levelType == LevelStructure.LevelType.MULTIPLAYER) {
                multiplayerTimer -= delta;
                if (multiplayerSession == null || multiplayerTimer <= 0.0F || multiplayerSession.isRoundOver()) {
                    Gdx.graphics.requestRendering();
                }
            } else if (dropTimer <= 0.0F && !isBoardFull()) {
                Gdx.graphics.requestRendering();
            }
            if (!blankMode && !isTutorialActive() && !gameOver) {
                if (selectedBlocks.size == 0) {
                    // Dividing by timeScale undoes the scaling in dt, so the hint delay runs in
                    // real seconds. It only counts down while nothing is selected.
                    hintTimer -= delta / timeScale;
                }
                if (hintTimer <= 0.0F) {
                    Gdx.graphics.requestRendering();
                }
            }
        }
    }

    /**
     * Every score gain also feeds the combo shown by drawComboScore.
     */
    public final void addScore(int points) {
        score.value += points;
        addComboPoints(points);
    }

    public void drawCoverLayer(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
        Iterator color = coveredBlocks.iterator();

        while (color.hasNext()) {
            ((LetterBlock) color.next()).drawCover(batch);
        }
    }

    /**
     * Converts seconds to the milliseconds libGDX's vibrate expects, only when shaking is enabled
     * in the settings.
     */
    public final void vibrate(float seconds) {
        if (PreferenceSettings.isShakeOn()) {
            Gdx.input.vibrate((int) (seconds * 1000.0F));
        }
    }

    /**
     * While a chain of two or more blocks is held, each call has a chance of selection size / 49
     * to flash a ripple between a random pair of neighbouring selected blocks; with 7 blocks that
     * is 7 in 49. It returns true when it drew one.
     */
    public boolean highlightRandomPair() {
        if (!isInputBlocked(0) && selectedBlocks.size > 1 && gameScreen.inputEnabled) {
            int roll = Rng.nextInt(49);
            int size = selectedBlocks.size;
            if (roll < size) {
                int startIndex = Rng.nextInt(size - 1);
                Particles.ripples.addLine(selectedBlocks.get(startIndex).bubble.center.x, selectedBlocks.get(startIndex).bubble.center.y, selectedBlocks.get(startIndex + 1).bubble.center.x, selectedBlocks.get(startIndex + 1).bubble.center.y, Palette.steelBlue, 0.03F);
                return true;
            }
        }
        return false;
    }

    public BubbleLetterQueue getLetterPicker() {
        return this.letterPicker;
    }

    /**
     * While the selection would earn a bomb or blank, the earned bubble's image fades in over the
     * power-up icon, and the icon fades out by the same amount. powerupAnim keeps the last such
     * type so the image can fade out after the selection changes. Static-grid levels skip this.
     */
    public void drawPowerupIcon(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float delta) {
        if (level.completionType.isStaticGrid()) {
            return;
        }
        BubbleType type = BubbleTypeResolver.resolveBubbleType(selectedWord, level.lettersForPowerup, selectedBlocks);
        if (LetterBlock.isBombOrBlank(type)) {
            powerupAnim = type;
            dimAmount = Math.min(dimAmount + delta * 7.0F, 1.0F);
        } else {
            dimAmount = Math.max(dimAmount - delta * 7.0F, 0.0F);
        }
        boolean showIcon = LetterBlock.isBombOrBlank(powerupAnim);
        if (showIcon && dimAmount > 0.01F) {
            com.badlogic.gdx.graphics.g2d.TextureRegion region = BubbleTextureCache.getRegion(batch, " ", powerupAnim, AttachedCoverType.NONE, 1.0F);
            float height = gameScreen.powerupIcon.getHeight();
            float width = LayoutManager.widthFor(height, region);
            float alpha = dimAmount;
            // Alpha is premultiplied into all four channels. The batch colour is reset to white
            // afterwards so later draws are not tinted.
            batch.setColor(alpha, alpha, alpha, alpha);
            gameScreen.powerupIcon.setAlpha(1.0F - dimAmount);
            batch.draw(region, gameScreen.powerupIcon.getX() + (gameScreen.powerupIcon.getWidth() - width) * 0.5F, gameScreen.powerupIcon.getY(), width, height);
            batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);
            gameScreen.powerupIcon.setVisible(dimAmount < 1.0F);
        } else {
            gameScreen.powerupIcon.setAlpha(1.0F);
            gameScreen.powerupIcon.setVisible(true);
        }
    }

    public boolean isHintUsed() {
        return hintUsed;
    }

    /**
     * Celebrates a target-word match with a sparkle per selected block and a green jittered line.
     */
    public final void sparkleSelection() {
        for (int i = 0; i < selectedBlocks.size; i++) {
            particles.addSparkle(selectedBlocks.get(i).center.x, selectedBlocks.get(i).center.y);
        }
        drawSelectionLine(com.badlogic.gdx.graphics.Color.GREEN, 0.2F);
    }

    public final Level getLevel() {
        return level;
    }

    /**
     * Draws the selected word centred over the word label. If the word is wider than 1.1 × the
     * label, the font's X scale shrinks by the ratio; for example, a width of 220 against a limit
     * of 200 scales it by about 0.91.
     */
    public void drawSelectedWord(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
        if (DisplayOptions.hideSelectionText) {
            return;
        }
        GameFont font = GameFont.score();
        font.setColor(UiStyles.selectionTextColor);
        com.badlogic.gdx.graphics.g2d.GlyphLayout layout = font.getLayout(selectedWordPreview);
        float maxWidth = gameScreen.wordLabel.getWidth() * 1.1F;
        // Shrink the font when the word is wider than the label.
        if (layout.width > maxWidth) {
            font.bitmapFont.getData().setScale(font.bitmapFont.getScaleX() * (maxWidth / layout.width), font.bitmapFont.getScaleY());
            layout = font.getLayout(selectedWordPreview);
        }
        String text = selectedWordPreview;
        float labelX = gameScreen.wordLabel.getX();
        font.draw(batch, text, (gameScreen.wordLabel.getWidth() - layout.width) * 0.5F + labelX, gameScreen.wordLabel.getY() + layout.height * 0.85F, false);
    }

    /**
     * Gives every active bubble a random velocity and spin so the board visibly jumps when a round
     * restarts.
     */
    public final void scatterBubbles() {
        for (int col = 0; col < 7; col++) {
            for (int row = 0; row < 7; row++) {
                Bubble bubble = board.get(col).get(row).bubble;
                if (bubble.state == Bubble.BubbleState.ACTIVE) {
                    bubble.velocity.x = Rng.nextScaledFloat(0.5F) + 0.5F;
                    bubble.velocity.y = Rng.nextScaledFloat(0.5F) + 0.5F;
                    bubble.spin = Rng.nextScaledFloat(600.0F) - 300.0F;
                }
            }
        }
    }

    /**
     * Points add to the running combo. If the praise timer had already run out, the combo restarts
     * from 0. Each gain keeps the combo visible for another 2.5 s.
     */
    public final void addComboPoints(int points) {
        if (praiseTimer <= 0.0F) {
            comboScore.value = 0;
        }
        comboScore.value += points;
        praiseTimer = 2.5F;
    }

    public String getLevelLabel() {
        return currentLevel.toString();
    }

    /**
     * Draws explosion effects for the hint or target path being animated, if any.
     */
    public final void drawAnimatingBlocks(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
        Array<LetterBlock> animatingBlocks = this.animatingBlocks;
        if (animatingBlocks == null) {
            return;
        }
        Iterator iterator = animatingBlocks.iterator();
        while (iterator.hasNext()) {
            ((LetterBlock) iterator.next()).bubble.drawExplosion(batch);
        }
    }

    /**
     * Scores and records an accepted word. It then detonates its blocks, applies any power-up,
     * updates level progress, praise and the time trial, and queues achievements. The selection is
     * still in place here and is cleared by the caller.
     */
    public final void submitWord(String word, String matchedWord) {
        usedBlockIds.clear();
        resetBoardState();
        // The score is the alphabet's value of the typed word, and the word uses up one of the
        // words allowed.
        int points = MileLiaGame.getAlphabet().wordScore(word);
        wordsLeft.value--;
        shakeForWeakWord(points, true);
        // The target word is stored under the level's target. In time trials and tutorials, both
        // of its created-word flags are set. In debug mode only words the alphabet can normalize
        // are recorded.
        if (matchedWord.equals(level.localTargetWord)) {
            if (!MileLiaGame.isDebugMode() || MileLiaGame.getAlphabet().normalizeWord(matchedWord, false) != null) {
                CreatedWordList words = createdWords;
                LevelStructure structure = level;
                String localTargetWord = structure.localTargetWord;
                CompletionType completionType = structure.completionType;
                CompletionType type = CompletionType.TIME_TRIAL;
                words.addWord(localTargetWord, matchedWord, points, completionType == type || isTutorialActive(), level.completionType == type || isTutorialActive());
            }
        } else if (!MileLiaGame.isDebugMode() || MileLiaGame.getAlphabet().normalizeWord(matchedWord, false) != null) {
            createdWords.addWord(word, matchedWord, points, hintedWords.contains(matchedWord) || isTutorialActive(), isTutorialActive());
        }
        // The combo is reset before the points are added, so praise reflects this word alone.
        comboScore.value = 0;
        addScore(points);
        setCursorToBlock(selectedBlocks.get(0));
        // For multiplayer, each selected block takes the matched word's character and then gives
        // up its letter. Blocks at positions 0 and 2 add it to the session's removed-letters list,
        // and the others pass it to removeLetter.
        if (level.levelType == LevelStructure.LevelType.MULTIPLAYER) {
            for (int i = 0; i < selectedBlocks.size; i++) {
                selectedBlocks.get(i).setTypedLetter(matchedWord.charAt(i));
                if (i != 0 && i != 2) {
                    multiplayerSession.removeLetter(selectedBlocks.get(i).takeLetter(true));
                } else {
                    multiplayerSession.getRemovedLetters().add(selectedBlocks.get(i).takeLetter(true));
                }
            }
        }
        GrowthController growthController = knotweedController;
        if (growthController != null) {
            growthController.clearPending(false);
        }
        showWordLengthEffect(word.length());
        emphasizeWordLetters(word);
        // Any hint or target animation stops, and the hint delay restarts at 10 seconds.
        highlightedBlocks = null;
        targetWordPath = null;
        animatingBlocks = null;
        hintTimer = 10.0F;
        // Static grids keep their letters, so only changing boards mark the hint as stale.
        if (!level.completionType.isStaticGrid()) {
            resetWordFlags();
        }
        CompletionType completionType = level.completionType;
        CompletionType type = CompletionType.TIME_TRIAL;
        if (completionType != type) {
            messageBanner = getProgressBanner();
            showPraise(comboScore.value);
        }
        // On letter-drop levels, reaching the word target raises the speed level and moves the
        // target on. For example, with 5 words per level, the fifth word moves to level 2 and sets
        // the next target to 10.
        if (++this.wordsSubmitted.value >= wordsTargetThisLevel && level.gameOverType == GameOverType.LETTERS) {
            setLevel(currentLevel.value + 1);
            wordsTargetThisLevel += level.wordsPerLevel;
            MileLiaGame.getSounds().bonus.play(1.0F);
        }
        refreshCoverLists();
        WaspSpawner spawner = waspSpawner;
        if (spawner != null) {
            spawner.onWordSubmitted();
        }
        GrowthController growth = knotweedController;
        if (growth != null) {
            growth.onWordSubmitted();
        }
        // Time trials shorten the time limit on every word, then search again if the board changed
        // or pick the next target from the remaining buckets.
        if (level.completionType == type) {
            shrinkTimeLimit();
            if (hintStale) {
                startWordListSearch();
            } else {
                pickTargetWord();
            }
        }
        pendingAchievements.addAll(AchievementTracker.collect(this, false));
        if (level.levelType == LevelStructure.LevelType.MULTIPLAYER) {
            multiplayerSession.submitWord(word);
        }
    }

    /**
     * Once the level is complete and its one-star score reached, it flashes the meters and
     * launches fireworks over the area below the top bar, unless fireworks are already running.
     */
    public final void clearRemainingBlocks() {
        if (isLevelComplete(true)) {
            updateMetersComplete();
            if (!this.gameScreen.effectsLayer.fireworks.isRunning()) {
                GameScreen gameScreen = this.gameScreen;
                gameScreen.effectsLayer.launchFireworks(10, 0.0F, gameScreen.topBar.getHeight(), LayoutManager.getWidth(), LayoutManager.getHeight() - this.gameScreen.topBar.getHeight(), true);
            }
        }
    }

    /**
     * Scans rows from the bottom (row 0) upward and returns the first row with an empty cell. It
     * returns 0 when the grid is full.
     */
    public final int findFirstEmptyRow() {
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 7; j++) {
                if (!board.get(j).get(i).hasBubble()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Shows the combo score under the word label while the praise timer runs, fading out over its
     * last 0.2 s. For example, 0.1 s left halves the alpha. Each call also counts the timer down.
     */
    public final void drawComboScore(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float delta) {
        if (praiseTimer <= 0.0F) {
            return;
        }
        GameFont font = GameFont.score();
        font.setColor(UiStyles.selectionTextColor);
        float alpha = font.bitmapFont.getColor().a;
        float timer = praiseTimer;
        // Fade out during the last 0.2 seconds.
        if (timer < 0.2F) {
            alpha *= timer / 0.2F;
        }
        font.setColor(font.bitmapFont.getColor().r * alpha, font.bitmapFont.getColor().g * alpha, font.bitmapFont.getColor().b * alpha, alpha);
        String text = comboScore.toString();
        com.badlogic.gdx.graphics.g2d.GlyphLayout layout = font.getLayout(text);
        float labelX = gameScreen.wordLabel.getX();
        font.draw(batch, text, (gameScreen.wordLabel.getWidth() - layout.width) * 0.5F + labelX, gameScreen.wordLabel.getY() + layout.height * 0.85F, false);
        praiseTimer -= delta;
    }

    public final boolean isWordListLoading() {
        // Only the time-trial search is checked here; the hint search is tested through
        // wordListGenerator.
        WordFinder finder = wordSolver;
        return finder != null && finder.isRunning();
    }

    /**
     * Counts a destroyed block toward cleared targets only if it was an active target bubble.
     */
    public final void countTargetBlock(LetterBlock block) {
        if (block.bubble.type.isTarget() && block.getBubbleState() == Bubble.BubbleState.ACTIVE) {
            targetBlocksCleared++;
        }
    }

    public int getWordsTarget() {
        return this.wordsTargetThisLevel;
    }

    public void drawOverlayBlocks(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
        Iterator iterator = this.damagedBlocks.iterator();

        while(iterator.hasNext()) {
            ((LetterBlock)iterator.next()).drawDamage(batch);
        }
    }

    /**
     * Compares by identity, so only the very same block instance counts as selected.
     */
    public final boolean containsSelected(LetterBlock letterBlock) {
        Iterator<LetterBlock> iterator = selectedBlocks.iterator();

        LetterBlock selected;
        do {
            if (!iterator.hasNext()) {

                return false;
            }
            selected = iterator.next();
        } while (selected != letterBlock);

        return true;
    }

    /**
     * Picks the type of the next drop. Blank fills always drop plain letters (BLANK). Otherwise it
     * takes the first quota, in map order, that still has drops left and fewer bubbles on screen
     * than its maximum. placedCount is recounted in each frame walk.
     */
    public BubbleType pickPowerupType() {
        if (blankMode) {
            return BubbleType.BLANK;
        } else {
            Iterator iterator = this.bubbleCounters.entries().iterator();

            com.badlogic.gdx.utils.ObjectMap.Entry entry;
            BubbleType type;
            BubbleQuota quota;
            do {
                if (!iterator.hasNext()) {
                    return BubbleType.BLANK;
                }

                entry = (com.badlogic.gdx.utils.ObjectMap.Entry)iterator.next();
                type = (BubbleType)entry.key;
                quota = (BubbleQuota)entry.value;
            } while(quota.toDrop <= 0 || quota.placedCount >= quota.maxOnScreen);

            return type;
        }
    }

    public final void drawSelection(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
        BlendStack.push(batch, 3);
        Iterator iterator = selectedBlocks.iterator();
        while (iterator.hasNext()) {
            ((LetterBlock) iterator.next()).bubble.drawFrame(batch);
        }
        BlendStack.pop(batch);
    }

    // Number of bonus bombs awarded when the level ends.
    public final int computeProgressValue() {
        switch (level.gameOverType) {
            case LETTERS:
                // On letter-drop levels the bonus also zeroes the drop timer. The charge is
                // computed from emptyCellCount with integer division: 20 empty cells give 20 / 3 ×
                // 8 = 48.
                dropTimer = 0.0F;
                return emptyCellCount / 3 * 8;
            case TIME:
                if (level.completionType == CompletionType.TIME_TRIAL) {
                    if (outOfWordsMode) {
                        return countLetterBubbles() / 2;
                    }
                    return 0;
                }
                // Timed levels convert leftover seconds into charge; 12.7 seconds give 12. Time
                // trials give charge only once out of words, as half the letter bubbles left.
                return (int) timeRemaining;
            case WASP_ASSAULT:
                {
                    int waspCount = waspSpawner.computeDanger();
                    // Wasp levels take their charge from the spawner's danger count and finish all
                    // wasps once the level is complete.
                    if (!waspSpawner.isFinished() && isLevelComplete(false)) {
                        waspSpawner.finishAll();
                    }
                    return waspCount * 8;
                }
            case WORDS:
                // Each word left is worth 8, so 3 unused words give 24.
                return wordsLeft.value * 8;
            default:
                return 0;
        }
    }

    public final void pickTargetWord() {
        pickTargetWord(true);
    }

    /**
     * Tries up to 100 random cells for one the player could interact with. It turns that cell into
     * a bomb sized to the current charge, scores the bomb, and returns its radius so the caller
     * can deduct it. If no cell is found it returns 8 without placing a bomb.
     */
    public final int triggerRandomBomb() {
        int triesLeft = 100;

        while(triesLeft-- > 0) {
            int col = Rng.nextInt(7);
            int row = Rng.nextInt(7);
            if (this.board.get(col).get(row).isInteractable()) {
                float centerX = this.board.get(col).get(row).bubble.center.x;
                float centerY = this.board.get(col).get(row).bubble.center.y;
                Particles.ripples.addLine(this.cursorPosition.x, this.cursorPosition.y, centerX, centerY, Palette.deepNavy, 0.075F);
                this.setCursorToBlock(this.board.get(col).get(row));
                BubbleType bombType = this.pickBombForPower(this.bombCharge);
                this.replaceBlockWithBubble(this.board.get(col).get(row), bombType);
                addScore(getBombRadius(bombType) * 200);
                return this.getBombRadius(bombType);
            }
        }

        return 8;
    }

    /**
     * Bombs may only be added after the cooldown, and only while fewer than 7 cells are empty.
     */
    public final boolean canSpawnBomb() {
        return this.cooldown <= 0.0f && this.emptyCellCount < 7;
    }

    // Picks a random target word, preferring longer words as more words have been found.
    public final void pickTargetWord(boolean showPath) {
        if (isReplayMode()) {
            return;
        }
        // The length index grows with the square root of words made: 0 words give floor(1 - 1) = 0
        // (3-letter words), 3 give 1, 8 give 2 and 15 give 3.
        int lengthIndex = Math.min((int) Math.floor(Math.sqrt(wordsSubmitted.value + 1) - 1.0), 12);
        System.out.println("wordLengthIndex is: " + lengthIndex);
        // Empty buckets push the index toward longer words first. Past the last bucket it walks
        // back down from 11, and if every bucket is empty the time trial switches to out-of-words
        // mode and counts as reached.
        while (wordLengthBuckets.get(lengthIndex).size == 0) {
            if (++lengthIndex >= 12) {
                System.out.println("wordLengthIndex is: " + lengthIndex);
                lengthIndex--;
                System.out.println("wordLengthIndex is: " + lengthIndex);
                while (wordLengthBuckets.get(lengthIndex).size == 0) {
                    if (--lengthIndex < 0) {
                        outOfWordsMode = true;
                        targetReached = true;
                        break;
                    }
                }
                if (lengthIndex < 0) {
                    break;
                }
            }
        }
        if (lengthIndex < 0) {
            return;
        }
        int wordIndex = Rng.nextInt(wordLengthBuckets.get(lengthIndex).size);
        // When shown, the chosen word is removed from its bucket, its path is taken from the
        // solver for the debug animation, and the hint banner announces it. Otherwise the word
        // only becomes the target and stays in its bucket.
        if (showPath) {
            level.localTargetWord = wordLengthBuckets.get(lengthIndex).get(wordIndex);
            targetWordPath = wordSolver.takeFoundWord(level.localTargetWord);
            (messageBanner = getHintBanner()).show(level.localTargetWord);
            wordLengthBuckets.get(lengthIndex).removeIndex(wordIndex);
        } else {
            level.localTargetWord = wordLengthBuckets.get(lengthIndex).get(wordIndex);
        }
        hintStale = false;
        System.out.println("Level of word: " + (lengthIndex + 1) + "; random index: " + wordIndex);
    }

    /**
     * Only blocks that can currently be selected are returned.
     */
    public LetterBlock findBlockAt(int screenX, int screenY, double hitRadius) {

        return findBlockNear(screenX, screenY, hitRadius, true);
    }

    /**
     * Achievements are shown one at a time, oldest first, and only when no achievement popup is
     * open and no tutorial runs. Showing one drops the current banner.
     */
    public final void showPendingAchievement() {
        if (pendingAchievements.size > 0 && !isBonusDialogOpen() && !isTutorialActive()) {
            messageBanner = null;
            showAchievement(pendingAchievements.removeIndex(0));
        }
    }

    public final ProgressBanner getProgressBanner() {
        if (progressBanner == null) {
            progressBanner = new ProgressBanner(this, gameScreen);
        }

        return progressBanner;
    }

    /**
     * Flips the touch Y into grid space and picks the cell under the point. The point must also
     * lie within cellWidth × hitRadius of that bubble's centre; for example, cells of 100 and
     * radius 0.5 accept touches within 50 pixels. Touches outside the grid return null.
     */
    public LetterBlock findBlockNear(int screenX, int screenY, double hitRadius, boolean activeOnly) {
        screenY = LayoutManager.getHeight() - screenY;
        int col = (int)Math.floor((double)((float)screenX - this.getX()) / ((double) cellWidth + 0.0));
        int row = (int)Math.floor((double)((float)screenY - this.getY()) / ((double) cellHeight + 0.0));
        if (col >= 0 && col < this.board.size && row >= 0 && row < 7) {
            if (isCellActive(col, row) || !activeOnly) {
                if (Vector2.dst((float) screenX, (float) screenY, this.board.get(col).get(row).bubble.center.x, this.board.get(col).get(row).bubble.center.y) < (double) cellWidth * hitRadius) {

                    return this.board.get(col).get(row);
                }
            }
        }

        return null;
    }

    /**
     * Folds completion into the sticky targetReached, then settles game over. Once the game is
     * over, active wasps are calmed on a completed level and the end-bonus charge is zeroed.
     */
    public void updateRoundState() {
        targetReached = targetReached || isLevelComplete(false);
        if (!gameOver) {
            gameOver = checkGameOver();
            if (gameOver) {
                // Submit a pending hint selection before the game ends.
                if (highlightedBlocks != null) {
                    // gameOver is lowered briefly because touchUp ignores input once the game is
                    // over. The hint blocks can then be submitted as a word before the flag is
                    // restored.
                    gameOver = false;
                    reselectHintBlocks();
                    touchUp(0, 0, 0, 0);
                    gameOver = true;
                }
                resetBoardState();
            }
        }
        if (gameOver) {
            WaspSpawner spawner = waspSpawner;
            if (spawner != null && spawner.isAnyActive() && targetReached) {
                waspSpawner.calm();
                bombCharge = 0;
            }
        }
    }

    public final TooShortBanner getTooShortBanner() {
        if (tooShortBanner == null) {
            tooShortBanner = new TooShortBanner(this, gameScreen);
        }
        return tooShortBanner;
    }

    /**
     * Starts a hint search over the current board that skips created words. Target-letter levels
     * pass their minimum target-word length. The search runs step by step in isWithinBounds and
     * reports through hintListener.
     */
    public final void startHintSearch() {
        WordFinder finder = this.wordListGenerator;
        LetterGrid grid = this.board;
        CreatedWordList words = createdWords;
        LevelStructure structure = level;
        finder.startSearch(grid, words, 3, 4, true,
                structure.completionType == CompletionType.TARGET_LETTER ? structure.targetWordMinLength : 0, hintListener);
        this.wordListGenerator.setCollectAll(true);
    }

    public final boolean checkGameOver() {
        // The screen's flag is set when the player gives up.
        if (gameOver || gameScreen.isGameOver()) {
            return true;
        }
        // A reached target ends the game only for completion types that stop on completion (see
        // endsOnCompletion).
        if (targetReached && endsOnCompletion()) {
            return true;
        }
        switch (level.gameOverType) {
            case LETTERS:
                // A letter-drop game ends once every cell is filled and nothing is still falling
                // or exploding.
                return isBoardFull() && !isAnimating();
            case TIME:
                return timeRemaining <= 0.0F;
            case WASP_ASSAULT:
                return waspSpawner.isAnyActive();
            case WORDS:
                return getWordsLeft() <= 0;
            default:
                if (!gameOverWarned) {
                    gameOverWarned = true;
                    MileLiaGame.getAnalytics().logEvent("WARNING", "No Game Over Type", null, 0L);
                }
                return false;
        }
    }

    public final HintBanner getHintBanner() {
        if (hintBanner == null) {
            hintBanner = new HintBanner(this, gameScreen);
        }

        return hintBanner;
    }

    // Sorts the found words by length once the time-trial word search has finished.
    public final void onWordListFound() {
        timeRemaining = initialTimeRemaining;
        boolean complete = wordSolver.isFinished();
        int length = 0;
        if (complete) {
            // Found words are first deduplicated per length in sets (length 3 at index 0 up to
            // length 14 at index 11). Words already created are then left out of the buckets.
            Array<HashSet<String>> wordsByLength = new Array<>(true, 16);
            wordLengthBuckets = new Array<>(true, 16);
            for (int i = 0; i < 12; i++) {
                wordsByLength.add(new HashSet<>());
                wordLengthBuckets.add(new Array<>(true, 16));
            }
            Iterator iterator = wordSolver.getFoundWords().iterator();
            while (iterator.hasNext()) {
                Array path = (Array) iterator.next();
                String word = wordSolver.toWordString(path);
                wordsByLength.get(word.length() - 3).add(word);
            }
            for (; length < 12; length++) {
                for (String word : wordsByLength.get(length)) {
                    if (createdWords.containsKey(word)) {
                        continue;
                    }
                    wordLengthBuckets.get(length).add(word);
                }
            }
            pickTargetWord();
            // The solver is cancelled once the buckets are built. The next search only starts
            // after the next word.
            wordSolver.cancel();
            timeRemaining = initialTimeRemaining;
        } else if (wordLengthBuckets != null) {
            pickTargetWord(false);
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float delta) {
        // All drawing in this frame uses the time-scaled delta, so slow motion affects effects and
        // banners as well.
        float scaledDelta = delta * timeScale;
        resetMeterHighlights();
        // The level designer's grid has no game screen, so no overlay.
        float overlayAlpha = gameScreen == null ? 0 : gameScreen.getOverlayAlpha();
        visibility = 1.0F - overlayAlpha;
        // A paused game under an almost opaque overlay is not drawn at all.
        if (isPaused() && overlayAlpha > 0.99) {
            return;
        }
        // Flushing before pushing the scissor keeps earlier batched sprites from being clipped.
        // The finally block always pops it again.
        batch.flush();
        ScissorStack.pushScissors(clipBounds);
        try {
            LetterGrid grid = getBoard();
            deferredBlocks.size = 0;
            Iterator iterator = grid.iterator();
            while (iterator.hasNext()) {
                LetterBlockList column = (LetterBlockList) iterator.next();
                // Rows are drawn from the top (6) down to 0 within each column.
                for (int row = 6; row >= 0; row--) {
                    LetterBlock block = column.get(row);
                    // Live bubbles are drawn after the others so they stay on top.
                    if (!block.bubble.state.isLive()) {
                        block.draw((TintedSpriteBatch) batch);
                    } else {
                        deferredBlocks.add(block);
                    }
                }
            }
            Iterator deferred = deferredBlocks.iterator();
            while (deferred.hasNext()) {
                ((LetterBlock) deferred.next()).draw((TintedSpriteBatch) batch);
            }
            batch.flush();
            // Clearing the shader keeps later draws from using one a block may have set.
            batch.setShader(null);
            drawAnimatingBlocks(batch);
        } finally {
            ScissorStack.popScissors();
        }
        // Everything from here on is drawn outside the clip area, so icons, covers, wasps and
        // banners can reach past the grid.
        drawPowerupIcon(batch, scaledDelta);
        drawSelection(batch);
        drawOverlayBlocks(batch);
        drawCoverLayer(batch);
        GrowthController growthController = knotweedController;
        if (growthController != null) {
            growthController.draw(batch, scaledDelta);
        }
        WaspSpawner spawner = waspSpawner;
        if (spawner != null) {
            spawner.draw(batch, scaledDelta);
        }
        // The selected word and the combo score share the word label's spot; the combo only
        // appears when nothing is selected.
        if (selectedBlocks.size > 0) {
            drawSelectedWord(batch);
        } else {
            drawComboScore(batch, scaledDelta);
        }
        batch.setShader(null);
        if (!isPaused()) {
            particles.render(batch, scaledDelta);
            MessageBanner banner = messageBanner;
            if (banner != null) {
                banner.draw(batch, scaledDelta);
            }
        }
    }

    /**
     * Does nothing without a game screen, as in the level designer.
     */
    public final void resetMeterHighlights() {
        GameScreen gameScreen = this.gameScreen;
        if (gameScreen != null) {
            gameScreen.targetMeter.setHighlight(0);
            this.gameScreen.wordsMeter.setHighlight(0);
        }
    }

    public Array<LetterBlock> getHighlightedBlocks() {
        return highlightedBlocks;
    }

    /**
     * Returns the number of occupied cells, 49 minus the empty ones; 30 empty cells give 19.
     * Multiplayer sends this count.
     */
    public int remainingRows() {
        return 49 - emptyCellCount;
    }

    /**
     * Drops any hint or target animation, restarts the hint delay and clears every bubble's
     * timers, so no delayed detonation fires after a word or game over.
     */
    public void resetBoardState() {
        highlightedBlocks = null;
        targetWordPath = null;
        animatingBlocks = null;
        hintTimer = 10.0F;

        for(int col = 0; col < 7; ++col) {

            for(int row = 0; row < 7; ++row) {
                this.board.get(col).get(row).bubble.clearTimers();
            }
        }
    }

    /**
     * Blocks its thread until a full word search of the board has finished, with input disabled
     * meanwhile. The listener re-enables input and hands every possible word to the multiplayer
     * session once the search completes. startPopulatingWordList runs it on a background thread.
     */
    public final void populateWordList() {
        GameLog.log("Populating wordlist", "Input disabled");
        gameScreen.inputEnabled = false;
        final WordFinder finder = new WordFinder();
        finder.startSearch(board, null, 3, 8, false, 0, new ProgressListener() {
            @Override
            public void onProgress(float progress, int found, String word, int index, String path, int total) {
                if (finder.isFinished()) {
                    gameScreen.inputEnabled = true;
                    GameLog.log("Wordlist populated", "Input enabled");
                    MileLiaMultiplayerClient session = multiplayerSession;
                    WordFinder foundWords = finder;
                    session.setPossibleWords(foundWords, foundWords.getFoundWords());
                }
            }
        });
        finder.setCollectAll(true);
        while (!finder.isFinished()) {
            finder.searchStep();
        }
    }

    /**
     * Gives every empty cell a letter from the picker at once, so levels that are not letter-drop
     * start full instead of filling by drops.
     */
    public void fillEmptyCells() {
        for (int col = 0; col < 7; col++) {
            for (int row = 0; row < 7; row++) {
                if (board.get(col).get(row).getBubbleState() == Bubble.BubbleState.NONE) {
                    board.get(col).get(row).setContent(letterPicker.nextBubbleLabel(row), 0.0F, 0.0F);
                }
            }
        }
    }

    /**
     * Touching an earlier block of the chain removes blocks from the end until that block is last
     * again. Touching the last block does nothing. The finally block refreshes the score subtitle
     * on every path, including when the block is not found.
     */
    public final void deselectUntil(LetterBlock block) {
        if (selectedBlocks.get(selectedBlocks.size - 1) == block) {
            return;
        }

        try {
            for(int i = selectedBlocks.size - 1; i >= 0; --i) {
                if (selectedBlocks.get(i) == block) {
                    while(selectedBlocks.get(selectedBlocks.size - 1) != block) {
                        addBlockToSelection(selectedBlocks.get(selectedBlocks.size - 1), false);
                    }

                    // Pitch is 0.75 + 0.05 × selectedBlocks.size, capped at 2.0; a value of 5 gives
                    // 1.0.
                    MileLiaGame.getSounds().deselect.play(1.0F, Math.min(0.75F + (float)selectedBlocks.size * 0.05F, 2.0F), 0.0F);
                    return;
                }
            }
        } finally {
            updateScoreLabel();
        }
    }

    /**
     * Each of ten bomb types gets an equal 0.1 slice of the random float, with BOMB_NUKE taking
     * the last slice from 0.9 upward.
     */
    public final BubbleType randomBombType() {
        final double nextFloat = Rng.nextFloat();
        BubbleType bubbleType;
        if (nextFloat < 0.1) {
            bubbleType = BubbleType.BOMB_4;
        }
        else if (nextFloat < 0.2) {
            bubbleType = BubbleType.BOMB_8;
        }
        else if (nextFloat < 0.3) {
            bubbleType = BubbleType.BOMB_HORIZ;
        }
        else if (nextFloat < 0.4) {
            bubbleType = BubbleType.BOMB_VERT;
        }
        else if (nextFloat < 0.5) {
            bubbleType = BubbleType.BOMB_8_HORIZ;
        }
        else if (nextFloat < 0.6) {
            bubbleType = BubbleType.BOMB_8_VERT;
        }
        else if (nextFloat < 0.7) {
            bubbleType = BubbleType.BOMB_HORIZ_VERT;
        }
        else if (nextFloat < 0.8) {
            bubbleType = BubbleType.BOMB_8_HORIZ_VERT;
        }
        else if (nextFloat < 0.9) {
            bubbleType = BubbleType.BOMB_LINES;
        }
        else {
            bubbleType = BubbleType.BOMB_NUKE;
        }
        return bubbleType;
    }

    /**
     * Only the first pointer may select, and only while playing, unpaused, with input enabled and
     * no game-over screen.
     */
    public final boolean isInputBlocked(int pointer) {
        return this.gameOver || this.isGameOverShowing() || this.isPaused() || pointer != 0 || !this.gameScreen.inputEnabled;
    }

    public void onLayoutChanged() {
        if (waspSpawner != null) {
            waspSpawner.activateAll();
        }
    }

    /**
     * Zeroes the on-screen counts before each frame walk, which counts them again through
     * addOnScreenBubble.
     */
    public final void resetBubbleCounters() {
        Iterator iterator = this.bubbleCounters.values().iterator();

        while(iterator.hasNext()) {
            BubbleQuota quota = (BubbleQuota)iterator.next();
            quota.placedCount = 0;
        }
    }

    /**
     * Charges below 8 always give BOMB_4. Otherwise random types are drawn until one's radius fits
     * the charge; for example, a charge of 10 accepts BOMB_4, BOMB_8, BOMB_HORIZ and BOMB_VERT.
     * The loop ends because BOMB_4's radius of 4 always fits.
     */
    public final BubbleType pickBombForPower(final int charge) {
        if (charge < 8) {
            return BubbleType.BOMB_4;
        }
        BubbleType bubbleType;
        do {
            bubbleType = this.randomBombType();
        } while (this.getBombRadius(bubbleType) > charge);
        return bubbleType;
    }

    /**
     * On static-grid levels the word's blocks stay. Each is flagged, clears the covers around it
     * and flies score stars. On other levels, blocks are hit from the last to the first with no
     * extra score multiplier, and then the first block may turn into a power-up.
     */
    public final void emphasizeWordLetters(String word) {
        usedBlockIds.clear();
        if (level.completionType.isStaticGrid()) {
            for(int i = 0; i < word.length(); ++i) {
                setNeighborsActive(selectedBlocks.get(i), false);
                selectedBlocks.get(i).setBubbleFlag(true);
                selectedBlocks.get(i).spawnParticles();
                spawnScoreParticles(selectedBlocks.get(i).bubble);
            }
            return;
        }
        for(int i = selectedBlocks.size - 1; i >= 0; --i) {
            hitBlock(selectedBlocks.get(i), 0.0F, 0, false);
        }

        applyPowerupFromLetter(selectedBlocks.get(0), word);
    }

    /**
     * Releases the shared bubble textures and clears every cached sprite, so bubbles are rendered
     * afresh on their next draw.
     */
    public void clearRenderTextures() {
        BubbleTextureCache.dispose();
        Gdx.app.debug("Framebuffer", "clearTextures");

        for(int i = 0; i < 7;i++) {
            for(int row = 0; row < 7; row++) {
                this.board.get(i).get(row).bubble.clearSprite();
            }
        }
    }

    /**
     * Counts a special type as placed on screen plus still to drop. Types without a quota count as
     * 0.
     */
    public final int countBubbles(BubbleType type) {
        BubbleQuota quota = this.bubbleCounters.get(type);
        return quota == null ? 0 : quota.placedCount + quota.toDrop;
    }

    /**
     * Only plain and target blocks take preset letters, so special bubbles keep their look.
     */
    public final void setBlockLetter(Byte letterIndex, LetterBlock block) {
        if ((( block.getBubbleType() == BubbleType.NONE) || (block.getBubbleType().isTarget()))) {
            block.setLetter(MileLiaGame.getAlphabet().charOf(letterIndex));
        }
    }

    /**
     * True if any cell of the column holds a special drop type, from the bottom row to the top.
     */
    public final boolean columnHasSpecialDrop(int column) {
        for (int row = 0; row < 7; row++) {
            if (board.get(column).get(row).bubble.type.isSpecialDropType()) {
                return true;
            }
        }
        return false;
    }

    public String getScoreText() {
        return score.toString();
    }

    /**
     * Creates the grid and the working lists. The cover and damage lists are unordered, and
     * earlier hinted words are forgotten.
     */
    public void initGame() {
        board = createGrid(this);
        dropCandidates = new LetterBlockList();
        createdWords = new CreatedWordList();
        letterPicker = new BubbleLetterQueue();
        selectedBlocks = new LetterBlockList();
        coveredBlocks = new LetterBlockList();
        coveredBlocks.ordered = false;
        damagedBlocks = new LetterBlockList();
        damagedBlocks.ordered = false;
        bubbleCounters = new com.badlogic.gdx.utils.ObjectMap<>();
        hintedWords.clear();
    }

    /**
     * Every destroyable block whose value is 3 becomes a BOMB_8, with a red line drawn to it from
     * the source block.
     */
    public final void explodeRedBubbles(final LetterBlock letterBlock) {
        Vector2 center = letterBlock.bubble.center;
        float x = center.x;
        float y = center.y;
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 7; ++j) {
                if (this.board.get(i).get(j).getValue() == 3 && this.board.get(i).get(j).bubble.type.isDestroyable(true)) {
                    Particles.ripples.addLine(x, y, this.board.get(i).get(j).bubble.center.x,
                            this.board.get(i).get(j).bubble.center.y, com.badlogic.gdx.graphics.Color.RED, 0.04f);
                    this.replaceBlockWithBubble(this.board.get(i).get(j), BubbleType.BOMB_8);
                }
            }
        }
        MileLiaGame.getSounds().redToBomb.play(1.0f);
    }

    public int getScore() {
        return score.value;
    }

    /**
     * For example, a base of 30 with decay 0.975 becomes 29.25, and the player gets 31.25 s for
     * the next word.
     */
    public final void shrinkTimeLimit() {
        timeRemaining = (timeLimitBase *= timerDecay) + 2.0F;
    }

    /**
     * Counts every cell that holds a bubble, whatever its type.
     */
    public final int countLetterBubbles() {
        int count = 0;
        for (int col = 0; col < 7; col++) {
            for (int row = 0; row < 7; row++) {
                if (board.get(col).get(row).hasBubble()) {
                    count++;
                }
            }
        }
        return count;
    }

    public LetterBlockList getSelectedBlocks() {
        return this.selectedBlocks;
    }

    /**
     * Restarts a letter-drop round after game over by popping 28 random occupied cells, with at
     * most 10,000 tries. The doubled multiplier halves the drop rate, the word target is reset
     * from the current count, and the board is scattered. Wasp levels only calm their wasps.
     */
    public void resetForNextRound() {
        gameOver = false;
        levelRestarted = true;
        GameOverType gameOverType = level.gameOverType;
        if (gameOverType == GameOverType.LETTERS) {
            // Clear 28 random occupied cells, then fall back to any cells if that takes too long.
            int toClear = 28;
            int attempts;
            for (attempts = 0; toClear > 0 && attempts < 10000; attempts++) {
                int col = Rng.nextInt(7);
                int row = Rng.nextInt(7);
                if (board.get(col).get(row).hasBubble()) {
                    board.get(col).get(row).detonate(0.0F, true, true);
                    toClear--;
                }
            }
            // If 10,000 tries were used up, the remaining count is popped from random cells
            // whether occupied or not.
            if (attempts == 10000) {
                int forced = 0;
                for (; toClear > 0 && forced < 10000; toClear--, forced++) {
                    int col = Rng.nextInt(7);
                    int row = Rng.nextInt(7);
                    board.get(col).get(row).detonate(0.0F, true, true);
                }
            }
            dropSpeedMultiplier *= 2.0F;
            setLevel(currentLevel.value);
            wordsTargetThisLevel = wordsSubmitted.value + level.wordsPerLevel;
            bombCharge = -1;
            dropTimer = dropInterval;
            blankMode = false;
            scatterBubbles();
        } else if (gameOverType == GameOverType.WASP_ASSAULT) {
            waspSpawner.calm();
        }
    }

    public float getTimeRemaining() {
        return timeRemaining;
    }

    // Drops bonus bombs at the end of a completed level; returns true while still busy.
    public final boolean tryCheckGameOverAndTick(final float delta) {
        // The bonus never runs while the end screen shows or in multiplayer.
        if (!this.gameScreen.isShowingGameOver()) {
            Level current = this.level;
            if (current.levelType != LevelStructure.LevelType.MULTIPLAYER) {
                // Target-word levels, and levels the player gave up, start the bonus only once
                // complete. Other single-player levels run it whenever the end screen is not showing.
                if ((current.completionType == CompletionType.TARGET_WORD || this.gameScreen.isGameOver()) && !this.isLevelComplete(false)) {
                    return false;
                }
                // Each bonus tick drops the player's selection and usedBlockIds, counts the
                // cooldown down and celebrates completion.
                this.clearSelection();
                this.usedBlockIds.clear();
                this.cooldown -= delta;
                this.clearRemainingBlocks();
                // The charge is computed once per end. For example, 48 charge with bombs of radius
                // 8 places about six bombs, one every 0.2 s, and only while fewer than 7 cells are
                // empty.
                if (this.bombCharge == -1) {
                    this.bombCharge = this.computeProgressValue();
                }
                // While charge remains and the bombs on the board are worth less than 80, the
                // bonus keeps running, even when no bomb may be placed this tick.
                if (this.bombCharge >= 4 && this.activeBombValue < 80) {
                    if (this.canSpawnBomb()) {
                        int used = this.triggerRandomBomb();
                        this.bombCharge -= used;
                        this.cooldown = 0.2f;
                    }
                    return true;
                }
                // Once the charge is spent, it pops the remaining active empty cells one by one
                // and reports false when none are left.
                return this.dropRandomCandidate();
            }
        }
        return false;
    }

    /**
     * Called for each special drop so the level's quota decreases.
     */
    public final void consumeBubbleQuota(BubbleType type) {
        BubbleQuota quota = bubbleCounters.get(type);
        if (quota != null) {
            quota.toDrop--;
        }
    }

    /**
     * Joins the blocks' letters. In preview mode a blank block shows as '-'. A block with a null
     * or empty letter makes the whole result "".
     */
    public final String buildWordFromBlocks(boolean markBlanks, Array<LetterBlock> blocks) {
        this.wordBuilder.setLength(0);
        Iterator iterator = blocks.iterator();
        while (iterator.hasNext()) {
            LetterBlock block = (LetterBlock) iterator.next();
            if (markBlanks && block.getLetterText() == " ") {
                this.wordBuilder.append('-');
                continue;
            }
            if (StringUtils.isNullOrEmpty(block.getLetterText())) {
                return "";
            }
            this.wordBuilder.append(block.getLetterText());
        }
        return this.wordBuilder.toString();
    }

    /**
     * Flashes the words meter and marks the target and bonus meters complete.
     */
    public final void updateMetersComplete() {
        gameScreen.wordsMeter.flashComplete();
        gameScreen.targetMeter.showComplete();
        gameScreen.bonusMeter.showComplete();
    }

    /**
     * Unhighlights and forgets every selected block, then refreshes both word strings and clears
     * the score subtitle.
     */
    public void clearSelection() {

        for (LetterBlock selectedBlock : selectedBlocks) {
            selectedBlock.setHighlighted(false);
        }
        selectedBlocks.clear();
        updateSelectionWord();
        gameScreen.wordLabel.setSubtitle(null);
    }

    public final int getWordsLeft() {
        return wordsLeft.value;
    }

    /**
     * appendToEnd false removes the block, found by identity. In both cases the block's highlight
     * follows the flag and the word strings are rebuilt.
     */
    public void addBlockToSelection(LetterBlock block, boolean appendToEnd) {
        if (appendToEnd) {
            selectedBlocks.add(block);
        } else {
            selectedBlocks.removeValue(block, true);
        }

        block.setHighlighted(appendToEnd);
        updateSelectionWord();
    }

    /**
     * Cells outside the grid are ignored and report false.
     */
    public final boolean tryActivateCell(final int col, final int row, final boolean fromChainBubble, final boolean lastInChain) {
        if (col >= 0 && col < 7 && row >= 0 && row < 7) {
            return this.board.get(col).get(row).tryClearCover(fromChainBubble, lastInChain);
        }
        return false;
    }

    /**
     * Marks hint results as stale and flags a pending multiplayer sync.
     */
    public void resetWordFlags() {
        hintStale = true;
        boardChanged = true;
    }

    public final void handleTouchSelect(int x, int y, double selectionRadius) {
        // A touch stops the target or hint animation if it is the one currently playing.
        if (targetWordPath == animatingBlocks) {
            animatingBlocks = null;
        }

        LetterBlock hitBlock = findBlockAt(x, y, selectionRadius);
        if (hitBlock != null) {
            // An empty selection starts with any hit block, a selected block trims the chain back
            // to it, and a block adjacent to the last one extends it. Other blocks are ignored.
            if (selectedBlocks.size == 0) {
                selectBlock(hitBlock);
            } else if (containsSelected(hitBlock)) {
                deselectUntil(hitBlock);
            } else if (isAdjacentToLast(hitBlock)) {
                selectBlock(hitBlock);
            }
        }
    }

    /**
     * Clears covers in a plus shape: first the four neighbours, then the block itself, which is
     * flagged as the last in the chain.
     */
    public void setNeighborsActive(LetterBlock block, boolean active) {
        int column = block.getColumn();
        int row = block.getRow();
        tryActivateCell(column - 1, row, active, false);
        tryActivateCell(column + 1, row, active, false);
        tryActivateCell(column, row - 1, active, false);
        tryActivateCell(column, row + 1, active, false);
        tryActivateCell(column, row, active, true);
    }

    public final boolean isBoardFull() {
        return emptyCellCount == 0;
    }

    /**
     * Replaces the player's selection with the hint path, block by block, so the sounds and lines
     * play as for a manual selection.
     */
    public final void reselectHintBlocks() {
        clearSelection();
        for (int i = 0; i < highlightedBlocks.size; i++) {
            selectBlock(highlightedBlocks.get(i));
        }
    }

    @Override
    public void onFinish() {
        this.tutorial = null;
    }

    /**
     * Sizes the control as a square of the screen's short side. setCellSize runs before the blocks
     * update, because their positions come from the static cell metrics.
     */
    @Override
    public void setPosition(float x, float y) {
        this.setX(x);
        this.setY(y);
        this.setWidth(LayoutManager.getShortSide());
        this.setHeight(LayoutManager.getShortSide());
        // The clip area reaches one cell past the left, right and bottom edges but not the top.
        // With x 0, y 200, side 700 and cells of 100, it is x -100, y 100, w 900, h 800.
        this.clipBounds.x = this.getX() - scaleUnit;
        this.clipBounds.y = this.getY() - scaleUnit;
        this.clipBounds.width = this.getWidth() + scaleUnit * 2.0F;
        this.clipBounds.height = this.getHeight() + scaleUnit;
        setCellSize(LayoutManager.getShortSide());

        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 7; ++j) {
                this.board.get(i).get(j).updatePosition();
            }
        }

        // After the resize, knotweed is reset, wasps are reactivated and any matchmaking dialog is
        // laid out again.
        LetterBlock.updateScreenScale();
        if (knotweedController != null) {
            knotweedController.reset();
        }

        if (waspSpawner != null) {
            waspSpawner.activateAll();
        }

        Dialog dialog = this.matchmakingScreen;
        if (dialog != null) {
            dialog.layout();
        }
    }

    /**
     * Cells outside the grid are ignored.
     */
    public final void damageCell(int column, int row, float delay, boolean loaded, boolean center) {
        if (column >= 0 && column < 7 && row >= 0 && row < 7) {
            board.get(column).get(row).applyIceOrWater(delay, loaded, center);
        }
    }

    public boolean isMultiplayerReady() {
        return levelRestarted;
    }

    /**
     * Null leaves the current selection in place; otherwise the selection is rebuilt from the
     * given blocks.
     */
    public final void reselectBlocks(Array<LetterBlock> letterBlocks) {
        if (letterBlocks == null) {
            return;
        }
        clearSelection();
        for (int i = 0; i < letterBlocks.size; i++) {
            selectBlock(letterBlocks.get(i));
        }
    }

    /**
     * Submits the given blocks as a word found for the player, as the best-word power-up does.
     * A hinted word is flagged as such in the created words. The selection is cleared afterwards.
     */
    public void registerSubmittedWord(Array<LetterBlock> blocks, boolean hinted) {
        reselectBlocks(blocks);
        String word = buildWordFromBlocks(false, blocks);
        String matched = MileLiaGame.getAlphabet().sanitizeWord(word);
        if (hinted) hintedWords.add(matched);
        submitWord(word, matched);
        MileLiaGame.getSounds().wordAccepted.play(1.0F);
        clearSelection();
    }

    /**
     * Spreads ice or water in a plus shape from the block, with the same delay for all five cells.
     * The block itself goes last and is marked as the centre.
     */
    public void propagateDamage(final LetterBlock letterBlock, final float delay) {
        final int column = letterBlock.getColumn();
        final int row = letterBlock.getRow();
        this.damageCell(column - 1, row, delay, letterBlock.bubble.loaded, false);
        this.damageCell(column + 1, row, delay, letterBlock.bubble.loaded, false);
        this.damageCell(column, row - 1, delay, letterBlock.bubble.loaded, false);
        this.damageCell(column, row + 1, delay, letterBlock.bubble.loaded, false);
        this.damageCell(column, row, delay, letterBlock.bubble.loaded, true);
    }

    /**
     * Final phase of the end bonus: it pops one random active empty, unlocked cell per call,
     * scoring it and moving the cursor there. It reports true while animations or the cooldown are
     * still running, and false once no candidate is left.
     */
    public final boolean dropRandomCandidate() {
        if (!isAnimating() && !(this.cooldown > 0.0F)) {
            this.dropCandidates.clear();

            // Candidates are gathered row by row from the bottom, so every eligible cell is
            // equally likely.
            for(int row = 0; row < 7; ++row) {
                for(int col = 0; col < 7; ++col) {
                    if (board.get(col).get(row).isEmptyActive() && !board.get(col).get(row).isLocked()) {
                        this.dropCandidates.add(board.get(col).get(row));
                    }
                }
            }

            LetterBlockList candidates = this.dropCandidates;
            int size = candidates.size;
            if (size > 0) {
                LetterBlock candidate = candidates.get(Rng.nextInt(size));
                this.hitBlock(candidate, 0.0F, 1, true);
                this.setCursorToBlock(candidate);
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public int getSelectedCount() {
        return this.selectedBlocks.size;
    }

    /**
     * A block not yet protected and active before the delay is detonated. Its type is recorded,
     * its letter kept as typed text, and letter value × multiplier added to the score; a
     * multiplier of 1 with a letter worth 10 adds 10. With no delay its destroy effects run at
     * once.
     */
    public final void hitBlock(final LetterBlock letterBlock, final float delay, final int multiplier, final boolean fromMergeBubble) {
        if (!this.usedBlockIds.contains(letterBlock.getTimeStamp()) && letterBlock.isActiveOrDetonatingBefore(delay)) {
            this.destroyedBubbleTypes.add(letterBlock.getBubbleType());
            letterBlock.setTypedText(letterBlock.getLetterText());
            letterBlock.detonate(delay, fromMergeBubble, false);
            if (multiplier > 0) {
                addScore(MileLiaGame.getAlphabet().wordScore(letterBlock.getLetterText()) * multiplier);
            }
            if (delay == 0.0F) {
                onBlockHit(letterBlock);
            }
            return;
        }
        // Protected or inactive blocks instead get the delayed effect and pass ice or water damage
        // to their neighbours.
        letterBlock.pushDelayedEffect(delay, fromMergeBubble);
        this.propagateDamage(letterBlock, delay);
    }

    public boolean hasSelection() {
        return selectedBlocks.size > 0;
    }

    /**
     * True if any selected block is a target bubble.
     */
    public final boolean selectionHasTarget() {
        Iterator iterator = this.selectedBlocks.iterator();

        LetterBlock block;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            block = (LetterBlock)iterator.next();
        } while(!block.getBubbleType().isTarget());

        return true;
    }

    public final void showWordLengthEffect(int wordLength) {
        // A 4-letter word passes 0 and a 3-letter word passes -1 to the screen's progress display.
        gameScreen.distributeProgress(wordLength - 4);
    }

    /**
     * Restarts the hint path animation once its last block has finished detonating, so a pending
     * hint keeps playing.
     */
    public final void shiftAnimatingBlocks() {
        Array<LetterBlock> blocks = highlightedBlocks;
        if (blocks != null && !blocks.get(blocks.size - 1).bubble.isDetonating()) {
            animateBlocks(highlightedBlocks, 0.1F);
        }
    }

    /**
     * Flies a star from the bubble toward the current score's digits on the score label.
     */
    public final void spawnScoreParticles(Bubble bubble) {
        Particles effects = this.particles;
        com.badlogic.gdx.graphics.g2d.TextureRegion region = BaseControl.skin.starRegion;
        Vector2 center = bubble.center;
        float x = center.x;
        float y = center.y;
        float targetX = gameScreen.getDigitX(score.value) - gameScreen.scoreLabel.getHeight() * 0.3F;
        float targetY = gameScreen.scoreLabel.getY();
        effects.flyTo(region, x, y, targetX, gameScreen.scoreLabel.getHeight() * 0.5F + targetY, 1.66F * LayoutManager.getShortSide(), LayoutManager.toMinPixels(0.06F), 0.0F, Palette.scoreSparkColor);
    }

    /**
     * With chance 7 in 9 (1 to 9, at least 3), it shakes the words or target meter, or the bonus
     * meter too when it is shown.
     */
    public final void shakeRandomMeter() {
        if (Rng.nextInt(9) + 1 >= 3) {
            int meter;
            if (gameScreen.bonusMeter.isShown()) {
                meter = Rng.nextInt(3);
            } else {
                meter = Rng.nextInt(2);
            }
            if (meter != 0) {
                if (meter != 1) {
                    if (meter == 2) {
                        gameScreen.bonusMeter.shake();
                    }
                } else {
                    gameScreen.targetMeter.shake();
                }
            } else {
                gameScreen.wordsMeter.shake();
            }
        }
    }

    /**
     * Staggers the blocks' detonation timers by the given step and points each block at the next;
     * a step of 0.5 gives 0, 0.5 and 1.0 s. The list becomes the one drawAnimatingBlocks draws.
     */
    public final void animateBlocks(final Array<LetterBlock> animatingBlocks, final float detonateTimer) {
        this.animatingBlocks = animatingBlocks;
        for (int i = 0; i < animatingBlocks.size; ++i) {
            animatingBlocks.get(i).bubble.setDetonateTimer(i * detonateTimer);
            if (i < animatingBlocks.size - 1) {
                animatingBlocks.get(i).bubble.setExplodeTarget(animatingBlocks.get(i + 1));
            }
        }
    }

    public final void shakeForWeakWord(int points, boolean isWord) {
        // Words worth 130 points or less shake a meter as a hint that the word was weak.
        if (isWord && points <= 130) {
            shakeRandomMeter();
        } else if (!isWord && points <= 3) {
            shakeRandomMeter();
        }
    }

    /**
     * Counts a destroyed target and fires the block's bomb effect, if it has one.
     */
    public final void processBlockDestroyed(LetterBlock block) {
        countTargetBlock(block);
        triggerPowerupEffect(block);
    }

    public void showPraise(int points) {
        // Integer division picks the praise: 1900 / 600 = 3 shows "Great". The first two entries
        // are empty, so below 1200 nothing shows and no sound plays.
        int index = Math.min(points / 600, praiseWords.length - 1);
        String text = praiseWords[index];
        if (text.length() > 0) {
            MileLiaGame.getSounds().praise.play();
            messageBanner.show(text);
        }
    }

    /**
     * After a block at this row is removed, each occupied block above moves down one cell,
     * stopping at the first empty cell. For example, with row 2 cleared, rows 3 and 4 full and row
     * 5 empty, 3 merges into 2 and 4 into 3. At the top row the block is only refreshed.
     */
    public final void dropColumnAbove(int col, int row) {
        int aboveRow;

        if (row == 6) {
            LetterBlock.refreshBubble(this.board.get(col).get(6));
        } else {
            aboveRow = row + 1;

            while(aboveRow < 7) {
                if (this.board.get(col).get(aboveRow).getBubbleState() == Bubble.BubbleState.NONE) {
                    return;
                }
                LetterBlock.mergeInto(this.board.get(col).get(aboveRow), this.board.get(col).get(aboveRow - 1));
                ++aboveRow;
            }
        }
    }

    /**
     * Only bomb types and RED_TO_BOMB have an effect. RED_TO_BOMB first turns blocks of value 3
     * into bombs, then blasts lines.
     */
    public final void triggerPowerupEffect(LetterBlock block) {
        switch (block.getBubbleType()) {
            case BOMB_4:
            case BOMB_8:
            case BOMB_HORIZ:
            case BOMB_VERT:
            case BOMB_8_HORIZ:
            case BOMB_8_VERT:
            case BOMB_NUKE:
            case EXPLODE_RED:
            case BOMB_HORIZ_VERT:
            case BOMB_8_HORIZ_VERT:
            case BOMB_LINES:
            case BOMB_RED_LINES:
                triggerBomb(block, block.getBubbleType());
                break;
            case RED_TO_BOMB:
                explodeRedBubbles(block);
                triggerBomb(block, BubbleType.BOMB_LINES);
                break;
            default:
                break;
        }
    }

    /**
     * The cursor is the start of the ripple line drawn to the next random bomb.
     */
    public final void setCursorToBlock(LetterBlock block) {

        cursorPosition.set(block.center);
    }

    /**
     * Always consumes the touch. A valid first touch records its position for the swipe test,
     * starts or changes the selection and lets wasps react.
     */
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (!isInputBlocked(pointer) && pointer == 0) {
            this.lastTouchX = x;
            this.lastTouchY = y;
            handleTouchSelect(x, y, 0.5);
            WaspSpawner spawner = waspSpawner;
            if (spawner != null) {
                spawner.onTouch(x, y);
            }
        }
        return true;
    }

    // Drops the next letter (or special bubble) into the grid; returns false if nothing was dropped.
    public boolean dropNextLetter() {
        // Nothing drops after game over unless the end bonus is still placing bombs (its last
        // phase pops the letters left, which a refill would replace for ever). Nothing drops while
        // the end screen shows or when no cell is empty.
        if (gameOver && (!endBonusActive || bombCharge < 4) || gameScreen.isShowingGameOver() || emptyCellCount == 0) {
            return false;
        }
        LevelStructure.LevelType levelType = level.levelType;
        LevelStructure.LevelType multiplayer = LevelStructure.LevelType.MULTIPLAYER;
        // In multiplayer, letters drop only while one waits (a word's kept letters, the
        // opponent's), or during a blank fill after the game has started (the shared start letters).
        if (levelType == multiplayer && !multiplayerSession.isRoundOver() && (!multiplayerSession.isGameStarted() || !blankMode)) {
            return false;
        }
        if (tutorial != null) {
            Level current = level;
            if (current.gameOverType == GameOverType.LETTERS && !blankMode && current.levelType != multiplayer) {
                return false;
            }
        }
        // Only quotas that use special columns (set for honey) aim at the tallest columns; other
        // special types drop like letters. Special columns are skipped when the honey count is
        // even.
        BubbleType dropType = pickPowerupType();
        BubbleType blank = BubbleType.BLANK;
        if (dropType != blank && bubbleCounters.get(dropType).useSpecialColumns) {
            ColumnIndexList columns = findDropColumns(false, honeyRemaining.value % 2 == 0, true);
            int count = columns.count;
            // If no column suits the special drop, it becomes a normal letter in the next swept
            // column.
            if (count > 0) {
                dropColumn = columns.get(Rng.nextInt(count));
            } else {
                chooseDropColumn();
                dropType = blank;
            }
        } else {
            chooseDropColumn();
        }
        if (dropColumn == -1) {
            return false;
        }
        // The letter goes into the lowest empty cell of the chosen column; a full column drops
        // nothing.
        int row = 0;
        while (true) {
            if (row >= 7) {
                row = -1;
                break;
            }
            if (!this.board.get(dropColumn).get(row).hasBubble()) {
                break;
            }
            row++;
        }
        if (row == -1) {
            return false;
        }
        AttachedCoverType noCover = AttachedCoverType.NONE;
        String letter;
        AttachedCoverType cover;
        if (dropType == BubbleType.HONEY) {
            letter = "^";
            cover = noCover;
        } else if (dropType == BubbleType.DIAMOND) {
            letter = "$";
            cover = noCover;
        } else if (level.levelType == LevelStructure.LevelType.MULTIPLAYER && multiplayerSession.isRoundOver()) {
            letter = multiplayerSession.nextLetter();
            cover = noCover;
        } else {
            letter = letterPicker.nextBubbleLabel(dropColumn);
            if (!blankMode) {
                // Per-column rates accumulate until a diamond, ice or water cover is due.
                float water = waterDropAccumulator;
                LevelStructure structure = level;
                float[] waterDropRate = structure.waterDropRate;
                int column = dropColumn;
                float waterTotal = waterDropAccumulator = water + waterDropRate[column];
                float iceTotal = iceDropAccumulator += structure.iceDropRate[column];
                // A due diamond replaces the letter only when 14 or more letter bubbles are on the
                // board, but it still uses up its accumulator.
                if ((diamondDropAccumulator += structure.diamondDropRate[column]) >= 1.0F) {
                    if (countLetterBubbles() >= 14 || blankMode) {
                        letter = "$";
                    }
                    diamondDropAccumulator -= 1.0F;
                    cover = noCover;
                } else if (iceTotal >= 1.0F) {
                    // Due ice or water covers are likewise only attached on a board with at least
                    // 14 letter bubbles.
                    if (countLetterBubbles() < 14 && !blankMode) {
                        cover = noCover;
                    } else {
                        cover = AttachedCoverType.ICE;
                    }
                    iceDropAccumulator -= 1.0F;
                } else if (waterTotal >= 1.0F) {
                    if (countLetterBubbles() < 14 && !blankMode) {
                        cover = noCover;
                    } else {
                        cover = AttachedCoverType.WATER;
                    }
                    waterDropAccumulator -= 1.0F;
                } else {
                    cover = noCover;
                }
            } else {
                cover = noCover;
            }
        }
        resetWordFlags();
        LetterBlock block = this.board.get(dropColumn).get(row);
        block.setContent(letter, 9999.0F, 0.0F);
        if (cover != noCover) {
            block.bubble.setCover(cover);
        }
        if (dropType != BubbleType.BLANK) {
            // The quota is used up only for special drops; BLANK means a plain letter.
            block.bubble.type = dropType;
            consumeBubbleQuota(dropType);
        }
        // On letter-drop levels, a tick warns the player once 5 or fewer cells remain empty,
        // except during the end bonus.
        if (level.gameOverType == GameOverType.LETTERS && emptyCellCount <= 5 && !endBonusActive) {
            MileLiaGame.getSounds().tick.play(0.6F);
        }
        int dropsLeft = this.initialDropsRemaining;
        if (dropsLeft > 0) {
            this.initialDropsRemaining = dropsLeft - 1;
        }
        // Once the initial fill has dropped all its letters, blank mode ends and the host starts
        // collecting the board's possible words.
        if (blankMode && this.initialDropsRemaining <= 0) {
            startPopulatingWordList();
        }
        // Normal play waits dropInterval before the next drop; fills and the end bonus drop every
        // 0.1 s.
        if (!endBonusActive && !blankMode) {
            dropTimer = dropInterval;
        } else {
            dropTimer = 0.1F;
        }
        return true;
    }

    public final void addOnScreenBubble(BubbleType type) {
        BubbleQuota quota = bubbleCounters.get(type);
        if (quota != null) {
            quota.placedCount++;
        }
    }

    /**
     * On letter-drop levels the interval is the level-1 frequency in seconds, times
     * levelSpeedIncrease once per level above 1, times the restart multiplier. For example, 2000
     * ms, 0.9, level 3 and multiplier 1 give 2 × 0.81 = 1.62 s. Other levels use 0.1 s.
     */
    public void setLevel(int levelNumber) {
        currentLevel.value = levelNumber;
        LevelStructure structure = level;
        if (structure.gameOverType == GameOverType.LETTERS) {
            dropInterval = structure.level1DropFrequencyMs / 1000.0F;
            for (int i = 1; i < levelNumber; i++) {
                dropInterval *= level.levelSpeedIncrease;
            }
            dropInterval *= dropSpeedMultiplier;
        } else {
            dropInterval = 0.1F;
        }
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (isInputBlocked(pointer)) {
            return true;
        }
        TutorialControl activeTutorial = this.tutorial;
        // During a tutorial page that highlights a control, drags over a block inside that control
        // are ignored.
        if (activeTutorial != null && activeTutorial.getCurrentPage() != null && this.tutorial.getCurrentPage().getHighlightedControl() != null) {
            LetterBlock block = findBlockAt(x, y, 0.4000000059604645);
            if (block != null) {
                BaseControl control = this.tutorial.getCurrentPage().getHighlightedControl();
                Vector2 position = block.center;
                if (control.containsPoint((int) position.x, (int) position.y)) {
                    return true;
                }
            }
        }
        handleTouchSelect(x, y, 0.4000000059604645);
        // In non-release builds, a swipe down from the top edge refills the board.
        if (selectedBlocks.size == 0 && !blankMode && !MileLiaGame.isRelease() && lastTouchY < 40 && y > 80) {
            // The refill drops 7 letters with the sweep following the lowest empty row.
            initialDropsRemaining = board.size;
            blankMode = true;
            manualFill = true;
            dropTimer = 0.0F;
        }
        return true;
    }

    /**
     * Hits one cell of a blast at full score, optionally drawing a ripple from the blast centre to
     * it. Active empty cells are delayed by 0.1 s.
     */
    public final void blastPoint(float ripplePosX, float ripplePosY, int col, int row, float lineWidth, com.badlogic.gdx.graphics.Color rippleColor) {
        float noDelay = 0.0F;
        if (lineWidth > 0.0F) {
            Particles.ripples.addLine(ripplePosX, ripplePosY, this.board.get(col).get(row).bubble.center.x,
                    this.board.get(col).get(row).bubble.center.y, rippleColor, lineWidth);
        }
        float delay = this.board.get(col).get(row).isEmptyActive() ? 0.1F : noDelay;
        hitBlock(this.board.get(col).get(row), delay, 1, true);
    }

    /**
     * Starts a level. The level is applied first, then the grid is filled at once (or by drops on
     * letter-drop levels), the preset letters are laid on top, and the counters are set. The
     * timing thread is started, except on WebGL, where isWithinBounds ticks the timers.
     */
    public void applyLevel(Level newLevel) {
        setWidth(LayoutManager.getShortSide());
        setHeight(LayoutManager.getShortSide());
        LetterBlock.squashAcceleration = getHeight() * 1.5F;
        LetterBlock.maxSquashSpeed = getHeight() * 2.0F;
        // Blank mode and a zero drop timer make letter-drop levels fill the grid by quick drops
        // from the first frame.
        blankMode = true;
        dropInterval = 0.1F;
        dropTimer = 0.0F;
        targetReached = false;
        gameOver = false;
        level = newLevel;
        applyLevelSettings(newLevel);
        if (level.gameOverType != GameOverType.LETTERS) {
            fillEmptyCells();
            initialDropsRemaining = 0;
            blankMode = false;
        }
        loadPresetGrid();
        timeRemaining = newLevel.timeInSeconds;
        IntString words = this.wordsLeft;
        LevelStructure structure = level;
        words.value = structure.maxWords;
        wordsTargetThisLevel = structure.wordsPerLevel;
        String tutorialFileName = newLevel.tutorialFileName;
        if (tutorialFileName != null) {
            (tutorial = new TutorialControl(gameScreen, board, tutorialFileName)).addListener(this);
        }
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            startTimingThread();
        }
        // In multiplayer, a guest waits in the matchmaking dialog, while the host resets the
        // shared letters, gives the session the letter queue and starts the game.
        MileLiaMultiplayerClient session = multiplayerSession = MileLiaMultiplayerClient.getInstance();
        if (newLevel.levelType == LevelStructure.LevelType.MULTIPLAYER) {
            multiplayerGameId = session.getGameId();
            if (!multiplayerSession.isHost()) {
                matchmakingScreen = new MultiplayerStartDialog(gameScreen);
            } else {
                multiplayerSession.resetLetters();
                multiplayerSession.setLetterQueue(letterPicker);
                multiplayerSession.startGame();
            }
        }
        // The one-second cooldown keeps the end bonus from acting right after the level starts.
        cooldown = 1.0F;
        setLevel(currentLevel.value);
        // The time trial starts one second count 2 s below the level time, since shrinkTimeLimit
        // adds 2 back, and searches for words at once.
        if (level.completionType == CompletionType.TIME_TRIAL) {
            timeLimitBase = newLevel.timeInSeconds - 2.0F;
            startWordListSearch();
        }
    }

    /**
     * Finishing ends the session, sends the final occupied-cell count and announces game over to
     * the server.
     */
    public void setMultiplayerFinished(boolean finished) {
        multiplayerFinished = finished;
        if (finished) {
            multiplayerSession.endGame();
            multiplayerSession.sendEmptyCount(multiplayerGameId, remainingRows());
            multiplayerSession.sendGameOver();
        }
    }

    /**
     * Blocks that cannot be destroyed stay active, and some wobble with sparks and a sound. Other
     * blocks fire their effects, explode, fly score stars and mark the board as changed.
     */
    public final void onBlockHit(LetterBlock block) {
        Bubble bubble = block.bubble;
        if (!bubble.type.isDestroyable(bubble.loaded)) {
            Bubble hitBubble = block.bubble;
            hitBubble.state = Bubble.BubbleState.ACTIVE;
            if (hitBubble.type.wobbleWhenHit()) {
                particles.emitSparks(block, true, BaseControl.skin.ringRegion, 20, 0.007F, 0.007F);
                MileLiaGame.getSounds().wobble.play();
                Bubble squashed = block.bubble;
                squashed.randomizeVelocity(squashed.type.isSquashable());
            }
            return;
        }
        processBlockDestroyed(block);
        block.explode();
        spawnScoreParticles(block.bubble);
        resetWordFlags();
    }

    /**
     * Records the clock, then starts a search that collects every word of 3 or more letters not
     * yet created. It runs step by step in isWithinBounds and reports through wordListListener.
     * Replays skip it.
     */
    public final void startWordListSearch() {
        if (isReplayMode()) {
            return;
        }
        initialTimeRemaining = timeRemaining;
        (wordSolver = new WordFinder()).setCollectAll(true);
        wordSolver.setCollectAll(true);
        wordSolver.startSearch(board, createdWords, 3, 15, true, 0, wordListListener);
    }

    // Moves the drop column back and forth across the grid until it finds a free cell in the given row.
    public final void advanceDropColumn(int row) {
        // At most 14 steps, two full sweeps, are tried. If every cell of the row is full, the
        // column stays where the sweep stopped.
        for (int attempts = 14; attempts > 0; attempts--) {
            int next = dropColumn + dropDirection;
            dropColumn = next;
            // Stepping past an edge clamps to it and reverses; from column 6 moving right, the
            // next try is column 6 again, moving left.
            if (next >= 7) {
                dropColumn = 6;
                dropDirection = -1;
            } else if (next < 0) {
                dropColumn = 0;
                dropDirection = 1;
            }
            if (!board.get(dropColumn).get(row).hasBubble()) {
                return;
            }
        }
    }

    public final void triggerBomb(LetterBlock block, BubbleType type) {
        // A bomb fires only while it still has a bubble that is not already exploding. Its radius
        // × 200 is added to the score before the blast pattern runs.
        if (block.getBubbleState() != Bubble.BubbleState.NONE && block.getBubbleState() != Bubble.BubbleState.EXPLODING) {
            addScore(getBombRadius(type) * 200);
            switch (type) {
                case BOMB_4:
                    blastCell(block);
                    MileLiaGame.getSounds().bomb.play(1.0F);
                    break;
                case BOMB_8:
                    blastSquare(block);
                    MileLiaGame.getSounds().bomb.play(1.0F);
                    break;
                case BOMB_HORIZ:
                    blastCell(block);
                    blastRow(block);
                    MileLiaGame.getSounds().lineBlast.play(1.0F);
                    break;
                case BOMB_VERT:
                    blastCell(block);
                    blastColumn(block);
                    MileLiaGame.getSounds().lineBlast.play(1.0F);
                    break;
                case BOMB_8_HORIZ:
                    blastSquare(block);
                    blastRow(block);
                    MileLiaGame.getSounds().lineBlast.play(1.0F);
                    break;
                case BOMB_8_VERT:
                    blastSquare(block);
                    blastColumn(block);
                    MileLiaGame.getSounds().lineBlast.play(1.0F);
                    break;
                case BOMB_NUKE:
                    blastNuke(block);
                    MileLiaGame.getSounds().nuke.play(1.0F);
                    MileLiaGame.getSounds().lineBlast.play(1.0F);
                    break;
                case EXPLODE_RED:
                    convertRedTo(block, BubbleType.BOMB_8);
                    blastRedLines(block);
                    break;
                case BOMB_HORIZ_VERT:
                    blastRow(block);
                    blastColumn(block);
                    MileLiaGame.getSounds().lineBlast.play(1.0F);
                    break;
                case BOMB_8_HORIZ_VERT:
                    blastSquare(block);
                    blastRow(block);
                    blastColumn(block);
                    MileLiaGame.getSounds().bomb.play(1.0F);
                    MileLiaGame.getSounds().lineBlast.play(1.0F);
                    break;
                case BOMB_LINES:
                    blastRedLines(block);
                    MileLiaGame.getSounds().bomb.play(1.0F);
                    MileLiaGame.getSounds().lineBlast.play(1.0F);
                    break;
                case BOMB_RED_LINES:
                    convertRedTo(block, BubbleType.BOMB_LINES);
                    blastRedLines(block);
                    break;
                case RED_TO_BOMB:
                    blastRedLines(block);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Accepts any of the eight cells around the last selected block, clipped to the grid. The last
     * block itself also matches, but handleTouchSelect tests containsSelected first.
     */
    public final boolean isAdjacentToLast(final LetterBlock block) {
        final LetterBlock letterBlock = this.selectedBlocks.get(this.selectedBlocks.size - 1);
        final int column = letterBlock.getColumn();
        final int row = letterBlock.getRow();
        for (int minCol = Math.max(column - 1, 0), maxCol = Math.min(column + 1, 6), i = minCol; i <= maxCol; ++i) {
            for (int minRow = Math.max(row - 1, 0), maxRow = Math.min(row + 1, 6), j = minRow; j <= maxRow; ++j) {
                if (this.board.get(i).get(j) == block) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Blank fills aim at the top row, so any column that is not full can take the next letter.
     * Other drops follow the lowest row with an empty cell.
     */
    public final void chooseDropColumn() {
        int row;
        if (blankMode && !manualFill) {
            row = 6;
        } else {
            row = findFirstEmptyRow();
        }
        if (row == Integer.MAX_VALUE) {
            return;
        }
        advanceDropColumn(row);
    }

    /**
     * On release, decides whether the selected word counts. It checks in turn tutorial words,
     * time-trial and target words, dictionary words of the minimum length, target-letter length,
     * achievement words and word-hunt repeats, then submits or rejects it and always clears the
     * selection.
     */
    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (isInputBlocked(pointer)) {
            return true;
        }
        LetterBlockList selection = selectedBlocks;
        int size = selection.size;
        if (size == 0) {
            return true;
        }
        // Releasing on a single block of the hint path submits the whole hint instead.
        if (size == 1) {
            Array<LetterBlock> hint = highlightedBlocks;
            if (hint != null && hint.indexOf(selection.get(0), true) > -1) {
                reselectHintBlocks();
            }
        }
        if (MileLiaGame.isDebugMode() && level.completionType == CompletionType.TIME_TRIAL && targetWordPath.indexOf(selectedBlocks.get(0), true) > -1) {
            reselectBlocks(targetWordPath);
        }
        TutorialControl activeTutorial = this.tutorial;
        String accepted = null;
        String match;
        // A tutorial with a restricted word only accepts that word and advances a page when it
        // matches.
        if (activeTutorial != null && activeTutorial.getRestrictedWord() != null) {
            match = WordListManager.matchWord(selectedWord, this.tutorial.getRestrictedWord());
            if (match != null) {
                advanceTutorial();
            }
        } else {
            LevelStructure structure = level;
            CompletionType completionType = structure.completionType;
            if (completionType == CompletionType.TIME_TRIAL) {
                String localTargetWord = structure.localTargetWord;
                if (localTargetWord != null) {
                    match = WordListManager.matchWord(selectedWord, localTargetWord);
                } else {
                    match = null;
                }
            } else {
                // Target-word levels accept a pattern match, where spaces stand for any letter,
                // and mark the target reached.
                if (completionType == CompletionType.TARGET_WORD && matchesPattern(selectedWord, structure.localTargetWord)) {
                    match = level.localTargetWord;
                    targetReached = true;
                    sparkleSelection();
                } else {
                    match = null;
                }
                // Words shorter than the level minimum are rejected, except in debug mode.
                if (match == null && (selectedWord.length() >= level.minWordLength || MileLiaGame.isDebugMode())) {
                    match = MileLiaGame.getAlphabet().sanitizeWord(selectedWord);
                }
            }
        }
        // On target-letter levels, a word using a target but shorter than the target minimum is
        // refused with a "too short" banner and a meter shake.
        if (level.completionType == CompletionType.TARGET_LETTER && match != null && selectionHasTarget()
                && match.length() < level.targetWordMinLength) {
            (messageBanner = getTooShortBanner()).show(MileLiaGame.getText("Too_Short"));
            shakeRandomMeter();
            match = null;
        }
        if (match == null && AchievementTracker.isAchievementWord(selectedWord)) {
            match = selectedWord;
        }
        // In word hunts a word already made is not accepted again; new ones play a bonus sound.
        if (match != null && level.completionType == CompletionType.WORD_HUNT) {
            if (!createdWords.containsKey(selectedWord)) {
                MileLiaGame.getSounds().bonus.play();
                accepted = match;
            }
        } else {
            accepted = match;
        }
        if (accepted != null) {
            submitWord(selectedWord, accepted);
            MileLiaGame.getSounds().wordAccepted.play(1.0F);
        } else {
            MileLiaGame.getSounds().wordRejected.play(1.0F);
        }
        clearSelection();
        return true;
    }

    /**
     * Hits the block and its four neighbours within the grid. The row loop covers the centre, so
     * the column loop skips it, and each cell is hit once. The burst fires in four directions, and
     * shake grows by 0.2 up to 1.5 s.
     */
    public final void blastCell(LetterBlock block) {
        int col = block.getColumn();
        int row = block.getRow();
        Vector2 blockPiv = block.bubble.center;
        float ripplePosX = blockPiv.x;
        float ripplePosY = blockPiv.y;

        for (int colNeighbor = Math.max(col - 1, 0); colNeighbor <= Math.min(col + 1, 6); ++colNeighbor) {
            blastPoint(ripplePosX, ripplePosY, colNeighbor, row, 0.1F, Palette.translucentBlack);
        }

        for (int rowNeighbor = Math.max(row - 1, 0); rowNeighbor <= Math.min(row + 1, 6); ++rowNeighbor) {
            if (rowNeighbor != row) {
                blastPoint(ripplePosX, ripplePosY, col, rowNeighbor, 0.1F, Palette.translucentBlack);
            }
        }

        particles.burst(ripplePosX, ripplePosY, 0.3F, new float[]{0.0F, 90.0F, 180.0F, 270.0F}, block.getColor(), scaleUnit * 0.3F, LayoutManager.toMinPixels(0.99F));
        vibrate(screenShake = Math.min(Math.max(screenShake, 0.0F) + 0.2F, 1.5F));
    }

    public boolean isReplayMode() {
        return false;
    }

    public void setMessageBanner(MessageBanner banner) {
        messageBanner = banner;
    }

    /**
     * Per-frame update that returns true while anything still needs redrawing. It handles
     * multiplayer syncing, the matchmaking dialog and the pause hold, then walks every cell to
     * advance and recount the board. Afterwards it drops letters, updates wasps and knotweed,
     * settles game over, and steps the hint or time-trial search.
     */
    @Override
    public boolean isWithinBounds(float delta) {
        float scaledDelta = delta * timeScale;
        if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
            updateTimers(scaledDelta);
        }
        if (level.levelType == LevelStructure.LevelType.MULTIPLAYER) {
            // The empty-cell count is synced when the board changed or the 5-second timer ran out,
            // but no more than once per second.
            if ((boardChanged || multiplayerTimer <= 0.0F) && lastSyncTime + 1000L < TimeUtils.millis()) {
                multiplayerSession.sendEmptyCount(multiplayerGameId, remainingRows());
                boardChanged = false;
                multiplayerTimer = 5.0F;
                lastSyncTime = TimeUtils.millis();
            }
            // A server timeout or a local game over ends the multiplayer game once.
            if (multiplayerSession.getGameState() != MultiplayerClient.GameState.GAME_OVER) {
                if (multiplayerSession.hasTimedOut()) {
                    Gdx.app.debug("Timeout", "No messages received from the server");
                    multiplayerSession.setTimedOut(true);
                    setMultiplayerFinished(true);
                }
                if (gameOver && !multiplayerFinished) {
                    setMultiplayerFinished(true);
                }
            }
            if (!multiplayerSession.isConnected()) {
                multiplayerSession.reconnect();
            }
        }
        // While the matchmaking dialog is open the board does not update; it is closed once the
        // match is ready.
        MultiplayerStartDialog dialog = this.matchmakingScreen;
        if (dialog != null) {
            if (dialog.isReady()) {
                this.matchmakingScreen.requestClose();
                this.matchmakingScreen = null;
            }
            return true;
        }
        // A dialog on the game screen sets held, which also stops the timing thread's countdowns.
        if (isPaused() || (held = gameScreen != null && gameScreen.isDialogShowing())) {
            return false;
        }
        // All per-frame counters are zeroed here and rebuilt by the walk below.
        hasActiveBubbles = false;
        explosionInProgress = false;
        targetHitsRemaining.value = 0;
        resetBubbleCounters();
        emptyCellCount = 0;
        activeBombValue = 0;
        currentColumn = 0;
        boolean blocksChanged = false;
        while (currentColumn < 7) {
            currentRow = 6;
            while (currentRow >= 0) {
                LetterBlock block = board.get(currentColumn).get(currentRow);
                blocksChanged |= block.update(scaledDelta);
                // Each block's size is balanced against the block above it.
                if (currentRow < 6) {
                    LetterBlock.balanceSize(board.get(currentColumn).get(currentRow + 1), block);
                }
                if (block.isDetonationDone()) {
                    onBlockHit(block);
                }
                boolean fellOut;
                // A finished explosion frees the cell: multiplayer takes its letter back, and the
                // column above falls into it.
                if (block.isExplosionDone()) {
                    if (level.levelType == LevelStructure.LevelType.MULTIPLAYER) {
                        multiplayerSession.removeLetter(block.takeLetter(true));
                    }
                    LetterBlock.refreshBubble(block);
                    dropColumnAbove(currentColumn, currentRow);
                    fellOut = true;
                } else {
                    fellOut = false;
                }
                if (block.getBubbleState() == Bubble.BubbleState.NONE) {
                    emptyCellCount++;
                } else if (block.getBubbleState() == Bubble.BubbleState.ACTIVE && block.isEmptyActive()) {
                    activeBombValue += getBombRadius(block.getBubbleType());
                }
                explosionInProgress |= block.getBubbleState() == Bubble.BubbleState.DETONATING || block.getBubbleState() == Bubble.BubbleState.EXPLODING;
                hasActiveBubbles |= block.getBubbleState() == Bubble.BubbleState.ACTIVE && block.bubble.getYOffset() > 0.0F;
                // Resting special bubbles, apart from one that just fell out this frame, count
                // toward their on-screen quota.
                if (block.getBubbleState().isResting() && !fellOut && block.getBubbleType().isSpecialDropType()) {
                    addOnScreenBubble(block.getBubbleType());
                }
                targetHitsRemaining.value += block.damageLevel;
                currentRow--;
            }
            currentColumn++;
        }
        updateTargetCounts();
        boolean busy;
        // Outside game over, the board is busy only while bubbles fall or explode or the screen
        // shakes. After game over, it also stays busy while the screen has no HUD.
        if (!hasActiveBubbles && !explosionInProgress && !(screenShake > 0.0F)) {
            if (gameOver) {
                GameScreen screen = this.gameScreen;
                busy = screen != null && screen.hud == null;
            } else {
                busy = false;
            }
        } else {
            busy = true;
        }
        boolean active = blocksChanged | busy;
        // The drop timer set by the timing thread triggers a drop here on the render thread.
        if (dropTimer <= 0.0F) {
            active |= dropNextLetter();
        }
        screenShake -= scaledDelta;
        highlightRandomPair();
        boolean complete = isLevelComplete(false);
        WaspSpawner spawner = waspSpawner;
        if (spawner != null) {
            // Wasps and knotweed only advance when nothing is exploding and the level is not
            // already won in a way that ends it.
            active |= spawner.update(scaledDelta, !explosionInProgress && (!complete || !endsOnCompletion()), complete);
        }
        GrowthController growthController = knotweedController;
        if (growthController != null) {
            active |= growthController.update(scaledDelta, !explosionInProgress && (!complete || !endsOnCompletion()));
        }
        updateRoundState();
        // Outside time trials, the hint timer starts hints, the hint search advances one step per
        // frame, and a pending hint keeps animating.
        if (level.completionType != CompletionType.TIME_TRIAL) {
            if (this.hintTimer <= 0.0F) {
                updateHint();
                this.hintTimer = 10.0F;
            }
            if (wordListGenerator.isRunning()) {
                wordListGenerator.searchStep();
            }
            if (highlightedBlocks != null) {
                shiftAnimatingBlocks();
            }
        } else if (isWordListLoading()) {
            wordSolver.searchStep();
        } else if (MileLiaGame.isDebugMode() && level.localTargetWord != null && !hasAnimatingTarget()) {
            Array<LetterBlock> path = targetWordPath;
            if (path != null) {
                animateBlocks(path, 0.2F);
                Gdx.graphics.requestRendering();
            }
        }
        showPendingAchievement();
        // Praise, a pending hint and running searches also keep frames coming.
        return active || praiseTimer > 0.0F || highlightedBlocks != null || wordListGenerator.isRunning() || isWordListLoading();
    }

    /**
     * Hits all cells of the 3-by-3 square around the block that lie within the grid, at most 9,
     * then bursts in eight directions and adds shake.
     */
    public final void blastSquare(LetterBlock block) {
        int col = block.getColumn();
        int row = block.getRow();
        Vector2 center = block.bubble.center;
        float x = center.x;
        float y = center.y;
        for (int c = Math.max(col - 1, 0); c <= Math.min(col + 1, 6); c++) {
            for (int r = Math.max(row - 1, 0); r <= Math.min(row + 1, 6); r++) {
                blastPoint(x, y, c, r, 0.1F, Palette.translucentBlack);
            }
        }
        this.particles.burst(x, y, 0.3F, new float[]{0.0F, 45.0F, 90.0F, 135.0F, 180.0F, 225.0F, 270.0F, 315.0F}, block.getColor(),
                scaleUnit * 0.3F, LayoutManager.toMinPixels(0.99F));
        vibrate(screenShake = Math.min(Math.max(screenShake, 0.0F) + 0.2F, 1.5F));
    }

    public boolean isRoundEnded() {
        return gameOver || multiplayerFinished;
    }

    /**
     * True while the game is still running. Achievements are collected after every word, so play
     * counts skip a game until it has ended.
     */
    public boolean isGameSuspended() {
        return !isRoundEnded();
    }

    /** Words to make before the drop speed rises next on letter-drop levels. */
    public int getTargetWordCount() {
        return wordsTargetThisLevel;
    }

    /**
     * Remembers the hint path and its word. Only hints the player asks for, rather than automatic
     * ones, set hintUsed.
     */
    public void setHint(Array<LetterBlock> blocks, boolean automatic) {
        highlightedBlocks = blocks;
        hintedWords.add(MileLiaGame.getAlphabet().sanitizeWord(buildWordFromBlocks(false, blocks)));
        if (!automatic) {
            hintUsed = true;
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        BaseControl dialog = this.matchmakingScreen;
        if (dialog != null) {
            dialog.dispose();
        }
    }

    /**
     * Hits every cell on both diagonals through the block, delayed by distance. For example, a
     * cell two steps away diagonally is about 2.83 cells off, which gives 2.83 / 7 / 1.5 ≈ 0.27 s.
     * Offsets run from -7 to 7, and blastDiagonalCell drops those that leave the grid.
     */
    public final void blastDiagonals(LetterBlock block) {
        int col = block.getColumn();
        int row = block.getRow();
        Vector2 position = block.position;
        float x = position.x;
        float y = position.y;
        for (int offset = -7; offset <= 7; offset++) {
            int targetRow = row + offset;
            blastDiagonalCell(x, y, col + offset, targetRow);
            blastDiagonalCell(x, y, col - offset, targetRow);
        }
        Particles effects = this.particles;
        Vector2 center = block.bubble.center;
        effects.burst(center.x, center.y, 1000.0F, new float[]{45.0F, 135.0F, 225.0F, 315.0F}, block.getColor(), scaleUnit * 0.3F,
                LayoutManager.toMinPixels(1.5F));
        BeamEffect ripples = Particles.ripples;
        float x1 = block.bubble.center.x - LayoutManager.getDiagonal();
        float y1 = block.bubble.center.y - LayoutManager.getDiagonal();
        float x2 = block.bubble.center.x + LayoutManager.getDiagonal();
        float y2 = block.bubble.center.y + LayoutManager.getDiagonal();
        com.badlogic.gdx.graphics.Color color = Palette.navyDark;
        ripples.addSegment(x1, y1, x2, y2, 1.0F, color, 0.1F);
        ripples.addSegment(block.bubble.center.x - LayoutManager.getDiagonal(), block.bubble.center.y + LayoutManager.getDiagonal(),
                block.bubble.center.x + LayoutManager.getDiagonal(), block.bubble.center.y - LayoutManager.getDiagonal(), 1.0F, color, 0.1F);
        MileLiaGame.getSounds().lineBlast.play(1.0F);
        vibrate(screenShake = Math.min(Math.max(screenShake, 0.0F) + 0.2F, 1.5F));
    }

    public boolean isGameOverShowing() {
        GameScreen gameScreen = this.gameScreen;
        return gameScreen != null && gameScreen.isShowingGameOver();
    }

    /**
     * Shows the score of the currently selected word as the label's subtitle.
     */
    public final void updateScoreLabel() {
        gameScreen.wordLabel.setSubtitle(Integer.toString(MileLiaGame.getAlphabet().wordScore(selectedWord)));
    }

    /**
     * Hits the whole row, each cell delayed by its column distance / 7 / 1.5; three columns away
     * gives about 0.29 s. A beam crosses the screen.
     */
    public final void blastRow(LetterBlock block) {
        int col = block.getColumn();
        int row = block.getRow();

        for(int c = 0; c < 7; ++c) {
            float dist = Math.abs(col - c);
            hitBlock(this.board.get(c).get(row), dist / 7.0F / 1.5F, 1, true);
        }

        Particles burstParticles = particles;
        Vector2 center = block.bubble.center;
        burstParticles.burst(center.x, center.y, 1000.0F, new float[]{90.0F, 270.0F}, block.getColor(), scaleUnit * 0.3F, LayoutManager.toMinPixels(1.5F));
        Particles.ripples.addSegment(-10.0F, block.bubble.center.y, LayoutManager.getWidth() + 10, block.bubble.center.y, 1.0F, Palette.navyDark, 0.1F);
        vibrate(screenShake = Math.min(Math.max(screenShake, 0.0F) + 0.2F, 1.5F));
    }

    /**
     * True while any block of the target path still has a detonation timer running.
     */
    public final boolean hasAnimatingTarget() {
        if (targetWordPath == null) {
            return false;
        }
        for (int i = 0; i < targetWordPath.size; i++) {
            if (targetWordPath.get(i).bubble.detonateTimer > 0.0F) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds both the preview, with '-' for blanks, and the raw word used for matching.
     */
    public final void updateSelectionWord() {
        selectedWordPreview = buildWordFromBlocks(true, selectedBlocks);
        selectedWord = buildWordFromBlocks(false, selectedBlocks);
    }

    /**
     * Hits all 49 cells, each delayed by its distance in cells / 7 / 1.5, then shows a large
     * explosion with crossing beams and full shake.
     */
    public final void blastNuke(LetterBlock block) {
        Vector2 position = block.position;
        float x = position.x;
        float y = position.y;
        for (int col = 0; col < 7; col++) {
            for (int row = 0; row < 7; row++) {
                float dist = Vector2.dst(x, y, board.get(col).get(row).position.x,
                        board.get(col).get(row).bubble.position.y) / cellWidth;
                hitBlock(board.get(col).get(row), dist / 7.0F / 1.5F, 1, true);
            }
        }
        Particles effects = this.particles;
        Vector2 center = block.bubble.center;
        effects.explode(center.x, center.y, 1000.0F, 333);
        BeamEffect ripples = Particles.ripples;
        float screenX = block.center.x;
        float top = LayoutManager.getHeight() + 10;
        com.badlogic.gdx.graphics.Color color = Palette.nukeColor;
        ripples.addSegment(screenX, -10.0F, screenX, top, 1.0F, color, 10.0F);
        ripples.addSegment(-10.0F, block.center.y, LayoutManager.getHeight() + 10, block.center.y, 1.0F, color, 10.0F);
        screenShake = 1.5F;
        vibrate(1.5F);
    }

    /**
     * Decides completion by level type. Multiplayer asks the session. Target letters need all
     * targets gone, score, word-hunt and time-trial levels need the one-star score, target blocks
     * need all hits used, and drop-to-bottom needs all honey gone. The counting types never count
     * during a blank fill. A true requireTargetScore also demands the one-star score.
     */
    public boolean isLevelComplete(boolean requireTargetScore) {
        boolean complete = targetReached;
        if (complete) {
            return !requireTargetScore || score.value >= level.getOneStarScore();
        }
        // Until targetReached is set, nothing counts as complete while the bubble manager is busy.
        if (!BubbleManager.getInstance(gameScreen).isIdle()) {
            return false;
        }
        Level current = level;
        if (current.levelType == LevelStructure.LevelType.MULTIPLAYER) {
            return multiplayerSession.hasWon();
        }
        CompletionType completionType = current.completionType;
        if ((completionType != CompletionType.TARGET_LETTER || targetsRemaining.value != 0 || blankMode)
                && (completionType != CompletionType.SCORE || score.value < current.getOneStarScore())) {
            if (level.completionType != CompletionType.WORD_HUNT || score.value < level.getOneStarScore()) {
                CompletionType type = level.completionType;
                if (type == CompletionType.TARGET_BLOCK && targetHitsRemaining.value == 0 && !blankMode
                        || type == CompletionType.BLOCKS_TO_BOTTOM && honeyRemaining.value == 0 && !blankMode
                        || type == CompletionType.TIME_TRIAL && score.value >= level.getOneStarScore()) {
                    complete = true;
                }
            } else {
                complete = true;
            }
        } else {
            complete = true;
        }
        return (!requireTargetScore || score.value >= level.getOneStarScore()) && complete;
    }

    public void setTimeRemaining(int seconds) {
        this.timeRemaining = seconds;
    }

    /**
     * Hits the whole column, each cell delayed by its row distance / 7 / 1.5, with a beam from
     * bottom to top.
     */
    public final void blastColumn(LetterBlock block) {
        int col = block.getColumn();
        int row = block.getRow();
        for (int r = 0; r < 7; r++) {
            float dist = Math.abs(row - r);
            hitBlock(board.get(col).get(r), dist / 7.0F / 1.5F, 1, true);
        }
        Particles effects = this.particles;
        Vector2 center = block.bubble.center;
        effects.burst(center.x, center.y, 1000.0F, new float[]{0.0F, 180.0F}, block.getColor(), scaleUnit * 0.3F, LayoutManager.toMinPixels(1.5F));
        BeamEffect ripples = Particles.ripples;
        float x = block.bubble.center.x;
        ripples.addSegment(x, -10.0F, x, LayoutManager.getHeight() + 10, 1.0F, Palette.navyDark, 0.1F);
        vibrate(screenShake = Math.min(Math.max(screenShake, 0.0F) + 0.2F, 1.5F));
    }

    public boolean isPaused() {

        return gameScreen != null && gameScreen.isPaused();
    }

    public final void setWordsLeft(int count) {

        wordsLeft.value = count;
    }

    /**
     * The strongest line blast: row, column, both diagonals and the 3-by-3 square, so cells where
     * these overlap are hit more than once.
     */
    public final void blastRedLines(LetterBlock block) {
        blastRow(block);
        blastColumn(block);
        blastDiagonals(block);
        blastSquare(block);
    }

    /**
     * Asks the block whether it can be selected.
     */
    public boolean isCellActive(int x, int y) {
        return board.get(x).get(y).isSelectable();
    }

    /**
     * Rebuilds the draw lists of damaged and covered blocks. Call it after covers or damage
     * change.
     */
    public void refreshCoverLists() {
        coveredBlocks.size = 0;
        damagedBlocks.size = 0;
        Iterator iterator = board.iterator();
        while (iterator.hasNext()) {
            Iterator blocks = ((LetterBlockList) iterator.next()).iterator();
            while (blocks.hasNext()) {
                LetterBlock block = (LetterBlock) blocks.next();
                if (block.damageLevel > 0) {
                    damagedBlocks.add(block);
                }
                if (block.getCover() != CoverType.NONE) {
                    coveredBlocks.add(block);
                }
            }
        }
    }

    /**
     * Turns every destroyable block whose value is 3 into the new type and links it to the source
     * with a red line. Those that still have the new type then fire as bombs.
     */
    public final void convertRedTo(LetterBlock block, BubbleType newType) {
        Vector2 origin = block.bubble.center;
        float originX = origin.x;
        float originY = origin.y;
        Array<LetterBlock> converted = new LetterBlockList(1);

        for(int col = 0; col < 7; ++col) {
            for(int row = 0; row < 7; ++row) {
                if ((this.board.get(col).get(row).getValue() == 3) && this.board.get(col).get(row).bubble.type.isDestroyable(true)) {
                    this.board.get(col).get(row).setBubbleType(newType);
                    converted.add(this.board.get(col).get(row));
                }
            }
        }

        Iterator iterator = converted.iterator();

        while(iterator.hasNext()) {
            LetterBlock convertedBlock = (LetterBlock)iterator.next();
            Particles.ripples.addLine(originX, originY, convertedBlock.bubble.center.x, convertedBlock.bubble.center.y, com.badlogic.gdx.graphics.Color.RED, 0.04F);
            if (convertedBlock.getBubbleType() == newType) {
                this.triggerBomb(convertedBlock, newType);
            }
        }
    }

    // A space in the typed word matches any letter of the pattern.
    public final boolean matchesPattern(String typed, String pattern) {
        // For example, "H SE" matches "HOSE", while a word of a different length never matches.
        if (typed.length() != pattern.length()) {
            return false;
        }
        for (int i = 0; i < typed.length(); i++) {
            if (typed.charAt(i) != ' ' && typed.charAt(i) != pattern.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Multiplayer always ends on completion. Score and word-hunt levels keep running after the
     * goal is met, and time trials end only when out of words.
     */
    public boolean endsOnCompletion() {
        Level current = level;
        if (current.levelType == LevelStructure.LevelType.MULTIPLAYER) {
            return true;
        }
        switch (current.completionType) {
            case SCORE:
            case WORD_HUNT:
                return false;
            case TIME_TRIAL:
                return outOfWordsMode;
            default:
                return true;
        }
    }

    /**
     * True while an achievement popup has been created and has not finished.
     */
    public final boolean isBonusDialogOpen() {
        AchievementPopup dialog = this.bonusDialog;
        return dialog != null && !dialog.getFinished();
    }

    /**
     * Cells outside the grid are skipped. Otherwise the delay is the distance in cells from the
     * blast origin / 7 / 1.5.
     */
    public final void blastDiagonalCell(float fromX, float fromY, int col, int row) {
        if (col >= 0 && col < 7 && row >= 0 && row < 7) {
            LetterBlock block = board.get(col).get(row);
            hitBlock(block, Vector2.dst(fromX, fromY, block.position.x, block.bubble.position.y) / cellWidth / 7.0F / 1.5F, 1, true);
        }
    }

    public boolean isMultiplayerHost() {
        return level.levelType == LevelStructure.LevelType.MULTIPLAYER && multiplayerSession.isHost();
    }

    /**
     * Opens the achievement popup with a points popup beside it showing the achievement's points /
     * 100.
     */
    public final void showAchievement(Achievement achievement) {
        bonusDialog = new AchievementPopup(gameScreen, achievement, LayoutManager.toMinPixels(0.45F));
        BaseControl reward = new PointsPopup(getParent(), achievement.getPoints() / 100, false);
        reward.setX(bonusDialog.getX() + bonusDialog.getWidth() * 0.68F);
        reward.setY(bonusDialog.getY() + bonusDialog.getHeight() * 0.4F);
        Feedback.popupShown();
    }

    /**
     * True while bubbles fall or blocks explode, as recounted in the last frame walk.
     */
    public final boolean isAnimating() {
        return this.hasActiveBubbles || this.explosionInProgress;
    }

    /**
     * Ends blank mode. Only the host then builds the shared list of possible words, on a separate
     * thread named "getPossibleWordsList".
     */
    public final void startPopulatingWordList() {
        blankMode = false;
        if (multiplayerSession.isHost()) {
            MileLiaGame.getPlatform().runThread(new Runnable() {
                @Override
                public void run() {
                    populateWordList();
                }
            }, "getPossibleWordsList", true, false);
        }
    }

    public boolean isTutorialActive() {

        return tutorial != null;
    }

    /**
     * Once the hint search has finished and hints are on, it animates the best word's path half a
     * second per block and marks the hint as current.
     */
    public final void showHint() {
        if (wordListGenerator.isFinished() && PreferenceSettings.isHintsOn()) {
            hintStale = false;
            Array<LetterBlock> path = wordListGenerator.bestWordBlocks();
            targetWordPath = path;
            if (path != null) {
                animateBlocks(path, 0.5F);
                Gdx.graphics.requestRendering();
            }
        }
    }

    /**
     * Per special-type quota. toDrop counts down with each drop, placedCount is recounted on
     * screen each frame, and maxOnScreen caps how many may be showing. useSpecialColumns sends the
     * drop toward the tallest columns.
     */
    public class BubbleQuota {
        public int placedCount;
        public int toDrop;
        public final int maxOnScreen;
        public final boolean useSpecialColumns;

        public BubbleQuota(int toDrop, int maxOnScreen, boolean useSpecialColumns) {
            this.toDrop = toDrop;
            this.maxOnScreen = maxOnScreen;
            this.useSpecialColumns = useSpecialColumns;
        }
    }
}

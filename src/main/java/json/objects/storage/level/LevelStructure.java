/*
 * Holds one level's settings and converts them to and from JSON through libGDX. read pulls every
 * field, falling back to the values of a shared default instance, while write emits only the
 * fields relevant to the current gameOverType and completionType and skips any that are blank or
 * equal to the defaults, so omitted fields come back as defaults on the next read. Target score
 * thresholds are kept per language as a base triple plus per-language adjustments, with computed
 * results cached in localTargetScores and cleared whenever the base or an adjustment changes.
 */
package json.objects.storage.level;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import util.StringUtils;

import generalUtils.IntString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import json.JsonManager;

public class LevelStructure implements Json.Serializable {
    /**
     * Shared seven-entry column arrays used as defaults for the per-column rate fields; write
     * compares against them, so a field still pointing at one of them is omitted.
     */
    private static float[] zeroColumnSettings = new float[]{0, 0, 0, 0, 0, 0, 0};
    private static float[] oneColumnSettings = new float[]{1, 1, 1, 1, 1, 1, 1};

    /**
     * Built from the field initializers and used both as the default source in read and as the
     * comparison baseline in write. It must stay declared after the column arrays, because static
     * initializers run in order and it would otherwise capture null rate arrays.
     */
    private static LevelStructure defaultLevel = new LevelStructure();

    /**
     * Set when read throws; it is also read from JSON and written when true, so a level that
     * failed to load stays marked after a save.
     */
    public boolean errorOccurred;

    public int levelId;
    public String tutorialFileName;
    public CompletionType completionType = CompletionType.NONE;
    public GameOverType gameOverType = GameOverType.NONE;
    public int initialDepth = 3;
    public int targetWordMinLength = 4;
    public int maxWords = 0;
    public int timeInSeconds = 0;
    public int level1DropFrequencyMs = 1200;
    public float levelSpeedIncrease = 0.91f;
    public int wordsPerLevel = 10;
    public int lettersForPowerup = 5;
    public int minWordLength = 3;
    public float timerDecayFactor = 0.975f;
    public float waspAddRate = 0.5f;
    public float waspAddMultiplier = 1.06f;
    public float knotWeedGrowthRate = 1;

    /**
     * Read as a list of TargetLetter elements; written only for TARGET_LETTER completion and
     * skipped when null or empty.
     */
    public ArrayList<TargetLetter> targetLetters;

    public float[] waterDropRate = zeroColumnSettings;
    public float[] iceDropRate = zeroColumnSettings;
    public float[] diamondDropRate = zeroColumnSettings;
    public float[] waspAppearRate = oneColumnSettings;
    public ArrayList<BlockSettings> blockSettings = new ArrayList<>();

    public IntString levelNumber = new IntString(0);
    public int version;
    /**
     * Raw target word text from JSON, written only for TARGET_WORD completion.
     */
    protected String targetWord           = null;
    public String localTargetWord;
    /**
     * Per-language additive steps for the three score thresholds, each step worth 500 points in
     * getLocalTargetScores.
     */
    private HashMap<String, Integer[]> targetScoreAdjustment = new HashMap<>();
    /**
     * Base thresholds before any language adjustment; getLocalTargetScores expects exactly three
     * entries.
     */
    private int[] targetScores            = {1000, 2000, 3000};
    /**
     * Cache of computed thresholds keyed by language code; it must be cleared whenever
     * targetScores or any adjustment changes.
     */
    private HashMap<String, int[]> localTargetScores = new HashMap<>();
    private String difficulty;

    public int honeyToDrop;
    public int honeyOnScreen;
    public int steelTargetsToDrop;
    public int steelTargetsOnScreen;

    public int targetsToDrop;
    public int targetsOnScreen;

    /**
     * Only a case-insensitive "ru" code changes the result: TIMED levels get 1.3 and every other
     * group 1.1, while all other languages get 1.
     */
    public static float getDefaultDifficultyForLanguage(String languageCode, LevelTypeGroup levelTypeGroup) {
        if (languageCode.equalsIgnoreCase("ru")) {

            switch (levelTypeGroup) {
                default:
                    return 1.1f;

                case TIMED:
                    return 1.3f;
            }
        }

        return 1;
    }

    /**
     * Applies the language's adjustment, if any, and forces the first threshold to at least 500
     * and each later one to at least 500 above the previous. Example: base {1000,2000,3000} with
     * adjustment {-2,0,-3} gives max(0,500)=500, max(2000,1000)=2000, max(1500,2500)=2500. With no
     * adjustment the base array itself is returned.
     */
    private int[] getLocalTargetScores(String languageCode) {
        Integer[] targetScoreAdjustment = this.targetScoreAdjustment != null ? this.targetScoreAdjustment.get(languageCode) : null;
        if (targetScoreAdjustment == null) return targetScores;

        int[] targetScores = new int[3];

        for (int i = 0;i < 3; i++) {
            // The floor reads the local targetScores array, so it uses the already adjusted
            // previous threshold rather than the base one.
            targetScores[i] = Math.max(this.targetScores[i] + targetScoreAdjustment[i] * 500, i == 0 ? 500 : targetScores[i - 1] + 500);
        }

        return targetScores;
    }

    /**
     * Treats null, the same reference, equals-equal values and empty maps or collections as not
     * worth writing.
     */
    private boolean valuesEqualOrBlank(Object value, Object defaultValue) {
        return value == null || value == defaultValue || value.equals(defaultValue) ||
                value instanceof Map && ((Map)value).size() == 0 || value instanceof Collection && ((Collection)value).size() == 0;
    }

    /**
     * Adds the change element-wise into the stored adjustment, which is created as {0,0,0} if
     * absent; for example {1,0,0} plus {0,1,-1} gives {1,1,-1}. The change needs at least three
     * entries.
     */
    public void applyTargetScoreAdjustment(String languageCode, Integer[] targetScoreAdjustmentChange) {
        Integer[] targetScoreAdjustment = getTargetScoreAdjustment(languageCode);

        for (int i = 0;i < targetScoreAdjustment.length; i ++) {
            targetScoreAdjustment[i] = targetScoreAdjustment[i] + targetScoreAdjustmentChange[i];
        }

        // The stored array was already modified in place; this call is what clears
        // localTargetScores so the next getTargetScores recomputes.
        putTargetScoreAdjustment(languageCode, targetScoreAdjustment);
    }

    public String getDifficulty() {
        return difficulty;
    }

    /**
     * Without a difficulty string the adjustment is neutral at 1; otherwise the per-language value
     * is taken from the string through StringUtils.
     */
    public float getDifficultyAdjustment(String languageCode) {
        if (difficulty == null) return 1;
        return StringUtils.getFloatForLanguage(difficulty, languageCode);
    }

    /**
     * Groups by gameOverType alone, matching GameOverType.isTimedType; a NONE game-over type has
     * no group and throws.
     */
    public LevelTypeGroup getLevelTypeGroup() {
        switch (gameOverType) {
            case TIME:
            case LETTERS:
                return LevelTypeGroup.TIMED;

            case WORDS:
            case WASP_ASSAULT:
                return LevelTypeGroup.UNTIMED;
        }

        throw new RuntimeException("Ungrouped level type");
    }

    /**
     * Returns the stored array itself, creating and storing {0,0,0} for an unseen language, so
     * edits made to it reach getTargetScores only after putTargetScoreAdjustment clears the cache.
     */
    public Integer[] getTargetScoreAdjustment(String languageCode) {
        Integer[] adjustment = targetScoreAdjustment.get(languageCode);

        if (adjustment == null) {
            adjustment = new Integer[]{0,0,0};
            targetScoreAdjustment.put(languageCode, adjustment);
        }

        return adjustment;
    }

    /**
     * Computes a language's thresholds once and serves the cached array afterwards, until a setter
     * clears the cache.
     */
    public int[] getTargetScores(String languageCode) {
        if (!localTargetScores.containsKey(languageCode)) {
            localTargetScores.put(languageCode, getLocalTargetScores(languageCode));
        }

        return localTargetScores.get(languageCode);
    }

    public String getTargetWordsString() {
        return targetWord;
    }

    /**
     * Replaces one language's adjustment but drops the cached thresholds for all languages.
     */
    public void putTargetScoreAdjustment(String languageCode, Integer[] adjustment) {
        targetScoreAdjustment.put(languageCode, adjustment);
        localTargetScores.clear();
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Every field is read with a default from defaultLevel or a fixed fallback, so keys that
        // write omitted reload as defaults. Any exception sets errorOccurred, prints the trace and
        // keeps the fields already read.
        try {
            // A missing levelId becomes -1, not the default instance's 0.
            levelId                  = json.readValue("levelId", Integer.class, -1, jsonData);
            tutorialFileName         = json.readValue("tutorialFileName", String.class,           jsonData);
            completionType           = json.readValue("completionType", CompletionType.class,     jsonData);
            gameOverType             = json.readValue("gameOverType", GameOverType.class,         jsonData);
            initialDepth             = json.readValue("initialDepth", Integer.class,               defaultLevel.initialDepth,                    jsonData);
            targetWordMinLength      = json.readValue("targetWordMinLength", Integer.class,        defaultLevel.targetWordMinLength,             jsonData);
            maxWords                 = json.readValue("maxWords", Integer.class,                   defaultLevel.maxWords,                        jsonData);
            targetWord               = json.readValue("targetWord", String.class,                 jsonData);
            timeInSeconds            = json.readValue("timeInSeconds", Integer.class,              defaultLevel.timeInSeconds,                   jsonData);
            targetScores             = json.readValue("targetScores", int[].class,                jsonData);
            targetScoreAdjustment    = JsonManager.readToHashMap(Integer[].class, jsonData.get("targetScoreAdjustment"));
            level1DropFrequencyMs    = json.readValue("level1DropFrequencyMs", Integer.class,      defaultLevel.level1DropFrequencyMs,           jsonData);
            targetLetters            = json.readValue("targetLetters", ArrayList.class, TargetLetter.class, jsonData);
            levelSpeedIncrease       = json.readValue("levelSpeedIncrease", float.class,           defaultLevel.levelSpeedIncrease,              jsonData);
            wordsPerLevel            = json.readValue("wordsPerLevel", Integer.class,              defaultLevel.wordsPerLevel,                   jsonData);
            lettersForPowerup        = json.readValue("lettersForPowerup", Integer.class,          defaultLevel.lettersForPowerup,               jsonData);
            minWordLength            = json.readValue("minWordLength", Integer.class,              defaultLevel.minWordLength,                   jsonData);
            honeyToDrop              = json.readValue("honeyToDrop", Integer.class,                defaultLevel.honeyToDrop,                     jsonData);
            honeyOnScreen            = json.readValue("honeyOnScreen", Integer.class,              defaultLevel.honeyOnScreen,                   jsonData);
            steelTargetsToDrop       = json.readValue("steelTargetsToDrop", Integer.class,         defaultLevel.steelTargetsToDrop,              jsonData);
            steelTargetsOnScreen     = json.readValue("steelTargetsOnScreen", Integer.class,       defaultLevel.steelTargetsOnScreen,            jsonData);
            targetsToDrop            = json.readValue("targetsToDrop", Integer.class,              defaultLevel.targetsToDrop,                   jsonData);
            targetsOnScreen          = json.readValue("targetsOnScreen", Integer.class,            defaultLevel.targetsOnScreen,                 jsonData);
            version                  = json.readValue("version", Integer.class,                    defaultLevel.version,                         jsonData);
            waspAddRate              = json.readValue("waspAddRate", float.class,                  defaultLevel.waspAddRate,                     jsonData);
            waspAddMultiplier        = json.readValue("waspAddMultiplier", float.class,            defaultLevel.waspAddMultiplier,               jsonData);
            knotWeedGrowthRate       = json.readValue("knotWeedGrowthRate", float.class,           defaultLevel.knotWeedGrowthRate,              jsonData);
            difficulty               = json.readValue("difficulty", String.class,                 jsonData);
            // Missing rate arrays fall back to the shared column arrays, keeping the same
            // reference so that write omits them again.
            waterDropRate            = json.readValue("waterDropRate", float[].class,              zeroColumnSettings,                           jsonData);
            iceDropRate              = json.readValue("iceDropRate", float[].class,                zeroColumnSettings,                           jsonData);
            diamondDropRate          = json.readValue("diamondDropRate", float[].class,            zeroColumnSettings,                           jsonData);
            waspAppearRate           = json.readValue("waspAppearRate", float[].class,             oneColumnSettings,                            jsonData);
            blockSettings            = json.readValue("blockSettings", ArrayList.class, BlockSettings.class, jsonData);
            timerDecayFactor         = json.readValue("timerDecayFactor", Float.class, defaultLevel.timerDecayFactor, jsonData);
            errorOccurred            = json.readValue("errorOccurred", Boolean.class, defaultLevel.errorOccurred, jsonData);

            // Enum fields read without a default are null when the key is absent, so they are
            // forced to NONE before write calls toString on them or getLevelTypeGroup switches on
            // them.
            if (completionType == null) completionType = CompletionType.NONE;
            if (gameOverType == null) gameOverType = GameOverType.NONE;
        }
        catch (Exception ex) {
            errorOccurred = true;
            ex.printStackTrace();
        }
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * Replaces the base thresholds and clears all cached per-language results.
     */
    public void setTargetScores(int target1, int target2, int target3) {
        targetScores = new int[]{target1, target2, target3};
        localTargetScores.clear();
    }

    @Override
    public void write(Json json) {
        // Mode-specific fields further down are written only when the matching gameOverType or
        // completionType is set, so changing a level's type drops the old type's settings on save.
        writeValue(json, "levelId",              levelId,               defaultLevel.levelId);
        writeValue(json, "tutorialFileName",     tutorialFileName,      defaultLevel.tutorialFileName);
        // Enums are written as their constant names and compared by name against the defaults.
        writeValue(json, "completionType",       completionType.toString(),      defaultLevel.completionType.toString());
        writeValue(json, "gameOverType",         gameOverType.toString(),              defaultLevel.gameOverType.toString());

        if (gameOverType == GameOverType.LETTERS) {
            writeValue(json, "initialDepth",             initialDepth,      defaultLevel.initialDepth);
            writeValue(json, "level1DropFrequencyMs",    level1DropFrequencyMs,      defaultLevel.level1DropFrequencyMs);
            writeValue(json, "levelSpeedIncrease",       levelSpeedIncrease,       defaultLevel.levelSpeedIncrease);
            writeValue(json, "wordsPerLevel",            wordsPerLevel,       defaultLevel.wordsPerLevel);
        }

        if (gameOverType == GameOverType.WORDS) {
            writeValue(json, "maxWords",                 maxWords,    defaultLevel.maxWords);
        }

        if (gameOverType == GameOverType.TIME) {
            writeValue(json, "timeInSeconds",           timeInSeconds,    defaultLevel.timeInSeconds);
        }

        if (gameOverType == GameOverType.WASP_ASSAULT) {
            writeValue(json, "waspAddRate",             waspAddRate,    defaultLevel.waspAddRate);
            writeValue(json, "waspAddMultiplier",       waspAddMultiplier,    defaultLevel.waspAddMultiplier);
        }

        if (completionType == CompletionType.TARGET_LETTER) {
            writeValue(json, "targetWordMinLength",      targetWordMinLength,      defaultLevel.targetWordMinLength);
            writeValue(json, "targetLetters",            targetLetters,       defaultLevel.targetLetters);
            writeValue(json, "steelTargetsToDrop",       steelTargetsToDrop,      defaultLevel.steelTargetsToDrop);
            writeValue(json, "steelTargetsOnScreen",     steelTargetsOnScreen,       defaultLevel.steelTargetsOnScreen);
            writeValue(json, "targetsToDrop",       targetsToDrop,      defaultLevel.targetsToDrop);
            writeValue(json, "targetsOnScreen",     targetsOnScreen,       defaultLevel.targetsOnScreen);
        }
        if (completionType == CompletionType.TARGET_WORD) {
            writeValue(json, "targetWord",               targetWord,         defaultLevel.targetWord);
        }

        if (completionType == CompletionType.BLOCKS_TO_BOTTOM) {
            writeValue(json, "honeyToDrop",              honeyToDrop,       defaultLevel.honeyToDrop);
            writeValue(json, "honeyOnScreen",            honeyOnScreen,       defaultLevel.honeyOnScreen);
        }

        if (completionType == CompletionType.TIME_TRIAL) {
            writeValue(json, "timerDecayFactor",         timerDecayFactor,       defaultLevel.timerDecayFactor);
        }

        writeValue(json, "targetScores",               targetScores,       defaultLevel.targetScores);
        // With a null default, the adjustment map is written only when it has entries.
        writeValue(json, "targetScoreAdjustment",      targetScoreAdjustment, null);
        writeValue(json, "lettersForPowerup",          lettersForPowerup,       defaultLevel.lettersForPowerup);
        writeValue(json, "minWordLength",              minWordLength,       defaultLevel.minWordLength);
        writeValue(json, "version",                    version,                 defaultLevel.version);
        writeValue(json, "difficulty",                   difficulty,               defaultLevel.difficulty);
        writeValue(json, "waterDropRate",                waterDropRate,     defaultLevel.waterDropRate);
        writeValue(json, "iceDropRate",                  iceDropRate,       defaultLevel.iceDropRate);
        writeValue(json, "diamondDropRate",              diamondDropRate,   defaultLevel.diamondDropRate);
        writeValue(json, "waspAppearRate",               waspAppearRate,    defaultLevel.waspAppearRate);
        writeValue(json, "errorOccurred",               errorOccurred,    defaultLevel.errorOccurred);
        writeValue(json, "knotWeedGrowthRate",          knotWeedGrowthRate,    defaultLevel.knotWeedGrowthRate);

        // Written with BlockSettings as the element type so read can rebuild the list; a null or
        // empty list is omitted.
        if (blockSettings != null && blockSettings.size() > 0) json.writeValue("blockSettings", blockSettings, ArrayList.class, BlockSettings.class);

    }

    /**
     * Generic writer that skips anything valuesEqualOrBlank reports as default or empty, so a
     * boxed number equal to its default is left out.
     */
    public void writeValue (Json json, String fieldName, Object value, Object defaultValue) {
        if (valuesEqualOrBlank(value, defaultValue)) return;

        json.writeValue(fieldName, value);
    }

    /**
     * Reference equality in valuesEqualOrBlank catches the shared default arrays, and
     * Arrays.equals catches a separate array with the same contents, such as a freshly read
     * {0,0,0,0,0,0,0}.
     */
    public void writeValue (Json json, String fieldName, float[] value, float[] defaultValue) {
        if (valuesEqualOrBlank(value, defaultValue)) return;

        if (Arrays.equals(value, defaultValue)) return;

        json.writeValue(fieldName, value);
    }

    /**
     * Skips only null-with-null, equal or identical values, without the empty-collection rule, and
     * passes key and element types so nested values are written with their classes.
     */
    public void writeValue (Json json, String fieldName, Object value, Class keyType, Class elementType, Object defaultValue) {
        if ((value == null && defaultValue == null) ||
            (value != null && value.equals(defaultValue)) ||
            value == defaultValue) return;

        json.writeValue(fieldName, value, keyType, elementType);
    }

    /**
     * getLevelTypeGroup returns only TIMED or UNTIMED, and getDefaultDifficultyForLanguage treats
     * every non-TIMED group alike.
     */
    public enum LevelTypeGroup {
        UNKNOWN,
        UNTIMED,
        TIMED,
        ALL
    }

    public enum LevelType {
        UNKNOWN,
        GAME,
        QUICK,
        MULTIPLAYER
    }

    /**
     * One grid cell's starting setup at x, y, serialized as an element of blockSettings.
     */
    public static class BlockSettings implements Serializable {
        public int x = 0;
        public int y = 0;
        public BubbleType bubbleType = BubbleType.NONE;
        public int targetHits = 0;
        public CoverType coverType = CoverType.NONE;
        public AttachedCoverType attachedCoverType = AttachedCoverType.NONE;
        public boolean wasp = false;
        public boolean knotweed = false;
        private String letter = null;

        /**
         * The stored letter string is resolved per language through StringUtils; a null letter
         * stays null for every language.
         */
        public String getLetter(String languageCode) {
            return letter == null ? null : StringUtils.getStringForLanguage(letter, languageCode);
        }

        public void setLetter(String letter) {
            this.letter = letter;
        }
    }
}

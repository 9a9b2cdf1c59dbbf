/*
 * Manages high scores in two forms: ScoreEntry objects parsed from fixed-size binary records in a
 * platform file, and HighScoreEntry lists kept in the social cache's user data under keys from
 * scoreKey. loadScoresFor merges the player's list with friends' lists when Facebook is connected,
 * pads the result to twenty entries and sorts it. saveScores writes one list back under levelKey
 * and syncs. The remaining helpers map a game-over type and a completion type to a file path or a
 * localized title.
 */
package app.assets;

import com.badlogic.gdx.utils.Array;
import com.brarito.levels.Level;
import com.brarito.milelia.MileLiaGame;

import java.util.ArrayList;

import app.util.BinaryReader;
import json.objects.request.SyncRequest;
import json.objects.storage.HighScoreEntry;
import json.objects.storage.User;
import json.objects.storage.level.CompletionType;
import json.objects.storage.level.GameOverType;

public class ScoreEntry implements Comparable<ScoreEntry>
{
  // Entries sort according to score in descending fashion.
  @Override public int compareTo(ScoreEntry e)
  {
      // Compares the argument's score with this one: for this 500 and e 300 it returns -1, so this
      // entry sorts ahead.
      if (e.getScore() < score) return -1;
      else if (e.getScore() > score) return 1;
      else return 0;
  }

  /**
   * parseEntries fills these four fields from one record each, or gives them defaults when the
   * file is too short.
   */
  public long timeMillis;
  public int score;
  public String replayId;
  public String playerName;

  public String getReplayId() { return replayId; }
  public long getTimeMillis() { return timeMillis; }
  public String getPlayerName() { return playerName; }
  public int getScore() { return score; }

  public static String getBestWordsPath()
  {
    return "highscores/BEST_WORDS_V1.dat";
  }

  public static String wordsFileName()
  {
    return ScoreEntry.buildFileName(GameOverType.WORDS, CompletionType.SCORE);
  }

  public static String lettersFileName()
  {
    return ScoreEntry.buildFileName(GameOverType.LETTERS, CompletionType.SCORE);
  }

  public static String timeFileName()
  {
    // Pairs TIME with WORD_HUNT rather than TIME_TRIAL.
    return ScoreEntry.buildFileName(GameOverType.TIME, CompletionType.WORD_HUNT);
  }

  public static String buildFileName(GameOverType gameOverType, CompletionType completionType)
  {
    // If the enums keep their default toString, WORDS and SCORE give
    // highscores/WORDS_SCORE_V1.dat.
    return "highscores/" + gameOverType.toString() + "_" + completionType.toString() + "_V1.dat";
  }

  public static String getTitle(GameOverType gameOverType, CompletionType completion)
  {
    // TIME is the one case that looks at completion; a game-over type with no case falls through
    // to the generic High_Scores string.
    switch (gameOverType)
    {
      case WORDS: return MileLiaGame.getString("Ten_Words");
      case LETTERS: return MileLiaGame.getString("Raining");
      case TIME:
        if (completion == CompletionType.TIME_TRIAL)
        {
          return MileLiaGame.getString("Time_Trial");
        }
        else
        {
          return MileLiaGame.getString("Word_Hunt"); }
      case NONE: return MileLiaGame.getString("Best_Words");
    }

    return MileLiaGame.getString("High_Scores");
  }

  public static Array<HighScoreEntry> loadScores(Level level, boolean includeScoresFromFriends) {
    return loadScoresFor(level.gameOverType, level.completionType, includeScoresFromFriends);
  }

  public static Array<HighScoreEntry> loadScoresFor(GameOverType gameOverType, CompletionType completionType, boolean includeScoresFromFriends) {
    // The same key that saveScores writes under through levelKey for a non-null level, so a loaded
    // list matches a saved one.
    String key = scoreKey(gameOverType, completionType);
    Array<HighScoreEntry> masterList = readUserScores(MileLiaGame.getSocialCache().getUserData(), key);

    if (includeScoresFromFriends && MileLiaGame.getSocialCache().isFacebookConnected()) {
      // Friends' lists are appended whole with no duplicate removal, so the merged list can pass
      // twenty entries before padding.
      for (User user : MileLiaGame.getSocialCache().getFriends().values())
      {
        masterList.addAll(readUserScores(user, key));
      }
    }

    // Pads with blank entries named by the localized Player string until there are twenty; a
    // longer list is not trimmed.
    while (masterList.size < 20) {
      HighScoreEntry emptyScore = new HighScoreEntry();
      emptyScore.name = MileLiaGame.getString("Player");
      masterList.add(emptyScore);
    }

    masterList.sort();
    return masterList;
  }

  public static Array<HighScoreEntry> readUserScores(User user, String key) {
    ArrayList<HighScoreEntry> scores = user.getHighScores(key);

    // A user with no list under this key yields an empty Array instead of null.
    if (scores == null) {
      scores = new ArrayList<>();
    }

    // Copies into a new ordered Array, so callers can add to it or sort it without touching the
    // user's ArrayList.
    Array<HighScoreEntry> masterList = new Array<>(true, 16);
    for (HighScoreEntry entry : scores) {
      masterList.add(entry);
    }

    return masterList;
  }

  public static Array<ScoreEntry> loadEntries(String path)
  {
    return ScoreEntry.parseEntries(path, 20, 1000);
  }

  public static Array<ScoreEntry> parseEntries(String path, int entryCount, int initialScore)
  {
    BinaryReader reader = new BinaryReader(MileLiaGame.getPlatform().getFile(path));
    // Each entry takes 70 bytes starting at index * 70: a long at +0, an int at +16, a string read
    // with length 12 at +20 and one read with length 18 at +42.
    int recordLength = 70;  // fixed-size record per entry

    Array<ScoreEntry> entries = new Array<ScoreEntry>(true, 16);
    for (int index = 0; index < entryCount; index++)
    {
      int offset = index * recordLength;
      ScoreEntry entry = new ScoreEntry();
      entry.timeMillis = 0;
      entry.replayId = null;
      // Defaults descend from initialScore in steps of 100, floored at 0: with 1000 and twenty
      // entries, indices 0 to 9 get 1000 down to 100 and indices 10 to 19 get 0.
      entry.score = initialScore;
      entry.playerName = MileLiaGame.getString("Player");
      initialScore -= 100;
      initialScore = Math.max(initialScore, 0);

      // A record is read only when its start offset lies inside the file; a short file leaves the
      // later entries at their defaults.
      if (reader.size() > offset)
      {
        entry.timeMillis = reader.readLong(offset);
        offset += 16;
        entry.score = reader.readInt(offset);
        offset += 4;
        entry.replayId = reader.readString(offset, 12);
        offset += 22;
        entry.playerName = reader.readString(offset, 18);
      }

      entries.add(entry);
    }

    return entries;
  }

  public static void clearCurrentFlags(Array<HighScoreEntry> entries) {
    for (int index = 0; index < entries.size; index++)
    {
      entries.get(index).current = false;
    }
  }

  public static void saveScores(Level level, ArrayList<HighScoreEntry> scores){
    String key = ScoreEntry.levelKey(level);
    MileLiaGame.getSocialCache().getUserData().updateHighScores(key, scores);
    MileLiaGame.getSocialCache().sync(SyncRequest.SyncOption.NONE);
  }

  public static String levelKey(Level level) {
    return level == null
            ? ScoreEntry.scoreKey(GameOverType.NONE, CompletionType.NONE)
            : ScoreEntry.scoreKey(level.gameOverType, level.completionType);
  }

  public static String scoreKey(GameOverType gameOverType, CompletionType completionType) {
    // NONE ignores the completion type; the other keys lack the highscores/ prefix and the _V1.dat
    // suffix that buildFileName adds.
    return gameOverType == GameOverType.NONE
            ? "best_words"
            : gameOverType.toString() + "_" + completionType.toString();
  }
}

/*
 * Keeps running per-level statistics from game-over reports: outcome shares by failure reason, jar
 * shares among completions, score averages, and extension and paid-word frequencies. Each report
 * goes through updateRate, which folds it into every average with addEntry, a mean whose prior
 * weight is capped at DEFAULT_MULTIPLIER. The counters that set those weights are bumped only
 * after the averages have used them.
 */
package json.objects.storage;

import java.io.Serializable;

import json.objects.request.GameOverRequest;

public class CompletionRate implements Serializable {

  /**
   * Cap on the prior-entry weight in addEntry; past it, each new value counts as 1/501 of the
   * result.
   */
  public static final long DEFAULT_MULTIPLIER = 500;
  public static final int FAILURE_REASON_NONE = 0;
  public static final int FAILURE_REASON_SCORE = 1;
  public static final int FAILURE_REASON_MISSION = 2;

  private int levelNumber;
  private String levelType;
  private volatile long entries, entriesSinceUpdate;
  private volatile long uniqueCompletedCount, completedCount;
  private volatile double averageScore, averageLow, averageHigh;
  private volatile double extensionFrequency;
  private volatile double bestWordFrequency;
  private volatile double attemptsForFirstCompletion;
  /**
   * Shares indexed by the FAILURE_REASON constants, rescaled to sum to 1; index 0 doubles as the
   * completion rate.
   */
  private volatile double[] failureReasons = new double[3];
  /**
   * Shares of completions by jars achieved, where index i stands for i + 1 jars.
   */
  private volatile double[] jars = new double[3];

  public double addEntry(double existing, double entry) {
    return addEntry(existing, entry, Math.min(entries, DEFAULT_MULTIPLIER));
  }

  /**
   * Weighted mean that treats existing as the average of baseEntries values; e.g. existing 0.5,
   * baseEntries 3 and entry 1 give (1.5 + 1) / 4 = 0.625. With baseEntries 0 the result is just
   * entry.
   */
  public double addEntry(double existing, double entry, long baseEntries) {
    double score = existing * baseEntries;
    double next = baseEntries + 1;
    score += entry;

    return score / next;
  }

  public double getAttemptsForFirstCompletion() {
    return attemptsForFirstCompletion;
  }

  public double getAverageHigh() {
    return averageHigh;
  }

  public double getAverageLow() {
    return averageLow;
  }

  public double getAverageScore() {
    return averageScore;
  }

  public double getBestWordFrequency() {
    return bestWordFrequency;
  }

  public long getCompletedCount() {
    return completedCount;
  }

  public double getCompletionRate() {
    return failureReasons[FAILURE_REASON_NONE];
  }

  public long getEntries() {
    return entries;
  }

  public long getEntriesSinceUpdate() {
    return entriesSinceUpdate;
  }

  public double getExtensionFrequency() {
    return extensionFrequency;
  }

  public double getHighScore() {
    return averageHigh;
  }

  public double getJarRate(int jarIndex) {
    return jars[jarIndex - 1];
  }

  public int getLevelNumber() {
    return levelNumber;
  }

  public String getLevelType() {
    return levelType;
  }

  public double getLowScore() {
    return averageLow;
  }

  public double getMissionFailureRate() {
    return failureReasons[FAILURE_REASON_MISSION];
  }

  public double getScoreFailureRate() {
    return failureReasons[FAILURE_REASON_SCORE];
  }

  public void resetEntriesSinceUpdate() {
    entriesSinceUpdate = 0;
  }

  public void updateRate(GameOverRequest request) {
    double total = 0;
    for (int i = 0; i < failureReasons.length; i++) {
      // Adds 1 for the reported reason and 0 for the others, then rescales so the shares sum to 1;
      // e.g. a first report with reason 0 gives [1, 0, 0], and a following reason 1 report gives
      // [0.5, 0.5, 0].
      failureReasons[i] = addEntry(failureReasons[i], request.getFailureReason() == i ? 1.0 : 0.0);
      total += failureReasons[i];
    }

    for (int i = 0; i < failureReasons.length; i++) {
      failureReasons[i] = failureReasons[i] / total;
    }

    if (request.getFailureReason() == 0) {
      total = 0;

      int jarsAchieved = request.getJarsAchieved();
      for (int i = 0; i < jars.length; i++) {
        // Jar shares move only on completions and are weighted by completedCount rather than
        // entries, so failed games don't dilute them.
        jars[i] = addEntry(jars[i], (jarsAchieved == i + 1 ? 1.0 : 0.0), Math.min(completedCount, DEFAULT_MULTIPLIER));
        total += jars[i];
      }

      for (int i = 0; i < jars.length; i++) {
        jars[i] = jars[i] / total;
      }

      completedCount++;
    }

    averageScore = addEntry(averageScore, request.getScore());
    // Compared against the average that already includes this score, so a score equal to it
    // updates both the low and the high average.
    if (request.getScore() <= averageScore) {
      averageLow = addEntry(averageLow, request.getScore());
    }
    if (request.getScore() >= averageScore) {
      averageHigh = addEntry(averageHigh, request.getScore());
    }
    extensionFrequency = addEntry(extensionFrequency, request.isExtended() ? 1.0 : 0.0);
    bestWordFrequency = addEntry(bestWordFrequency, request.isFindWordPaidFor() ? 1.0 : 0.0);
    if (request.getAttemptsForFirstCompletion() > 0) {
      // Weighted by uniqueCompletedCount, which counts only reports with a positive attempt count.
      attemptsForFirstCompletion = addEntry(attemptsForFirstCompletion, request.getAttemptsForFirstCompletion(), Math.min(uniqueCompletedCount, DEFAULT_MULTIPLIER));
      uniqueCompletedCount++;
    }
    
    levelNumber = request.getLevelNumber();
    levelType = request.getLevelType();
    entries++;
    entriesSinceUpdate++;
  }
}

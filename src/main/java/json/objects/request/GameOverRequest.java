/*
 * Serializable record of a finished level: language, level identity and type, outcome values and
 * flags. It is filled once through the full constructor and read through getters. It does not
 * extend BaseRequest, so it has no page or HTTP behaviour of its own.
 */
package json.objects.request;

import java.io.Serializable;

public class GameOverRequest implements Serializable {

	private String languageCode;
	private long levelsTimeStamp;

	private String levelId;
	private String levelType;
	/**
	 * Boxed Integers let the failure reason, score, jars and attempts be null, unlike levelNumber
	 * and the booleans.
	 */
	private Integer failureReason;
	private int levelNumber;
	private Integer score;
	private boolean isExtended;
	private Integer jarsAchieved;
	private Integer attemptsForFirstCompletion;
	private boolean findWordPaidFor;

	public GameOverRequest() {
	}

	public Integer getAttemptsForFirstCompletion() {
		// Only this getter maps null to 0; the other Integer getters can return null.
		return attemptsForFirstCompletion == null ? 0 : attemptsForFirstCompletion;
	}

	public Integer getFailureReason() {
		return failureReason;
	}

	public Integer getJarsAchieved() {
		return jarsAchieved;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public String getLevelId() {
		return levelId;
	}

	public int getLevelNumber() {
		return levelNumber;
	}

	public String getLevelType() {
		return levelType;
	}

	public long getLevelsTimeStamp() {
		return levelsTimeStamp;
	}

	public Integer getScore() {
		return score;
	}

	public boolean isExtended() {
		return isExtended;
	}

	public boolean isFindWordPaidFor() {
		return findWordPaidFor;
	}

	/**
	 * The parameter order differs from the field declaration order, so positional callers must
	 * follow this signature. Every argument is stored unchanged.
	 */
	public GameOverRequest(String languageCode, long levelsTimeStamp, String levelId, String levelType, int levelNumber,
			Integer failureReason, Integer jarsAchieved, Integer score,
			boolean isExtended, boolean findWordPaidFor, Integer attemptsForFirstCompletion) {
		this.languageCode = languageCode;
		this.levelsTimeStamp = levelsTimeStamp;
		this.levelId = levelId;
		this.levelType = levelType;
		this.levelNumber = levelNumber;
		this.failureReason = failureReason;
		this.jarsAchieved = jarsAchieved;
		this.score = score;
		this.isExtended = isExtended;
		this.findWordPaidFor = findWordPaidFor;
		this.attemptsForFirstCompletion = attemptsForFirstCompletion;
	}
}

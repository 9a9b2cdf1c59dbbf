/*
 * Holds one level's score record: points, completion flag and star count, filled in by RecordStore
 * when it reads its data file.
 */
package app.assets;

public class ScoreRecord
{
	public int points;
	public boolean completed;
	public int stars;

	public int getPoints()
	{
		return this.points;
	}

	public int getStars()
	{
		return this.stars;
	}

	public boolean getCompleted()
	{
		return this.completed;
	}

	public void setCompleted(boolean completed)
	{
		this.completed = completed;
	}

	public void setPoints(int points)
	{
		this.points = points;
	}

	public void setStars(int stars)
	{
		this.stars = stars;
	}
}

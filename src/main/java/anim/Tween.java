package anim;

/**
 * A timed ease-out: the position runs from start to end in duration seconds, and the value is
 * scale * (1 - (1 - position)^power).
 */
public class Tween
{
	public final int power;
	public final float scale;
	public float duration = 1;
	public float start;
	public float end = 1;
	public float position;

	public Tween(int power, float scale)
	{
		this.power = power;
		this.scale = scale;
	}

	public void setDuration(float duration)
	{
		this.duration = duration;
	}

	/** Sets where the run starts and moves the position back there. */
	public void setStart(float start)
	{
		this.start = start;
		this.position = start;
	}

	public void setEnd(float end)
	{
		this.end = end;
	}

	public void advance(float delta)
	{
		if (duration <= 0)
			position = end;
		else
			position = Math.min(position + delta / duration, end);
	}

	/** 0 at the start, 1 at the end. */
	public float getProgress()
	{
		if (end == start)
			return 1;
		return (position - start) / (end - start);
	}

	public float getValue()
	{
		return scale * (1 - (float)Math.pow(1 - position, power));
	}
}

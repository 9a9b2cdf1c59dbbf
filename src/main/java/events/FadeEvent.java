package events;

/**
 * The end of a fade. alpha is the level the fade reached.
 */
public class FadeEvent
{
	public float alpha;

	public FadeEvent(float alpha)
	{
		this.alpha = alpha;
	}
}

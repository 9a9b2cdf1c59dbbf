package events;

/**
 * A Callback for the end of a fade. A null event (as FadeOverlayControl sends) reads as a
 * finished fade to full.
 */
public abstract class FadeListener extends Callback
{
	public abstract boolean onFinished(FadeEvent event);

	@Override
	public void invoke(Object event)
	{
		onFinished(event instanceof FadeEvent ? (FadeEvent)event : new FadeEvent(1));
	}
}

package events;

/**
 * Something told once an event happened, with an optional event object.
 */
public abstract class Callback
{
	public abstract void invoke(Object event);
}

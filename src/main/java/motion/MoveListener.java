package motion;

/**
 * Told when a SpringMove of a ControlState reaches its target.
 */
public abstract class MoveListener
{
	public abstract void onMoveFinished(SpringMove move);
}

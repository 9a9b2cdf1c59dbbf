package motion;

import com.badlogic.gdx.math.Vector2;

/**
 * A spring pull of a control towards target: stiffness is the pull (pixels per second squared),
 * damping the distance over which it slows down before the target, and drag a constant slowing
 * (pixels per second squared).
 */
public class SpringMove
{
	public final Vector2 target = new Vector2();
	public float stiffness;
	public float damping;
	public float drag;
	public float speed;

	public void reset()
	{
		target.set(0, 0);
		stiffness = 0;
		damping = 0;
		drag = 0;
		speed = 0;
	}
}

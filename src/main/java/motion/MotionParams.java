package motion;

import com.badlogic.gdx.math.Vector2;

/**
 * One leg of a control's motion: where it goes (position, also named target) and how.
 * speed is the starting speed (pixels per second) and acceleration adds to it each second;
 * deceleration and damping are the distances over which it slows down before the target. The leg ends within arriveRadius of the target. delay
 * holds the start back; size and maxSize are kept for the emitters that fill them in.
 */
public class MotionParams
{
	public final Vector2 position = new Vector2();
	public final Vector2 target = position;
	public final Vector2 start = new Vector2();
	public float speed;
	public float acceleration;
	public float deceleration;
	public float damping;
	public float arriveRadius;
	public float size;
	public float maxSize;
	public float delay;
	public boolean active;
	/** Speed reached so far and distance covered since the leg started. */
	public float currentSpeed;
	public float travelled;

	public void reset()
	{
		position.set(0, 0);
		start.set(0, 0);
		speed = 0;
		acceleration = 0;
		deceleration = 0;
		damping = 0;
		arriveRadius = 0;
		size = 0;
		maxSize = 0;
		delay = 0;
		active = false;
		currentSpeed = 0;
		travelled = 0;
	}
}

package state;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import motion.MotionParams;
import motion.MoveListener;
import motion.SpringMove;

/**
 * The rectangle of a control and the motions that move it. Motions (MotionParams) run one after
 * the other, and so do spring moves (SpringMove). isWithinBounds steps them once per
 * frame and returns true while anything moves.
 */
public class ControlState
{
	/** x and y are the bottom-left corner. viewport, size and snapshot are the same rectangle. */
	public final Rectangle rect = new Rectangle();
	public final Rectangle viewport = rect;
	public final Rectangle size = rect;
	public final Rectangle snapshot = rect;

	/**
	 * The corner of rect as a vector (origin is the same object). It is copied from rect after
	 * each step; a change made to it between steps is copied back into rect.
	 */
	public final Vector2 position = new Vector2();
	public final Vector2 origin = position;
	private final Vector2 lastPosition = new Vector2();

	public float rotation;
	/** Heading of the last step in degrees, updated while headingEnabled is set. */
	public float angle;
	public boolean headingEnabled;
	public final Vector2 velocity = new Vector2();
	public final Color tint = new Color(Color.WHITE);

	/** time runs while playing; playing ends when the last motion ends. */
	public float time;
	public boolean playing;
	/** A looping state queues each finished motion again. */
	public boolean looping;

	private final Array<MotionParams> motions = new Array<MotionParams>();
	private final Array<SpringMove> moves = new Array<SpringMove>();
	private final Array<MoveListener> moveListeners = new Array<MoveListener>();

	// ---------------------------------------------------------------- motions

	public MotionParams newParams()
	{
		MotionParams p = new MotionParams();
		p.position.set(rect.x, rect.y);
		return p;
	}

	public MotionParams obtainParams() { return newParams(); }

	public MotionParams obtain() { return newParams(); }

	public MotionParams createMotion() { return newParams(); }

	/** Replaces whatever moves the control now with p. */
	public void animate(MotionParams p)
	{
		motions.clear();
		add(p);
	}

	public void start(MotionParams p) { animate(p); }

	public void startMotion(MotionParams p)
	{
		if (getMotion() != p)
			animate(p);
	}

	/** Queues p after the motions already waiting. */
	public void add(MotionParams p)
	{
		p.start.set(rect.x, rect.y);
		p.currentSpeed = p.speed;
		p.travelled = 0;
		motions.add(p);
		playing = true;
	}

	/** Sends the control straight to p, dropping the queued motions. */
	public void addFixedHeight(MotionParams p)
	{
		animate(p);
	}

	public void setMotion(MotionParams p)
	{
		if (p == null)
			motions.clear();
		else
			animate(p);
	}

	/** The running motion, or null when idle. */
	public MotionParams getMotion()
	{
		return motions.size > 0 ? motions.first() : null;
	}

	public MotionParams getActiveMotion() { return getMotion(); }

	public MotionParams peek() { return getMotion(); }

	public MotionParams getTarget() { return getMotion(); }

	/** Distance covered by p since it started. */
	public float getTravelled(MotionParams p)
	{
		return p.travelled;
	}

	// ---------------------------------------------------------------- springs

	public SpringMove obtainMove()
	{
		SpringMove m = new SpringMove();
		m.target.set(rect.x, rect.y);
		return m;
	}

	public void addMove(SpringMove m)
	{
		m.speed = 0;
		moves.add(m);
	}

	public void setMove(SpringMove m)
	{
		moves.clear();
		addMove(m);
	}

	public void clearMoves()
	{
		moves.clear();
	}

	public void addMoveListener(MoveListener l)
	{
		moveListeners.add(l);
	}

	public void removeMoveListener(MoveListener l)
	{
		moveListeners.removeValue(l, true);
	}

	// ---------------------------------------------------------------- queries

	public boolean isAnimating()
	{
		return motions.size > 0 || moves.size > 0;
	}

	public boolean isMoving() { return isAnimating(); }

	public boolean isPlaying() { return playing; }

	public boolean isActive() { return isAnimating(); }

	/** Stops every motion and spring; the rectangle stays where it is. */
	public void clear()
	{
		motions.clear();
		moves.clear();
		velocity.setZero();
		playing = false;
	}

	public void reset() { clear(); }

	public void invalidate() { clear(); }

	// ---------------------------------------------------------------- frame

	/** Steps the motions and springs by delta seconds; true while something moves. */
	public boolean isWithinBounds(float delta)
	{
		// a corner moved through position/origin since the last step
		if (!position.equals(lastPosition))
		{
			rect.x = position.x;
			rect.y = position.y;
		}
		float oldX = rect.x, oldY = rect.y;
		boolean moving = stepMotion(delta);
		moving |= stepMoves(delta);
		if (playing)
			time += delta;
		if (motions.size == 0)
			playing = false;

		if (delta > 0 && moving)
		{
			velocity.set((rect.x - oldX) / delta, (rect.y - oldY) / delta);
			if (headingEnabled && !velocity.isZero())
				angle = velocity.angleDeg();
		}
		else if (!moving)
			velocity.setZero();
		position.set(rect.x, rect.y);
		lastPosition.set(position);
		return moving;
	}

	private boolean stepMotion(float delta)
	{
		MotionParams p = getMotion();
		if (p == null)
			return false;
		if (p.delay > 0)
		{
			p.delay -= delta;
			return true;
		}
		p.active = true;
		float brake = p.deceleration + p.damping;
		float step = step(p.position, p.currentSpeed, brake, Math.max(p.arriveRadius, 0.5f), delta);
		p.currentSpeed += p.acceleration * delta;
		p.travelled += step;
		if (arrived)
		{
			p.active = false;
			motions.removeValue(p, true);
			if (looping)
				add(p);
		}
		return true;
	}

	private boolean stepMoves(float delta)
	{
		if (moves.size == 0)
			return false;
		SpringMove m = moves.first();
		m.speed += m.stiffness * delta;
		m.speed = Math.max(0, m.speed - m.drag * delta);
		step(m.target, Math.max(m.speed, 1), m.damping, 0.5f, delta);
		if (arrived)
		{
			moves.removeValue(m, true);
			for (int i = moveListeners.size - 1; i >= 0; i--)
				if (i < moveListeners.size)
					moveListeners.get(i).onMoveFinished(m);
		}
		return true;
	}

	private boolean arrived;

	/**
	 * Moves rect towards target at speed, slowed down over the last brake pixels, and snaps onto
	 * the target within radius. Returns the distance moved.
	 */
	private float step(Vector2 target, float speed, float brake, float radius, float delta)
	{
		float dx = target.x - rect.x, dy = target.y - rect.y;
		float dist = (float)Math.sqrt(dx * dx + dy * dy);
		// within brake pixels of the target the speed falls with the distance left
		if (brake > 0)
			speed *= Math.max(Math.min(1, dist / brake), 0.05f);
		float move = speed * delta;
		arrived = dist - move <= radius;
		if (arrived)
		{
			rect.x = target.x;
			rect.y = target.y;
			return dist;
		}
		rect.x += dx / dist * move;
		rect.y += dy / dist * move;
		return move;
	}
}

package app.util;

import com.badlogic.gdx.math.Vector2;

public class Angles {

	/** Get the angle between these two points in degrees, in the range 0 to 360. */
	public static float angleDegrees(float originX, float originY, float destX, float destY) {
		// atan2 takes y first. Negative results are shifted, giving the range 0 to 360.
		float rotation = (float) Math.toDegrees(Math.atan2(destY - originY, destX - originX));
		if (rotation < 0) {
			rotation = 360 + rotation;
		}
		return rotation;
	}

	/**
	 * Direction from point v1 to point v2, not the angle between the two vectors.
	 */
	public static float angleBetween(Vector2 v1, Vector2 v2) {
		return angleDegrees(v1.x, v1.y, v2.x, v2.y);
	}

	/** Get the angle of a Vector (so origin of 0, 0) in degrees. */
	public static float vectorAngle(float x, float y) {
		// 57.295776 is degrees per radian.
		float deg = (float) Math.atan2(y, x) * 57.295776F;
		if (deg < 0) {
			deg += 360;
		}
		return deg;
	}
}

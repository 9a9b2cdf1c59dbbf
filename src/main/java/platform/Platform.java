package platform;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;

/**
 * The platform the game is running on.
 */
public class Platform {

	/** The libGDX backend type: Desktop, Android, WebGL... */
	public static ApplicationType getApplicationType() {
		return Gdx.app.getType();
	}
}

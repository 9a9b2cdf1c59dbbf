package app.text;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Pools;

/**
 * The shared pool of Color objects.
 */
public class ColorPool
{
	public static void free(Color color)
	{
		Pools.free(color);
	}
}

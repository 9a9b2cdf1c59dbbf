package app.text;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Small batch helpers.
 */
public class BatchUtils
{
	/** Draws what the batch has collected so far. */
	public static void flush(Batch batch)
	{
		batch.flush();
	}
}

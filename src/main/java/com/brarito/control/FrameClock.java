package com.brarito.control;

import com.badlogic.gdx.Gdx;

/**
 * Counts the frames in which the controls were updated.
 */
public class FrameClock
{
	public static long frame;
	/** The graphics frame of the last update. */
	public static long lastFrameId = -1;

	/** Counts one update, once per graphics frame. */
	public static void update()
	{
		long id = Gdx.graphics != null ? Gdx.graphics.getFrameId() : frame + 1;
		if (id != lastFrameId)
		{
			lastFrameId = id;
			frame++;
		}
	}

	/** True when a graphics frame has begun that has not been counted yet. */
	public static boolean hasWaitActions()
	{
		return Gdx.graphics != null && Gdx.graphics.getFrameId() != lastFrameId;
	}
}

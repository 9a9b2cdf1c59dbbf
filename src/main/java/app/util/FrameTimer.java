package app.util;

import com.badlogic.gdx.utils.TimeUtils;

public class FrameTimer {
	public long startTime = 0;
	public long lastDelta = 0;
	public long totalTime = 0;
	public long frames = 0;
	public long smoothedDelta = 0;

    /** Get the FPS. */
    public float getFps() {
        // Returns Infinity while smoothedDelta is still 0.
        return 1 / getSmoothedDelta();
    }

	/** Get a more stable timer value. */
	public float getSmoothedDelta() {
		// Converts nanoseconds to seconds.
		return smoothedDelta / 1000000000f;
	}

	/** Get the number of frames since this timer began. */
	public long getFrames() {
		return frames;
	}

	/** Get the last delta in time. */
	public float getLastDelta() {
		return lastDelta / 1000000000f;
	}


	public void start() {
		startTime = TimeUtils.nanoTime();
	}

	/**
	 * Does not reset startTime, so each delta is measured from the last start() call.
	 */
	public float tick() {
		long endTime = TimeUtils.nanoTime();
		lastDelta = endTime - startTime;
		totalTime += lastDelta;

		// Each tick adds 1% of the new delta. Starting from 0, a steady 16 ms frame gives 0.16 ms
		// after one tick.
		smoothedDelta = (smoothedDelta * 99 + lastDelta) / 100;

		frames++;
		return getLastDelta();
	}
}

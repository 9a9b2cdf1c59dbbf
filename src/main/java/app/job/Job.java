/*
 * Holds a labelled path with a priority, urgent and cached flags and an attempt count. The
 * constructor stamps it with the current time in milliseconds, and getId returns that same stamp.
 */
package app.job;

import app.http.StringEncoder;

import com.badlogic.gdx.utils.TimeUtils;

public class Job {

	public long createdAt = TimeUtils.millis();
	public String label;
	public String path;
	public int priority;
	public int attempts;
	public boolean urgent;
	public boolean cached;

	public Job(String label, String path, int priority, boolean urgent, boolean cached) {
		this.label = label;
		this.path = path;
		this.priority = priority;
		// The count starts at one, so it already includes the first attempt; each call to
		// incrementAttempts adds one more.
		this.attempts = 1;
		this.urgent = urgent;
		this.cached = cached;
	}

	public static String sanitize(String string) {
		// Every '%' in the encoded result is replaced with '-'.
		return StringEncoder.encode(string).replace('%', '-');
	}

	public long getCreatedAt() {
		return createdAt;
	}

	/** A job is identified by the time it was created. */
	public long getId() {
		return createdAt;
	}

	public String getPath() {
		return path;
	}

	public int getPriority() {
		return priority;
	}

	public String getLabel() {
		return label;
	}

	public void incrementAttempts() {
		attempts++;
	}

	public boolean isCached() {
		return cached;
	}

	public boolean isUrgent() {
		return urgent;
	}
}

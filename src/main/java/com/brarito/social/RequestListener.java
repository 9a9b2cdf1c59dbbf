/*
 * Callback reporting a request's outcome, recipient ids and data.
 */
package com.brarito.social;

import java.util.HashSet;

public interface RequestListener {

	public enum Result {
		NONE,
		CANCELED,
		ERROR,
		SENT,
	}

	public abstract void onRequestFinished(Result result, HashSet<String> sentToIds, String data);
}

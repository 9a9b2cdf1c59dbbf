package com.brarito.control;

import com.solvetor.multiplayershared.games.GameSettings;

import app.match.MatchService;

/**
 * The quick-match request of the waiting dialog: it registers with the server for a game until
 * it is stopped (a match is ready).
 */
public class MatchSearch {

	/** The settings of the last request; null before the first and after stop. */
	public GameSettings result;
	public boolean stopped;

	public void search(GameSettings settings) {
		if (stopped) {
			return;
		}
		result = settings;
		MatchService.getInstance().getClient().registerForGame(settings);
	}

	public void stop() {
		stopped = true;
		result = null;
	}
}

package com.brarito.control;

import com.solvetor.multiplayershared.games.GameDescriptor;
import com.solvetor.multiplayershared.games.GameSettings;

import app.match.MatchService;

/**
 * The quick-match request of the waiting dialog: it registers with the server for a game until
 * it is stopped (a match is ready).
 */
public class MatchSearch {

	/** The game a search ended in; the waiting dialog clears it when it starts a new search. */
	public GameDescriptor result;
	public boolean stopped;

	public void search(GameSettings settings) {
		if (stopped) {
			return;
		}
		MatchService.getInstance().getClient().registerForGame(settings);
	}

	public void stop() {
		stopped = true;
	}
}

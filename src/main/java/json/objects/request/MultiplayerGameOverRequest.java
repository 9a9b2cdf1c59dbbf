/*
 * Request for the MultiplayerGameOver page that reports the game's players and how the game was
 * started.
 */
package json.objects.request;

import com.solvetor.multiplayershared.games.GamePlayer;
import com.solvetor.multiplayershared.games.GameStartType;

import java.util.ArrayList;
import java.util.Collection;

public class MultiplayerGameOverRequest extends BaseRequest {

	private ArrayList<GamePlayer> players;
	private GameStartType gameStartType;
	
	public MultiplayerGameOverRequest() {
	}
	
	public MultiplayerGameOverRequest(
			Collection<GamePlayer> players, GameStartType gameStartType) {
		this();
		// Copies the players into a new list, so later changes to the caller's collection are not
		// sent. A null collection throws here.
		this.players = new ArrayList<>(players);
		this.gameStartType = gameStartType;
	}

	public GameStartType getGameStartType() {
		return gameStartType;
	}

	@Override
	public String getPage() {
		return "MultiplayerGameOver";
	}

	public ArrayList<GamePlayer> getPlayers() {
		return players;
	}
}

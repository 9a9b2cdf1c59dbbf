/*
 * Abstract base for a multiplayer game client that wraps a ClientContext connection, routes each
 * incoming message by its type string to a handler, and sends requests built by creator classes.
 * The constructor installs a listener on the connection that feeds handleMessage, then calls the
 * subclass hook initialize. Shared state lives in public fields: gameState with its change time,
 * the current gameId, the players map keyed by id, invitation descriptors in games, and the flags
 * helloDone, ready and gameOver. The usual order is connect, hello on socket open, hello response,
 * registerForGame, then registered-for-game, attempt-to-start, go-to-game-screen and start-game,
 * each moving gameState forward.
 */
package com.solvetor.multiplayershared;

import app.client.ClientContext;
import socketclient.ConnectionListener;
import socketclient.SocketRequest;

import com.badlogic.gdx.utils.Array;
import com.solvetor.multiplayershared.games.GameDescriptor;
import com.solvetor.multiplayershared.games.GameSettings;
import com.solvetor.multiplayershared.games.GameStartType;
import com.solvetor.multiplayershared.games.MultiplayerGameType;
import com.solvetor.multiplayershared.messages.CompletedWordCreator;
import com.solvetor.multiplayershared.messages.DispatchLetterCreator;
import com.solvetor.multiplayershared.messages.ErrorReply;
import com.solvetor.multiplayershared.messages.InformationRequestCreator;
import com.solvetor.multiplayershared.messages.KeepAliveMessageCreator;
import com.solvetor.multiplayershared.messages.MessageHelloCreator;
import com.solvetor.multiplayershared.messages.NotInterestedCreator;
import com.solvetor.multiplayershared.messages.OnGameScreenCreator;
import com.solvetor.multiplayershared.messages.ReadyToStartCreator;
import com.solvetor.multiplayershared.messages.RegisterForGameCreator;
import com.solvetor.socketshared.messaging.guaranteed.GuaranteedChannel;
import com.solvetor.socketshared.messaging.guaranteed.GuaranteedMessage;
import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;
import com.solvetor.socketshared.messaging.guaranteed.MessageListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import json.objects.storage.User;

import util.StringUtils;

import com.badlogic.gdx.utils.TimeUtils;

import callbacks.GameCallback;
import multiplayerstate.GameSessionState;
import app.online.PlayerCounts;

import multiplayermessages.AttemptToStartMessage;
import multiplayermessages.ChatMessage;
import multiplayermessages.GameFinishedMessage;
import multiplayermessages.GameStartMessage;
import multiplayermessages.GameSyncMessage;
import multiplayermessages.InvitationMessage;
import multiplayermessages.InvitationMessageCreator;
import multiplayermessages.LetterInputMessage;
import multiplayermessages.NotificationErrorMessage;
import multiplayermessages.PlayerDisconnectMessage;
import multiplayermessages.PlayerUpdateMessage;
import multiplayermessages.RatingsMessage;
import multiplayermessages.ServerStatusMessage;
import multiplayermessages.WordMessage;

import players.OpponentPlayer;
import players.Player;
import players.PlayerSnapshots;

import messaging.MessageReceiver;
import messaging.ServerErrorMessage;

public abstract class MultiplayerClient implements MessageReceiver {
    /**
     * Cache filled lazily by getLocalPlayer and set back to null by acceptAttemptToStart and
     * clearLocalPlayer so the next lookup uses the current players map.
     */
    public Player localPlayer;
    public final ClientContext connection;

    /**
     * May be null; every use in this class checks it first.
     */
    public GameCallback listener;
    /**
     * Set by onGoToGameScreen and acceptAttemptToStart and cleared by clearGame; onPlayerUpdate
     * ignores updates carrying any other id.
     */
    public String gameId;

    public GameSettings gameSettings;
    public GameStartType gameStartType;

    public GameState gameState;
    /**
     * TimeUtils.millis() at the last setGameState call, so it also moves when the state is set to
     * the same value.
     */
    public long stateChangedAt;
    /**
     * Invitation descriptors keyed by game id, filled and pruned by onInvitation and emptied by
     * requestInvitations.
     */
    public final ConcurrentHashMap<String, GameDescriptor> games;
    /**
     * Rebuilt for each accepted start from the attempt-to-start message, holding only
     * OpponentPlayer instances.
     */
    public ConcurrentHashMap<String, OpponentPlayer> players;
    /**
     * Serialized form of players; change it through setSnapshot so onSnapshotChanged fires.
     */
    public String snapshot;
    public boolean ready;
    public boolean gameOver;

    public ConnectionState connectionState;
    public final String clientType;
    /**
     * Sent in the hello, clamped to the int range by sendHello.
     */
    public final long connectTimeout;

    public User user;
    /**
     * True only between the hello response and the next disconnect; isConnected needs it as well
     * as a live socket.
     */
    public boolean helloDone;
    public GameSessionState session;

    /**
     * TimeUtils.millis() of the last handled message, read by isTimedOut.
     */
    public long lastReceivedTime;
    /**
     * Compared with System.currentTimeMillis() in sendKeepAlive.
     */
    public long lastKeepAliveSent;
    /**
     * Starts at 0, so the first scheduleKeepAliveCheck pings as soon as TimeUtils.millis() exceeds
     * 2000.
     */
    public long lastPingTime;

	public MultiplayerClient(ClientContext connection, 
			User user, 
			String clientType,
			long connectTimeout
			) {
    	// Starting from construction time makes the first keep-alive wait a full interval.
    	this.lastKeepAliveSent = System.currentTimeMillis();
        this.players = new ConcurrentHashMap<>();
        this.gameState = GameState.NONE;
        this.connectionState = ConnectionState.CLOSED;
        this.games = new ConcurrentHashMap<>();

        this.connection = connection;
        this.user = user;
        this.clientType = clientType;
        this.connectTimeout = connectTimeout;
        
        // With a null connection no listener is installed, so no message reaches handleMessage.
        if (this.connection != null) {
        	this.connection.messageListener = new MessageListener(){
				@Override
				public void onMessage(IncomingMessage message, GuaranteedChannel channel) {
					// Any exception from a handler is printed and swallowed, so it does not
					// propagate out of the channel's onMessage call.
					try {
						handleMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
        	};
        }

        // initialize runs inside this constructor, so a subclass's own field initializers have not
        // run yet when it is called.
        initialize();
    }

    public abstract void initialize();

    // Returns the first player whose id differs from the given one
    public Player getOtherPlayer(final String id) {
        // ConcurrentHashMap iteration order is unspecified, so with more than one other player the
        // one returned is arbitrary.
        if(players != null){
        	for (Map.Entry<String, OpponentPlayer> playerEntry : players.entrySet()) {
                if (!StringUtils.equals(playerEntry.getKey(), id)){
                    return playerEntry.getValue();
                }
        	}
        }

        return null;
    }

    public Player getLocalPlayer() {
        // A null result is not cached, so a later call retries the lookup once the user appears in
        // players.
        if (localPlayer == null)
            localPlayer = getPlayer(user.getId());

        return localPlayer;
    }

    public Player getPlayer(final String id) {
        // Guarded because ConcurrentHashMap.get throws NullPointerException for a null key.
        if (id == null)
            return null;

        return players.get(id);
    }

    public Map<String, OpponentPlayer> getPlayers() {
        return players;
    }
    
    public int getLocalScore() {
        // Looks the user up afresh rather than using the cached localPlayer; yields 0 when the
        // user is not in players.
        Player localPlayer = getPlayer(user.getId());
        return localPlayer == null ? 0 : localPlayer.getRank();
    }

    public abstract boolean isPlaying();

    public void onGoToGameScreen(final GameStartMessage message) {
        // State is set before gameId, so stateChangedAt marks the switch to the game screen.
        setGameState(GameState.STARTING_GAME);
        gameId = message.getGameId();
        System.out.println("GameID + Set on goToGameScreen");
    }

    public void onAttemptToStart(final AttemptToStartMessage message) {
    	System.out.println("gameOver : false, handling start attempt");
        // When the subclass refuses, only a not-interested reply for that game is sent; state,
        // gameId and players stay unchanged.
        if (canStartGame(message))
            acceptAttemptToStart(message);
        else
            send(NotInterestedCreator.create(user.getId(), message.getGameId()));
    }

    public abstract boolean canStartGame(AttemptToStartMessage message);

    public void onHelloResponse(final GameSyncMessage message) {
        // Set before the hooks run, so isConnected can already report true inside onHelloAccepted
        // and listener.onConnected.
        helloDone = true;

        onHelloAccepted();

        if (listener != null)
            listener.onConnected();
    }
    
    public abstract void onHelloAccepted();

    public final void onInvitation(final InvitationMessage message) {
        // A cancelled invitation removes its descriptor; otherwise put replaces any descriptor
        // already stored under that game id.
        if (message.isCancelled()){
        	removeGame(message.getGameId());
        }
        else
        	games.put(message.getGameId(), new GameDescriptor(message));
    }

    public final void onPlayerUpdate(final PlayerUpdateMessage message) {
        if (!StringUtils.equals(message.getGameId(), gameId))
            return;

        // Only players already in the map are updated; entries in the message for unknown ids are
        // not added.
        for (Map.Entry<String, OpponentPlayer> entry : players.entrySet()) {
            PlayerUpdateMessage.PlayerStatusUpdate statusUpdate = message.getStatusUpdate(entry.getKey());
            entry.getValue().applyStatusUpdate(statusUpdate);
        }
    }

    public void onServerError(final ServerErrorMessage message) {
        System.out.println("Server error received " + message.getErrorCode() + message.getErrorMessage());
    }

    public boolean isTimedOut() {
        // A timeout needs 60000 ms of TimeUtils.millis() since the last message and no play in progress.
        // lastReceivedTime starts at 0, so before any message this is true once TimeUtils.millis() exceeds
        // 60000, unless playing.
        return lastReceivedTime + 60000 < TimeUtils.millis() && !isPlaying();
    }

    public abstract boolean canKeepAlive();

    public boolean isConnected() {
        return helloDone && connection.isConnected();
    }

    public boolean isReady() {
        return ready;
    }

    public void handleMessage(final IncomingMessage message) {
    	// The subclass hook runs before the timestamp update and dispatch.
    	onMessageReceived();
        System.out.println("Message Received: " + message.getType());
        // Refreshed for every message, including unknown types, which resets the isTimedOut
        // countdown.
        lastReceivedTime = TimeUtils.millis();

        final String messageType = message.getType();
        // Each type string is wrapped in its message class and passed to one handler; unknown
        // types are only logged.
        switch (messageType) {
            case "game-finished":
                onGameFinished(new GameFinishedMessage(message));
                break;
            case "start-game":
                onStartGame();
                break;
            case "registered-for-game":
                onRegistered();
                break;
            case "chat-message":
                onChatMessage(new ChatMessage(message));
                break;
            case "hello-from-client-response":
                onHelloResponse(new GameSyncMessage(message));
                break;
            case "letter":
                onLetter(new LetterInputMessage(message));
                break;
            case "re-enter-queue":
                onReEnterQueue(new PlayerDisconnectMessage(message));
                break;
            case "suggest-sync":
                onSuggestSync(new RatingsMessage(message));
                break;
            case "word":
                onWord(new WordMessage(message));
                break;
            case "server-error":
                onServerError(new ServerErrorMessage(message));
                break;
            case "error-message":
                ErrorReply error = new ErrorReply(message);
                // Returning here means onError never receives a reply with a null error type.
                if (error.getErrorType() == null) {
                    System.out.println("Error received : Unknown Error Type received");
                    return;
                }
                System.out.println("Error received : " + error.getErrorType().toString());

                onError(error);
                break;
            case "notification-error":
                onNotificationError(new NotificationErrorMessage(message));
                break;
            case "player-update":
                onPlayerUpdate(new PlayerUpdateMessage(message));
                break;
            case "go-to-game-screen":
                onGoToGameScreen(new GameStartMessage(message));
                break;
            case "attempt-to-start":
                onAttemptToStart(new AttemptToStartMessage(message));
                break;
            case "invitation":
                onInvitation(new InvitationMessage(message));
                break;
            case "server-status-update":
                // Status updates go straight to the PlayerCounts singleton with no subclass hook.
                PlayerCounts.getInstance().update(new ServerStatusMessage(message));
                break;
            default:
                System.out.println("Unknown Message Type : " + message.getType());
                break;
        }
    }

    public abstract void onMessageReceived();

    public final void acceptAttemptToStart(final AttemptToStartMessage message) {
        // The state change and gameId come first so the ready-to-start reply carries the accepted
        // game's id and the start token.
        setGameState(GameState.READY_TO_START);
        gameId = message.getGameId();
        System.out.println("GameID : Set on handleAttemptToStartGame");
        send(ReadyToStartCreator.create(user.getId(), gameId, getStartToken()));
        
        GameDescriptor game = games.get(message.getGameId());
        // Settings are taken only when the game came from a stored invitation; otherwise
        // gameSettings and gameStartType keep their previous values.
        if (game != null){
        	setGameStart(GameStartType.INVITATION, game.getSettings());
        }

        // Per-game state is reset here: the cached local player, gameOver, ready, and a new
        // session object.
        localPlayer = null;
        gameOver = false;
        ready = false;
        session = new GameSessionState();

        final Array<Player> messagePlayers = message.getPlayers();

        // Clearing first drops the previous game's players; any entry that is not an
        // OpponentPlayer is skipped.
        players.clear();
        for (final Player player : messagePlayers)
            if (player instanceof OpponentPlayer)
                players.put(player.getId(), (OpponentPlayer) player);
        // Goes through setSnapshot so the subclass is told about the new player set.
        setSnapshot(PlayerSnapshots.serialize(players));
    }
    
    public abstract String getStartToken();

    public void scheduleKeepAliveCheck() {
        // Sends at most one ping per 2000 ms of TimeUtils.millis(), however often this is called.
        if (lastPingTime + 2000 < TimeUtils.millis()) {
            sendPing();
            // Stamped after sendPing, so the next window starts once the ping has been issued.
            lastPingTime = TimeUtils.millis();
        }
    }
    
    public abstract void sendPing();

    public final void onRegistered() {
        setGameState(GameState.REGISTERED);
    }

    public abstract void onChatMessage(final ChatMessage message);
    public abstract void onWord(final WordMessage message);
    public abstract void onLetter(final LetterInputMessage message);
    public abstract void onSuggestSync(RatingsMessage message);
    public abstract void onError(final ErrorReply message);
    public abstract void onGameFinished(final GameFinishedMessage message);
    public abstract void onNotificationError(final NotificationErrorMessage message);
    public abstract void onReEnterQueue(final PlayerDisconnectMessage message);

    @Override
    public void receiveBytes(byte[] data) {
        connection.receive(data);
    }

    public abstract String getPlayerName();

    public void removeGame(final String gameId) {
        // An empty id returns before the map is touched.
        if (StringUtils.isEmpty(gameId))
            return;
        games.remove(gameId);
    }

    public abstract void onSnapshotChanged();

    public void requestInvitations() {
        // The map is emptied before asking, so only invitations that arrive afterwards through
        // onInvitation remain.
        games.clear();
        send(InformationRequestCreator.create(user.getId(), InformationRequestCreator.InformationType.INVITATIONS));
    }

    public void resendInvitations() {
        // Only descriptors whose owner is this user are sent again.
        for (final GameDescriptor descriptor : games.values())
            if (StringUtils.equals(descriptor.getOwnerId(), user.getId()))
                sendGameInvite(descriptor);
    }

    public void submitWord(final String word) {
        if (!isPlaying())
            send(CompletedWordCreator.create(gameId, user.getId(), word));

        applyWord(getLocalPlayer(), word);
    }

    public abstract void applyWord(Player player, String word);

    public void clearGame() {
        setGameState(GameState.NONE);
        gameId = null;
        System.out.println("GameID + Cancelled");
    }

    public void sendHello(final String name) {
    	// Clamps to int, so 3000000000 becomes 2147483647 while 30000 passes through unchanged.
    	int timeout = (int)(this.connectTimeout > Integer.MAX_VALUE ? Integer.MAX_VALUE : this.connectTimeout);
        send(MessageHelloCreator.create(1, user.getId(), user.getFacebookId(), getDeviceId(), name, clientType, timeout));
    }

    public abstract String getDeviceId();

    public void sendGameInvite(final GameDescriptor descriptor) {
        send(InvitationMessageCreator.create(descriptor));
    }

    public void sendKeepAlive() {
        // The subclass gate is checked before any timing.
        if (!canKeepAlive())
            return;

        // Interval is 3333 ms while in a game and 10000 ms otherwise. This uses
        // System.currentTimeMillis, not TimeUtils.millis().
        if (getGameState().isInGame()) {
            // In game, with the last send at 100000, a call at 103332 returns and a call at 103333
            // sends, because 103333 > 103333 is false.
            if (lastKeepAliveSent + 3333 > System.currentTimeMillis())
                return;
        } else {
            if (lastKeepAliveSent + 10000 > System.currentTimeMillis())
                return;
        }

        send(KeepAliveMessageCreator.create(user.getId()));
        // Stamped after the send, so each interval counts from the last message actually sent.
        lastKeepAliveSent = System.currentTimeMillis();
    }

    public void send(GuaranteedMessage message) {
        connection.send(message);
    }

    public void sendLetter(char c) {
        // The character '#' is never dispatched and never counted.
        if (c == '#')
            return;

        // While isPlaying, the letter only raises the opponent's letter count and fires
        // onLetterScored; nothing is sent.
        if (isPlaying()) {
            findOpponent().setLetterCount(findOpponent().getLetterCount() + 1);

            onLetterScored();
        } else {
            send(DispatchLetterCreator.create(gameId, user.getId(), Character.toString(c)));
        }
    }

    public abstract void onLetterScored();

    public void sendOnGameScreen() {
        send(OnGameScreenCreator.create(gameId, user.getId()));
    }

    public void setGameStart(final GameStartType gameStartType, final GameSettings gameSettings) {
        this.gameSettings = gameSettings;
        // A null start type keeps the previous one, while settings are always replaced, even by
        // null.
        if (gameStartType != null) {
            this.gameStartType = gameStartType;
        }
    }

    public void connect(final String ipAddress, final int port) {
        // Connect failure goes to listener.onConnectionFailed, a successful connect sends the
        // hello, and a close runs disconnect.
        connection.connect(ipAddress, port, new ConnectionListener() {
            @Override
            public void onConnectFailed(SocketRequest request, Throwable t) {
                if (listener != null)
                    listener.onConnectionFailed();
            }

            @Override
            public void onConnected(SocketRequest request) {
                // The hello goes out as soon as the socket opens; helloDone waits for its
                // response.
                sendHello(getPlayerName());
            }

            @Override
            public void onClosed(SocketRequest request) {
                super.onClosed(request);
                // Runs disconnect so the listener hears about the close and helloDone is reset.
                disconnect();
            }

            @Override
            public void onError(SocketRequest request, Throwable t) {
                super.onError(request, t);
            }
        });
    }

    public abstract void onClosed();

    /**
     * Final so that every snapshot change reaches onSnapshotChanged.
     */
    public final void setSnapshot(final String snapshot) {
        this.snapshot = snapshot;
        onSnapshotChanged();
    }

    public int countMyGames() {
        int count = 0;
        for (final GameDescriptor descriptor : games.values())
            if (StringUtils.equals(descriptor.getOwnerId(), user.getId()))
                count++;
        return count;
    }

    public void setGameState(GameState gameState) {
        // The timestamp is taken before the state changes.
        this.stateChangedAt = TimeUtils.millis();
        this.gameState = gameState;
    }

    public void disconnect() {
        // Only a live socket is disconnected, but the listener is notified and helloDone reset on
        // every call, so calling twice notifies twice.
        if (connection.isConnected())
            connection.disconnect();

        if (listener != null)
            listener.onDisconnected();

        helloDone = false;
    }

    public void setReady(final boolean ready) {
        this.ready = ready;
    }

    public enum ConnectionState {
        CLOSED,
        CONNECTING,
        OPEN,
        CLOSING
    }

    public enum GameState {
        NONE,                   // User isn't doing anything
        ASKED_TO_REGISTER,      // The player has sent a registration message to the server
        REGISTERED,             // Server replies to the player with confirmation
        READY_TO_START,         // The player is ready to sync and start the game
        STARTING_GAME,          // The player receives a message and switches to starting game screen
        STARTED,                // The player is currently playing
        GAME_OVER;

        /**
         * READY_TO_START counts as both pending and in game, whereas STARTING_GAME is in game but
         * not pending.
         */
        public boolean isPending() {
            switch (this) {
                case READY_TO_START:
                case ASKED_TO_REGISTER:
                case REGISTERED:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * sendKeepAlive uses this to choose the shorter 3333 ms interval.
         */
        public boolean isInGame() {
            switch (this) {
                case READY_TO_START:
                case STARTING_GAME:
                case STARTED:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * isSearching reports this, so searching lasts from registerForGame until
         * attempt-to-start.
         */
        public boolean isRegistering() {
            switch (this) {
                case ASKED_TO_REGISTER:
                case REGISTERED:
                    return true;
                default:
                    return false;
            }
        }
    }

    public GameSettings getGameSettings() {
        return gameSettings;
    }

    public void markStarted() {
        // Same effect as onStartGame, for callers not driven by a server message.
        setGameState(GameState.STARTED);
    }

    public void markGameOver() {
        // Does not touch gameState; acceptAttemptToStart sets gameOver back to false.
        gameOver = true;

        System.out.println("gameOver : true, ending game");
    }

    public void clearLocalPlayer() {
        localPlayer = null;
    }

    public String getGameId() {
        return gameId;
    }

    public final void onStartGame() {
        setGameState(GameState.STARTED);
    }

    public boolean isGameStarted() {
        return gameState == GameState.STARTED;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public GameStartType getGameStartType() {
        // Never returns null: an unset type reads as UNKNOWN.
        return gameStartType == null ? GameStartType.UNKNOWN : gameStartType;
    }

    public void registerForGame(GameSettings settings) {
        // A null settings object sends nothing and leaves the state unchanged.
        if (settings == null)
            return;

        final int playerCount = 2;
        final String userId = user.getId();
        final String language = settings.getLanguage();
        final MultiplayerGameType multiplayerGameType = MultiplayerGameType.QUICK_RAINING;
        // Registration always asks for 2 players in QUICK_RAINING, with the user's rating for that
        // type in the settings' language.
        send(RegisterForGameCreator.create(userId, language, multiplayerGameType, user.getGameTypeRating(multiplayerGameType, settings.getLanguage()), playerCount));
        // The state changes only after the request has been handed to send.
        setGameState(GameState.ASKED_TO_REGISTER);
    }

    public GameState getGameState() {
        return gameState;
    }

    public ConcurrentHashMap<String, GameDescriptor> getGames() {
        return games;
    }

    public long getStateChangedAt() {
        return stateChangedAt;
    }

    public Player findOpponent() {
        // The opponent is whichever player in the map has an id different from the local player's.
        return getOtherPlayer(getLocalPlayer().getId());
    }

    /** The same as {@link #getOtherPlayer}. */
    public Player findOtherPlayer(final String id) {
        return getOtherPlayer(id);
    }

    /** The client type given at construction, sent in the hello. */
    public String getUsername() {
        return clientType;
    }

    /** Connects again (at most every 2 s) while there is no socket. */
    public void pingIfDue() {
        // Runs only while a connection object exists without a live socket; scheduleKeepAliveCheck
        // keeps it to one ping per 2000 ms.
        if (connection != null && !connection.isConnected()) {
            scheduleKeepAliveCheck();
        }
    }

    public boolean isSearching() {
        return gameState.isRegistering();
    }

    /** Leaves any queue (onClosed) and lets the connection drain before it is closed. */
    public void beginShutdown() {
        // The subclass hook runs before the connection begins its shutdown.
        onClosed();
        connection.beginShutdown();
    }

    public int getPendingMessageCount() {
        return connection.getPendingMessageCount();
    }
}

package standin.multiplayer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.solvetor.multiplayershared.games.GameSettings;
import com.solvetor.multiplayershared.games.GameStartType;
import com.solvetor.multiplayershared.games.MultiplayerGameType;
import com.solvetor.multiplayershared.messages.MessageError;
import com.solvetor.multiplayershared.players.PlayerState;
import com.solvetor.socketshared.messaging.guaranteed.GuaranteedMessage;
import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;

import json.JsonManager;
import json.objects.storage.PlayerVsPlayerStats;

/**
 * Stands in for the game's multiplayer socket server (the one the code reaches on port 8650), for
 * tests and local play. Plain TCP on 127.0.0.1, the port from the first argument (0 picks a free
 * one). It speaks the game's own packets (app.packet.SecurePacket / PacketReader and the
 * guaranteed channel's numbering, acks and resends) with the message layouts the client's
 * multiplayermessages classes read.
 *
 * It answers hello, queues players who register, pairs two with matching settings
 * (attempt-to-start, go-to-game-screen, start-game), relays letters, words, status and chat, ends a
 * game with places when the first player's board is over (game-finished, then suggest-sync with
 * new ratings and player-versus-player stats), and stores and relays invitations. State lives in
 * memory only.
 */
public class StandInServer {

    public static final double DEFAULT_RATING = 0.06;

    public final ServerSocket serverSocket;
    public final ConcurrentHashMap<String, ServerChannel> channels = new ConcurrentHashMap<>();
    public final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    public final HashMap<String, PlayerInfo> players = new HashMap<>();
    public final ArrayList<PlayerInfo> queue = new ArrayList<>();
    public final HashMap<String, Game> games = new HashMap<>();
    public final LinkedHashMap<String, Invitation> invitations = new LinkedHashMap<>();
    public final HashMap<String, PlayerVsPlayerStats> stats = new HashMap<>();
    public int gameCount;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = new StandInServer(port);
        server.start();
        System.out.println("Multiplayer stand-in listening on 127.0.0.1:" + server.getPort());
    }

    public StandInServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void start() {
        Thread accept = new Thread(this::acceptLoop, "stand-in-accept");
        accept.start();
        timer.scheduleAtFixedRate(this::sendStatusToAll, 10, 10, TimeUnit.SECONDS);
    }

    public void stop() {
        timer.shutdownNow();
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closing
        }
        for (ServerChannel channel : channels.values()) {
            if (channel.connection != null) {
                channel.connection.close();
            }
        }
    }

    public final void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
                Thread reader = new Thread(new ServerConnection(this, socket), "stand-in-connection");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    public ServerChannel channelFor(String clientId) {
        return channels.computeIfAbsent(clientId, ServerChannel::new);
    }

    // ----- players, queue, games

    public static class PlayerInfo {
        public String id;
        public String facebookId;
        public String name;
        public String language = "en";
        public double rating = DEFAULT_RATING;
        public ServerChannel channel;
        public GameSettings queuedFor;
        public Game game;
    }

    public static class Game {
        public String id;
        public GameSettings settings;
        public GameStartType startType;
        public final ArrayList<PlayerInfo> players = new ArrayList<>();
        public final HashMap<String, Status> status = new HashMap<>();
        public String letters;
        public boolean onScreen;
        public boolean started;
        public boolean finished;
    }

    public static class Status {
        public boolean ready;
        public boolean onGameScreen;
        public int letterCount = 28;
        public int score;
        public PlayerState state = PlayerState.WAITING;
        public int rank;
    }

    public static class Invitation {
        public String gameId;
        public String ownerId;
        public final LinkedHashSet<String> invitees = new LinkedHashSet<>();
        public final LinkedHashSet<String> accepted = new LinkedHashSet<>();
        public String language;
        public MultiplayerGameType gameType;
    }

    public synchronized void handle(ServerConnection connection, IncomingMessage message) {
        String type = message.getType();
        if (type.equals("hello-from-client")) {
            onHello(connection, message);
            return;
        }
        if (type.equals("invitation")) {
            onInvitation(connection, message);
            return;
        }
        String playerId = message.readString();
        PlayerInfo player = players.get(playerId);
        if (player == null || player.channel != connection.channel) {
            // Unknown here (e.g. after a server restart): the client says hello again.
            send(connection.channel, error(MessageError.ErrorType.PLAYER_NOT_FOUND, null));
            return;
        }
        switch (type) {
            case "!":
                break;
            case "register-for-game":
                onRegister(player, message);
                break;
            case "ready-to-start":
                onReady(player, message.readString(), message.readString());
                break;
            case "not-interested":
                onNotInterested(player, message.readString());
                break;
            case "on-game-screen":
                onGameScreen(player, message.readString());
                break;
            case "dispatch-letter":
                onLetter(player, message.readString(), message.readString());
                break;
            case "word":
                onWord(player, message.readString(), message.readString());
                break;
            case "status-update":
                onStatus(player, message.readString(), message.readInt(), message.readInt(), message.readBoolean());
                break;
            case "chat-message":
                onChat(player, message.readString(), message.readInt());
                break;
            case "info-request":
                if (message.readInt() == 100) {
                    sendInvitationsOf(player);
                }
                break;
            case "accept-invitation":
                onAcceptInvitation(player, message.readString());
                break;
            default:
                System.out.println("Stand-in: unhandled message " + type);
        }
    }

    public final void onHello(ServerConnection connection, IncomingMessage message) {
        String playerId = message.readString();
        message.readInt();
        PlayerInfo player = players.get(playerId);
        if (player == null) {
            player = new PlayerInfo();
            player.id = playerId;
            players.put(playerId, player);
        }
        // The client writes its facebook id, device id, name and client type in this order.
        player.facebookId = message.readString();
        message.readString();
        player.name = message.readString();
        player.channel = connection.channel;
        send(player.channel, new GuaranteedMessage("hello-from-client-response", 1, true));
        sendStatus(player);
    }

    public final void onRegister(PlayerInfo player, IncomingMessage message) {
        String language = message.readString();
        MultiplayerGameType gameType = MultiplayerGameType.fromValue(message.readInt());
        double rating = message.readDouble();
        int playerCount = message.readCount();
        queue.remove(player);
        player.queuedFor = null;
        if (language == null || playerCount == 0) {
            // The minimal form leaves the queue.
            return;
        }
        player.language = language;
        // A player who has never played has no rating yet.
        player.rating = rating > 0 ? rating : DEFAULT_RATING;
        player.queuedFor = new GameSettings(language, gameType, playerCount);
        queue.add(player);
        send(player.channel, new GuaranteedMessage("registered-for-game", 1, true));
        sendStatus(player);
        matchQueue();
    }

    public final void matchQueue() {
        for (int i = 0; i < queue.size(); i++) {
            for (int j = i + 1; j < queue.size(); j++) {
                PlayerInfo a = queue.get(i);
                PlayerInfo b = queue.get(j);
                if (GameSettings.settingsMatch(a.queuedFor, b.queuedFor)) {
                    queue.remove(b);
                    queue.remove(a);
                    startAttempt("game-" + (++gameCount), a.queuedFor, GameStartType.AUTO_MATCH_RANKED, a, b);
                    matchQueue();
                    return;
                }
            }
        }
    }

    public final void startAttempt(String gameId, GameSettings settings, GameStartType startType, PlayerInfo... members) {
        Game game = new Game();
        game.id = gameId;
        game.settings = settings;
        game.startType = startType;
        for (PlayerInfo member : members) {
            game.players.add(member);
            game.status.put(member.id, new Status());
            member.game = game;
            member.queuedFor = null;
        }
        games.put(gameId, game);

        for (PlayerInfo member : members) {
            GuaranteedMessage message = new GuaranteedMessage("attempt-to-start", 1, true);
            message.writeString(gameId);
            message.writeString(settings.getLanguage());
            message.writeInt(settings.getGameType() == null ? 0 : settings.getGameType().getValue());
            message.writeInt(game.players.size());
            message.writeCount(game.players.size());
            for (PlayerInfo p : game.players) {
                message.writeString(p.id);
                message.writeString(p.facebookId);
                message.writeString(p.name);
                message.writeString(p.language);
                message.writeDouble(p.rating);
            }
            send(member.channel, message);
        }
    }

    public final Game gameOf(PlayerInfo player, String gameId) {
        Game game = games.get(gameId);
        if (game == null || !game.status.containsKey(player.id)) {
            send(player.channel, error(MessageError.ErrorType.GAME_NOT_FOUND, gameId));
            return null;
        }
        return game;
    }

    public final void onReady(PlayerInfo player, String gameId, String token) {
        Game game = gameOf(player, gameId);
        if (game == null) {
            return;
        }
        game.status.get(player.id).ready = true;
        game.status.get(player.id).state = PlayerState.CLIENT_READY_TO_START;
        if (game.letters == null) {
            // Both boards start from the letters of the first player to be ready.
            game.letters = token;
        }
        for (Status status : game.status.values()) {
            if (!status.ready) {
                return;
            }
        }
        for (PlayerInfo member : game.players) {
            GuaranteedMessage message = new GuaranteedMessage("go-to-game-screen", 1, true);
            message.writeString(game.id);
            message.writeString(game.letters);
            send(member.channel, message);
        }
        // The game starts once all are on the game screen, or a second after this at the latest.
        timer.schedule(() -> startGame(game), 1, TimeUnit.SECONDS);
    }

    public final void onGameScreen(PlayerInfo player, String gameId) {
        Game game = gameOf(player, gameId);
        if (game == null) {
            return;
        }
        game.status.get(player.id).onGameScreen = true;
        for (Status status : game.status.values()) {
            if (!status.onGameScreen) {
                return;
            }
        }
        startGame(game);
    }

    public final synchronized void startGame(Game game) {
        if (game.started || game.finished) {
            return;
        }
        game.started = true;
        for (PlayerInfo member : game.players) {
            game.status.get(member.id).state = PlayerState.PLAYING;
            send(member.channel, new GuaranteedMessage("start-game", 1, true));
        }
    }

    public final void onNotInterested(PlayerInfo player, String gameId) {
        Game game = games.remove(gameId);
        if (game == null) {
            return;
        }
        for (PlayerInfo member : game.players) {
            member.game = null;
            if (member != player) {
                GuaranteedMessage message = new GuaranteedMessage("re-enter-queue", 1, true);
                message.writeString(gameId);
                send(member.channel, message);
            }
        }
    }

    public final void onLetter(PlayerInfo player, String gameId, String letter) {
        Game game = gameOf(player, gameId);
        if (game == null) {
            return;
        }
        for (PlayerInfo member : game.players) {
            if (member != player) {
                GuaranteedMessage message = new GuaranteedMessage("letter", 1, true);
                message.writeString(gameId);
                message.writeString(letter);
                send(member.channel, message);
            }
        }
    }

    public final void onWord(PlayerInfo player, String gameId, String word) {
        Game game = gameOf(player, gameId);
        if (game == null) {
            return;
        }
        for (PlayerInfo member : game.players) {
            if (member != player) {
                GuaranteedMessage message = new GuaranteedMessage("word", 1, true);
                message.writeString(gameId);
                message.writeString(player.id);
                message.writeString(word);
                send(member.channel, message);
            }
        }
    }

    /** The client sends the letters on its board first, then its score. */
    public final void onStatus(PlayerInfo player, String gameId, int letterCount, int score, boolean gameOver) {
        Game game = games.get(gameId);
        if (game == null || !game.status.containsKey(player.id)) {
            return;
        }
        Status status = game.status.get(player.id);
        status.letterCount = letterCount;
        status.score = score;
        if (!game.finished) {
            if (game.started) {
                status.state = PlayerState.PLAYING;
            }
            if (gameOver) {
                finishGame(game, player);
                return;
            }
        }
        for (PlayerInfo member : game.players) {
            send(member.channel, statusMessage("player-update", game));
        }
    }

    public final GuaranteedMessage statusMessage(String name, Game game) {
        GuaranteedMessage message = new GuaranteedMessage(name, 1, true);
        message.writeString(game.id);
        message.writeCount(game.players.size());
        for (PlayerInfo member : game.players) {
            Status status = game.status.get(member.id);
            message.writeString(member.id);
            message.writeBoolean(status.ready);
            message.writeInt(status.letterCount);
            message.writeInt(status.score);
            message.writeInt(status.state.getCode());
            message.writeInt(status.rank);
        }
        return message;
    }

    /** The first player whose game is over takes the last place; the others share first. */
    public final void finishGame(Game game, PlayerInfo loser) {
        game.finished = true;
        PlayerInfo winner = null;
        for (PlayerInfo member : game.players) {
            Status status = game.status.get(member.id);
            status.state = PlayerState.GAME_OVER;
            status.rank = member == loser ? game.players.size() : 1;
            if (member != loser) {
                winner = member;
            }
            member.game = null;
            lastGames.put(member.id, game.id);
        }
        for (PlayerInfo member : game.players) {
            send(member.channel, statusMessage("game-finished", game));
        }
        games.remove(game.id);

        String gameKey = game.settings.getDisplayName();
        if (game.startType == GameStartType.AUTO_MATCH_RANKED && winner != null) {
            // Elo on the shown points (rating x 20000), K = 32.
            double winnerPoints = winner.rating * 20000.0;
            double loserPoints = loser.rating * 20000.0;
            double expected = 1.0 / (1.0 + Math.pow(10.0, (loserPoints - winnerPoints) / 400.0));
            double change = 32.0 * (1.0 - expected);
            winner.rating = (winnerPoints + change) / 20000.0;
            loser.rating = (loserPoints - change) / 20000.0;
        }

        ArrayList<String> ids = new ArrayList<>();
        for (PlayerInfo member : game.players) {
            ids.add(member.id);
        }
        java.util.Collections.sort(ids);
        String statsKey = String.join(",", ids);
        PlayerVsPlayerStats pairStats = stats.computeIfAbsent(statsKey, k -> new PlayerVsPlayerStats());
        pairStats.update(gameKey, winner == null ? null : winner.id);
        String statsJson = JsonManager.getString(pairStats);

        for (PlayerInfo member : game.players) {
            GuaranteedMessage message = new GuaranteedMessage("suggest-sync", 1, true);
            message.writeString(statsKey);
            message.writeString(statsJson);
            message.writeCount(game.players.size());
            for (PlayerInfo p : game.players) {
                message.writeString(p.id);
                message.writeCount(1);
                message.writeString(gameKey);
                message.writeDouble(p.rating);
            }
            send(member.channel, message);
        }
    }

    /** Chat goes to the others in the sender's game, running or just finished. */
    public final void onChat(PlayerInfo player, String gameId, int phrase) {
        Game game = games.get(gameId);
        for (PlayerInfo other : players.values()) {
            boolean inGame = game != null ? game.status.containsKey(other.id) : gameId != null && gameId.equals(lastGames.get(other.id));
            if (other != player && inGame) {
                GuaranteedMessage message = new GuaranteedMessage("chat-message", 1, true);
                message.writeString(player.id);
                message.writeString(gameId);
                message.writeInt(phrase);
                send(other.channel, message);
            }
        }
    }

    public final HashMap<String, String> lastGames = new HashMap<>();

    // ----- invitations

    public final void onInvitation(ServerConnection connection, IncomingMessage message) {
        String gameId = message.readString();
        String ownerId = message.readString();
        ArrayList<String> invitees = new ArrayList<>();
        int count = message.readCount();
        for (int i = 0; i < count; i++) {
            invitees.add(message.readString());
        }
        message.readInt();
        String language = message.readString();
        MultiplayerGameType gameType = MultiplayerGameType.fromValue(message.readInt());
        message.readBoolean();

        PlayerInfo sender = playerOn(connection);
        if (sender == null) {
            send(connection.channel, error(MessageError.ErrorType.PLAYER_NOT_FOUND, gameId));
            return;
        }
        Invitation invitation = invitations.get(gameId);
        if (sender.id.equals(ownerId)) {
            if (invitation == null) {
                invitation = new Invitation();
                invitation.gameId = gameId;
                invitation.ownerId = ownerId;
                invitation.accepted.add(ownerId);
                invitations.put(gameId, invitation);
            }
            invitation.invitees.addAll(invitees);
            invitation.language = language;
            invitation.gameType = gameType;
            send(sender.channel, invitationMessage(invitation, false));
            for (String invitee : invitation.invitees) {
                PlayerInfo target = players.get(invitee);
                if (target != null && target.channel != null && target.channel.connection != null) {
                    send(target.channel, invitationMessage(invitation, false));
                } else {
                    // No push service here: the owner hears the friend could not be told.
                    GuaranteedMessage notice = new GuaranteedMessage("notification-error", 1, true);
                    notice.writeString(invitee);
                    send(sender.channel, notice);
                }
            }
            return;
        }
        // Sent back by someone else: a decline.
        if (invitation == null) {
            send(sender.channel, error(MessageError.ErrorType.INVITATION_NOT_FOUND, gameId));
            return;
        }
        invitation.invitees.remove(sender.id);
        boolean over = invitation.invitees.isEmpty();
        if (over) {
            invitations.remove(gameId);
        }
        send(sender.channel, invitationMessage(invitation, true));
        PlayerInfo owner = players.get(invitation.ownerId);
        if (owner != null && owner.channel != null) {
            send(owner.channel, invitationMessage(invitation, over));
        }
    }

    public final PlayerInfo playerOn(ServerConnection connection) {
        for (PlayerInfo player : players.values()) {
            if (player.channel == connection.channel) {
                return player;
            }
        }
        return null;
    }

    public final GuaranteedMessage invitationMessage(Invitation invitation, boolean cancelled) {
        GuaranteedMessage message = new GuaranteedMessage("invitation", 1, true);
        message.writeString(invitation.gameId);
        message.writeString(invitation.ownerId);
        message.writeCount(invitation.invitees.size());
        for (String invitee : invitation.invitees) {
            message.writeString(invitee);
        }
        message.writeInt(invitation.accepted.size());
        message.writeString(invitation.language);
        message.writeInt(invitation.gameType == null ? 0 : invitation.gameType.getValue());
        message.writeBoolean(cancelled);
        return message;
    }

    public final void sendInvitationsOf(PlayerInfo player) {
        for (Invitation invitation : invitations.values()) {
            if (invitation.ownerId.equals(player.id) || invitation.invitees.contains(player.id)) {
                send(player.channel, invitationMessage(invitation, false));
            }
        }
    }

    public final void onAcceptInvitation(PlayerInfo player, String gameId) {
        Invitation invitation = invitations.get(gameId);
        if (invitation == null || !invitation.invitees.contains(player.id)) {
            send(player.channel, error(MessageError.ErrorType.INVITATION_NOT_FOUND, gameId));
            return;
        }
        invitation.accepted.add(player.id);
        if (invitation.accepted.size() < 2) {
            return;
        }
        ArrayList<PlayerInfo> members = new ArrayList<>();
        for (String id : invitation.accepted) {
            PlayerInfo member = players.get(id);
            if (member != null) {
                members.add(member);
            }
        }
        invitations.remove(gameId);
        GameSettings settings = new GameSettings(invitation.language, invitation.gameType, members.size());
        startAttempt(gameId, settings, GameStartType.INVITATION, members.toArray(new PlayerInfo[0]));
    }

    // ----- connections and status

    public synchronized void onClosed(ServerConnection connection) {
        ServerChannel channel = connection.channel;
        if (channel == null || channel.connection != connection) {
            return;
        }
        channel.connection = null;
        PlayerInfo player = playerOn(connection);
        if (player == null) {
            return;
        }
        queue.remove(player);
        player.queuedFor = null;
        final Game game = player.game;
        if (game != null && !timer.isShutdown()) {
            // A player who does not come back within 10 s loses the game.
            timer.schedule(() -> {
                synchronized (StandInServer.this) {
                    if (!game.finished && player.channel.connection == null && games.containsKey(game.id)) {
                        if (game.started) {
                            game.status.get(player.id).state = PlayerState.DISCONNECTED;
                            finishGame(game, player);
                        } else {
                            onNotInterested(player, game.id);
                        }
                    }
                }
            }, 10, TimeUnit.SECONDS);
        }
    }

    public final void sendStatusToAll() {
        synchronized (this) {
            for (PlayerInfo player : players.values()) {
                if (player.channel != null && player.channel.connection != null) {
                    sendStatus(player);
                }
            }
        }
    }

    public final void sendStatus(PlayerInfo player) {
        int online = 0;
        int playing = 0;
        for (PlayerInfo p : players.values()) {
            if (p.channel != null && p.channel.connection != null) {
                online++;
                if (p.game != null) {
                    playing++;
                }
            }
        }
        GuaranteedMessage message = new GuaranteedMessage("server-status-update", 1, false);
        message.writeInt(online);
        message.writeInt(queue.size());
        message.writeInt(playing);
        send(player.channel, message);
    }

    public final GuaranteedMessage error(MessageError.ErrorType type, String gameId) {
        GuaranteedMessage message = new GuaranteedMessage("error-message", 1, true);
        message.writeInt(type.getCode());
        message.writeString(gameId);
        return message;
    }

    public final void send(ServerChannel channel, GuaranteedMessage message) {
        if (channel != null) {
            channel.send(message);
        }
    }
}

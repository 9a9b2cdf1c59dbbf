package standin.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.badlogic.gdx.utils.Array;
import com.solvetor.multiplayershared.games.MultiplayerGameType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import json.JsonManager;
import json.objects.request.AddTokenRequest;
import json.objects.request.LoginRequest;
import json.objects.request.RemoteSettingsRequest;
import json.objects.request.SyncRequest;
import json.objects.request.WaitingPlayerNotificationRequest;
import json.objects.response.BaseResponse;
import json.objects.response.LoginResponse;
import json.objects.response.SyncResponse;
import json.objects.storage.MultiplayerSettings;
import json.objects.storage.PlayerRank;
import json.objects.storage.PlayerVsPlayerStats;
import json.objects.storage.Promotion;
import json.objects.storage.RemoteSettings;
import json.objects.storage.User;
import standin.multiplayer.StandInServer;

/**
 * Stands in for the game's HTTP JSON server (BaseRequest.URL, http://127.0.0.1:8080/ on the desktop),
 * for tests and local play. Plain JSON both ways, no encryption (the client runs with
 * PayloadCipher.encryptionEnabled false). Users, friends, ratings, gifts, tokens and
 * waiting-player requests live in memory only.
 *
 * Pages: Login, Sync, GetRemoteSettings, AddTokens, WaitingPlayerNotification (POSTed request
 * objects), and MultiplayerSetup, GetMultiplayerData, GetPlayerVsPlayerData, GetTopPlayers,
 * json/level-images.json. A Facebook access token stands for a sign-in: the server knows the
 * tokens in its token table and refuses any other with INVALID_TOKEN.
 *
 * Command line: GameServerStandIn [port] [--facebook TOKEN=ID[,Name]]... [--friends ID,ID]...
 * [--gift FBID,coins|lives,FromName]... [--promotion TYPE,YYYY-MM-DD]... [--multiplayer PORT].
 * The port defaults to 8080, 0 picks a free one. --gift puts a gift into that Facebook id's user
 * (it arrives with the next sync); --promotion serves a promotion in the remote settings from now
 * until the start of that day. --multiplayer starts the multiplayer socket stand-in in this
 * process (0 picks a free port); without it MultiplayerSetup points at 127.0.0.1:8650.
 */
public class GameServerStandIn {

	/** Access token → Facebook id, shared by all instances. */
	public static final ConcurrentHashMap<String, String> facebookTokens = new ConcurrentHashMap<>();
	/** Facebook id → display name. */
	public static final ConcurrentHashMap<String, String> facebookNames = new ConcurrentHashMap<>();

	public final HttpServer server;
	public final ArrayList<User> users = new ArrayList<>();
	public final HashMap<String, HashSet<String>> friends = new HashMap<>();
	public final ArrayList<AddTokenRequest> tokenRequests = new ArrayList<>();
	public final ArrayList<WaitingPlayerNotificationRequest> waitingRequests = new ArrayList<>();
	/** Served by GetRemoteSettings; a test may set its prices and promotions. */
	public RemoteSettings remoteSettings = new RemoteSettings();
	public StandInServer multiplayer;
	public int multiplayerPort = 8650;

	public static void main(String[] args) throws IOException {
		int port = 8080;
		int multiplayerPort = -1;
		ArrayList<String[]> friendPairs = new ArrayList<>();
		ArrayList<String[]> gifts = new ArrayList<>();
		ArrayList<Promotion> promotions = new ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--facebook")) {
				String[] entry = args[++i].split("=", 2);
				String[] idName = entry[1].split(",", 2);
				addFacebookUser(entry[0], idName[0], idName.length > 1 ? idName[1] : null);
			} else if (args[i].equals("--friends")) {
				friendPairs.add(args[++i].split(","));
			} else if (args[i].equals("--gift")) {
				gifts.add(args[++i].split(",", 3));
			} else if (args[i].equals("--promotion")) {
				String[] promotion = args[++i].split(",", 2);
				long end = LocalDate.parse(promotion[1]).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
				promotions.add(new Promotion(System.currentTimeMillis(), end, promotion[0], null));
			} else if (args[i].equals("--multiplayer")) {
				multiplayerPort = Integer.parseInt(args[++i]);
			} else {
				port = Integer.parseInt(args[i]);
			}
		}
		GameServerStandIn standIn = start(port);
		for (String[] pair : friendPairs) {
			standIn.addFriends(pair[0], pair[1]);
		}
		for (String[] gift : gifts) {
			standIn.addGift(gift[0], gift[2], gift[1].equals("lives") ? 90001 : 90002, null);
		}
		standIn.remoteSettings.promotions.addAll(promotions);
		if (multiplayerPort >= 0) {
			standIn.startMultiplayer(multiplayerPort);
			System.out.println("Multiplayer stand-in listening on 127.0.0.1:" + standIn.multiplayerPort);
		}
		System.out.println("Game server stand-in listening on http://127.0.0.1:" + standIn.getPort() + "/");
	}

	/** Starts a server on 127.0.0.1 (0 picks a free port); stop() ends it. */
	public static GameServerStandIn start(int port) throws IOException {
		GameServerStandIn standIn = new GameServerStandIn(port);
		standIn.server.start();
		return standIn;
	}

	/** Makes a token stand for a Facebook sign-in of that id; the name may be null. */
	public static void addFacebookUser(String token, String facebookId, String name) {
		facebookTokens.put(token, facebookId);
		facebookNames.put(facebookId, name != null ? name : "Player " + facebookId);
	}

	public GameServerStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		remoteSettings.addProducts(RemoteSettings.getDefaultProducts());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The base URL the client's BaseRequest.URL is set to. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		if (multiplayer != null) {
			multiplayer.stop();
		}
	}

	/** Starts the multiplayer socket stand-in in this process; MultiplayerSetup then points at it. */
	public StandInServer startMultiplayer(int port) throws IOException {
		multiplayer = new StandInServer(port);
		multiplayer.start();
		multiplayerPort = multiplayer.getPort();
		return multiplayer;
	}

	public synchronized void addFriends(String facebookIdA, String facebookIdB) {
		friends.computeIfAbsent(facebookIdA, k -> new HashSet<>()).add(facebookIdB);
		friends.computeIfAbsent(facebookIdB, k -> new HashSet<>()).add(facebookIdA);
	}

	/** Puts a gift into the stored user of that Facebook id; it arrives with the next sync. */
	public synchronized String addGift(String facebookId, String fromName, int type, String message) {
		return userForFacebook(facebookId).addGift(fromName, type, message);
	}

	public synchronized void setRating(String userId, String gameTypeKey, double rating) {
		User user = findUser(userId);
		if (user == null) {
			user = newUser(userId, null, null);
		}
		user.setGameTypeRating(gameTypeKey, rating);
	}

	public synchronized User findUser(String idOrFacebookId) {
		for (User user : users) {
			if (idOrFacebookId.equals(user.getId()) || idOrFacebookId.equals(user.getFacebookId())) {
				return user;
			}
		}
		return null;
	}

	public final User newUser(String id, String facebookId, String name) {
		User user = new User();
		user.setSystemType(User.SystemType.APP_BACK_END);
		user.setId(id);
		user.setFacebookId(facebookId);
		if (name != null) {
			user.setName(name);
			user.setFirstName(name.split(" ")[0]);
		}
		users.add(user);
		return user;
	}

	public final User userForFacebook(String facebookId) {
		for (User user : users) {
			if (facebookId.equals(user.getFacebookId())) {
				return user;
			}
		}
		return newUser(null, facebookId, facebookNames.get(facebookId));
	}

	public final void handle(HttpExchange exchange) throws IOException {
		String page = exchange.getRequestURI().getPath().substring(1);
		HashMap<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String body = readBody(exchange.getRequestBody());
		String reply;
		int status = 200;
		try {
			synchronized (this) {
				pullMultiplayerRatings();
				switch (page) {
				case "Login":
					reply = JsonManager.getString(login(JsonManager.getObject(body, LoginRequest.class)));
					break;
				case "Sync":
					reply = JsonManager.getString(sync(JsonManager.getObject(body, SyncRequest.class)));
					break;
				case "GetRemoteSettings":
					JsonManager.getObject(body, RemoteSettingsRequest.class);
					reply = "{\"request_result\":\"success\",\"settings\":" + JsonManager.getString(remoteSettings) + "}";
					break;
				case "AddTokens":
					tokenRequests.add(JsonManager.getObject(body, AddTokenRequest.class));
					reply = JsonManager.getString(new BaseResponse());
					break;
				case "WaitingPlayerNotification":
					waitingRequests.add(JsonManager.getObject(body, WaitingPlayerNotificationRequest.class));
					reply = JsonManager.getString(new BaseResponse());
					break;
				case "MultiplayerSetup":
					MultiplayerSettings settings = new MultiplayerSettings();
					settings.host = "127.0.0.1";
					settings.mainPort = multiplayerPort;
					settings.webSocketPort = multiplayerPort;
					reply = JsonManager.getString(settings);
					break;
				case "GetMultiplayerData":
					User user = findUser(query.get("id"));
					reply = JsonManager.getString(user != null ? user : newUser(query.get("id"), null, null));
					break;
				case "GetPlayerVsPlayerData":
					PlayerVsPlayerStats stats = multiplayer == null ? null : multiplayer.stats.get(query.get("id"));
					reply = JsonManager.getString(stats != null ? stats : new PlayerVsPlayerStats());
					break;
				case "GetTopPlayers":
					reply = JsonManager.getString(topPlayers(query));
					break;
				case "json/level-images.json":
					reply = "{\"level-images\":{}}";
					break;
				case "":
					reply = "{}";
					break;
				default:
					status = 404;
					reply = JsonManager.getString(new BaseResponse(BaseResponse.ResponseResult.ERROR, "No page " + page));
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			reply = JsonManager.getString(new BaseResponse(e));
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// No kept-alive connections, so a stopped server is down at once for the client.
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** A known token signs in its Facebook user, made from the client's user id on first sign-in. */
	public final LoginResponse login(LoginRequest request) {
		LoginResponse response = new LoginResponse();
		String facebookId = request.access_token == null ? null : facebookTokens.get(request.access_token);
		if (facebookId == null) {
			response.request_result = BaseResponse.ResponseResult.INVALID_TOKEN;
			response.error_message = "Unknown access token";
			return response;
		}
		User user = userForFacebook(facebookId);
		if (user.getId() == null || user.getId().isEmpty()) {
			user.setId(request.app_engine_id != null ? request.app_engine_id : util.StringUtils.generateId());
		}
		response.facebook_id = facebookId;
		response.name = user.getName();
		response.first_name = user.getFirstName();
		return response;
	}

	/**
	 * Merges the received user into the stored one and returns the merge with the user's friends;
	 * NO_SYNC_BACK returns no user.
	 */
	public final SyncResponse sync(SyncRequest request) {
		SyncResponse response = new SyncResponse();
		String facebookId = request.access_token == null ? null : facebookTokens.get(request.access_token);
		if (facebookId == null || !facebookId.equals(request.facebook_id) || request.user == null) {
			response.request_result = request.user == null ? BaseResponse.ResponseResult.ERROR : BaseResponse.ResponseResult.INVALID_TOKEN;
			return response;
		}
		User user = userForFacebook(facebookId);
		if (user.getId() == null) {
			user.setId(request.user.getId());
		}
		user.update(request.user, request.syncOption);
		// A name the player typed on the device is the one the server keeps.
		if (request.user.isNameChanged()) {
			user.setName(request.user.getName());
		}
		// Ratings are the server's; a rating it has never seen is taken from the client.
		for (Map.Entry<String, Double> rating : request.user.getGameTypeRatings().entrySet()) {
			if (!user.getGameTypeRatings().containsKey(rating.getKey())) {
				user.setGameTypeRating(rating.getKey(), rating.getValue());
			}
		}
		HashSet<String> friendIds = friends.getOrDefault(facebookId, new HashSet<>());
		user.updateFriends(friendIds);
		response.friends = new ArrayList<>();
		for (String friendId : friendIds) {
			// A friend who has never signed in has no user id yet, so is no player to list.
			if (userForFacebook(friendId).getId() != null) {
				response.friends.add(userForFacebook(friendId));
			}
		}
		if (request.syncOption != SyncRequest.SyncOption.NO_SYNC_BACK) {
			response.user = user;
		}
		return response;
	}

	/** Users with a rating for the game type and language, best first, ranked from 1. */
	public final Array<PlayerRank> topPlayers(HashMap<String, String> query) {
		String key = MultiplayerGameType.valueOf(query.get("id")).localizedKey(query.get("lang"));
		ArrayList<PlayerRank> ranks = new ArrayList<>();
		for (User user : users) {
			if (user.getGameTypeRatings().containsKey(key)) {
				// The client shows the Facebook picture of this id.
				String id = user.getFacebookId() != null ? user.getFacebookId() : user.getId();
				ranks.add(new PlayerRank(user.getName(), id, user.getGameTypeRating(key)));
			}
		}
		java.util.Collections.sort(ranks);
		int from = Integer.parseInt(query.getOrDefault("from", "-1"));
		int to = Integer.parseInt(query.getOrDefault("to", "-1"));
		Array<PlayerRank> result = new Array<>();
		for (int i = 0; i < ranks.size(); i++) {
			PlayerRank rank = ranks.get(i);
			rank.setRank(i + 1);
			if ((from < 0 || i + 1 >= from) && (to < 0 ? i < 100 : i + 1 <= to)) {
				result.add(rank);
			}
		}
		return result;
	}

	/** Takes the ratings the multiplayer stand-in keeps (by player id) into the stored users. */
	public final void pullMultiplayerRatings() {
		if (multiplayer == null) {
			return;
		}
		synchronized (multiplayer) {
			for (StandInServer.PlayerInfo player : multiplayer.players.values()) {
				User user = findUser(player.id);
				if (user == null) {
					user = newUser(player.id, player.facebookId, player.name);
				}
				user.setGameTypeRating(MultiplayerGameType.QUICK_RAINING.localizedKey(player.language), player.rating);
			}
		}
	}

	public static HashMap<String, String> parseQuery(String query) throws IOException {
		HashMap<String, String> map = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] parts = pair.split("=", 2);
				map.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
			}
		}
		return map;
	}

	public static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}
}

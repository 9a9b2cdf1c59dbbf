package multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessNet;
import com.solvetor.multiplayershared.MultiplayerClient;
import com.solvetor.multiplayershared.games.GameSettings;
import com.solvetor.multiplayershared.games.GameStartType;
import com.solvetor.multiplayershared.messages.ErrorReply;
import com.solvetor.multiplayershared.messages.StatusUpdateCreator;

import app.logging.DefaultLogger;
import json.objects.storage.User;
import multiplayermessages.*;
import players.Player;
import standin.multiplayer.StandInServer;

/**
 * Two clients (the game's MultiplayerClient over its TCP connection context) against the
 * in-process stand-in server: quick match, play, finish with places, chat, invitations, the server
 * going away.
 */
public class MultiplayerStandInTest {

    static class Client extends MultiplayerClient {
        final List<String> log = new CopyOnWriteArrayList<>();
        Client(String id) { super(new DefaultLogger(), user(id), "Desktop", 5000); }
        static User user(String id) { User u = new User(); u.setId(id); u.setName("N" + id); return u; }
        @Override public void initialize() {}
        @Override public boolean isPlaying() { return false; }
        @Override public boolean canStartGame(AttemptToStartMessage m) { log.add("attempt " + m.getGameId()); return true; }
        @Override public void onHelloAccepted() { log.add("hello"); }
        @Override public boolean canKeepAlive() { return true; }
        @Override public void onMessageReceived() {}
        @Override public String getStartToken() { return "LETTERS" + user.getId(); }
        @Override public void sendPing() {}
        @Override public void onChatMessage(ChatMessage m) { log.add("chat " + m.getPlayerId() + " " + m.getText()); }
        @Override public void onWord(WordMessage m) { log.add("word " + m.getPlayerId() + " " + m.getWord()); }
        @Override public void onLetter(LetterInputMessage m) { log.add("letter " + m.getLetter()); }
        @Override public void onSuggestSync(RatingsMessage m) { log.add("sync " + m.getStatsKey()); }
        @Override public void onError(ErrorReply m) { log.add("error " + m.getErrorType()); }
        @Override public void onGameFinished(GameFinishedMessage m) {
            for (Player p : players.values()) p.applyStatus(m.getPlayerStatus(p.getId()));
            log.add("finished");
        }
        @Override public void onNotificationError(NotificationErrorMessage m) { log.add("notification-error " + m.getUserId()); }
        @Override public void onReEnterQueue(PlayerDisconnectMessage m) { log.add("requeue"); }
        @Override public String getPlayerName() { return "N" + user.getId(); }
        @Override public void onSnapshotChanged() {}
        @Override public void applyWord(Player p, String w) { p.addWord(w, w, w.length()); }
        @Override public String getDeviceId() { return "device"; }
        @Override public void onLetterScored() {}
        @Override public void onClosed() {}
        @Override public void onGoToGameScreen(GameStartMessage m) { super.onGoToGameScreen(m); log.add("go " + m.getLetters()); }
    }

    StandInServer server;
    Client a;
    Client b;

    static void waitFor(Client c, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (String s : c.log) if (s.startsWith(text)) return;
            Thread.sleep(25);
        }
        throw new AssertionError(c.user.getId() + " never got \"" + text + "\": " + c.log);
    }

    @Before
    public void start() throws Exception {
        Gdx.net = new HeadlessNet(new HeadlessApplicationConfiguration());
        server = new StandInServer(0);
        server.start();
        a = new Client("a");
        b = new Client("b");
        a.connect("127.0.0.1", server.getPort());
        b.connect("127.0.0.1", server.getPort());
        waitFor(a, "hello");
        waitFor(b, "hello");
    }

    @After
    public void stop() {
        server.stop();
    }

    void quickMatch() throws InterruptedException {
        GameSettings settings = GameSettings.createDefault();
        a.setGameStart(GameStartType.AUTO_MATCH_RANKED, settings);
        b.setGameStart(GameStartType.AUTO_MATCH_RANKED, settings);
        a.registerForGame(settings);
        b.registerForGame(settings);
        waitFor(a, "go ");
        waitFor(b, "go ");
        for (int i = 0; i < 200 && !(a.isGameStarted() && b.isGameStarted()); i++) Thread.sleep(25);
    }

    @Test
    public void quickMatchPlaysToPlaces() throws Exception {
        quickMatch();
        assertTrue(a.isGameStarted() && b.isGameStarted());
        assertEquals(a.getGameId(), b.getGameId());
        // Both boards start from the same letters.
        assertEquals(a.log.stream().filter(s -> s.startsWith("go ")).findFirst().get(),
                b.log.stream().filter(s -> s.startsWith("go ")).findFirst().get());

        a.submitWord("HELLO");
        a.sendLetter('X');
        waitFor(b, "word a HELLO");
        waitFor(b, "letter X");

        a.send(StatusUpdateCreator.create(a.getGameId(), "a", 49, 150, true));
        waitFor(a, "finished");
        waitFor(b, "finished");
        waitFor(b, "sync");
        assertEquals(2, a.getLocalScore());
        assertEquals(1, b.getLocalScore());

        b.send(ChatMessageBuilder.create("b", b.getGameId(), 3));
        waitFor(a, "chat b 3");
    }

    @Test
    public void invitationAcceptedStartsGame() throws Exception {
        a.send(InvitationMessageCreator.create("a", "inv-1", new HashSet<>(Collections.singleton("b")), GameSettings.createDefault()));
        for (int i = 0; i < 200 && b.getGames().get("inv-1") == null; i++) Thread.sleep(25);
        assertTrue(b.getGames().containsKey("inv-1"));
        b.send(InvitationMessageCreator.accept("b", "inv-1"));
        waitFor(a, "attempt inv-1");
        waitFor(b, "go ");
        assertEquals(GameStartType.INVITATION, a.getGameStartType());
    }

    @Test
    public void invitationDeclined() throws Exception {
        a.send(InvitationMessageCreator.create("a", "inv-2", new HashSet<>(Collections.singleton("b")), GameSettings.createDefault()));
        for (int i = 0; i < 200 && (b.getGames().get("inv-2") == null || a.getGames().get("inv-2") == null); i++) Thread.sleep(25);
        b.sendGameInvite(b.getGames().get("inv-2"));
        for (int i = 0; i < 200 && a.getGames().containsKey("inv-2"); i++) Thread.sleep(25);
        assertFalse(a.getGames().containsKey("inv-2"));
    }

    @Test
    public void serverGoingAwayClosesTheConnection() throws Exception {
        quickMatch();
        server.stop();
        for (int i = 0; i < 200 && a.connection.isConnected(); i++) Thread.sleep(25);
        assertFalse(a.isConnected());
    }
}

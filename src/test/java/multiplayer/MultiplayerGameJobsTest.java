package multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.StreamSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.brarito.control.IconDialog;
import com.brarito.control.MultiplayerResultDialog;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.desktop.DesktopLauncher;
import com.brarito.milelia.screens.BaseScreen;
import com.brarito.milelia.screens.MainMenuScreen;
import com.solvetor.multiplayershared.MultiplayerChatMessage;
import com.solvetor.multiplayershared.MultiplayerClient;
import com.solvetor.multiplayershared.games.GameSettings;
import com.solvetor.multiplayershared.games.GameStartType;
import com.solvetor.multiplayershared.games.MultiplayerGameType;
import com.solvetor.multiplayershared.messages.ErrorReply;
import com.solvetor.multiplayershared.messages.StatusUpdateCreator;

import app.device.PreferenceSettings;
import app.logging.DefaultLogger;
import app.screens.GameScreen;
import app.screens.MultiplayerMenuScreen;
import json.objects.storage.User;
import milelia.multiplayer.MileLiaMultiplayerClient;
import multiplayermessages.*;
import players.Player;
import standin.http.GameServerStandIn;
import testsupport.HeadlessGame;

/**
 * Two-player jobs (issue 10): the desktop game, through its own MileLiaMultiplayerClient and
 * screens, against the in-process stand-ins; the second player is a plain MultiplayerClient.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MultiplayerGameJobsTest {

    /** The second player: the shared client with every callback logged. */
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
        @Override public void onGameFinished(GameFinishedMessage m) { log.add("finished"); }
        @Override public void onNotificationError(NotificationErrorMessage m) { log.add("notification-error " + m.getUserId()); }
        @Override public void onReEnterQueue(PlayerDisconnectMessage m) { log.add("requeue"); }
        @Override public String getPlayerName() { return "N" + user.getId(); }
        @Override public void onSnapshotChanged() {}
        @Override public void applyWord(Player p, String w) { p.addWord(w, w, w.length()); }
        @Override public String getDeviceId() { return "device-" + user.getId(); }
        @Override public void onLetterScored() {}
        @Override public void onClosed() {}
        @Override public void onGoToGameScreen(GameStartMessage m) { super.onGoToGameScreen(m); log.add("go " + m.getLetters()); }
    }

    static GameServerStandIn server;
    static MileLiaGame game;
    static Client b;

    @BeforeClass
    public static void startServersAndGame() throws Exception {
        server = GameServerStandIn.start(0);
        // Desktop with a server address set is the "test server": the game connects to its host on 8650.
        server.startMultiplayer(8650);
        System.setProperty("milelia.server", server.getUrl());
        MileLiaMultiplayerClient.disposeInstance();
        game = DesktopLauncher.createGame();
        HeadlessGame.start(game, 540, 960);
        assertTrue(HeadlessGame.waitUntil(() -> game.getScreen() instanceof MainMenuScreen, 60000));
        HeadlessGame.run(() -> {
            PreferenceSettings.setLanguage("en");
            MileLiaGame.getDictionary().setLanguage("en");
        });
        assertTrue(HeadlessGame.waitUntil(() -> MileLiaGame.getLanguageManager().isReady(), 30000));
        b = new Client("second-player");
        b.connect("127.0.0.1", server.multiplayerPort);
        waitFor(b, "hello");
    }

    @AfterClass
    public static void stop() throws Exception {
        try {
            HeadlessGame.run(MileLiaMultiplayerClient::disposeInstance);
        } finally {
            HeadlessGame.stop();
            server.stop();
        }
    }

    static void waitFor(Client c, String text) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (String s : c.log) if (s.startsWith(text)) return;
            Thread.sleep(25);
        }
        throw new AssertionError("never got \"" + text + "\": " + c.log);
    }

    static MileLiaMultiplayerClient client() { return MileLiaMultiplayerClient.getInstance(); }

    static GameScreen gameScreen() { return (GameScreen) MileLiaGame.getCurrentGameScreen(); }

    static void toMultiplayerMenu() throws Exception {
        HeadlessGame.run(() -> MileLiaGame.getCurrentGameScreen().transitionTo(new MultiplayerMenuScreen()));
        assertTrue(HeadlessGame.waitUntil(() -> game.getScreen() instanceof MultiplayerMenuScreen
                && MileLiaGame.getCurrentGameScreen().getTransitionState() == BaseScreen.TransitionState.NONE, 20000));
    }

    /** Two Player on the main menu, then Quick Match against the second player, to the game screen. */
    static void quickMatch() throws Exception {
        b.log.clear();
        if (HeadlessGame.call(() -> game.getScreen() instanceof GameScreen)) {
            toMultiplayerMenu();
        }
        if (!HeadlessGame.call(() -> game.getScreen() instanceof MultiplayerMenuScreen)) {
            HeadlessGame.run(() -> ((MainMenuScreen) game.getScreen()).twoPlayerButton.notifyReleased());
            boolean ok = HeadlessGame.waitUntil(() -> game.getScreen() instanceof MultiplayerMenuScreen
                    && MileLiaGame.getCurrentGameScreen().getTransitionState() == BaseScreen.TransitionState.NONE, 20000);
            assertTrue("Two Player opens the multiplayer menu", ok);
        }
        GameSettings settings = new GameSettings(PreferenceSettings.getLanguage(), MultiplayerGameType.QUICK_RAINING, 2);
        b.setGameStart(GameStartType.AUTO_MATCH_RANKED, settings);
        b.registerForGame(settings);
        HeadlessGame.run(() -> ((MultiplayerMenuScreen) game.getScreen()).quickMatchButton.notifyReleased());
        waitFor(b, "go ");
        assertTrue("the game reaches its game screen",
                HeadlessGame.waitUntil(() -> MileLiaGame.getCurrentGameScreen() instanceof GameScreen, 20000));
    }

    @Test
    public void a_quickMatchPlaysToPlacesAndChatReachesTheResult() throws Exception {
        quickMatch();
        String letters = b.log.stream().filter(s -> s.startsWith("go ")).findFirst().get().substring(3);
        assertEquals("both boards start from the same letters", letters, client().letterSequence);
        for (int i = 0; i < 400 && !b.isGameStarted(); i++) Thread.sleep(25);
        assertEquals(b.getGameId(), client().getGameId());

        b.submitWord("HOUSE");
        assertTrue("the word crosses over", HeadlessGame.waitUntil(
                () -> client().getPlayer("second-player").getScore() > 0, 10000));
        HeadlessGame.run(() -> client().removeLetter('E'));
        waitFor(b, "letter E");

        b.send(StatusUpdateCreator.create(b.getGameId(), "second-player", 49, 150, true));
        waitFor(b, "finished");
        assertTrue("the game ends with the result dialog", HeadlessGame.waitUntil(
                () -> client().chatPanel != null, 20000));
        assertEquals(1, (int) HeadlessGame.call(() -> client().getLocalPlayer().getRank()));
        assertEquals(2, (int) HeadlessGame.call(() -> client().getPlayer("second-player").getRank()));

        b.send(ChatMessageBuilder.create("second-player", b.getGameId(), MultiplayerChatMessage.values()[1].getIndex()));
        MultiplayerResultDialog result = client().chatPanel;
        assertTrue("the chat phrase shows in the result dialog", HeadlessGame.waitUntil(
                () -> result.rightChat != null && result.rightChat.chatMessage == MultiplayerChatMessage.values()[1], 10000));
    }

    @Test
    public void b_anInvitationAcceptedStartsTheGameAndADeclineWithdrawsIt() throws Exception {
        toMultiplayerMenu();
        String me = HeadlessGame.call(() -> MileLiaGame.getUserManager().getCurrentUser().getId());
        GameSettings settings = new GameSettings("en", MultiplayerGameType.QUICK_RAINING, 2);
        b.log.clear();
        b.send(InvitationMessageCreator.create("second-player", "inv-1", new HashSet<>(Collections.singleton(me)), settings));
        assertTrue(HeadlessGame.waitUntil(() -> client().getGames().containsKey("inv-1"), 10000));
        HeadlessGame.run(() -> client().acceptInvitation(client().getGames().get("inv-1")));
        waitFor(b, "go ");
        assertTrue("the invited game reaches its game screen", HeadlessGame.waitUntil(
                () -> MileLiaGame.getCurrentGameScreen() instanceof GameScreen, 20000));
        assertEquals(GameStartType.INVITATION, client().getGameStartType());

        toMultiplayerMenu();
        b.send(InvitationMessageCreator.create("second-player", "inv-2", new HashSet<>(Collections.singleton(me)), settings));
        assertTrue(HeadlessGame.waitUntil(() -> client().getGames().containsKey("inv-2"), 10000));
        for (int i = 0; i < 200 && !b.getGames().containsKey("inv-2"); i++) Thread.sleep(25);
        assertTrue(b.getGames().containsKey("inv-2"));
        HeadlessGame.run(() -> client().declineInvitation(client().getGames().get("inv-2")));
        for (int i = 0; i < 200 && b.getGames().containsKey("inv-2"); i++) Thread.sleep(25);
        assertFalse("the inviter drops the declined invitation", b.getGames().containsKey("inv-2"));
    }

    @Test
    public void c_theTutorialPlaysAMultiplayerLevelWithoutTheServer() throws Exception {
        toMultiplayerMenu();
        HeadlessGame.run(() -> ((MultiplayerMenuScreen) game.getScreen()).backButton2.notifyReleased());
        assertTrue(HeadlessGame.waitUntil(() -> MileLiaGame.getCurrentGameScreen() instanceof GameScreen, 20000));
        assertTrue("the local game runs the opponent", HeadlessGame.call(() -> client().isPlaying()));
    }

    @Test
    public void d_theServerGoingAwayMidGameShowsConnectionLost() throws Exception {
        quickMatch();
        server.multiplayer.stop();
        assertTrue(HeadlessGame.waitUntil(() -> !client().isConnected(), 10000));
        // No message arrives any more; stand for the 60 s of silence the grid waits for.
        HeadlessGame.run(() -> client().lastReceivedTime = 0);
        String lost = MileLiaGame.getString("Network_Error_Connection_lost");
        assertTrue("the connection-lost error shows", HeadlessGame.waitUntil(() -> gameScreen().letterGrid.multiplayerFinished
                && StreamSupport.stream(gameScreen().getControls().spliterator(), false).anyMatch(
                        c -> c instanceof IconDialog && lost.equals(((IconDialog) c).message)), 20000));
    }
}

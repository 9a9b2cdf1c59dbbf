/*
 * Plays two-player matches end to end. The headless desktop game plays one side through
 * MileLiaMultiplayerClient and its screens, and Client, a MultiplayerClient that logs each
 * callback as a line of text, plays the other; both talk to the multiplayer socket of the same
 * local server. startServersAndGame sets everything up once, and the tests run in name order
 * because they share the game, the server and b; quickMatch and toMultiplayerMenu therefore start
 * by moving the game from wherever the last test left it. The game's side is read and driven only
 * inside HeadlessGame.call and run, and the second player's side is checked by waitFor, which
 * polls its log for a prefix.
 */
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
import com.brarito.control.InvitationsPanel;
import com.brarito.control.MultiplayerResultDialog;
import com.brarito.letterGrid.LetterBlock;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.milelia.LayoutManager;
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

import app.control.PlayerRowControl;
import app.device.PreferenceSettings;
import app.logging.SocketClientContext;
import app.screens.GameScreen;
import app.screens.InviteFriendsScreen;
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
        /**
         * Callbacks may add lines while the test thread scans the list, which a copy-on-write list
         * allows without locking.
         */
        final List<String> log = new CopyOnWriteArrayList<>();
        /**
         * Each instance gets a user built from its id and named N plus that id.
         */
        Client(String id) { super(new SocketClientContext(), user(id), "Desktop", 5000); }
        static User user(String id) { User u = new User(); u.setId(id); u.setName("N" + id); return u; }
        @Override public void initialize() {}
        @Override public boolean isPlaying() { return false; }
        /**
         * Accepts every start attempt and logs its game id.
         */
        @Override public boolean canStartGame(AttemptToStartMessage m) { log.add("attempt " + m.getGameId()); return true; }
        @Override public void onHelloAccepted() { log.add("hello"); }
        @Override public boolean canKeepAlive() { return true; }
        @Override public void onMessageReceived() {}
        /**
         * A fixed token of 50 characters, HOUSE repeated ten times.
         */
        @Override public String getStartToken() { return "HOUSE".repeat(10); }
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
        /**
         * Passes the word twice and its length to the player's addWord.
         */
        @Override public void applyWord(Player p, String w) { p.addWord(w, w, w.length()); }
        @Override public String getDeviceId() { return "device-" + user.getId(); }
        @Override public void onLetterScored() {}
        @Override public void onClosed() {}
        /**
         * Runs the shared start handling first, then logs the letters after "go "; quickMatch
         * waits for that line and the first test reads the start letters from it.
         */
        @Override public void onGoToGameScreen(GameStartMessage m) { super.onGoToGameScreen(m); log.add("go " + m.getLetters()); }
    }

    /**
     * Shared by every test: created in startServersAndGame and stopped in stop.
     */
    static GameServerStandIn server;
    static MileLiaGame game;
    static Client b;

    @BeforeClass
    public static void startServersAndGame() throws Exception {
        server = GameServerStandIn.start(0);
        // Desktop with a server address set is the "test server": the game connects to its host on 8650.
        server.startMultiplayer(8650);
        // The server address is set before createGame, so the game it builds uses this server.
        System.setProperty("milelia.server", server.getUrl());
        // Disposes any client left over, so a new instance is made for this game.
        MileLiaMultiplayerClient.disposeInstance();
        game = DesktopLauncher.createGame();
        HeadlessGame.start(game, 540, 960);
        assertTrue(HeadlessGame.waitUntil(() -> game.getScreen() instanceof MainMenuScreen, 60000));
        // Forces English in both the preferences and the dictionary; the wait then lets the
        // language manager finish loading before any match, whose settings use
        // PreferenceSettings.getLanguage().
        HeadlessGame.run(() -> {
            PreferenceSettings.setLanguage("en");
            MileLiaGame.getDictionary().setLanguage("en");
        });
        assertTrue(HeadlessGame.waitUntil(() -> MileLiaGame.getLanguageManager().isReady(), 30000));
        b = new Client("second-player");
        // b connects to the multiplayer port and must see hello before any test relies on it.
        b.connect("127.0.0.1", server.multiplayerPort);
        waitFor(b, "hello");
    }

    @AfterClass
    public static void stop() throws Exception {
        // The multiplayer client is disposed on the game's thread, and finally still stops the
        // game and the server if that fails.
        try {
            HeadlessGame.run(MileLiaMultiplayerClient::disposeInstance);
        } finally {
            HeadlessGame.stop();
            server.stop();
        }
    }

    /** A bound for each wait: generous, as the machine may be busy. */
    static final long BOUND = 60000;

    /**
     * Passes once any log line starts with text, and the failure message prints the whole log;
     * with prefix matching, "go " accepts any start letters while "letter E" accepts only that
     * letter.
     */
    static void waitFor(Client c, String text) throws Exception {
        assertTrue("never got \"" + text + "\": " + c.log, HeadlessGame.waitUntil(
                () -> c.log.stream().anyMatch(s -> s.startsWith(text)), BOUND));
    }

    /** The letters on the game's board, sorted. */
    static String boardLetters() throws Exception {
        // Reads the 7 by 7 board on the game's thread, column by column, collecting each bubble's
        // label, then sorts them so the result can be compared with start letters no matter where
        // each one landed.
        return HeadlessGame.call(() -> {
            StringBuilder letters = new StringBuilder();
            for (int col = 0; col < 7; col++)
                for (int row = 0; row < 7; row++)
                    if (gameScreen().letterGrid.board.get(col).get(row).hasBubble())
                        letters.append(gameScreen().letterGrid.board.get(col).get(row).bubble.label);
            return sorted(letters.toString());
        });
    }

    /**
     * Sorts by char value, so "CAT" becomes "ACT".
     */
    static String sorted(String letters) {
        char[] chars = letters.toCharArray();
        java.util.Arrays.sort(chars);
        return new String(chars);
    }

    static MileLiaMultiplayerClient client() { return MileLiaMultiplayerClient.getInstance(); }

    /**
     * Casts the current screen, so it throws ClassCastException when no game is showing.
     */
    static GameScreen gameScreen() { return (GameScreen) MileLiaGame.getCurrentGameScreen(); }

    static void toMultiplayerMenu() throws Exception {
        // Waits for both the screen swap and the end of its transition before the caller presses
        // any of the menu's buttons.
        HeadlessGame.run(() -> MileLiaGame.getCurrentGameScreen().transitionTo(new MultiplayerMenuScreen()));
        assertTrue(HeadlessGame.waitUntil(() -> game.getScreen() instanceof MultiplayerMenuScreen
                && MileLiaGame.getCurrentGameScreen().getTransitionState() == BaseScreen.TransitionState.NONE, BOUND));
    }

    /** Two Player on the main menu, then Quick Match against the second player, to the game screen. */
    static void quickMatch() throws Exception {
        // Clearing the log makes waitFor(b, "go ") match only this match's start.
        b.log.clear();
        // From a game screen it goes back to the multiplayer menu first; from the main menu it
        // presses Two Player; already on the multiplayer menu it goes straight on.
        if (HeadlessGame.call(() -> game.getScreen() instanceof GameScreen)) {
            toMultiplayerMenu();
        }
        if (!HeadlessGame.call(() -> game.getScreen() instanceof MultiplayerMenuScreen)) {
            HeadlessGame.run(() -> ((MainMenuScreen) game.getScreen()).twoPlayerButton.notifyReleased());
            boolean ok = HeadlessGame.waitUntil(() -> game.getScreen() instanceof MultiplayerMenuScreen
                    && MileLiaGame.getCurrentGameScreen().getTransitionState() == BaseScreen.TransitionState.NONE, BOUND);
            assertTrue("Two Player opens the multiplayer menu", ok);
        }
        // b registers for a ranked auto-match QUICK_RAINING game in the game's language before the
        // game presses Quick Match, so the server can pair the two players.
        GameSettings settings = new GameSettings(PreferenceSettings.getLanguage(), MultiplayerGameType.QUICK_RAINING, 2);
        b.setGameStart(GameStartType.AUTO_MATCH_RANKED, settings);
        b.registerForGame(settings);
        HeadlessGame.run(() -> ((MultiplayerMenuScreen) game.getScreen()).quickMatchButton.notifyReleased());
        waitFor(b, "go ");
        assertTrue("the game reaches its game screen",
                HeadlessGame.waitUntil(() -> MileLiaGame.getCurrentGameScreen() instanceof GameScreen, BOUND));
    }

    @Test
    public void a_quickMatchPlaysToPlacesAndChatReachesTheResult() throws Exception {
        quickMatch();
        // Drops the three-character "go " prefix to leave the shared start letters.
        String letters = b.log.stream().filter(s -> s.startsWith("go ")).findFirst().get().substring(3);
        assertEquals("both boards start from the same letters", letters, client().letterSequence);
        assertTrue(HeadlessGame.waitUntil(() -> b.isGameStarted(), BOUND));
        assertEquals(b.getGameId(), client().getGameId());
        HeadlessGame.run(() -> gameScreen().letterGrid.matchmakingScreen.readyButton.notifyReleased());
        assertTrue("I'm Ready: the board fills its first four rows", HeadlessGame.waitUntil(
                () -> gameScreen().letterGrid.countLetterBubbles() == 28 && !gameScreen().letterGrid.blankMode, BOUND));
        assertEquals("from the shared start letters", sorted(letters.substring(0, 28)), boardLetters());

        // One letter from b must add a 29th bubble without ending the round.
        b.sendLetter('Q');
        assertTrue("the opponent's letter drops onto the board", HeadlessGame.waitUntil(
                () -> gameScreen().letterGrid.countLetterBubbles() == 29, BOUND));
        assertFalse("and the game goes on", HeadlessGame.call(() -> gameScreen().letterGrid.isRoundEnded()));
        // HOUSE must arrive on the game's side as b's best word.
        b.submitWord("HOUSE");
        assertTrue("the word crosses over", HeadlessGame.waitUntil(
                () -> client().getPlayer("second-player").getBestWord() != null, BOUND));
        // Removing E on the game's side must reach b, which then logs letter E.
        HeadlessGame.run(() -> client().removeLetter('E'));
        waitFor(b, "letter E");

        // After this status update from b the server finishes the game; the game must open its
        // result dialog as chatPanel, ranking itself 1 and b 2.
        b.send(StatusUpdateCreator.create(b.getGameId(), "second-player", 49, 150, true));
        waitFor(b, "finished");
        assertTrue("the game ends with the result dialog", HeadlessGame.waitUntil(
                () -> client().chatPanel != null, BOUND));
        assertEquals(1, (int) HeadlessGame.call(() -> client().getLocalPlayer().getRank()));
        assertEquals(2, (int) HeadlessGame.call(() -> client().getPlayer("second-player").getRank()));

        // b sends the second chat phrase by index, and it must show as the result dialog's
        // rightChat.
        b.send(ChatMessageBuilder.create("second-player", b.getGameId(), MultiplayerChatMessage.values()[1].getIndex()));
        MultiplayerResultDialog result = client().chatPanel;
        assertTrue("the chat phrase shows in the result dialog", HeadlessGame.waitUntil(
                () -> result.rightChat != null && result.rightChat.chatMessage == MultiplayerChatMessage.values()[1], BOUND));
    }

    /** Sends an invitation from the second player; it shows as a row with Accept and Decline in the panel. */
    static PlayerRowControl invitationRow(String gameId) throws Exception {
        // Invitations are listed on InviteFriendsScreen, so the game goes there first; the
        // invitation is then addressed to the game's current user id.
        HeadlessGame.run(() -> MileLiaGame.getCurrentGameScreen().transitionTo(new InviteFriendsScreen(null)));
        assertTrue(HeadlessGame.waitUntil(() -> game.getScreen() instanceof InviteFriendsScreen
                && MileLiaGame.getCurrentGameScreen().getTransitionState() == BaseScreen.TransitionState.NONE, BOUND));
        String me = HeadlessGame.call(() -> MileLiaGame.getSocialCache().getCurrentUser().getId());
        b.send(InvitationMessageCreator.create("second-player", gameId, new HashSet<>(Collections.singleton(me)),
                new GameSettings("en", MultiplayerGameType.QUICK_RAINING, 2)));
        InvitationsPanel panel = ((InviteFriendsScreen) game.getScreen()).friendsPanel;
        // Waits for exactly one row for this game id whose declineButton sits above the panel's
        // bottom and whose acceptButton ends below its top, so a press acts on a row that is laid
        // out.
        assertTrue("the invitation's row and its buttons are placed in the panel", HeadlessGame.waitUntil(
                () -> panel.inviteButtons.size == 1 && panel.inviteButtons.get(0).match.getGameId().equals(gameId)
                && panel.inviteButtons.get(0).declineButton.getY() > panel.getY()
                && panel.inviteButtons.get(0).acceptButton.getTop() < panel.getTop(), BOUND));
        return panel.inviteButtons.get(0);
    }

    @Test
    public void b_anInvitationAcceptedStartsTheGameAndADeclineWithdrawsIt() throws Exception {
        b.log.clear();
        PlayerRowControl row = invitationRow("inv-1");
        // Accepting inv-1 must start a game whose start type is INVITATION.
        HeadlessGame.run(() -> row.acceptButton.notifyReleased());
        waitFor(b, "go ");
        assertTrue("the invited game reaches its game screen", HeadlessGame.waitUntil(
                () -> MileLiaGame.getCurrentGameScreen() instanceof GameScreen, BOUND));
        assertEquals(GameStartType.INVITATION, client().getGameStartType());

        PlayerRowControl declined = invitationRow("inv-2");
        // Waits until b holds inv-2, so the decline has an invitation to withdraw on both sides.
        assertTrue(HeadlessGame.waitUntil(() -> b.getGames().containsKey("inv-2"), BOUND));
        HeadlessGame.run(() -> declined.declineButton.notifyReleased());
        InvitationsPanel panel = ((InviteFriendsScreen) game.getScreen()).friendsPanel;
        // Declining must remove the row here and make b drop inv-2.
        assertTrue("the row goes away", HeadlessGame.waitUntil(() -> panel.inviteButtons.size == 0, BOUND));
        assertTrue("the inviter drops the declined invitation", HeadlessGame.waitUntil(
                () -> !b.getGames().containsKey("inv-2"), BOUND));
    }

    @Test
    public void c_aBoardTheOpponentFillsEndsTheMatchWithItsPlayerSecond() throws Exception {
        // Leaves any game screen from earlier tests before matching.
        toMultiplayerMenu();
        quickMatch();
        assertTrue(HeadlessGame.waitUntil(() -> b.isGameStarted(), BOUND));
        HeadlessGame.run(() -> gameScreen().letterGrid.matchmakingScreen.readyButton.notifyReleased());
        LetterGridControl grid = HeadlessGame.call(() -> gameScreen().letterGrid);
        assertTrue(HeadlessGame.waitUntil(() -> grid.countLetterBubbles() == 28 && !grid.blankMode, BOUND));
        // The current result dialog is kept so the wait below can tell a new dialog from one left
        // by an earlier match.
        MultiplayerResultDialog before = client().chatPanel;
        // CAT written on the bottom row and traced through the screen's own handlers: its A goes to
        // the opponent, its C and T drop back, so 22 letters from the opponent fill the board.
        assertTrue(HeadlessGame.waitUntil(() -> !grid.isInputBlocked(0) && !grid.isAnimating(), BOUND));
        // On the game's thread each of the first three blocks of row 0 gets a letter of CAT, and a
        // touch that starts on C, drags over each bubble centre (y flipped to count from the top)
        // and lifts on T traces the word as a player's swipe would.
        HeadlessGame.run(() -> {
            int x = 0, y = 0;
            for (int k = 0; k < 3; k++) {
                LetterBlock block = grid.board.get(k).get(0);
                block.setLetter("CAT".charAt(k));
                x = (int) block.bubble.center.x;
                y = (int) (LayoutManager.getHeight() - block.bubble.center.y);
                if (k == 0) grid.gameScreen.touchDown(x, y, 0, 0);
                grid.gameScreen.touchDragged(x, y, 0);
            }
            grid.gameScreen.touchUp(x, y, 0, 0);
        });
        // b logging letter A shows the word was taken and its A sent on.
        waitFor(b, "letter A");
        // A time scale of 10 speeds the grid's animations, so the letters dropped next settle
        // within the bound.
        HeadlessGame.run(() -> grid.timeScale = 10f);
        for (int i = 0; i < 22; i++) b.sendLetter('E');
        waitFor(b, "finished");
        assertTrue("the full board ends the match with the result dialog", HeadlessGame.waitUntil(
                () -> client().chatPanel != null && client().chatPanel != before, BOUND));
        // Filling the board loses the match: the game ranks 2 and b ranks 1.
        assertEquals(2, (int) HeadlessGame.call(() -> client().getLocalPlayer().getRank()));
        assertEquals(1, (int) HeadlessGame.call(() -> client().getPlayer("second-player").getRank()));
    }

    @Test
    public void c_cancelWhileSearchingLeavesTheQueue() throws Exception {
        toMultiplayerMenu();
        String me = HeadlessGame.call(() -> MileLiaGame.getSocialCache().getCurrentUser().getId());
        // With no partner registered, Quick Match leaves the client in REGISTERED, waiting in the
        // server's queue.
        HeadlessGame.run(() -> ((MultiplayerMenuScreen) game.getScreen()).quickMatchButton.notifyReleased());
        assertTrue("Quick Match queues the player", HeadlessGame.waitUntil(
                () -> client().getGameState() == MultiplayerClient.GameState.REGISTERED, BOUND));
        HeadlessGame.run(() -> ((MultiplayerMenuScreen) game.getScreen()).matchmakingDialog.cancelButton.notifyReleased());
        // Reads the queue while holding server.multiplayer's monitor, and passes once no queued
        // entry has this player's id.
        assertTrue("Cancel takes the player out of the server's queue", HeadlessGame.waitUntil(() -> {
            synchronized (server.multiplayer) {
                return server.multiplayer.queue.stream().noneMatch(p -> p.id.equals(me));
            }
        }, BOUND));
    }

    @Test
    public void c_theTutorialPlaysAMultiplayerLevelWithoutTheServer() throws Exception {
        toMultiplayerMenu();
        // The tutorial needs no server: the local client must report that it is playing and the
        // board must reach at least 28 bubbles.
        HeadlessGame.run(() -> ((MultiplayerMenuScreen) game.getScreen()).tutorialButton.notifyReleased());
        assertTrue(HeadlessGame.waitUntil(() -> MileLiaGame.getCurrentGameScreen() instanceof GameScreen, BOUND));
        assertTrue("the local game runs the opponent", HeadlessGame.call(() -> client().isPlaying()));
        assertTrue("its board fills", HeadlessGame.waitUntil(() -> gameScreen().letterGrid.countLetterBubbles() >= 28, BOUND));
    }

    @Test
    public void d_theServerGoingAwayMidGameShowsConnectionLost() throws Exception {
        quickMatch();
        // Only the multiplayer server is stopped, and the wait confirms the game's client has seen
        // the connection drop.
        server.multiplayer.stop();
        assertTrue(HeadlessGame.waitUntil(() -> !client().isConnected(), BOUND));
        // No message arrives any more; stand for the 60 s of silence the grid waits for.
        HeadlessGame.run(() -> client().lastReceivedTime = 0);
        // The message is read from the game's own strings, so the check follows the current
        // language; the match must be marked finished and an IconDialog showing exactly that
        // message must be among the screen's controls.
        String lost = MileLiaGame.getString("Network_Error_Connection_lost");
        assertTrue("the connection-lost error shows", HeadlessGame.waitUntil(() -> gameScreen().letterGrid.multiplayerFinished
                && StreamSupport.stream(gameScreen().getControls().spliterator(), false).anyMatch(
                        c -> c instanceof IconDialog && lost.equals(((IconDialog) c).message)), BOUND));
    }
}

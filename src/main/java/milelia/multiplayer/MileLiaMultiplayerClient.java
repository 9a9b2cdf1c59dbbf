/*
 * Runs the client side of a head-to-head word game on top of a shared multiplayer base class.
 * Server messages for game start, words, letters, chat, errors, ratings and game end become
 * changes on the current game screen and its letter grid. One lazily built instance is reached
 * through getInstance and torn down by disposeInstance. Letters to drop on this board come from
 * keptLetters first and then from the session's opponent queue. Ratings and head-to-head stats are
 * fetched over HTTP and either stored in playerStatsById or pushed to the game screen's counters.
 * While isPlaying reports true, status updates drive a locally simulated opponent through
 * useHintWord instead of going to the server.
 */
package milelia.multiplayer;

import app.client.ClientContext;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.solvetor.multiplayershared.MultiplayerChatMessage;
import com.solvetor.multiplayershared.MultiplayerClient;
import com.solvetor.multiplayershared.games.GameDescriptor;
import com.solvetor.multiplayershared.games.GameSettings;
import com.solvetor.multiplayershared.games.GameStartType;
import com.solvetor.multiplayershared.messages.ErrorReply;
import com.solvetor.multiplayershared.messages.RegisterForGameCreator;
import com.solvetor.multiplayershared.messages.StatusUpdateCreator;
import com.solvetor.multiplayershared.players.PlayerState;
import com.brarito.control.ConfirmDialog;
import com.brarito.control.Dialog;
import com.brarito.control.IconDialog;
import com.brarito.control.MultiplayerResultDialog;
import com.brarito.control.QuickGameDialog;
import com.brarito.control.WaitingPlayersControl;
import com.brarito.letterGrid.LetterBlock;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.letterGrid.WordFinder;
import com.brarito.levels.Level;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.screens.BaseScreen;
import com.brarito.milelia.screens.MainMenuScreen;

import app.control.DialogFilter;
import app.control.FrameListener;
import app.assets.NameSync;
import app.http.HttpClient;
import app.level.letters.BubbleLetterQueue;
import app.screens.BaseMultiplayerScreen;
import app.screens.DialogScreen;
import app.screens.GameScreen;
import app.screens.MultiplayerMenuScreen;
import app.text.GdxUtils;
import app.util.Rng;

import util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import json.JsonManager;
import json.objects.request.BaseRequest;
import json.objects.request.SyncRequest;
import json.objects.storage.MultiplayerSettings;
import json.objects.storage.PlayerVsPlayerStats;
import json.objects.storage.User;
import json.objects.storage.level.CompletionType;
import json.objects.storage.level.GameOverType;
import json.objects.storage.level.LevelStructure;

import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.utils.TimeUtils;

import com.badlogic.gdx.Gdx;

import language.LanguageUtils;

import locale.LanguageNames;

import multiplayerstate.GameSessionState;

import multiplayermessages.AttemptToStartMessage;
import multiplayermessages.ChatMessage;
import multiplayermessages.ChatMessageBuilder;
import multiplayermessages.GameFinishedMessage;
import multiplayermessages.GameStartMessage;
import multiplayermessages.GameSyncMessage;
import multiplayermessages.InvitationMessageCreator;
import multiplayermessages.LetterInputMessage;
import multiplayermessages.NotificationErrorMessage;
import multiplayermessages.PlayerDisconnectMessage;
import multiplayermessages.PlayerUpdateMessage;
import multiplayermessages.RatingsMessage;
import multiplayermessages.WordMessage;

import players.OpponentPlayer;
import players.Player;

import app.device.PreferenceSettings;

/**
 * initialize registers this class as a frame listener, which is what makes update run once per
 * frame.
 */
public class MileLiaMultiplayerClient extends MultiplayerClient implements FrameListener {

    /**
     * Null until getInstance first runs, and null again after disposeInstance.
     */
    public static MileLiaMultiplayerClient instance;

    /**
     * Keyed by snapshot id in onSnapshotChanged, or by the stats key in onSuggestSync.
     * getCurrentPlayerStats reads it back using the current snapshot.
     */
    public final ConcurrentHashMap<String, PlayerVsPlayerStats> playerStatsById = new ConcurrentHashMap<>();
    /**
     * Candidate words for the simulated opponent. collectValidWords replaces the list and
     * initLetterSequence sets it to null; useHintWord does nothing while it is null.
     */
    public Array<String> wordList;
    /**
     * Set either from the game start message or from 100 queue labels in initLetterSequence.
     * applyLetterSequence needs it set before it runs.
     */
    public String letterSequence;
    public MultiplayerResultDialog chatPanel;
    public QuickGameDialog invitationDialog;
    /**
     * Zero means the pulse in getPulseColor is not running; otherwise it holds the time the pulse
     * began.
     */
    public long startTimeMs = 0;
    /**
     * Phase within the 500 ms pulse cycle seen on the previous call. A smaller new phase means the
     * cycle wrapped around.
     */
    public long lastPhaseMs;

    /**
     * Disconnects without waiting for pending messages, then drops the instance so the next
     * getInstance builds a fresh client.
     */
    public static void disposeInstance() {
        if (instance != null) {
            instance.disconnectClient();
            instance = null;
        }
    }

    /**
     * The first call builds the client from the platform's connection context, the cached current
     * user, and the username and connect timeout stored in settings.
     */
    public static MileLiaMultiplayerClient getInstance() {
        if(instance == null) {
            instance = new MileLiaMultiplayerClient(MileLiaGame.getPlatform().getConnectionContext(),
                    MileLiaGame.getSocialCache().getCurrentUser(),
                    MileLiaGame.getSettings().getUsername(),
                    MileLiaGame.getSettings().getConnectTimeoutMs());
        }
        return instance;
    }

    public static void confirmEndCurrentGame(final HashMap endGameData, final GameScreen gameScreen) {
        // The screen is paused before the dialog opens. A choice of 2 then ends the game with the
        // given data; no branch here resumes play.
        gameScreen.setPaused(true);
        new ConfirmDialog(MileLiaGame.getCurrentGameScreen(), 0.7F, MileLiaGame.getString("End_Current_Game"),
                MileLiaGame.getString("End_Current_Game_Text"), null, IconDialog.IconLayout.NONE, new DialogFilter() {
            @Override
            public boolean accepts(Dialog dialog) {
                // The filter returns true for every dialog. Only a ConfirmDialog whose choice is 2
                // stores endGameData on the screen and ends the game.
                if(dialog instanceof ConfirmDialog && ((ConfirmDialog) dialog).getChoice() == 2) {
                    gameScreen.endGameData = endGameData;
                    gameScreen.endGame(true);
                }
                return true;
            }
        });
    }

    public MileLiaMultiplayerClient(ClientContext connection, User user, String username, long socketConnectTimeoutMs) {
        super(connection, user, username, socketConnectTimeoutMs);
    }

    @Override
    public String getPlayerName() {
        return NameSync.resolveName();
    }

    @Override
    public void onGoToGameScreen(GameStartMessage gameStartMsg) {
        super.onGoToGameScreen(gameStartMsg);

        // Only ranked auto-match games send the waiting-players notification request.
        if(getGameStartType() == GameStartType.AUTO_MATCH_RANKED) {
            WaitingPlayersControl.sendNotificationRequest(0, false, getGameSettings());
        }

        // Builds a fresh multiplayer level: a starting depth of 4, a drop every 333 ms, a
        // words-per-level limit of one million so the level never advances, a score target of
        // 4900, completion by score and game over by letters.
        Level level = new Level();
        level.levelType = LevelStructure.LevelType.MULTIPLAYER;
        level.initialDepth = 4;
        level.level1DropFrequencyMs = 333;
        level.wordsPerLevel = 1000_000;
        level.setTargetScores(0, 0, 4900);
        level.completionType = CompletionType.SCORE;
        level.gameOverType = GameOverType.LETTERS;

        BaseScreen screen = MileLiaGame.getCurrentGameScreen();
        // With no current screen, the transition is skipped and only a debug line is logged.
        if(screen != null) {
            screen.transitionTo(new GameScreen(level));
        }
        else {
            Gdx.app.debug("Screen", "null");
        }
        // The server's letters replace any locally built sequence, and kept letters from an
        // earlier game are discarded.
        letterSequence = gameStartMsg.getLetters();
        keptLetters.clear();
    }

    @Override
    public void onChatMessage(ChatMessage msg) {
        // Chat is shown only when the language is English and isPlaying is false.
        if(!isEnglishOnline()) {
            return;
        }
        // The text appears over the sender's figure and, when a panel was attached through
        // setChatPanel, in that panel as well.
        OpponentPlayer player = players.get(msg.getPlayerId());
        if(player != null) {
            player.showChatMessage(msg.getText());
        }

        if(chatPanel != null) {
            chatPanel.addChatMessage(msg.getPlayerId(), msg.getText());
        }
    }

    public final boolean allPlayersFinished() {
        // Relies on PlayerState codes being ordered so that a code at or below PLAYING means the
        // player is not finished. An empty players map yields true.
        for(Player player : players.values()) {
            if(player.getState().getCode() <= PlayerState.PLAYING.getCode()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onWord(WordMessage msg) {
        // Words for any game other than the current gameId are dropped.
        if(!StringUtils.areEqual(gameId, msg.getGameId())) {
            return;
        }
        try {
            Player player = getPlayer(msg.getPlayerId());
            if(player != null) {
                applyWord(player, msg.getWord());
            }
        }
        catch (Exception e) {
            MileLiaGame.reportError(e, true);
        }
    }

    @Override
    public void onLetter(LetterInputMessage msg) {
        if(!StringUtils.areEqual(msg.getGameId(), gameId)) {
            return;
        }

        // Only a single-character letter that the current language knows is queued. It comes out
        // later through nextLetter or isRoundOver.
        if (msg.getLetter().length() == 1 && MileLiaGame.getLanguageManager().hasLetter(msg.getLetter().charAt(0))) {
            session.addLetter(msg.getLetter().charAt(0));
        }
    }

    public void sendStatusUpdate(String gameId, int phase) {
        // Without a grid nothing happens. With one, there are two exclusive paths: simulate the
        // opponent locally, or send a status message to the server.
        LetterGridControl grid = getLetterGrid();
        if(grid == null) {
            return;
        }
        // In local play, a status tick gives the simulated opponent a chance to play a word, and
        // only while the local player is still PLAYING. Nothing is sent.
        if(isPlaying() && !grid.isTutorialActive()) {
            if(getLocalPlayer().getState() == PlayerState.PLAYING) {
                useHintWord();
            }
        }
        else if(isConnected() && !isPlaying()) {
            // The empty check looks at the field this.gameId, while the message carries the gameId
            // argument.
            if(StringUtils.isEmpty(this.gameId)) {
                Gdx.app.debug("Attempting to send status update with null GameID", "");
            }
            send(StatusUpdateCreator.create(gameId, user.getId(), phase, grid.getScore(), gameOver));
        }
    }

    @Override
    public void onError(ErrorReply event) {
        LetterGridControl grid = getLetterGrid();
        // Errors are ignored entirely while isPlaying is true.
        if(isPlaying()) {
            return;
        }

        Gdx.app.error("ERROR MESSAGE RECEIVED", event.getErrorType().name());
        switch (event.getErrorType()) {
        case GAME_NOT_FOUND:
            // The error is shown only when the round has not already ended; the grid is then
            // marked finished.
            if(grid != null && !grid.isRoundEnded()) {
                grid.setMultiplayerFinished(true);
                showConnectionLostError();
            }
            break;

        case PLAYER_NOT_FOUND:
        case CONNECTION_ERROR:
            // Introduces the client again and, if a registration was pending with known settings,
            // re-registers with the same settings.
            sendHello(getUsername());
            if(gameState == GameState.ASKED_TO_REGISTER && getGameSettings() != null) {
                registerForGame(getGameSettings());
            }
            break;

        case INVALID_MESSAGE_VERSION:
        case INVALID_MULTIPLAYER_VERSION:
            // Version errors are acted on only from the main menu. The overlay is closed, the
            // listener is told, and the connection is shut down.
            if(MileLiaGame.getCurrentGameScreen() instanceof MainMenuScreen) {
                MileLiaGame.closeCurrentOverlay();
                listener.onVersionError();
                disconnect();
            }
            break;

        case INVITATION_NOT_FOUND:
            // This local variable shadows the field; the comparison below uses this.gameId.
            String gameId = event.getGameId();
            removeGame(gameId);
            // The game is always removed from the list, but the notice appears and the invitation
            // dialog closes only when it was the current game.
            if(StringUtils.areEqual(this.gameId, gameId)) {
                IconDialog.show(MileLiaGame.getAssets().noticeIcon, null, MileLiaGame.getString("Invitation_no_longer_available"), IconDialog.IconLayout.LEFT, 0.9F, true, true);
                if(invitationDialog != null) {
                    invitationDialog.requestClose();
                }
            }
            break;

        default:
            break;
        }
    }

    public static void showConnectionLostError() {
        MileLiaGame.showErrorMessage(MileLiaGame.getString("Network_Error_Connection_lost"));
    }

    public boolean isEnglishOnline() {
        // English language with isPlaying false; this is the gate for chat.
        return LanguageUtils.isCurrentLanguage("en") && !isPlaying();
    }

    @Override
    public void onGameFinished(GameFinishedMessage msg) {
        // Ignored for other games, or when the current screen is not a GameScreen.
        if (!StringUtils.areEqual(msg.getGameId(), gameId)) {
            return;
        }

        if (!(MileLiaGame.getCurrentGameScreen() instanceof GameScreen)) {
            return;
        }

        //set each player's game over status
        for(Map.Entry<String, OpponentPlayer> entry : players.entrySet()) {
            PlayerUpdateMessage.PlayerStatusUpdate stats = msg.getPlayerStatus(entry.getKey());
            entry.getValue().applyStatus(stats);
        }

        // The grid is marked finished only once every player is past PLAYING. The state becomes
        // GAME_OVER in either case.
        if(allPlayersFinished() && getLetterGrid() != null) {
            getLetterGrid().setMultiplayerFinished(true);
        }

        setGameState(GameState.GAME_OVER);
    }

    public final void disconnectClient() {
        // Clears the listener before closing the connection. This runs on the calling thread and,
        // unlike disconnect, does not wait for pending messages.
        listener = null;
        if(connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public void onHelloResponse(GameSyncMessage event) {
        super.onHelloResponse(event);

        // After the base class processes the reply, ratings are fetched for every known player, or
        // for the local user alone when no players are known.
        syncAllPlayerData();
    }

    public final void useHintWord() {
        LetterGridControl grid = getLetterGrid();
        if(grid == null || wordList == null) {
            return;
        }

        // A word is played when a random value below remainingRows is under 7, assuming nextInt(n)
        // returns 0 to n-1. So at 7 rows or fewer a word is always played, and at 14 rows there is
        // a 7 in 14 chance.
        boolean useWord = Rng.nextInt(grid.remainingRows()) < 7;
        if(useWord) {
            String word = wordList.get(Rng.nextInt(wordList.size));
            String value = MileLiaGame.getLanguageManager().normalizeWord(word, false);
            // Words that fail normalization are skipped, and in that case onLetterScored is not
            // reached either.
            if(value == null) return;
            findOpponent().addWord(value, value, MileLiaGame.getLanguageManager().wordScore(value));

            // Letters at indices 0 and 2 are held back; each other letter is queued for this board
            // and lowers the opponent's letter count by one. For PLANTS, L, N, T and S are queued
            // and the count drops by 4.
            for(int i = 0; i < value.length(); i++) {
                if(i == 0 || i == 2) {
                    continue;
                }
                session.addLetter(value.charAt(i));
                findOpponent().setLetterCount(findOpponent().getLetterCount() - 1);
            }

            // For words longer than 4, the letter at index 2 is queued as well, without changing
            // the count. So PLANTS also sends A, while GAME sends only A and E and never M.
            if(value.length() > 4) {
                session.addLetter(value.charAt(2));
            }
        }

        // The end-of-match check runs after every tick in which a grid and word list exist,
        // whether or not a word was played.
        onLetterScored();
    }

    @Override
    public void onNotificationError(NotificationErrorMessage msg) {
        // The notice is shown only for a user id that is found among the cached friends; anything
        // else is silently ignored.
        if(StringUtils.isEmpty(msg.getUserId())) {
            return;
        }
        User user = MileLiaGame.getSocialCache().getFriends().get(msg.getUserId());
        if(user == null) return;

        IconDialog.show(MileLiaGame.getAssets().noticeIcon, null, MileLiaGame.getFormattedString("Unable_to_send_notification", user.getName()), IconDialog.IconLayout.LEFT, 0.95F, true, true);
    }

    public final String getServerHost() {
        // A non-empty host override in settings wins. Otherwise a built-in host is used, and only
        // on the test-server path of sendPing.
        if(!StringUtils.isEmpty(MileLiaGame.getSettings().getServerHostOverride())) {
            return MileLiaGame.getSettings().getServerHostOverride();
        }
        return "192.168.1.69";
    }

    @Override
    public void onReEnterQueue(PlayerDisconnectMessage msg) {
        // Only the current game is cleared. It is re-registered with the same settings when any
        // exist.
        if(StringUtils.areEqual(gameId, msg.getGameId()))  {
            clearGame();
            if(getGameSettings() != null) {
                registerForGame(getGameSettings());
            }
        }
    }

    public final LetterGridControl getLetterGrid() {
        // Returns null unless the current screen is a GameScreen. Many methods here depend on this
        // to do nothing off the game screen.
        DialogScreen screen = MileLiaGame.getCurrentGameScreen();
        if(!(screen instanceof GameScreen)) {
            return null;
        }
        return ((GameScreen) screen).getGrid();
    }

    public GameSessionState getHintTracker() {
        return session;
    }

    @Override
    public void onSuggestSync(RatingsMessage resp) {
        HashMap<String, HashMap<String, Double>> map = resp.getRatings();

        for(Map.Entry<String, HashMap<String, Double>> entry : map.entrySet()) {
            String playerId = entry.getKey();

            // Ratings are scaled by 20000 into points. For example, 0.06 becomes 1200 points;
            // against 1000 stored points, a delta of 200 goes to the screen counter.
            int delta = (int)((double)entry.getValue().get(getGameSettings().getDisplayName()) *
                    20000.0) - players.get(playerId).getRating().points;
            pushScoreUpdate(playerId, delta);
            players.get(playerId).setRating(entry.getValue().get(getGameSettings().getDisplayName()));

            // Only the local user's full rating map is merged into the social cache.
            if(StringUtils.areEqual(playerId, MileLiaGame.getSocialCache().getCurrentUser().getId())) {
                MileLiaGame.getSocialCache().getUser(playerId).mergeMultiplayerRatings(entry.getValue());
            }
        }

        if(resp.getStats() != null) {
            playerStatsById.put(resp.getStatsKey(), resp.getStats());
        }
        // A full social sync runs after every ratings message, whether or not stats were present.
        MileLiaGame.getSocialCache().sync(SyncRequest.SyncOption.ALL);
    }

    public int getHighestOpponentScore() {
        // maxLocal tracks the best opponent still playing, and max tracks the best over all
        // opponents. The local user's entry is skipped.
        int maxLocal = 0;
        int max = 0;
        for(Map.Entry<String, OpponentPlayer> entry : players.entrySet()) {
            Player player = entry.getValue();
            if (StringUtils.areEqual(entry.getKey(), user.getId())) {
                continue;
            }
            if(player.getState() == PlayerState.PLAYING && player.getScore() > maxLocal) {
                maxLocal = player.getScore();
            }
            if(player.getScore() > max) {
                max = player.getScore();
            }
        }

        // The still-playing best wins when it is positive. With A playing at 30 and B finished at
        // 50, the result is 30. With A playing at 0 and B at 50, it is 50.
        if(maxLocal == 0) {
            return max;
        }
        return maxLocal;
    }

    public String getPlayerWordSequence() {
        return session.getWordSequence();
    }

    public PlayerVsPlayerStats getCurrentPlayerStats() {
        String snapshot = getSnapshot();
        // Returns null with no snapshot, or when onSnapshotChanged has not yet stored stats for
        // it.
        if(snapshot == null) return null;
        return playerStatsById.get(snapshot);
    }

    public float getPulseColor() {
        // The pulse starts on the first call where the match is ready and stops, returning plain
        // white, as soon as it is not.
        if(isMatchReady()) {
            if (startTimeMs == 0) { startTimeMs = TimeUtils.millis(); }
        }
        else {
            startTimeMs = 0;
        }

        if(startTimeMs == 0) { return Color.WHITE.toFloatBits(); }
        // The phase runs from 0 to 499 ms, and the tick sound plays each time it wraps back below
        // the previous value.
        long alpha = (TimeUtils.millis() - startTimeMs) % 500;

        if(alpha < lastPhaseMs) {
            MileLiaGame.getSounds().tickSound.play(0.4F);
        }

        lastPhaseMs = alpha;
        // The factor follows a half sine, 0 to 1 and back, over each cycle. At phase 0 the color
        // is pure green; at 250 it is white.
        float factor = (float)Math.sin(((double)alpha / 500) * Math.PI);
        return Color.toFloatBits(factor, 1, factor, 1);
    }

    @Override
    public boolean isPlaying() {
        LetterGridControl grid = getLetterGrid();
        // True only on a GameScreen whose level names a tutorial file. This switches off chat and
        // error handling and makes isHost true.
        return grid != null && !StringUtils.isEmpty(grid.getLevel().tutorialFileName);
    }

    public boolean isHintAvailable() {
        return session.isHintAvailable();
    }

    public void acceptInvitation(GameDescriptor game) {

        // A game in another language is refused with a message, and nothing is sent.
        if(!StringUtils.areEqual(game.getSettings().getLanguage(), PreferenceSettings.getLanguage())) {
            MileLiaGame.showErrorMessage(MileLiaGame.getFormattedString("Your_language_is_incorrect", LanguageNames.getDisplayName(game.getSettings().getLanguage())));
            return;
        }

        MileLiaGame.getCrashReporter().logEvent("invitation", "accepted", null, 0);

        MileLiaMultiplayerClient client = MileLiaMultiplayerClient.getInstance();
        // The accept goes through the shared instance, while gameId and state are set on this
        // object.
        client.send(InvitationMessageCreator.accept(MileLiaGame.getSocialCache().getCurrentUser().getId(), game.getGameId()));
        gameId = game.getGameId();
        setGameState(GameState.READY_TO_START);

        // Kept so that an INVITATION_NOT_FOUND error can close this dialog.
        invitationDialog = new QuickGameDialog(MileLiaGame.getCurrentGameScreen(),
                MileLiaGame.getAssets().multiplayerIcon, 0.3F, game.getSettings(), GameStartType.INVITATION);
    }

    public void declineInvitation(GameDescriptor game) {
        // Declining is logged, then the game is passed to sendGameInvite.
        MileLiaGame.getCrashReporter().logEvent("invitation", "declined", null, 0);
        sendGameInvite(game);
    }

    @Override
    public boolean update(float delta) {
        // On WebGL a keep-alive is sent every frame while connected. onHelloAccepted starts no
        // keep-alive thread there.
        if(MileLiaGame.getPlatformType() == Application.ApplicationType.WebGL && isConnected()) {
            sendKeepAlive();
        }
        return false;
    }

    public boolean isSecondPlayer() {
        // The local place is 2.
        return getLocalScore() == 2;
    }

    @Override
    public void applyWord(Player player, String word) {
        // Empty words are ignored. The normalized form falls back to the raw word when
        // normalization rejects it, and the score is always taken from the raw word.
        if(StringUtils.isEmpty(word)) return;
        String value = MileLiaGame.getLanguageManager().normalizeWord(word, false);
        player.addWord(word, value == null ? word : value, MileLiaGame.getLanguageManager().wordScore(word));
    }

    public void setGameOver() {
        setGameState(GameState.GAME_OVER);
    }

    public void resetConnection() {
        sendHello(getUsername());
    }

    @Override
    public void initialize() {
        MileLiaGame.addListener(this);
    }

    public void collectValidWords(WordFinder wordFinder, Array<Array<LetterBlock>> foundWordBlockGroups) {
        Array<String> wordList = new Array();
        for(int i = 0; i < foundWordBlockGroups.size; i++) {
            String word = wordFinder.toWordString(foundWordBlockGroups.get(i));
            // Only words of at least 4 letters that the language accepts are kept. The list is
            // replaced, not appended to.
            if(word.length() < 4 || MileLiaGame.getLanguageManager().normalizeWord(word, false) == null) {
                continue;
            }

            if(word.length() > 2) {
                wordList.add(word);
            }
        }
        this.wordList = wordList;
    }

    public boolean isMatchReady() {
        // Requires some opponent score of at least 42 while the state is STARTED; this drives the
        // pulse in getPulseColor.
        return (getHighestOpponentScore() >= 42) && gameState == GameState.STARTED;
    }

    @Override
    public void onLetterScored() {
        LetterGridControl grid = getLetterGrid();
        if(grid == null) return;

        Player localPlayer = getLocalPlayer();
        // findOtherPlayer is expected to return a player whenever a grid exists.
        Player opponent = findOtherPlayer(getLocalPlayer().getId());

        // The opponent check goes first. 49 or more letters, or the opponent's game over, makes
        // the local player first and ends the match.
        if(opponent.getLetterCount() >= 49 || opponent.getState() == PlayerState.GAME_OVER) {
            finishPlayer(localPlayer, 1);
            finishPlayer(opponent, 2);
            grid.setMultiplayerFinished(true);
        }
        else if(getLetterGrid().isRoundEnded()) {
            finishPlayer(localPlayer, 2);
            finishPlayer(opponent, 1);
            grid.setMultiplayerFinished(true);
        }
    }

    public void sendChatMessage(MultiplayerChatMessage msg) {
        // Only the preset message's index is sent, not its text.
        send(ChatMessageBuilder.create(user.getId(), gameId, msg.getIndex()));
    }

    /**
     * Sends a game invitation to the selected users with the given game configuration
     */
    public void sendInvitation(HashSet<String> selectedUsers, GameSettings game) {
        // Each invitation gets a freshly generated game id.
        send(InvitationMessageCreator.create(user.getId(), StringUtils.newId(), selectedUsers, game));
        MileLiaGame.getCrashReporter().logEvent("invitation", "sent", null, 0);
    }

    @Override
    public void onSnapshotChanged() {
        try {
            // The snapshot is captured before the request, so the reply is stored under the id
            // that was asked for even if the snapshot changes meanwhile.
            final String snapshot = getSnapshot();
            Gdx.app.debug("Syncing", "syncPlayerVsPlayerData");
            HttpClient.get(BaseRequest.URL + "GetPlayerVsPlayerData?id=" + URLEncoder.encode(snapshot, "UTF-8"),
                new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse response) {
                    String result = response.getResultAsString();
                    try {
                        PlayerVsPlayerStats stats = JsonManager.getObject(result, PlayerVsPlayerStats.class);
                        if(stats != null) {
                            playerStatsById.put(snapshot, stats);
                        }
                    }
                    catch (Exception e) {
                        // Parse errors go through failed and are reported as non-fatal.
                        // Cancellation is ignored.
                        failed(e);
                    }
                }

                @Override
                public void cancelled() {
                }

                @Override
                public void failed(Throwable t) {
                    MileLiaGame.reportError(t, false);
                }
            });
        }
        catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this branch is not expected to run.
            e.printStackTrace();
        }
    }

    @Override
    public String getUsername() {
        // Returns the preferred language setting. sendHello and the player records built in
        // clearLocalPlayer therefore carry that value.
        return PreferenceSettings.getLanguage();
    }

    public void setChatPanel(MultiplayerResultDialog chatPanel) {
        this.chatPanel = chatPanel;
    }

    public void applyLetterSequence() {
        LetterGridControl grid = getLetterGrid();
        if(grid != null) {
            // letterSequence must already be set, by a game start or by initLetterSequence.
            grid.getLetterPicker().setLabels(letterSequence.toCharArray());
        }
    }

    @Override
    public String getStartToken() {
        // Takes the first 50 letters of a freshly built queue, so collectLetters must return at
        // least 50.
        char[] seq = new BubbleLetterQueue().collectLetters();
        StringBuilder builder = new StringBuilder(50);
        for(int i = 0; i < 50; i++) {
            builder.append(seq[i]);
        }
        return builder.toString();
    }

    public void initLetterSequence(BubbleLetterQueue bubbleLetterQueue) {
        // Starts a new session, so opponent letters queued for an earlier game are dropped.
        session = new GameSessionState();
        StringBuilder b = new StringBuilder();
        for(int i = 0; i < 100; i++) {
            b.append(bubbleLetterQueue.nextBubbleLabel(0));
        }
        letterSequence = b.toString();
        // Rewinding lets the grid replay the same 100 letters that were just recorded. The word
        // list is then cleared until collectValidWords runs again.
        bubbleLetterQueue.rewind();
        wordList = null;
    }

    public final void finishPlayer(Player player, int rank) {
        player.setRank(rank);
        player.setState(PlayerState.GAME_OVER);
    }

    @Override
    public void disconnect() {
        // Runs on a separate thread so the caller does not block while queued messages drain.
        MileLiaGame.getPlatform().startThread(new Runnable() {
            @Override
            public void run() {
                beginShutdown();
                long start = TimeUtils.millis();
                // Waits at most 1 s on WebGL and 10 s elsewhere. For example, if messages never
                // drain on desktop, the base disconnect runs 10000 ms after start.
                int timeoutMs = MileLiaGame.getPlatformType() == Application.ApplicationType.WebGL ? 1000 : 10000;
                // wait until the pending count drops to zero or the timeout passes
                while(getPendingMessageCount() > 0 && TimeUtils.millis() < timeoutMs + start) {
                    // On WebGL the loop spins without sleeping; elsewhere it sleeps 1 ms per pass.
                    if(MileLiaGame.getPlatformType() != Application.ApplicationType.WebGL) {
                        MileLiaGame.getPlatform().sleep(1);
                    }
                }
                MileLiaMultiplayerClient.super.disconnect();
            }
        }, "disconnect-thread", true, false);
    }

    public final void syncAllPlayerData() {
        // A null or empty players map falls back to fetching only the local user.
        if(players != null && players.size() != 0) {
            for(String playerId : players.keySet()) {
                fetchPlayerData(playerId);
            }
        }
        else {
            fetchPlayerData(user.getId());
        }
    }

    @Override
    public void onMessageReceived() {
        // One redraw request is made from the receiving thread, and another is queued onto the
        // application loop through postRunnable.
        GdxUtils.requestRendering();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                GdxUtils.requestRendering();
            }
        });
    }

    @Override
    public void clearLocalPlayer() {
        // After the base reset, the players map is rebuilt with exactly two entries: the local
        // user and a placeholder opponent with the fixed id "id-2".
        super.clearLocalPlayer();
        players = new ConcurrentHashMap<String, OpponentPlayer>();

        // Both players start PLAYING, not ready, with score 0 and 28 letters.
        PlayerUpdateMessage.PlayerStatusUpdate status = new PlayerUpdateMessage.PlayerStatusUpdate();
        status.ready = false;
        status.letterCount = 28;
        status.score = 0;
        status.state = PlayerState.PLAYING;

        Player localPlayer = new OpponentPlayer(user.getId(), user.getFacebookId(), NameSync.resolveName(), getUsername(), 0);
        localPlayer.applyStatus(status);

        Player player2 = new OpponentPlayer("id-2", null, "WordBuzz", getUsername(), 0);
        player2.applyStatus(status);
        
        ((ConcurrentHashMap) players).put(localPlayer.getId(), localPlayer);
        ((ConcurrentHashMap) players).put(player2.getId(), player2);

        // The start type becomes UNKNOWN with default settings until a real game start replaces
        // them.
        setGameStart(GameStartType.UNKNOWN, GameSettings.createDefault());
    }

    public final void fetchPlayerData(final String playerId) {
        final User player = MileLiaGame.getSocialCache().getUser(playerId);
        final Player matchedPlayer = getPlayer(playerId);

        // Skipped when the id is neither in the social cache nor among the current players.
        if(player == null && matchedPlayer == null) {
            return;
        }

        try {
            HttpClient.get(BaseRequest.URL + "GetMultiplayerData?id=" +
                    URLEncoder.encode(playerId, "UTF-8"), new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse response) {
                    String result = response.getResultAsString();
                    try {
                        // With no game settings the type is null, and only the cached user's
                        // ratings are updated.
                        String type = getGameSettings() == null ? null : getGameSettings().getDisplayName();

                        User user = JsonManager.getObject(result, User.class);
                        if(user == null) {
                            return;
                        }

                        for(Map.Entry<String, Double> rating : user.getGameTypeRatings().entrySet()) {
                            if(StringUtils.areEqual(type, rating.getKey())) {
                                if(matchedPlayer != null) {
                                    // Uses the same 20000 scaling as onSuggestSync, and only for
                                    // the rating under the current game type.
                                    int delta = (int)((double)rating.getValue() * 20000.0) - matchedPlayer.getRating().points;
                                    pushScoreUpdate(playerId, delta);
                                    matchedPlayer.setRating(rating.getValue());
                                }
                            }

                            // The cached user receives every game type rating, not just the
                            // current one.
                            if(player != null) {
                                player.setGameTypeRating(rating.getKey(), rating.getValue());
                            }
                        }

                        // After a light sync, the leaderboard refresh is queued to the application
                        // thread.
                        MileLiaGame.getSocialCache().sync(SyncRequest.SyncOption.NONE);
                        postRefresh();

                        // When the fetched user is this client's user, the full multiplayer data
                        // is merged into it.
                        if(user.getId().equals(MileLiaMultiplayerClient.this.user.getId())) {
                            Gdx.app.debug("Sync", "Syncing multiplayer data");
                            MileLiaMultiplayerClient.this.user.mergeMultiplayerData(user);
                        }
                    }
                    catch (Exception e) {
                        failed(e);
                    }
                }

                @Override
                public void cancelled() {
                }

                @Override
                public void failed(Throwable t) {
                    // Failures here are only printed, not reported.
                    t.printStackTrace();
                }
            });
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public final void pushScoreUpdate(String playerId, int points) {
        DialogScreen screen = MileLiaGame.getCurrentGameScreen();
        // Deltas are dropped unless the current screen is a GameScreen whose round has ended.
        if(!(screen instanceof GameScreen)) {
            return;
        }
        GameScreen gameScreen = (GameScreen)screen;

        if(!gameScreen.letterGrid.isRoundEnded())
            return;
        gameScreen.setCounter(playerId, points);
    }

    public final void postRefresh() {
        // Runs on the application thread and refreshes only screens that are multiplayer screens.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                DialogScreen screen = MileLiaGame.getCurrentGameScreen();
                if(screen instanceof BaseMultiplayerScreen) {
                    ((BaseMultiplayerScreen)screen).refreshLeaderboard();
                }
            }
        });
    }

    @Override
    public boolean canKeepAlive() {
        // Keep-alives are allowed only while the app is in the foreground.
        return MileLiaGame.isInForeground();
    }

    @Override
    public void onHelloAccepted() {
        // WebGL gets its keep-alives from update instead of a thread.
        if(MileLiaGame.getPlatformType() == Application.ApplicationType.WebGL) {
            return;
        }
        MileLiaGame.getPlatform().startThread(new Runnable() {
            @Override
            public void run() {
                // Sends a keep-alive every 10 s for as long as the connection stays up; an
                // interrupt is printed and the loop continues.
                while(isConnected()) {
                    sendKeepAlive();
                    try {
                        Thread.sleep(10000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "keep-alive", true, true);
    }

    @Override
    public void onClosed() {
        // A minimal registration is sent, then the state and game start are cleared.
        send(RegisterForGameCreator.createMinimal(user.getId()));
        setGameState(GameState.NONE);
        setGameStart(null, null);
    }

    @Override
    public boolean canStartGame(AttemptToStartMessage msg) {
        // A game never starts while the app is in the background.
        if(!MileLiaGame.isInForeground()) {
            return false;
        }

        // First path: we are registered, and the message's language, type and player count match
        // our settings, while the multiplayer menu sits idle with no transition running.
        if(gameState == GameState.REGISTERED &&
                GameSettings.settingsMatch(getGameSettings(),
                        new GameSettings(msg.getLanguage(), msg.getGameType(), msg.getPlayerCount()))) {
            BaseScreen screen = MileLiaGame.getCurrentGameScreen();
            if(screen != null && screen instanceof MultiplayerMenuScreen &&
                    screen.getTransitionState() ==
                    BaseScreen.TransitionState.NONE) {
                return true;
            }
        }

        // Second path: the game id is one we already know, such as an invitation, and any
        // multiplayer screen is idle.
        if(getGames().containsKey(msg.getGameId())){
            BaseScreen screen = MileLiaGame.getCurrentGameScreen();
            if(screen != null && screen instanceof BaseMultiplayerScreen && screen.getTransitionState() ==
                    BaseScreen.TransitionState.NONE) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void sendPing() {
        // The state is marked CONNECTING before the setup request, and cancelled resets it to
        // CLOSED.
        connectionState = ConnectionState.CONNECTING;

        HttpClient.get(MileLiaGame.getDefaultUrl() + "MultiplayerSetup", new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse response) {
                try {
                    String result = response.getResultAsString();
                    if(MileLiaGame.isTestServer()) {
                        // The test server uses the host from getServerHost with fixed ports, one
                        // for WebGL and one for the other platforms.
                        connect(getServerHost(), Gdx.app.getType() == Application.ApplicationType.WebGL ? 8651 : 8650);
                        return;
                    }
                    else {
                        // Builds flagged by isAmazonStore refuse the live server, and the
                        // exception sends them to failed.
                        if(MileLiaGame.isAmazonStore()) {
                            throw new RuntimeException("You can't connect to the live server will all words valid");
                        }
                        MultiplayerSettings settings = JsonManager.getObject(result, MultiplayerSettings.class);
                        if(settings == null) {
                            throw new RuntimeException("Unable to get connection settings");
                        }
                        // WebGL connects on the websocket port; other platforms use the main port.
                        connect(settings.host, Gdx.app.getType() == Application.ApplicationType.WebGL ? settings.webSocketPort : settings.mainPort);
                    }
                }
                catch (Exception e) {
                    failed(e);
                }
            }

            @Override
            public void cancelled() {
                // Cancelled and failed both end here: the state becomes CLOSED and the listener,
                // if any, is told the connection failed.
                connectionState = ConnectionState.CLOSED;
                if(listener != null) {
                    listener.onConnectionFailed();
                }
            }

            @Override
            public void failed(Throwable t) {
                MileLiaGame.reportError(t, false);
                cancelled();
            }
        });
    }

    /** This device's id: the client id of the connection's channel. */
    @Override
    public String getDeviceId() {
        // Returns null when there is no connection.
        return connection == null ? null : connection.channel.clientId;
    }

    // The names the grid, the dialogs and the screens call these by.

    /** Letters at index 0 and 2 of a word, which are not sent but drop back onto this board. */
    public final Array<Character> keptLetters = new Array<>();

    /** True while a letter is waiting to drop: one kept from this board's word, or one from the opponent. */
    public boolean isRoundOver() {
        // Because && binds tighter than ||, this is true when kept letters exist, or when a
        // session exists and reports a hint.
        return keptLetters.size > 0 || session != null && isHintAvailable();
    }

    /** The next kept letter, else the next from the opponent, or null when none is waiting. */
    public String nextLetter() {
        // Kept letters come out oldest first, before any opponent letter. With no session and no
        // kept letters, the result is null.
        Character letter = keptLetters.size > 0 ? keptLetters.removeIndex(0) : session == null ? null : session.pollLetter();
        return letter == null ? null : letter.toString();
    }

    public void removeLetter(char letter) {
        // Hands the letter to the server through sendLetter.
        sendLetter(letter);
    }

    public Array<Character> getRemovedLetters() {
        return keptLetters;
    }

    public void setPossibleWords(WordFinder wordFinder, Array<Array<LetterBlock>> foundWordBlockGroups) {
        collectValidWords(wordFinder, foundWordBlockGroups);
    }

    /** The local game runs the opponent itself (the tutorial). */
    public boolean isHost() {
        return isPlaying();
    }

    public void resetLetters() {
        keptLetters.clear();
        // Kept letters are cleared, then the two-player map is rebuilt.
        clearLocalPlayer();
    }

    public void setLetterQueue(BubbleLetterQueue bubbleLetterQueue) {
        initLetterSequence(bubbleLetterQueue);
    }

    public void startGame() {
        markStarted();
    }

    public void endGame() {
        markGameOver();
    }

    public void sendEmptyCount(String gameId, int populatedBlocks) {
        // The populated block count travels as the phase of the status update.
        sendStatusUpdate(gameId, populatedBlocks);
    }

    public void sendGameOver() {
        setGameOver();
    }

    public boolean hasTimedOut() {
        return isTimedOut();
    }

    /** Marks the game as cut short by a silent server; the result dialog reads it with isReady(). */
    public void setTimedOut(boolean timedOut) {
        // Stored through the base class's ready flag.
        setReady(timedOut);
    }

    public void reconnect() {
        // Defers to pingIfDue, which decides whether a new ping is needed.
        pingIfDue();
    }

    public boolean hasWon() {
        // A place of 1 means won.
        return getLocalScore() == 1;
    }

    /** The local player's place (1 = won, 0 = not decided). */
    public int getLocalUser() {
        return getLocalScore();
    }

    /** The player passed the pre-game dialog and is on the game screen. */
    public void leaveGameScreen() {
        sendOnGameScreen();
    }

    public static void showEndCurrentGameDialog(HashMap endGameData, GameScreen gameScreen) {
        // Pauses the game and asks for confirmation before ending it.
        confirmEndCurrentGame(endGameData, gameScreen);
    }

    public GameSettings getCurrentGame() {
        return getGameSettings();
    }

    /** Fetches the ratings of the players shown again. */
    public void refresh() {
        syncAllPlayerData();
    }

    /** The next registration is for the given language. */
    public void setLanguage(String language) {
        GameSettings settings = getGameSettings();
        // Changes nothing without settings or when the language already matches. Otherwise the
        // game type and player count are kept and the start type is cleared.
        if (settings != null && !StringUtils.areEqual(settings.getLanguage(), language)) {
            setGameStart(null, new GameSettings(language, settings.getGameType(), settings.getPlayerCount()));
        }
    }
}

/*
 * Runs the desktop game on the headless backend against an in-process server and checks four
 * server jobs in order. Setup seeds the server with a Facebook user who has a level-3 score of
 * 420, one gift and an active promotion. It then points the game at the server, clears local saves
 * and waits for the main menu. Tests run in name order and share the static server, game and
 * player state, so each one starts from what the previous left behind. Game state is read and
 * changed only through HeadlessGame, so it happens on the game's thread.
 */
package standin.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.badlogic.gdx.Gdx;
import com.brarito.control.IconDialog;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.desktop.DesktopLauncher;
import com.brarito.milelia.desktop.DesktopSocialProvider;
import com.brarito.milelia.screens.MainMenuScreen;
import com.brarito.social.FacebookSyncManager;
import com.solvetor.multiplayershared.games.MultiplayerGameType;

import app.assets.GamePrefs;
import app.control.LeaderboardControl;
import app.device.PreferenceSettings;
import app.device.RemoteSettingsManager;
import game.coins.CoinManager;
import json.objects.request.BaseRequest;
import json.objects.storage.Promotion;
import json.objects.storage.RemoteSettings;
import json.objects.storage.User;
import json.objects.storage.UserLevel;
import testsupport.HeadlessGame;

/**
 * The desktop game against the in-process HTTP server stand-in (issue 9): remote settings at
 * loading, Connect then Login and Sync with a gift, the leaderboard, and the server down.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameServerJobsTest {
    /**
     * Set once in startServerAndGame and shared by every test.
     */
    private static GameServerStandIn server;
    private static MileLiaGame game;
    private static Promotion promotion;
    private static String giftId;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        server = GameServerStandIn.start(0);
        GameServerStandIn.addFacebookUser("token-9", "fb-9", "Ann Server");
        UserLevel level = new UserLevel();
        level.levelId = 3;
        level.highScore = 420;
        level.totalScore = 420;
        // Gives the server's user a saved level 3 with high score 420, which test b expects to be
        // merged into the local player.
        server.userForFacebook("fb-9").updateLevel(level);
        // The returned id is how test b finds this gift on both the local and the server user.
        giftId = server.addGift("fb-9", "Bob", 90002, "for you");
        long now = System.currentTimeMillis();
        // Starts one hour ago (3600000 ms) and ends seven days from now (7 × 86400000 ms), so the
        // promotion is active during the whole run.
        promotion = new Promotion(now - 3600000L, now + 7 * 86400000L, Promotion.TYPE_UNLIMITED_LIVES, null);
        server.remoteSettings.promotions.add(promotion);

        // Set before the game is created below. The Facebook token and id are cleared so the game
        // starts logged out until test b sets them.
        System.setProperty("milelia.server", server.getUrl());
        System.clearProperty(DesktopSocialProvider.TOKEN_PROPERTY);
        System.clearProperty(DesktopSocialProvider.ID_PROPERTY);
        // A fresh local player, and no remote settings fetched within the day.
        new File("data/me.dat").delete();
        new File("data/rem-sets.dat").delete();
        // Same path that HeadlessGame gives the backend's preferences: the absolute test-prefs
        // path under user.home, plus the preferences file name.
        new File(System.getProperty("user.home"), new File("test-prefs").getAbsolutePath() + "/MileLiaPrefs").delete();
        // Gdx.app exists here only if an earlier class in this JVM started an app. Only then is
        // the sync stamp reset through GamePrefs.
        if (Gdx.app != null) {
            GamePrefs.putLongValue("LAST_SETTINGS_SYNC", 0);
        }
        // Clears static state that a previous class could leave behind, so loading fetches
        // settings and nobody is logged in.
        RemoteSettingsManager.settings = null;
        FacebookSyncManager.facebookId = null;

        game = DesktopLauncher.createGame();
        HeadlessGame.start(game, 540, 960);
        // Allows 60 s for loading, which includes the remote settings fetch from the server.
        assertTrue(HeadlessGame.waitUntil(() -> game.getScreen() instanceof MainMenuScreen, 60000));
    }

    @AfterClass
    public static void stopGameAndServer() {
        HeadlessGame.stop();
        server.stop();
        System.clearProperty(DesktopSocialProvider.TOKEN_PROPERTY);
        System.clearProperty(DesktopSocialProvider.ID_PROPERTY);
    }

    /**
     * Used only inside lambdas that HeadlessGame runs on the game's thread.
     */
    private static User localUser() {
        return MileLiaGame.getSocialCache().getUser();
    }

    private static MainMenuScreen menu() {
        return (MainMenuScreen) game.getScreen();
    }

    @Test
    public void a_remoteSettingsAreFetchedAtLoadingSavedAndTheirPromotionApplied() throws Exception {
        // The promotion from setup must reach the menu as a dialog whose message contains the
        // unlimited-lives description.
        assertTrue("the promotion's dialog shows", HeadlessGame.waitUntil(() -> menu().getTopDialog() instanceof IconDialog
                && ((IconDialog) menu().getTopDialog()).message.contains(MileLiaGame.getString("UNLIMITED_LIVES_description", "")), 10000));
        HeadlessGame.run(() -> {
            IconDialog dialog = (IconDialog) menu().getTopDialog();
            int x = (int) (dialog.okButton.getX() + dialog.okButton.getWidth() / 2);
            // Converts from stage coordinates (y up) to touch coordinates (y down). With a height
            // of 960 and a button centre at y 300, the touch goes to y 660.
            int y = (int) (LayoutManager.getHeight() - (dialog.okButton.getY() + dialog.okButton.getHeight() / 2));
            menu().touchDown(x, y, 0, 0);
            menu().touchUp(x, y, 0, 0);
            RemoteSettingsManager.applyActivePromotions(); // as the next start does from the saved settings
        });
        // The dialog is gone even after applyActivePromotions runs again, so a consumed promotion
        // is not shown a second time.
        assertTrue("closed, and shown once", HeadlessGame.waitUntil(() -> menu().getTopDialog() == null, 10000));
        assertTrue("the unlimited-lives promotion is consumed into the player's profile", HeadlessGame.waitUntil(() -> {
            Promotion held = MileLiaGame.getProfileManager().getProfile().getPromotion(promotion.getId());
            return held != null && held.getStatus() == Promotion.STATUS_CONSUMED;
        }, 10000));
        // The fetched settings kept in memory contain the promotion that setup added on the
        // server.
        assertTrue(RemoteSettingsManager.settings.promotions.stream().anyMatch(p -> p.getId().equals(promotion.getId())));
        assertTrue("saved", new File("data/rem-sets.dat").exists());
        // Setup reset the stamp to 0, so a positive value means this run's fetch stamped it.
        assertTrue("stamped", GamePrefs.getLastSettingsSync() > 0);
    }

    @Test
    public void b_connectLogsInAndSyncsMergingTheServersUserAndClaimingItsGift() throws Exception {
        // Read before login, so the gift's coins can be checked as a difference.
        int coinsBefore = HeadlessGame.call(CoinManager::getCoinBalance);
        System.setProperty(DesktopSocialProvider.TOKEN_PROPERTY, "token-9");
        System.setProperty(DesktopSocialProvider.ID_PROPERTY, "fb-9");

        HeadlessGame.run(MileLiaGame::registerConnectionListener); // what the menu's Connect button does

        // Level keys are strings, so level 3 is found under "3". The score 420 comes from the
        // server's user.
        assertTrue("merged with the server's user", HeadlessGame.waitUntil(() -> "fb-9".equals(localUser().getFacebookId())
                && localUser().getLevels().containsKey("3") && localUser().getLevels().get("3").highScore == 420, 10000));
        // Status 1 is what the test treats as claimed, both locally and on the server.
        assertTrue("the gift is claimed", HeadlessGame.waitUntil(() -> localUser().getGifts().containsKey(giftId)
                && localUser().getGifts().get(giftId).status == 1, 10000));
        // Claiming the gift must add exactly 100 coins.
        assertEquals(coinsBefore + 100, (int) HeadlessGame.call(CoinManager::getCoinBalance));
        assertTrue("the claim is synced back", HeadlessGame.waitUntil(() -> {
            // Reads the server's user under the server's monitor, the same lock test c holds while
            // it writes.
            synchronized (server) {
                return server.userForFacebook("fb-9").getGifts().get(giftId).status == 1;
            }
        }, 10000));
    }

    @Test
    public void c_theLeaderboardListsTheServersTopPlayersByRating() throws Exception {
        // The rating key depends on the game's language, so it is read on the game's thread.
        String key = MultiplayerGameType.QUICK_RAINING.localizedKey(HeadlessGame.call(PreferenceSettings::getLanguage));
        synchronized (server) {
            // Ratings 0.05 and 0.1 are expected to be listed as 1000 and 2000, with p-top ranked
            // first.
            server.newUser("p-low", null, "Low Player").setGameTypeRating(key, 0.05);
            server.newUser("p-top", null, "Top Player").setGameTypeRating(key, 0.1);
        }
        // Built on the game's thread because it creates UI against the current screen.
        LeaderboardControl board = HeadlessGame.call(() -> new LeaderboardControl(MileLiaGame.getCurrentGameScreen()));

        // Exactly two entries: the two rated players. The Facebook user from setup has no rating
        // for this key.
        assertTrue(HeadlessGame.waitUntil(() -> board.list.entries.size == 2, 10000));
        HeadlessGame.run(() -> {
            for (com.brarito.control.LeaderboardDialog.LeaderboardEntry entry : board.list.entries) {
                // Rank 1 is the higher rating, so it must be p-top with 2000.
                boolean top = entry.rank.value == 1;
                assertEquals(top ? "p-top" : "p-low", entry.playerName);
                assertEquals(top ? "2000" : "1000", entry.detail);
            }
        });
    }

    @Test
    public void d_withTheServerDownSyncAndSettingsFailWithoutACrash() throws Exception {
        // Saved so the finally block can restore the real server URL for anything that runs after
        // this test.
        String url = BaseRequest.URL;
        int deadPort;
        // Binds port 0 to get a free port, then closes the socket, so nothing listens there and
        // connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        System.setProperty(DesktopSocialProvider.TOKEN_PROPERTY, "token-9");
        System.setProperty(DesktopSocialProvider.ID_PROPERTY, "fb-9");
        // Compared by identity later: a failed fetch must not replace the settings object.
        RemoteSettings before = RemoteSettingsManager.settings;
        AtomicReference<Object> result = new AtomicReference<>();
        try {
            // All four steps run in one posted action, so the URL change takes effect before
            // either request starts.
            HeadlessGame.run(() -> {
                BaseRequest.URL = "http://127.0.0.1:" + deadPort + "/";
                MileLiaGame.getFacebook().requestSession(null);
                FacebookSyncManager.syncAllWithCallback(result::set);
                // Zeroed so requestRemoteSettings fetches instead of skipping a fetch made within
                // the day.
                GamePrefs.putLongValue("LAST_SETTINGS_SYNC", 0);
                RemoteSettingsManager.requestRemoteSettings();
            });
            assertTrue(HeadlessGame.waitUntil(() -> result.get() != null, 10000));
            // The settings request has no callback, so this waits a little longer for it to fail
            // too.
            Thread.sleep(500);
            // If the login step had already set facebookId, the sync itself fails; otherwise the
            // login fails first.
            assertTrue(FacebookSyncManager.facebookId != null
                    ? result.get() == FacebookSyncManager.SyncResult.SYNC_FAILED
                    : result.get() == FacebookSyncManager.SyncResult.LOGIN_FAILED);
            assertFalse(FacebookSyncManager.isSyncing());
            assertTrue("the old settings are kept", RemoteSettingsManager.settings == before);
            // The failed fetch must leave the stamp at the 0 set above.
            assertEquals("no stamp, so the next start fetches again", 0, GamePrefs.getLastSettingsSync());
            assertTrue(HeadlessGame.call(() -> game.getScreen() instanceof MainMenuScreen));
        } finally {
            // Restored on the game's thread, where the URL was changed.
            HeadlessGame.run(() -> BaseRequest.URL = url);
        }
    }
}

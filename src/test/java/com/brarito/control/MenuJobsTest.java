/*
 * Drives the headless desktop game from its main menu through JUnit, opening shops, settings,
 * language, dictionary, leaderboard, invitation, chat and gift paths, then checking the state each
 * one leaves behind. One game is started before all tests and stopped after them. Before each
 * test, setup waits until the main menu is settled and closes any open dialog, so every test
 * starts on a bare menu. Each touch of game objects goes through HeadlessGame.run or call, and
 * results are polled with waitUntil and a timeout rather than read at once. Several tests swap
 * shared statics (Gdx.net, BaseRequest.URL, a download manager, system properties) and put them
 * back in finally blocks.
 */
package com.brarito.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.brarito.iap.StoreList;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.brarito.wordLists.DictionaryDownloadManager;
import com.brarito.wordLists.DictionaryManager;
import com.solvetor.multiplayershared.games.GameDescriptor;
import com.solvetor.multiplayershared.games.GameSettings;
import com.solvetor.multiplayershared.games.MultiplayerGameType;
import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;
import com.sun.net.httpserver.HttpServer;
import com.brarito.milelia.desktop.DesktopLauncher;
import com.brarito.milelia.desktop.DesktopSocialProvider;
import com.brarito.milelia.screens.BaseScreen;
import com.brarito.milelia.screens.MainMenuScreen;
import com.brarito.social.FacebookSyncManager;

import app.assets.GamePrefs;
import app.assets.UiStyles;
import app.control.LeaderboardControl;
import app.control.PlayerRowControl;
import app.control.StoreItemPanel;
import app.device.PreferenceSettings;
import app.effect.PhysicsSprite;
import app.screens.AchievementsScreen;
import app.social.GiftHandler;
import app.text.GradientLabel;
import app.text.OutlinedFont;
import app.text.TintedSpriteBatch;
import app.user.SocialCache;
import assets.Assets;
import game.coins.CoinManager;
import json.objects.request.BaseRequest;
import json.objects.storage.UserGift;
import locale.LanguageNames;
import milelia.multiplayer.MileLiaMultiplayerClient;
import multiplayermessages.InvitationMessage;
import multiplayermessages.InvitationMessageCreator;
import testsupport.HeadlessGame;

/** Menu and dialog jobs (issue 8), driven from the main menu of the headless desktop game. */
public class MenuJobsTest {
    /**
     * Shared by every test: set once in startTheGame, and read by menu() to reach the current
     * screen.
     */
    private static MileLiaGame game;

    @BeforeClass
    public static void startTheGame() throws Exception {
        game = DesktopLauncher.createGame();
        // The game is started headless in a 540 by 960 window before any test touches it.
        HeadlessGame.start(game, 540, 960);
        // Allows up to 60 seconds for startup; if the main menu never becomes the screen, the
        // whole class fails in setup.
        assertTrue(HeadlessGame.waitUntil(() -> game.getScreen() instanceof MainMenuScreen, 60000));
    }

    @AfterClass
    public static void stopTheGame() {
        // Stops the shared game once after all tests; each test that changed global state restores
        // it in its own finally block.
        HeadlessGame.stop();
    }

    /** Each test starts on a settled main menu with no dialog open. */
    @Before
    public void backOnTheMenu() throws Exception {
        // The predicate is polled, and each call asks the top dialog to close, so a stack of
        // dialogs is closed one per poll until none is left.
        assertTrue(HeadlessGame.waitUntil(() -> {
            // A main menu that is still transitioning counts as unsettled, so a freshly swapped-in
            // menu is waited for.
            if (!(game.getScreen() instanceof MainMenuScreen) || menu().transitionState != BaseScreen.TransitionState.NONE) {
                return false;
            }
            Dialog top = menu().getTopDialog();
            // Dialogs already closing are left alone, so close is not requested again while they
            // finish.
            if (top != null && !top.isClosing()) {
                top.requestClose();
            }
            // True only when no dialog was on top at this poll; a dialog just asked to close makes
            // the poll wait for the next round.
            return top == null;
        }, 20000));
    }

    /**
     * Unchecked cast: callers use it only while the main menu is the screen, otherwise it throws
     * ClassCastException.
     */
    private static MainMenuScreen menu() {
        return (MainMenuScreen) game.getScreen();
    }

    /** Taps the middle of the control where it is drawn, through the menu's own input handlers, as the pointer does. */
    private static void tap(BaseControl control) throws Exception {
        HeadlessGame.run(() -> {
            // A control inside a ScrollableDialog is drawn shifted by that dialog's offsetY, so
            // the offset is subtracted to aim where it actually appears.
            float scrolled = control.parent instanceof ScrollableDialog ? ((ScrollableDialog) control.parent).offsetY : 0;
            int x = (int) (control.getX() + control.getWidth() / 2);
            // Input y runs down from the top while layout y runs up, so the centre is flipped
            // against the layout height; with height 960, an unscrolled control at y 100 and 40
            // high is tapped at 960 - 120 = 840.
            int y = (int) (LayoutManager.getHeight() - (control.getY() - scrolled + control.getHeight() / 2));
            // A down then an up at the same point, pointer 0 and button 0, which the menu handles
            // as a single tap.
            menu().touchDown(x, y, 0, 0);
            menu().touchUp(x, y, 0, 0);
        });
    }

    private static <T> T waitForDialog(Class<T> type) throws Exception {
        // Fails with the wanted type's name if no such dialog reaches the top within 10 seconds;
        // the top dialog is then read and cast in a separate call.
        assertTrue("a " + type.getSimpleName() + " opens",
                HeadlessGame.waitUntil(() -> type.isInstance(menu().getTopDialog()), 10000));
        return HeadlessGame.call(() -> type.cast(menu().getTopDialog()));
    }

    /** Waits for the game's error dialog with this message on top. */
    private static boolean showsMessage(String key) throws Exception {
        // The expected text is looked up from the key, so the check holds in whatever language is
        // active.
        return HeadlessGame.waitUntil(() -> menu().getTopDialog() instanceof IconDialog
                && MileLiaGame.getString(key).equals(((IconDialog) menu().getTopDialog()).message), 10000);
    }

    /**
     * Returns the first panel whose item id matches; a missing sku fails the test with an
     * AssertionError naming it instead of returning null.
     */
    private static StoreItemPanel panel(BaseShopDialog shop, String sku) {
        for (StoreItemPanel item : shop.items) {
            if (item.getItemId().equals(sku)) {
                return item;
            }
        }
        throw new AssertionError(sku + " is not in the shop");
    }

    /**
     * Collects ids in first-seen order, and an id found on several panels is kept once, so the
     * result can be compared with a product list.
     */
    private static String[] ids(BaseShopDialog shop) {
        List<String> ids = new ArrayList<>();
        for (StoreItemPanel item : shop.items) {
            if (!ids.contains(item.getItemId())) {
                ids.add(item.getItemId());
            }
        }
        return ids.toArray(new String[0]);
    }

    @SuppressWarnings("unchecked")
    private static void forgetSplitLevels() throws Exception {
        // Reaches the private inventory map of the profile's purchases by reflection.
        Field inventory = json.objects.storage.User.class.getDeclaredField("inventory");
        inventory.setAccessible(true);
        ((HashMap<String, Integer>) inventory.get(MileLiaGame.getProfile().getPurchases())).remove("split_timed_levels");
    }

    @Test
    public void theShopListsItsProductsAndSellsForCoins() throws Exception {
        HeadlessGame.run(() -> {
            // forgetSplitLevels throws checked exceptions, which the Runnable lambda cannot, so
            // they are wrapped.
            try {
                forgetSplitLevels();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // 1000 coins are added so the unlock can be paid for whatever the balance was.
            CoinManager.addCoins(1000, "test", "test");
            // The settingsButton is the one that opens this shop; the next line waits for a
            // BaseShopDialog.
            menu().settingsButton.fireRelease();
        });
        BaseShopDialog shop = waitForDialog(BaseShopDialog.class);
        String[] offered = HeadlessGame.call(ShopDialog::getShopProducts);
        // The shop must list exactly ShopDialog's products, in the same order, each once.
        assertArrayEquals(offered, HeadlessGame.call(() -> ids(shop)));

        // Price and balance are read before buying, so afterwards the balance must equal before
        // minus cost.
        int cost = HeadlessGame.call(() -> StoreList.getItem("split_timed_levels", false).getCost(1));
        int before = HeadlessGame.call(CoinManager::getCoinBalance);
        HeadlessGame.run(() -> panel(shop, "split_timed_levels").buyButton.fireRelease());
        PurchaseDialog confirm = waitForDialog(PurchaseDialog.class);
        HeadlessGame.run(() -> confirm.mainButton.fireRelease());

        // The unlock is polled for rather than read at once, since the grant may come after the
        // confirm press returns.
        assertTrue("the unlock is granted",
                HeadlessGame.waitUntil(() -> MileLiaGame.getProfile().getPurchases().hasSplitLevels(), 10000));
        assertEquals(before - cost, (int) HeadlessGame.call(CoinManager::getCoinBalance));
    }

    @Test
    public void moneyGoesToTheStoreWhichAnswersUnpaidOnTheDesktop() throws Exception {
        // The ads-hidden flag is recorded first, because an unpaid purchase must leave it
        // unchanged.
        boolean adsHidden = HeadlessGame.call(GamePrefs::areAdsHidden);
        // Opens the dialog through its static factory instead of through a menu button.
        HeadlessGame.run(RemoveAdsDialog::createRemoveAdsDialog);
        RemoveAdsDialog dialog = waitForDialog(RemoveAdsDialog.class);
        assertArrayEquals(RemoveAdsDialog.getProductIds(), HeadlessGame.call(() -> ids(dialog)));

        HeadlessGame.run(() -> panel(dialog, "remove_adverts").buyButton.fireRelease());
        PurchaseDialog confirm = waitForDialog(PurchaseDialog.class);
        HeadlessGame.run(() -> confirm.mainButton.fireRelease());

        // On the desktop the store answers with the cancelled-by-user error, so the purchase ends
        // unpaid.
        assertTrue("the store answers unpaid", showsMessage("Cancelled_by_the_user"));
        assertEquals("nothing is granted unpaid", adsHidden, HeadlessGame.call(GamePrefs::areAdsHidden));
    }

    @Test
    public void theCoinCounterOpensTheCoinShop() throws Exception {
        // Pressing the coin counter is what opens the coin shop.
        HeadlessGame.run(() -> menu().currencyDisplay.fireRelease());
        CoinShopDialog shop = waitForDialog(CoinShopDialog.class);
        // The listed ids must equal getCoinPacks(0) in order.
        assertArrayEquals(CoinShopDialog.getCoinPacks(0), HeadlessGame.call(() -> ids(shop)));

        // Earning coins: the two-player entry (English only) leads to a game with a waiting player.
        HeadlessGame.run(() -> panel(shop, "TWO_PLAYER").buyButton.fireRelease());
        PurchaseDialog play = waitForDialog(PurchaseDialog.class);
        HeadlessGame.run(() -> play.mainButton.fireRelease());
        // Confirming should leave a menu whose launchData has type player-waiting; menu() is
        // null-checked because the screen may be swapping.
        assertTrue(HeadlessGame.waitUntil(() -> menu() != null && menu().launchData != null
                && "player-waiting".equals(menu().launchData.get("type")), 10000));
        MainMenuScreen started = menu();
        // Moves to a fresh MainMenuScreen so later tests don't start on a menu that still carries
        // this launch data.
        HeadlessGame.run(() -> started.transitionTo(new MainMenuScreen()));
        // Done only once the new screen is current and has no dialog open.
        assertTrue(HeadlessGame.waitUntil(() -> game.getScreen() != started && menu().getTopDialog() == null, 10000));
    }

    @Test
    public void aMessageOpenedFromTheCoinShopLiesOverItsListAndTakesItsTap() throws Exception {
        HeadlessGame.run(() -> menu().currencyDisplay.fireRelease());
        CoinShopDialog shop = waitForDialog(CoinShopDialog.class);
        // The shop's bounds and its list's scroll must be at rest, otherwise a tap computed from
        // positions read now would land elsewhere.
        assertTrue(HeadlessGame.waitUntil(() -> !shop.bounds.isMoving() && shop.scrollDialog.velocityY == 0, 10000));
        // The coins_1 panel's right edge must lie inside the list's right edge.
        assertTrue("both columns fit in the list", HeadlessGame.call(() -> panel(shop, "coins_1").getRight() <= shop.scrollDialog.getRight()));

        // A real tap through the menu's input handlers, not fireRelease, so the test covers which
        // dialog receives it.
        tap(HeadlessGame.call(() -> panel(shop, "coins_1").buyButton));
        assertTrue("the store answers unpaid", showsMessage("Cancelled_by_the_user"));
        IconDialog message = HeadlessGame.call(() -> (IconDialog) menu().getTopDialog());
        assertTrue(HeadlessGame.waitUntil(() -> !message.bounds.isMoving(), 10000));
        HeadlessGame.run(() -> { // the lower half of Ok, which stands out under the message's edge
            int x = (int) (message.okButton.getX() + message.okButton.getWidth() / 2);
            // A quarter of the button's height above its bottom edge, in layout y; with Ok at y
            // 200 and 80 high on a 960 screen, input y is 960 - 220 = 740.
            int y = (int) (LayoutManager.getHeight() - (message.okButton.getY() + message.okButton.getHeight() / 4));
            menu().touchDown(x, y, 0, 0);
            menu().touchUp(x, y, 0, 0);
        });
        // When the message takes the tap and closes, the shop is on top again.
        assertTrue("Ok closes the message", HeadlessGame.waitUntil(() -> menu().getTopDialog() == shop, 10000));
    }

    @Test
    public void settingsTogglesAreReadAndSaved() throws Exception {
        // Read before the tap so the expected value is its opposite, whatever earlier runs saved.
        boolean hints = PreferenceSettings.isWordHintsOn();
        tap(menu().helpButton);
        SettingsDialog settings = waitForDialog(SettingsDialog.class);
        tap(settings.hintsButton);
        // Both checks below run after the dialog closes.
        HeadlessGame.run(settings::requestClose);
        assertEquals(!hints, PreferenceSettings.isWordHintsOn());
        // The default passed to getBoolean is the old value, so a key that was never written reads
        // as hints and fails the check.
        assertEquals(!hints, GamePrefs.getPreferences().getBoolean("WORD_HINTS_ON", hints));
    }

    @Test
    public void theLanguageDialogSwitchesLanguageAndWordList() throws Exception {
        try {
            tap(menu().helpButton);
            SettingsDialog settings = waitForDialog(SettingsDialog.class);
            // The item returned by peek is the entry that opens the language list.
            HeadlessGame.run(() -> settings.items.peek().button.fireRelease());
            LanguageDialog languages = waitForDialog(LanguageDialog.class);
            MainMenuScreen old = menu();
            HeadlessGame.run(() -> {
                for (ChoiceListDialog.ChoiceItem item : languages.items) {
                    // Finds the German entry by the label LanguageUtils gives for de, since the
                    // list shows labels rather than codes.
                    if (item.label.equals(language.LanguageUtils.getLanguageLabel("de"))) {
                        item.button.fireRelease();
                    }
                }
            });
            // The saved language is already de when the press returns, while the menu rebuild is
            // waited for next.
            assertEquals("de", PreferenceSettings.getLanguage());
            assertTrue("back to a new menu", HeadlessGame.waitUntil(() -> game.getScreen() != old
                    && game.getScreen() instanceof MainMenuScreen, 10000));
            // The word list for the new language may take longer to load, so up to 20 seconds are
            // allowed.
            assertTrue(HeadlessGame.waitUntil(() -> MileLiaGame.getLanguageManager().isReady(), 20000));
            assertEquals(LanguageNames.getDisplayName("de"),
                    HeadlessGame.call(() -> MileLiaGame.getLanguageManager().getLanguage().name));
        } finally {
            // Puts both the preference and the dictionary back to English, so later tests that
            // compare strings or use the English-only two-player entry run in English.
            HeadlessGame.run(() -> {
                PreferenceSettings.setLanguage("en");
                MileLiaGame.getDictionary().setLanguage("en");
            });
        }
    }

    /** Issue 24: the four fonts hold every letter of the language list and of each language's bubbles (Cyrillic too). */
    @Test
    public void theLanguageListAndEveryAlphabetHaveGlyphsInTheFonts() throws Exception {
        tap(menu().helpButton);
        SettingsDialog settings = waitForDialog(SettingsDialog.class);
        tap(settings.items.peek().button);
        LanguageDialog languages = waitForDialog(LanguageDialog.class);
        // Joins every language label and every language's letters into one string, then asks each
        // of the four fonts for a glyph per character.
        String missing = HeadlessGame.call(() -> {
            StringBuilder text = new StringBuilder();
            for (ChoiceListDialog.ChoiceItem item : languages.items) {
                text.append(item.label);
            }
            for (LanguageNames.LanguageData language : LanguageNames.languageMap().values()) {
                text.append(language.letters);
            }
            assets.Assets a = MileLiaGame.getAssets();
            StringBuilder none = new StringBuilder();
            for (com.badlogic.gdx.graphics.g2d.BitmapFont font : new com.badlogic.gdx.graphics.g2d.BitmapFont[] {
                    a.primaryFont, a.textFont, a.titanFont, a.skinnyFont}) {
                for (char c : text.toString().toCharArray()) {
                    // getGlyph returns null when the font has no glyph for that character, which
                    // counts it as missing.
                    if (font.getData().getGlyph(c) == null) {
                        none.append(c);
                    }
                }
            }
            return none.toString();
        });
        // Any missing character would show up here, once for each font that lacks it.
        assertEquals("", missing);
    }

    @Test
    public void theDictionaryDialogRetriesAFailedDownloadAndCancels() throws Exception {
        // A local stand-in for the download host: first a broken answer, then the game's own list zipped.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // Builds a zip in memory with a single en.dat entry copied from the game's own list
        // resource.
        try (ZipOutputStream zip = new ZipOutputStream(zipped);
                InputStream list = getClass().getResourceAsStream("/wordlist/en.dat")) {
            zip.putNextEntry(new ZipEntry("en.dat"));
            list.transferTo(zip);
        }
        // Counts requests: the first answer is a broken body, every later one is the real zip.
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port, read back from the server's address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = requests.getAndIncrement() == 0 ? "not a zip".getBytes() : zipped.toByteArray();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        DictionaryManager dictionary = MileLiaGame.getDictionary();
        // The registered manager is kept so the finally block can put it back.
        DictionaryDownloadManager kept = dictionary.getDownloadManager("en");
        // Overrides only where the download comes from and where the zip is written, so the rest
        // of the download logic runs unchanged.
        DictionaryDownloadManager download = new DictionaryDownloadManager(dictionary, "en") {
            public String getUrl() {
                return "http://127.0.0.1:" + server.getAddress().getPort() + "/wordlist/en.zip";
            }

            public String zipPath() {
                return "test-download/en.zip";
            }
        };
        try {
            HeadlessGame.run(() -> {
                // Registered in the dictionary's downloads before starting, so the dictionary
                // deals with this manager for en.
                dictionary.downloads.put("en", download);
                download.startDownload();
            });
            // The dialog is read from getDialogs right after the start, on the same thread hop.
            DictionaryDownloadDialog dialog = HeadlessGame.call(() -> (DictionaryDownloadDialog) dictionary.getDialogs());
            // Retry becomes enabled once the broken body has failed, which is the first request.
            assertTrue("a broken download offers retry", HeadlessGame.waitUntil(() -> dialog.retryButton.isEnabled(), 10000));
            assertTrue(showsMessage("Download_would_appear_to_be_corrupt"));
            // Retry makes the second request, which gets the valid zip.
            HeadlessGame.run(() -> dialog.retryButton.fireRelease());
            assertTrue("the retried download completes and closes the dialog",
                    HeadlessGame.waitUntil(dialog::isClosed, 10000));
            assertEquals(DictionaryDownloadManager.DownloadState.COMPLETE, download.getState());

            HeadlessGame.run(() -> {
                // The state is forced to failed without a request, which sets up the cancel path
                // below.
                download.state = DictionaryDownloadManager.DownloadState.DOWNLOAD_FAILED;
            });
            DictionaryDownloadDialog second = HeadlessGame.call(() -> (DictionaryDownloadDialog) dictionary.getDialogs());
            assertTrue(HeadlessGame.waitUntil(second::isOpen, 10000));
            HeadlessGame.run(() -> second.cancelButton.fireRelease());
            // Accepts closing or closed, since the close may still be animating.
            assertTrue(HeadlessGame.waitUntil(() -> second.isClosing() || second.isClosed(), 10000));
            // Only the failed and the retried request ever reached the server, so cancel started
            // none.
            assertEquals("cancel downloads nothing", 2, requests.get());
        } finally {
            HeadlessGame.run(() -> dictionary.downloads.put("en", kept));
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void theAchievementsButtonOpensThePagedAchievements() throws Exception {
        HeadlessGame.run(() -> menu().achievementsButton.fireRelease());
        assertTrue(HeadlessGame.waitUntil(() -> game.getScreen() instanceof AchievementsScreen, 10000));
        AchievementsScreen screen = HeadlessGame.call(() -> (AchievementsScreen) game.getScreen());
        // pageCount above 0 shows the pages were built; the transition must also have finished
        // before back is pressed.
        assertTrue(HeadlessGame.waitUntil(() -> screen.pageCount > 0 && screen.transitionState == BaseScreen.TransitionState.NONE, 10000));
        HeadlessGame.run(() -> screen.backButton.fireRelease());
        assertTrue(HeadlessGame.waitUntil(() -> game.getScreen() instanceof MainMenuScreen, 10000));
    }

    @Test
    public void theLinksMenuOpensItsTargetsThroughGdxNet() throws Exception {
        List<String> opened = new ArrayList<>();
        Net real = Gdx.net;
        // A dynamic proxy records openURI targets instead of opening them and passes every other
        // Net call to the real instance.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("openURI")) {
                        opened.add((String) args[0]);
                        // Returns true as if the link opened, since openURI reports success as a
                        // boolean.
                        return true;
                    }
                    return method.invoke(real, args);
                });
        try {
            HeadlessGame.run(() -> menu().rewardsButton.fireRelease());
            MenuDialog links = waitForDialog(MenuDialog.class);
            HeadlessGame.run(() -> {
                // The first and the peek item are the two links whose targets are checked.
                links.items.get(0).button.fireRelease();
                links.items.peek().button.fireRelease();
            });
            // The list compares in order, so the targets must come in the order the items were
            // pressed.
            assertEquals(List.of("http://www.letterhive.example/faq/", "http://www.letterhive.example/credits/"), opened);
        } finally {
            // The real Net is put back even when an assertion fails, since Gdx.net is shared by
            // all later tests.
            Gdx.net = real;
        }
    }

    @Test
    public void nameEntrySavesTheNameAndABlankNameLeavesThePrompt() throws Exception {
        typeName(" Barney ");
        // Surrounding spaces are trimmed before the name is saved.
        assertEquals("Barney", HeadlessGame.call(GamePrefs::getLastName));
        // The same trimmed name also reaches the profile's user.
        assertEquals("Barney", HeadlessGame.call(() -> MileLiaGame.getProfile().getUser().getName()));

        // The first entry must have closed before the second opens.
        assertTrue(HeadlessGame.waitUntil(() -> menu().getTopDialog() == null, 10000));
        typeName("   ");
        // A blank name is not saved; the last name stays the prompt text.
        assertEquals(MileLiaGame.getString("Enter_Name"), HeadlessGame.call(GamePrefs::getLastName));
    }

    /** Opens the name entry, taps its field, types the name through the menu's keys and taps Ok. */
    private static void typeName(String name) throws Exception {
        // Built directly with the menu as parent and null for its second argument.
        NameEntryDialog dialog = HeadlessGame.call(() -> new NameEntryDialog(menu(), null));
        // Tapping the field first gives it the keys typed next.
        tap(dialog.entryField);
        // Each character goes through the menu's keyTyped as the keyboard would send it.
        HeadlessGame.run(() -> name.chars().forEach(c -> menu().keyTyped((char) c)));
        tap(dialog.okButton);
    }

    @Test
    public void theLeaderboardTellsOfANetworkErrorAndClosesWhenTheServerIsDown() throws Exception {
        String url = BaseRequest.URL;
        int deadPort;
        // A socket bound to port 0 is given a free port and closed at once, so connections to that
        // port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        try {
            BaseRequest.URL = "http://127.0.0.1:" + deadPort + "/";
            // Building the control is enough to start its request.
            LeaderboardControl board = HeadlessGame.call(() -> new LeaderboardControl(menu()));
            assertTrue(showsMessage("A_network_error_occurred"));
            // Read once, without waiting, after the error shows, so the control must already be
            // closing or closed by then.
            assertTrue("the leaderboard does not wait on", HeadlessGame.call(() -> board.isClosing() || board.isClosed()));
        } finally {
            BaseRequest.URL = url;
        }
    }

    @Test
    public void theInvitersOwnInvitationOffersNoAccept() throws Exception {
        // The current user's id makes the invitation come from this player.
        String me = HeadlessGame.call(() -> MileLiaGame.getUserInfo().getUser().getId());
        // Built from its message bytes, the same way an incoming invitation is built.
        GameDescriptor own = new GameDescriptor(new InvitationMessage(new IncomingMessage(InvitationMessageCreator.create(me, "own-1",
                new HashSet<>(Collections.singleton("friend-1")), new GameSettings("en", MultiplayerGameType.QUICK_RAINING, 2)).toByteArray())));
        // Put into the client's games list for the panel to find; removed again in finally.
        HeadlessGame.run(() -> MileLiaMultiplayerClient.getInstance().getGames().put("own-1", own));
        try {
            InvitationsPanel panel = HeadlessGame.call(() -> new InvitationsPanel(menu()));
            PlayerRowControl row = HeadlessGame.call(() -> panel.inviteButtons.get(0));
            // Layout is done when avatarSize equals 0.85 times rowWidth; the float comparison is
            // exact.
            assertTrue("the row is laid out", HeadlessGame.waitUntil(() -> row.avatarSize == row.rowWidth * 0.85f, 10000));
            assertFalse(HeadlessGame.call(() -> row.acceptButton.isVisible()));
        } finally {
            HeadlessGame.run(() -> MileLiaMultiplayerClient.getInstance().getGames().remove("own-1"));
        }
    }

    @Test
    public void theChatPanelABubblesShadedIconAndFadingSparklesPutTheBatchColourBack() throws Exception {
        // Built with the menu as parent and null for its second argument, and asked to close in
        // finally.
        ChatDialog chat = HeadlessGame.call(() -> new ChatDialog(menu(), null));
        try {
            float[] after = HeadlessGame.call(() -> {
                TintedSpriteBatch batch = menu().renderer;
                batch.begin();
                batch.setColor(Color.WHITE);
                // The panel is drawn at alpha 1 with a white batch, and its red channel is read
                // afterwards.
                chat.drawContent(batch, 1f);
                float panel = batch.getColor().r;
                // Half alpha is set before the bubble icon, so the icon must leave it as it found
                // it.
                batch.setColor(1f, 1f, 1f, 0.5f);
                chat.messageButtons.first().drawTintedIcon(batch);
                float bubble = batch.getColor().r;
                // two sparkles half-way through their fade, one on the screen and one gone off it
                PhysicsSprite sparkle = new PhysicsSprite();
                sparkle.spawn(MileLiaGame.getAssets().sparkle, LayoutManager.getWidth() / 2, LayoutManager.getHeight() / 2,
                        0.5f, 0.5f, 1f, 2f, 0f, 0f, Color.WHITE, 10f, 0f, 0f, 0f, 0f, 0f);
                // The tinted flag makes the sparkle use the batch colour while drawing.
                sparkle.tinted = true;
                sparkle.draw(batch);
                sparkle.draw(batch);
                // Each draw must give back the 0.5 alpha set earlier, on screen and off it.
                float onScreen = batch.getColor().a;
                // One screen width to the left puts the sparkle off the screen for the last draw.
                sparkle.x = -LayoutManager.getWidth();
                sparkle.draw(batch);
                float offScreen = batch.getColor().a;
                batch.end();
                return new float[] {panel, bubble, onScreen, offScreen};
            });
            // Expected: red 1 after the panel and the bubble, and alpha 0.5 after both sparkle
            // draws, within 0.01.
            assertArrayEquals(new float[] {1f, 1f, 0.5f, 0.5f}, after, 0.01f);
        } finally {
            HeadlessGame.run(chat::requestClose);
        }
    }

    @Test
    public void aTitleFittedToAWidthFitsItAndTextDrawnAnotherWayGetsItsOwnCachedImage() throws Exception {
        String title = "Unable to connect to the network";
        float[] widths = HeadlessGame.call(() -> {
            Assets assets = MileLiaGame.getAssets();
            // the plain text style holds another font than the title's
            assets.textStyles.setStyle(OutlinedFont.createStyle(assets.titanFont, 0.035f, Color.WHITE, Color.CLEAR, 0f, Color.CLEAR));
            GradientLabel font = assets.titleFont;
            font.setStyle(UiStyles.outlineStyle);
            // The target is half the title's natural width in the outline style.
            float width = font.layoutText(title).width / 2;
            font.fitToWidth(title, width);
            return new float[] {width, font.layoutText(title).width};
        });
        // Must match within 1%: a title laid out 400 wide gives a target of 200, and the fitted
        // width must lie within 2 of it.
        assertEquals(widths[0], widths[1], widths[0] * 0.01f);

        TextureRegion[] images = HeadlessGame.call(() -> {
            OutlinedFont font = MileLiaGame.getAssets().textStyles;
            TintedSpriteBatch batch = menu().renderer;
            batch.begin();
            TextureRegion[] drawn = new TextureRegion[6];
            // Three styles alike but for one setting each: the second is bolder than the first,
            // the third adds a black shadow.
            float[] boldness = {0.1f, 0.3f, 0.1f};
            Color[] shadow = {Color.CLEAR, Color.CLEAR, Color.BLACK};
            for (int i = 0; i < 3; i++) {
                font.setStyle(OutlinedFont.createStyle(MileLiaGame.getAssets().primaryFont, 0.08f, Color.WHITE, shadow[i], boldness[i], UiStyles.highlightColor));
                drawn[i] = font.getCachedGlyph(batch, "Bold 7", 500f, Align.center, false);
            }
            // wrapped on one line, then on two; and one line at a width a pulse has moved
            drawn[3] = font.getCachedGlyph(batch, "Bold 7 words", 500f, Align.center, true);
            // 1.1 times the width of Bold 7 forces words onto a second line.
            drawn[4] = font.getCachedGlyph(batch, "Bold 7 words", font.layoutText("Bold 7").width * 1.1f, Align.center, true);
            // 510 instead of 500 still fits on one line, so the cached image from 500 should be
            // reused.
            drawn[5] = font.getCachedGlyph(batch, "Bold 7 words", 510f, Align.center, true);
            batch.end();
            return drawn;
        });
        // These checks compare object identity, so a new image means a new cache entry.
        assertNotSame("bolder", images[0], images[1]);
        assertNotSame("with a shadow", images[0], images[2]);
        assertNotSame("on two lines", images[3], images[4]);
        assertSame("the same line a little wider", images[3], images[5]);
    }

    @Test
    public void theMenuSchedulesRemindersOnceThroughThePlatform() throws Exception {
        // The menu has already scheduled them by the time any test runs.
        assertTrue(MainMenuScreen.remindersScheduled);
        HeadlessGame.run(() -> {
            // Clearing the flag and calling again shows that the call itself sets it.
            MainMenuScreen.remindersScheduled = false;
            menu().scheduleReminders();
        });
        assertTrue(MainMenuScreen.remindersScheduled);
    }

    /** A friend's picture that is no image, or an empty one, still frees its download slot. */
    @Test
    public void aFriendsPictureThatIsNoImageOrIsEmptyFreesItsDownloadSlot() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A path ending in empty gets no body; any other path gets text that is not an image.
            byte[] body = exchange.getRequestURI().getPath().endsWith("empty") ? new byte[0] : "not a picture".getBytes();
            // For HttpServer, a length of -1 means no response body, while 0 would mean chunked.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            SocialCache cache = MileLiaGame.getSaveData();
            // The count of loads in progress before the requests; both must give their slot back
            // even though neither yields a picture.
            int before = cache.activeLoads;
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            HeadlessGame.run(() -> {
                cache.requestImage("a", "fb-a", url + "garbled", false);
                cache.requestImage("b", "fb-b", url + "empty", false);
            });
            assertTrue("both slots are free again", HeadlessGame.waitUntil(() -> cache.activeLoads == before, 10000));
        } finally {
            server.stop(0);
        }
    }

    /** A sync the server answers with an error is reported failed, not completed. */
    @Test
    public void aSyncTheServerRefusesIsReportedFailed() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The error sits in the JSON of a 200 response, so the failure must be read from the
            // body, not the HTTP status.
            byte[] body = "{\"request_result\":\"error\",\"error_message\":\"refused\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = BaseRequest.URL;
        AtomicReference<Object> result = new AtomicReference<>();
        // The token and id properties are set before the session request and cleared in finally.
        System.setProperty(DesktopSocialProvider.TOKEN_PROPERTY, "token-38");
        System.setProperty(DesktopSocialProvider.ID_PROPERTY, "fb-38");
        try {
            HeadlessGame.run(() -> {
                BaseRequest.URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
                FacebookSyncManager.facebookId = "fb-38";
                // The session is requested before the sync starts.
                MileLiaGame.getFacebook().requestSession(null);
                // result::set stores whatever the callback reports, and null means no report yet.
                FacebookSyncManager.syncAllWithCallback(result::set);
            });
            assertTrue(HeadlessGame.waitUntil(() -> result.get() != null, 10000));
            // An error answer must be reported as SYNC_FAILED, not as a completed sync.
            assertEquals(FacebookSyncManager.SyncResult.SYNC_FAILED, result.get());
        } finally {
            // Restores the URL, clears the id and logs out, so later tests see no session.
            HeadlessGame.run(() -> {
                BaseRequest.URL = url;
                FacebookSyncManager.facebookId = null;
                MileLiaGame.getFacebook().logout();
            });
            System.clearProperty(DesktopSocialProvider.TOKEN_PROPERTY);
            System.clearProperty(DesktopSocialProvider.ID_PROPERTY);
            server.stop(0);
        }
    }

    /** A gift of type 90003 (100 coins for invites) is claimed like the other coin gifts. */
    @Test
    public void anInviteGiftOf100CoinsIsClaimed() throws Exception {
        int coins = HeadlessGame.call(CoinManager::getCoinBalance);
        UserGift gift = new UserGift();
        gift.type = 90003;
        gift.fromName = "Bob";
        try {
            // Put into the stored gifts under a key of its own so finally can remove it.
            HeadlessGame.run(() -> MileLiaGame.getStorage().getUserData().getGifts().put("gift-90003", gift));
            assertTrue(HeadlessGame.call(GiftHandler::claimGifts));
            // The status the gift must hold once claimed.
            assertEquals(1, gift.status);
            // Claiming must add exactly 100 coins to the balance read before.
            assertEquals(coins + 100, (int) HeadlessGame.call(CoinManager::getCoinBalance));
        } finally {
            HeadlessGame.run(() -> MileLiaGame.getStorage().getUserData().getGifts().remove("gift-90003"));
        }
    }
}

/*
 * Shows the multiplayer menu with a header panel, a play-with-friends button, a quick-match button
 * and a tutorial button. Any of the three constructors can be used: one stores game settings that
 * start a match as soon as the screen is first shown, and another stores push-message params read
 * in onFirstShow. Params of type "player-waiting" carry a game-type id, which triggers the
 * matching button as if it were pressed. New players who arrive from a "multiplayer-invite"
 * message get the tutorial level once. Matchmaking runs in a WaitingPlayersControl that closes
 * when the app pauses. Leaving the screen disconnects the multiplayer client.
 */
package app.screens;

import com.solvetor.multiplayershared.games.GameSettings;
import com.solvetor.multiplayershared.games.GameStartType;
import com.solvetor.multiplayershared.games.MultiplayerGameType;
import com.brarito.control.BaseControl;
import com.brarito.control.NinePatchControl;
import com.brarito.control.WaitingPlayersControl;
import com.brarito.levels.Level;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.screens.MainMenuScreen;

import java.io.IOException;
import java.util.HashMap;

import json.JsonManager;
import json.objects.storage.level.CompletionType;
import json.objects.storage.level.GameOverType;
import json.objects.storage.level.LevelStructure;

import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.TextButton;
import app.assets.GamePrefs;
import app.assets.UiStyles;
import com.badlogic.gdx.Gdx;
import app.device.PreferenceSettings;
import com.badlogic.gdx.files.FileHandle;
import util.StringUtils;
import milelia.multiplayer.MileLiaMultiplayerClient;

public class MultiplayerMenuScreen extends BaseMultiplayerScreen {

    public TextButton playFriendsButton;
    public TextButton quickMatchButton;
    public NinePatchControl headerLabel;
    /**
     * Set only by the GameSettings constructor; when present, startFromSettings starts a match as
     * soon as the screen is first shown.
     */
    public GameSettings settings;

    public WaitingPlayersControl matchmakingDialog;

    public AnimatedButton tutorialButton;

    /**
     * Set only by the HashMap constructor, so it is null on the other paths; the code that reads
     * it must cope with that.
     */
    public HashMap params;

    public MultiplayerMenuScreen(GameSettings settings) {
        this.settings = settings;
    }

    public MultiplayerMenuScreen() {
    }

    public MultiplayerMenuScreen(HashMap params) {
        this.params = params;
    }

    @Override
    public String getScreenName() {
        return "MultiplayerMenuScreen";
    }

    @Override
    public void onFirstShow() {
        super.onFirstShow();

        headerLabel = new NinePatchControl(this, 0.5f, 0.35f, assets.panelPatch);

        // Play with friends.
        playFriendsButton = new TextButton(this, this.assets.friendsButtonRegion, MileLiaGame.getString("Play_Friends"), 0.35f);
        playFriendsButton.setFontScaleFactor(1.4f);
        playFriendsButton.setTextColor(UiStyles.buttonStylePurple);
        playFriendsButton.addListener(new ControlListener() {

            @Override
            public boolean onRelease(BaseControl control) {

                // Passing null params means the invite screen opens without any message context.
                InviteFriendsScreen.showAfterFacebookSync(MultiplayerMenuScreen.this, null);

                return true;
            }
        });

        // Quick Match.
        quickMatchButton = new TextButton(this, this.assets.quickMatchRegion, MileLiaGame.getString("Quick_Match"), 0.35f);
        quickMatchButton.setFontScaleFactor(1.4f);
        quickMatchButton.setTextColor(UiStyles.buttonStyleBlue);
        quickMatchButton.addListener(new ControlListener() {

            @Override
            public boolean onRelease(BaseControl control) {

                createMatch(0);

                return true;
            }
        });

        // Tutorial button (drawn with the back icon).
        tutorialButton = new AnimatedButton(this, assets.backIcon, 0.15f);
        tutorialButton.addListener(new ControlListener() {

            @Override
            public boolean onRelease(BaseControl control) {

                openTutorial();

                return true;
            }
        });

        // If they have not played any multiplayer games, then demonstrate how it works.
        // Multiplayer tutorial is only shown for multiplayer-invites handling.
        if (MileLiaGame.getStorage().getUser().getGameTypeRatings().size() == 0) {

            String messageType = null;
            try {
                // If params is null the lookup throws, the exception is swallowed, and messageType
                // stays null, so no tutorial is opened.
                messageType = (String) params.get("type");
            } catch (Exception exc) {
            }

            if (StringUtils.equals(messageType, "multiplayer-invite")) {

                if (!GamePrefs.isMultiplayerTutorialShown()) {
                    // The flag is saved before the tutorial opens, so the tutorial is shown at
                    // most once even if opening it fails.
                    GamePrefs.setMultiplayerTutorialShown();
                    openTutorial();
                }
            }
        }

        // These run after the buttons exist, because handling a "player-waiting" message presses
        // quickMatchButton.
        handleServerMessage(params);
        startFromSettings();
    }

    public final void startFromSettings() {
        if (settings == null)
            return;

        // Only QUICK_RAINING settings start a match, with game type 3; any other game type leaves
        // the menu idle.
        switch (settings.getGameType()) {

            case QUICK_RAINING:
                createMatch(3);
                break;
        }
    }

    /**
     * A missing or non-numeric "game-type" makes parseInt throw, and an id with no matching type
     * gives null; both cases return without starting anything.
     */
    public final void handleGameType(final HashMap<String, String> params) {

        MultiplayerGameType gameType = null;

        try {

            int id = Integer.parseInt(params.get("game-type"));
            gameType = MultiplayerGameType.fromValue(id);
        } catch (Exception exc) {
            exc.printStackTrace();
            return;
        }

        if (gameType == null)
            return;

        switch (gameType) {

            case QUICK_RAINING:
                // Simulates a release on the quick-match button, so the same listener runs as for
                // a real tap, starting a match with game type 0.
                quickMatchButton.notifyReleased();
                break;
        }
    }

    public void handleServerMessage(final HashMap<String, String> params) {

        if (params == null)
            return;

        String messageType = params.get("type");

        // Any other message type is ignored here.
        if (StringUtils.equals(messageType, "player-waiting")) {
            // We use the game-type to know what game to show the user next.
            handleGameType(params);
        }
    }

    @Override
    public void onBack() {
        // Flick back to the main menu.
        returnToMainMenu();
    }

    public void returnToMainMenu() {

        // The client is disconnected before leaving, so the main menu starts without a live
        // multiplayer connection.
        MileLiaMultiplayerClient.getInstance().disconnect();

        transitionTo(new MainMenuScreen());
    }

    public final void createMatch(int gameType) {

        // Whatever id is passed, the match asks for 2 players of QUICK_RAINING, ranked auto-match,
        // in the stored language. The new control replaces any earlier reference, so pause only
        // closes the latest one.
        matchmakingDialog = new WaitingPlayersControl(this, gameType, new GameSettings(
                PreferenceSettings.getLanguage(),
                MultiplayerGameType.QUICK_RAINING,
                2),
                GameStartType.AUTO_MATCH_RANKED);

    }

    @Override
    public void onResize(int width, int height) {

        super.onResize(width, height);

        headerLabel.setX((getWidth() - headerLabel.getWidth()) * 0.5f);
        headerLabel.setY((getHeight() - headerLabel.getHeight()) * 0.5f);

        tutorialButton.setX(margin);

        // With the leaderboard showing, the tutorial button is lifted to a fixed height so it sits
        // clear of the leaderboard.
        if (leaderboard.isVisible())
            tutorialButton.setY(LayoutManager.toMinPixels(0.23f));
        else
            tutorialButton.setY(margin);

        layoutButtons();
    }

    public final void layoutButtons() {

        // The header's spare height is split into three equal gaps. For a 300 px header and two 80
        // px buttons, each gap is (300 - 160) / 3 ≈ 46.7 px.
        float margin = (headerLabel.getHeight() - playFriendsButton.getHeight() * 2) / 3;

        playFriendsButton.setX((LayoutManager.getWidth() - playFriendsButton.getWidth()) * 0.5f);
        // Play-with-friends sits one gap above the header bottom, and quick match one gap above
        // it, leaving the third gap at the top.
        playFriendsButton.setY(headerLabel.getY() + margin);

        quickMatchButton.setX(playFriendsButton.getX());
        quickMatchButton.setY(playFriendsButton.getTop() + margin);
    }

    @Override
    public void pause() {
        super.pause();

        if (matchmakingDialog != null) {
            // Closing the dialog on pause means no matchmaking wait is left running in the
            // background.
            matchmakingDialog.requestClose();
        }
    }

    public final void openTutorial() {

        FileHandle file = Gdx.files.internal("levels/multiplayer-tutorial.txt");

        // A missing tutorial file or bad JSON shows a generic error and keeps the player on this
        // menu.
        if (!file.exists()) {
            MileLiaGame.showErrorMessage(MileLiaGame.getString("An_unexpected_error_occurred"));
            return;
        }

        String content = file.readString();

        Level level;
        try {
            level = JsonManager.getObject(content, Level.class);
        } catch (RuntimeException exc) {
            MileLiaGame.reportError(exc, false);
            MileLiaGame.showErrorMessage(MileLiaGame.getString("An_unexpected_error_occurred"));
            return;
        }

        // These fields override whatever the tutorial file sets, so the file only has to supply
        // the level content. The fixed values are a multiplayer type, a score target of 4900 and a
        // letters game-over rule.
        level.levelType = LevelStructure.LevelType.MULTIPLAYER;
        level.initialDepth = 4;
        level.level1DropFrequencyMs = 333;
        level.wordsPerLevel = 1000000;
        level.setTargetScores(0, 0, 4900);
        level.completionType = CompletionType.SCORE;
        level.gameOverType = GameOverType.LETTERS;
        level.tutorialFileName = "multiplayer.txt";

        transitionTo(new GameScreen(level));
    }
}

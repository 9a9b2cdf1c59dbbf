package com.brarito.control;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.levels.Level;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.screens.MainMenuScreen;

import java.util.HashMap;

import app.assets.GamePrefs;
import app.assets.NameSync;
import app.assets.UiStyles;
import app.control.ControlListener;
import app.control.DialogFilter;
import app.control.TextButton;
import app.device.PreferenceSettings;
import app.screens.DialogScreen;
import app.screens.LevelSelectScreen;
import app.screens.NewHighScoreScreen;
import app.text.OutlinedFont;
import app.text.Renderable;
import game.coins.CoinManager;
import json.objects.storage.HighScoreEntry;
import json.objects.storage.level.LevelStructure;

/**
 * Single-player result: title, score, jars earned and the coins they bring. Next opens the next
 * level's intro, Replay the same level's intro, Menu leaves the game (a quick game for its
 * high-score tables). The level is saved as played (completed or not) on the first update.
 */
public class LevelResultControl extends Dialog implements Renderable {

    /** What closing the dialog leads to. */
    public enum Action {
        NONE, MENU, NEXT, REPLAY
    }

    public final LetterGridControl game;
    public final DialogScreen parentScreen;
    public final MileLiaGame application;
    public final HashMap settings;
    public final int score;
    public final boolean completed;
    public final int stars;

    public TextButton menuButton;
    public TextButton nextButton;
    public TextButton replayButton;
    public TextButton removeAdsButton;

    public Action action = Action.NONE;
    public boolean coinsAwarded;
    /** Set once markCompleted has run (on the first update, after subclasses are built). */
    public boolean resultSaved;
    /** Coins awarded and not yet shown; launchRewardBurst shows them once. */
    public int pendingReward;

    public LevelResultControl(DialogScreen screen, LetterGridControl game, HashMap settings) {
        this(screen, game, 0.9f, 0.9f, settings);
    }

    public LevelResultControl(DialogScreen screen, LetterGridControl game, float width, float height, HashMap settings) {
        super(screen, MileLiaGame.getAssets().dialogStyle, width, height);
        this.game = game;
        this.parentScreen = screen;
        this.application = MileLiaGame.instance;
        this.settings = settings;
        this.score = game.getScore();
        this.completed = game.isLevelComplete(true);
        this.stars = completed ? game.getLevel().getStars(score) : 0;

        menuButton = addButton(MileLiaGame.getString("Menu"), Action.MENU);
        replayButton = addButton(MileLiaGame.getString("Replay"), Action.REPLAY);
        nextButton = addButton(MileLiaGame.getString("Next"), Action.NEXT);
        // Next shows once the result is saved and the next level turns out unlocked.
        nextButton.setVisible(false);
        replayButton.setVisible(!isMultiplayer());

        if (!isMultiplayer() && !GamePrefs.areAdsHidden() && MileLiaGame.getAdvertsManager().isShowingAds()) {
            removeAdsButton = new TextButton(this, assets.secondaryButton, MileLiaGame.getString("Remove_Ads"), 0.3f);
            removeAdsButton.setTextColor(UiStyles.buttonStyleYellow);
            removeAdsButton.addListener(new ControlListener() {
                @Override
                public boolean onRelease(BaseControl control) {
                    setupRemoveAdsButton(removeAdsButton);
                    return true;
                }
            });
        }
        layout();
    }

    public final TextButton addButton(String label, final Action buttonAction) {
        TextButton button = new TextButton(this, assets.buttonRegion, label, 0.25f);
        button.setTextColor(UiStyles.buttonStyleBlue);
        button.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                action = buttonAction;
                requestClose();
                return true;
            }
        });
        return button;
    }

    /**
     * Opens the remove-ads shop. Once the adverts are gone the given button (if any) is hidden.
     */
    public static void setupRemoveAdsButton(final BaseControl button) {
        RemoveAdsDialog.createRemoveAdsDialog().addCloseListener(new DialogFilter() {
            @Override
            public boolean accepts(Dialog dialog) {
                if (button != null && GamePrefs.areAdsHidden()) {
                    button.setVisible(false);
                }
                return false;
            }
        });
    }

    public String getResultTitle() {
        if (completed) {
            return MileLiaGame.getString("Mission_Completed");
        }
        return MileLiaGame.getString(game.getLevel().levelType == LevelStructure.LevelType.GAME ? "Mission_Failed" : "Game_Over");
    }

    public boolean hasThreeStars() {
        return stars >= 3;
    }

    public boolean hasTwoStars() {
        return stars >= 2;
    }

    public boolean hasOneStar() {
        return stars >= 1;
    }

    public boolean isMultiplayer() {
        return false;
    }

    /** Saves the result: high score, jars, completion and the next level's unlock. */
    public void markCompleted() {
        game.getLevel().finishLevel(score, completed, false);
    }

    /** Awards the coins the level progress brings, once. */
    public void tryAwardCoins() {
        if (coinsAwarded) {
            return;
        }
        coinsAwarded = true;
        pendingReward = CoinManager.awardLevelProgressCoins();
    }

    /** Shows the coins awarded by tryAwardCoins, once. */
    public void launchRewardBurst() {
        if (pendingReward <= 0) {
            return;
        }
        showRewardPopup(pendingReward, getX() + getWidth() * 0.5f, getTop() - LayoutManager.toMinPixels(0.2f));
        pendingReward = 0;
    }

    public void showRewardPopup(int pointsEarned, float x, float y) {
        BaseControl popup = new PointsPopup(getParent(), pointsEarned, true);
        popup.setX(x - popup.getWidth() * 0.5f);
        popup.setY(y);
    }

    public final void drawTitle(SpriteBatch batch, OutlinedFont font) {
        font.setStyle(UiStyles.outlineStyle);
        drawScaledText(batch, font, getResultTitle(), getTop() - LayoutManager.toMinPixels(0.04f), 0.9f, Align.center);
    }

    /** The best word, its description below it and its score, centred in the given column. */
    public final void drawBestWord(SpriteBatch batch, String word, String description, int wordScore, float x, float y, float width) {
        OutlinedFont font = BaseControl.smallFont;
        font.setStyle(UiStyles.ribbonStyle);
        font.fitToWidth(word, width);
        font.drawCached(batch, word, x, y, width, Align.center, false);
        font.setStyle(UiStyles.chipStyle);
        font.drawCached(batch, description, x, y - LayoutManager.toMinPixels(0.05f), width, Align.center, true);
        font.drawCached(batch, Integer.toString(wordScore), x, y - LayoutManager.toMinPixels(0.1f), width, Align.center, false);
    }

    @Override
    public void renderWithAlpha(SpriteBatch batch, float parentAlpha) {
        drawTitle(batch, assets.titleFont);

        OutlinedFont font = BaseControl.smallFont;
        font.setStyle(UiStyles.tileStyle);
        drawText(batch, font, MileLiaGame.getFormattedString("{0}_points", score), getTop() - LayoutManager.toMinPixels(0.17f), Align.center);

        // three jars, filled for each star earned
        float jarWidth = LayoutManager.toMinPixels(0.12f);
        float gap = jarWidth * 0.25f;
        float x = getX() + (getWidth() - jarWidth * 3 - gap * 2) * 0.5f;
        float y = getTop() - LayoutManager.toMinPixels(0.4f);
        boolean[] filled = {hasOneStar(), hasTwoStars(), hasThreeStars()};
        for (int i = 0; i < 3; i++) {
            TextureRegion jar = filled[i] ? assets.jarFull : assets.jarEmptyOpaque;
            float jarHeight = jarWidth / jar.getRegionWidth() * jar.getRegionHeight();
            batch.draw(jar, x + i * (jarWidth + gap), y, jarWidth, jarHeight);
        }
    }

    @Override
    public boolean isWithinBounds(float delta) {
        if (!resultSaved) {
            resultSaved = true;
            markCompleted();
            // Saving refreshes whether the next level is unlocked.
            Level next = game.getLevel().nextLevel;
            nextButton.setVisible(!isMultiplayer() && next != null && next.unlocked && next.levelType == LevelStructure.LevelType.GAME);
        }
        if (!isMultiplayer()) {
            tryAwardCoins();
            launchRewardBurst();
        }
        boolean result = super.isWithinBounds(delta);

        // Menu, Replay and Next straddle the bottom edge, side by side.
        float spacing = Dialog.getMargin();
        float total = 0;
        for (TextButton button : new TextButton[] {menuButton, replayButton, nextButton}) {
            if (button.isVisible()) total += button.getWidth() + spacing;
        }
        float x = getX() + (getWidth() - total + spacing) * 0.5f;
        for (TextButton button : new TextButton[] {menuButton, replayButton, nextButton}) {
            if (!button.isVisible()) continue;
            button.setX(x);
            button.setY(getY() - button.getHeight() * 0.5f);
            x += button.getWidth() + spacing;
        }
        if (removeAdsButton != null) {
            removeAdsButton.setX(getX() + (getWidth() - removeAdsButton.getWidth()) * 0.5f);
            removeAdsButton.setY(getY() + removeAdsButton.getHeight() + spacing * 2);
        }
        return result;
    }

    @Override
    public boolean keyDown(int keycode) {
        // back or left key leaves the game, as Menu does
        if (keycode != Input.Keys.BACK && keycode != Input.Keys.DPAD_LEFT) {
            return false;
        }
        if (!isMultiplayer()) {
            action = Action.MENU;
        }
        requestClose();
        return true;
    }

    @Override
    public void onClosed() {
        super.onClosed();

        Level level = game.getLevel();
        switch (action) {
            case NEXT:
                openIntro(level.nextLevel);
                break;
            case REPLAY:
                openIntro(level);
                break;
            case MENU:
                leave(level);
                break;
            default:
                break;
        }
    }

    /** The level's intro over the finished game; leaving the intro leaves the game. */
    public final void openIntro(final Level level) {
        final LevelIntroControl intro = new LevelIntroControl(parentScreen, level, null);
        intro.addCloseListener(new DialogFilter() {
            @Override
            public boolean accepts(Dialog dialog) {
                if (intro.exitRequested) {
                    leave(level);
                }
                return false;
            }
        });
    }

    /** This game's score as a high-score entry of the current player. */
    public final HighScoreEntry createPlayerEntry() {
        HighScoreEntry entry = new HighScoreEntry();
        entry.highScoreId = TimeUtils.millis();
        entry.name = NameSync.resolveName();
        entry.score = score;
        entry.language = PreferenceSettings.getLanguage();
        return entry;
    }

    public final void leave(Level level) {
        if (level.levelType == LevelStructure.LevelType.GAME) {
            parentScreen.transitionTo(new LevelSelectScreen(level.getEffectiveTypeGroup()));
        } else if (level.levelType == LevelStructure.LevelType.QUICK) {
            // Quick games end on the high-score tables, where a ranking score gets a name.
            parentScreen.transitionTo(new NewHighScoreScreen(createPlayerEntry(), game.getCreatedWords(), level, null));
        } else {
            parentScreen.transitionTo(new MainMenuScreen());
        }
    }
}

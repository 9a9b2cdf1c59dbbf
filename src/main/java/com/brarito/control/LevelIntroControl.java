/*
 * Shows the pre-level dialog with title, description, high score, star thresholds, a close button
 * and a play button. The constructor builds these controls and, for GAME levels with the panel
 * enabled, creates or adopts a HighScoreControl. It also makes a power-up panel for GAME levels
 * other than id 1 and shrinks the subtitle font until it fits. Pressing play runs tryPlayLevel,
 * which waits for the language, queues owned power-ups, starts coin purchases for the rest and
 * charges a life or free play. Purchase callbacks lower pendingPowerUpCount, finishIfNoPowerUps
 * closes the dialogs once it reaches zero, and onClosed starts a GameScreen with the queued
 * power-ups unless exit was requested.
 */
package com.brarito.control;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brarito.iap.CoinPurchaseHandler;
import com.brarito.iap.PurchaseCallback;
import com.brarito.iap.StoreList;
import com.brarito.levels.Level;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import app.assets.GamePrefs;
import app.assets.LevelInfoRenderer;
import app.assets.Lives;
import app.assets.UiStyles;
import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.DialogFilter;
import app.control.TextButton;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import app.device.PreferenceSettings;
import app.level.letters.WordListManager;
import app.powerup.PowerUp;
import app.screens.DialogScreen;
import app.screens.GameScreen;
import app.screens.LevelSelectScreen;
import app.text.OutlinedFont;
import app.text.Renderable;

import java.util.HashMap;
import java.util.Map;

import json.objects.storage.level.LevelStructure;

public class LevelIntroControl extends BaseLevelControl implements Renderable, PurchaseCallback {
    public AnimatedButton closeButton;
    public TextButton playButton;
    public String levelTitle;
    public String highScoreText;
    public String subtitle;

    public Level level;
    /**
     * Set by the close button and the back or left key; onClosed then skips starting the game.
     */
    public boolean exitRequested = false;
    /**
     * Power-up classes handed to the new GameScreen; created only in tryPlayLevel when powerUpMap
     * exists, so it stays null otherwise.
     */
    public Array<Class<? extends PowerUp>> pendingPowerUps;
    public final float margin;
    // font for info labels
    public OutlinedFont labelFont = MileLiaGame.getAssets().font;
    // scale of subtitle font
    public float fontScale = 1.0f;
    /**
     * Null unless the power-up panel was created; tryPlayLevel skips all power-up handling when it
     * is null.
     */
    public HashMap<PowerUpType, Class<? extends PowerUp>> powerUpMap;
    public PowerUpControl powerUpPanel;
    /**
     * Power-ups not yet settled: raised once per map entry in tryPlayLevel and lowered on consume
     * or abort. finishIfNoPowerUps waits until it is zero or below.
     */
    public int pendingPowerUpCount = 0;
    /**
     * True only when this dialog built the HighScoreControl itself; requestClose then closes that
     * panel too.
     */
    public boolean ownsParentControl = false;


    public LevelIntroControl(DialogScreen screen, Level level, HighScoreControl highScoreControl) {
        super(screen, MileLiaGame.getAssets().dialogStyle, 0.86f, 0.86f);
        level.initDifficulty();
        MileLiaGame.getAdvertsManager().maybeShowInterstitial();

        MileLiaGame.getAnalytics().logEvent("LevelId", Integer.toString(level.levelId));

        closeButton = new AnimatedButton(this, BaseControl.session.closeIcon, 0.13f);
        closeButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                exitRequested = true;
                requestClose();
                return true;
            }
        });

        playButton = new TextButton(this, BaseControl.session.buttonImage, MileLiaGame.getString("Play"), 0.3f);
        playButton.setWidth(playButton.getWidth() * 1.2f);
        playButton.setFontScaleFactor(1.8f);
        playButton.setTextColor(UiStyles.buttonStyleBlue);
        playButton.setShadowOffset(0.05f);
        playButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                onPlayPressed();
                return true;
            }
        });

        this.level = level;

        // Numbered levels get a numbered title and the stored high score. A QUICK level without a
        // positive number gets the quick-game title. Other levels leave the title null, so
        // renderWithAlpha skips drawing it.
        if (level.levelNumber.value > 0) {
            this.levelTitle = MileLiaGame.getFormattedString("Level_{0}", level.levelNumber.toString());
            this.highScoreText = Integer.toString(level.getUserLevel().highScore);
        } else if (level.levelType == LevelStructure.LevelType.QUICK) {
            levelTitle = MileLiaGame.getString("Quick_Game");
        }

        this.subtitle = LevelInfoRenderer.getLevelDescription(level);

        // Half the standard margin, used to inset the close button from the top-left corner.
        margin = Dialog.getMargin() * 0.5f;

        // create and attach parent panel
        if (isPanelEnabled() && level.levelType == LevelStructure.LevelType.GAME) {
            // need to construct it here
            if (highScoreControl == null) {
                // The new panel gets this dialog as owner. If the panel is visible, this dialog
                // detaches and the panel becomes the attached control instead.
                parentControl = new HighScoreControl(screen, level.levelId, this);
                ownsParentControl = true;
                if (parentControl.isVisible()) {
                    detach();
                    setAttached(false);
                    parentControl.setAttached(true);
                }
            } else {
                // given as parameter
                parentControl = highScoreControl;
            }
            // Layout is redone once parentControl is set, because placement depends on whether
            // that panel is visible.
            layout();
        }

        // The GiveUpControl subclass and level id 1 get no power-up panel, which leaves powerUpMap
        // null.
        if (!(this instanceof GiveUpControl) && level.levelType == LevelStructure.LevelType.GAME && level.levelId != 1) {
            powerUpPanel = new PowerUpControl(this);
            powerUpMap = new HashMap<>();
        }

        layout();

        // calculate scale for sub title
        if (subtitle != null) {
            labelFont.setStyle(UiStyles.chipStyle);

            GlyphLayout scaleHint = labelFont.measure(subtitle, getContentWidth());
            // Each pass cuts the font scale by 1% until the wrapped subtitle is no taller than
            // toMinPixels(0.2). A first measure at 1.1 times the limit needs about ten passes,
            // since 0.99 to the 10th power is about 0.904.
            while (scaleHint.height > LayoutManager.toMinPixels(0.2f)) {
                labelFont.bitmapFont.getData().setScale(labelFont.bitmapFont.getScaleX() * 0.99f);
                scaleHint = labelFont.measure(subtitle, getContentWidth());
            }

            // Saved because labelFont is the game-wide assets font, whose scale other drawing can
            // change; renderWithAlpha reapplies it before drawing the subtitle.
            fontScale = labelFont.bitmapFont.getScaleX();
        }
    }

    @Override
    public void onClosed() {
        // The game starts only when play led to the close; the high-score panel is removed either
        // way.
        if (!exitRequested) {
            screen.transitionTo(new GameScreen(level, pendingPowerUps));
        }
        if (parentControl != null) {
            parentControl.remove();
        }
        super.onClosed();
    }

    @Override
    public boolean keyDown(int keycode) {
        // back or left key closes the dialog
        if (keycode != Input.Keys.BACK && keycode != Input.Keys.DPAD_LEFT) {
            return false;
        }
        exitRequested = true;
        requestClose();
        return true;
    }

    @Override
    public void drawContent(SpriteBatch batch, float alpha) {
        super.drawContent(batch, alpha);

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onPurchaseAdded(final StoreList.StoreItem item) {
        // The product id maps back to a power-up type. Its class is queued before the type is
        // dropped from powerUpMap, since consumePowerUp reads the map.
        PowerUpType powerUpType = PowerUpType.fromButtonName(item.getProductId());
        consumePowerUp(powerUpType);
        powerUpMap.remove(powerUpType);

        // purchases completed, make sure all power ups handled
        finishIfNoPowerUps();
    }

    @Override
    public void onInitialised() {
    }

    /**
     * Same placement as computeDialogPosition, but it tests parent rather than screen for a
     * GameScreen and writes posX and posY directly instead of using the shared vector.
     */
    @Override
    public void centerOnScreen() {
        float xOrigin = 0;
        float yOrigin = 0;
        if (isPanelEnabled() && parentControl != null && parentControl.isVisible()) {
            if (LayoutManager.getLayoutType() != LayoutManager.LayoutType.LANDSCAPE) {
                yOrigin -= LayoutManager.toMinPixels(parentControl.getIconScale() * 0.63f);
            } else {
                // landscape offset
                xOrigin += LayoutManager.toMinPixels(parentControl.getIconScale() * 0.43f);
            }
        }

        if (parent instanceof GameScreen) {
            if (isPanelEnabled() && parentControl != null && parentControl.isVisible()) {
                posX = (LayoutManager.getWidth() - getWidth()) / 2 + xOrigin;
                posY = (LayoutManager.getHeight() - getHeight()) / 2 + yOrigin;
            } else {
                // grid center
                BaseControl grid = ((GameScreen) parent).getGrid();
                posX = grid.getX() + (grid.getWidth() - getWidth()) / 2 + xOrigin;
                posY = grid.getY() + (grid.getHeight() - getHeight()) / 2 + yOrigin;
            }
            // prevent cover tiles
            if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.PORTRAIT && posY < LayoutManager.toMinPixels(0.1f)) {
                posY = LayoutManager.toMinPixels(0.1f);
            }
        } else {
            posX = (LayoutManager.getWidth() - getWidth()) / 2 + screen.getOriginX() + xOrigin;
            posY = (LayoutManager.getHeight() - getHeight()) / 2 + screen.getOriginY() + yOrigin;
        }
    }

    @Override
    public void renderWithAlpha(SpriteBatch batch, float parentAlpha) {
        labelFont.setStyle(UiStyles.outlineStyle);
        // Text runs top down: title, subtitle, the high-score heading and value for GAME levels,
        // then three star rows. Each block lowers top by its drawn height plus margins.
        float top = getTop() - LayoutManager.toMinPixels(0.04f);
        if (levelTitle != null) {
            // draw title
            drawScaledText(batch, labelFont, levelTitle, top, 0.68f, Align.center);
        }

        // subtitle
        labelFont.setStyle(UiStyles.chipStyle);
        // Restores the fitted subtitle scale worked out in the constructor.
        labelFont.bitmapFont.getData().setScale(fontScale);
        top = getTop() - LayoutManager.toMinPixels(0.17f);
        GlyphLayout layout = labelFont.drawCachedStyled(batch, subtitle, getX() + Dialog.getMargin(),
                top, getContentWidth(), Align.center, true);
        top -= (layout.height + Dialog.getMargin() * 2);

        if (level.levelType == LevelStructure.LevelType.GAME) {
            labelFont.setStyle(UiStyles.ribbonStyle);

            // stats
            layout = drawText(batch, labelFont, MileLiaGame.getString("Highest_Score"),
                        top, Align.center);
            top -= (layout.height + Dialog.getMargin());

            labelFont.setStyle(UiStyles.tileStyle);
            layout = drawText(batch, labelFont, highScoreText, top, Align.center);

            top -= (layout.height + Dialog.getMargin());
        }

        top -= Dialog.getMargin();

        // points needed for stars
        float spacing = (top - getY() - (playButton.getHeight() * 0.5f)) * 0.33f;

        labelFont.setStyle(UiStyles.chipStyle);
        // three stars
        drawPointsIcon(batch, BaseControl.session.threeStarIcon, level.getThreeStarScore(), top);
        // two stars
        drawPointsIcon(batch, BaseControl.session.twoStarIcon, level.getTwoStarScore(), top - spacing);
        // one star
        drawPointsIcon(batch, BaseControl.session.oneStarIcon, level.getOneStarScore(), top - spacing - spacing);
    }

    @Override
    public void onNeedCoins() {

    }

    /**
     * Needs pendingPowerUps already created by tryPlayLevel, and type must still be in powerUpMap
     * so a class, not null, is queued.
     */
    public final void consumePowerUp(PowerUpType type) {
        pendingPowerUps.add(powerUpMap.get(type));
        pendingPowerUpCount--;
    }

    @Override
    public void onPurchaseAborted(StoreList.StoreItem item) {
        PowerUpType powerUpType = PowerUpType.fromButtonName(item.getProductId());
        // An aborted purchase drops the type without queuing it but still counts as settled, so
        // the level can start without it.
        powerUpMap.remove(powerUpType);
        pendingPowerUpCount--;

        finishIfNoPowerUps();
    }

    /**
     * Returns while purchases are outstanding. Otherwise, on a level-select screen, it moves the
     * cursor far off to the right at five times scale, then closes every dialog in parent.
     */
    public final void finishIfNoPowerUps() {
        if (pendingPowerUpCount > 0) {
            return;
        }

        if (screen instanceof LevelSelectScreen) {
            LevelSelectScreen levelSelectScreen = (LevelSelectScreen) screen;
            levelSelectScreen.setCursorScale(5.0f);
            levelSelectScreen.moveCursor(LayoutManager.getWidth() * 2, LayoutManager.getHeight() / 2);
        }
        Dialog.closeDialogsIn(parent);
    }

    public final void drawPointsIcon(SpriteBatch batch, TextureRegion image, int points, float top) {
        // draw points next to icon

        GlyphLayout layout = BaseControl.session.font.drawAligned(batch, MileLiaGame.getFormattedString("{0}_points", points),
                bounds.origin.x + getWidth() * 0.39f, top);

        // The icon is toMinPixels(0.07) wide, and its height keeps the region's aspect ratio; a 64
        // by 48 region gives a height of 0.75 times the width.
        float iconWidth = LayoutManager.toMinPixels(0.07f);
        float iconHeight = iconWidth / image.getRegionWidth() * image.getRegionHeight();

        // Resets the batch to its default shader before drawing the icon image.
        batch.setShader(null);

        // The icon sits at 27% of the dialog width, left of the text at 39%, and is lowered about
        // half the text and icon heights to line up with the text.
        batch.draw(image, getX() + getWidth() * 0.27f, top - (layout.height + iconHeight) * 0.48f, iconWidth, iconHeight);
    }


    /**
     * The language check and the ad permission dialog return before anything is charged. Power-ups
     * are counted and settled next, then the lives branch either calls finishIfNoPowerUps or shows
     * the lives dialog.
     */
    public final void tryPlayLevel() {
        if (!MileLiaGame.getLanguageManager().isReady()) {
            promptPurchase();
            return;
        }
        if (MileLiaGame.shouldShowAds()) {
            new PermissionsDialog(this);
            return;
        }

        // Play is disabled while power-ups settle. Each entry raises the count first, so consuming
        // an owned power-up leaves the net count unchanged; an unowned one waits for its purchase
        // callback.
        if (powerUpMap != null) {
            playButton.setEnabled(false);
            pendingPowerUps = new Array<>();

            // handle all interested power ups
            for (Map.Entry<PowerUpType, Class<? extends PowerUp>> map : powerUpMap.entrySet()) {
                pendingPowerUpCount++;
                if (map.getKey().isOwned()) {
                    consumePowerUp(map.getKey());
                } else {
                    // purchase power up first
                    new CoinPurchaseHandler(map.getKey().getStoreItem(), 1, this);
                }
            }
        }

        // Regeneration resumes by default; only the paid-life branch pauses it again, and
        // GiveUpDialog reads that to choose its lost-life message.
        Lives.setRegenPaused(false);

        // limit free play
        if (level.levelType == LevelStructure.LevelType.GAME && MileLiaGame.getIapManager().isStoreReady()) {
            // Play is free when updateFreePlayTime(false) returns true or a completed level has a
            // free replay. Otherwise one life is used if regenLives reports any left.
            if (GamePrefs.updateFreePlayTime(false)
                    || (level.getUserLevel().complete && MileLiaGame.getSocialCache().getReplayRules().hasFreeReplay())) {
                // free play time, or a free replay of a completed level
                finishIfNoPowerUps();
            } else if (Lives.regenLives() > 0) {
                Lives.setRegenPaused(true);
                Lives.useLife();
                finishIfNoPowerUps();
            } else {
                // no more lives, show dialog
                MileLiaGame.getCrashReporter().logEvent("NO_LIVES", "NONE_LEFT_TRIED_TO_PLAY", null, 0L);
                MileLiaGame.getAnalytics().logLevelStart(level, false);

                new LivesDialog(((DialogScreen) parent), MileLiaGame.getFormattedString("No_More_Lives"),
                        new DialogFilter() {
                            @Override
                            public boolean accepts(Dialog dialog) {
                                // Re-enables the play button whenever the lives dialog invokes
                                // this filter.
                                playButton.setEnabled(true);
                                return false;
                            }
                        });
            }
        } else {
            // no lives needed
            finishIfNoPowerUps();
        }
    }

    /**
     * On WebGL with a supported language, this only starts loading it. Otherwise it registers a
     * close listener on the dictionary dialogs that retries play if the language is ready by then.
     */
    public final void promptPurchase() {
        if (Gdx.app.getType() == Application.ApplicationType.WebGL
                && WordListManager.isSupportedLanguage(PreferenceSettings.getLanguage())) {
            MileLiaGame.getLanguageManager().loadLanguage(PreferenceSettings.getLanguage());
        } else {
            // retry once the language has loaded
            MileLiaGame.getDictionary().getDialogs().addCloseListener(new DialogFilter() {
                @Override
                public boolean accepts(Dialog dialog) {
                    if (MileLiaGame.getLanguageManager().isReady()) {
                        onPlayPressed();
                    }
                    return true;
                }
            });
        }
    }

    private void onPlayPressed() {
        tryPlayLevel();
    }

    public void setSubtitle(String text) {
        this.subtitle = text;
    }

    @Override
    public boolean isWithinBounds(float mX) {
        // Besides the bounds result, this call repositions children. The close button goes
        // top-left, inset by half a margin. The play button is centred and hangs half below the
        // bottom edge. The power-up and high-score panels then lay themselves out against the
        // dialog.
        boolean result = super.isWithinBounds(mX);

        // position close button
        closeButton.setX(getX() + margin);
        closeButton.setTop(getTop() - margin);

        playButton.setX(getX() + (getWidth() - playButton.getWidth()) * 0.5f);
        playButton.setY(getY() - playButton.getHeight() * 0.5f);

        if (powerUpPanel != null) {
            powerUpPanel.refreshLayout();
        }
        if (parentControl != null) {
            parentControl.positionAtDialog();
        }

        return result;
    }

    @Override
    public void requestClose() {
        // Only a panel built by this dialog is closed with it; a passed-in panel is still removed
        // later in onClosed.
        if (parentControl != null && ownsParentControl) {
            parentControl.requestClose();
        }
        super.requestClose();
    }
}

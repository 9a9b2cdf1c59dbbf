/*
 * Shows a white splash with the company logo and a progress bar while the game's assets, settings,
 * localisation, dictionary and sounds load. The constructor picks a loading atlas by screen size,
 * and onFirstShow starts the loads in order. Each frame, updateScreen draws the logo and fills the
 * bar from the average of asset and sound progress. updateState waits until both finish, then sets
 * up adverts and prices, switches to the main menu once and disposes the atlas. The pause, hide
 * and close callbacks set the interrupted flag, so the load time is only logged for loads that ran
 * without interruption.
 */
package app.screens;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.iap.PriceCatalog;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.screens.MainMenuScreen;

import java.util.HashMap;

import json.objects.storage.User;

import app.control.ProgressBar;
import com.badlogic.gdx.Gdx;
import app.device.PreferenceSettings;
import app.device.RemoteSettingsManager;
import app.text.GdxUtils;
import com.badlogic.gdx.utils.TimeUtils;

public class LoadingScreen extends DialogScreen {

    /**
     * Set by pause, hide and onClose; a load time measured across an interruption would be skewed,
     * so it is not logged.
     */
    public boolean interrupted = false;
    public TextureRegion logoRegion;
    public float logoWidth;
    public float logoHeight;
    public long startTime = TimeUtils.millis();
    /**
     * Guards updateState so the main-menu switch and its follow-up work run only once, even if
     * state updates continue.
     */
    public boolean transitioned = false;

    public ProgressBar loadingBar;

    public TextureAtlas atlas;

    public HashMap params;

    public LoadingScreen(HashMap params) {

        this.params = params;

        if (MileLiaGame.getTestType() != MileLiaGame.TestType.NONE)
            return; // test

        User.IS_AMAZON_UNDERGROUND = MileLiaGame.getSettings().isAmazonUnderground();

        // Flush the crash reporter.
        MileLiaGame.getCrashReporter().flush();

        // Pick the atlas resolution from the larger screen dimension.
        String type = "480";
        // The larger dimension decides: 800×480 loads the 1920 atlas, while 480×320 loads the 480
        // one.
        if (Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) > 480)
            type = "1920";

        atlas = new TextureAtlas(Gdx.files.getFileHandle("graphics/pack/loadingpack1-" + type + ".txt", Files.FileType.Internal));

        logoRegion = atlas.findRegion("company-logo");

        TextureAtlas.AtlasRegion end = atlas.findRegion("loading-end");
        TextureAtlas.AtlasRegion mid = atlas.findRegion("loading-mid");

        loadingBar = new ProgressBar(this, end, mid);
    }

    @Override
    public String getScreenName() {
        return "LoadingScreen";
    }

    @Override
    public void onFirstShow() {

        // The timer is reset here so the logged total covers only the loading that starts on show,
        // not the time since construction.
        startTime = TimeUtils.millis();

        assets.queueAssets();

        fadeAlpha = 0.0f;

        // First load the settings
        PreferenceSettings.loadSettings();

        // Now load the localisation
        MileLiaGame.reloadLocalisation();
        MileLiaGame.getPlatform().loadLocalisation(PreferenceSettings.getLanguage(), null);

        // Now load dictionary
        MileLiaGame.getDictionary().load(PreferenceSettings.getLanguage());

        // Now finish the loading
        assets.assetLoader.finishLoading();

        // Now we start on the resources
        MileLiaGame.getSounds().startLoadingSounds();
    }

    @Override
    public void updateScreen(float delta) {

        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        com.badlogic.gdx.graphics.g2d.SpriteBatch renderer = this.renderer;

        renderer.draw(
                logoRegion,
                (LayoutManager.getWidth() - logoWidth) * 0.5f,
                (LayoutManager.getHeight() - logoHeight) * 0.55f,
                logoWidth, logoHeight);

        // Both sources are weighted equally: asset progress 1.0 with sound progress 0.5 fills the
        // bar to 0.75.
        loadingBar.fillRatio = (assets.getLoadProgress() + MileLiaGame.getSounds().getLoadProgress()) * 0.5f;

        loadingBar.drawContent(renderer, delta);
    }

    @Override
    public boolean updateState(float delta) {

        // Returning true without acting keeps the splash up until assets and sounds are done.
        // After the transition, the flag keeps the rest from running again.
        if (!assets.isLoaded() || MileLiaGame.getSounds().isLoading() || transitioned)
            return true;

        assets.finishLoading();

        if (!interrupted) {
            // Log the load timing.
            MileLiaGame.getCrashReporter().logTiming("Loading", "TotalTime", null, TimeUtils.millis() - startTime);
            Gdx.app.log("Timing", "Load: " + (TimeUtils.millis() - startTime));
        }

        // Now initialise the adverts
        try {
            // Advert and price setup failures are reported but never stop the switch to the main
            // menu. Only the advert error is passed to reportError with true.
            MileLiaGame.getAdvertsManager().init();
        } catch (Exception ex) {
            MileLiaGame.reportError(ex, true);
        }

        if (MileLiaGame.getIapManager().isReady()) {
            try {
                PriceCatalog.loadPrices();
            } catch (Exception ex) {
                Gdx.app.log("Loading", "Unable to load prices");
                MileLiaGame.reportError(ex, false);
            }
        }

        // Set the countdown for the main menu.
        MainMenuScreen.exitCountdown = 5;

        MileLiaGame.instance.setScreen(new MainMenuScreen(false, params));

        // Sounds are released only after the main menu is set as the screen.
        MileLiaGame.getSounds().release();

        RemoteSettingsManager.getSettings();

        MileLiaGame.getSettings().save();

        // Disposes the atlas; the flag is set afterwards, so the block above must not return early
        // once the screen has been changed.
        onTransitionComplete();

        // Mark us as transitioned. This makes sure we do not transition again.
        transitioned = true;

        return true;
    }

    @Override
    public void pause() {
        super.pause();

        interrupted = true;
    }

    @Override
    public void hide() {
        super.hide();

        interrupted = true;
    }

    @Override
    public void onResize(int width, int height) {
        super.onResize(width, height);

        // The logo's height follows from its width, so the logo keeps its proportions.
        logoWidth = LayoutManager.toMinPixels(0.775f);
        logoHeight = GdxUtils.scaleToViewport(logoWidth, logoRegion);

        loadingBar.setWidth(LayoutManager.toMinPixels(0.6f));
        loadingBar.setHeight(LayoutManager.toMinPixels(0.025f));
        loadingBar.setX((LayoutManager.getWidth() - loadingBar.getWidth()) * 0.5f);
        // The bar sits lower than the logo: with height 1000 and logo height 200, the logo is
        // drawn at y 440 and the bar at y 336.
        loadingBar.setY((LayoutManager.getHeight() - logoHeight) * 0.42f);
    }

    @Override
    public void onClose() {

        interrupted = true;

        super.onClose();
    }

    @Override
    public void onTransitionComplete() {

        // Dispose of our atlas.
        this.atlas.dispose();

        super.onTransitionComplete();
    }
}

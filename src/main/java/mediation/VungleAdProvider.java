package mediation;

import app.ads.AdProvider;
import app.game.GameSession;

/**
 * The "Vungle" rewarded-video provider. No Vungle SDK is part of this build, so no video ever
 * loads: it is never ready or showing, and a listener is told at once that no video was watched.
 */
public class VungleAdProvider implements AdProvider {

    @Override
    public void pauseBanner() {
    }

    @Override
    public void resumeBanner() {
    }

    @Override
    public void initialize() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean isBannerLoaded() {
        return false;
    }

    @Override
    public void showBanner() {
    }

    @Override
    public void loadInterstitial() {
    }

    @Override
    public String getName() {
        return "Vungle";
    }

    @Override
    public void createBanner() {
    }

    @Override
    public void recreateBanner() {
    }

    @Override
    public void reloadMissing() {
    }

    @Override
    public void hideBanner() {
    }

    @Override
    public boolean isInterstitialLoaded() {
        return false;
    }

    @Override
    public void showInterstitial() {
    }

    /**
     * Reports whether a rewarded video was watched to the end.
     */
    public void addListener(GameSession.StateListener listener) {
        listener.onChanged(false);
    }
}

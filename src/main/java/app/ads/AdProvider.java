package app.ads;

/**
 * Ad provider contract: starting the SDK, the banner view and its visibility, and interstitials.
 */
public interface AdProvider {

	void pauseBanner();
	void resumeBanner();
	/** Starts the provider's SDK. */
	void initialize();
	void destroy();
	boolean isBannerLoaded();
	void showBanner();
	void loadInterstitial();
	String getName();
	void createBanner();
	void recreateBanner();
	void reloadMissing();
	void hideBanner();
	boolean isInterstitialLoaded();
	void showInterstitial();

	// The names AdvertsManager calls, each the declared method that does that work.

	/** A banner has loaded. */
	default boolean isBannerAvailable() { return isBannerLoaded(); }
	/** An interstitial has loaded. */
	default boolean isInterstitialAvailable() { return isInterstitialLoaded(); }
	/** Builds the hidden banner view and loads it. */
	default void prepareBanner() { createBanner(); }
	/** Loads an interstitial. */
	default void prepareInterstitial() { loadInterstitial(); }
	/** Resumes the banner view. */
	default void onResume() { resumeBanner(); }
	/** Pauses the banner view. */
	default void onPause() { pauseBanner(); }
	/** Replaces the banner view with a new one. */
	default void reload() { recreateBanner(); }
	/** Hides a visible banner (and loads a fresh one). */
	default void hide() { hideBanner(); }

}

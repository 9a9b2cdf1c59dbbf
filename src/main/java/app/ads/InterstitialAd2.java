package app.ads;

/**
 * Interstitial ad contract, also covering banner visibility and activity start and stop.
 */
public interface InterstitialAd2 {

	void loadAd2();
	void pause2();
	void resume2();
	void destroy();
	boolean isReady();
	void onActivityStart();
	void onActivityStop();
	String getName();
	void hideBanner();
	void showBanner();
	void cancelAd();
	void resetAd();
	boolean isShowing();
	void showInterstitial();

}

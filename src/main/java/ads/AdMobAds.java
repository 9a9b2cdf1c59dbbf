/*
 * Shows AdMob banner and interstitial ads for the game and runs the user-consent flow. The
 * constructor asks for a consent update, and on success requestConsentForm keeps showing the form
 * while consent is still required. For banners, createBanner builds a hidden AdView and loads it;
 * BannerAdListener marks it loaded and shows it only while this provider is the active one. For
 * interstitials, loadInterstitialAd stores each loaded ad, and dismissal or a failure to show
 * requests the next one. The ad fields are written by UI-thread callbacks and read by callers on
 * any thread.
 */
package ads;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.android.AndroidLauncher;

import app.ads.AdProvider;
import app.assets.GameLog;

/**
 * Drives AdMob banner and interstitial ads through AdProvider. Work on views is posted to the
 * UI thread.
 */
public class AdMobAds implements AdProvider
{
	//---Instance Variables-------------------------------------------------------------------------
	
	public final AndroidLauncher activity;

	/**
	 * Null until createBanner's UI-thread runnable assigns it. destroy sets it back to null, while
	 * recreateBanner replaces it.
	 */
	public AdView bannerView;
	/**
	 * Set while a createBanner runnable is pending, so repeated calls before it runs don't add a
	 * second view to the layout.
	 */
	public boolean creatingBanner;
	/**
	 * Set only by BannerAdListener.onAdLoaded and cleared at the start of every loadNewBannerAd;
	 * reloadMissing reads it to decide whether to reload.
	 */
	public boolean bannerLoaded;

	/**
	 * Fetched once here; requestConsentForm reads its status each time a form loads.
	 */
	public final ConsentInformation consentInfo;

	/**
	 * Holds the last successfully loaded ad and is cleared on a failed load; showInterstitial
	 * shows it when non-null and otherwise starts a load.
	 */
	public com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
	public boolean interstitialLoaded;

	//---Constructor--------------------------------------------------------------------------------

	public AdMobAds(AndroidLauncher activity)
	{
		this.activity = activity;

		ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();

		consentInfo = UserMessagingPlatform.getConsentInformation(activity);

		// The update is asynchronous. Only success leads on to the consent form, and a failure is
		// ignored, so no form is shown in that case.
		consentInfo.requestConsentInfoUpdate(activity, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener()
		{
			@Override
			public void onConsentInfoUpdateSuccess()
			{
				// The consent information state was updated.
				// You are now ready to check if a form is available.
				requestConsentForm();
			}
		}, new ConsentInformation.OnConsentInfoUpdateFailureListener()
		{
			@Override
			public void onConsentInfoUpdateFailure(FormError formError)
			{
			}
		});
	}

	//---Object Methods-----------------------------------------------------------------------------

	public void loadInterstitialAd()
	{
		// Built on the calling thread and captured as final for the runnable.
		final com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

		activity.getActivity().runOnUiThread(new Runnable()
		{	

			@Override
			public void run()
			{
				com.google.android.gms.ads.interstitial.InterstitialAd.load(activity.getAppContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback()
				{

					@Override
					public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad)
					{
						// The interstitialAd reference will be null until
						// an ad is loaded.
						GameLog.log("AdMob-Adverts", "Interstitial Ad Loaded");
						interstitialAd = ad;
						// Both the dismissed and failed-to-show callbacks start a new load, so
						// another ad is requested after each showing attempt.
						interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
						{
							@Override
							public void onAdClicked()
							{
								// Called when a click is recorded for an ad.
								GameLog.log("AdMob-Adverts", "onAdClicked");
							}
							@Override
							public void onAdDismissedFullScreenContent()
							{
								// Called when ad is dismissed.
								GameLog.log("AdMob-Adverts", "onAdDismissedFullScreenContent");
								loadInterstitialAd();
							}
							@Override
							public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError)
							{
								// Called when fullscreen content failed to show.
								GameLog.log("AdMob-Adverts", "onAdFailedToShowFullScreenContent");
								loadInterstitialAd();
							}
							@Override
							public void onAdImpression()
							{
								// Called when an impression is recorded for an ad.
								GameLog.log("AdMob-Adverts", "onAdImpression");
							}
							@Override
							public void onAdShowedFullScreenContent()
							{
								// Called when ad is shown.
								GameLog.log("AdMob-Adverts", "onAdShowedFullScreenContent");
							}
						});

						// Only this line assigns interstitialLoaded, and isInterstitialLoaded returns it.
						interstitialLoaded = true;
					}

					@Override
					public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError)
					{
						// Clearing the reference makes showInterstitial take its load-and-banner
						// branch instead of showing an ad that failed.
						interstitialAd = null;
						GameLog.log("AdMob-Adverts", "Load failed " + loadAdError.getMessage());
					}
				});
			}
		});
	}

	@Override
	public void destroy()
	{
		try
		{
			// The removal is posted with the current view captured, so nulling the field right
			// after does not affect it.
			destroyBannerView(bannerView);

			bannerView = null;
		}
		catch(Exception e)
		{
			MileLiaGame.reportError(e, true);
		}
	}

	@Override
	public void showBanner()
	{
		GameLog.log("AdMob-Adverts", "showBannerAd");

		// Visibility is read on the calling thread, and the change is posted only when the banner
		// is not already visible.
		if(bannerView != null && bannerView.getVisibility() != View.VISIBLE)
		{	
			setBannerVisibility(View.VISIBLE);
		}
	}

	@Override
	public void loadInterstitial()
	{
		GameLog.log("AdMob-Adverts", "createAndLoadInterstitial");
		loadInterstitialAd();
	}

	@Override
	public String getName()
	{
		return "AdMob";
	}

	@Override
	public void reloadMissing()
	{
		// Each ad type is checked on its own; a missing banner view is created through
		// loadNewBannerAd.
		if(!interstitialLoaded)
		{
			loadInterstitialAd();
		}
		if(!bannerLoaded)
		{
			loadNewBannerAd();
		}
	}

	@Override
	public void hideBanner()
	{
		// Hides a visible banner and requests a fresh one. isBannerLoaded is false until the new one
		// loads.
		if(bannerView != null && bannerView.getVisibility() == View.VISIBLE)
		{
			setBannerVisibility(View.GONE);
			loadNewBannerAd();
		}
	}

	@Override
	public boolean isInterstitialLoaded()
	{
		return interstitialLoaded;
	}

	@Override
	public void resumeBanner()
	{
		activity.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Checked inside the runnable because the field may change between posting and
					// running.
					if(bannerView != null) bannerView.resume();
				}
				catch(Exception e)
				{
					MileLiaGame.reportError(e, true);
				}	
			}
		});
	}

	@SuppressLint("MissingPermission")
	@Override
	public void initialize()
	{
		// The completion result is ignored; ad loads do not wait for it.
		MobileAds.initialize(activity, new OnInitializationCompleteListener()
		{

			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus)
			{
			}
		});
	}

	@Override
	public void pauseBanner()
	{
		activity.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if(bannerView != null) bannerView.pause();
				}
				catch(Exception e)
				{
					MileLiaGame.reportError(e, true);
				}	
			}
		});
	}

	@Override
	public boolean isBannerLoaded()
	{
		return bannerLoaded;
	}

	@Override
	public void createBanner()
	{
		// A create already pending will load its own ad, so a second request is dropped.
		if(creatingBanner)
		{
			return;
		}

		creatingBanner = true;

		activity.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				GameLog.log("AdMob-Adverts", "createBannerAdView");

				bannerView = new AdView(activity.getAppContext());
				bannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
				// SMART_BANNER lets the SDK pick the banner height from the screen size.
				bannerView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
				bannerView.setAdListener(new BannerAdListener());

				bannerView.setBackgroundColor(android.graphics.Color.TRANSPARENT);

				RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Top of the parent layout and centred in it.
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				layoutParams.setMargins(0, 0, 0, 0);

				activity.layout.addView(bannerView, layoutParams);	
				// Added hidden; it becomes visible only through showBannerIfCurrent after a load
				// succeeds.
				bannerView.setVisibility(View.GONE);

				// bannerView is set by now, so this loads directly instead of calling createBanner
				// again.
				loadNewBannerAd();
				creatingBanner = false;

				GameLog.log("AdMob-Adverts", "Created adView");
			}
		});
	}

	@Override
	public void recreateBanner()
	{
		activity.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Removal of the old view is posted to the UI thread, and createBanner then
					// builds its replacement.
					destroyBannerView(bannerView);

					// This runnable already runs on the UI thread, so runOnUiThread in
					// destroyBannerView and createBanner runs its body at once. The old view is
					// removed and the new one assigned before this returns, unless creatingBanner
					// is still set, in which case nothing is created.
					createBanner();
				}
				catch(Exception e)
				{
					MileLiaGame.reportError(e, true);
				}
			}
		});
	}

	@Override
	public void showInterstitial()
	{
		activity.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Without a loaded ad, a load is started and the banner is shown instead.
					if(interstitialAd != null)
					{
						interstitialAd.show(activity);
					}
					else
					{
						loadInterstitialAd();
						
						//show a small banner as well
						showBanner();
					}
				}
				catch (Exception e)
				{
					MileLiaGame.reportError(e, true);
				}
			}
		});
	}

	public final void destroyBannerView(final com.google.android.gms.ads.AdView adView)
	{
		GameLog.log("AdMob-Adverts", "destroyAdView");

		// Without a view there is nothing to remove or destroy.
		if(adView == null)
		{
			return;
		}

		activity.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// A view's parent is a ViewGroup, which implements ViewManager; a view that
					// was never attached is only destroyed.
					if(adView.getParent() != null)
					{
						// remove it from the Android user interface (visual heirachy)
						((ViewManager)adView.getParent()).removeView(adView);
					}
					// destroy the ad itself, release all resources
					adView.destroy();
				}
				catch (Exception e)
				{
					MileLiaGame.reportError(e, true);
				}
			}
		});
	}

	public final void setBannerVisibility(final int visibility)
	{
		activity.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The field is read when the runnable runs. If it is null then, the resulting
					// exception is caught and reported.
					bannerView.setVisibility(visibility);
				}
				catch(Exception e)
				{
					MileLiaGame.reportError(e, true);
				}
			}
		});
	}

	public final void showBannerIfCurrent()
	{
		// A banner that loads while another provider is active stays hidden, although bannerLoaded
		// is still true.
		if(MileLiaGame.getAdvertsManager().getActiveProvider() == this)
		{
			showBanner();
		}
	}

	public void loadNewBannerAd()
	{
		GameLog.log("AdMob-Adverts", "loadNewBannerAd");

		// Cleared at the start of each load. With no view, createBanner creates one and issues its
		// own load.
		bannerLoaded = false;

		// If a create is already pending, createBanner returns at once and that pending runnable
		// issues the load.
		if(bannerView == null)
		{
			createBanner();
			return;
		}

		activity.getActivity().runOnUiThread(new Runnable()
		{
			@SuppressLint("MissingPermission")
			@Override
			public void run()
			{
				try
				{
					com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder().build();

					// The outcome arrives through BannerAdListener.
					bannerView.loadAd(request);
				}
				catch (Exception e)
				{
					MileLiaGame.reportError(e, true);
					// Runs on the UI thread here, so the banner is hidden immediately.
					setBannerVisibility(View.GONE);
				}
			}
		});		
	}

	public void requestConsentForm(){

		// Loads a consent form.
		UserMessagingPlatform.loadConsentForm(activity, new UserMessagingPlatform.OnConsentFormLoadSuccessListener()
				{
			@Override
			public void onConsentFormLoadSuccess(ConsentForm consentForm)
			{
				// A loaded form is shown only while consent is REQUIRED; otherwise it is
				// discarded.
				if(consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)
				{
					consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener()
					{
						@Override
						public void onConsentFormDismissed(FormError formError)
						{
							// Each dismissal loads a fresh form and rechecks the status, so the
							// loop ends once consent is no longer required.
							requestConsentForm();
						}
					});
				}
			}
				},
				new UserMessagingPlatform.OnConsentFormLoadFailureListener()
				{
					@Override
					public void onConsentFormLoadFailure(FormError formError)
					{
					}
				}
				);
	}

	//---Inner Classes-----------------------------------------------------------------------------

	public class BannerAdListener extends AdListener
	{
		@Override
		public void onAdOpened()
		{	
		}

		@Override
		public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError errorCode)
		{		
			// bannerLoaded stays false, so a later reloadMissing retries the banner.
			GameLog.log("AdMob-Adverts", "Load failed " + errorCode.getMessage());
		}

		@Override
		public void onAdLoaded()
		{
			GameLog.log("AdMob-Adverts", "Banner Loaded");
			// Marks the banner loaded before the visibility check, so isBannerLoaded is true even when it
			// is not shown.
			bannerLoaded = true;
			showBannerIfCurrent();
		}
	}



}

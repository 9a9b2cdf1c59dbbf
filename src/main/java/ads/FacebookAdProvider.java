/*
 * Adapts the Facebook Audience Network SDK to the game's AdProvider interface, managing one banner
 * AdView placed in the launcher's layout and one InterstitialAd. View changes and ad loads are
 * posted to the activity's UI thread with runOnUiThread. Public flags (bannerLoaded,
 * bannerCreating, interstitialReady, interstitialShowing) and lastInterstitialLoadTime carry state
 * between those posted tasks and the two listener classes. initialize must run first, because it
 * starts the SDK and creates both the interstitial object and the listener that every interstitial
 * load attaches. Loads finish asynchronously in BannerAdListener and InterstitialListener, and the
 * flags they set are read by showBanner, showInterstitial and reloadMissing.
 */
package ads;

import android.view.View;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.brarito.adverts.AdvertsManager;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.android.AndroidLauncher;

import json.AdProviders;
import json.objects.storage.level.LevelStructure;

import com.badlogic.gdx.utils.TimeUtils;

import app.ads.AdProvider;
import app.assets.GameLog;

public class FacebookAdProvider implements AdProvider
{
  /**
   * Supplies the activity for UI-thread posting, the application context for creating ads, and the
   * layout the banner is added to.
   */
  public final AndroidLauncher launcher;
  public AdView                bannerView;
  public InterstitialAd        interstitialAd;
  /**
   * Set by InterstitialListener.onAdLoaded and cleared on dismissal or reset; showInterstitial
   * needs it together with the SDK's own isAdLoaded.
   */
  public boolean               interstitialReady;
  public boolean               bannerLoaded;
  /**
   * Stops createBanner from posting a second creation task while one is pending; it is cleared
   * only at the end of that task's try block.
   */
  public boolean               bannerCreating;
  /**
   * True from a successful show() until onInterstitialDismissed; while it is set,
   * loadInterstitialAd requests no new load.
   */
  public boolean               interstitialShowing;
  /**
   * TimeUtils.millis() value recorded at the last interstitial onAdLoaded, read by reloadMissing
   * to judge staleness.
   */
  public long                  lastInterstitialLoadTime;
  /**
   * Built in initialize and attached to the only interstitial load request, in loadInterstitialAd,
   * so initialize must run before any interstitial load.
   */
  public InterstitialListener interstitialListener;

  public FacebookAdProvider(AndroidLauncher launcher)
  {
    this.launcher = launcher;
  }

  /**
   * Takes the view as a parameter instead of reading bannerView, so callers can clear or replace
   * the field while the posted task still removes and destroys the old view.
   */
  public final void destroyAdView(final AdView adView)
  {
    GameLog.log("FacebookAds", "destroyAdView");
    if (adView == null) return;
    launcher.getActivity().runOnUiThread(new Runnable() 
    {

      @Override
      public void run() 
      {
        try 
        {
          // A view that was never added to a layout has no parent; removal is then skipped and
          // only destroy runs.
          if (adView.getParent() != null) 
          {
            ((ViewManager) adView.getParent()).removeView(adView);
          }
          adView.destroy();
        }
        catch (Exception e) 
        {
          MileLiaGame.reportError(e, true);
        }
      }
    });
  }

  public final void releaseAds()
  {
    try 
    {
      // The destroy is only posted here, and bannerView is nulled at once, so a later loadBannerAd
      // sees no view and builds a new one.
      destroyAdView(bannerView);
      bannerView = null;
      destroyInterstitialAd();
    }
    catch (Exception e) 
    {
      MileLiaGame.reportError(e, true);
    }
  }

  public final void destroyInterstitialAd()
  {
    // Exceptions from the SDK's destroy are swallowed without reporting; if destroy throws, the
    // assignment to null is skipped and the old reference stays.
    try 
    {
      if (interstitialAd != null) 
      {
        interstitialAd.destroy();
        interstitialAd = null;
      }
    }
    catch (Exception e) 
    {
      // do nothing
    }
  }

  /**
   * Destroying before loadInterstitial matters: loadInterstitialAd then finds a null ad and builds a
   * fresh one rather than reusing the failed object.
   */
  public final void resetInterstitialState()
  {
    // Clearing readiness first makes isInterstitialLoaded and showInterstitial report no ad until
    // the rebuilt object fires onAdLoaded.
    interstitialReady = false;
    MileLiaGame.getAdvertsManager().requestAd(AdvertsManager.AdType.BANNER, LevelStructure.LevelType.UNKNOWN);
    MileLiaGame.getAdvertsManager().setAdActive(false);
    destroyInterstitialAd();
    loadInterstitial();
  }

  /**
   * Clearing bannerLoaded keeps isBannerLoaded false until BannerAdListener.onAdLoaded. With no view,
   * createBanner builds one, and that path calls back here.
   */
  public void loadBannerAd()
  {
    GameLog.log("FacebookAds", "loadNewBannerAd");
    bannerLoaded = false;
    if (bannerView == null) 
    {
      createBanner();
      return;
    }
    // The load runs on the UI thread; any exception is reported and the view is set to GONE.
    launcher.getActivity().runOnUiThread(new Runnable() 
    {
      @Override
      public void run()
      {
        try 
        {
          // A new BannerAdListener is attached on each load; its onAdLoaded sets bannerLoaded and
          // shows the view only if this provider is the manager's current banner.
          AdView.AdViewLoadConfig loadAdConfig =
          bannerView
          .buildLoadAdConfig()
          .withAdListener(new BannerAdListener())
          .build();
          bannerView.loadAd(loadAdConfig);
        }
        catch (Exception e) 
        {
          MileLiaGame.reportError(e, true);
          applyBannerVisibility(View.GONE);
        }
      }
    });
  }

  public void loadInterstitialAd()
  {
    // With no ad object, one is created and the method calls itself again; createInterstitialAd
    // has just assigned the field, so the second call takes the else branch and the recursion
    // stops after one level.
    if (interstitialAd == null) 
    {
      createInterstitialAd();
      loadInterstitialAd();
    }   
    else 
    {
      launcher.getActivity().runOnUiThread(new Runnable() 
      {
        @Override
        public void run()
        {
          try 
          {
            // The ad may have been destroyed after this task was posted; loadInterstitial re-enters
            // and recreates it.
            if (interstitialAd == null) 
            {
              loadInterstitial();
            }
            else 
            {
              // Skips the request when the SDK already reports a loaded ad or one is on screen, so
              // repeated calls from reloadMissing or showInterstitial issue no second load on the
              // same object.
              if (!interstitialAd.isAdLoaded() && !interstitialShowing) 
              {
                interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialListener).build());
              }
            }       
          }
          catch (Exception e) 
          {
            MileLiaGame.reportError(e, true);
          }      
        }
      });
    }
  }
  
  public final void applyBannerVisibility(final int visibility)
  {
    // The change happens later in a posted task, so showBanner and hideBanner may still read the
    // old visibility until that task runs.
    launcher.getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // A null bannerView throws here, and the handler then calls createBanner, which builds a
          // new view.
          bannerView.setVisibility(visibility);
        }
        catch(Exception e)
        {
          e.printStackTrace();
          try
          {
            createBanner();
          }
          catch(Exception createError)
          {
            createError.printStackTrace();            
          }
        }
      }
    });
  }
  
  public final void showBannerIfCurrent()
  {
    // Only the provider that the AdvertsManager holds as its banner shows itself; a load that
    // finishes for any other provider leaves its view hidden.
    if(MileLiaGame.getAdvertsManager().getBanner() == this)
    {
      showBanner();
    }
  }
  
  public final void addTestDevice(String testDeviceID)
  {
    String logMessage = "Added test device with hash " + testDeviceID;
    GameLog.log("FacebookAds", logMessage);
    // Registers the given device hash with the SDK; the hash is also written to the game log
    // first.
    AdSettings.addTestDevice(testDeviceID);
  }

  /**
   * Non-static inner class, so its callbacks write the enclosing provider's bannerLoaded and can
   * show its view.
   */
  public class BannerAdListener implements AdListener 
  {
    @Override
    public void onAdLoaded(Ad ad) 
    {
      GameLog.log("FacebookAds", "Banner Loaded");
      bannerLoaded = true;
      showBannerIfCurrent();
    }

    @Override
    public void onError(Ad ad, AdError adError) 
    {
      // adError may be null, so the message falls back to fixed text.
      GameLog.log("FacebookAds", "Banner Load failed " + (adError == null ? "no error" : adError.getErrorMessage()));
    }

    @Override
    public void onAdClicked(Ad ad) 
    {
      MileLiaGame.getAnalytics().logEvent("Facebook:Banner");
    }

    @Override
    public void onLoggingImpression(Ad ad) 
    {
    }
  }

  /**
   * One instance, built in initialize, is attached to every interstitial load; its callbacks drive
   * interstitialReady, interstitialShowing and lastInterstitialLoadTime.
   */
  public class InterstitialListener implements InterstitialAdListener 
  {
    @Override
    public void onInterstitialDismissed(Ad ad) 
    {
      GameLog.log("FacebookAds", "onInterstitialDismissed");
      // interstitialShowing must be cleared before the reload, since loadInterstitialAd requests
      // nothing while it is set.
      interstitialShowing = false;
      interstitialReady   = false;
      loadInterstitialAd();
    }

    @Override
    public void onError(Ad ad, AdError adError) 
    {
      // interstitialReady is left unchanged, so a failed first load keeps it false and
      // reloadMissing will request again.
      GameLog.log("FacebookAds", "InterstitialListener.onError " + adError.getErrorMessage());
    }

    @Override
    public void onAdClicked(Ad ad) 
    {
      GameLog.log("FacebookAds", "InterstitialListener.onAdClicked");
      MileLiaGame.getAnalytics().logEvent("Facebook:Interstitial");
    }

    @Override
    public void onAdLoaded(Ad ad) 
    {
      GameLog.log("FacebookAds", "InterstitialListener.onAdLoaded");
      interstitialReady = true;
      // reloadMissing compares against this time to decide whether a ready ad is stale.
      lastInterstitialLoadTime = TimeUtils.millis();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) 
    {
      GameLog.log("FacebookAds", "onInterstitialDisplayed");
    }

    @Override
    public void onLoggingImpression(Ad ad) 
    {
      GameLog.log("FacebookAds", "InterstitialListener.onLoggingImpression");
    }
  }

  @Override
  public void resumeBanner()
  {
  }

  @Override
  public void destroy() 
  {
    // Delegates to releaseAds, which tears down both the banner view and the interstitial.
    releaseAds();
  }

  @Override
  public void pauseBanner()
  {
  }

  @Override
  public void initialize()
  {
    // The SDK is initialised with the application context before any ad object is created below.
    AudienceNetworkAds.initialize(launcher.getAppContext());
    AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
    if (!MileLiaGame.isLoggingEnabled()) 
    {
      addTestDevice("TEST_DEVICE_HASH");
    }
    // No load is requested here; one starts on the first loadInterstitial, loadInterstitialAd or
    // reloadMissing call, which relies on the listener created on the next line.
    createInterstitialAd();
    interstitialListener = new InterstitialListener();
  }

  /**
   * Reflects only the banner; interstitial readiness is reported by isInterstitialLoaded.
   */
  @Override
  public boolean isBannerLoaded()
  {
    return bannerLoaded;
  }

  @Override
  public void showBanner() 
  {
    GameLog.log("FacebookAds", "showBannerAd");
    // Only an existing view that is not visible is changed; with no view nothing happens, because
    // applyBannerVisibility would otherwise fall back to creating one.
    if (bannerView != null && bannerView.getVisibility() != View.VISIBLE)
    {
      applyBannerVisibility(View.VISIBLE);  
    }
  }

  @Override
  public void loadInterstitial() 
  {
    GameLog.log("FacebookAds", "createAndLoadInterstitial");
    // If the ad object is null, loadInterstitialAd creates it before requesting the load.
    loadInterstitialAd();
  }

  @Override
  public String getName()
  {
    // Identifies this provider by the AdProviders.FACEBOOK name, "Facebook".
    return AdProviders.FACEBOOK;
  }

  @Override
  public void createBanner()
  {
    // Returns at once while a creation task is pending, so overlapping calls from loadBannerAd and
    // applyBannerVisibility's fallback add only one view.
    if(bannerCreating)return;
    bannerCreating = true;
    launcher.getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        try 
        {
          GameLog.log("FacebookAds", "createBannerAdView");
          
          // Portrait layout plus the portrait-banner setting gives the 90 dp banner size; every
          // other case gives 50 dp.
          if (LayoutManager.LayoutType.PORTRAIT == LayoutManager.getLayoutType() && MileLiaGame.getSettings().isPortraitBanner()) 
          {
            bannerView = new AdView(launcher.getAppContext(), "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
          }
          else
          {
            bannerView = new AdView(launcher.getAppContext(), "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
          }
          
          // The view wraps its content and takes ALIGN_PARENT_TOP and CENTER_IN_PARENT rules in
          // the launcher's RelativeLayout, with zero margins on every side.
          RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
          int margin = 0;
          layoutParams.setMargins(margin, 0, margin, 0);
          launcher.layout.addView(bannerView, layoutParams);
          // The view starts hidden; BannerAdListener.onAdLoaded shows it through
          // showBannerIfCurrent once a load succeeds.
          bannerView.setVisibility(View.GONE);
          // bannerView is set by now, so loadBannerAd takes its load branch instead of calling
          // createBanner again.
          loadBannerAd();
          bannerCreating = false;
          GameLog.log("FacebookAds", "Created adView");
        }
        catch (Exception e) 
        {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  public void recreateBanner()
  {
    launcher.getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        try 
        {
          // The old view is captured here before createBanner replaces bannerView.
          destroyAdView(bannerView);
          createBanner();
        }
        catch (Exception e) 
        {
          MileLiaGame.reportError(e, true);          
        }         
      }
    });
  }

  /**
   * Reloads whatever is not loaded. A ready interstitial whose load is more than 1800000
   * ms (TimeUtils.millis()) old goes to loadInterstitial, which requests a load only if the SDK no longer
   * reports it loaded.
   */
  @Override
  public void reloadMissing() 
  {
    if (!interstitialReady) 
    {
      loadInterstitialAd();
    }
    else 
    if (lastInterstitialLoadTime + 1800000L < TimeUtils.millis())
    {
      loadInterstitial();
    }
    // The banner check runs apart from the interstitial branches, so one call can start both
    // loads.
    if (!bannerLoaded) 
    {
      loadBannerAd();
    }
  }

  @Override
  public void hideBanner()
  {
    if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) 
    {
      // Hiding also starts a new banner load, which clears bannerLoaded until that load completes.
      applyBannerVisibility(View.GONE);
      loadBannerAd();
    }
  }

  @Override
  public boolean isInterstitialLoaded()
  {
    // Requires both the SDK's own loaded state and the flag set by onAdLoaded.
    return interstitialAd.isAdLoaded() && interstitialReady;
  }
  
  public final void createInterstitialAd()
  {
    // Each call replaces the field without destroying any earlier object; it is called only from
    // initialize and from loadInterstitialAd when the field is null.
    interstitialAd = new InterstitialAd(launcher.getAppContext(), "YOUR_INTERSTITIAL_PLACEMENT_ID");
  }
  
  @Override
  public void showInterstitial()
  {
    launcher.getActivity().runOnUiThread(new Runnable() 
    {
      @Override
      public void run() 
      {          
        try 
        {
          // All three checks must pass before showing; otherwise a load is requested and the
          // banner is shown in the interstitial's place.
          if (interstitialAd != null && interstitialAd.isAdLoaded() && interstitialReady) 
          {
            interstitialAd.show();
            // Set only after show() returns, so if show throws the flag stays false and the
            // handlers below rebuild the ad.
            interstitialShowing = true;
          }
          else
          {
            loadInterstitialAd();
            showBanner();
          }
        }
        catch(IllegalStateException e)
        {
          // An IllegalStateException is reported with the false flag and any other exception with
          // true; both paths rebuild the interstitial through resetInterstitialState.
          MileLiaGame.reportError(e, false);
          resetInterstitialState();
        }
        catch(Exception e) 
        {
          MileLiaGame.reportError(e, true);
          resetInterstitialState();
        }
      }
    });
  }
}

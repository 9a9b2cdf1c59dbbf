/*
 * Chooses, shows and hides banner and interstitial adverts across the ad providers held in the
 * game settings. requestAd turns a requested type into NONE, BANNER or INTERSTITIAL. showAd then
 * either hides every provider or picks the first ready provider in the remotely configured order,
 * falling back to a banner when no interstitial can be shown. lastLevel records the level on which
 * an interstitial went up, so a second one is refused on that same level. Lifecycle calls fan out
 * to every provider and report each failure without stopping the loop, and the enabled flag set by
 * initAds gates destroy, pause, resume and reload.
 */
package com.brarito.adverts;

import com.brarito.control.AdvertQuestionDialog;
import com.brarito.localData.LocalData;
import com.brarito.milelia.MileLiaGame;

import app.ads.AdProvider;

import app.assets.GamePrefs;
import app.assets.Lives;

import app.device.RemoteSettingsManager;

import java.util.ArrayList;
import java.util.HashMap;

import json.objects.storage.level.LevelStructure;

import com.badlogic.gdx.utils.TimeUtils;

import com.badlogic.gdx.Gdx;
import com.brarito.levels.Level;

public class AdvertsManager
{
	/**
	 * Set only at the end of initAds; until then destroyAds, onResume, onPause and reloadAds do
	 * nothing.
	 */
	public boolean enabled = false;
	/**
	 * Set by onPause and cleared by onResume; while set, reloadAds returns without reloading.
	 */
	public boolean paused = false;

	/**
	 * Both start at construction time, so the five-minute check in requestAd counts from when this
	 * manager was created, not from zero.
	 */
	public long lastBannerTime = TimeUtils.millis();
	public long lastInterstitialTime = TimeUtils.millis();


	public static HashMap<String, AdProvider> getProviderMap()
	{
		return MileLiaGame.getSettings().getAdProviders();
	}

	public static AdProvider getProvider(String providerName)
	{
		return getProviderMap().get(providerName);
	}

	public static ArrayList<String> getBannerProviders()
	{
		ArrayList<String> list = null;
		// Without remote settings or a banner list, a refresh is asked for and an empty list is
		// returned for this call, so the caller finds no configured provider this time.
		if(RemoteSettingsManager.getSettings() != null && RemoteSettingsManager.getSettings().bannerAdProviders != null) {
			list = RemoteSettingsManager.getSettings().bannerAdProviders;
		}
		else
		{
			RemoteSettingsManager.refreshSettings();
			list = new ArrayList<String>();
		}

		return list;
	}

	public static AdProvider getBannerProvider()
	{
		ArrayList<String> list = getBannerProviders();
		// Returns the first name in the configured order that is in the provider map and reports a
		// banner ready; names missing from the map are skipped. With an empty list it goes
		// straight to the "AdMob" entry, which is null if the map has no such key.
		for(String key : list)
		{
			AdProvider prov = getProvider(key);
			if(prov != null)
			{
				if(prov.isBannerAvailable())
					return getProvider(key);
			}
		}

		//Nothing else exists, fall back to AdMob
		return getProvider("AdMob");
	}

	public static ArrayList<String> getInterstitialProviders()
	{
		ArrayList<String> list = null;
		if(RemoteSettingsManager.getSettings() != null && RemoteSettingsManager.getSettings().interstitialAdProviders != null) {
			list = RemoteSettingsManager.getSettings().interstitialAdProviders;
		}
		else
		{
			RemoteSettingsManager.refreshSettings();
			list = new ArrayList<String>();
		}

		return list;
	}

	public enum AdType {
		NONE,
		DEFAULT,
		BANNER,
		INTERSTITIAL
	}
	/**
	 * The type last shown or requested as NONE; null before the first showAd, which requestAd then
	 * treats as NONE.
	 */
	public AdType adType;

	public AdProvider interstitialProvider = null;
	public AdProvider bannerProvider = null;

	/**
	 * Compared by reference with the current level, so only the very same Level object counts as
	 * the same level.
	 */
	public Level lastLevel;

	public boolean isSameLevel()
	{
		return lastLevel == MileLiaGame.instance.getCurrentLevel();
	}



	/**
	 * Passing false clears lastLevel, which lets the next interstitial through, but leaves the
	 * ad-showing preference as it was.
	 */
	public void setAdActive(boolean adActive) {
		if(adActive) {
			this.lastLevel = MileLiaGame.instance.getCurrentLevel();
			GamePrefs.setAdShowing(true);
		}
		else
			this.lastLevel = null;
	}


    public void reloadMissingAds()
    {
        // Skipped entirely while ads are blocked; a provider that throws is reported and the rest
        // are still asked to reload.
        if(isAdsBlocked())
        	return;

        for(AdProvider prov : getProviderMap().values())
        {
            try
            {
				prov.reloadMissing();
            }
			catch(Exception e)
			{
				MileLiaGame.reportError(e, true);
			}
        }
    }


	public AdProvider getBanner(){
		if(adType == AdType.BANNER)
			return bannerProvider;
		else return null;
	}

	public final AdProvider getInterstitial(){
		// No interstitial while still on the level where the last one was shown. Unlike banners,
		// there is no fallback provider: with nothing ready the result is null.
		if(MileLiaGame.instance.getCurrentLevel() == lastLevel)
			return null;

		ArrayList<String> list = getInterstitialProviders();
		for(String key : list)
		{
			AdProvider prov = getProvider(key);
			if(prov != null)
			{
				if(prov.isInterstitialAvailable())
					return getProvider(key);
			}
		}

		return null;
	}

	public long getLastAdTime()
	{
		// The later of the two times, so either kind of ad restarts the five-minute interval used
		// by requestAd.
		return Math.max(lastBannerTime, lastInterstitialTime);
	}
	public void reset()
	{
		// A NONE request hides every provider, whatever its current state.
		requestAd(AdType.NONE, LevelStructure.LevelType.UNKNOWN);
	}

	public static boolean shouldShowAds(LevelStructure.LevelType levelType){
        // True only for GAME levels when Lives.regenLives() returns 0.
        return levelType == LevelStructure.LevelType.GAME && Lives.regenLives() == 0;
	}

	public final void showAd(AdType adType)
	{
		Gdx.app.debug("Adverts Manager", "selectProviderAndShowAds " + adType);

		// NONE hides all providers and records the type, without touching the ad-showing
		// preference.
		if(adType == AdType.NONE)
        {
			releaseAll();
            this.adType = adType;
            return;
        }

		// The preference is set from whether the current level is still the one of the last
		// interstitial; setAdActive below forces it true when an interstitial goes up.
		GamePrefs.setAdShowing(isSameLevel());

		Gdx.app.debug("Adverts", "Showing: " + adType);
		// The assignment keeps the lookup result even when it is null. A BANNER request, or an
		// INTERSTITIAL with no ready provider, falls to the banner branch; if no banner provider
		// exists either, this.adType keeps its previous value.
		if(adType == AdType.INTERSTITIAL && (interstitialProvider = getInterstitial()) != null) {
			Gdx.app.debug("Adverts", "Showing: " + adType + " from " + interstitialProvider.getName());
			lastInterstitialTime = TimeUtils.millis();

			setAdActive(true);
			interstitialProvider.showInterstitial();

			this.adType = AdType.INTERSTITIAL;

			AdvertQuestionDialog.showIfNeeded();
		}
		else if((bannerProvider = getBannerProvider()) != null){
			Gdx.app.debug("Adverts", "Showing: " + AdType.BANNER + " from " + bannerProvider.getName());
			lastBannerTime = TimeUtils.millis();
			bannerProvider.showBanner();

			this.adType = AdType.BANNER;
		}
	}

	public AdType requestAd(AdType adType, final LevelStructure.LevelType levelType)
	{
		// Blocked ads turn every request into NONE, so showAd hides all providers instead of
		// showing one.
		if (isAdsBlocked() && adType != AdType.NONE) {
			adType = AdType.NONE;
		}

        // Stays NONE when the request is NONE or null, since no branch below matches.
        AdType adtype = AdType.NONE;

        if (adType == AdType.DEFAULT) {

            boolean useBanners = GamePrefs.useBanners();

            // Interstitial when banners are off, when shouldShowAds holds, or when more than
            // 300000 ms have passed since the last ad. Example: last ad at 1,000,000 ms; at
            // 1,300,001 an interstitial is chosen, while at 1,200,000 with banners on outside a
            // game level a banner is chosen.
            if (!useBanners || shouldShowAds(levelType) || getLastAdTime() + 300000 < TimeUtils.millis()) {
                adtype = AdType.INTERSTITIAL;
            } else {
                adtype = AdType.BANNER;
            }
        } else if (adType == AdType.BANNER) {
            adtype = AdType.BANNER;
        } else if (adType == AdType.INTERSTITIAL) {
            adtype = AdType.INTERSTITIAL;
        }

        showAd(adtype);

        return adtype;
	}

	public static void releaseAll()
	{
        // Static, so it hides every provider in the settings map regardless of which instance last
        // showed an ad.
        for(AdProvider prov : getProviderMap().values())
        {
            try
            {
                prov.hide();
            }
            catch(Exception e)
            {
                MileLiaGame.reportError(e, true);
            }
        }
	}
    public void destroyAds()
    {
        if(!enabled)
			return;

        for(AdProvider prov : getProviderMap().values())
        {
            try
            {
				prov.destroy();
            }
			catch(Exception e)
			{
				MileLiaGame.reportError(e, true);
			}
        }
    }



	public void initAds()
	{
		for(AdProvider prov : getProviderMap().values())
		{
			try
			{
				// Banner and interstitial preparation each catch separately, so one failing does
				// not stop the other; if initialize throws, both are skipped for that provider.
				prov.initialize();
				try
				{
					prov.prepareBanner();
				}
				catch(Exception e)
				{
					MileLiaGame.reportError(e, true);
				}

				try
				{
					prov.prepareInterstitial();
				}
				catch(Exception e)
				{
					MileLiaGame.reportError(e, true);
				}
			}
			catch(Exception e)
			{
				MileLiaGame.reportError(e, true);
			}
		}

		// Set even when every provider failed, so the lifecycle methods then run for all
		// providers.
		enabled = true;
	}

    public void onResume()
    {
		this.paused = false;

		if(!enabled)
			return;

        for(AdProvider prov : getProviderMap().values())
        {
            try
            {
				prov.onResume();
            }
			catch(Exception e)
			{
				MileLiaGame.reportError(e, true);
			}
        }
    }
	public void onPause()
	{
        this.paused = true;

		if(!enabled)
			return;

		for(AdProvider prov : getProviderMap().values())
		{
            try
            {
				prov.onPause();
            }
			catch(Exception e)
			{
				MileLiaGame.reportError(e, true);
			}
		}
	}



	public static boolean isEnabledStatic()
	{
		// Always false, whatever any instance's enabled flag holds.
		return false;
	}

	public void reloadAds()
	{
		if(!enabled)
			return;
        else if(paused)
            return;

        // The reload runs later on the thread that handles posted runnables: each provider is
        // hidden and reloaded, then the stored ad type is requested again with an UNKNOWN level
        // type.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run()
            {
                for(AdProvider prov : getProviderMap().values())
                {
                    try
                    {
                        prov.hide();
                        prov.reload();
                    }
                    catch(Exception e)
                    {
                        MileLiaGame.reportError(e, true);
                    }
                }

                //request the current ad type again
                requestAd(adType, LevelStructure.LevelType.UNKNOWN);
            }
        });
	}


	public boolean isAdsBlocked()
	{
		// Checks short-circuit in order, so updateFreePlayTime(true) is called only when ads are
		// not already hidden, and the later checks run only when every earlier one is false.
		final boolean disabled = GamePrefs.areAdsHidden() || GamePrefs.updateFreePlayTime(true) || LocalData.getInstance().getPurchaseCount() > 0 || MileLiaGame.getSettings().isAdsDisabled();
		return disabled;
	}

	// The names other classes call, each backed by the member above that does that work.

	public boolean isAdFree()
	{
		return isAdsBlocked();
	}

	public boolean isShowingAds()
	{
		return !isAdsBlocked();
	}

	/** The banner provider while a banner is the current ad, else null. */
	public AdProvider getActiveProvider()
	{
		return getBanner();
	}

	public void init()
	{
		initAds();
	}

	/** Has every provider reload what it has not loaded. */
	public void update()
	{
		reloadMissingAds();
	}

	/**
	 * Hides every provider, not only the banner one.
	 */
	public void hideBanner()
	{
		reset();
	}

	public void hideAdverts()
	{
		reset();
	}

	/** An interstitial if one is ready and none was shown for this level, else a banner. */
	public void maybeShowInterstitial()
	{
		// When ads are blocked, the request becomes NONE and all providers are hidden.
		requestAd(AdType.INTERSTITIAL, LevelStructure.LevelType.UNKNOWN);
	}
}

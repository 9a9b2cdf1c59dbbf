/*
 * Holds one cached RemoteSettings, filled from a local JSON file, from built-in defaults, or from
 * a server response. getSettings and refreshSettings load the cache and then start an asynchronous
 * request. A successful response passes through applyResponse, which saves it to the file, applies
 * promotions and posts a level reset to the main thread. Only current unlimited-lives promotions
 * are applied; each is shown once and recorded in the user's profile.
 */
package app.device;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Net;
import com.brarito.control.IconDialog;
import com.brarito.milelia.MileLiaGame;

import app.assets.GamePrefs;

import java.io.IOException;
import java.util.Date;

import json.JsonManager;
import json.objects.request.RemoteSettingsRequest;
import json.objects.request.SyncRequest;
import json.objects.response.RemoteSettingsResponse;
import json.objects.storage.Promotion;
import json.objects.storage.RemoteSettings;

import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.utils.TimeUtils;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.files.FileHandle;

import util.StringUtils;

public class RemoteSettingsManager {
	
	public static RemoteSettings settings;
	public static void onRemoteSettingsResponse(RemoteSettingsResponse response){
		applyResponse(response);
	}
	/**
	 * Skips an unlimited-lives gift when the user already has unlimited lives. Otherwise it builds
	 * a localised message, appending the extra text after a blank line only when its key is
	 * non-empty and translated.
	 */
	public static void showPromotionDialog(Promotion promotion) {
		if(MileLiaGame.getSettings().hasUnlimitedLives() && promotion.getPromotionType().equals("UNLIMITED_LIVES"))
			return;
		// Subtracts the platform time offset and one day (1000*60*60*24 = 86,400,000 ms), so an
		// end time at the start of a day is displayed as the previous day.
		Date endDate = new Date(promotion.getEndTime() - MileLiaGame.getPlatform().getTimeOffset(promotion.getEndTime()) - 1000 * 60 * 60 * 24);
		
		String endDateString = MileLiaGame.getPlatform().formatDate(endDate);
		String typeString = MileLiaGame.getString(promotion.getPromotionType() + "_description", endDateString);

		
		StringBuilder message = new StringBuilder(MileLiaGame.getString("Youve_received_a_gift_of_from", typeString, "WordBuzz"));
		if(!StringUtils.isEmpty(promotion.getExtraMessageKey()) && MileLiaGame.hasLocalisedString(promotion.getExtraMessageKey())){
			message.append("\r\n\r\n").append(MileLiaGame.getString(promotion.getExtraMessageKey()));
		}
		IconDialog.show(MileLiaGame.getAssets().stage, MileLiaGame.getString("Youve_received_a_gift"),
				message.toString(),
				IconDialog.IconLayout.LEFT, 0.95f, true, true);
	}
	
	public static void createDefaultSettings(){
		settings = new RemoteSettings();
		MileLiaGame.getSettings().initDefaults(settings);
		settings.addProducts(RemoteSettings.getDefaultProducts());
		
		
	}
	public static void requestRemoteSettings() {
		
		long currentTime = TimeUtils.millis();
		long lastSettingsSync = GamePrefs.getLastSettingsSync();
		// Skip the request when the settings were fetched within the last day
		if(lastSettingsSync + 86400000L > currentTime && MileLiaGame.isLoggingEnabled() && MileLiaGame.getPlatformType() != Application.ApplicationType.WebGL){
			return;
		}
		final RemoteSettingsRequest request = new RemoteSettingsRequest(Gdx.app.getType(), MileLiaGame.getVersionCode());
		try {
			request.doRequestAsync(new Net.HttpResponseListener() {
				@Override
				public void cancelled() {
				}

				@Override
				public void failed(Throwable t) {
                    MileLiaGame.reportError(t, false);
				}

				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					try {
						RemoteSettingsManager.onRemoteSettingsResponse(request.getResponse(RemoteSettingsResponse.class));
						// The sync time is stored only after the response is read without an
						// exception. A failed read leaves the old stamp, so the next call
						// fetches again.
						GamePrefs.setLastSettingsSync();
					} catch (RuntimeException e) {
						MileLiaGame.reportError(e, false);
					}
				}
			});
		} catch (RuntimeException e) {
			MileLiaGame.reportError(e, false);
		}
		
	}
	/**
	 * Loads only on first use. The object returned is the file or default settings, because the
	 * request started here completes later.
	 */
	public static RemoteSettings getSettings() {
		if(settings == null){
			loadOrCreateSettings();
			requestRemoteSettings();
		}
		return settings;
	}
	
	/**
	 * Ignores a response without settings. An IOException from the file write skips the promotions
	 * and the notification, but the new settings stay cached.
	 */
	public static void applyResponse(RemoteSettingsResponse response) {

		RemoteSettings newSettings = response.settings;
		if (newSettings == null) return;
		settings = newSettings;
		try {
			if(Gdx.files.isLocalStorageAvailable()) {
				Gdx.files.local("data/rem-sets.dat").writeBytes(JsonManager.getByesFromJson(settings), false);
			}
			applyActivePromotions();
			notifyGameOfSettingsChange();
		} catch (IOException ignored) { }
	}
	public static void applyPromotion(Promotion promotion){
		if (!isActivePromotion(promotion)) return;
		Promotion existingPromotion = MileLiaGame.getProfileManager().getProfile().getPromotion(promotion.getId());
		// Shows and records the promotion only when the profile has no entry with this id, or its
		// entry's status is not 1. An entry with status 1 therefore stops the dialog from
		// reappearing.
		if(existingPromotion == null || existingPromotion.getStatus() != 1){
			showPromotionDialog(promotion);
			MileLiaGame.getProfileManager().getProfile().updatePromotion(promotion, true);
			MileLiaGame.getProfileManager().sync(SyncRequest.SyncOption.NONE);
		}
	}

	public static boolean isUnlimitedLivesType(String promotionType){
		if(promotionType.equals("UNLIMITED_LIVES")) return true;
		return false;
	}
	
	/**
	 * Returns false for a missing file, an empty file or unparsable JSON; the cache is replaced
	 * only on success.
	 */
	public static boolean loadSettingsFromFile(){
		FileHandle settingsFile = Gdx.files.local("data/rem-sets.dat");
		if(!settingsFile.exists()) return false;
		byte[] data = settingsFile.readBytes();
		if(data.length == 0) return false;
		String json = JsonManager.getJsonFromBytes(data);
		try {
			settings = JsonManager.getObject(json, RemoteSettings.class);
			return true;
		} catch (Exception e) {
			MileLiaGame.reportError(e, false);
		}
		return false;
	}
	public static void loadOrCreateSettings(){
		// Only settings read from disk have their promotions applied here; the defaults path skips
		// them.
		if(Gdx.files.isLocalStorageAvailable() && loadSettingsFromFile()){
			applyActivePromotions();
			return;
		}
		createDefaultSettings();
	}
	public static void applyActivePromotions(){
		if(settings != null && settings.promotions != null) {
			for (Promotion promotion : settings.promotions) {
				// Each promotion has its own try, so a failing entry is reported and the rest are
				// still applied.
				try {
					applyPromotion(promotion);
				} catch (Exception e) {
					MileLiaGame.reportError(e, true);
				}
			}
		}
	}
	public static boolean isActivePromotion(Promotion promotion) {
		return isUnlimitedLivesType(promotion.getPromotionType()) && promotion.isCurrent(MileLiaGame.getPlatform().getTimeOffset(TimeUtils.millis()));
	}
	public static void notifyGameOfSettingsChange() {
		// Posted to the application loop so clearLevels runs on the main thread, not on the HTTP
		// callback thread that reaches here through applyResponse.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				MileLiaGame.clearLevels();
			}
		});
	}
	/**
	 * Unlike getSettings, this reloads from disk even when settings are already cached.
	 */
	public static void refreshSettings() {
		loadOrCreateSettings();
		requestRemoteSettings();
	}
}

/*
 * Runs Facebook login and data sync with the game server, keeping the session state in static
 * fields. Each public sync variant funnels into sync, which checks the current status and then
 * queues work off the game thread. On that worker, connectAndSync waits until account creation or
 * loading has finished, logs in when no Facebook id is known yet, and then sends the sync request.
 * A successful reply is applied to the cached user on the main thread via postRunnable, and the
 * optional callback receives a SyncResult for most outcomes, with syncing cleared before it does.
 */
package com.brarito.social;

import app.social.GiftHandler;
import app.social.PermissionsCallback;
import app.social.SessionListener;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Net;
import com.brarito.milelia.MileLiaGame;

import app.http.ResultCallback;

import util.StringUtils;

import app.assets.NameSync;
import app.assets.GamePrefs;

import email.EmailRegistrar;

import game.coins.CoinManager;

import com.brarito.iap.PurchaseProcessor;

import app.facebook.FacebookPermissions;

import java.io.IOException;
import java.util.Set;

import json.objects.request.LoginRequest;
import json.objects.request.SyncRequest;
import json.objects.response.BaseResponse;
import json.objects.response.LoginResponse;
import json.objects.response.SyncResponse;
import json.objects.storage.User;

import app.screens.LevelSelectScreen;

import com.badlogic.gdx.Gdx;

public class FacebookSyncManager {
	public static FacebookSyncManager	instance;

	/**
	 * Passed to ResultCallback.onResult to tell callers why a sync did or did not happen.
	 */
	public static enum SyncResult {
		NONE,
		NO_FACEBOOK_ID,
		LOGIN_FAILED,
		SYNC_FAILED,
		NO_NETWORK,
		SYNC_IN_PROGRESS,
		NOT_CONNECTED_TO_FACEBOOK,
		SYNC_COMPLETED,
	}

	/**
	 * Set before work is queued and cleared on each finishing path, so overlapping sync calls see
	 * SYNC_IN_PROGRESS.
	 */
	public static boolean				syncing			= false;
	public static String				facebookId		= null;
	public static String				name = null;
	public static String				firstName		= null;

	static {
		instance = new FacebookSyncManager();
	}
		
	/**
	 * Empty values are ignored, so a reply without a first name keeps the stored one.
	 */
	public final void setFirstName(String val) {
		if (StringUtils.isEmpty(val)) {
			return;
		}
		firstName = val;
		GamePrefs.setFacebookFirstName(val);
	}
	
	public final void setName(String val) {
		if (StringUtils.isEmpty(val)) {
			return;
		}
		name = val;
		GamePrefs.setFacebookName(val);
	}

	
	/**
	 * Resets the cached user only when it already has a Facebook id, the new id is known and the
	 * two differ; a first login never resets.
	 */
	public static void resetIfAccountChanged(String newId) {
		//Do not reset if not facebook user
		if (StringUtils.isEmpty(MileLiaGame.getSocialCache().getUser().getFacebookId())) {
			return;			
		}
		//Do not reset if new id not known
		if (StringUtils.isEmpty(newId)) {
			return;
		}
		//Reset if not same as current user
		if(StringUtils.areEqual(MileLiaGame.getSocialCache().getUser().getFacebookId(), newId) == false) {
			MileLiaGame.getSocialCache().resetUser();
		}
	}

	public static FacebookSyncManager getInstance() {
		return instance;
	}

	public static String getFirstName() {
		return firstName;
	}
	
	public static String getFacebookId() {
		return facebookId;
	}
	
	/**
	 * Falls back to the stored preference when no name has been set in this process.
	 */
	public static String getFullName() {
		if (name != null) {
			return name;
		}
		return GamePrefs.getFacebookName();
	}

	/**
	 * Later checks overwrite earlier ones, so the last failing condition wins: offline and not
	 * connected gives NOT_CONNECTED_TO_FACEBOOK, not NO_NETWORK.
	 */
	public static SyncResult getSyncStatus() {
		SyncResult status = SyncResult.NONE;

		if (!MileLiaGame.getGameServices().isNetworkAvailable()) {
			status = SyncResult.NO_NETWORK;
		}
		if (syncing) {
			status = SyncResult.SYNC_IN_PROGRESS;
		}
		if (!MileLiaGame.getFacebook().isConnected()) {
			status = SyncResult.NOT_CONNECTED_TO_FACEBOOK;
		}

		return status;
	}

	public static boolean isSyncing() {
		return syncing;
	}

	public static void syncAll() {
		FacebookSyncManager.sync(null, SyncRequest.SyncOption.ALL);
	}

	public static void syncWith(SyncRequest.SyncOption options) {
		FacebookSyncManager.sync(null, options);
	}

	public static void syncWithOption(SyncRequest.SyncOption options) {
		syncWith(options);
	}

	public static void syncWithCallback(ResultCallback callback) {
		syncAllWithCallback(callback);
	}

	public static void syncAllWithCallback(ResultCallback callback) {
		FacebookSyncManager.sync(callback, SyncRequest.SyncOption.ALL);
	}

	public static void sync(ResultCallback callback, SyncRequest.SyncOption options) {
		//Never sync if feature not supported on this platform
		if (!MileLiaGame.getFacebook().isSupported()) {
			// Unsupported platforms get no callback at all.
			return;
		}

		//If not connected to facebook 
		if (MileLiaGame.getFacebook().isConnected() == false && Gdx.app.getType() == Application.ApplicationType.WebGL) {
			// On WebGL a disconnected session first connects; onConnected queues a sync directly,
			// bypassing the status check, and connect errors are ignored.
			MileLiaGame.getFacebook().connect(new SessionListener () {
				@Override
				public void onConnected() {
					FacebookSyncManager.startUserSync(FacebookSyncManager.getInstance(), callback, options);
				}
				@Override
				public void onError(String error) {
				}
			});
		}
		
		// This check still runs after the WebGL connect request, so unless that connect has
		// already completed, this call reports NOT_CONNECTED_TO_FACEBOOK and only the onConnected
		// path syncs.
		SyncResult status = FacebookSyncManager.getSyncStatus();
		if (status != SyncResult.NONE) {
			if (callback == null)
				return;
			callback.onResult(status);
			return;
		}

		getInstance().queueUserSync(callback, options); //queue user sync, to work off game thread
	}

	public final void queueUserSync(final ResultCallback resultCb, final SyncRequest.SyncOption options) {
		// Set on the calling thread before queuing, so a second sync call made before the task
		// runs is rejected as in progress.
		syncing = true;

		// queue doUserSync to work off the game thread
		MileLiaGame.getPlatform().queueTask (new Runnable() {
			@Override
			public void run() {
				FacebookSyncManager.runUserSync(FacebookSyncManager.this, resultCb, options);
			}
		}, "doUserSync", true, false);
	}

	public final void syncWithErrorHandling(final ResultCallback r, final SyncRequest.SyncOption options) {
		try {
			if (false) {
				throw (IOException) null;
			}
			connectAndSync(r, options);
		}
		catch (IOException e) {
			// Failures caught here clear syncing but send no SyncResult to the callback.
			Gdx.app.error("Facebook", e.getMessage(), e);
			//If local IO error report and move on 
			MileLiaGame.reportError(e, false);
			syncing = false;
		}
		catch (Exception e) {
			Gdx.app.error("Facebook", e.getMessage(), e);
			MileLiaGame.reportError(e, true);
			syncing = false;
		}
	}

	public final void connectAndSync(final ResultCallback r, final SyncRequest.SyncOption options) {
		//Block on this thread until the account state is settled
		while (MileLiaGame.getAccountCreator().isCreating() || MileLiaGame.getAccountCreator().isLoading()) {
			MileLiaGame.getPlatform().sleep(50);
		}
		if (facebookId == null) {
			//No facebook id yet, log in first
			Gdx.app.debug("Facebook", "Connecting");
			final LoginRequest loginRequest = new LoginRequest();
			loginRequest.access_token = MileLiaGame.getFacebook().getAccessToken();
			loginRequest.login_type = "facebook";
			// Links the server login to the locally cached user's id.
			loginRequest.app_engine_id = MileLiaGame.getSocialCache().getUser().getId();

			loginRequest.doRequestAsync(new Net.HttpResponseListener() {
				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					try {
						onLoginResponse(FacebookSyncManager.this, loginRequest, r, options);
					}
					catch (Exception e) {
						failed (e);
					}
				}

				@Override
				public void failed(Throwable t) {
					Gdx.app.debug("Facebook", "loginRequest failed");

					if (t != null) {
						MileLiaGame.reportError(t, false);
						Gdx.app.error("Facebook", t.getMessage(), t);						
					}

					// Cleared before the callback so a callback that starts a new sync is not
					// rejected as in progress.
					FacebookSyncManager.setSyncing(false);
					if (r != null) {
						r.onResult(SyncResult.LOGIN_FAILED);
					}
				}

				@Override
				public void cancelled() {
					// A cancelled login is treated as a failure with nothing to report.
					failed(null);
				}
			});
		}
		else {
			doSyncRequest(r, options);
		}
	}

	public static boolean setSyncing(boolean val) {
		syncing = val;
		return val;
	}

	public final void prepareSyncRequest(SyncRequest.SyncOption options, SyncRequest request) {
		// For INVENTORY_ONLY a fresh User carries only the inventory and updated time; otherwise
		// the cached user object itself is sent.
		if (options == SyncRequest.SyncOption.INVENTORY_ONLY) {
			request.user = new User();
			request.user.copyInventory(MileLiaGame.getSocialCache().getUser());
			request.user.setUpdatedTime(MileLiaGame.getSocialCache().getUser().getUpdatedTime());
			request.user.ignoreAllFieldsExceptInventory();
		}
		else {
			request.user = MileLiaGame.getSocialCache().getUser();
		}
	}

	public void doSyncRequest(final ResultCallback r, SyncRequest.SyncOption options) {
		if (facebookId != null) {
			Gdx.app.debug("Facebook", "Syncing");
			final SyncRequest request = new SyncRequest();
			request.facebook_id = facebookId;
			request.access_token = MileLiaGame.getFacebook().getAccessToken();
			request.syncOption = options; 

			prepareSyncRequest(options, request);

			request.doRequestAsync(new Net.HttpResponseListener() {

				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					try {
						// Posts the apply step to the main thread, so the SYNC_COMPLETED callback
						// below may run before the downloaded data has been applied.
						onSyncResponse(FacebookSyncManager.this, request);
						// Reads the same reply again to decide the result reported to the
						// callback.
						SyncResponse response = request.getResponse(SyncResponse.class);
						if (response == null || response.request_result != BaseResponse.ResponseResult.SUCCESS) {
							failed(null);
							return;
						}
						FacebookSyncManager.setSyncing(false);
						if (r != null) {
							r.onResult(SyncResult.SYNC_COMPLETED);
						}
					}
					catch (Exception e) {
						failed(e);
					}

				}

				@Override
				public void cancelled() {
					failed(null);
				}

				@Override
				public void failed(Throwable t) {
					Gdx.app.debug("Facebook","Sync failed");

					if (t != null)	{
						MileLiaGame.reportError(t, false);
						Gdx.app.error("Facebook", t.getMessage(), t);
					}

					FacebookSyncManager.setSyncing(false);
					if (r != null) {
						r.onResult(SyncResult.SYNC_FAILED);
					}
				}
			});
		}
		else {
			// Reached when login never set an id; reports NO_FACEBOOK_ID instead of sending a
			// request.
			syncing = false;
			if (r != null) {
				r.onResult(SyncResult.NO_FACEBOOK_ID);
			}
		}
	}

	public static void startUserSync(final FacebookSyncManager syncManager, final ResultCallback r, final SyncRequest.SyncOption options) {
		syncManager.queueUserSync(r, options);
	}

	public static void runUserSync(final FacebookSyncManager syncManager, final ResultCallback r, final SyncRequest.SyncOption options) {
		syncManager.syncWithErrorHandling(r, options);
	}


	public static void onLoginResponse(FacebookSyncManager syncManager, final LoginRequest request, final ResultCallback r, SyncRequest.SyncOption options) {
		syncManager.handleLoginResponse(request, r, options);
	}

	public final void handleLoginResponse(final LoginRequest request, final ResultCallback r, final SyncRequest.SyncOption options) {

		// A null response makes the switch throw; the login listener's catch then reports
		// LOGIN_FAILED.
		final LoginResponse response = request.getResponse(LoginResponse.class);

		switch (response.request_result) {
		case SUCCESS:
			// Checked before facebookId changes, so a different account clears the cached user's
			// data before this login applies.
			resetIfAccountChanged(response.facebook_id);
			
			facebookId = response.facebook_id;
			MileLiaGame.getIdentity().setFacebookId(facebookId);
			setFirstName(response.first_name);
			setName(response.name);

			Gdx.app.debug("Facebook", "Logged In");

			// Success continues straight into the sync request and returns, skipping the
			// LOGIN_FAILED report below.
			doSyncRequest(r, options);
			return;

		case INVALID_TOKEN:
			Gdx.app.debug("Facebook", "INVALID_TOKEN");
			facebookId = null; //No Facebook user info could be loaded, clear Facebook state
			MileLiaGame.getFacebook().disconnect(); // disconnect from Facebook, the token is no longer valid
			break;

		case INCORRECT_PERMISSIONS:
			Gdx.app.debug("Facebook", "INCORRECT_PERMISSIONS");
			//Missing required permissions, ask user to agree to more required permissions
			MileLiaGame.getFacebook().requestPermissions(FacebookPermissions.getRequiredPermissions(), false, new PermissionsCallback() {
				@Override
				public void onPermissions(Set<String> grantedPermissions) {
					// Sync resumes only when both required permissions were granted.
					if (grantedPermissions.contains("user_friends") && grantedPermissions.contains("email")) {
						FacebookSyncManager.startUserSync(FacebookSyncManager.this, r, options); //User gave permissions, continue with sync
					}
					else {
						MileLiaGame.getFacebook().disconnect(); //user refused required permissions, disconnect from Facebook
					}
				}
			});
			break;
		case NEW_VERSION_REQUIRED:
			Gdx.app.debug("Facebook", "NEW_VERSION_REQUIRED");
			facebookId = null; //No Facebook user info could be loaded, clear Facebook state
			MileLiaGame.getFacebook().disconnect();
			MileLiaGame.showErrorMessage(MileLiaGame.getString("Please_update_wordbuzz"));
			break;

		default:
			Gdx.app.debug("Facebook", "MESSAGE_ERROR " + response.error_message);

			// Other errors keep the session connected while logging is enabled.
			if (!MileLiaGame.isLoggingEnabled()) {
				MileLiaGame.getFacebook().disconnect(); //disconnect from Facebook
			}
		}

		// Every non-success branch ends here, clearing syncing and reporting LOGIN_FAILED.
		syncing = false;

		if (r != null) {
			r.onResult(SyncResult.LOGIN_FAILED);
		}
	}

	public static void onSyncResponse(FacebookSyncManager syncManager, final SyncRequest request) {
		syncManager.processSyncResponse(request);
	}

	public final void processSyncResponse(final SyncRequest request) {

		final SyncResponse response = request.getResponse(SyncResponse.class);

		// A failed response is only logged here. The caller reports SYNC_FAILED for it.
		if (response != null && response.request_result == BaseResponse.ResponseResult.SUCCESS) {
			Gdx.app.debug("Facebook", "Sync Success");

			// A successful reply without user data changes nothing locally.
			if (response.user != null) {
				//full apply of sync response must be processed on the main thread
				Gdx.app.postRunnable (new Runnable() {
					@Override
					public void run() {
						onSyncApplied(FacebookSyncManager.this, request, response);							
					}
				});	
			}
		}
		else {
			Gdx.app.debug("Facebook", "Sync Error");
			Gdx.app.debug("Facebook", (response == null) ? "null response" : response.error_message);
		}

		return;
	}

	public static void onSyncApplied(FacebookSyncManager syncManager, SyncRequest request, SyncResponse response) {
		syncManager.applySyncResponse(request, response);
	}

	/** Must run on main game thread. */
	public final void applySyncResponse(final SyncRequest request, final SyncResponse response) {
		boolean sync_back = false;

		// The server name is stored only while the local user has no Facebook id.
		if (MileLiaGame.getSocialCache().getUser().getFacebookId() == null && response.user.getName() != null) {
			//Set local name from server if there is no facebook id yet
			NameSync.storeName(response.user.getName());
		}

		resetIfAccountChanged(response.user.getFacebookId());
		//Apply downloaded data from the server.  Call this first before attempting any merge operations
		MileLiaGame.getSocialCache().getUser().update(response.user, request.syncOption);

		// Inventory-only syncs skip names, email, friends, gifts and purchases.
		if (request.syncOption != SyncRequest.SyncOption.INVENTORY_ONLY) {
			setFirstName(response.user.getFirstName());
			setName(response.user.getName());

			if (response.user.getEmail() != null) {
				EmailRegistrar.register(response.user.getEmail());
			}

			// A reply without friends clears the local friend list instead of keeping old entries.
			if (response.user.getFriends() == null) {
				MileLiaGame.getSocialCache().getUser().getFriends().clear();
			}
			else {
				MileLiaGame.getSocialCache().getUser().updateFriends(response.user.getFriends());
				MileLiaGame.getSocialCache().setFriends(response.friends);
			}
			boolean gifts_claimed = GiftHandler.claimGifts();
			boolean purchases_restored = PurchaseProcessor.restoreUserPurchases(MileLiaGame.getSocialCache().getUser());
			// Both calls always run; either one returning true sets sync_back.
			if (gifts_claimed || purchases_restored) {
				sync_back = true;
			}
		}
		// Saves with NO_SYNC_BACK when gifts or purchases changed the user, otherwise with NONE.
		MileLiaGame.getSocialCache().saveUser(sync_back ? SyncRequest.SyncOption.NO_SYNC_BACK : SyncRequest.SyncOption.NONE);
		refreshGameState();
	}

	public final void refreshGameState() {
		// Reset scores data after update
		MileLiaGame.getLevelManager().load();

		// Only an open level select screen is refreshed; other screens show the new scores when
		// they next load.
		if (MileLiaGame.instance.getScreen() instanceof LevelSelectScreen) {
			LevelSelectScreen levelSelectScreen = (LevelSelectScreen) MileLiaGame.instance.getScreen();

			MileLiaGame.getLevelManager().selectLevelTypeGroup(levelSelectScreen.getLevelTypeGroup());
			levelSelectScreen.refreshLevelScores();
			levelSelectScreen.highlightCurrentLevel();
		}

		int coins = CoinManager.awardLevelProgressCoins();
		// Awarding any coins changes the user, so it is saved again with a full sync.
		if (coins > 0) {
			MileLiaGame.getSocialCache().saveUser(SyncRequest.SyncOption.ALL);
		}
	}



}

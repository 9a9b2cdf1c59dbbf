/*
 * Keeps the process-wide Google API client and the session listeners that PlayServicesManager
 * uses. init must run first: it stores the context and builds the client with the Games, Drive and
 * Plus APIs and both callbacks, and setService and the failure handler both use that client. When
 * a connection succeeds, the display name is saved, sign-in is recorded and every listener is
 * told. A failure with no resolution is passed to every listener's onError. A failure that has a
 * resolution starts the resolution screen from the stored context, which must be an Activity.
 */
package app.android;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.Gravity;

import com.badlogic.gdx.utils.Array;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.android.AndroidLauncher;

import app.assets.GamePrefs;
import app.assets.GameLog;
import app.social.SessionListener;
import app.text.GdxUtils;

public class GooglePlayServices
{
	public static Context activityHolder;
	public static PlayServicesManager service;
	public static GoogleApiClient client;
	/**
	 * An ordered array with an initial capacity of 16; removeListener matches listeners by
	 * identity, not by equals.
	 */
	public static final Array<SessionListener> listeners = new Array<SessionListener>(true, 16);

	public static Array<SessionListener> getListeners() {
		return listeners;
	}
	public static void addListener(SessionListener listener) {
		GooglePlayServices.listeners.add(listener);
	}
	public static void setService(PlayServicesManager service) {
		GooglePlayServices.service = service;
		// Needs init to have built the client first; when the service is connected already, or
		// there is no network, no connection attempt is made.
		if(!service.isConnected() && service.isNetworkAvailable())
			client.connect();	//start connecting when not connected and a network is available
	}
	public static void removeListener(SessionListener listener) {
		listeners.removeValue(listener, true);
	}
	public static void init(Context context) {
        
		GooglePlayServices.activityHolder=context;
		
		GooglePlayServices.client=new GoogleApiClient.Builder(activityHolder)
        .addApi(Games.API)
        .addApi(Drive.API)
        .addApi(Plus.API)
        .addScope(Games.SCOPE_GAMES)
        .addScope(Drive.SCOPE_APPFOLDER)
        .addScope(Plus.SCOPE_PLUS_LOGIN)
        .addConnectionCallbacks(connectionCallbacks)
        .addOnConnectionFailedListener(connectionFailedListener)
        .setGravityForPopups(Gravity.BOTTOM)
        .build();		
	}
	
	public final static GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener()
	{
		
		@Override
		public void onConnectionFailed(ConnectionResult error) 
		{
			// Only failures with no resolution reach the listeners; failures with a resolution go
			// to the resolution flow below, and its result comes back to the launcher under
			// RESOLUTION_REQUEST.
			if(!error.isSuccess() && !error.hasResolution())
			{
				for(SessionListener listenerRef:getListeners())
				{
					listenerRef.onError(null);
				}
			}
            if (error.hasResolution()) 
            {
                try 
                {
                    error.startResolutionForResult((Activity)GooglePlayServices.activityHolder, AndroidLauncher.RESOLUTION_REQUEST);
                    
                } 
                catch (IntentSender.SendIntentException e) 
                {	
                	//resolution could not be started, try connecting again
                	client.connect();
                }
            }
		}
	};
	
	public final static GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks()
	{
		
		@Override
		public void onConnectionSuspended(int cause) 
		{
			GameLog.log("  ", "");		
		}
		
		@Override
		public void onConnected(Bundle connectionHint) 
		{
			String name=MileLiaGame.getGameServices().getDisplayName();
			// A null name leaves the stored preference unchanged.
			if(name!=null)
				GamePrefs.setPlayServicesName(name);
			
			// Set before the listeners are told, because PlayServicesManager.isConnected needs
			// signedIn to be true; otherwise listeners that check it would still see a
			// disconnected session.
			PlayServicesManager.setSignedIn(true);
			for(SessionListener listenerRef:getListeners())
			{
				listenerRef.onConnected();
			}
			GdxUtils.requestRendering();
		}
	};	
}

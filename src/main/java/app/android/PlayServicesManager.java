/*
 * Provides the game's social session on Google Play Games: achievements, leaderboards, score
 * submission and sign-in state. It uses the shared client and context kept in GooglePlayServices.
 * connect passes this instance to GooglePlayServices, which may then start connecting, but only
 * when Play Services is available. Most operations first check isConnected, which needs both the
 * static signedIn flag and a connected client. signedIn is set by the connection callback and
 * saved in the "GooglePlay" shared preferences. Loaded achievements go to the progress listener,
 * and after that level progress coins are awarded.
 */
package app.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.android.AndroidLauncher;

import achievements.ProgressListener;
import app.social.SessionListener;
import app.social.SocialSession;
import game.coins.CoinManager;

public class PlayServicesManager implements SocialSession
{
	public ProgressListener achievementSink;
    public final Bundle savedState;
	/**
	 * Together with playServicesMissing, this caches the availability check so that it runs only
	 * on the first call to isPlayServicesMissing.
	 */
	public boolean availabilityChecked=false;
	public boolean playServicesMissing=false;
    /**
     * Static, so every instance shares one sign-in state; it changes only through setSignedIn.
     */
    public static boolean signedIn;
    public final AndroidLauncher launcher;
    
	public PlayServicesManager(Bundle savedState,AndroidLauncher launcher)
	{
        this.savedState=savedState;
        this.launcher=launcher;
	}
	public static GoogleApiClient getClient()
	{
		return GooglePlayServices.client;
	}
	public static Activity getActivity()
	{
		return (Activity)GooglePlayServices.activityHolder;
	}
    public static void setSignedIn(boolean signedIn) 
    {
    	PlayServicesManager.signedIn=signedIn;
		// Mode 0 is private mode; apply writes the change in the background instead of waiting for
		// the disk.
		SharedPreferences.Editor settings=GooglePlayServices.activityHolder.getSharedPreferences("GooglePlay", 0).edit();
		settings.putBoolean("SignedIn", signedIn);
		settings.apply();
		if(signedIn)
		{
			PlayServicesManager.probeConnection(PlayServicesManager.getClient());
		}
	}
	public static void probeConnection(GoogleApiClient client)
	{
		client.isConnected();
	}
	@Override
	public void addListener(SessionListener listener)
	{
		GooglePlayServices.addListener(listener);
	}
	@Override
	public void removeListener(SessionListener listener)
	{
		GooglePlayServices.removeListener(listener);
	}
	@Override
	public void loadAchievements()
	{
		// Passing false allows cached data instead of forcing a reload; this call does not check
		// isConnected first. Results arrive in AchievementLoadCallback.
		Games.Achievements.load(PlayServicesManager.getClient(), false).setResultCallback(new AchievementLoadCallback());
	}
	@Override
	public void connect()
	{
		if(!isPlayServicesMissing())
			GooglePlayServices.setService(this);
	}
	@Override
	public void disconnect()
	{
		GoogleApiClient client=PlayServicesManager.getClient();
		// The null check covers the case where init has not built the client yet.
		if(client!=null && client.isConnected())
			client.disconnect();
	}
	@Override
	public void showLeaderboard(String leaderboardId)
	{
		if(isConnected())
		{
			try
			{
				// 100001 here and 100002 for the achievements screen are request codes that tell
				// the two screens apart when their results come back to the activity.
				PlayServicesManager.getActivity().startActivityForResult(Games.Leaderboards.getLeaderboardIntent(PlayServicesManager.getClient(),leaderboardId), 100001);
			}
			catch(Exception e)
			{
				MileLiaGame.reportError(e,true);
				MileLiaGame.showErrorMessage(e.getLocalizedMessage());
			}
		}
	}
	@Override
	public void setProgressListener(ProgressListener listener)
	{
		this.achievementSink=listener;
	}
	@Override
	public boolean isPlayServicesMissing()
	{
		if(!availabilityChecked)
		{
			playServicesMissing=checkPlayServicesMissing();
			availabilityChecked=true;
		}
		return playServicesMissing;
	}
	@Override
	public String getDisplayName()
	{
		if(isConnected())
		{
			try
			{
				return Games.Players.getCurrentPlayer(PlayServicesManager.getClient()).getDisplayName();
			}
			catch(Exception e)
			{
				MileLiaGame.reportError(e, true);
			}
		}
		return null;
	}
	@Override
	public void showAchievements()
	{
		if(isConnected())
		{
			try
			{
				PlayServicesManager.getActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(PlayServicesManager.getClient()), 100002);
			}
			catch(Exception e)
			{
				MileLiaGame.reportError(e,true);
				MileLiaGame.showErrorMessage(e.getLocalizedMessage());
			}
		}
	}
	@Override
	public boolean isNetworkAvailable()
	{
		ConnectivityManager connMgr = (ConnectivityManager)GooglePlayServices.activityHolder.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
	@Override
	public boolean isConnected()
	{
		try
		{
			// Any exception, such as a null client before init, is reported and then treated as
			// not connected.
			return signedIn && PlayServicesManager.getClient().isConnected();
		}
		catch(Exception e)
		{
			MileLiaGame.reportError(e, true);
		}
		return false;
	}
	@Override
	public void incrementAchievement(String achievementId,int steps)
	{
		if(isConnected())
		{
			try
			{
				Games.Achievements.increment(PlayServicesManager.getClient(), achievementId, steps);
			}
			catch(Exception e)
			{
				MileLiaGame.reportError(e,true);
			}
		}
	}
	@Override
	public void unlockAchievement(String achievementId)
	{
		if(isConnected())
		{
			try
			{
				Games.Achievements.unlock(PlayServicesManager.getClient(), achievementId);
			}
			catch(Exception e)
			{
				MileLiaGame.reportError(e,true);
			}
		}
	}
	@Override
	public void submitScore(String leaderboardId,int score,String scoreTag)
	{
		try
		{
			// A score is sent only when logging is enabled, the build is not for the Amazon store
			// and the session is connected.
			if(MileLiaGame.isLoggingEnabled() && !MileLiaGame.isAmazonStore() && isConnected())
			{
				// A null or empty tag uses the overload without a tag.
				if(scoreTag!=null && scoreTag.length()>0)
				{
					Games.Leaderboards.submitScore(PlayServicesManager.getClient(), leaderboardId, score, scoreTag);
					Log.d("PlayServices","Score submitted: "+score+" - "+scoreTag);
				}
				else
				{
					Games.Leaderboards.submitScore(PlayServicesManager.getClient(), leaderboardId, score);
					Log.d("PlayServices","Score submitted: "+score);
				}
			}
			else
			{
				Log.d("PlayServices","Score not submitted");
			}
		}
		catch(Exception e)
		{
			MileLiaGame.reportError(e,true);
		}
	}
	public final boolean checkPlayServicesMissing()
	{
		// Underground builds always count as missing, so the platform check is skipped and connect
		// does nothing.
		if(launcher.isUndergroundBuild())
			return true;
		
		int playServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(launcher.getAppContext());
		// Any result other than SUCCESS, such as an update being required, counts as missing.
		return playServices != ConnectionResult.SUCCESS;		
	}
	public class AchievementLoadCallback implements ResultCallback<Achievements.LoadAchievementsResult> 
	{
		@Override
		public void onResult(Achievements.LoadAchievementsResult r)
		{
			AbstractDataBuffer<Achievement> buffer=r.getAchievements();
			for(Achievement item:buffer)
			{
				if(achievementSink!=null)
				{
					// Only incremental and standard achievements are forwarded; standard ones are
					// reported with 0 current and 0 total steps.
					if(item.getType()==Achievement.TYPE_INCREMENTAL)
					{
						achievementSink.report(item.getAchievementId(), Achievement.TYPE_INCREMENTAL, item.getState(), item.getCurrentSteps(), item.getTotalSteps());
					}
					else
					{
						if(item.getType()==Achievement.TYPE_STANDARD)
							achievementSink.report(item.getAchievementId(), Achievement.TYPE_STANDARD, item.getState(), 0,0);
					}
				}
			}
			// The buffer is released once the loop has finished; coins are awarded even when no
			// sink is set.
			buffer.release();
			CoinManager.awardLevelProgressCoins();
		}
	}
}

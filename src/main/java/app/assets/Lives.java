/*
 * Keeps a regenerating life count in the social cache's user data, and copies legacy Preferences
 * values in once when that data is unset. regenLives credits one life for each whole
 * LIFE_REGEN_MILLIS elapsed since the stored last-use time, up to MAX_LIVES, and writes the result
 * back; the methods that change the count or time the countdown call it first. useLife and
 * addLives adjust the count, restart the timer when the count was full, and sync the cache.
 * getCountdownText renders the wait for the next life into one shared LifeCountdown.
 */
package app.assets;

import com.brarito.social.FacebookSyncManager;
import com.brarito.milelia.MileLiaGame;

import generalUtils.IntString;

import json.objects.request.SyncRequest;

import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.Preferences;

public class Lives
{
   public static final int MAX_LIVES = MileLiaGame.isLoggingEnabled() ? 5 : 5;
   public static final int FULL_REFILL_MINUTES = MileLiaGame.isLoggingEnabled() ? 30 : 30;
   /**
    * Per-life interval: 30 * 60000 = 1,800,000 ms, multiplied as int and then widened to long.
    */
   public static final long LIFE_REGEN_MILLIS = FULL_REFILL_MINUTES * 60000;
   public static final int DEFAULT_LIVES = MileLiaGame.isLoggingEnabled() ? 5 : 5;
   public static Preferences prefs = GamePrefs.getPreferences();

   /**
    * A single shared instance: getCountdownText mutates and returns it on every call, so anyone
    * holding it sees later updates.
    */
   public static LifeCountdown countdownText = new LifeCountdown();

   public static class LifeCountdown
   {
      public boolean full;
      public IntString hoursText = new IntString(0);
      public IntString minutesText = new IntString(0);
      public IntString secondsText = new IntString(0);

      {
         secondsText.setMinDigits(2);
      }

      public void setFull(boolean full)
      {
         this.full = full;
      }

      public void setTime(int minutes, int seconds)
      {
         full = false;

         // For example, 75 minutes gives hours 1 and minutes 15; toString prints only minutesText
         // and secondsText.
         hoursText.value = minutes / 60;
         minutesText.value = minutes % 60;
         secondsText.value = seconds;
      }

      public String toString()
      {
         if (full)
         {
            return MileLiaGame.getFormattedString("Full");
         }
         else
         {
            return minutesText.toString() + ":" + secondsText.toString();
         }
      }
   }

   public static long getTimeUntilFull()
   {
      // Time to the next life plus the whole intervals still needed after it: with 3 lives and 10
      // minutes to go, 10 + (5 - 3 - 1) * 30 = 40 minutes. When lives are full, nextRegenTime is 0
      // and the result comes out negative.
      return nextRegenTime() - TimeUtils.millis() + (MAX_LIVES - regenLives() - 1) * LIFE_REGEN_MILLIS;
   }

   public static void refillIfLow()
   {
      // The ceiling is the count saved by the last useLife whenever that count is above MAX_LIVES.
      if (regenLives() < Math.max(MAX_LIVES, livesSnapshot))
      {
         addLives(1);
      }
   }

   public static void addLives(int amount)
   {
      // Regenerates first so elapsed time is credited before adding; the sum is not capped at
      // MAX_LIVES.
      MileLiaGame.getSocialCache().getUserData().setLives(regenLives() + amount);
      startRegenTimer();
      syncIfUpdated();
   }

   public static int regenLives()
   {
      int lifeCount = getLives();
      if (lifeCount < MAX_LIVES)
      {
         long lastLifeUsed = getLastLifeUsedTime();
         long currentTime = TimeUtils.millis();
         // Credits one life per whole elapsed interval: 2 lives with the last use 70 minutes ago
         // gives 4 lives, and the timestamp moves forward 60 minutes, which keeps 10 minutes of
         // progress.
         while (lastLifeUsed + LIFE_REGEN_MILLIS <= currentTime)
         {
            if (lifeCount >= MAX_LIVES) break;
            lastLifeUsed += LIFE_REGEN_MILLIS;
            lifeCount++;
         }

         if (getLives() != lifeCount) MileLiaGame.getSocialCache().getUserData().setLives(lifeCount);
         if (getLastLifeUsedTime() != lastLifeUsed) MileLiaGame.getSocialCache().getUserData().setLastUsedLifeTime(lastLifeUsed);
      }
      return lifeCount;
   }

   public static long nextRegenTime()
   {
      int lifeCount = regenLives();
      long lastUsedTime = getLastLifeUsedTime();
      // 0 means nothing is pending, either because lives are full or because no timestamp was ever
      // stored.
      if (lastUsedTime == 0 || lifeCount >= MAX_LIVES) return 0;
      return lastUsedTime + LIFE_REGEN_MILLIS;
   }

   public static LifeCountdown getCountdownText()
   {
      long nextRegenTime = nextRegenTime();
      if (nextRegenTime == 0)
      {
         countdownText.setFull(true);
         return countdownText;
      }

      long timeUntilNextLife = nextRegenTime - TimeUtils.millis();
      // Rounds up to whole seconds: 61,500 ms left gives 62 s, which is set as 1 minute 2 seconds.
      double seconds = Math.ceil((double) timeUntilNextLife / 1000);
      double minutes = Math.floor(seconds / 60);
      seconds %= 60;
      countdownText.setTime((int) minutes, (int) seconds);
      return countdownText;
   }

   public static long getLastLifeUsedTime()
   {
      long timeOrMinus = MileLiaGame.getSocialCache().getUserData().getLastUsedLifeTime();
      // A negative stored time means unset; the LAST_LIFE_USED preference, or 0, is copied into
      // user data so this fallback runs only once.
      if (timeOrMinus < 0)
      {
         long legValue = prefs.getLong("LAST_LIFE_USED", 0);
         timeOrMinus = legValue;
         MileLiaGame.getSocialCache().getUserData().setLastUsedLifeTime(legValue);
      }
      return timeOrMinus;
   }

   public static int getLives()
   {
      int returned = MileLiaGame.getSocialCache().getUserData().getLives();
      // -999 marks an unset count, which is filled from the LIVES preference or from
      // DEFAULT_LIVES.
      if (returned == -999)
      {
         returned = prefs.getInteger("LIVES", DEFAULT_LIVES);
         int legValue = returned;
         MileLiaGame.getSocialCache().getUserData().setLives(legValue);
      }
      return returned;
   }

   public static void syncIfUpdated()
   {
      if (MileLiaGame.getSocialCache().getUserData().isUpdated())
      {
         MileLiaGame.getSocialCache().sync(SyncRequest.SyncOption.NONE);
      }
   }

   public static void startRegenTimer()
   {
      // Restarts the clock only from a full count, so spending a life during regeneration keeps
      // the progress already made.
      if (regenLives() >= MAX_LIVES)
      {
         MileLiaGame.getSocialCache().getUserData().setLastUsedLifeTime(TimeUtils.millis());
         syncIfUpdated();
      }
   }

   public static int livesSnapshot;
   public static boolean regenPaused;

   public static void useLife()
   {
      // The count before spending, later used by refillIfLow as its ceiling.
      livesSnapshot = regenLives();

      // Must run before the decrement, while the count can still read as full.
      startRegenTimer();

      MileLiaGame.getSocialCache().getUserData().setLives(regenLives() - 1);
      MileLiaGame.getSocialCache().sync(SyncRequest.SyncOption.NONE);

      MileLiaGame.getSettings().addFreePlayHours(1);
      FacebookSyncManager.syncWithOption(SyncRequest.SyncOption.NO_SYNC_BACK);
   }

   public static void setRegenPaused(boolean regenPaused)
   {
      Lives.regenPaused = regenPaused;
   }

   public static boolean isRegenPaused()
   {
      return regenPaused;
   }
}

/*
 * Static logging helper that prints to standard output until Gdx.app exists and then goes through
 * Gdx.app.debug; a logLevel below 2 drops every message.
 */
package app.assets;

import java.util.Arrays;

import com.badlogic.gdx.Gdx;

public class GameLog
{
   public static int logLevel = 2;

   public static void log(String tag, String text)
   {
      if (logLevel < 2) return;

      if (Gdx.app == null)
      {
         System.out.println(tag + ": " + text);
      }
      else
      {
         Gdx.app.debug(tag, text);
      }
   }

   public static void logError(String tag, String text, Throwable e)
   {
      // Appends the stack frames on a new line; the exception's own message is not included.
      text = text + "\r\n" + Arrays.toString(e.getStackTrace());

      log(tag, text);
   }
}

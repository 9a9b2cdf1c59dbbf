/*
 * Fixed names for the supported ad networks; FacebookAdProvider.getName returns FACEBOOK from
 * here.
 */
package json;

public class AdProviders 
{
  static public final String VUNGLE     = "Vungle";
  static public final String FACEBOOK   = "Facebook";
  static public final String ADMOB      = "AdMob";  
  static public final String AMAZON     = "Amazon";
  static public final String OGURY      = "Ogury";
  static public final String LIFE_STREET= "LifeStreet";
}

/*
 * Static helpers around the player profile's coin wallet. Adding and deducting change the balance
 * and report the amount to Analytics. awardLevelProgressCoins works out the total coins earned
 * from jars and the score bonus, then credits only the part not already added.
 */
package game.coins;

import com.brarito.milelia.MileLiaGame;

import analytics.Analytics;

public class CoinManager
{   
    //---Object Methods-----------------------------------------------------------------------------

    public static void addCoins(int coins, String reason, String itemId)
    {
    	MileLiaGame.getPlayerProfile().getCoinWallet().addToCoinBalance(coins);
    	Analytics.logCoinsEarned(reason, itemId, coins);
    }
    
    public static int awardLevelProgressCoins()
    {
    	int alreadyAwardedCoins = MileLiaGame.getPlayerProfile().getCoinWallet().getCoinsAlreadyAdded();

    	// Example: 12 jars and a score bonus of 350 give 12 + 350/100 = 15. With 10 already added,
    	// 5 new coins are awarded.
    	int totalCoins = MileLiaGame.getLevels().getJarCount() + (MileLiaGame.getAchievementManager().getScoreBonus() / 100);

    	int newCoins = totalCoins - alreadyAwardedCoins;

    	if(newCoins > 0)
    	{
			addCoins(newCoins, "LEVEL_PROGRESS", "LEVEL_PROGRESS");

			MileLiaGame.getPlayerProfile().getCoinWallet().addToInventory("coins-from-levels", newCoins);

			return newCoins;
    	}
    	
    	return 0;
    }
    
    public static void deductCoins(int coins, String reason, String itemId)
    {
    	// Only logs a warning; the deduction still goes ahead.
    	if(coins > getCoinBalance())
    	{
    		MileLiaGame.getCrashReporter().log("WARNING", "Trying to deduct more coins than in balance.", null, 0L);
    	}
    	
    	MileLiaGame.getPlayerProfile().getCoinWallet().deductFromCoinBalance(coins);
    	Analytics.logCoinsSpent(reason, itemId, coins);
    }
    
    public static int getCoinBalance()
    {
    	return MileLiaGame.getPlayerProfile().getCoinWallet().getCurrentCoinBalance();
    }
}

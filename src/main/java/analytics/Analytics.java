package analytics;

import com.brarito.milelia.MileLiaGame;

/**
 * Static shortcuts that log coin events through the game's analytics service, if it has one.
 */
public class Analytics {

	public static void logCoinsEarned(String reason, String itemId, int coins) {
		if (MileLiaGame.getAnalytics() != null) {
			MileLiaGame.getAnalytics().logEvent("COINS_EARNED", reason, itemId, coins);
		}
	}

	public static void logCoinsSpent(String reason, String itemId, int coins) {
		if (MileLiaGame.getAnalytics() != null) {
			MileLiaGame.getAnalytics().logEvent("COINS_SPENT", reason, itemId, coins);
		}
	}
}

package analytics;

import com.brarito.milelia.MileLiaGame;

import java.util.HashMap;

/**
 * Static shortcuts that report milestones and purchases as app events through the social
 * platform, if the game has one.
 */
public class AnalyticsTracker {

	public static void levelCompleted(int levelId) {
		if (MileLiaGame.getFacebook() == null) return;
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("fb_level", levelId);
		MileLiaGame.getFacebook().sendEvent("fb_mobile_level_achieved", data);
	}

	public static void trackPurchase(String sku, double amount, String currencyCode) {
		if (MileLiaGame.getFacebook() == null) return;
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("fb_content_id", sku);
		MileLiaGame.getFacebook().logPurchase(amount, currencyCode, data);
	}
}

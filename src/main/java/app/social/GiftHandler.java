/*
 * Claims pending gifts from the stored user data. Each unclaimed gift with a known type is
 * granted, logged, marked as claimed and announced in its own dialog.
 */
package app.social;

import app.assets.Lives;
import com.brarito.control.IconDialog;
import com.brarito.milelia.MileLiaGame;

import game.coins.CoinManager;

import java.util.Map;

import json.objects.storage.UserGift;

public class GiftHandler {

    /**
     * Returns false when there is no gift map; otherwise it returns whether any gift was claimed
     * in this call.
     */
    public static boolean claimGifts() {
        if (MileLiaGame.getStorage().getUserData().getGifts() == null) {
            return false;
        }

        boolean obtainedGift = false;
        for (Map.Entry<String,UserGift> entry : MileLiaGame.getStorage().getUserData().getGifts().entrySet()) {
            UserGift gift = entry.getValue();

            // lives gifts are handed out as coins
            if (gift.type == 90001) {
                // The new type is written back into the stored gift, even when that gift is
                // already claimed.
                gift.type = 90002;
            }

            // Gifts whose type has no name are skipped and left otherwise unchanged.
            String name = getGiftName(gift.type);
            if (name == null) {
                continue;
            }

            // Status 0 means unclaimed. Setting it to 1 below keeps the gift from being granted
            // again on a later call.
            if (gift.status == 0) {
                int code = gift.type;
                if (code == 90001) {
                    grantLives();
                    MileLiaGame.getCrashReporter().logEvent("GIFT", "RECEIVED", "Ten Lives", 0L);
                } else if (code == 90002) {
                    trackGiftEvent(100);
                    MileLiaGame.getCrashReporter().logEvent("GIFT", "RECEIVED", "100 coins", 0L);
                } else if (code == 90003) {
                    trackGiftEvent(100);
                    MileLiaGame.getCrashReporter().logEvent("GIFT", "RECEIVED", "100 coins gift", 0L);
                } else {
                    MileLiaGame.getCrashReporter().logEvent("GIFT", "RECEIVED", "Not Set", 0L);
                }

                obtainedGift = true;
                gift.status = 1;
                // Marks the user data as changed so that the new status gets saved.
                MileLiaGame.getStorage().getUserData().setUpdated();
                IconDialog.show(
                        MileLiaGame.getAssets().giftIcon,
                        MileLiaGame.getString("Youve_received_a_gift"),
                        MileLiaGame.getFormattedString("Youve_received_a_gift_of_from", name, gift.fromName),
                        IconDialog.IconLayout.LEFT,
                        0.85f,
                        true, true);
            }
        }

        return obtainedGift;
    }

    public static void trackGiftEvent(int amount) {
        CoinManager.addCoins(amount, "GIFT", "INVITE");
    }

    public static void grantLives() {
        Lives.addLives(10);
    }

    /**
     * Codes 90002 and 90003 share the coin name. Any other unlisted code returns null, which
     * claimGifts treats as unknown.
     */
    public static String getGiftName(int code) {
        switch (code) {
            case 90002:
            case 90003:
                return MileLiaGame.getFormattedString("{0}_Coins", 100);
            case 90001:
                return MileLiaGame.getString("Ten_Lives");
            default:
                return null;

        }
    }

}

/*
 * Records one purchase: product code, quantity, date, purchase type and processing status, saved
 * and loaded through read and write. The string constants are product SKUs, including those priced
 * by RemoteSettings.getDefaultProducts. The integer constants give the purchase channels and
 * status values, and getCoinAmounts maps each coins_ SKU to a coin amount.
 */
package json.objects.storage;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.io.Serializable;
import java.util.HashMap;

import com.badlogic.gdx.utils.TimeUtils;

public class UserPurchase implements Serializable, Json.Serializable {
    public static final String CHAT_BETTER_LUCK = "chat_Better_Luck";

    public static final String CHAT_GET_MY_FLOWERS = "chat_Did_You_Get_My_Flowers";
    public static final String CHAT_GIVE_ME_BREAK = "chat_Give_Me_A_Break";
    public static final String CHAT_LEARN_TO_SPEL = "chat_Learn_Too_Spell";
    public static final String CHAT_SMEG = "chat_Smeg";
    public static final String CHAT_THAT_YOUR_BEST = "chat_Best_You_Can_Do";
    public static final String CHAT_TOO_EASY = "chat_Too_Easy";

    /**
     * Coin pack SKUs; getCoinAmounts holds the amount for each one.
     */
    public static final String COINSx1 = "coins_1";
    public static final String COINSx2 = "coins_2";
    public static final String COINSx3 = "coins_3";
    public static final String COINSx4 = "coins_4";
    public static final String COINSx5 = "coins_5";

    public static final String PRODUCT_BEST_WORD = "find_best_word";

    public static final String PRODUCT_EXTEND_GAME = "extend_game";
    public static final String PRODUCT_FREEZE_WASPS = "freeze_wasps";
    public static final String PRODUCT_FREE_PLAY_24 = "free_play_24";
    public static final String PRODUCT_FREE_PLAY_7_DAY = "free_play_7_day";
    public static final String PRODUCT_FREE_REPLAY = "free_replay";
    public static final String PRODUCT_INVITE_FRIENDS = "INVITE_FRIENDS";
    public static final String PRODUCT_MAKE_FLOWER_AT_START = "make_flower_start";
    public static final String PRODUCT_MAKE_FLOWER_DURING = "make_flower";
    public static final String PRODUCT_REMOVE_ADS = "remove_adverts";
    public static final String PRODUCT_SHUFFLE_LETTERS = "shuffle_letters";
    public static final String PRODUCT_SKIP_LEVEL = "skip_level";
    public static final String PRODUCT_SLOW_TIME_AT_START = "slow_time_start";
    public static final String PRODUCT_SLOW_TIME_IN_GAME = "slow_time_during";
    public static final String PRODUCT_SMASH_LETTER = "smash_letter";
    public static final String PRODUCT_SPLIT_TIMED_LEVELS = "split_timed_levels";
    public static final String PRODUCT_SWAP_LETTERS = "swap_letters";

    public static final String PRODUCT_TEN_LIVES = "ten_lives";
    public static final String PRODUCT_TEN_LIVES_FACEBOOK = "TEN_LIVES_FACEBOOK";
    public static final String PRODUCT_TWO_PLAYER = "TWO_PLAYER";
    /**
     * Purchase channel values, stored in purchaseType and written under the key type.
     */
    public static final int PURCHASE_TYPE_AMAZON = 4;
    public static final int PURCHASE_TYPE_ANDROID = 0;
    public static final int PURCHASE_TYPE_COIN = 6;
    public static final int PURCHASE_TYPE_DESKTOP = 101;
    public static final int PURCHASE_TYPE_FACEBOOK = 5;
    public static final int PURCHASE_TYPE_FACEBOOK_POST = 2;
    public static final int PURCHASE_TYPE_FREE = 3;
    public static final int PURCHASE_TYPE_IOS = 1;
    public static final String REWARDED_VIDEO_ONE_LIFE = "rewarded_video_one_life";
    /**
     * Status values: new purchases start at STATUS_PROCESSED (0), and read uses 0 when status is
     * absent.
     */
    public static final int STATUS_NEEDS_PROCESSING = 1;
    public static final int STATUS_PROCESSED = 0;
    /**
     * Creation time in milliseconds from the libGDX clock; read replaces it and uses 0 when the
     * key is missing.
     */
    public long date;
    public String productCode;
    public int purchaseType;
    public int quantity;
    public int status;

    /**
     * Stamps the purchase with the current time; status 0 is STATUS_PROCESSED.
     */
    public UserPurchase() {
        this.status = 0;
        this.date = TimeUtils.millis();
    }

    /**
     * Returns a new map on each call, so a change made by one caller does not reach the others.
     */
    public static HashMap<String, Integer> getCoinAmounts(){
        HashMap<String, Integer> coinAmounts = new HashMap<>();
        coinAmounts.put(COINSx1, Integer.valueOf(100));
        coinAmounts.put(COINSx2, Integer.valueOf(550));
        coinAmounts.put(COINSx3, Integer.valueOf(1200));
        coinAmounts.put(COINSx4, Integer.valueOf(2500));
        coinAmounts.put(COINSx5, Integer.valueOf(6000));
        return coinAmounts;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        this.productCode = json.readValue("code", String.class, jsonData);
        // A missing quantity reads as 1, a single unit.
        this.quantity = json.readValue("quantity", Integer.TYPE, Integer.valueOf(1), jsonData).intValue();
        this.date = json.readValue("date", Long.TYPE, Long.valueOf(0), jsonData).longValue();
        // type has no default, so it must be present.
        this.purchaseType = json.readValue("type", Integer.class, jsonData).intValue();
        // A missing status reads as 0, STATUS_PROCESSED.
        this.status = json.readValue("status", Integer.class, Integer.valueOf(0), jsonData).intValue();
    }

    @Override
    public void write(Json json) {
        json.writeValue("code", this.productCode);
        json.writeValue("quantity", this.quantity);
        json.writeValue("date", this.date);
        json.writeValue("type", this.purchaseType);
        json.writeValue("status", this.status);
    }
}

/*
 * Builds and caches the catalogue of store items by id and works out what an item costs. loadItems
 * fills a fresh map with a fixed list of items, each with its purchase and consumption type, image
 * and localised texts, and then publishes it. getItem and getMoneyItemIds load the catalogue
 * lazily before reading it. StoreItem.getCost reads per-quantity coin costs from the remote
 * settings and merges in the built-in defaults when a product or quantity is missing. For money
 * items, price text and purchasability come from PriceCatalog.
 */
package com.brarito.iap;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.milelia.MileLiaGame;

import app.assets.GamePrefs;
import app.device.RemoteSettingsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import json.objects.storage.InAppProductDetails;
import json.objects.storage.RemoteSettings;

import collections.ColumnIndexList;

import ui.Labels;

public class StoreList {
	/**
	 * Null until the first loadItems call. Each load replaces the whole map rather than changing
	 * it in place.
	 */
	public static HashMap <String, StoreItem> items;
	/**
	 * Built once from items on the first getMoneyItemIds call and then returned as it is.
	 */
	public static ArrayList <String> moneyItemIds;

    public static enum ConsumptionType {
        UNKNOWN, INSTANT, USER_CHOICE, NEVER
    }

    public static enum PurchaseType {
        UNKNOWN, MONEY, FACEBOOK, INVITE, VIDEO, COINS, TWO_PLAYER
    }

    /**
     * The id, types, page and url are final, while image, title, text and repeatable are public
     * and can be changed after loading.
     */
    public static class StoreItem {
        public final String id;
        public final PurchaseType purchaseType;
        public final ConsumptionType consumptionType;
        public TextureRegion image;
        public String title;
        public String text;
        public final String htmlPage;
        public final String url;
        public boolean repeatable;

        public StoreItem(String theProductId, PurchaseType theType, ConsumptionType consumptionType, TextureRegion theImage, String theTitle, String theText, String theHtmlPage, String theUrl, boolean theRepeatable) {
            this.id = theProductId;
            this.purchaseType = theType;
            this.consumptionType = consumptionType;
            this.image = theImage;
            this.title = theTitle;
            this.text = theText;
            this.htmlPage = theHtmlPage;
            this.url = theUrl;
            this.repeatable = theRepeatable;
        }

        public static PurchaseType getPurchaseType(StoreItem item) {
            return item.purchaseType;
        }

        public static String getId(StoreItem item) {
            return item.id;
        }

        /**
         * With no product details the basket holds only quantity 1; otherwise it holds every
         * quantity that has a cost, in the map's iteration order.
         */
        public ColumnIndexList createBasket() {
            ColumnIndexList result = new ColumnIndexList();
            if (getProductDetails() == null) {
                result.add(1);
            }
            else {
                for (Integer quantity : getProductDetails().getItemQuantityCost().keySet()) {
                    result.add(quantity);
                }
            }
            return result;
        }

        /**
         * The text is the coin cost for that quantity, so a cost of 49 gives "49".
         */
        public String getQuantityText(int quantity) {
            return Integer.toString(getCost(quantity));
        }

        /**
         * Returns 0 when no cost can be found, so callers cannot tell a free quantity from a
         * missing one.
         */
        public int getCost(int quantity) {
            // Skip level has a fixed cost per level when scaling is on
            if (id.equals("skip_level") && MileLiaGame.getSettings().isSkipLevelScaled()) {
                return quantity * 49;
            }
            else {
                // A missing product makes the built-in defaults be added to the settings before
                // the lookup is tried again.
                if (RemoteSettingsManager.getSettings().products.get(id) == null) {
                    // Set the products to the hard coded defaults
                    RemoteSettingsManager.getSettings().addProducts(RemoteSettings.getDefaultProducts());
                }
                InAppProductDetails product = RemoteSettingsManager.getSettings().products.get(id);
                // If the defaults do not have the id either, the cost is 0.
                if (product == null) return 0;
                Integer cost = product.getItemQuantityCost().get(quantity);
                // A missing or zero cost makes the default quantities be merged into the product,
                // and the product is then read again.
                if (cost == null || cost == 0) {
                    RemoteSettingsManager.getSettings().products.get(id).addQuantities(RemoteSettings.getDefaultProducts());
                    product = RemoteSettingsManager.getSettings().products.get(id);
                }
                if (product == null) return 0;
                // For example, quantity 5 with no remote entry gives the default cost for 5, or 0
                // if the defaults have none.
                cost = product.getItemQuantityCost().get(quantity);
                if (cost != null) {
                    return cost;
                }
                else {
                    return 0;
                }
            }
        }

        public ConsumptionType getConsumptionType() {
            return this.consumptionType;
        }

        public String getText() {
            return this.text;
        }

        /**
         * Non-money items always show the free price label. A money item shows a fixed text until
         * PriceCatalog has an entry for its id.
         */
        public String getPrice() {
            if (purchaseType != PurchaseType.MONEY) {
                return Labels.freePrice;
            }
            PriceCatalog.PriceEntry price = PriceCatalog.getPrice(id);
            if (price == null) {
                return "$....";
            }
            else {
                return price.getFormattedPrice();
            }
        }

        public String getProductId() {
            return id;
        }


        public InAppProductDetails getProductDetails() {
            return RemoteSettingsManager.getSettings().products.get(id);
        }

        public PurchaseType getType() {
            return this.purchaseType;
        }

        public PurchaseType getPurchaseType() {
            return getType();
        }

        public int getCoinPrice(int quantity) {
            return getCost(quantity);
        }

        public int getAmount(int quantity) {
            return getCost(quantity);
        }

        /**
         * This tests the id text, not the purchase type: "coins_1" is a money item but counts as a
         * coin pack.
         */
        public boolean isCoinPack() {
            return isCoinsItem();
        }

        public TextureRegion getImage() {
            return this.image;
        }

        public String getTitle() {
            return this.title;
        }

        /**
         * A money item can only be bought once the store has reported a price for it, while every
         * other type can always be bought.
         */
        public boolean isPurchasable() {
            if (this.purchaseType != PurchaseType.MONEY) {
                return true;
            }
            else {
                return PriceCatalog.getPrice(id) != null;
            }
        }

        /**
         * True for any id containing "coins_", whatever its purchase type.
         */
        public boolean isCoinsItem() {
            return id.contains("coins_");
        }

        /**
         * Unlike isCoinsItem, this checks that the item is paid for with coins.
         */
        public boolean isCoins() {
            return this.purchaseType == PurchaseType.COINS;
        }

        /**
         * Both ownership checks read the player's inventory at call time; nothing is cached.
         */
        public int getOwnedCount() {
            return MileLiaGame.getPlayerData().getInventory().getItemCount(id);
        }

        public boolean isRepeatable() {
            return this.repeatable;
        }

        public boolean isOwned() {
            return MileLiaGame.getPlayerData().getInventory().hasItem(id);
        }
    }

    /**
     * The page name comes from the id with underscores turned into hyphens: "ten_lives" gives
     * "ten-lives.html". An item with the same id replaces the earlier one.
     */
    public static void addItem(HashMap <String, StoreItem> storeItems, String itemId, PurchaseType type, ConsumptionType consumptionType,
			TextureRegion image, String title, String text, String url, boolean repeatable) {
		String htmlPage = "" + itemId.replace('_', '-') + ".html";
		storeItems.put(itemId, new StoreItem(itemId, type, consumptionType, image, title, text, htmlPage, url, repeatable));
	}

	/**
	 * The list is built from items only when it is null, so later reloads of the catalogue do not
	 * rebuild it.
	 */
	public static ArrayList<String> getMoneyItemIds() {
		loadItems(false);
		if (moneyItemIds == null) {
			moneyItemIds = new ArrayList<String>();
			for(Map.Entry<String, StoreItem> item : items.entrySet()) {
				if (StoreItem.getPurchaseType(item.getValue()) == PurchaseType.MONEY) {
					moneyItemIds.add(StoreItem.getId(item.getValue()));
				}
			}
		}
		return moneyItemIds;
	}

	/**
	 * A reload is forced when the id is unknown, or when media are wanted and the cached item has
	 * no image; each such call rebuilds the whole catalogue.
	 */
	public static StoreItem getItem(String itemId, boolean loadMediaIfNeeded) {
		loadItems(false);
		StoreItem storeItem = items.get(itemId);
		if (storeItem == null || (storeItem.getImage() == null && loadMediaIfNeeded)) {
			loadItems(true);
			storeItem = items.get(itemId);
		}
		return storeItem;
	}

	/**
	 * Returns at once when a catalogue exists and media are not asked for; with loadMediaIfNeeded
	 * true it always rebuilds.
	 */
	public static void loadItems(boolean loadMediaIfNeeded) {
		if (!loadMediaIfNeeded && items != null) {
			return;
		}
    	// Items go into a local map first, so readers of items never see a half-filled catalogue.
    	HashMap <String, StoreItem> storeItems = new HashMap<String, StoreItem>();
    	// If one entry throws, the error is reported and the entries added so far are still
    	// published, and onStoreItemsLoaded is not called.
    	try {
			addItem(storeItems, "ten_lives", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().tenLivesImage, MileLiaGame.getString("10_Lives_Title"), 
					MileLiaGame.getString("10_Lives_Text_v3"), "https://graph.facebook.com/TEN_LIVES_OBJECT_ID", true);
			addItem(storeItems, "free_play_24", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().freePlay24Image, MileLiaGame.getString("Free_Play_24_Title"), 
					MileLiaGame.getString("Free_Play_24_Text_v2"), "https://graph.facebook.com/FREE_PLAY_24_OBJECT_ID", true);
			addItem(storeItems, "extend_game", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().extendGameImage,
					MileLiaGame.getString("Extend_Game_Title"), MileLiaGame.getString("Extend_Game_Text"), "https://graph.facebook.com/EXTEND_GAME_OBJECT_ID", true);
			addItem(storeItems, "remove_adverts", PurchaseType.MONEY, ConsumptionType.NEVER, MileLiaGame.getAssets().removeAdsImage, MileLiaGame.getString("Remove_Ads_Title"),
					MileLiaGame.getString("Remove_Ads_Text_v2"), "https://graph.facebook.com/REMOVE_ADVERTS_OBJECT_ID", true);
			addItem(storeItems, "TEN_LIVES_FACEBOOK", PurchaseType.FACEBOOK, ConsumptionType.INSTANT,
					MileLiaGame.getAssets().tenLivesFacebookImage, MileLiaGame.getString("10_Lives_Facebook_Title"), MileLiaGame.getString("10_Lives_Facebook_Text"), null, true);
			addItem(storeItems, "INVITE_FRIENDS", PurchaseType.INVITE, ConsumptionType.INSTANT,
					MileLiaGame.getAssets().inviteFriendsImage, MileLiaGame.getString("Invite_rn_Friends"), MileLiaGame.getString("Invite_your_friends_text_p4"), null, true);
			addItem(storeItems, "TWO_PLAYER", PurchaseType.TWO_PLAYER, ConsumptionType.INSTANT,
					MileLiaGame.getAssets().twoPlayerImage, MileLiaGame.getString("Two_rn_Player"), MileLiaGame.getString("Earn_two_player_coins"), null, true);
			addItem(storeItems, "find_best_word", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().findBestWordImage, Labels.findBestWordTitle,
					MileLiaGame.getString("BestWord_Text"), "https://graph.facebook.com/FIND_BEST_WORD_OBJECT_ID", false);
			addItem(storeItems, "split_timed_levels", PurchaseType.COINS, ConsumptionType.NEVER, MileLiaGame.getAssets().splitTimedLevelsImage, MileLiaGame.getString("Split_Timed_Levels_Title"),
					MileLiaGame.getString("Split_Timed_Levels_Text"), "https://graph.facebook.com/SPLIT_TIMED_LEVELS_OBJECT_ID", true);
			addItem(storeItems, "skip_level", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().skipLevelImage, 
					MileLiaGame.getString("Skip_Level_Title"), MileLiaGame.getString("Skip_Level_Text"), "https://graph.facebook.com/SKIP_LEVEL_OBJECT_ID", true);
			addItem(storeItems, "free_replay", PurchaseType.COINS, ConsumptionType.NEVER, MileLiaGame.getAssets().freeReplayImage, MileLiaGame.getString("Free_Replay_Title"),
					MileLiaGame.getString("Free_Replay_Text"), "https://graph.facebook.com/FREE_REPLAY_OBJECT_ID", true);
			addItem(storeItems, "slow_time_start", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().slowTimeImage,
						MileLiaGame.getString("Slow_Time_Title"), MileLiaGame.getString("Slow_Time_Start_Text"), null, false);
			addItem(storeItems, "slow_time_during", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().slowTimeImage,
					MileLiaGame.getString("Slow_Time_Title"), MileLiaGame.getString("Slow_Time_During_Text"), null, false);
			addItem(storeItems, "shuffle_letters", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().shuffleLettersImage, 
					MileLiaGame.getString("Shuffle_Letters_Title"), MileLiaGame.getString("Shuffle_letters_Text"), null, false);
			addItem(storeItems, "swap_letters", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().swapLettersImage,
					MileLiaGame.getString("Swap_letters_Title"), MileLiaGame.getString("Swap_Letters_Text"), null, false);
			addItem(storeItems, "smash_letter", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().smashLetterImage,
					MileLiaGame.getString("Smash_Letter_Title"), MileLiaGame.getString("Smash_Letter_Text"), null, false);
			addItem(storeItems, "make_flower", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().makeFlowerImage,
					MileLiaGame.getString("Make_Flower_Title"), MileLiaGame.getString("Make_Flower_Text"), null, false);
			addItem(storeItems, "make_flower_start", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().makeFlowerImage,
					MileLiaGame.getString("Make_Flower_Title"), MileLiaGame.getString("Make_Flower_Text"), null, false);
			addItem(storeItems, "freeze_wasps", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().freezeWaspsImage, 
					MileLiaGame.getString("Freeze_Wasps_Title"), MileLiaGame.getString("Freeze_Wasps_Text"), null, false);
			addItem(storeItems, "rewarded_video_one_life", PurchaseType.VIDEO, ConsumptionType.INSTANT,
				MileLiaGame.getAssets().rewardedVideoImage, MileLiaGame.getString("Rewarded_Video_Title"), MileLiaGame.getString("Rewarded_Video_Text"), null, true);
			
			// The coin pack titles include the amount from PurchaseProcessor, and the texts after
			// coins_1 add the no-adverts wording unless ads are already hidden. Both are fixed
			// when the catalogue is loaded.
			addItem(storeItems, "coins_1", PurchaseType.MONEY, ConsumptionType.INSTANT, MileLiaGame.getAssets().coins1Image, 
					MileLiaGame.getFormattedString("Coins_Title", PurchaseProcessor.getCoinAmount("coins_1")),
					MileLiaGame.getString("CoinsX1_Text"), "https://graph.facebook.com/COINS_1_OBJECT_ID", false);
			addItem(storeItems, "coins_2", PurchaseType.MONEY, ConsumptionType.INSTANT, MileLiaGame.getAssets().coins2Image, 
					MileLiaGame.getFormattedString("Coins_Title", PurchaseProcessor.getCoinAmount("coins_2")),
					MileLiaGame.getString("CoinsX2_Text") + (GamePrefs.areAdsHidden() ? "" : " " + MileLiaGame.getString("and_no_adverts")),
					"https://graph.facebook.com/COINS_2_OBJECT_ID", false);
			addItem(storeItems, "coins_3", PurchaseType.MONEY, ConsumptionType.INSTANT, MileLiaGame.getAssets().coins3Image,
					MileLiaGame.getFormattedString("Coins_Title", PurchaseProcessor.getCoinAmount("coins_3")),
					MileLiaGame.getString("CoinsX3_Text") + (GamePrefs.areAdsHidden() ? "" : " " + MileLiaGame.getString("and_no_adverts")),
					"https://graph.facebook.com/COINS_3_OBJECT_ID", false);
			addItem(storeItems, "coins_4", PurchaseType.MONEY, ConsumptionType.INSTANT, MileLiaGame.getAssets().coins4Image, 
					MileLiaGame.getFormattedString("Coins_Title", PurchaseProcessor.getCoinAmount("coins_4")),
					MileLiaGame.getString("CoinsX4_Text") + (GamePrefs.areAdsHidden() ? "" : " " + MileLiaGame.getString("and_no_adverts")),
					"https://graph.facebook.com/COINS_4_OBJECT_ID", false);
			addItem(storeItems, "coins_5", PurchaseType.MONEY, ConsumptionType.INSTANT, MileLiaGame.getAssets().coins5Image, 
					MileLiaGame.getFormattedString("Coins_Title", PurchaseProcessor.getCoinAmount("coins_5")),
					MileLiaGame.getString("CoinsX5_Text") + (GamePrefs.areAdsHidden() ? "" : " " + MileLiaGame.getString("and_no_adverts")),
					"https://graph.facebook.com/COINS_5_OBJECT_ID", false);
			addItem(storeItems, "chat_Too_Easy", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().chatImage, 
					MileLiaGame.getString("Too_Easy"), MileLiaGame.getString("Purchase_Chat_Message_Text"), null, true);
			addItem(storeItems, "chat_Better_Luck", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().chatImage, 
					MileLiaGame.getString("Better_Luck"), MileLiaGame.getString("Purchase_Chat_Message_Text"), null, true);
			addItem(storeItems, "chat_Smeg", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().chatImage, 
					MileLiaGame.getString("Smeg"), MileLiaGame.getString("Purchase_Chat_Message_Text"), null, true);
			addItem(storeItems, "chat_Best_You_Can_Do", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().chatImage, 
					MileLiaGame.getString("Best_You_Can_Do"), MileLiaGame.getString("Purchase_Chat_Message_Text"), null, true);
			addItem(storeItems, "chat_Give_Me_A_Break", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().chatImage, 
					MileLiaGame.getString("Give_Me_A_Break"), MileLiaGame.getString("Purchase_Chat_Message_Text"), null, true);
			addItem(storeItems, "chat_Learn_Too_Spell", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().chatImage, 
					MileLiaGame.getString("Learn_Too_Spell"), MileLiaGame.getString("Purchase_Chat_Message_Text"), null, true);
			addItem(storeItems, "chat_Did_You_Get_My_Flowers", PurchaseType.COINS, ConsumptionType.INSTANT, MileLiaGame.getAssets().chatImage, 
					MileLiaGame.getString("Did_You_Get_My_Flowers"), MileLiaGame.getString("Purchase_Chat_Message_Text"), null, true);
			// Called only after every item has been added without an exception.
			MileLiaGame.onStoreItemsLoaded();
		} catch (Exception e) {
			MileLiaGame.reportError(e, true);
		}
    	// Runs on failure as well, so items is never left null after a load.
    	items = storeItems;
	}
}

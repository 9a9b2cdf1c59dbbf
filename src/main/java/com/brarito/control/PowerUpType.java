/*
 * Each power-up is tied to a key and to its implementing class. The same key is used to look up
 * the store entry, the remote product details and the player's inventory. getCost reads the price
 * from the product details that getProductDetails fetches from the remote settings. consume uses
 * the inventory and requests a sync.
 */
package com.brarito.control;

import app.device.RemoteSettingsManager;
import app.powerup.BestWordPowerUp;
import app.powerup.FlowerPowerUp;
import app.powerup.FlowerStartPowerUp;
import app.powerup.FreezeWaspsPowerUp;
import app.powerup.PowerUp;
import app.powerup.ShufflePowerUp;
import app.powerup.SlowTimePowerUp;
import app.powerup.SlowTimeStartPowerUp;
import app.powerup.SmashPowerUp;
import app.powerup.SwapPowerUp;
import com.brarito.iap.StoreList;
import com.brarito.milelia.MileLiaGame;

import json.objects.request.SyncRequest;
import json.objects.storage.InAppProductDetails;
import json.objects.storage.RemoteSettings;

/**
 * Object for identifying power-ups.
 */
public enum PowerUpType {
	SLOW_TIME_START("slow_time_start", SlowTimeStartPowerUp.class),
	SLOW_TIME_DURING("slow_time_during", SlowTimePowerUp.class),
	SHUFFLE("shuffle_letters", ShufflePowerUp.class),
	SWAP("swap_letters", SwapPowerUp.class),
	SMASH("smash_letter", SmashPowerUp.class),
	MAKE_FLOWER("make_flower", FlowerPowerUp.class),
	MAKE_FLOWER_START("make_flower_start", FlowerStartPowerUp.class),
	FREEZE_WASPS("freeze_wasps", FreezeWaspsPowerUp.class),
	BEST_WORD("find_best_word", BestWordPowerUp.class);

	private final String buttonName;
	private final Class<? extends PowerUp> powerUpClass;

	PowerUpType(String buttonName, Class<? extends PowerUp> powerUpClass) {
		this.buttonName = buttonName;
		this.powerUpClass = powerUpClass;
	}

	/**
	 * The lookup ignores case. It returns null for a null name or for a name that matches no
	 * constant.
	 */
	public static PowerUpType fromButtonName(String buttonName) {
		if (buttonName != null) {
			for (PowerUpType type : PowerUpType.values()) {
				if (buttonName.equalsIgnoreCase(type.buttonName)) {
					return type;
				}
			}
		}
		return null;
	}

	public StoreList.StoreItem getStoreItem() {
		return StoreList.getItem(buttonName, false);
	}

	public int getCost() {
		// Returns the quantity-cost value stored under 1, or 0 when no product details exist for
		// this key.
		return (getProductDetails() != null) ? getProductDetails().getItemQuantityCost().get(1) : 0;
	}

	public Class<? extends PowerUp> getPowerUpClass() {
		return powerUpClass;
	}

	public final InAppProductDetails getProductDetails() {
		InAppProductDetails details = RemoteSettingsManager.getSettings().products.get(buttonName);
		// On a miss, the default products are merged into the remote settings and the lookup is
		// tried once more. The result can still be null if the defaults lack this key.
		if (details == null) {
			RemoteSettingsManager.getSettings().addProducts(RemoteSettings.getDefaultProducts());
			details = RemoteSettingsManager.getSettings().products.get(buttonName);
		}
		return details;
	}

	public boolean consume() {
		// Removes one unit and syncs only if the player owns the item. Otherwise nothing changes
		// and false is returned.
		if (isOwned()) {
			MileLiaGame.getSocialCache().getInventory().removeFromInventory(buttonName, 1);
			MileLiaGame.getSocialCache().requestSync(SyncRequest.SyncOption.NONE);
			return true;
		}
		return false;
	}

	public boolean isOwned() {
		return MileLiaGame.getSocialCache().getInventory().hasItem(buttonName);
	}

	@Override
	public String toString() {
		return buttonName;
	}
}

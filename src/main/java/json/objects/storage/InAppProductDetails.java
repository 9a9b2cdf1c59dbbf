/*
 * Maps a product id to a table from item quantity to cost, loaded from the JSON keys "id" and
 * "costs". It can take missing quantities from a matching product in another list.
 */
package json.objects.storage;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import json.JsonManager;
import json.JsonWriter;

public class InAppProductDetails implements Serializable, Json.Serializable {
	String productId;
	HashMap<Integer, Integer> itemQuantityCost;

	public InAppProductDetails(String productId) {
		super();
		this.productId = productId;
	}

	public InAppProductDetails() {
		super();
	}

	/**
	 * Uses only the first product in temp with the same id; for a quantity both hold, this
	 * product's own entry wins over the incoming one.
	 */
	public void addQuantities(ArrayList<InAppProductDetails> temp) {
		for (InAppProductDetails product : temp) {
			if (product.productId.equals(productId)) {
				addQuantities(product.itemQuantityCost);

				break;
			}
		}

	}

	/**
	 * Expects itemQuantityCost to be set already, since it is read and filled in place.
	 */
	private void addQuantities(HashMap<Integer, Integer> itemQuantityCost1) {
		for (Map.Entry<Integer, Integer> entry : itemQuantityCost1.entrySet()) {
			Integer key = entry.getKey();

			if (!itemQuantityCost.containsKey(key)) {
				itemQuantityCost.put(key, entry.getValue());
			}
		}

	}

	public int getCost(int nextInt) {
		// Unboxes the map value, so a quantity with no entry throws NullPointerException.
		return itemQuantityCost.get(nextInt);
	}

	public HashMap<Integer, Integer> getItemQuantityCost() {
		return itemQuantityCost;
	}

	public int getNumberOfQuantities() {
		// Reports 0 when no table has been set.
		return itemQuantityCost != null && itemQuantityCost.size() > 0 ? itemQuantityCost.size() : 0;
	}

	public String getProductId() {
		return productId;
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		productId = json.readValue("id", String.class, jsonData);
		itemQuantityCost = JsonManager.readToHashMap(Integer.class, Integer.class, jsonData.get("costs"));
	}

	public void setQuantityCost(HashMap<Integer, Integer> itemQuantityCost) {
		this.itemQuantityCost = itemQuantityCost;
	}

	@Override
	public void write(Json json) {
		JsonWriter writer = new JsonWriter(json);
		writer.writeValue("id", productId);
		writer.writeHashMap("costs", itemQuantityCost);
	}

}

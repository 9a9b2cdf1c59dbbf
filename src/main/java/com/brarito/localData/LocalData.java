/*
 * Keeps one lazily loaded set of device-local save data: purchase payloads, saved start grids and
 * a no-ads token counter. getInstance loads it once from the platform's stored JSON string,
 * falling back to empty data when nothing is stored or it fails to parse. Mutators only set dirty,
 * and save writes the whole object back as JSON only while dirty is set, then clears it.
 */
package com.brarito.localData;

import app.device.PreferenceSettings;
import com.brarito.milelia.MileLiaGame;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

import json.JsonManager;

public class LocalData implements Serializable {
	/**
	 * Holds the shared copy; set on the first getInstance call and reused afterwards.
	 */
	public static LocalData			instance;
	
	public String test = "test2";
	
	/** Local version of save data has changed, needs to be serialized to store */
	public transient volatile boolean	dirty;
	
	private HashSet<String> purchase_payloads = new HashSet<String>();
	
	/**
	 * Keyed by gridKey, so grids saved under one language are not found under another.
	 */
	private HashMap<String, Byte[]> 	start_grids_bytes = new HashMap<String, Byte[]>();
	
	private int no_ads_counter;
	
	public LocalData() {
		dirty = false;
	}
	
	public static LocalData getInstance() {
		if (instance == null) {
			instance = load();
		}
		return instance;
	}
	
	public static LocalData load() {
		String str = MileLiaGame.getPlatform().loadLocalData();
		
		if (str == null) {
			return new LocalData();
		}
		
		try {
			return JsonManager.getObject(str, LocalData.class);
		}
		catch (Exception e) {
			// Unreadable saved data, start with fresh data
		}
		
		return new LocalData();
	}
	
	public void saveStartGrid(int levelNum, int start_grid_id, Byte[] grid) {
		start_grids_bytes.put(gridKey(levelNum, start_grid_id), grid);
		dirty = true;
	}

	
	/**
	 * Saves immediately with a user alert on failure, so a spent token is stored before the caller
	 * uses it.
	 */
	public boolean consumeNoAdsToken() {
		if (no_ads_counter > 0) {
			no_ads_counter--;
			dirty = true;
			save(true);
			return true;
		}
		return false;
	}

	public Byte[] getStartGrid(int levelNum, int start_grid_id, boolean pop) {
		if (pop) {
			// Popping removes the grid, so a second pop for the same key returns null.
			Byte[] grid = start_grids_bytes.remove(gridKey(levelNum, start_grid_id));
			if (grid != null) {
				dirty = true;
			}
			// Called even when nothing was removed; save then returns false at once because dirty
			// is still clear.
			save(false);
			return grid;
		}
		
		return start_grids_bytes.get(gridKey(levelNum, start_grid_id));	
	}
	
	/**
	 * Builds the key as language, then level, then "_" and the grid id when the id is positive:
	 * language "en", level 12, id 3 gives "en12_3", while id 0 gives "en12".
	 */
	public final String gridKey(int levelNum, int start_grid_id) {
		if (start_grid_id > 0) {
			return PreferenceSettings.getLanguage() + Integer.toString(levelNum) + "_" + Integer.toString(start_grid_id);
		}
		else {
			return PreferenceSettings.getLanguage() + Integer.toString(levelNum);
		}
		
	}
	
	public int getNoAdsCounter() {
		return no_ads_counter;
	}

	/** The number of purchases recorded on this device. */
	public int getPurchaseCount() {
		return purchase_payloads.size();
	}
	
	
	
	public boolean save(boolean alertUserOnError) {	
		// The dirty check sits outside the lock, so an unchanged object costs no serialization or
		// lock.
		if (dirty == false ) {
			return false;
		}
		
		synchronized (this) {
			try {
				if (false) {
					throw (IOException) null;
				}
				String str = JsonManager.getString(this);
				MileLiaGame.getPlatform().saveLocalData(str);
				// Cleared only after the platform write returns, so a failed write leaves the data
				// marked for the next save.
				dirty = false;
			}
			catch (IOException e) {
				MileLiaGame.reportError(e, true);

				if (alertUserOnError) {
					MileLiaGame.showErrorMessage(MileLiaGame.getString("Unable_to_save_data"));
				}
				return false;
			}
		}

		return true;
	}
}

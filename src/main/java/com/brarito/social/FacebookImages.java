/*
 * Holds a map from level id to image string, loaded once per process. load tries a cached copy in
 * local storage, then the bundled JSON file, and parses whichever exists into the shared instance.
 * Except on WebGL, it then posts to the server and, on a 2xx reply that parses, writes the raw
 * reply to the cache and replaces the instance. On its normal paths the callback receives null
 * once, whether or not data was found.
 */
package com.brarito.social;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.brarito.milelia.MileLiaGame;

import app.http.HttpClient;
import app.http.ResultCallback;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import json.JsonManager;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.files.FileHandle;

import util.TextCodec;

public class FacebookImages implements Serializable, Json.Serializable {
	public static FacebookImages instance;
	
	/**
	 * Built once when the class loads, from the game's default base URL.
	 */
	public static final String levelImagesUrl = MileLiaGame.getDefaultUrl() + "json/level-images.json";
	
	public HashMap<String, String>	level_images	= new HashMap<String, String>();

	public static FacebookImages setInstance(FacebookImages val) {
		instance = val;
		return val;
	}
	
	public static FacebookImages fromJson(String json) {
		return parseLevelImages(json);
	}
	
	public static FacebookImages parseLevelImages(String json) {
		//json strings may use level_images or level-images, support both forms
		json = json.replace("\"level_images\"", "\"level-images\"");
		
		// The key rename lets read find the map under "level-images" whichever spelling the JSON
		// used.
		return JsonManager.getObject(json, FacebookImages.class);
	}

	/**
	 * Returns null both before any data is loaded and for an unknown level id.
	 */
	public static String getLevelImage(String levelId) {
		if (instance == null) {
			return null;
		}
		return instance.level_images.get(levelId);
	}
	
	
	/** Loads images from "cache/level-images.json" or the built-in json file,
	 * then refreshes them from the server */

	public static void load(final ResultCallback callback)
	{
		//If instance already set, do nothing
		if (instance != null) {
			// A second load call neither rereads files nor contacts the server.
			callback.onResult(null);
			return;
		}
		
		FileHandle file = null;
		
		// Without local storage there is no cache, so only the bundled file can be read.
		if (Gdx.files.isLocalStorageAvailable()) {
			file = Gdx.files.local("cache/level-images.json");
		}
		
		//If writable data file does not exist,
		//load built-in json file in /json
		if (file == null || !file.exists()) {
			file = Gdx.files.internal("json/level-images.json");
		}
		
		// If neither file exists the instance stays null until the server reply arrives.
		if (file.exists())	{
			try {
				String jsonStr = TextCodec.decode(file.readBytes());
				if (jsonStr != null) {
					instance = parseLevelImages(jsonStr);
				}
			}
			catch (Exception e) {
				// A decode or parse error is reported without stopping the load; the server
				// refresh still runs.
				MileLiaGame.reportError(e, false);
			}
		}
		
		//No server refresh on WebGL
		if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
			callback.onResult(null);
			return;
		}
			
		// Posts an empty body; the reply is the full level image JSON.
		HttpClient.postJson(levelImagesUrl, "", new Net.HttpResponseListener() {
			@Override
			public void handleHttpResponse (Net.HttpResponse httpResponse) {
				 try {
					 if (false) {
						 throw (IOException) null;
					 }
					 String result = httpResponse.getResultAsString();
					 int status = httpResponse.getStatus().getStatusCode();
					 // A non-2xx status skips parsing, so the instance and cache keep their
					 // current data.
					 FacebookImages parsed = (status >= 200 && status < 300) ? fromJson(result) : null;
					 if (parsed == null) {
						 callback.onResult(null);
						 return;
					 }
					 
					 //Save locally to cache
					 if (Gdx.files.isLocalStorageAvailable()) {
						 // The cache is written only after the reply parsed, so an unreadable
						 // reply never replaces a good cached file.
						 Gdx.files.local("cache/level-images.json").writeString(result, false, "UTF-8");
					 }
					 
					//Set instance with new data
					setInstance(parsed);
					callback.onResult(null);

				} catch (IOException e) {
					failed(e);
				}
			}

			// Network failures are reported but still answer the callback, so callers waiting on
			// load continue.
			@Override
			public void failed (Throwable t) {
				MileLiaGame.reportError(t, false);
				callback.onResult(null);
			}

			@Override
			public void cancelled () {
				callback.onResult(null);
			}
		});
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		// Reads only the "level-images" field; other fields in the JSON are ignored.
		level_images = JsonManager.readToHashMap(String.class, jsonData.get("level-images"));						
	}
	
	/**
	 * Writes no fields, so the cache file holds the raw server text rather than serialized output.
	 */
	@Override
	public void write(Json json) {		
	}
}

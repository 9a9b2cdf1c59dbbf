/*
 * Keeps a pool of Json instances, each set up once to ignore unknown fields and to use the
 * BaseResponse, Date and PlayerRank serializers, so callers skip that setup on every call. obtain
 * and free both lock the same pool object, so several threads can borrow instances at once.
 */
package json;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Pool;

import json.objects.response.BaseResponse;
import json.objects.storage.PlayerRank;

class JsonSerializerPool {
	
	/**
	 * obtain reuses a freed instance, or calls newObject when none is free.
	 */
	private static final Pool<JsonInstance> serializerPool = new Pool<JsonInstance>() {
		@Override
		public JsonInstance newObject() {
			return createJsonObject();
		}		
	};
	
	private static JsonInstance createJsonObject() {
		Json json = new Json(com.badlogic.gdx.utils.JsonWriter.OutputType.json);
		// Fields in the input that the target class lacks are skipped instead of failing the read.
		json.setIgnoreUnknownFields(true);
		BaseResponse.addSerializer(json);
		DateSerializer.addSerializer(json);
		PlayerRank.addSerializer(json);
		return new JsonInstance(json);
	}

	public static JsonInstance getInstance() {
		synchronized (serializerPool) {
			return serializerPool.obtain();
		}
	}

	public static void releaseInstance(JsonInstance serializerInstance) {
		synchronized (serializerPool) {
			serializerPool.free(serializerInstance);
		}
	}

	public JsonSerializerPool() {
	}
}

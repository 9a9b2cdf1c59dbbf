/*
 * Request to the LevelsService page; requestType selects the operation, with an optional
 * revertVersion and level data.
 */
package json.objects.request;

import json.objects.storage.level.LevelsStructure;

public class LevelServiceRequest extends BaseRequest {

	public static enum RequestType {
		NONE, UPDATE_LEVELS, GET_LEVELS, LIST_LEVEL_VERSIONS, REVERT_TO_VERSION
	}

	/**
	 * Stays NONE until a caller picks an operation.
	 */
	public RequestType requestType = RequestType.NONE;
	public Long revertVersion;
	public LevelsStructure levelData;
	
	@Override
	public String getPage() {
		return "LevelsService";
	}
}

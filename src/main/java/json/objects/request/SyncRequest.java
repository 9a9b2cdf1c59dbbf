/*
 * Sync page request that sends a User. syncOption chooses how much is synced and defaults to ALL.
 */
package json.objects.request;

import json.objects.storage.User;

public class SyncRequest extends BaseRequest {

	public static enum SyncOption {
		NONE,
		ALL,
		NO_SYNC_BACK,
		INVENTORY_ONLY
	}
		
	public User user;
	/**
	 * This deprecated flag is still serialized along with the other fields.
	 */
	@Deprecated
	public boolean sync_back;
	public SyncOption syncOption = SyncOption.ALL;
	
	@Override
	public String getPage() {
		return "Sync";
	}

}

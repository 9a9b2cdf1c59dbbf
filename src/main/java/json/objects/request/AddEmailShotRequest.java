/*
 * Request payload for the wb-admin/AddEmailShot page, carrying an EmailShot, string filters and an
 * allowUpdate flag.
 */
package json.objects.request;

import java.util.HashMap;

import json.objects.storage.EmailShot;

public class AddEmailShotRequest extends BaseRequest {

	private EmailShot email;
	private HashMap<String, String> filters;
	private boolean allowUpdate;
	
	/**
	 * Both email and filters start non-null, so getEmail and addFilter work right after
	 * construction. A repeated filter key replaces the earlier value.
	 */
	public AddEmailShotRequest() {
		super();
		email = new EmailShot();
		filters = new HashMap<>();
	}
	
	public void addFilter(String key, String value) {
		filters.put(key, value);
	}
	
	public EmailShot getEmail() {
		return email;
	}

	public HashMap<String, String> getFilters() {
		return filters;
	}

	@Override
	public String getPage() {
		return "wb-admin/AddEmailShot";
	}

	public boolean isAllowUpdate() {
		return allowUpdate;
	}

	public void setAllowUpdate(boolean allowUpdate) {
		this.allowUpdate = allowUpdate;
	}

	public void setEmail(EmailShot email) {
		this.email = email;
	}
}

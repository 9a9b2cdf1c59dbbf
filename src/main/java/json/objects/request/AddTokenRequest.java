/*
 * Request for the AddTokens page that sends a user id and its token list, with the authenticated
 * Facebook id placed in the inherited facebook_id field.
 */
package json.objects.request;

import java.util.ArrayList;

import json.objects.storage.Token;

public class AddTokenRequest extends BaseRequest {

	private String userId;
	private ArrayList<Token> tokens;

	/**
	 * Gives reflective readers a no-argument constructor, while other code must supply all three
	 * values.
	 */
	private AddTokenRequest() {
	}

	@Override
	public String getPage() {
		return "AddTokens";
	}

	public ArrayList<Token> getTokens() {
		return tokens;
	}

	public String getUserId() {
		return userId;
	}

	public AddTokenRequest(String userId, String authenticatedFacebookUserId, ArrayList<Token> tokens) {
		super();
		this.userId = userId;
		this.facebook_id = authenticatedFacebookUserId;
		this.tokens = tokens;
	}
}

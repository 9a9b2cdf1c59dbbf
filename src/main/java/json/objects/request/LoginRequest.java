/*
 * Login page request carrying an app engine id and a login type.
 */
package json.objects.request;

public class LoginRequest extends BaseRequest {

	public String app_engine_id;
	public String login_type;
	
	@Override
	public String getPage() {
		return "Login";
	}
}

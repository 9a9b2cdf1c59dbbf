/*
 * Asks the GetRemoteSettings page for settings, sending the client's application type and highest
 * level number. forceLevelsReload is a public flag that callers set directly.
 */
package json.objects.request;

import com.badlogic.gdx.Application;

public class RemoteSettingsRequest extends BaseRequest {

	private Application.ApplicationType clientType;
	private int maxLevelNumber;
	public boolean forceLevelsReload;
	
	/**
	 * No-argument form for reflective creation; the two-argument constructor chains through it.
	 */
	public RemoteSettingsRequest() {
	}
	
	public RemoteSettingsRequest(Application.ApplicationType clientType, int maxLevelNumber) {
		this();
		this.clientType = clientType;
		this.maxLevelNumber = maxLevelNumber;
	}

	public Application.ApplicationType getClientType() {
		return clientType;
	}

	public int getMaxLevelNumber() {
		return maxLevelNumber;
	}

	@Override
	public String getPage() {
		return "GetRemoteSettings";
	}
}

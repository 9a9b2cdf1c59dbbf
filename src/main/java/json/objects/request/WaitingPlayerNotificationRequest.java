/*
 * Carries a player's id, game settings and notification action to the page named
 * WaitingPlayerNotification; there are getters only, so the values stay as constructed.
 */
package json.objects.request;

import com.solvetor.multiplayershared.games.GameSettings;

public class WaitingPlayerNotificationRequest extends BaseRequest {

  private String playerId;
  private GameSettings settings;
  private WaitingPlayerNotificationRequestType requestType;

  /**
   * Starts requestType at NONE rather than null, so an instance made without arguments still
   * reports a defined type.
   */
  @SuppressWarnings("unused")
  private WaitingPlayerNotificationRequest() {
    super();
    requestType = WaitingPlayerNotificationRequestType.NONE;
  }

  public WaitingPlayerNotificationRequest(String playerId, GameSettings settings, WaitingPlayerNotificationRequestType requestType) {
    super();
    this.playerId = playerId;
    this.settings = settings;
    this.requestType = requestType;
  }

  @Override
  public String getPage() {
    return "WaitingPlayerNotification";
  }

  public String getPlayerId() {
    return playerId;
  }

  public WaitingPlayerNotificationRequestType getRequestType() {
    return requestType;
  }

  public GameSettings getSettings() {
    return settings;
  }

}

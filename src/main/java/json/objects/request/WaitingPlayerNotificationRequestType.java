/*
 * Action kinds for a waiting-player request; NONE is the no-argument default.
 */
package json.objects.request;

import java.io.Serializable;

public enum WaitingPlayerNotificationRequestType implements Serializable {
  NONE,
  NOTIFICATION_ON,
  NOTIFICATION_OFF,
  NEW_PLAYER_WAITING,
  NO_PLAYERS_WAITING
}

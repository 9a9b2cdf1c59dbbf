/*
 * Receives push messages, turns their Bundle into a map and dispatches on its "type" value to one
 * handler per message kind. Invitation and player-waiting messages post localized notifications.
 * Their delete and no-players-waiting counterparts cancel those notifications by rebuilding the
 * same id from the same payload field, so the id formulas must stay in step. Handlers that need
 * localized text read the Local/Local bundle through Gdx.files, and create that global for the
 * call when it is null.
 */
package com.brarito.milelia.android.gcm;

import android.os.Bundle;
import android.util.Log;

import com.badlogic.gdx.utils.I18NBundle;
import com.google.android.gms.gcm.GcmListenerService;
import com.solvetor.multiplayershared.games.MultiplayerGameType;
import com.brarito.milelia.android.Notifications;

import util.StringUtils;

import app.android.TokenOptionsUtil;

import java.util.HashMap;

import com.badlogic.gdx.utils.TimeUtils;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.backends.android.DefaultAndroidFiles;

public class GcmBroadcastReceiver extends GcmListenerService {

    /**
     * Maps an invitation id into 90000000..99999999. The remainder lies strictly between -10000000
     * and 10000000, abs makes it non-negative, and then the offset is added. For a hash of
     * -12345678 the remainder is -2345678, giving 92345678.
     */
    public final int invitationNotificationId(String invitationId)
    {
        final int kInvitationNotificationIdOffset = 90000000;
        return Math.abs(invitationId.hashCode() % 10000000) + kInvitationNotificationIdOffset;
    }

    public final void handleInvitationDelete(HashMap<String, Object> payload)
    {
        String invitationId = payload.get("invitation-id").toString();
        if (StringUtils.isEmpty(invitationId))
        {
            return;
        }

        // Cancels with the same id that handleMultiplayerInvite posted for this invitation id.
        Notifications.cancelNotification(invitationNotificationId(invitationId), this);
    }

    public final void handleNoPlayersWaiting(HashMap<String, Object> payload)
    {
        final int kPlayerAlertNotificationId = 80000000;

        int gameTypeOrdinal = 0;
        try {
            gameTypeOrdinal = Integer.parseInt(payload.get("game-type").toString());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // This uses the same base and game-type value as handlePlayerWaiting, so it cancels the
        // waiting-player notification of that game type. For game type 3 the id is 80000003.
        int notificationId = kPlayerAlertNotificationId + gameTypeOrdinal;
        Notifications.cancelNotification(notificationId, this);
    }

    public final void handleGeneralMessage(HashMap<String, Object> payload)
    {
        final int kGeneralNotificationId = 50003;

        Object titleData = payload.get("title");
        Object messageData = payload.get("message");
        String title = (titleData != null) ? titleData.toString() : null;
        String message = (messageData != null) ? messageData.toString() : null;

        // Both fields are required; a message missing either posts nothing.
        if (title == null || message == null) {
            return;
        }

        // Every general message uses the fixed id 50003 and a tag made unique per call by the
        // current time in milliseconds.
        Notifications.showNotification(kGeneralNotificationId, this, title, message, "general " + TimeUtils.millis(), payload);
    }

    public final void handleMultiplayerInvite(HashMap<String, Object> payload)
    {
        String from = payload.get("from-name").toString();
        String invitationId = payload.get("invitation-id").toString();

        if (StringUtils.isEmpty(from) || StringUtils.isEmpty(invitationId))
        {
            return;
        }

        int notificationId = invitationNotificationId(invitationId);

        // Check if the files object already exists, if not create it
        boolean filesLoaded = false;
        // When Gdx.files is null, a DefaultAndroidFiles over this service's assets is installed
        // just for this call and set back to null at the end, so the global is left as it was
        // found.
        if (Gdx.files == null) {
            Log.d("notification", "Creating new files instance");
            Gdx.files = new DefaultAndroidFiles(getAssets(), this, false);
            filesLoaded = true;
        }

        // Load localized text
        I18NBundle letterBundle = I18NBundle.createBundle(Gdx.files.internal("Local/Local"));

        Notifications.showNotification(
                notificationId,
                this,
                letterBundle.format("{0}_Sent_You_An_Invitation", from),
                letterBundle.get("Would_you_like_a_game_of_WordBuzz"),
                "game-invitation",
                payload);

        // If the file handles were created here, remove them again
        if (filesLoaded) {
            Gdx.files = null;
        }
    }

    public final void handlePlayerWaiting(HashMap<String, Object> payload)
    {
        final int kPlayerAlertNotificationId = 80000000;

        int gameTypeOrdinal = 0;
        MultiplayerGameType gameType;
        try
        {
            // A value that does not parse is printed and dropped. One that parses but that
            // fromValue maps to null is dropped below, so only known game types reach a
            // notification.
            gameTypeOrdinal = Integer.parseInt(payload.get("game-type").toString());

            // Validate game type
            gameType = MultiplayerGameType.fromValue(gameTypeOrdinal);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        if(gameType == null) {
            return;
        }

        int notificationId = kPlayerAlertNotificationId + gameTypeOrdinal;

        // Check if the files object already exists, if not create it
        boolean filesLoaded = false;
        if (Gdx.files == null) {
            Log.d("notification", "Creating new files instance");
            Gdx.files = new DefaultAndroidFiles(getAssets(), this, false);
            filesLoaded = true;
        }

        try {
            // Load localized text
            I18NBundle letterBundle = I18NBundle.createBundle(Gdx.files.internal("Local/Local"));
            // The game type's toString value is the bundle key for its localized name, which is
            // inserted into the waiting-player message.
            String gameTypeText = letterBundle.get(gameType.toString());

            Notifications.showNotification(notificationId, this,
                    letterBundle.get("Someone_wants_a_game"),
                    letterBundle.format("Theres_a_player_waiting", gameTypeText),
                    "waiting-player",
                    payload);

            // If the file handles were created here, remove them again
            if (filesLoaded) {
                Gdx.files = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d("wordbuzzpush", "onMessageReceived");

        // Convert bundle to map for easy access
        HashMap<String, Object> payload = TokenOptionsUtil.bundleToMap(data);
        // Messages with no "type" entry, or with a type that matches no case exactly, are ignored.
        Object typeData = payload.get("type");
        String type = (typeData != null) ? typeData.toString() : null;

        // Check if no type was passed
        if (type == null) {
            return;
        }

        // Dispatch on the message type
        switch(type)
        {
            case "no-players-waiting":
                handleNoPlayersWaiting(payload);
                break;
            case "player-waiting":
                handlePlayerWaiting(payload);
                break;
            case "general":
                handleGeneralMessage(payload);
                break;
            case "multiplayer-invite":
                handleMultiplayerInvite(payload);
                break;
            case "multiplayer-invite-delete":
                handleInvitationDelete(payload);
                break;
            default:
                break;
        }
    }


}

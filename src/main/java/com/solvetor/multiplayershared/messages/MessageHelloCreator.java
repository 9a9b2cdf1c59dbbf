/*
 * Builds the client's guaranteed "hello-from-client" message at message version 2. The body is
 * written as player id, int version, name, facebookId, client device, device model and int build
 * id, and the reader must consume the fields in exactly this order.
 */
package com.solvetor.multiplayershared.messages;

import com.solvetor.socketshared.messaging.guaranteed.GuaranteedMessage;

public enum MessageHelloCreator {

    InvitationCreator;

    public static GuaranteedMessage create(int version, String playerId, String name, String facebookId, String clientDevice, String deviceModel, int buildId)
    {
        GuaranteedMessage result = new GuaranteedMessage("hello-from-client", 2, true);
        result.writeString(playerId);
        result.writeInt(version);
        result.writeString(name);
        result.writeString(facebookId);
        result.writeString(clientDevice);
        result.writeString(deviceModel);
        result.writeInt(buildId);
        return result;
    }

}

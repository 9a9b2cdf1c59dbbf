/*
 * Builds the guaranteed "info-request" message, version 1, holding the player id followed by the
 * requested information type's numeric value. InformationType maps NONE to 0 and INVITATIONS to
 * 100, and that number, not the enum name, goes on the wire.
 */
package com.solvetor.multiplayershared.messages;

import com.solvetor.socketshared.messaging.guaranteed.GuaranteedMessage;

public class InformationRequestCreator {

    public static GuaranteedMessage create(String playerId, InformationType informationType)
    {
        GuaranteedMessage result = new GuaranteedMessage("info-request", 1, true);
        result.writeString(playerId);
        result.writeInt(informationType.getValue());
        return result;
    }

    public enum InformationType
    {
        NONE(0),
        INVITATIONS(100);

        private int value;

        InformationType(int value)
        {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

}

/*
 * Has no constants of its own and only contains ErrorType, which pairs each error with a numeric
 * code.
 */
package com.solvetor.multiplayershared.messages;

public enum MessageError {
    ;

    public enum ErrorType {
        NONE(0), INVALID_MULTIPLAYER_VERSION(100), INVALID_MESSAGE_VERSION(101), CONNECTION_ERROR(102), GAME_NOT_FOUND(103),
        PLAYER_NOT_FOUND(104), INVITATION_NOT_FOUND(105);

        private int value;

        ErrorType(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants; 103 gives GAME_NOT_FOUND, while an unlisted code such
         * as 106 gives null.
         */
        public static ErrorType fromCode(int code) {
            for (ErrorType item : values()) {
                if (item.getCode() == code) {
                    return item;
                }
            }

            return null;
        }

        public int getCode() {
            return this.value;
        }
    }
}

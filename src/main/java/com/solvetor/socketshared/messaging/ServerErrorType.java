/*
 * Lists server error kinds with codes 0 to 2; fromCode finds the constant for a code by linear
 * search and returns null for any other code, such as 3.
 */
package com.solvetor.socketshared.messaging;

public enum ServerErrorType {
    NONE(0), UNEXPECTED_ERROR(1), UNHANDLED_MESSAGE(2);

    private int value;

    ServerErrorType(int value) {
        this.value = value;
    }

    public static ServerErrorType fromCode(int code) {
        for (ServerErrorType item : values()) {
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

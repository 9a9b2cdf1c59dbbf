/*
 * Builds an unnumbered "#no-message" notice; the receiver sets its expected number to lastNumber
 * plus one.
 */
package com.solvetor.socketshared.messaging.guaranteed;

enum GuaranteedMessageNoMessageCreator {
    ;

    public static GuaranteedMessage create(int lastNumber)
    {
        GuaranteedMessage result = new GuaranteedMessage("#no-message", 1, false);
        result.writeInt(lastNumber);
        return result;
    }
}

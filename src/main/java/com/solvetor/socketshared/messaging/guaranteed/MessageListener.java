/*
 * GuaranteedChannel calls onMessage once per delivered message, in order, and passes itself so the
 * listener can reply on it.
 */
package com.solvetor.socketshared.messaging.guaranteed;

public interface MessageListener {

    void onMessage(IncomingMessage message, GuaranteedChannel channel);

}

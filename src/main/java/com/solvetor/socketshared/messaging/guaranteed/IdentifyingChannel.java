/*
 * Extends GuaranteedChannel with a random client id, sent to the peer in an "#id" message together
 * with the next number this side expects. The id goes out before the first raw send. It goes out
 * again whenever the peer sends "#id-request", after which every unacked message is resent.
 */
package com.solvetor.socketshared.messaging.guaranteed;

import util.StringUtils;
import transport.MessageSender;

public class IdentifyingChannel extends GuaranteedChannel {

    public String clientId;
    public boolean idSent;

    public IdentifyingChannel(MessageSender channel, MessageListener listener)
    {
        super(channel, listener);
        this.clientId = StringUtils.randomId();
    }

    @Override
    public void handleMessage(IncomingMessage message) {
        // Handled before the base class's numbering checks, so the request is answered whatever
        // its number.
        if (message.getMessageId().equals("#id-request"))
        {
            sendId();
            // Resend everything that has not been acknowledged yet
            resendFrom();
        }
        else {
            super.handleMessage(message);
        }
    }

    @Override
    public void sendRaw(byte[] bytes) {
        if (idSent == false) {
            // The flag is set before sendId because sendId ends in sendRaw again; setting it
            // afterwards would recurse endlessly.
            idSent = true;
            sendId();
        }

        super.sendRaw(bytes);
    }

    public void sendId() {
        GuaranteedMessage idMessage = new GuaranteedMessage("#id", 1, false);
        idMessage.writeString(clientId);
        idMessage.writeInt(getExpectedNumber());
        // The message is not guaranteed, so sendGuaranteed hands it straight to sendRaw with
        // number 0 and stores no copy.
        sendGuaranteed(idMessage);
    }
}

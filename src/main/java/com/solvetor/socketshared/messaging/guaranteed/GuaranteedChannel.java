/*
 * Sends and receives numbered messages over a MessageSender so that the listener sees them in
 * order. Outgoing guaranteed messages get increasing numbers from allocateSendId, and their bytes
 * stay in sentMessages until acked, so "#resend" requests can be answered from that store.
 * Incoming bytes go through receiveBytes into a StreamDecoder built with this channel, and onBytes
 * passes each checksum-valid message to handleMessage. That method acts on "#ack", "#no-message"
 * and "#resend", buffers other messages in pendingMessages and requests gaps. deliverInOrder then
 * hands messages to the listener and acks each numbered one.
 */
package com.solvetor.socketshared.messaging.guaranteed;

import java.util.HashMap;

import transport.MessageChannel;
import transport.MessageSender;
import transport.StreamDecoder;

/**
 * Ensures that all messages that are sent are delivered in order. Discards duplicate messages, requests missing
 * ones.
 */
public abstract class GuaranteedChannel implements MessageChannel {

    /**
     * Underlying sender; sendRaw skips sending while it is null.
     */
    public MessageSender channel;
    /**
     * Receives each message in order from deliverInOrder; when null, messages are still consumed
     * and acked but nobody is notified.
     */
    public final MessageListener listener;

    public StreamDecoder decoder;

    // Outgoing messages
    public int nextSendId;
    /**
     * Highest outgoing number the peer has acked; numbers above it up to nextSendId - 1 are still
     * held in sentMessages unless cleared by a very large resend request.
     */
    public int lastAckedNumber;
    /**
     * Serialized bytes of each guaranteed message by number, kept so they can be sent again.
     */
    public HashMap<Integer, byte[]> sentMessages;

    // Incoming messages
    public int expectedNumber;
    /**
     * Incoming messages waiting for delivery, keyed by number; key 0 holds an unnumbered message,
     * which pollNextInOrder hands out before any numbered one.
     */
    public HashMap<Integer, IncomingMessage> pendingMessages;

    /**
     * Creates the guaranteed channel
     * @param channel The actual channel.
     * @param listener The listener that is notified when a new message is available.
     */
    public GuaranteedChannel(MessageSender channel, MessageListener listener)
    {
        this.decoder = new StreamDecoder(0, this);

        // Numbering starts at 1 on both sides because 0 marks unnumbered messages, which skip the
        // ordering checks.
        this.nextSendId = 1;
        this.expectedNumber = 1;
        this.lastAckedNumber = 0;

        this.sentMessages = new HashMap<Integer, byte[]>();
        this.pendingMessages = new HashMap<Integer, IncomingMessage>();
        this.channel = channel;
        this.listener = listener;
    }

    /**
     * A message that fails its checksum is not handled; the decoder is reset instead.
     */
    @Override
    public void onBytes(byte[] bytes) {
        IncomingMessage message = new IncomingMessage(bytes);
        if (message.isChecksumValid())
            handleMessage(message);
        else
            decoder.reset();
    }

    public final void handleAck(AckMessage ack)
    {
        // The ack is capped at the highest number sent, and one at or below the last ack is
        // ignored. For example, with lastAckedNumber 3, an ack of 6 and nextSendId 10, messages 4,
        // 5 and 6 leave sentMessages and lastAckedNumber becomes 6.
        int ackNumber = Math.min(ack.getAckNumber(), this.nextSendId - 1);
        if (ackNumber <= this.lastAckedNumber)
            return;

        for(int i = this.lastAckedNumber + 1; i <= ackNumber; i++)
        {
            this.sentMessages.remove(i);
        }

        this.lastAckedNumber = ackNumber;
    }

    public void checkConnection()
    {
        this.decoder.reset();
    }

    public final int allocateSendId()
    {
        // Post-increment returns the current number and then advances, so the first call gives 1.
        return this.nextSendId++;
    }

    public int getExpectedNumber()
    {
        return this.expectedNumber;
    }

    public void handleMessage(IncomingMessage message)
    {
        // Numbered messages below expectedNumber were already delivered and are dropped as
        // duplicates; number 0 always passes.
        if (message.getMessageNumber() == 0 || message.getMessageNumber() >= this.expectedNumber)
        {
            String name = message.getMessageId();
            switch (name)
            {
                case "#ack":
                    handleAck(new AckMessage(message));
                    return;

                case "#no-message":
                    // The peer says nothing up to lastNumber will come, so delivery skips ahead;
                    // lastNumber 7 makes the channel wait for 8.
                    this.expectedNumber = new NoMessageNotice(message).getLastNumber() + 1;
                    break;

                case "#resend":
                    handleResendRequest(new ResendRequest(message));
                    return;

                default:
                    // Other messages are buffered; a repeat of a buffered number replaces the
                    // earlier copy.
                    this.pendingMessages.put(message.getMessageNumber(), message);
                    break;
            }

            // A number past expectedNumber means earlier ones are absent, so a resend is requested
            // for the gap.
            if (message.getMessageNumber() > this.expectedNumber)
            {
                requestMissing(message.getMessageNumber());
            }

            // Releases whatever is now contiguous, including messages buffered earlier behind a
            // gap.
            deliverInOrder();
        }
    }

    public void receiveBytes(byte[] bytes)
    {
        this.decoder.feed(bytes);
    }



    public final void deliverInOrder() {
        IncomingMessage next = null;
        // Loops until pollNextInOrder finds nothing, so one call may deliver many messages.
        while ((next = pollNextInOrder()) != null) {
            if (listener != null) {
                listener.onMessage(next, this);
            }
        }
    }

    public final IncomingMessage pollNextInOrder() {
        // Checked first, so an unnumbered message is delivered ahead of numbered ones.
        IncomingMessage special = this.pendingMessages.remove(0);
        if (special != null) {
            return special;
        } else {
            IncomingMessage next = this.pendingMessages.remove(this.expectedNumber);
            if (next != null) {

                // Each numbered message is acked with its own number as it is delivered; the ack
                // goes straight to channel rather than through sendRaw.
                this.channel.send(GuaranteedMessageAckCreator.create(this.expectedNumber));

                this.expectedNumber++;
                return next;
            }
            else {
                return null;
            }
        }

    }

    public final void requestMissing(int upToNumber)
    {
        // Start values let the loop record the lowest and highest absent numbers in
        // [expectedNumber, upToNumber). With expectedNumber 5, upToNumber 9 and 7 buffered,
        // minimum is 5 and maximum 8, and the request covers 5 to 8 including the buffered 7.
        int minimum = Integer.MAX_VALUE;
        int maximum = Integer.MIN_VALUE;

        for (int i=this.expectedNumber; i < upToNumber; i++)
        {
            if (this.pendingMessages.containsKey(i) == false) {
                if (i < minimum)
                    minimum = i;

                if (i > maximum)
                    maximum = i;
            }
        }

        // Goes through sendRaw, so the request is neither numbered nor stored.
        sendRaw(GuaranteedMessageRequestCreator.create(minimum, maximum));
    }

    public void resendFrom() {
        // Resends the stored unacked messages in ascending number order, skipping numbers with no
        // stored bytes.
        for (int i=this.lastAckedNumber + 1; i < nextSendId; i++)
        {
            byte[] messageData = this.sentMessages.get(i);

            if (messageData != null)
                sendRaw(messageData);
        }
    }

    public void handleResendRequest(ResendRequest request)
    {
        int start = request.getStart();
        // The end is capped at the highest number sent.
        int end = Math.min(request.getEnd(), this.nextSendId - 1);

        // Long arithmetic keeps end - 1000 from overflowing. When the range spans more than 1000
        // numbers, for example start 5 and end 2000, a no-message notice for end is sent and
        // sentMessages is emptied instead of resending.
        if ((long) start < (long) end - 1000) {
            sendNoMessage(end);
            // We're going to drop these messages a little violently
            this.sentMessages.clear();
            return;
        }

        // Will hold the highest number in the range with no stored bytes; -1 means every one was
        // found.
        int missing = -1;
        for (int i=start; i <= end; i++)
        {
            byte[] messageData = this.sentMessages.get(i);

            if (messageData != null) {
                sendRaw(messageData);
            }
            else {
                missing = i;
            }
        }

        // Tells the peer to stop waiting for the missing number, since its bytes are gone.
        if (missing > -1)
        {
            sendNoMessage(missing);
        }

        // With nothing missing this repeats the whole range; otherwise it repeats from the missing
        // number. For start 3, end 8 and 5 absent, the first loop sends 3, 4, 6, 7 and 8, then the
        // notice for 5 goes out, then 6, 7 and 8 go out again.
        for (int i=Math.max(start, missing); i <= end; i++)
        {
            byte[] messageData = this.sentMessages.get(i);

            if (messageData != null) {
                sendRaw(messageData);
            }
        }
    }

    public void sendGuaranteed(GuaranteedMessage message)
    {
        // Unnumbered messages go out as they are, with number 0, and are not kept for resending.
        if (message.isGuaranteed() == false)
        {
            sendRaw(message.toBytes());
            return;
        }
        int messageNumber = allocateSendId();

        // The number is patched into the already written bytes before serialization, and the copy
        // is stored before sending so a resend request can find it.
        message.setMessageNumber(messageNumber);

        byte[] data = message.toBytes();
        sentMessages.put(messageNumber, data);
        sendRaw(data);
    }

    public void sendRaw(byte[] bytes) {
        if (this.channel != null) {
            this.channel.send(bytes);
        }
    }

    public final void sendNoMessage(int number)
    {
        // The notice is built as not guaranteed, so sendGuaranteed sends it unnumbered and
        // unstored.
        sendGuaranteed(GuaranteedMessageNoMessageCreator.create(number));
    }
}

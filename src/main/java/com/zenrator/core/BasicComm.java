/*
 * Declares the messaging operations (register a listener for a message id, send bytes or a Message
 * to a destination) and exposes them as static calls. Each static call forwards to the one
 * subclass instance stored by signalFullyConstructed.
 */
package com.zenrator.core;

import com.zenrator.core.communications.common.MessageListener;
import com.zenrator.puma.communications.common.Message;

public abstract class BasicComm {

    /**
     * Null until a subclass calls signalFullyConstructed, so the static methods throw
     * NullPointerException before then. A later call replaces the stored instance.
     */
    private static BasicComm _instance;

    protected static void signalFullyConstructed(final BasicComm instance) {
        _instance = instance;
    }

    public abstract boolean addMessageListener(final int messageId, final MessageListener ml);

    public abstract boolean sendMessage(final int messageId, final byte[] data, final int destinationId);

    public abstract boolean sendMessage(final Message message, final int destinationId);

    public static boolean registerMessageListener(final int messageId, final MessageListener ml)
    {
        return _instance.addMessageListener(messageId, ml);
    }

    public static boolean send(final int messageId, final byte[] data, final int destinationId)
    {
        return _instance.sendMessage(messageId, data, destinationId);
    }

    public static boolean send(final Message message, final int destinationId)
    {
        return _instance.sendMessage(message, destinationId);
    }
}

package com.zenrator.core.communications.common.query;

import com.zenrator.core.communications.common.MessageListener;

/**
 * Interfact for registering for message listening and for sending messages.
 * 
 * @see MessageRouter
 * 
 */
public interface MessageRegistrar extends MessageRouter
{
   /**
    * Register the indicated listener to the indicated type.
    * 
    * Multiple listeners may be registered for a single type.
    * 
    * <b> Message ordering to any single listener for a single source will be identical but
    * message ordering among all listeners of the same message type will have indeterminate order.</b>
    * 
    * @param messageType Unique communications message type (nonnegative)
    * @param listener Listener to recieve notice (never null)
    * 
    * @return True if message handler was registered
    */
   boolean addListener(int messageType, MessageListener listener);
}

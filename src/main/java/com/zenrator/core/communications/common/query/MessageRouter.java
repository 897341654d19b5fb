package com.zenrator.core.communications.common.query;

import com.zenrator.core.communications.common.MessageListener;
import com.zenrator.core.communications.common.comminfo.CommInfoInterface;
import com.zenrator.puma.communications.common.Message;

/**
 * Interface defines methods necessary for message routing.
 * 
 * 
 */
public interface MessageRouter extends CommInfoInterface
{   
   /**
    * Get a message listener which can respond to a message for a client.
    * 
    * @param clientId Name of client (can be null)
    * 
    * @return Non null target or null if unavailable
    */
   MessageListener getMessageRouteTarget(String clientId);
   
   /**
    * Send a message toward a particular target.  Message may or may not be received depending on implementation.
    * 
    * @param msg Message to send (never null)
    * @param target Target destination (can be null)
    * 
    * @return True if message was sent - but again may be lost en route.
    * @throws IllegalArgumentException If target is bad (should be sensitive to null target)
    */
   boolean sendMessageToTarget(Message msg, String target)
   throws IllegalArgumentException;
   
   /**
    * Does the router have an active connection to the requested target?
    *
    * @param target Target destination
    *
    * @return TRUE if active connection exists, otherwise FALSE
    */
   boolean hasActiveConnectionTo(String target);
   
   /**
    * Get a new message source.
    * 
    * @return New message source (never null)
    */
   String getNewMessageSource();
}

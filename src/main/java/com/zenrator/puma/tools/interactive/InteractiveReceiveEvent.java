/*
 * Receive event that adds an object payload next to the inherited string data.
 */
package com.zenrator.puma.tools.interactive;

public interface InteractiveReceiveEvent
   extends InteractiveEvent
{
   public void setRecvDataAsObject (Object data);
   public Object getRecvDataAsObject ();
}

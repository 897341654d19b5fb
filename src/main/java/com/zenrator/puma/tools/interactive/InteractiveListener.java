/*
 * Callback that receives interactive data events and error events.
 */
package com.zenrator.puma.tools.interactive;

public interface InteractiveListener
{
   public void dataReceived (InteractiveReceiveEvent event);
   public void postError (InteractiveErrorEvent errorEvent);
}

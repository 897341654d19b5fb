/*
 * Event carrying error text, set through setErrorData and read through getEventData.
 */
package com.zenrator.puma.tools.interactive;

public interface InteractiveErrorEvent
   extends InteractiveEvent
{
   public String getEventData ();
   public void setErrorData (String errorData);
}

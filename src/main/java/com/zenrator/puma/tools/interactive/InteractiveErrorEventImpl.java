/*
 * Error event whose getEventData returns the text last passed to setErrorData, or null if none was
 * set.
 */
package com.zenrator.puma.tools.interactive;

public class InteractiveErrorEventImpl implements InteractiveErrorEvent
{

   private String _errorData =
      null;

   public InteractiveErrorEventImpl ()
   {
      super();
   }
   
   public String getEventData ()
   {
      return(_errorData);
   }

   public void setErrorData (String errorData)
   {
      _errorData = errorData;
   }

}

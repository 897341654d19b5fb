/*
 * Receive event with two separate payloads: a string set by setRecvData and returned by
 * getEventData, and an object set and read through the AsObject methods. Setting one leaves the
 * other unchanged.
 */
package com.zenrator.puma.tools.interactive;

public class InteractiveReceiveEventImpl implements InteractiveReceiveEvent
{

   private String _recvData =
      null;
   
   private Object _recvDataAsObject =
      null;

   public InteractiveReceiveEventImpl ()
   {
      super();
   }

   public String getEventData ()
   {
      return(_recvData);
   }

   /**
    * This setter is declared on this class only, not on the interface.
    */
   public void setRecvData (String recvData)
   {
      _recvData = recvData;
   }
   
   public void setRecvDataAsObject (Object data)
   {
      _recvDataAsObject = data;
   }
   
   public Object getRecvDataAsObject ()
   {
      return(_recvDataAsObject);
   }

}

/*
 * Carries one interactive request: an optional ActionRequest plus flags asking for a connection
 * and for a disconnection. The three values are set independently, so both flags can be true at
 * once; the flags start false and the action request starts null.
 */
package com.zenrator.puma.tools.interactive;

import com.zenrator.puma.tools.toolactionrequest.ActionRequest;

public class InteractiveRequest
{
   
   private ActionRequest _actionRequest =
      null;
   
   private boolean _requestConnection =
      false;
   
   private boolean _requestDisconnection =
      false;

   public void setActionRequest (ActionRequest request)
   {
      _actionRequest = request;
   }

   public ActionRequest getActionRequest ()
   {
      return(_actionRequest);
   }

   public void setRequestConnection (boolean connect)
   {
      _requestConnection = connect;
   }

   public boolean requestConnection ()
   {
      return(_requestConnection);
   }

   public void setRequestDisconnection (boolean disconnect)
   {
      _requestDisconnection = disconnect;
   }

   public boolean requestDisconnection ()
   {
      return(_requestDisconnection);
   }

}

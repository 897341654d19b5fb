/*
 * Declares one callback that receives a parsed Udl with its type, sender and time.
 */
package com.zenrator.core;

import com.zenrator.util.udl.Udl;

public interface UdlMessageListener
{
   public void postMessage( int messageType, String sender, long time, Udl udl );
}

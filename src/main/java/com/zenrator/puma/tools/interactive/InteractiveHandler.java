/*
 * Contract for registering and unregistering listeners and for starting or stopping interactive
 * handling, with each call reporting success as a boolean.
 */
package com.zenrator.puma.tools.interactive;

public interface InteractiveHandler
{
   public boolean registerInteracvie (InteractiveListener listener);

   public boolean unRegisterInteracvie (InteractiveListener listener);

   public boolean startInteractive ();

   public boolean stopInteracvie ();
}

/*
 * Base event type whose only member returns the event's data as a string.
 */
package com.zenrator.puma.tools.interactive;

public interface InteractiveEvent
{
   public String getEventData ();
}

/*
 * Empty interface with no members, usable only as a type marker.
 */
package com.zenrator.puma.tools.interactive;

public interface InteractiveSession
{
}

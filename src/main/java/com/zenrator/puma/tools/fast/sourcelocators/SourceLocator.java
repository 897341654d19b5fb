/*
 * Contract for a component run through process() with no arguments, which reports a state and
 * takes config updates.
 */
package com.zenrator.puma.tools.fast.sourcelocators;

import com.zenrator.util.PropertyMap;

public interface SourceLocator
{
   public int state ();
    
   public void process ();

   public void configUpdated (PropertyMap config)
                              throws IllegalArgumentException;
}

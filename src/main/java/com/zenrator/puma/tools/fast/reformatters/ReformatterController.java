/*
 * Contract that turns one input line into a string, reports a state and accepts config updates.
 */
package com.zenrator.puma.tools.fast.reformatters;

import com.zenrator.util.PropertyMap;

public interface ReformatterController
{

   public int state ();

   public String process (String line);

   public void configUpdated (PropertyMap config)
                              throws IllegalArgumentException;


}

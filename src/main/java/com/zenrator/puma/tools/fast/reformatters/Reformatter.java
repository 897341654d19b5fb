/*
 * Contract for a reformatter that lists its regex subpatterns, turns what each pattern number
 * captured into output, handles uncaught lines, takes config updates and an IFastCenter, and
 * reports a state.
 */
package com.zenrator.puma.tools.fast.reformatters;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.PropertyMap;

import java.util.List;

public interface Reformatter
{
   public int state ();

   public String process (int pattern, String[] fields);

   public String process (int pattern, List<String[]> lines);

   public List<ReformatterSubPattern> getSubpatterns ();

   public void configUpdated (PropertyMap config)
                              throws IllegalArgumentException;

   public String handleFailedCatch (String line);

   public boolean setFastCenter (IFastCenter fastCenter);

}

package com.zenrator.puma.tools.fast.reformatters;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.PropertyMap;

/**
 * Base of the reformatters for W3C-style logs: holds the configuration, the state and the tag
 * that starts a field list line.
 */
public abstract class RefW3C extends ReformatterConstants
                             implements Reformatter, CvsVersionInterface
{

   protected PropertyMap _config =
      null;

   protected int _state =
      STATE_READY;

   /**
    * The tag that starts the line naming the fields of the following records.
    */
   protected String _fieldsTag =
      "#Fields:";

   protected IFastCenter _fastCenter =
      null;

   public RefW3C (PropertyMap config)
   {
      _config = config;
   }

   /**
    * Takes a new field list, as given after the fields tag.
    */
   protected abstract boolean resolveNewFieldList (String fieldList);

   public void configUpdated (PropertyMap config)
                              throws IllegalArgumentException
   {
      // Only keeps the new map; nothing is re-read here.
      _config = config;
   }

   /**
    * A line that no sub-pattern caught is handed on unchanged.
    */
   public String handleFailedCatch (String line)
   {
      // Never null, so in a controller that stops at the first non-null answer, no reformatter
      // after this one is asked.
      return(line);
   }

   public boolean setFastCenter (IFastCenter fastCenter)
   {
      _fastCenter = fastCenter;

      // Accepts any center, null included.
      return(true);
   }

}

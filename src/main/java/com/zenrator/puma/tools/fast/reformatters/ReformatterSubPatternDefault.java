/*
 * Plain mutable holder implementing ReformatterSubPattern; each getter returns exactly what its
 * setter last stored.
 */
package com.zenrator.puma.tools.fast.reformatters;

public class ReformatterSubPatternDefault implements ReformatterSubPattern
{

   /**
    * Numeric fields default to 0, and the regex and vars default to null, until they are set.
    */
   private int _reformatterLocation = 
      0;

   private int[] _vars =
      null;

   private int _type =
      0;

   private String _regex =
      null;

   private int _subpatternNumber =
      0;

   public void setReformatterLocation (int location)
   {
      _reformatterLocation = 
         location;
   }
   
   public int getReformatterLocation ()
   {
      return(_reformatterLocation);
   }

   public int[] getVars ()
   {
      return(_vars);
   }

   public int type ()
   {
      return(_type);
   }

   public String getRegEx ()
   {
      return(_regex);
   }

   public int getSubpatternNumber ()
   {
      return(_subpatternNumber);
   }

   /**
    * Stores the caller's array itself, so changes made to it after this call also change what
    * getVars returns.
    */
   public void setVars (int[] vars)
   {
      _vars = vars;
   }

   public void setType (int type)
   {
      _type = type;
   }

   public void setRegEx (String regEx)
   {
      _regex = regEx;
   }

   public void setSubpatternNumber (int subpatternNumber)
   {
      _subpatternNumber = subpatternNumber;
   }

}

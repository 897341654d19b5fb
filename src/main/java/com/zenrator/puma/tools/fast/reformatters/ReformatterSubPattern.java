package com.zenrator.puma.tools.fast.reformatters;

/**
 * Describes one regex subpattern of a reformatter: its regex, its type code, the number it is
 * reported under, a vars array of group indexes or markers, and a reformatter location.
 */
public interface ReformatterSubPattern
{

   public void setReformatterLocation (int location);

   public int getReformatterLocation ();

   public int[] getVars ();

   public int type ();

   public String getRegEx ();

   public int getSubpatternNumber ();

   public void setVars (int[] vars);

   public void setType (int type);

   public void setRegEx (String regEx);

   public void setSubpatternNumber (int subpatternNumber);

}

/*
 * Holds the settings of one pattern: a regex, an expected count, and four int arrays of subpattern
 * lookups, variables and locations. The setters store the caller's arrays by reference, so later
 * changes to those arrays show through the getters.
 */
package com.zenrator.puma.tools.fast.reformatters;

public class ReformatterPatternSinglePass
{

   // sub-pattern lookups
   private int[] _locationLookups =
      null;
   private int[] _locationLookupsPatterns =
         null;

   // sub-pattern variables and their locations
   private int[] _patternVariables =
      null;
   private int[] _patternLocations =
      null;

   private String _regex =
      null;

   /**
    * Stays 0 until setExpectedCount is called.
    */
   private int _expectedCount =
      0;

   protected void setLocationLookups (int[] lookups)
   {
      _locationLookups = 
         lookups;
   }

   protected void setLocationLookupsPatterns (int[] lookups)
   {
      _locationLookupsPatterns = 
         lookups;
   }

   protected void setPatternVariables (int[] variables)
   {
      _patternVariables = 
         variables;
   }

   protected void setPatternLocations (int[] variables)
   {
      _patternLocations = 
         variables;
   }

   protected int[] getLocationLookups ()
   {
      return(_locationLookups);
   }

   protected int[] getLocationLookupsPatterns ()
   {
      return(_locationLookupsPatterns);
   }


   protected int[] getPatternVariables ()
   {
      return(_patternVariables);
   }

   protected int[] getPatternLocations ()
   {
      return(_patternLocations);
   }

   protected void setRegex (String regex)
   {
      _regex = regex;
   }

   protected String getRegex ()
   {
      return(_regex);
   }

   protected void setExpectedCount (int count)
   {
      _expectedCount = 
         count;
   }

   protected int getExpectedCount ()
   {
      return(_expectedCount);
   }

   // the template location is the first lookup entry
   protected int getTemplateLocation ()
   {

      // Needs setLocationLookups to have been given a non-empty array first; the default null
      // array has no first entry to read.
      return(_locationLookups[0]);

   }

}

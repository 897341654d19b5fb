package com.zenrator.util;

public class StringChecker
{
  public static final String WILDCARD = "*";

  public static final boolean matchString(String origStr, String wildStr, boolean caseSensitive)
  {
    boolean value = false;
    
    // Only the case-insensitive branch lowercases both strings; checkString compares them as
    // given.
    if (!caseSensitive)
    {
      value = checkString(origStr.toLowerCase(),
          wildStr.toLowerCase(), false);
    }
    else
    {
      value = checkString(origStr, wildStr, false);
    }
    
    return value;
  }
  
  /**
   * The wild flag means a wildcard came before, so the next literal may match anywhere. Example:
   * "a*c" matches "abc", because "a" is the prefix and "c" ends the rest.
   */
  private static final boolean checkString(String origStr, String wildStr, boolean wild)
  {
    
    // a leading wildcard accepts any prefix; the rest of the pattern
    // is then matched anywhere in the string
    if (wildStr.startsWith(StringChecker.WILDCARD))
    {
      String subStr = wildStr.substring(StringChecker.WILDCARD.length());
      return checkString(origStr, subStr, true);
    }
    else
    {
      int wildIndex = wildStr.indexOf(StringChecker.WILDCARD);
      if (wildIndex == -1)
      {
        if (wild)
        {
          // A literal after a wildcard must end the string, so "*b" matches "ab" but not "ba".
          return origStr.endsWith(wildStr);
        }
        else
        // no wildcards - so just simply compare
          return origStr.equals(wildStr);
      }
      else
      {
        // has wildcards; so compare the string with the wildcard
        String wildSubStr = wildStr.substring(0, wildIndex);
        // Takes the first occurrence only, so a later occurrence is not tried if the first one
        // fails.
        int origIndex = origStr.indexOf(wildSubStr);
        if (origIndex != -1)
        {
          String newOrigStr = origStr.substring(origIndex + wildSubStr.length());
          String newWildStr = wildStr.substring(wildIndex + StringChecker.WILDCARD.length());
          if (wild || (!wild && origStr.startsWith(wildSubStr)))
          {
            return checkString(newOrigStr, newWildStr, true);
          }
          else
          // prefix does not match
            return false;
        }
        else
          return false;
      }
    }
  }
}

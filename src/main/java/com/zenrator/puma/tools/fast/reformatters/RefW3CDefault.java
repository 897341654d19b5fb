/*
 * Supplies a reformatter with two regex subpatterns, one for lines starting with the inherited
 * _fieldsTag and one catch-all, and turns what they capture into output strings. The constructor
 * reads two settings from the PropertyMap. getSubpatterns tags each pattern with a number, and
 * process switches on that same number, so the PATTERN_NAME constants must agree between the two
 * methods. Fields lines yield null, and caught lines yield their first two captured values joined
 * together.
 */
package com.zenrator.puma.tools.fast.reformatters;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.PropertyMap;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class RefW3CDefault extends RefW3C
                           implements CvsVersionInterface
{

   public static final CvsInfo VERSION =
      new CvsInfo("$Id: RefW3CDefault.java 23861 2011-03-11 01:23:07Z devuser $");

   private static final String MODULE =
      "RefW3CDefault";

   /**
    * Config keys read in the constructor, each with an empty-string default.
    */
   public static final String CONFIG_allAvailableFields =
      "allAvailableFields";

   public static final String CONFIG_currentFields =
      "currentFields";

   /**
    * Subpattern numbers assigned in getSubpatterns and switched on in process.
    */
   public static final int PATTERN_NAME_FIELDS_LINE =
      0;

   public static final int PATTERN_NAME_CATCH_NEW_TOOL_DATA =
      1;

   private String _allAvailabeFields =
      null;

   private String _currentFields =
      null;

   private HashMap<String, Integer> _allAvailabeFieldsMap =
      new HashMap<String, Integer>();

   public RefW3CDefault (PropertyMap config)
   {
      super(config);

      _config = config;

      _allAvailabeFields = config.getProperty(CONFIG_allAvailableFields, "");

      _currentFields = config.getProperty(CONFIG_currentFields, "");

   }

   @Override
   public CvsInfo version()
   {
      return(VERSION);
   }

   @Override
   public String module()
   {
      return(MODULE);
   }

   @Override
   public int state ()
   {
      return(_state);
   }

   @Override
   protected boolean resolveNewFieldList (String fieldList)
   {

      return(true);

   }

   /**
    * The array form always returns an empty string; only the list form produces output.
    */
   @Override
   public String process(int patternNum, String[] fields)
   {
      return(new String(""));
   }

   @Override
   public String process(int patternNum, List<String[]> lines)
   {
      String lineOut =
         new String("");

      // Any pattern number other than the two cases below falls through and returns the empty
      // string.
      switch(patternNum)
      {
         case PATTERN_NAME_FIELDS_LINE:
            // the fields line produces no output here
            return(null);
         case PATTERN_NAME_CATCH_NEW_TOOL_DATA:
            lineOut = handlePATTERN_NAME_DYNAMIC_CATCH(lines);
            break;
      }

      return(lineOut);
   }

   @Override
   public List<ReformatterSubPattern> getSubpatterns ()
   {
      List<ReformatterSubPattern> subpatterns =
         new Vector<ReformatterSubPattern>();

      ReformatterSubPattern subpattern =
         new ReformatterSubPatternDefault();

      // look for "Fields:" pattern
      subpattern.setType(PATTERN_TYPE_TEMPLATE);
      subpattern.setRegEx(_fieldsTag +"(.*)");
      int vars[] = {1};
      subpattern.setVars(vars);
      subpattern.setSubpatternNumber(PATTERN_NAME_FIELDS_LINE);
      subpatterns.add(subpattern);

      // catch-all line pattern
      subpattern = new ReformatterSubPatternDefault();
      subpattern.setType(PATTERN_TYPE_TEMPLATE);
      // This regex matches any text, so the pattern catches every line, fields lines included.
      subpattern.setRegEx("(.*)");
      // The first entry is the negative PATTERN_TYPE_TIME marker, which cannot clash with a regex
      // group index, and it is followed by group 1.
      int[] dlineVars = 
      {
         PATTERN_TYPE_TIME,
         1
      };
      subpattern.setVars(dlineVars);
      subpattern.setSubpatternNumber(PATTERN_NAME_CATCH_NEW_TOOL_DATA);
      subpatterns.add(subpattern);

      return(subpatterns);
   }

   /**
    * Joins the first element of the first two arrays with no separator, so the list needs at least
    * two entries; for example ["a"] and ["b"] give "ab". Entries after the second are ignored.
    */
   private String handlePATTERN_NAME_DYNAMIC_CATCH(List<String[]> lines)
   {
      StringBuilder lineOut =
         new StringBuilder();

      lineOut.append(lines.get(0)[0]);
      lineOut.append(lines.get(1)[0]);

      return(lineOut.toString());
   }

}

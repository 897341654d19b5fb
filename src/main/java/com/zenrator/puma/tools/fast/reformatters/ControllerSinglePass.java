package com.zenrator.puma.tools.fast.reformatters;

import com.zenrator.util.PropertyMap;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Controller that joins the sub-patterns of all its reformatters into one regex, so each line is
 * matched once; the sub-pattern that caught the line decides which reformatter gets its fields.
 * Sub-patterns are tried in the order their reformatters were added.
 */
public class ControllerSinglePass extends ReformatterConstants
                                  implements ReformatterController
{

   /**
    * The regex that stands for "!!TIME!!" in a sub-pattern: a time of day such as 01:23:07.
    */
   private static final String REGEX_TIME =
      "(\\d{1,2}:\\d{2}:\\d{2})";

   private final List<Reformatter> _reformatters =
      new Vector<Reformatter>();

   private final List<ReformatterSubPattern> _subpatterns =
      new Vector<ReformatterSubPattern>();

   private final ReformatterPatternSinglePass _singlePass =
      new ReformatterPatternSinglePass();

   private Pattern _pattern =
      null;

   private int _state =
      STATE_READY;

   public void addReformatter (Reformatter reformatter)
   {
      _reformatters.add(reformatter);
   }

   /**
    * Builds the single regex "(sub0)|(sub1)|..." and, for each sub-pattern, the group that
    * encloses it (location lookups), its reformatter (location lookups patterns), and where its
    * variables start in the shared list of absolute group numbers (pattern locations).
    */
   public void compileReformatters ()
   {
      // Cleared so that compiling again does not add the sub-patterns twice; each sub-pattern
      // records the index of its reformatter.
      _subpatterns.clear();
      for (int r = 0; r < _reformatters.size(); r++)
      {
         for (ReformatterSubPattern subpattern : _reformatters.get(r).getSubpatterns())
         {
            subpattern.setReformatterLocation(r);
            _subpatterns.add(subpattern);
         }
      }

      int count = _subpatterns.size();
      int[] lookups = new int[count];
      int[] lookupsPatterns = new int[count];
      // One slot more than the sub-patterns: sub-pattern i owns vars[locations[i]] up to
      // vars[locations[i + 1]], exclusive.
      int[] locations = new int[count + 1];
      List<Integer> variables = new Vector<Integer>();
      StringBuilder regex = new StringBuilder();
      int group = 0;

      for (int i = 0; i < count; i++)
      {
         ReformatterSubPattern subpattern = _subpatterns.get(i);
         String subRegex = subpattern.getRegEx();
         // Example: if the first sub-pattern is "(a)(b)", it sits in group 1 with its own groups
         // as 2 and 3, and the next outer group is 4.
         int outerGroup = ++group;
         // "!!TIME!!" becomes a group, numbered where it stands among the sub-pattern's groups
         int timeGroup = -1;
         int at = subRegex.indexOf(PATTERN_STRING_REGEX_TIME);
         if (at >= 0)
         {
            // E.g. outer group 4 and one group before the marker give time group 6.
            timeGroup = outerGroup + 1 + countGroups(subRegex.substring(0, at));
            subRegex = subRegex.substring(0, at) + REGEX_TIME
               + subRegex.substring(at + PATTERN_STRING_REGEX_TIME.length());
         }

         if (regex.length() > 0)
         {
            regex.append('|');
         }
         regex.append('(').append(subRegex).append(')');

         lookups[i] = outerGroup;
         lookupsPatterns[i] = subpattern.getReformatterLocation();

         locations[i] = variables.size();
         for (int var : subpattern.getVars())
         {
            if (var == PATTERN_TYPE_TIME)
            {
               variables.add(timeGroup);
            }
            else
            {
               // A variable counts from the outer group, so var 1 is the sub-pattern's first own
               // group.
               variables.add(outerGroup + var);
            }
         }
         group += countGroups(subRegex);
      }
      locations[count] = variables.size();

      int[] vars = new int[variables.size()];
      for (int i = 0; i < vars.length; i++)
      {
         vars[i] = variables.get(i);
      }

      _singlePass.setRegex(regex.toString());
      _singlePass.setExpectedCount(group);
      _singlePass.setLocationLookups(lookups);
      _singlePass.setLocationLookupsPatterns(lookupsPatterns);
      _singlePass.setPatternVariables(vars);
      _singlePass.setPatternLocations(locations);

      // With no sub-patterns there is no regex, and every line goes to handleFailedCatch.
      _pattern = (count > 0) ? Pattern.compile(_singlePass.getRegex()) : null;
   }

   /**
    * Counts the capturing groups that a regex (or the start of one) opens.
    */
   private static int countGroups (String regex)
   {
      int groups = 0;
      for (int c = 0; c < regex.length(); c++)
      {
         // An escaped character is skipped, so "\(" is not counted; a "(" followed by "?" is not
         // counted either.
         if (regex.charAt(c) == '\\')
         {
            c++;
         }
         else if (regex.charAt(c) == '(' && !regex.startsWith("(?", c))
         {
            groups++;
         }
      }
      return(groups);
   }

   public int state ()
   {
      return(_state);
   }

   /**
    * Returns the line as the reformatter of the sub-pattern that caught it makes it, or as the
    * reformatters' handleFailedCatch makes it when none did. The state is the reformatter's
    * state afterwards; above zero, the caller passes the same line again.
    */
   public String process (String line)
   {
      _state = STATE_READY;

      Matcher matcher = (_pattern == null) ? null : _pattern.matcher(line);
      // matches() needs the whole line to fit one alternative.
      if (matcher == null || !matcher.matches())
      {
         for (Reformatter reformatter : _reformatters)
         {
            // Reformatters are asked in the order added; the first non-null answer is returned,
            // and null when all give null.
            String out = reformatter.handleFailedCatch(line);
            if (out != null)
            {
               return(out);
            }
         }
         return(null);
      }

      int[] lookups = _singlePass.getLocationLookups();
      int i = 0;
      // The first alternative whose outer group took part is the one that matched; matches()
      // succeeded, so one exists and the loop stops inside the array.
      while (matcher.group(lookups[i]) == null)
      {
         i++;
      }

      ReformatterSubPattern subpattern = _subpatterns.get(i);
      Reformatter reformatter = _reformatters.get(_singlePass.getLocationLookupsPatterns()[i]);
      int[] vars = _singlePass.getPatternVariables();
      int[] locations = _singlePass.getPatternLocations();

      String[] fields = new String[locations[i + 1] - locations[i]];
      List<String[]> lines = new Vector<String[]>();
      for (int v = 0; v < fields.length; v++)
      {
         int group = vars[locations[i] + v];
         // A time variable without a marker (-1), or an optional group that took no part, gives an
         // empty string.
         fields[v] = (group < 0 || matcher.group(group) == null) ? "" : matcher.group(group);
         lines.add(new String[] { fields[v] });
      }

      String out;
      // Template sub-patterns get each field as a one-element array; the others get the flat field
      // array.
      if (subpattern.type() == PATTERN_TYPE_TEMPLATE)
      {
         out = reformatter.process(subpattern.getSubpatternNumber(), lines);
      }
      else
      {
         out = reformatter.process(subpattern.getSubpatternNumber(), fields);
      }

      _state = reformatter.state();

      return(out);
   }

   public void configUpdated (PropertyMap config)
                              throws IllegalArgumentException
   {
      for (Reformatter reformatter : _reformatters)
      {
         reformatter.configUpdated(config);
      }
   }

}

/*
 * Shared codes for reformatters: four state values and two negative pattern-type markers, kept
 * negative so they stay apart from regex group numbers in a vars array.
 */
package com.zenrator.puma.tools.fast.reformatters;

public class ReformatterConstants
{

   protected static final int STATE_READY =
      0;

   protected static final int STATE_READY_WITH_MEMORY =
      -1;

   protected static final int STATE_RETRY =
      1;

   protected static final int STATE_HAS_DATA_FOR_RETURN =
      2;

   protected static final int PATTERN_TYPE_TEMPLATE =
      -1;

   protected static final int PATTERN_TYPE_TIME =
      -2;

   protected static final String PATTERN_STRING_REGEX_TIME =
      "!!TIME!!";

}

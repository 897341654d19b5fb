/*
 * Sign tests on comparator results, plus first and last element lookup in a list.
 */
package com.zenrator.util;

import java.util.Comparator;
import java.util.List;

public class CompareUtils
{
  public static final int FIRST_LT_SECOND = -1;
  public static final int FIRST_GT_SESCOND = 1;
  public static final int FIRST_EQ_SECOND = 0;

  /**
   * Tests the sign, not the -1 constant, so a comparator result of -5 also counts as less.
   */
  public static final boolean firstLTsecond(int i)
  {
    return i < FIRST_EQ_SECOND;
  }

  public static final <T, U extends T, V extends T> boolean firstLTsecond(Comparator<T> cmp, U obj1, V obj2)
  {
    return CompareUtils.firstLTsecond( cmp.compare( obj1, obj2 ) );
  }

  public static final boolean firstEQsecond(int i)
  {
    return i == FIRST_EQ_SECOND;
  }

  public static final <T, U extends T, V extends T> boolean firstEQsecond(Comparator<T> cmp, U obj1, V obj2)
  {
    return CompareUtils.firstEQsecond( cmp.compare( obj1, obj2 ) );
  }

  public static final boolean firstGTsecond(int i)
  {
    return i > FIRST_EQ_SECOND;
  }

  public static final <T, U extends T, V extends T> boolean firstGTsecond(Comparator<T> cmp, U obj1, V obj2)
  {
    return CompareUtils.firstGTsecond( cmp.compare( obj1, obj2 ) );
  }

  /**
   * Returns the last element, which is the greatest only when the list is sorted ascending; an
   * empty list throws IndexOutOfBoundsException here and in least.
   */
  public static final <T> T greatest( List<T> list )
  {
    return list.get( list.size() - 1 );
  }

  public static final <T> T least( List<T> list )
  {
    return list.get( 0 );
  }

}

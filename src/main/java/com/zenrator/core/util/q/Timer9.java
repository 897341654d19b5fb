package com.zenrator.core.util.q;

import java.util.GregorianCalendar;

class Timer9
{
  /**
   * Current time formatted by Date.toString in the default time zone.
   */
  public String getTime()
  {
    String retval = null;
    GregorianCalendar cal = new GregorianCalendar();
    retval = cal.getTime().toString();
    return retval;
  }
}

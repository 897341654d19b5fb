/*
 * Returns the current local date and time in Date.toString form.
 */
package com.zenrator.core.util.q;

import java.util.GregorianCalendar;

public class Timer
{
  public String getTime()
  {
    GregorianCalendar cal = new GregorianCalendar();
    return cal.getTime().toString();
  }
}

package com.zenrator.util.smac;

/**
 * SmacResponse is a general response data object between the publisher and the SMACrunnable.
 * The format of the data when used in the log file is as follows:
 * [Integer values]:[long data values]:[String values];
 * 
 * The order is the same as the order of data in the respective arrays.
 *
 */
public class SmacResponse
{
  public static final String COLON = ":";
  public static final String SEMICOLON = ";";
  public static final String EMPTY_STRING = "";

  private long[] _longData = null;
  private int[] _intData = null;
  private String[] _stringData = null;

  
  /**
   * Constructor which sets default values for all the data elements of the 
   * SmacResponse.
   * @param sizes the int, long and String array sizes, in that order.
   */
  public SmacResponse(int[] sizes) 
  {
    // A zero size leaves that array null; setting a value of that type then throws
    // NullPointerException.
    if (sizes[0] > 0)
    {
      _intData = new int[sizes[0]];
      for (int i = 0; i < sizes[0]; i++)
          _intData[i] = 0;
    }
    if (sizes[1] > 0)
    {
      _longData = new long[sizes[1]];
      for (int i = 0; i < sizes[1]; i++)
          _longData[i] = 0;
    }
    if (sizes[2] > 0)
    {
      _stringData = new String[sizes[2]];
      for (int i = 0; i < sizes[2]; i++)
          _stringData[i] = EMPTY_STRING;
    }
  }
  

  /**
   * setInt allows for the setting of int value in the SmacResponse at the
   * given location (array row).
   * @param location indicates in which array row the data is to be stored
   * @param data new value for the data
   * @return SmacResponse data object.
   */
  public SmacResponse setInt(int location, int data)
  {
    _intData[location] = data;
    return this;
  }

  /**
   * setLong allows for the setting of long value in the SmacResponse at the
   * given location (array row).
   * @param location indicates in which array row the data is to be stored
   * @param data new value for the data
   * @return SmacResponse data object.
   */
  public SmacResponse setLong(int location, long data)
  {
    _longData[location] = data;
    return this;
  }

  /**
   * setString allows for the setting of String value in the SmacResponse at the
   * given location (array row).
   * @param location indicates in which array row the data is to be stored
   * @param data new value for the data
   * @return SmacResponse data object.
   */
  public SmacResponse setString(int location, String data)
  {
    _stringData[location] = data;
    return this;
  }

  /** Builds the output of data according to the format of the SmacResponse data
   * object.
   * @param builder StringBuilder which is used at a higher level in order to 
   * increase performance.
   */
  public void buildOutput(StringBuilder builder)
  {
    boolean wroteEndingColon = false;
    if (_intData != null)
    {
      for (int i = 0; i < _intData.length; i++)
      {
        builder.append(_intData[i]);
        builder.append(COLON);
        wroteEndingColon = true;
      }
    }
    if (_longData != null)
    {
      for (int i = 0; i < _longData.length; i++)
      {
        builder.append(_longData[i]);
        builder.append(COLON);
        wroteEndingColon = true;
      }
    }
    if (_stringData != null)
    {
      for (int i = 0; i < _stringData.length; i++)
      {
        builder.append(_stringData[i]);
        builder.append(COLON);
        wroteEndingColon = true;
      }
    }
    if (wroteEndingColon)
    {
      // Removes only the trailing colon, for example ints {1,2} and strings {"a"} give "1:2:a;".
      // With no data the output is just ";".
      builder.deleteCharAt(builder.length()-1); //delete last ending colon
    }
    builder.append(SEMICOLON);
  }

  public void reset()
  {
    if (_intData != null)
    {
      for (int i = 0; i < _intData.length; i++)
      {
        _intData[i] = 0;
      }
    }
    if (_longData != null)
    {
      for (int i = 0; i < _longData.length; i++)
      {
        _longData[i] = 0;
      }
    }
    if (_stringData != null)
    {
      for (int i = 0; i < _stringData.length; i++)
      {
        // Strings reset to the empty string rather than null, so buildOutput prints nothing for
        // them instead of "null".
        _stringData[i] = EMPTY_STRING;
      }
    }
  }

  @Override
  public String toString()
  {
    StringBuilder strBld = new StringBuilder();
    buildOutput(strBld);
    return strBld.toString();
  }
  
}

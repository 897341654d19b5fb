package com.zenrator.util.smac;

/**
 * SmacSchema is an instruction for setting up the SmacResponse data object.  
 * The array "intSizeLongSizeStringSize" allows for the dynamic allocation of the arrays
 * within the data object.  The instructions are in the following order:
 * 1:  Integer size - the size of the array which will store the integer data for the application.
 * 2:  Long size - the size of the array which will store the long data for the application.
 * 3:  String size - the size of the array which will store the string data for the application.
 * 
 * The header information should be entered in a colon delimited format and will reflect
 * the order the data is output from the application according to the type.
 */
public class SmacSchema
{
  /**
   * The sizes are in int, long, String order, matching what the SmacResponse constructor reads.
   */
  private int[] _arraySizes = {0,0,0};
  private String _header = "";
  
  /**
   * SmacSchema constructor which allows for dynamic creation of the
   * SmacResponse data object.
   * @param intSizeLongSizeStringSize see the description of the class for details
   *      regarding the usage of this array.
   * @param header the data which will be used to delineate the data.  Each piece
   * of data should be delimited by ':' and the order should reflect the data
   * values in the SmacResponse object.
   */
  public SmacSchema(int[] intSizeLongSizeStringSize, String header)
  {
    // The length is checked but the values are not; negative sizes act like zero in SmacResponse.
    if (intSizeLongSizeStringSize.length != 3)
    {
      throw new IllegalArgumentException("array size incorrect for SmacSchema: " +
              intSizeLongSizeStringSize.length);
    }
    // The caller's array is kept without a copy, so later changes to it alter the sizes given to
    // new containers.
    _arraySizes = intSizeLongSizeStringSize;
    _header = header;
  }

  /**
   * getHeaderInfo provides a helper which allows for the header information
   * to be stored within the SmacSchema.
   * @return info pertaining to the header information for a particular application.
   */
  public String getHeaderInfo()
  {
    return _header;
  }
  
  /**
   * getSizes provides access to the int, long and String array sizes.
   * @return the array of sizes in int, long, String order
   */
  public int[] getSizes()
  {
    return _arraySizes;
  }
}

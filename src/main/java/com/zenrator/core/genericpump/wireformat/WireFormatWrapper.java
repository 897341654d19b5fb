package com.zenrator.core.genericpump.wireformat;

/**
 * WireFormatWrapper provides a tool to store a WireFormat object regardless if
 * its data is currently represented by an Object instance or a byte[] of the
 * serialized object.  Use the setters and getters to transparently provide these
 * conversions as required.
 * <p/>
 *
 * @see WireFormat
 * @see com.zenrator.core.genericpump.wireformat
 */
public class WireFormatWrapper implements WireFormat {

  /** Will be set by setData, null by default.  We can only posess one of the
   * two types of data (raw, typed byte[]) at a time.  This
   * one has primacy over the byte[] one.
   */
  private Object _rawData = null;

  /** Will be set by setBytes, null by default */
  private byte[] _dataAsTypedBytes = null;

  /**
   * Creates an uninitialised instance ready to have data posessed through either setData or
   * setBytes.
   */
  public WireFormatWrapper() {

  }//end WireFormatWrapper constructor

  /**
   * Create a wrapper around the byte[] passed in.  The bytes are expected
   * to be a wire formatted byte[] containing the output of getTypedBytes.
   * After constructing, one may call getData for the actual object.
   *
   * @param data The wire formatted byte[] of the instance to construct
   */
  public WireFormatWrapper(byte[] data) {
    setBytes(data);
  }//end wire format

  /**
   * Create a wrapper around the object passed in.  This object will lazily
   * be converted to bytes when/if getTypedBytes is called.  You can then
   * call getData at any time after instantiation.
   *
   * @param data The instance to wrap and lazily convert when getTypedBytes is called.
   */
  public WireFormatWrapper(Object data) {
    setData(data);
  }

  /**
   * Set the instance of this wrapper's object.  Note that if we already have
   * an object or typed bytes reference set on this wrapper or set as part of
   * construction, the new one will not be set.  This is to prevent lack of
   * certainty about which object instance is currently held by this WireFormatWrapper.
   *
   * @param data the instance to wrap.
   * @return boolean If false, then this wrapper already has an object
   *         or typed bytes reference so this call did nothing.
   */
  public boolean setData(Object data) {
    // Whichever of setData or setBytes succeeds first fixes the content. Later calls return false
    // and change nothing, including a second call to the same setter.
    if ((_rawData != null) || (_dataAsTypedBytes != null)) return false;

    // Passing null leaves the wrapper empty, so a later setter call can still succeed.
    _rawData = data;
    return true;
  }//end setData

  /**
   * Set the typed bytes to represent this wrapper's data.  Note that if we
   * already have an object reference set on this wrapper or set as part of
   * construction, the typed bytes will not be set.  This is to prevent
   * lack of certainty about which object is part of this WireFormatWrapper.
   *
   * @param data the typed bytes to use to initialise this; in wire format
   * @return boolean If false, then this wrapper already has an object
   *         or typed bytes reference so this call did nothing.
   */
  public boolean setBytes(byte[] data) {
    if ((_rawData != null) || (_dataAsTypedBytes != null)) return false;

    // The array is kept by reference, not copied, so later changes by the caller show through.
    _dataAsTypedBytes = data;
    return true;
  }//end setBytes


  /**
   * Retrieve the Object instance currently held by this WireFormatWrapper, creating
   * one from typed bytes if necessary.  Note, once constructed, re-use this object,
   * don't re-call getData to cut down on allocations.
   *
   * @return Object matching either the setData or setBytes given; only the first
   *         of those two calls takes effect.  Will return null if neither method was set.
   */
  public Object getData() {

    if (null == _rawData) {
      if (null == _dataAsTypedBytes) return null;
      // Results are not cached, so each call decodes the bytes again into a new object, or null if
      // the bytes are invalid.
      return WireFormatTransmuter.getData(_dataAsTypedBytes);
    } else {
      // This returns the object as set, even if it has no wire format.
      return _rawData;
    }
  }//end getData

  /**
   * Retrieve this WireFormatWrapper's wire formatted byte[], converting from
   * the raw object as needed.
   *
   * @return byte[] matching an object of this representation.  If neither set data or
   *         set bytes were called, returns null.
   */
  public byte[] getTypedBytes() {
    if (null == _dataAsTypedBytes) {
      if (null == _rawData) return null;
      // Results are not cached, so each call serializes again. It returns null for unsupported
      // types.
      return WireFormatTransmuter.getBytes(_rawData);
    } else {
      return _dataAsTypedBytes;
    }
  }
}//end WireFormatWrapper

package com.zenrator.util.io;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;

/**
 * Defines the interface of a record reformatter.  The object may have
 * state, for example splitting records into pieces over time.
 */
public interface RecordReformatter
{

  /**
   * Possibly reformat a record, returning a new record.  If no work is
   * necessary, the same buffer is returned. The given input is never altered.
   *
   * <p>If the reformatting is split into separate pieces, then the first 
   * {@link #reformat(ByteBuffer)} call should return an empty buffer.  After invoking
   * the return value, either {@link #reformat(ByteBuffer)} can be reinvoked
   * immediately using the same input value or {@link #splitBytes()} can be
   * invoked to work with the extra parts. See {@link #splitBytes()} for
   * more details.
   *
   * @param input is the input buffer to process.
   * @return the possibly reformatted data
   */
  public ByteBuffer reformat(ByteBuffer input);

  /**
   * Possibly reformat a record, returning a new record.  If no work is
   * necessary, the same buffer is returned. Input will not be effected by
   * this operation.
   *
   * <p>If the reformatting is split into separate pieces, then the first 
   * {@link #reformat(CharBuffer)} call should return an empty buffer.  After invoking
   * the return value, either {@link #reformat(CharBuffer)} can be reinvoked 
   * immediately using the same input value or {@link #splitChars()} can be
   * invoked to work with the extra parts.
   *
   * @param input is the input buffer to process.
   * @return the possibly reformatted data
   */
  public CharBuffer reformat(CharBuffer input);

  /**
   * Get the number of splits pending.  This only reflects the number of 
   * elements left after the first value was produced and a call to 
   * reformat is not considered.  After the last element is 
   * retrieved (and only then), the state is reset.  It is okay to reuse 
   * the same {@code RecordReformatter} again.
   * @return the number of splits waiting.
   */
  public int splitCount();

  /**
   * Reset the split count to zero and the state to initial (non-split)
   * state.  This method should be used with caution.  Reserved for error 
   * recovery cases.
   */
  public void splitReset();

  /**
   * Return any extra data values to be merged with the initial record.
   * 
   * <p>If a split count is greater than zero then 
   * this method will return additional records. This method is sensitive 
   * to subsequent calls starting with first operation called on a stream 
   * of data. This means the data must be processed by this call 
   * sequentially.
   * 
   * <p>For example: A sequence of calls would look like reformat(r1),
   * splitBytes(), reformat(r2), splitBytes(), reformat(r3), splitBytes(),
   * reformat(r4), splitBytes()... However, any call to this method regardless
   * of split count (which may be zero) will reset the state to 'clean', 
   * and a call to forcefully dropping all prior incremental calls would
   * need to be appropriate logged.  This implies that this call 
   * removes data from the result of reformat(), and that {@link #reformat(ByteBuffer)} 
   * should allocate a new array for every call.
   * 
   * <p>After the last record is retrieved, then caller should return to the
   * main processing loop and call reformat with real input.
   * 
   * @return a new record or the same record if possible
   */
  public ByteBuffer splitBytes();

  /**
   * Return any extra data values to be merged with the initial record.
   * 
   * <p>If a split count is greater than zero then this object does not 
   * represent the final record. Instead, this method should be called 
   * again. A sequence of calls would look like reformat(r1), splitChars(), 
   * reformat(r2), splitChars(), reformat(r3), splitChars(), reformat(r4),
   * splitChars()... However, any call to this method regardless
   * of split count (which may be zero) will reset the state to 'clean', 
   * and a call to forcefully dropping all prior incremental calls would
   * need to be appropriate logged.  This implies that this call 
   * removes data from the result of reformat(), and that {@link #reformat(CharBuffer)} 
   * should allocate a new array for every call.
   * 
   * @return a new record or the same record if possible
   */
  public CharBuffer splitChars();

  /**
   * Return the encoding of the underlying data.  Do not use this string in any 
   * get instance calls.  It is possible this string contains more information 
   * that the Java library can handle.
   * @return the encoding as a string.
   */
  public String getEncoding();

}

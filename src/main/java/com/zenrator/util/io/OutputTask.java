package com.zenrator.util.io;

import java.io.IOException;

/**
 * This task is used to write information to the given output stream and return the number of bytes written
 *
 * @param <PARAM> is the parameter for the output task... an additional option for parameter passing.  Can be any
 *                type the implementation needs.
 */
public interface OutputTask<PARAM>
{
  /**
   * Operate on an OutputStream by writing to it, and return a count of the number of bytes written.
   *
   * @param param is an additional parameter object for generics based parameter passing
   * @return the number of bytes actually written
   * @throws IOException if an issue occurs during output
   */
  public long output(PARAM param) throws IOException;

}

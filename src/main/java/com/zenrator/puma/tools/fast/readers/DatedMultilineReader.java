/*
 * Builds a reader that hands BufferedReader one LogFileFactory, shared by all instances and taken
 * from a DatedMultilineLogFile.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.DatedMultilineLogFile;
import com.zenrator.puma.util.LogFileFactory;

public class DatedMultilineReader
  extends BufferedReader
{
  private static final LogFileFactory _factory =
    new DatedMultilineLogFile().getFactory();

  public DatedMultilineReader()
  {
    super( _factory );
  }
}

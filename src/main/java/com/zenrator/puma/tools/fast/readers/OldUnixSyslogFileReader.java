/*
 * Reads old-style Unix syslog files by handing FastFileReader the log-file factory from
 * OldUnixSyslogLogFile.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.puma.util.OldUnixSyslogLogFile;

public class OldUnixSyslogFileReader extends FastFileReader {

  private static final LogFileFactory _factory = new OldUnixSyslogLogFile().getFactory();

  public OldUnixSyslogFileReader() {
    super(_factory);
  }
}

/*
 * Builds a CircularLogFile from a reader configuration, then gives it the IFastCenter that its
 * read methods use to post I/O errors.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

class CircularLogFileFactory implements LogFileFactory {
  public LogFile getInstance(IFastCenter fastcenter, Udl configuration) throws IOException, IllegalArgumentException {
    CircularLogFile f = new CircularLogFile(configuration);
    
    f.setFastCenter(fastcenter);

    return f;
  }
}

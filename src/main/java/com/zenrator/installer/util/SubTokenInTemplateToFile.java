package com.zenrator.installer.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Reads a template, replaces all instances of a token and writes it out as
 * the specified file
 */
public class SubTokenInTemplateToFile {
  /**
   * Substitutes a String for a token (matchString)
   * @param installRoot String
   * @param matchString String
   * @param fromTemplate String
   * @param toFile String
   * @return boolean
   * @throws IOException
   */
  public boolean createFile( String installRoot, String matchString, String fromTemplate,
                             String toFile) throws IOException {
    // Output lines always end in "\n", whatever line ending the template used.
    final String newLine = "\n";
    String _installRoot;
    boolean status = false;

    /* Remove back slash at the end if it exists */
    if (installRoot.endsWith("\\")) {
      // Only one trailing backslash is removed; "C:\dir\\" becomes "C:\dir\".
      _installRoot = installRoot.substring(0, installRoot.lastIndexOf('\\'));
    }
    else {
      _installRoot = installRoot;
    }

    /* Make sure there is a template file */
    File f = new File(fromTemplate);
    if (f.exists() == false) {
      throw new IOException("Template file does not exist:" + fromTemplate);
    }

    /* Verify that the parent directory of the file to be written exists */
    File t = new File(toFile);
    // getParent returns null for a bare file name, and new File(null) then throws
    // NullPointerException, so toFile needs a directory part.
    File d = new File(t.getParent());
    if (d.exists() == false) {
      throw new IOException("toFile directory does not exist:" + t.getParent());
    }
    try {
      BufferedReader br = new BufferedReader(new FileReader(fromTemplate));
      try {
        /* Read and write each line performing the token replacement */
        BufferedWriter bw = new BufferedWriter(new FileWriter(toFile));
        try {
          String line, replLine;
          while ( (line = br.readLine()) != null) {
            // String.replace matches matchString literally, not as a regex, and replaces every
            // occurrence on the line.
            replLine = line.replace(matchString, _installRoot);
            bw.write(replLine);
            bw.write(newLine);
          }
        }
        finally {
          /* Force close the buffered writer */
          try {
            // Closing the writer flushes the buffer; a close failure is swallowed, so a partly
            // written file can still give true.
            bw.close();
          }
          catch (Exception e) {
          }
        }
      }
      finally {
        br.close();
      }
      /* Indicate success to the caller */
      status = true;
    }
    catch (FileNotFoundException fnfe) {
      // failure is reported through the return value
    }
    catch (IOException ioe) {
      // failure is reported through the return value
    }

    return status;
  }
}

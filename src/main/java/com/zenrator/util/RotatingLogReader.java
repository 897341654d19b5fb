package com.zenrator.util;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Properties;

/**
 * <p>Class to read lines from a log file that rotates.  It maintains an open file and watches for
 * changes in the file system to handle file truncation.
 * 
 */

public class RotatingLogReader implements LogReader
{
   /**
    * A line-length estimate, used only as the step size when scanning backwards in
    * readLineBackwards.
    */
   public final int TYPICAL_LINE_LENGTH = 60;

   private RandomAccessFile _readFile = null;
   private long _fileTime = 0L;
   private FileDescriptor _fileDescr = null;
   private File _file = null;
   private String _fileName = null;
   /**
    * The file system's identity of the open file (the inode on Unix), to tell when another file has
    * taken its name. It is null where the file system has none.
    */
   private Object _fileKey = null;
   private DateFormat _dateFormat = null;
   private String _dateFormatName = null;
   private Date _lastDate = null;
   /**
    * This is the byte position where the next readLine starts. It is saved into the bound
    * Properties as "currentOffset" so that reading can resume later.
    */
   private long _lastOffset = 0L;
   /**
    * This is the file length seen at the last read or check. seekToEnd jumps here, and isModified
    * compares against it.
    */
   private long _lastSize = 0L;

   private boolean _opt_continue = false;
   private String _opt_continueString = null;
   private String _opt_continueRegex = null;
   private File _xtr_offsetFile = null;
   private Properties _opt_properties = null;
   private String _opt_propPrefix = null;

   private boolean _opt_closeOnRead = false;

   public RotatingLogReader(String filename)
   throws FileNotFoundException, IOException
   {
      this(new File(filename), null);
   }

   public RotatingLogReader(File file)
   throws FileNotFoundException, IOException
   {
      this(file, null);
   }

   public RotatingLogReader(String filename, DateFormat dateFormat)
   throws FileNotFoundException, IOException
   {
      this(new File(filename), dateFormat);
   }

   public RotatingLogReader(File file, DateFormat dateFormat)
   throws FileNotFoundException, IOException
   {
      // openFile with reset true starts at offset 0 with no known timestamp, so the first
      // checkChange always reports a change.
      openFile(file, true);
      _dateFormat = dateFormat;
      if (dateFormat != null)
         _dateFormatName = "custom:"+dateFormat.toString();
   }

   public boolean isMultiline()
   {
      return _opt_continue;
   }

   public void stopMultiline()
   {
      _opt_continue = false;
   }

   public void setContinueOnDate()
   {
      _opt_continue = true;
      _opt_continueRegex = null;
      _opt_continueString = null;
   }

   public boolean getContinueOnDate()
   {
      if ( _opt_continueRegex != null )
         return false;
      if ( _opt_continueString != null )
         return false;
      return _opt_continue;
   }

   public void setContinueOnRegex(String regex)
   {
   }

   public String getContinueOnRegex()
   {
      return null;
   }

   public void setContinueOnMatch(String matchString)
   {
      if (matchString != null)
      {
         _opt_continue = true;
         _opt_continueString = matchString;
         _opt_continueRegex = null;
      }
   }

   public String getContinueOnMatch()
   {
      return _opt_continueString;
   }

   public void setDateFormat(DateFormat dateFormat, String name)
   {
      _dateFormat = dateFormat;
      _dateFormatName = name;
   }

   public String getDateFormatName()
   {
      return _dateFormatName;
   }

   public String getFileName()
   {
      return _fileName;
   }

   public void setProperties(String propertyId, Properties properties)
   {
      // Any pending state goes out to the old Properties before switching. The new Properties is
      // then read back, which overwrites the offset, size and date.
      setAllProperties();     // Get and Set associate a Properties with a LogReader
      if (propertyId == null)
         propertyId = "";
      _opt_properties = properties;
      _opt_propPrefix = propertyId;
      getAllProperties();
   }

   public String getPropertyId()
   {
      return _opt_propPrefix;
   }

   public Properties getProperties()
   {
      return _opt_properties;
   }

   public void setCloseOnRead(boolean close)
   {
      _opt_closeOnRead = close;
   }

   public boolean getCloseOnRead()
   {
      return _opt_closeOnRead;
   }

   /**
    * Reads a line from the file. The way it works is as follows: 
    * <ul>
    * <li>Start file position at <code>_lastOffset</code></li>
    * <li>Read the first line after '_lastOffset'.  If found, try to parse it to find the date.  If CR/LF is immediately after
    *     <code>_lastOffset</code>, skip past it.</li>
    * <li>If date is found, extract it, and then start sifting through the lines to find
    *     lines that continue belonging to previous entry.  If this entry is found, stay in 
    *     find-unparsed-lines mode.  If not, add the final line to the rest of the lines and 
    *     that's the entry.</li>
    * <li>If the date is not parsable, find the line by the last read date, or without a
    *     date format read backwards for a whole line.  If no line is found, seek to the
    *     end of the file.</li>
    * <li>Once date is found we read lines until we find a line that does not start
    *     with a date.  Every line except the last one read is returned.</li>
    * </ul>
    * @return One line (including LF) from the logfile.
    */
   @Override
   public synchronized String readLine()
   throws ParseException, IOException
   {
      if (_opt_closeOnRead)
      {
         // In close-on-read mode the previous read closed the file, so it is reopened by name. No
         // reset happens, so the saved offset is kept.
         openFile(new File(_fileName), false);
      }
      else
      {
         // If the file at the name is no longer the open one, the file was replaced. Reading
         // restarts at offset 0 of the new file.
         if (isReplaced())
            openFile(new File(_fileName), true);
      }

      // check for file truncation or end of file
      if (_lastOffset == _readFile.length())
      {
         // Nothing new has been written. The offset, size and timestamp are refreshed, and null
         // means no line yet.
         cleanupRead(_lastOffset);
         return null;
      }
      else if (_lastOffset > _readFile.length())
      {
         // Try to find the new seek offset by date.  This works when the log rotates a complete log.
         // It does not work so well when log truncates the growing log file.
         _lastOffset = findOffsetByDate(_lastDate);
      }

      // remember where we started
      long offset = _readFile.getFilePointer();
      // The current pointer is kept above in offset so that a backwards scan can start from where
      // the last read left the file.
      _readFile.seek(_lastOffset);

      String buffer = _readFile.readLine();
      // skip over CRLF
      if (buffer == null || buffer.length() == 0)
         buffer = _readFile.readLine();

      // It's possible that this line is a date.  If so, start processing forward
      if (buffer == null || buffer.length() == 0)  
      {
         // reached EOF while reading -- set up for next read
         cleanupRead(-1L);
         return null;
      }
      else
      {
         try
         {
            // Without a date format, parseDate returns null and does not throw, so _lastDate
            // becomes null and the line is taken as is.
            _lastDate = parseDate(buffer);
         }
         catch (ParseException pe)
         {
            if (_dateFormat == null)
            {
               // read backwards from the start position for a whole line
               buffer = readLineBackwards(offset);
               if (buffer == null)
               {
                  seekToEnd();
                  return null;
               }
               try
               {
                  _lastDate = parseDate(buffer);
               }
               catch (ParseException pe2)
               {
                  // Even a whole line fails to parse, so date-based seeking is switched off from
                  // here on. The name is prefixed so the failure shows up in getDateFormatName.
                  _lastDate = null;
                  _dateFormat = null;
                  _dateFormatName = "Error: "+_dateFormatName;
               }
            }
            else
            {
               // Even though we already tried to parse this line for a date, 
               // sift backwards to find one.
               long back = _readFile.getFilePointer();
               // This is a full scan from the start of the file for the first line dated at or
               // after _lastDate.
               offset = findOffsetByDate(_lastDate);
               // if we backup, it's important we read up to back again so we are not reading lines twice.
               if (offset < _lastOffset)
               {
                  // The found offset is earlier than where the read began. Setting the offset to
                  // back keeps the lines in between from being returned a second time.
                  cleanupRead(back);
                  return buffer+'\n';
               }
               // need to re-seek because we may have moved and peeked.
               _readFile.seek(offset);
               buffer = _readFile.readLine();
               if (buffer == null)
               {
                  cleanupRead(offset);
                  return null;
               }
            }
         }

         String out = "";
         while (true)
         {
            // RandomAccessFile.readLine strips the terminator, so one LF is put back on each line.
            out +=buffer+'\n';
            offset = _readFile.getFilePointer();
            buffer = _readFile.readLine();
            // In single-line mode one line is one entry, and the loop stops after the first line.
            if (buffer == null || _opt_continue == false)
               break;
            boolean continu = true;
            if (_opt_continueString != null) 
            {
               continu = buffer.startsWith(_opt_continueString);
            }
            else if (_opt_continueRegex != null)
            {
               // matching by regex is not supported
               continu = false;
            }
            else
            {
               try 
               {
                  if (_dateFormat == null)
                     continu = false;
                  else
                     continu = _lastDate != null && _lastDate.equals(parseDate(buffer));
               }
               catch (ParseException pe) 
               {
                  continu = false;
               }
            }
            if (!continu)
            {
               // The offset is set back to the start of the line that broke continuation, so the
               // next call returns that line first.
               cleanupRead(offset);
               return out;
            }
         }

         // accumulated to return and we have read until EOF 
         cleanupRead(offset);
         return out;
      }
   }

   @Override
   public void rewind()
   {
      _lastOffset = 0L;
      setAllProperties();
   }

   @Override
   public void seekToEnd()
   {
      // This goes to the size seen at the last check, which is not necessarily the current length
      // of the file.
      _lastOffset = _lastSize;
      setAllProperties();
   }

   public void seekToDate(Date d)
   {
      try
      {
         _lastOffset = findOffsetByDate(d);
         setAllProperties();
      }
      catch (IOException ioe)
      {
         ;
      }
   }

   public Date lastReadDate()
   {
      if (_lastDate == null)
         return null;
      // A copy is returned so callers cannot change the reader's date.
      return (Date) _lastDate.clone();
   }

   @Override
   public boolean isModified()
   {
      // caution: we cannot do any operations that check the file descriptor because
      // it may fail if the file has been closed and rebuilt.  for example,
      // during cleanup we use this function to see if we should re 'tail the log' if the
      // file was just rotated.
      if (_fileTime != _file.lastModified())
         return true;
      // The size is compared as well as the timestamp, because a rewrite within the timestamp's
      // resolution still changes the length.
      return (_lastSize != _file.length());
   }

   @Override
   public boolean isFinishedReading()
   {
      return (_lastOffset == _file.length());
   }

   @Override
   public void close()
   throws IOException
   {
      cleanupRead(_lastOffset);
      _readFile.close();
   }

   public boolean checkChange(PrintStream debug, boolean update)
   throws FileNotFoundException
   {
      boolean change = false;
      try
      {
         if (!_opt_closeOnRead)
         {
            if (!_fileDescr.valid())
            {
               if (debug != null)
                  debug.println("FD "+_fileDescr+" is not valid.");
               change = true;
            }
            // The descriptor is compared by identity. It differs once the reader has reopened the
            // file.
            if (_fileDescr != _readFile.getFD())
            {
               if (debug != null)
                  debug.println("FD change "+_fileDescr+" -> "+_readFile.getFD());
               if (update)
                  _fileDescr = _readFile.getFD();
               change = true;
            }
         }

         // make sure filename still exists.  it might have a timestamp
         // on it or get rotated in some way.
         if (!_file.exists())
         {
            if (debug != null)
               debug.println("File "+_file+" doesn't exist.");
            change = true;
         }

         // make sure the file at the name is still the open one. the old file may have gotten
         // deleted or renamed in some way and a new one made under the name.
         // by keeping track of this we can tell if the file was renamed while we are reading
         // from it.
         if (isReplaced())
         {
            if (debug != null)
               debug.println("File replaced "+_fileName);
            // This reopens with reset, so reading restarts at offset 0 of the file now at the
            // name.
            if (update)
               openFile(new File(_fileName), true);
            change = true;
         }

         // an unreadable file is reopened when updating
         if (!_file.canRead())
         {
            if (debug != null)
               debug.println("Can't read from file.");
            if (update)
               openFile(new File(_fileName), true);
            change = true;
         }

         if (isModified())
         {
            if (debug != null)
               debug.println("File mod "+_file.lastModified()+" size "+_file.length());
            if (update)
            {
               // The timestamp and size are accepted only when updating, so a check without update
               // keeps reporting the same change.
               _fileTime = _file.lastModified();
               _lastSize = _file.length();
            }
            change = true;
         }
      }
      catch (IOException ioe)
      {
         if (debug != null)
         {
            ioe.printStackTrace(debug);
            debug.println("Rebuilding file ");
         }
         // If the file can't be reopened, the error is swallowed and a change is still reported.
         // The next call tries again.
         try
         {
            if (update)
               openFile(new File(_fileName), true);
         }
         catch (IOException ioe2) 
         { 
            ;
         }
         change = true;
      }
      return change;
   }

   /** read a line backwards from the given position
    * return null if your goal was not accomplished
    */
   private String readLineBackwards(long offset)
   throws IOException
   {
      String buffer;
      byte[] byteBuffer = new byte[TYPICAL_LINE_LENGTH];
      while (true)
      {
         // start from the end of a typical line length and look for a whole line
         offset -= TYPICAL_LINE_LENGTH;
         if (offset < 0)
         {
            // reached the start of the file: use its first line.
            offset = 0;
            _readFile.seek(0L);
            buffer = _readFile.readLine();
            break;
         }
         _readFile.seek(offset);
         // A short read near the end of the file leaves stale bytes from the earlier chunk in the
         // buffer.
         _readFile.read(byteBuffer, 0, TYPICAL_LINE_LENGTH);
         buffer = new String(byteBuffer);
         if (buffer.indexOf("\n") < 0)
            buffer = null;
         else
         {
            // read the line that follows the newline.
            _readFile.seek(offset + buffer.indexOf("\n")+1);
            buffer = _readFile.readLine();
         }
         if (buffer != null)
            break;
      } 
      return buffer;
   }

   /** true when the file now at the name is not the open one, as after a rotation */
   private boolean isReplaced()
   {
      try
      {
         Object key = Files.readAttributes(_file.toPath(), BasicFileAttributes.class).fileKey();
         return key != null && !key.equals(_fileKey);
      }
      catch (IOException ioe)
      {
         // nothing at the name yet: reading goes on in the open file
         return false;
      }
   }

   /** updates last position, size and timestamp */
   private void cleanupRead(long seekPos)
   throws IOException
   {
      if (seekPos < 0)
         seekPos = _readFile.getFilePointer();

      _lastOffset = seekPos;
      _lastSize = _file.length();
      _fileTime = _file.lastModified();

      setAllProperties();
      // The offset is saved before closing, because the next readLine reopens the file and seeks
      // back to it.
      if (_opt_closeOnRead)
         closeFile();
   }

   private Date parseDate(String buffer)
   throws ParseException
   {
      if (buffer == null)
         return null;
      if (_dateFormat == null)
         return null;
      return _dateFormat.parse(buffer);
   }

   /**
    * Find the the file seek offset such that the log line matching
    * the date is the first one returned when readLine() is called
    * 
    * @return seek position at the start of the date line or end of <code>file</code>
    * if the date is not found.
    * @throws IOException
    */
   private long findOffsetByDate(Date date)
   throws IOException
   {
      long offset = 0;
      boolean continu; 
      _readFile.seek(offset);
      if (_dateFormat != null && date != null)
      {
         String buffer = _readFile.readLine();
         if (buffer == null)
            return offset;

         try 
         { 
            // the date precedes the first line: start from the beginning.
            if (date.before(parseDate(buffer)))
               return offset;
         } 
         catch (ParseException pe)
         { 
            return offset;
         }

         do
         {
            // The start of each line is recorded before it is read, so the result points at the
            // first line not strictly after the date.
            offset = _readFile.getFilePointer();
            buffer = _readFile.readLine();
            if (buffer == null)
               return _readFile.length();

            try 
            {
               if (_dateFormat == null)
                  continu = false;
               else
                  continu = date.after(parseDate(buffer));
            } 
            catch (ParseException pe) 
            {
               continu = false;
            }
         } while (continu);
      }
      return offset;
   }

   private void openFile(File file, boolean reset)
   throws FileNotFoundException, IOException
   {
      _file = file;
      _fileName = file.getAbsolutePath();
      RandomAccessFile readFile = new RandomAccessFile(file,"r");
      // A file opened before is closed, so a reopen after a rotation does not keep the old one open.
      if (_readFile != null)
         _readFile.close();
      _readFile = readFile;
      _fileDescr = _readFile.getFD();
      _fileKey = Files.readAttributes(file.toPath(), BasicFileAttributes.class).fileKey();
      _lastSize = _readFile.length();
      if (reset)
      {
         _fileTime = 0;
         // A saved offset is cleared only when reset is requested. Close-on-read reopening keeps
         // its position.
         _lastOffset = 0;
      }
   }

   private void closeFile()
   throws IOException
   {
      _readFile.close();
   }

   private void setAllProperties()
   {
      if (_opt_properties == null)
         return;

      if (_opt_propPrefix == null)
         _opt_propPrefix = "";

      // lastDate is written only once a date is known. The date is stored as epoch milliseconds.
      if (_lastDate != null)
         _opt_properties.setProperty(_opt_propPrefix+"lastDate", Long.toString(_lastDate.getTime()));
      _opt_properties.setProperty(_opt_propPrefix+"currentOffset", Long.toString(_lastOffset));
      _opt_properties.setProperty(_opt_propPrefix+"currentSize",Long.toString(_lastSize));
   }

   private void getAllProperties()
   {
      String value;
      // A key that is missing or malformed leaves the current field unchanged. Parsing null throws
      // NumberFormatException, which is caught here.
      try { value = _opt_properties.getProperty(_opt_propPrefix+"currentSize"); _lastSize = Long.parseLong(value); }
      catch (NullPointerException npe) { ; }
      catch (NumberFormatException pe) { ; }
      try { value = _opt_properties.getProperty(_opt_propPrefix+"currentOffset"); _lastOffset = Long.parseLong(value); }
      catch (NullPointerException npe) { ; }
      catch (NumberFormatException pe) { ; }
      try { value = _opt_properties.getProperty(_opt_propPrefix+"lastDate"); _lastDate = new Date(Long.parseLong(value)); }
      catch (NullPointerException npe) { _lastDate = new Date(); }
      catch (NumberFormatException pe) { _lastDate = new Date(); }
   }

}

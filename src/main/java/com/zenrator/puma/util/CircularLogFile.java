package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CircularLogFile extends SimpleLogFile {
  public static final CircularLogFileFactory _factory = new CircularLogFileFactory();
  public static final String module = "CircularLogFile";

  public static final String CONFIG_STARTPATTERN = "startPattern";
  public static final String CONFIG_LASTLOGLINE ="lastLogLine";
  public static final String CONFIG_LOGLOCATION = "logLocation";
  public static final String CONFIG_LASTMODIFIED = "lastModified";
  public static final String CONFIG_LOGSTARTPOINT = "logStartPoint";
  public static final String CONFIG_CHARSET = "charSet";
  public static final String CONFIG_READDELAY = "readDelay";

  public static final int STATE_START = 0;
  public static final int STATE_INLINE = 10;
  public static final int STATE_INLINE_MID = 12;
  public static final int STATE_INLINE_EOF = 14;
  public static final int STATE_INLINE_RWD = 16;
  public static final int STATE_SNDLINE = 20;
  public static final int STATE_SNDLINE_NXT = 25;
  public static final int STATE_RWND_EOF = 30;

  private Pattern pEntry = Pattern.compile("\".*");
  private Pattern pLastLine = Pattern.compile("\\[.*");
  private String sCurLine;
  private String sNxtLine = "";
  private int startPoint= -1;
  private String charSet = "UTF-16LE";
  private int readDelay = 200;
  private int state = STATE_START;

  /** Used for posting errors. */
  protected IFastCenter fastcenter;

  /**
   * Default constructor.
   */
  public CircularLogFile(){
  }


  /**
   * Sets the internal {@link IFastCenter} reference.
   */
  @Override
  public boolean setFastCenter(IFastCenter fastcenter) {
    this.fastcenter = fastcenter;
    return false;
  }

  /**
   * @param configuration the reader configuration
   *
   * @throws IOException upon problems with initializing the file
   */
  public CircularLogFile(Udl configuration) throws IllegalArgumentException, IOException {
    super(configuration);

    Udl u = configuration.getAttribute(CONFIG_LOGSTARTPOINT);
    startPoint = (u == null)? -1 : u.getDataAsInt();

    u = configuration.getAttribute(CONFIG_STARTPATTERN);
    String s = (u == null)? "\".*" : u.getDataAsString();
    pEntry = Pattern.compile(s);

    u = configuration.getAttribute(CONFIG_LASTLOGLINE);
    s = (u == null)? "\\[.*" : u.getDataAsString();
    pLastLine = Pattern.compile(s);

    u = configuration.getAttribute(CONFIG_CHARSET);
    charSet = (u == null)? "UTF-16LE" : u.getDataAsString();

    u = configuration.getAttribute(CONFIG_READDELAY);
    readDelay = (u == null)? 200 : u.getDataAsInt();
  }


  public CircularLogFile(File logfile) throws IOException {
    super(logfile);

  }

  /**
   * Reads a complete log entry, sends it to the data handler and returns
   * it trimmed.
   */
  @Override
  public String readLine() {
    StringBuilder retVal = new StringBuilder();

    try{
    	if(startPoint == -1){
    		startPoint = 0;
        findEndOfLogEntries();
      }
    	boolean finished = false;

      while(!finished){
        finished = false;

        switch(state){
          case STATE_START:
            sCurLine = getLogLine();
            if(sCurLine == null){
              state = STATE_RWND_EOF;
              break;
            }
            if(super.getPosition() == _readFile.length()){
              state = STATE_RWND_EOF;
              break;
            }
            Matcher m = pEntry.matcher(sCurLine);
            if(m.find()){
              retVal.setLength(0);
              retVal.append(sCurLine);
              state = STATE_INLINE;
              break;
            }
            Matcher t = pLastLine.matcher(sCurLine);
            if(t.find()){
              backUpToStartOfLine(sCurLine);
              state = STATE_SNDLINE;
            }
            break;

          case STATE_INLINE:
            while((sCurLine = getLogLine()) != null){
              m = pEntry.matcher(sCurLine);
              if(m.find()){
                sNxtLine = sCurLine;
                state  = STATE_SNDLINE_NXT;
                break;
              }
              t = pLastLine.matcher(sCurLine);
              if(t.find()){
                backUpToStartOfLine(sCurLine);
                state  = STATE_SNDLINE;
                break;
              }
              if(sCurLine.length() > 0 && _offset >= (_readFile.length() - 20)){
                state = STATE_INLINE_RWD;
                break;
              }
              if(sCurLine.length() > 0)
                retVal.append("\t" + sCurLine);
            }
            if(sCurLine == null)
              state = STATE_INLINE_EOF;
            break;

          case STATE_INLINE_MID:
            retVal.append(sNxtLine);
            sNxtLine = "";
            state = STATE_INLINE;
            break;

          case STATE_INLINE_EOF:
            state = STATE_INLINE;
            finished = true;
            break;

          case STATE_INLINE_RWD:
            super.rewind();
            state = STATE_INLINE;
            break;

          case STATE_SNDLINE:
            state = STATE_START;
            finished = true;
            break;

          case STATE_SNDLINE_NXT:
            state = STATE_INLINE_MID;
            finished = true;
            break;

          case STATE_RWND_EOF:
            super.rewind();
            state = STATE_START;
            break;
        }
      }
    }catch(IOException e){
      Log.err(this,e);
      fastcenter.postError(module,e.getMessage(),e,false);
    }

    if(retVal.length() > 0){
      _dataHandler.send(retVal.toString());
      if(Log.test(this, 8))
        Log.mode_debug(this, "Data: "+retVal.toString());
    }
    
    return retVal.length() > 0? retVal.toString().trim() : null;
  }

  protected void backUpToStartOfLine(String line){
	_offset -= (2 * line.length() + 4);
  }


  protected String getLogLine()  throws IOException{
    String line = null;
    String temp = null;

    try {
      Thread.sleep(readDelay);
			if((temp = internalReadLine()) == null){
        return temp;
      }
      line = temp.toString();
    } catch (IOException e) {
      Log.err(this,e);
      fastcenter.postError(module, e.getMessage(), e, false);
    } catch (InterruptedException e) {
    	//do nothing
    }

    // nothing was read
    if (line == null) {
      return null;
    }

    ByteBuffer bb = Charset.forName(charSet).encode(CharBuffer.wrap(line));

    StringBuilder sb = new StringBuilder(line.length());
    for(int i = 0; i < bb.limit(); i++){
      char ch = (char)bb.get(i);
      if(ch != '\u0000' && ch != '\t' && ch < 128) sb.append(ch);
    }

    return sb.toString().trim();
  }


  public void findEndOfLogEntries(){
    int timesToTry = 1000;

    _offset = 0L;
    try{
      do{
        if((sCurLine = getLogLine()) != null){
          Matcher t = pLastLine.matcher(sCurLine);
          if(t.find()){
          	backUpToStartOfLine(sCurLine);
          	return;
          }
        }
      }while(--timesToTry > 0);
      _offset = 0L;
    }catch(IOException e){
      Log.err(this,e);
      fastcenter.postError(module, e.getMessage(), e, false);
    }
  }

  /**
   * Attempt to open file, report on failures.
   */
  protected String internalReadLine() throws IOException {
    _length = _file.length();

    // in case the log rolls while scanning
    if (isFinishedReading() && fixMovedFile()) rewind();

    // in case the file was truncated
    fixShrunkFile();

    /* Directories can't be read */
    if ( _file.isDirectory())
      return null;

    /* Check if the file can be read */
    if (!_file.canRead())
      return null; // On access problems

    RandomAccessFile readFile = _readFile;

    if (readFile == null) {
      _readFile = readFile = new RandomAccessFile(_file,"r");
    }
    readFile.seek(_offset);

    // Attempt to read the line
    String buffer = null;

    buffer = rawReadLine();

    while (buffer==null||buffer.length()==0){
      buffer = rawReadLine();
      if (buffer==null)break;
    }

    setState(readFile.getFilePointer());

    return buffer;
  }
  protected void sendBytesToDataHandler( final DataHandler datahandler, final ByteBuffer raw ) {
    //do nothing
  }

  /**
   * Handle case of file move to avoid reopen if not necessary.
   *
   * @see #hasMoved
   */
  private final boolean fixMovedFile() throws IOException {
    RandomAccessFile readFile = _readFile;

    if ( hasMoved() ) {
      Log.info(this, new String[] {_file.getName(), " - Log moved, reopening and rewinding."});
      _file = new File(_name);
      if (readFile!=null)
        readFile.close();
      readFile = _readFile = null;
    }

    /* Close the file if it is gone, otherwise open it if needed */
    if (!_file.exists()) {
      if (readFile!=null) {
        readFile.close();
        _readFile = null;
        return true;
      }

      _readFile = null;
      return false;
    } else if (readFile==null) {
      _readFile = new RandomAccessFile(_file,"r");
      return true;
    }

    return false;
  }
}

package com.zenrator.core.communications.common.legacy.datatransfer;

import com.zenrator.core.communications.common.ComModule;
import com.zenrator.core.communications.common.MessageListener;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.core.ThreadCenter;
import com.zenrator.util.logging.Log;
import com.zenrator.util.reflect.FieldMap;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Peer that sends or receives a single file in packets, tracking the
 * acknowledged packets in a zmap.
 */
@SuppressWarnings("serial")
public class DataPeerImpl extends FieldMap implements MessageListener, DataPeer, TransferPeer, Runnable, CvsVersionInterface {
   /**  the resource bundle to get names from */
   private static final ResourceBundle res = ResourceBundle.getBundle(Res.class.getName());   
   public static final CvsInfo VERSION = new CvsInfo("$Id: DataPeerImpl.java 24758 2011-09-28 16:36:32Z devuser $");
   public CvsInfo version() { return VERSION; }
   
   // constants
  
   /**
    * a short handy constant that defines the default packet size. 
    */
   public static final int DEFAULT_PACKET_SIZE = 4096;
   public static final long MAX_FILE_SIZE = Integer.MAX_VALUE;
 
   // non persistent/active fields/references to other objects (transients or separate data structure)
   private transient long _lastCommunicationThreshold = Long.MAX_VALUE;  // threshold to determine if peer has gone off line
   private transient ComModule _messageTarget = null;
   private final transient TransferEndListener _controller;
   private transient volatile byte _state;
   private transient volatile AbstractDataProtocol _stateStrategy;
   private transient boolean _handshake = false;
   private transient RandomAccessFile _raf = null;
   private int _offset = 0;
   private File _file = null;
   private long _file_length = -1;
   private boolean[] _zmap = null;
   private int _ackCount = 0;

   // persistant fields (actual members, disk accessible, but object unaware)
   private long _creationDate;
   private long _lastStateDate = 0;  // Date when the state was changed last.
   private long _lastCommunicationDate = Long.MAX_VALUE;    // Date of the last communication, initialized to the future
   private int _packetSize = DEFAULT_PACKET_SIZE;
   private String _myPeer = null;
   private String _messageSource = null;       // the message source for the communication link when talking to this peer
   private File _localDir = new File("");      // the local directory this peer should use when exchanging files
   private String _peersDir = null;            // the peers directory for transfer
   private String _subfilename = null;
   
   static final int PACKET_OVERHEAD = 53;
   public static final int DEFAULT_LAN_MAX_RATE = 1000;
   private int DEFAULT_56Kb_MAX_RATE = 10;
   static final int RATE_TIMESCALE = 10;
   
   private int _max_rate = DEFAULT_LAN_MAX_RATE;
   
   
   private volatile Thread _mainThread = null;
   
   // # of times this tranfer has been marked as failed.  
   // reaching MAX_FAILCOUNT causes the transfer to be suspended.
   private short _failCount = 0;
   // static version of the fail count:
   private final static long MAX_FAILCOUNT = 10;
   
   private final static long MAIN_SLEEP_TIME = 5000;
   private final static long MAIN_SLEEP_TIME_FOR_XFER = 300000;  // 5 minutes
   private final static long SESSION_TIMEOUT = 10000;    // 10 seconds
   
   // constructors
   /**
    * constructor
    *
    * @param peer the hostname of this peer
    * @param timeout the time threshold for this peer
    * @param dataStore the config map for this peer
    * @param target the target MessageDispacher that is associated with this peer
    * @param messageSource the message source identifier to be used on messages from this peer
    * @param controller the transfer manager for this peer
    */
   public DataPeerImpl(String peer, long timeout, Map dataStore, ComModule target, String messageSource, TransferEndListener controller) {
      super();
      
      // Starts idle (-1) with an idle strategy so messages arriving before the thread runs are
      // handled.
      _state = TransferConstants.STATE.IDLE;
      _stateStrategy = new IdleDataProtocol();
      _localDir = new File("");
      
      _myPeer = peer;
      _lastCommunicationThreshold = timeout;
      _controller = controller;
      _messageSource = messageSource;
      _messageTarget = target;
      
      super.setBackingMap(dataStore);
      super.setNameXlat(res);
      
      _mainThread = new Thread(ThreadCenter.getInstance(), this, module());
      Log._8_mode_debug(this, new String[]{"New Data Transfer Peer created for: ", peer});

      setDirs(null, null);
   }
   
   public void start() {
      try {
         // A second start throws IllegalThreadStateException, which is swallowed so start can be
         // called more than once.
         _mainThread.start();
      } catch(IllegalThreadStateException itse) {
         // just ignore if this peer has already started.
      }
   }
   
   public String module()  { return "DataPeer:"+_myPeer; }
  
   /**
    * method: setLocalDirectory
    *
    * sets the local base path.  Only affects local files.  
    * Prepends this to the paths used to store an open file.
    *
    * @param localDir the full path to the directory.
    */
   public synchronized boolean setLocalDirectory(String localDir) {
      boolean retVal = false;
      
      // The base directory is locked while a file is open so paths of the open transfer cannot
      // move; a null directory keeps the old one and still reports success.
      if(_file == null) {
         if(localDir != null) {
            _localDir = new File(localDir);
            retVal = true;
         } else {
            retVal = true;
         }
      } else {
         Log._4_warning(this, new String[]{"Unable to set base directory, currently transfering a file.  " +
               "File: ", _file.getPath(), "  New Base Directory: ", localDir});
      }
      return retVal;
   }
   
   /**
    * method: setPeersBaseDirectory
    *
    * sets the peers local base path to transfer the file into.
    *
    * @param baseDir the full path to the directory.
    */
   public synchronized boolean setPeersBaseDirectory(String baseDir) {
      boolean retVal = false;
      
      // Unlike the local directory, a null base directory reports failure.
      if(_file == null) {
         if(baseDir != null) {
            _peersDir = baseDir;
            retVal = true;
         }
      } else {
         Log._4_warning(this, new String[]{"Unable to set base directory, currently " +
               "transfering a file.  File: ", _file.getPath(), "  New Base Directory: ", baseDir});
      }
      return retVal;
   }

   /**
    * method: postMessage
    * 
    * posts a message to the peer.
    *
    * @param msg the message to add.
    */
   public synchronized void postMessage(Message msg) {
      if(msg != null) {
         _lastCommunicationDate = System.currentTimeMillis();
         if(Log.test(this, 9)) {
            Log._9_task_debug(this, "got message: lasttime: "+_lastCommunicationDate);
         }
         if(TransferConstants.MESSAGE.FILE_ACK == msg.messageType && Log.test(this, 9)) {
            Log._9_task_debug(this, "got an ack!  offset: "+msg.size);
         }
         
         // send the message through to the strategy, it'll decide what should happen
         _stateStrategy.handleData(this, msg.messageType, msg.data, msg.size);
      } 
   }

   /**
    * method: wakeUp
    * causes the data transfer thread to wake up from a sleep to handle a deeper state change
    * like a start or a stop/dispozition.
    */
   public final synchronized void wakeUp() {
      notifyAll();
   }
   
   /**
    * method: getFilename
    * Return the filename (relative to the base directory) that 
    * is currently being transfered (either sent or recieved).
    * @return the filename used by this peer for file handling.
    */
   public synchronized String getFilename() {
      String retVal = null;
      
      if(_file != null) {
         retVal = _subfilename;
      }
      
      return retVal;
   }
   
   /**
    * method: getFilesize
    *
    * determine the size of the file currently being transfered.
    *
    * @returns the filesize, or -1 if no file.
    */
   public long getFileSize() {
      return _file_length;
   }
  
   /**
    * method: read
    * Takes a request at a specified offset (32 bit) and grabs that chunk of file 
    * from disk to send (packetsize specified sized chunk (or smaller as last chunk))
    *
    * @param offset the desired offset into the file (packet number)
    * @param data the bytes which were read.
    * @returns the amount read 
    */
   private synchronized int read(int offset, byte[] data) throws IOException {
      int amountRead = 0;

      if(_raf != null) {
         long fileoffset = ((long)offset) * _packetSize;

         // An offset equal to the length is allowed and reads -1 bytes at end of file.
         if(fileoffset > _raf.length()) {
            throw new IOException("Attempt to read data outside specified file.");
         }
         _raf.seek(fileoffset);
         amountRead = _raf.read(data);

         if(_packetSize < amountRead) {
            Log._4_warning(this, "Error reading data.  Acceptable packet size:"+_packetSize+".  Amount actually read:"+amountRead+".");
         } else if(_packetSize > amountRead) {
            if ((((long)offset) * _packetSize) + amountRead !=_file_length) {
               Log._4_warning(this, "Error determining packet numbers in file?  Length of the file: "
                     +_file_length+" should equal offset * packetsize + amountRead: "+(((long)offset)*_packetSize+amountRead));
            }
         }
      }
      return amountRead;
   }
   
   /**
    * method: sendMessage
    * sends a message to the controller
    *
    * @param msg the message to send
    * @returns boolean true if courier exists on controller
    */
   public boolean sendMessage(Message msg) {
      boolean retVal = false;
      
      if(msg != null) {
         // Messages without a destination go to this peer.
         if(msg.destination == null) {
            msg.destination = getPeer();
         }
         MessageListener listener = null;
         if (_messageTarget != null) {
            listener = _messageTarget.getMessageRouteTarget(msg.destination); 
         }
         if(listener != null) {
            msg.timeStamp = System.currentTimeMillis();
            // "0" or null means no source is assigned yet; a new one is fetched from the
            // controller, and the send fails if none is available.
            if(_messageSource == null || _messageSource.equals("0")) {
               _messageSource = _controller.getNewMessageSource();
               if(_messageSource == null) {
                  return false;
               }
            }
            msg.source = _messageSource;
            listener.postMessage(msg);
            retVal = true;
            
            
            Log._B_event_debug(this, new String[]{"Sending a message.  type: ", String.valueOf(msg.messageType), 
                  "  size: ", String.valueOf(msg.size), 
                  "  src: ", msg.source,
                  "  dest: ", msg.destination,
                  "  time: ", String.valueOf(msg.timeStamp),
                  "  data: ", String.valueOf(msg.data)});            
         } else {
            Log._B_event_debug(this, new String[]{"Unable to send message from this peer, listener was null.  type: ", String.valueOf(msg.messageType), 
                  "  size: ", String.valueOf(msg.size), 
                  "  src: ", msg.source,
                  "  dest: ", msg.destination,
                  "  time: ", String.valueOf(msg.timeStamp),
                  "  data: ", String.valueOf(msg.data)});
         }

      } else {
         Log._A_message_debug(this, "Attempt to send a null message from peer.");
      }

      return retVal;    
   }
   
   /**
    * method: requestPacket
    * place holder for a token-based/pull implementation
    * of the file-transfer manager
    *
    * @param offset
    */
   public void requestPacket(int offset) {
      // system not yet fully implemented
   }
   
   /**
    * method sendPacket
    * actually sends packet to the target 
    *
    * @param offset the offset into the file to send.
    * @return true for success, false otherwise.
    */
   private synchronized boolean sendPacket(int offset) throws IOException {
      Log._A_message_debug(this, new String[]{"Sending packet to peer: ", _myPeer, "  offset: ", String.valueOf(offset)});
      boolean retVal = false;
      
      if(_raf != null) {
         Message m;
         byte[] data = null;
         byte[] temp = new byte[_packetSize];
         
         int amountRead = read(offset, temp);
         // The final packet is trimmed to the bytes actually read so the receiver never gets
         // padding.
         if (amountRead < _packetSize) {
            data = new byte[amountRead];
            System.arraycopy(temp, 0, data, 0, amountRead);
         } else {
            data = temp;
         }
         
         m = new Message(); 
         m.messageType = TransferConstants.MESSAGE.FILE_PACKET;
         m.size = offset;
         m.data = data;
         m.destination = getPeer();
         retVal = sendMessage(m);
      }
      
      return retVal;
   }
   
   public synchronized void setZmap(int offset, boolean value) {
      if(_zmap != null) {
         // Out-of-range offsets are logged and ignored, so a bad ack cannot throw.
         if(_zmap.length > offset && offset > -1) {
            // Counts only real changes, so a repeated ack for the same packet does not inflate
            // _ackCount.
            if(_zmap[offset] != value) {
               _zmap[offset] = value;
               _ackCount++;
            }
         } else {
            Log.debug(this, new String[]{"Attempt to set a zmap value that doesn't exist at: ", 
                  String.valueOf(offset), "  max zmap value: ", String.valueOf(_zmap.length)});
         }
      }
      // Any positive ack clears the failure count, even if no zmap is loaded.
      if(value) {
         _failCount = 0;
      }
   }

   /**
    * method: prepareFileInfo
    * sets up the FileBlock, ZMap, and file pointer (RandomAccessFile) to 
    * transfer the file.
    *
    * @param filename the name of the file to transfer
    * @param fileType the type of access codes "r" or "rw", etc...
    * @returns success boolean
    */
   protected boolean prepareSendFileInfo(String filename, String fileType) {
      boolean retVal = false;
      File file = null;

      if(filename != null) {
         file = new File(_localDir, filename);

         synchronized(this) {
            _file = file;
            if(_file != null && _file.exists() && _file.isFile()) {
               _file_length = _file.length();
               retVal = createZmapInfo(_file, _file_length, fileType);
            } else if(_file == null) {
               Log._5_notice(this, "Could not initiate file: "+file);            
            } else if(!_file.exists()) {
               Log._5_notice(this, "File does not exist: "+file);
            } else {
               Log._5_notice(this, "File is a directory: "+file);
            }
         }
      } else {
         Log._4_warning(this, "Filename invalid: "+filename);
      }

      if(!retVal) {
         sterilize();
         setState(TransferConstants.STATE.IDLE);
      }
      return retVal;
   }

   /**
    * method: createZmapInfo
    * 
    * Does the work of creating the zmap and all of the accroutements to set up a file
    * to send or recieve.

    * @param file the file to build the zmap for.
    * @param length the length of the file to get data from.
    * @param fileType the r or r/w type junk.
    */
   private boolean createZmapInfo(File file, long length, String fileType) {
      boolean retVal = false;

      if(file != null) {
         // This local shadows the field; the field itself is set only by prepareSendFileInfo or
         // reset by sterilize.
         long _file_length = length;
         // Rejects files needing Integer.MAX_VALUE-1 or more packets, since the zmap is an
         // int-indexed array.
         if(_file_length/_packetSize < (((long)Integer.MAX_VALUE)-1)) {
            // create integer based zmap
            long i = _file_length/_packetSize;
            // Rounds up so a partial tail gets its own packet. Example: 10000 bytes at 4096 gives
            // 2 full packets plus 1, for 3 entries.
            if(_file_length % _packetSize != 0) {
               i += 1;
            }
            if(i <= ((long)Integer.MAX_VALUE)) {
               synchronized(this) {
                  try {
                     // Closes any file left open by an earlier prepare before the handle is
                     // replaced, so two handles are never held.
                     if(_raf != null) {
                        _raf.close();
                     }
                     _raf = new RandomAccessFile(file, fileType);

                     _zmap = new boolean[(int)i];
                     Arrays.fill(_zmap, false);
                     // The zmap is sized from the expected length, not the on-disk length, on the
                     // receive side.
                     _offset = 0;
                     retVal = true;
                  } catch(IOException ioe) {
                     Log._3_err(this, ioe.toString());
                  }
               }
            } else {
               // there should really only ever be one more than the acceptable range
               Log._3_err(this, "File to transfer is too large.  " +
                     "Filename: '"+file.getAbsolutePath()+"'  size: "+_file_length);
            }
         } else {
            Log._3_err(this, "File to transfer is too large.  " +
                  "Filename: '"+file.getAbsoluteFile()+"'  size: "+_file_length);
         }
      } else {
         Log._3_err(this, "Null File.  Cannot transfer.");
      }
      return retVal;
   }

   /**
    * method: prepareReceiveFileInfo
    * sets up the FileBlock, ZMap, and file pointer (RandomAccessFile) to 
    * recieve the file.
    *
    * Creates all of the directories (along the filename) too.
    *
    * @param filename the name of the file to transfer
    * @param filesize the size of the file to expect (or to truncate down to if larger)
    * @returns success boolean
    */
   protected synchronized boolean prepareReceiveFileInfo(String localDir, String filename, long filesize) throws IOException {
      boolean retVal = false;
      if(_file == null && filename != null) {
         setLocalDirectory(localDir);

         File target = new File(_localDir, filename);
         // Canonical paths resolve ".." and links, so a peer-supplied name cannot place the file
         // outside _localDir.
         if(!isWithinDirectory(_localDir, target)) {
            Log._4_warning(this, "Target file is outside of the base directory: "+filename);
            throw new IOException("Target file is outside of the base directory: "+filename);
         }
         _file = target;
         // A new empty file lets the first write at offset 0 pass the length check in write.
         if(!_file.exists()) {
            // this is a new file, not something we have been working on lately.
            File parent = _file.getParentFile();
            // getParentFile is never null here because target was built with _localDir as its
            // parent.
            if(!parent.exists() && !parent.mkdirs()) {
               Log._4_warning(this, "Could not create target directory: "+parent.getPath());
               throw new IOException("Could not create target directory: "+parent.getPath());
            }
            if(!_file.createNewFile()) {
               Log._4_warning(this, "Could not create target file: "+_file.getPath());            
               throw new IOException("Could not create target file: "+_file.getPath());
            }
            retVal = true;
         } else if(!_file.isFile()) {
            // if this file exists already, but not as a file (probably a directory)
            Log.err(this, "filename exists as something other than a file: "+filename);
            throw new IOException("filename exists as something other than a file: "+filename);
         } else {
            // if the file was already created and still "open" we should perhaps truncate it
            // down to the size of the file.  A bit error prone, but we'll take this opportunity 
            // to try to discard any extra junk that may have crept into the file.
            if(_file.length() > filesize) {
               RandomAccessFile raf = new RandomAccessFile (_file, "rw");
               try {
                  raf.setLength(filesize);
               } finally {
                  try { raf.close(); } catch(Exception e) { Log.err(this, e); }
               }
            }
            retVal = true;
         }
      }
      return retVal;
   }

   /**
    * Determines whether a file resolves to a location below the given directory.
    */
   private static boolean isWithinDirectory(File dir, File file) throws IOException {
      // Appending "." and a trailing separator stops a sibling such as "base2" from matching the
      // prefix "base".
      String basePath = new File(dir, ".").getCanonicalPath();
      if(!basePath.endsWith(File.separator)) {
         basePath += File.separator;
      }
      return file.getCanonicalPath().startsWith(basePath);
   }
   /**
    * method: setState
    * set-method for the state of the transfer peer. This is the exposed way to change state.
    *
    * @param state the new state for the peer.
    * @return boolean the success of the change.  false means that there was an error and the new state was not set.
    */
   public synchronized boolean setState(byte state) {
      boolean retVal = false;
      
      Log._8_mode_debug(this, new String[]{"Setting state.  old: ", TransferConstants.STATE.toString(_state),
            "  new: ", TransferConstants.STATE.toString(state)});
      
      // Every state change clears the fail and ack counters and marks the peer as not yet heard
      // from.
      _failCount = 0;
      _lastStateDate = System.currentTimeMillis();
      _lastCommunicationDate = Long.MAX_VALUE;
      _ackCount = 0;
      
      // The old strategy is exited before _state changes so it sees the state it ran under.
      _stateStrategy.exitState(this);  // exit the old strategy.
      _state = state;
      
      switch(state) {
         case TransferConstants.STATE.SHUTDOWN:
            _stateStrategy = new IdleDataProtocol();  // the strategy will have left the peer in the correct state...
            retVal = true;
            break;
         case TransferConstants.STATE.IDLE:
            _stateStrategy = new IdleDataProtocol();  // the strategy will have left the peer in the correct state...
            retVal = true;
            break;
         case TransferConstants.STATE.XFER:
            _stateStrategy = new StickyXferDataProtocol();
            retVal = true;
            break;
         case TransferConstants.STATE.RECV:
            _stateStrategy = new RecvDataProtocol();
            retVal = true;
            break;
         // An unknown state is still stored in _state but gets no strategy; the run loop then
         // resets it through its default branch.
         default:
            break;
      }
      
      if(retVal) {
         _stateStrategy.enterState(this);  // start up the new strategy.
      }
      
      return retVal;
   }
   
   /**
    * method: sterilize
    * frees up transfer resources, disposes of any used memory
    */
   public synchronized void sterilize() {
      if(_raf != null) {
         try {
            _raf.close();
         } catch(IOException ioe) {
            Log._3_err(this, ioe);
         }
      }
      _raf = null;
      _file = null;
      _zmap = null;
      _file_length = -1;
      _offset = 0;
   }
   
   /**
    * method: verifyZmapCompletion
    * verify the z-map for completeness
    *
    * @return true if the map is entirely received
    */
   public synchronized boolean verifyZmapCompletion() {
      boolean retVal = true;
      if(_zmap != null) {
         // Scans from the end and stops at the first gap; a null zmap counts as complete.
         for(int i = _zmap.length - 1; retVal && i >= 0; i--) {
            retVal &= _zmap[i];
         }
      }
      return retVal;
   }
   
   /**
    * method: write
    * takes the data for a given offset and writes that part of the file
    *
    * @param offset the desired offset into the file (packet number)
    * @param data the bytes to write
    */
   public synchronized void write(int offset, byte[] data) throws IOException {
      if(_raf != null) {
         long fileoffset = ((long)offset) * _packetSize;
         // Allows writing at exactly the current end but not past it, so packets must reach the
         // file at or before its end; a gap left by a later packet is rejected with an
         // IOException.
         if(fileoffset > _raf.length()) {
            throw new IOException("Attempt to write data outside specified file.");
         }
         _raf.seek(fileoffset);
         _raf.write(data);
      }
   }
   
   /**
    * method: abort
    *
    * disposes of transfer resources.
    */
   public void abort() {
      resetSig("Aborted!");
   }

   /**
    * beginTransfer
    * 
    * @param f the file to transfer
    * @return boolean the success of the startup.
    */
   public boolean beginTransfer(File f) {
      return beginTransfer(f, null);
   }
   
   /**
    * beginTransfer
    *
    * @param f the file to transfer
    * @param peersBaseDir the base dir to put it under
    * @return boolean the success of the startup.
    */
   public boolean beginTransfer(File f, String peersBaseDir) {
      return beginTransfer(f, peersBaseDir, DEFAULT_LAN_MAX_RATE);
   }
   
   /**
    * beginTransfer
    *
    * @param f the file to transfer
    * @param peersBaseDir the base dir to put it under
    * @param transferLimit the rate limit to set
    * @return boolean the success of the startup.
    */
   public boolean beginTransfer(File f, String peersBaseDir, int transferLimit) {
      Log._8_mode_debug(this, "beginTransfer called.");
      String s;
      boolean retVal = true;
      
      synchronized(this) {
         // already started a transfer?
         if(_file != null) {
            if(peersBaseDir == null) {
               peersBaseDir = _peersDir;
            }
            s = "Request to send new file '"+f.getName()+
                " from directory: "+f.getParentFile().getAbsolutePath()+
                " to directory: "+peersBaseDir+
                "' caused a transfer abort for current file '"+_file.getAbsoluteFile()+"'";
            Log._3_err(this, s);
            retVal = false;
            resetSig(s);
         }
      }
      // Checked without the lock, so the peer may go offline right after this passes.
      if (!isPeerOnline()) {
         // should not be sending a file to a peer that is not currently online:
         if(peersBaseDir == null) {
            peersBaseDir = _peersDir;
         }
         s = "Request to send new file '"+f.getName()+
         " from directory: "+f.getParentFile().getAbsolutePath()+
         " to directory: "+peersBaseDir+
         "' on peer: '"+_myPeer+"' unable to start because peer is offline.";
         Log._3_err(this, s);
         retVal = false;
         resetSig(s);
      }
      
      if(retVal) {
         retVal = setTransferLimit(transferLimit);
      }
      if(retVal) {
         // set up the files for transfer:
         setDirs(f.getParentFile().getAbsolutePath(), peersBaseDir);
      }
      
      if(retVal) {
         // try to prepare the file (zmap and the likes ...
         _subfilename = f.getName();
         // "rws" flushes content and metadata on every write.
         retVal = prepareSendFileInfo(f.getName(), "rws"); 
      }
      
      if(retVal) {
         // send the request for a new transfer
         Message m = new Message();
         m.destination = _myPeer;
         m.messageType = TransferConstants.MESSAGE.FILE_HEADER;

         synchronized(this) {
            long fileLength = -1;
            if(_file != null) {
               fileLength = _file.length();
            }
            // Carries the peer directory, file name and length as C strings for the receiver.
            m.data = TransferConstants.makeCStrings(new String[]{ _peersDir, f.getName(), Long.toString(fileLength)});
         }

         retVal = sendMessage(m);
      }
      
      // set up state for transmit
      if(retVal && !setState(TransferConstants.STATE.XFER)) {
         Log._4_warning(this, new String[]{"Unable to begin transfering file.  Peer is in an incorrect " +
               "state: '", String.valueOf(_state), "' should be: ", String.valueOf(TransferConstants.STATE.IDLE)});
         retVal = false;
      }
      
      return retVal;
   }

   /**
    * setDirs
    *
    * sets up the base directories for the transfer.
    * 
    * @param localDir the local dir to find the stuff under
    * @param peersBaseDir the peer base dir to send the stuff to
    */
   public synchronized void setDirs(String localDir, String peersBaseDir) {
      setLocalDirectory(localDir);
      setPeersBaseDirectory(peersBaseDir);
   }
   
   /**
    * method: receiveNewFile
    * 
    * @param baseDir
    * @param filename
    * @param filesize
    */
   public void receiveNewFile(String baseDir, String filename, long filesize) {
      boolean retVal = false;
      
      // The receive state is set first; failures below reset back to idle through resetSig.
      setState(TransferConstants.STATE.RECV);
      
      try {
         retVal = prepareReceiveFileInfo(baseDir, filename, filesize);
         if(retVal) {
            synchronized(this) {
               retVal = createZmapInfo(_file, filesize, "rws");
            }
         } else {
            resetSig("Unable to prepare file for recipt: "+filename);
         }
      } catch(IOException ioe) {
         resetSig("IOException while preparing file for recipt: "+filename+"\nException: "+ioe.getMessage());
      }
      
   }
   
   /**
    * class: dispose
    * 
    * shuts down this peer.
    */
   public void dispose() {
      // Clearing the thread first makes the run loop exit; setting state -2 and waking stops any
      // wait early.
      _mainThread = null;
      _state = TransferConstants.STATE.SHUTDOWN;
      wakeUp();
   }
   
   /**
    * method: getConfig
    *
    * returns the configuration map (backing map) that has been
    * updated to be the currently stored field (refresh not required)
    *
    * @return Map a map of the current fields of this transfer peer.
    */
   public Map getConfig() {
      super.loadMap();
      return this;
   }
   
   /**
    * method: getCreationDate
    */
   public long getCreationDate() {
      return _creationDate;
   }
   
   /**
    * method: getLastCommunicationTime
    * Determine the time of the last communication from this peer.
    * Long.MAX_VALUE means it has not received any messages since the last state change.
    *
    * @return long the last communication date of this peer
    */
   public long getLastCommunicationTime() {
      return _lastCommunicationDate;
   }
   
   /**
    * method: getThreshold
    * return the threshold date used to mark a peer as off line
    * if it has not sent a packet to us in x time ago.
    * 
    * @return long the threshold time in ms past the last transmission.
    */
   public long getThreshold() {
      return _lastCommunicationThreshold;
   }
   
   /**
    * A cooperative method that will get the current transfer amount as calculated in bytes
    * from the zmap.  If no file is currently being transfered, or without a zmap, this will 
    * return -1, meaning indeterminant
    *
    * @return the total of all the bytes that are currently marked as success in the zmap.
    * This is only an approximate mirror of the actual transfer amount.
    */
   public synchronized long getTransferred() {
      int retVal = -1;

      
      if(_file != null && _zmap != null) {
         int t = 0;
         for(int i = 0; i < _zmap.length; i++) {
            if(_zmap[i]) {
               t++;
            }
         }
         // Counts whole packets, so a short final packet is overstated by up to _packetSize-1
         // bytes. The product is in int and can overflow for very large files.
         retVal = (t * _packetSize);
      }
      
      return retVal;
   }
   
   /**
    * methon: hasHandshake
    *
    * tell us if you've got a handshake with the target peer, so that we know now to send
    * add new files to it.
    *
    * @return boolean true if the peer is correctly handshaked.
    */
   public boolean hasHandshake() {
      return _handshake;
   }
   
   /**
    * method: setConfig
    *
    * takes a freshly constructed config for this peer, and sets that as the running config
    * along with the backing store of it.
    *
    * @param config the config to overwrite the current one with.
    */
   public void setConfig(Map config) {
      if(config != null) {
         super.setBackingMap(config);
         super.storeFields();
      } else {
         Log._8_mode_debug(this, "Unable to set config, it is null.");
      }
   }
   
   /**
    * method: setHandshake
    * set the status of the handshake.
    * 
    * @param handshake true/false for if a handshake has been established.
    */
   public void setHandshake(boolean handshake) {
      _handshake = handshake;
   }
   
   public void setPeer(String peerName) {
      _myPeer = peerName;
   }
   public String getPeer() {
      return _myPeer;
   }

   /**
    * method: suspend
    *
    * marks this peer as offline,
    * ie... signal the peer is not actively
    * dealing with the needs of its messaging
    */
   public Map suspend() {
      return suspend(null);
   }

   /**
    * suspend
    *
    * @param message a message describing the type of message.
    */
   private Map suspend(String message) {
      if(message == null) {
         message = "";
      }
      super.loadMap();
      resetSig("Suspended!  "+message, TransferEndListener.TYPE_SUSPENDED);
      return this;
   }

   /**
    * method: endTransfer
    * 
    * @param endtype the type of ending that happened.
    * @param filename the filename that has completed
    * @param config the config map that is associated with this peer now.
    */
   private void endTransfer(String message, int endtype, String filename, Map config) {
      String configString = null;
      if(config != null) {
         configString = "config not null";
      }
      Log._B_event_debug(this, new String[]{"Transfer ended.  message ", message,
            "  endType: ", 
            String.valueOf(endtype),
            "  filename: ", filename, "  config: ", configString});
      if(_controller != null) {
         _controller.endTransfer(_myPeer, filename, endtype, message, config);
      }
   }
   
   /**
    * method: run
    *
    * the execution state of the class.
    */
   public void run() {
      // Clearing _mainThread from any thread ends this loop after its current pass.
      while(_mainThread == Thread.currentThread()) { 
         switch(_state) {
            case TransferConstants.STATE.SHUTDOWN:
               if(Log.test(this, 9)) {
                  Log._9_task_debug(this, "state: shutdown");
               }
               _mainThread = null;
               break;
            case TransferConstants.STATE.IDLE:
               if(Log.test(this, 9)) {
                  Log._9_task_debug(this, "state: idle");
               }
               idleMain();
               break;
            case TransferConstants.STATE.XFER:
               if(Log.test(this, 9)) {
                  Log._9_task_debug(this, "state: transfer");
               }
               xferMain();
               break;
            case TransferConstants.STATE.RECV:
               if(Log.test(this, 9)) {
                  Log._9_task_debug(this, "state: recv");
               }
               recvMain();
               break;
            default: 
               if(Log.test(this, 9)) {
                  Log._9_task_debug(this, "state: bad state");
               }
               resetSig("Error: Unknown state");
               break;
         }

         try {
            synchronized(this) {
               // skip the sleep if this peer was shut down in the meantime.
               if(_mainThread == Thread.currentThread()) {
                  if(Log.test(this, 9)) {
                     Log._9_task_debug(this, "main sleep for: "+MAIN_SLEEP_TIME);
                  }
                  wait(MAIN_SLEEP_TIME);
                  if(Log.test(this, 9)) {
                     Log._9_task_debug(this, "main sleep: woken up");
                  }
               }
            }
         } catch(InterruptedException e) {
            // do nothing, we may have woken up to get processed.
            if(Log.test(this, 9)) {
               Log._9_task_debug(this, "main sleep: interrupted");
            }
         }

      }
      Log._6_info(this, "Shutting down TransferPeer: "+_myPeer);
      sterilize();
   }
   
   // state specific methods (only invoked from the run() method)
   
   /**
    * method: idleMain
    * while state=idle (no file in transit)
    */
   private void idleMain() {
      // nothing to do while idle; the run loop just sleeps until woken up.
   }
   
   /**
    * method: recvMain
    * while state=recv (attempting recv from online sender)
    * and if transfer is off line (no packets recvd in too long a time)
    */
   private void recvMain() {
      Log._8_mode_debug(this, "main recv state");
      
      // Receiving tolerates MAX_FAILCOUNT offline checks, about 50 s at the 5 s sleep, before
      // suspending; sending suspends on the first one.
      if(!isPeerOnline()) {
         _failCount++;
         if(_failCount >= MAX_FAILCOUNT) {
            suspend("Peer is offline");
            return;
         } else {
            Log._4_warning(this, new String[]{"peer may be offline, try: ", String.valueOf(_failCount)});
         }
      } else {
         _failCount = 0;
      }
   }
   
   /**
    * method: xferMain
    * while state=xfer (attempting xfer to online recv'er)
    * and if transfer is off line (no packets sent in too long a time)
    */
   private void xferMain() {
      Log._8_mode_debug(this, "main xfer state");
      if(Log.test(this, 9)) {
         Log._9_task_debug(this, "xfering");
      }
      if(!isPeerOnline()) {
         suspend("Peer appears to be offline");
         return;
      }
      
      if(Log.test(this, 9)) {
         Log._9_task_debug(this, "peer online");
      }
      String resetmsg = null;
      if(!verifyZmapCompletion()) {
         if(Log.test(this, 9)) {
            Log._9_task_debug(this, "zmap not completed ... send file");
         }
         try {
            if(!sendFile()) {
               // A failure not already ended by a suspend resets the peer with end type -3; the
               // thread keeps running for later transfers.
               if(_state == TransferConstants.STATE.XFER) {
                  resetSig("errors sending file", TransferEndListener.TYPE_FAILED);
               }
               return;
            }
         } catch(IOException ioe) {
            resetmsg = 
                  "Error: IOException on peer";
            Log._3_err(this, "Exception while transfering file: "+ioe);
         } catch(RuntimeException re) {
            resetmsg = 
               "Error: RuntimeException on peer";
            Log._3_err(this, "Exception while transfering file: "+re);
         } catch(Exception e) {
            resetmsg = 
               "Error: Unknown Exception on peer";
            Log._3_err(this, "Exception while transfering file: "+e);
         }
         
         // The long wait only follows a clean pass; any caught exception resets the peer instead.
         if(_state == TransferConstants.STATE.XFER && resetmsg == null) {
            try {
               synchronized(this) {
                  // skip the sleep if the state changed or the transfer
                  // completed before we got here ...  say in the case of a resetSig.
                  if(_state == TransferConstants.STATE.XFER && 
                        !verifyZmapCompletion() && 
                        _mainThread == Thread.currentThread()) {

                     if(Log.test(this, 9)) {
                        Log._9_task_debug(this, "xfer sleep: "+MAIN_SLEEP_TIME_FOR_XFER);
                     }
                     wait(MAIN_SLEEP_TIME_FOR_XFER);
                     if(Log.test(this, 9)) {
                        Log._9_task_debug(this, "xfer sleep: woken up");
                     }
                  }
               }
            } catch(InterruptedException e) {
               // do nothing, we may have woken up to get processed.
               if(Log.test(this, 9)) {
                  Log._9_task_debug(this, "xfer sleep: interrupted");
               }
            } 
         } else {
            resetSig(resetmsg);
         }
         
      } else {
         if(Log.test(this, 9)) {
            Log._9_task_debug(this, "zmap completed ... done");
         }
         String filename = null;
         synchronized(this) {
            if(_file != null) {
               filename = _file.getName();
            }
         }
         resetmsg = "Transfer complete: "+filename;
         Log._7_debug(this, new String[]{resetmsg, " to ", _myPeer});
         // End type 1 marks a completed transfer to the controller.
         resetSig(resetmsg, TransferEndListener.TYPE_FINISHED);
      } 
      if(Log.test(this, 9)) {
         Log._9_task_debug(this, "exiting xfer main");
      }
   }
   
   // methods only called directly from the xferMain() method:
   
   /**
    * method: sendFile
    * iterates the zmap, sending packets to destination.
    * returns false if timeout or some other error.
    */
   private boolean sendFile() throws IOException {
      boolean transferSuccess;
      int zmapLength;
      
      if(Log.test(this, 9)) {
         Log._9_task_debug(this, "sending file");
      }
      
      // check for unattached to a communication line.
      if(_lastCommunicationDate == Long.MAX_VALUE) {
         _lastCommunicationDate = System.currentTimeMillis();
      }
      if(Log.test(this, 9)) {
         Log._9_task_debug(this, "_lastCommunicationDate: "+_lastCommunicationDate);
      }
      
      // determine ms over the wire per packet
      int timePerPacket = (_packetSize+PACKET_OVERHEAD) * 
                                  RATE_TIMESCALE / 
                                  _max_rate;
      // The +1 keeps the per-packet time above zero for any positive rate, so integer division
      // never rounds the pacing away entirely.
      timePerPacket++;
      if(Log.test(this, 9)) {
         Log._9_task_debug(this, "timePerPacket");
      }
      
      if(Log.test(this, 9)) {
         Log._9_task_debug(this, "get zmapLength");
      }
      synchronized(this) {
         if(_zmap != null) {
            zmapLength = _zmap.length;
         } else {
            zmapLength = -1;
         }
      }
      
      if(Log.test(this, 9)) {
         Log._9_task_debug(this, "zmapLength: "+zmapLength); 
      }
      
      transferSuccess = true;  // until proven otherwise
      // Stops one short of the last index so the final, possibly short packet is sent once after
      // the loop; a zmap of length 1 skips the loop entirely and goes straight to that last-packet
      // step.
      while(_state == TransferConstants.STATE.XFER && _offset < (zmapLength-1)) {
         if(Log.test(this, 9)) {
            Log._9_task_debug(this, "while ...");
         }
         // too many failures
         if(_failCount >= MAX_FAILCOUNT) {
            Log.warning(this, "Transfer exceeded maximum error count.");
            break;
         } else if(zmapOffset(_offset)) {
            // we have already got this packet
            // skip to the next one (hopefully the last)
            _offset++;
            continue;
         } else {
            long sendTime = System.currentTimeMillis();
            if(Log.test(this, 9)) {
               Log._9_task_debug(this, "sendtime: "+sendTime);
            }
            if(Log.test(this, 9)) {
               Log._9_task_debug(this, "lasttime: "+_lastCommunicationDate);
            }
            // No ack for SESSION_TIMEOUT: the loop waits once more before resending, and every
            // such stall counts toward MAX_FAILCOUNT.
            if(sendTime > (_lastCommunicationDate + SESSION_TIMEOUT)) {
               try {
                  if(Log.test(this, 9)) {
                     Log._9_task_debug(this, "while ... use sleep delay");
                  }
                  synchronized(this) {
                     if(Log.test(this, 9)) {
                        Log._9_task_debug(this, "while ... sleeping for: "+SESSION_TIMEOUT);
                     }
                     wait(SESSION_TIMEOUT);
                  }
                  if(Log.test(this, 9)) {
                     Log._9_task_debug(this, "while ... awaking");
                  }
               } catch(InterruptedException e) {
                  if(Log.test(this, 9)) {
                     Log._9_task_debug(this, "while ... bad wake up, returning");
                  }
                  _failCount++;
                  return false;
               }
               _failCount++;
               Log.warning(this, "Peer timeout, have not received ack for "+(SESSION_TIMEOUT/1000)+"s.");
            }
            if(Log.test(this, 9)) {
               Log._9_task_debug(this, "sending packet: "+_offset);
            }
            if(!sendPacket(_offset)) {
               transferSuccess = false;
               break;
            }
            _offset++;
            
            // A negative per-packet time means no rate limit, so packets go out back to back.
            if(timePerPacket < 0) {
               continue;
            }
            
            // Only the part of the packet budget not already spent reading and sending is slept.
            // Example: budget 42 ms, 5 ms spent, so it sleeps 37 ms.
            long sleeptime = timePerPacket - (System.currentTimeMillis() - sendTime ); 
            if(Log.test(this, 9)) {
               Log._9_task_debug(this, "determined sleeptime: "+sleeptime);
            }
            
            if(sleeptime < 10) {
               // don't sleep for little bits.
               continue;
            } else {  
               Log._B_event_debug(this, new String[]{"about to sleep: ", String.valueOf(sleeptime)});
               if(sleeptime > 999999) {
                  Log._7_debug(this, new String[]{"Inititating a particularly long pause in transfer for rate limiting.  Time in milliseconds: ", String.valueOf(sleeptime)});
               }
               
               // Very long pauses are split into 999999 ms waits; any notifyAll wakes a chunk
               // early but the full chunk is still subtracted, so a wake-up shortens the total
               // pause.
               while(sleeptime > 999999) {
                  if(Log.test(this, 9)) {
                     Log._9_task_debug(this, "long sleeptime: "+sleeptime);
                  }
                  try {
                     synchronized(this) {
                        wait(999999);
                        sleeptime -= 999999;
                     }
                  } catch(InterruptedException e) {
                     _failCount++;
                     return false;
                  }
               }
               try {
                  if(Log.test(this, 9)) {
                     Log._9_task_debug(this, "sleeptime: "+sleeptime);
                  }
                  synchronized(this) {
                     wait(sleeptime);
                  }
               } catch(InterruptedException e) {
                  _failCount++;
                  return false;
               }
               
               if(!isPeerOnline()) {
                  suspend("Peer appears to be offline");
                  _failCount++;
                  return false;
               }
               
            }
         }
      }
      
      if(Log.test(this, 9)) {
         Log._9_task_debug(this, "transferSuccess: "+transferSuccess);
      }
      
      // send the last packet, if needed
      if(transferSuccess && _offset < zmapLength) {
         if(!zmapOffset(_offset)) {
            if(Log.test(this, 9)) {
               Log._9_task_debug(this, "sending last packet: "+_offset);
            }
            sendPacket(_offset);
            _offset++;
         }
      } else {
         // Rewinding here means a later call walks the zmap again and skips every index already
         // acknowledged, resending only the gaps.
         _offset = 0;
         // count a failure if no ack has come back from the peer recently.
         if (_lastCommunicationDate + SESSION_TIMEOUT < System.currentTimeMillis()) {
            _failCount++;
            Log.warning(this, "Transfer completed, but have not received ack for "+(SESSION_TIMEOUT/1000)+"s.");
         }
      }
      

      if(Log.test(this, 9)) {
         Log._9_task_debug(this, "ending _failCount: "+_failCount);
      }
      
      if(_failCount >= MAX_FAILCOUNT) {
         // too many failures
         suspend("Peer is offline");
         
         return false;
      }
      
      if (Log.test(this, 9)) {
         Log._9_task_debug(this, "exiting sendFile");
      }
      
      return true;
   }
   
   /** 
    * zmapOffset - takes an offset and to determine if we have received that part of the file yet.
    * 
    * @param offset the index of the zmap to check
    * @return true if we have a positive ack, false otherwise.
    */
   private synchronized boolean zmapOffset(int offset) {
      boolean retVal = false;
      
      if(_zmap != null) {
         // No bounds check; callers must pass an index below the zmap length.
         retVal = _zmap[offset];
      }
      
      return retVal;
   }
   
   /**
    * method: resetSig
    * 
    * tell the message to go back to idle state and release all the resources
    * originally used for the "in flight" transfer
    * handshake should still stay up ...
    * 
    */
   public void resetSig(String message) {
      resetSig(message, TransferEndListener.TYPE_CANCELED);
   }
   
   /**
    * resetSig
    *
    * @param message a message to send with the sig
    * @param transferType one of the TransferEndListener.TYPE_ constants to return as an indication of the transfer type.
    */
   public void resetSig(String message, int transferType) {
      // "Reset Echo" is not sent back, so two peers resetting each other cannot bounce reset
      // messages forever.
      if(!"Reset Echo".equals(message)) {
         Message m = new Message();
         m.destination = _myPeer;
         m.messageType = TransferConstants.MESSAGE.FILE_HANDSHK;
         m.size = TransferConstants.STATE.RESET;
         if(message != null) {
            m.data = message.getBytes();
         } else {
            m.data = null;
         }
         sendMessage(m);
      }
      

      // State, filename and a config copy are captured before setState and sterilize clear them,
      // so endTransfer reports the transfer that was running.
      int state = _state;
      String filename = getFilename();
      // Copied into a HashMap so later field stores do not change what the controller receives.
      Map config = new HashMap(getConfig());

      
      // reset data and send disposition message to controller
      setState(TransferConstants.STATE.IDLE);
      sterilize();

      
      // Only send or receive states notify the controller; resetting an idle peer is silent.
      switch(state) {
         case TransferConstants.STATE.RECV:
         case TransferConstants.STATE.XFER:
            endTransfer(message, transferType, filename, config);
            break;
         default:
            // if we weren't doin anything, then don't care
      }
   }
   
   /**
    * setTransferLimit
    *
    * set the transfer limit.
    *
    * @param transferLimit the rate limit, set to -1 for maximum transfer rate.
    * @return success flag
    */
   private boolean setTransferLimit(int transferLimit) {
      boolean retVal = false;
      
      // The rate is fixed for the whole transfer and only changes while no file is open.
      if(_file == null) {
         _max_rate = transferLimit;
         retVal = true;
      }

      return retVal;
   }
   
   /**
    * @return boolean true if the controller reports the peer as online (or there is no controller)
    */
   private boolean isPeerOnline() {
      // With no controller the peer always counts as online.
      boolean retVal = true;
      if(_controller != null) {
         retVal = _controller.isPeerOnline(_myPeer);
         
         if(!retVal) {
            Log._9_task_debug(this, "Peer appears offline: "+_myPeer);
         }
      }
      return retVal;
   }

   public int getTimescale() {
      return RATE_TIMESCALE;
   }
}

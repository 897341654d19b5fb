package com.zenrator.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An Enumeration of (buffered) pieces of an input stream.
 */
public class StoredInputEnumeration implements Enumeration<InputStream>
{

  /**
   * Default buffer size for fill and poll: 4096 bytes.
   */
  static final Integer DEFAULT_FILL_SIZE = 1024 * 4;

  private final LinkedList<byte[]> _data = new LinkedList<byte[]>();

  // Used lengths of the buffers in _data, in the same order.
  private final LinkedList<Integer> _sizes = new LinkedList<Integer>();

  private final boolean _joinStreams;

  private final InputStream _dataSource;

  private final Lock _avoidBlockLock;

  private boolean _done;

  private boolean _closed;

  /** Create manager, no input */
  public StoredInputEnumeration()
  {
    this( -1, null, false );
  }

  /** Create manager, input. */
  public StoredInputEnumeration( InputStream dataSource )
  {
    this( -1, dataSource, false );
  }

  /** Create manager, input, stream merging criteria. */
  public StoredInputEnumeration( InputStream dataSource, boolean joinStreams )
  {
    this( -1, dataSource, joinStreams );
  }

  private StoredInputEnumeration( long limit, InputStream dataSource, boolean joinStreams )
  {
    _dataSource = dataSource;
    // Without a source the enumeration starts done and closed, so fill returns 0 at once.
    _done = (_dataSource == null);
    _closed = (_dataSource == null);
    _joinStreams = joinStreams;
    if( _dataSource != null )
    {
      _avoidBlockLock = new ReentrantLock();
      try
      {
        // An initial non-blocking read picks up any bytes already available; IO errors here are
        // ignored.
        poll();
      }
      catch( IOException ex )
      {
      }
    }
    else
      _avoidBlockLock = null;

    // An empty first element is added if nothing was read, so the first nextElement returns a
    // zero-length stream rather than blocking in fill.
    if( _data.isEmpty() )
    {
      append( new byte[0], 0 );
    }
  }

  /** Blocking fill of the next unit of data. */
  public int fill()
      throws IOException
  {
    return fill( DEFAULT_FILL_SIZE, true );
  }

  /**
   * Non-blocking fill of the next unit of data; reads only what is available.
   */
  public int poll()
      throws IOException
  {
    return fill( DEFAULT_FILL_SIZE, false );
  }

  /**
   * Read to fill the next unit of data.
   * 
   * @param chunkSize
   *          : Size of buffer to fill.
   * @param block
   *          : true may force a "full" buffer, soft blocks.
   */
  public int fill( int chunkSize, boolean block )
      throws IOException
  {
    if( _dataSource == null || _closed )
      return 0;
    byte[] buf = null;
    int next = -2;
    int off = 0;
    buf = new byte[chunkSize];
    // One slot is reserved so the single byte read after the bulk read always fits.
    chunkSize--; // keep the last slot for the single byte read below
    next = -2;
    int available = 0;
    int read = 0;
    do
    {
      if( next > -1 )
      {
        buf[off++] = (byte) next;
        next = -2;
      }
      // In non-blocking mode, if another thread holds the lock (for example a blocked read), the
      // loop stops instead of waiting.
      if( !block && !_avoidBlockLock.tryLock() )
        break;
      available = _dataSource.available();
      if( !block )
        _avoidBlockLock.unlock();
      read = Math.min( chunkSize - off, available );
      if( read > 0 )
      {
        read = _dataSource.read( buf, off, chunkSize - off );
        off += read;
      }
      if( block )
      {
        try
        {
          _avoidBlockLock.lockInterruptibly();
          // The single-byte read blocks until data or end of stream; -1 signals end and ends the
          // loop.
          next = _dataSource.read();
          _avoidBlockLock.unlock();
        }
        catch( InterruptedException ie )
        {
          // NOP
        }
      }
      if( !block && !_avoidBlockLock.tryLock() )
        break;
      available = _dataSource.available();
      if( !block )
        _avoidBlockLock.unlock();
    }
    while( !_closed && (available > 0 || next > -1) && off < chunkSize );
    synchronized( this )
    {
      // End of stream closes the source only when streams are not joined; the synchronized block
      // ensures it is closed once.
      if( next == -1 && !_joinStreams && !_closed )
      {
        _closed = true;
        _dataSource.close();
      }
    }
    if( next > -1 )
      buf[off++] = (byte) next;
    // Empty reads are not appended, so the data list never gains zero-length chunks from fill.
    if( off > 0 )
      append( buf, off );
    return off;
  }

  /** Append a filled buffer to end of enum */
  public boolean append( byte[] data, int len )
  {
    _data.addLast( data );
    if( len == DEFAULT_FILL_SIZE )
      _sizes.addLast( DEFAULT_FILL_SIZE );
    else
      _sizes.addLast( len );
    return true;
  }

  // Enumeration contract methods

  /** Has more data */
  public boolean hasMoreElements()
  {
    boolean empty = _data.isEmpty();
    // With no buffered data, joined mode always reports more, and otherwise more is reported until
    // detach marks it done or end of stream closes the source.
    if( empty && _dataSource != null )
    {
      if( _joinStreams )
      {
        return true;
      }
      else
      {
        return !_done && !_closed;
      }
    }
    else
      return !empty;
  }

  /** Return the next unit of record data */
  public InputStream nextElement()
  {
    if( _data.isEmpty() )
    {
      int count = 0;
      try
      {
        count = fill();
      }
      catch( IOException e )
      {
      }
      if( count < 1 )
      {
        // In joined mode the raw source is handed out once buffered data runs out.
        if( _joinStreams )
          return _dataSource;
        else // treat as EOF
          return new ByteArrayInputStream( new byte[0] );
      }
    }
    return new ByteArrayInputStream( _data.remove(), 0, _sizes.remove() );
  }

  /**
   * Takes a last non-blocking read from the source and marks the enumeration as done.
   */
  public void detach()
  {
    try
    {
      poll();
    }
    catch( IOException ex )
    {
    }
    // The flag is set after the last poll, so data read by that poll can still be enumerated.
    _done = true;
  }

}

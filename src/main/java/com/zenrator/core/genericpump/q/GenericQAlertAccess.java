package com.zenrator.core.genericpump.q;

import com.zenrator.core.genericpump.wireformat.WireFormat;
import com.zenrator.core.genericpump.wireformat.WireFormatWrapper;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads and writes the data records of the queue files. Only classes in this
 * package may instantiate a GenericQAlertAccess.
 * 
 * This class deals specifically with GenericQAlert objects .
 */
public class GenericQAlertAccess extends GenericReportable
{
	/**
	 * Stays -1 when the wire format gave no bytes or more than 10 MB (10485760 bytes), so
	 * writeToFile skips such an alert.
	 */
	protected int _dataSize = -1;
    private byte[] _data = null;
	
	private static final String MODULE = "QAlAc";
	
	/**
	 * Creates a GenericQAlertAccess and assigns the data of the wire format UNLESS
	 * it is missing or of an unacceptable size.
	 * 
	 * @param wf
	 * 			A (hopefully) good WireFormat
	 */
	// Note: This method is package friendly
	GenericQAlertAccess(WireFormat wf)
	{
		_wireFormat = wf;

		try
		{
			// Any exception here leaves _data null, and the size check below then leaves _dataSize
			// at -1.
			_data = wf.getTypedBytes();
		}
		catch (Exception ex)
		{
			// Ignore. Checked below
		}

		// Upper limit is 10 MB
		if( _data != null && _data.length >= 0
				&& _data.length <= GenericSnakeQueue.MAX_DATA_SIZE )
		{
            _dataSize = _data.length;
		}
	}
	
	/**
	 *  Writes the specified GenericQAlertAccess to the specified file in the 
	 *  format specified by QSpec. 
     *  Data will always be written at end of file.
	 *  
	 * @param raf  The opened file to write to
	 * @param qa	The GenericQAlertAccess to write in the QSpec format.
	 */
	public static void writeToFile( RandomAccessFile raf , 
			GenericQAlertAccess qa) throws IOException
	{
		String methodName = "writeToFile(raf, qa)";
       
		// An alert of zero bytes is never written, so a record on disk always has a positive
		// length.
		if( raf != null && qa != null && qa._dataSize > 0)
		{
			long start = -1;
			try
			{
	            // Move to end of file
	            start = raf.length();
	            raf.seek( start );

	            // Each record is a 4-byte big-endian length followed by that many data bytes;
	            // readFromFile expects exactly this layout.
	            raf.writeInt( qa._dataSize );
	            raf.write( qa._data );
			}
			catch(IOException io)
			{
				// Drop any partly written record so later reads stay aligned
				if( start >= 0 )
				{
					try
					{
						raf.setLength( start );
					}
					catch(IOException ignore)
					{
						// Nothing more can be done here
					}
				}
				if( logStaticDebug() )
				{
					staticDebug( methodName ,
							"Exception in QA'" + io.getMessage(),
							MODULE);
				}
				// The caller reports the failed write
				throw io;
			}
		}
	}

	/**
	 *  Reads a GenericQAlert from the specified file and returns it in a 
	 *  GenericQAlertAccess object. 
	 *  
	 *  This can throw an EOFException if the RandomAccessFile has reached 
	 *  End Of File (which is not an uncommon thing to happen). 
	 *  
	 * @param raf  The opened file to read from
	 * @param qn		GenericQNode that we're reading from
	 * @return GenericQAlertAccess object with GenericQAlert
	 * @throws EOFException 
	 * 			End Of File Exception so callers can take different actions.
	 */
	public static GenericQAlertAccess readFromFile( RandomAccessFile raf , GenericQNode qn ) 
	throws EOFException
	{
		GenericQAlertAccess qa = null;
		// Zero or a negative location returns null without reading, so node locations must point
		// past the start of the file.
		long location = qn._dataLocation;

		int datasize = 0;
		
		if( raf != null && location > 0 )
		{
			try
			{	
				// A location at or past the end of the file is logged and skipped rather than
				// raising EOFException.
				if (location < raf.length() )
				{
		            // Move to the location within file
					raf.seek( location );

					datasize = raf.readInt();
					// The length on disk must match the node's recorded size; on a mismatch
					// nothing more is read and null is returned.
					if (datasize != qn._dataSize)
					{
						if( logStaticDebug() )
						{
							staticDebug( "readFromFile(raf," + qn.toString() + ")" ,
									"GenericQAlert and specified GenericQNode sizes do not match (respectively):"
									+ datasize + "," + qn._dataSize + 
									".  Skipping to next alert." ,
									MODULE);
						}
					}
					else if ( datasize > 0 && 
							datasize <= GenericSnakeQueue.MAX_DATA_SIZE )
					{                            
						// The size is bounded to 10485760 bytes above, so a corrupt length cannot
						// force a huge allocation.
						byte [] data = new byte [datasize];
						// readFully throws EOFException when the file ends before the record does;
						// it reaches the caller through the rethrow below.
						raf.readFully( data );

						WireFormat wf = null;

						try
						{
							wf = new WireFormatWrapper( data );
						}
						catch( IllegalArgumentException iae )
						{
							if ( logStaticDebug() )
							{
								staticDebug( "readFromFile(raf," + qn.toString() + ")" ,
										"IllegalArgumentException while creating Data @" + 
										location +  
										".  Skipping to next data." ,
										MODULE);
								staticDebug( "readFromFile(raf," + qn.toString() + ")" ,
										"That illegal argument was: " + iae ,
										MODULE);
							}
						}
						catch( NullPointerException npe )
						{
							if ( logStaticDebug() )
							{
								staticDebug( "readFromFile(raf," + qn.toString() + ")" ,
										"NullPointerException while creating Data @" + 
										location +  
										".  Skipping to next data." ,
										MODULE);
								staticDebug( "readFromFile(raf," + qn.toString() + ")" ,
										"That nullpointer was: " + npe ,
										MODULE);
							}
						}

						// Null here means the bytes could not be parsed, and the caller gets null
						// for this node.
						if (null != wf)
						{
                            // Assign the wireformat if all went well
                            qa = new GenericQAlertAccess( wf );
                        }
					}
					else
					{
						if ( logStaticDebug() )
						{
							staticDebug( "readFromFile(raf," + qn.toString() + ")" ,
									"Data's reported datasize is out of range (0-10Meg):" + datasize 
									+  ".  Skipping to next data." ,
									MODULE);
						}
					}
				}
				else
				{
					if ( logStaticDebug() )
					{
						staticDebug( "readFromFile(raf," + qn.toString() + ")" ,
								"Location == " + location + " and length == " +
								raf.length() +  
								".  Skipping to next data." ,
								MODULE);
					}	
				}
			}
			catch(EOFException eof)
			{
				// Rethrow this so callers can handle it, according to contract
				throw eof;
			}
			catch(IOException io)
			{
				if( logStaticDebug() )
				{
					staticDebug( "readFromFile(raf," + qn.toString() + ")" ,
							"Error while reading GenericQAlert @" + location + 
							".  Skipping to next data:" +
							io.getMessage(),
							MODULE);
				}
			}
			catch( Exception e )
			{
				if( logStaticDebug() )
				{
					staticDebug( "readFromFile(raf," + qn.toString() + ")" ,
							"Uncaught error while reading GenericQAlert @" + location + 
							".  Skipping to next data:" +
							e.getMessage(),
							MODULE);
				}
			}
		}	
	
		// Null for every skipped or failed record; only EOFException is propagated.
		return qa;
	}
	
	private WireFormat _wireFormat = null;

 	 	 	
 	public WireFormat getWireFormat()
 	{
 		return _wireFormat;
 	}
}

package com.zenrator.core.genericpump.q;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.Timestamp;

/**
 * GenericQHeader contains information for each QIOFile inside of the
 * GenericSnakeQueue abstract.
 * The header reads and writes of the underlying file system are performed 
 * by the file handler methods inside of this class (readFromFile(RAF)
 * and writeToFile(RAF)).
 * In addition to marshalling functionality, this object is also the
 * actual header portion of each QIOFile.
 * 
 * This class is implemented as part of the Snake Queue mechanism
 */
public class GenericQHeader extends GenericReportable
{
	// Constants for low level IO
	static final long LOCATION = 0;
	/**
	 * 3 ints (12) + 1 long (8) + 2 ints (8) = 28 bytes; toWireFormat and the byte-array
	 * constructor must keep this order.
	 */
	static final long SIZE = 28; // Units: Bytes
	
	/** Name of the module */
	static final String MODULE = "QHead";

	/** Name of the property that controls how many alerts files usually hold. */
	static final String NPF_PROPERTY = "AlertsPerQueue";
	
	/**
	 * Replaced by the AlertsPerQueue system property when it parses as an int; otherwise this
	 * default stays.
	 */
	public static int NODES_PER_FILE = 100000; // Default, usually 100,000
	
	static
	{
		// Grab the default alerts per file
		// from the system properties.
		try
		{
			String temp = System.getProperty( NPF_PROPERTY ); // Sq - System Property 'AlertsPerQueue'
			// A missing property makes new Integer(null) throw NumberFormatException, which keeps
			// the default.
			NODES_PER_FILE = new Integer(temp).intValue();
		}
		catch ( NumberFormatException nfe)
		{
			if ( logStaticDebug() )
			{
				staticDebug( "" , "NumberFormatException while getting '" + NPF_PROPERTY + "' system property: "
						+ "should be a long. Default set to: " + NODES_PER_FILE , MODULE);
			}
		}
		catch (NullPointerException npe)
		{
			staticError( "" , "Null key while getting '" + NPF_PROPERTY + "' system property. Default set to: "
					+ NODES_PER_FILE , MODULE);
		}
		catch (IllegalArgumentException iae)
		{
			staticError( "" , "Empty key while getting '" + NPF_PROPERTY + "' system property. Default set to: "
					+ NODES_PER_FILE , MODULE);
		}
	}
	
	// Public so that the peers in this package and in core.util.q can read/write it.
	public int _prevHeader = -1;
	public int _thisHeader = 0;
	public int _nextHeader = -1;
	public long _creationTime = System.currentTimeMillis(); // Sq
	int _version = 1;  // Sq indicator of type of queue
	
	/**
	 * Creates a QHeader linking this QIOFile to its neighbours.
	 * 
	 * @param prev The QIOFile that comes before this one.  -1 indicates
	 * 			no previous.
	 * @param me The ID number of this QIOFile
	 * @param next The QIOFile that comes after this one.  -1 indicates
	 * 			no next.
	 */
	public GenericQHeader( int prev , int me , int next )
	{
		_prevHeader = prev;
		_thisHeader = me;
		_nextHeader = next;
	}
	
	/**
	 * Constructs a QHeader from the wireformat.
	 * 
	 * @param qb wire format bytes
	 */
	// This is private because we always want this object parsed 
	// directly out of a byte array read from a data file.
	private GenericQHeader(byte [] qb) throws IOException
	{
		String methodName = "QHeader(byte[])";
		
		InputStream is = new ByteArrayInputStream( qb );
		DataInputStream dis = new DataInputStream( is );
		
		_prevHeader = dis.readInt();
		_thisHeader = dis.readInt();
		_nextHeader = dis.readInt();
		
		_creationTime = dis.readLong(); // Sq

		int vers = dis.readInt();
		int npf = dis.readInt();

		_version = vers;

		// A mismatch is only logged; the header is still built from the file's values.
		if ( NODES_PER_FILE != npf )
		{
			Error( methodName , "Fatal GenericSnakeQueue Error: Nodes per file indicated in the file does not"
					+ " equal the nodes per file for this queue." , MODULE );
		}
	}
		
	@Override
	public String toString()
	{
		return _prevHeader + "<-[" + _thisHeader + "(" + new Timestamp( _creationTime ) + ")]->" + _nextHeader;
	}

	/**
	 * Creates a QHeader from the specified file that is written
	 * using the WireFormat specified in QSpec.
	 * 
	 * @param raf Opened 'RandomAccessFile' that will contain the QHeader
	 * @return QHeader the new QHeader object
	 */
	public static GenericQHeader readFromFile( RandomAccessFile raf )
	{
		String methodName = "readFromFile(raf)";
		GenericQHeader qh = null;
		
		if( raf != null )
		{
			try	// pack everything ( assume that it will work)
			{
				int test = 0;
				
				raf.seek( 0 ); // Go to the beginning of file
				
				byte [] data = new byte[ (int)SIZE ];
				
				// A single read may return fewer than SIZE bytes; any short read is treated as a
				// bad header and null is returned.
				test = raf.read( data );
				
				if ( test == (int)SIZE )
				{
					setLogOutput( true, null );
					qh = new GenericQHeader( data );
				}
				else
				{
                    if ( test == -1 )
                    	
                    {
                    	// -1 means the file holds no header yet, which is recorded as an
                    	// end-of-file condition in the log output state.
                    	setLogOutput( false, "End of file has been reached in: " + methodName );
                    }
                    else
                    {
                    	setLogOutput( true, null );
                    }
					                    
					staticError( methodName , 
							("Read incorrect number of bytes from file:" + test + " instead of " + SIZE) , MODULE );
				}
					
			}
			catch ( IOException io )
			{
				staticError( methodName , 
						("Error '" + io.getMessage() + "' while reading from file") , MODULE );
				setLogOutput( false, "Exception: " + io.getMessage() + ".  " + methodName );
			}
		} 

		return qh;
	}
	
	/**
	 * Packs the header fields into a byte array of 'SIZE' bytes.
	 * 
	 * @return the wire format bytes of this QHeader
	 */
	private byte [] toWireFormat() throws IOException
	{
		// Pack the data
		ByteArrayOutputStream baos = new ByteArrayOutputStream( (int)GenericQHeader.SIZE );
		DataOutputStream dos = new DataOutputStream( baos );
		
		dos.writeInt( _prevHeader );
		dos.writeInt( _thisHeader );
		dos.writeInt( _nextHeader );
		
		dos.writeLong( _creationTime ); // Sq

		dos.writeInt( _version );
		// The writer's current NODES_PER_FILE is stored, which is what the reading constructor
		// compares against.
		dos.writeInt( NODES_PER_FILE );

		return baos.toByteArray();
	}
	
	/**
	 * Writes the QHeader to the underlying file system ( appropriate
	 * RandomaccessFile )
	 * 
	 * @param raf Opened 'RandomAccessFile' to write the QHeader to
	 * @param qh The QHeader to be written
	 */
	public static void writeToFile( RandomAccessFile raf , GenericQHeader qh )
	{
		String methodName = "writeToFile(raf,qh)";

		if( raf != null && qh != null )
		{
			try
			{
				// The header always occupies the first SIZE bytes, so data records must begin at
				// or after offset 28.
				raf.seek( 0 ); // Go to beginning of file
				
				raf.write( qh.toWireFormat() );

				setLogOutput( true, null );
			}
			catch ( IOException ioe )
			{
				staticError( methodName , "Error '" + ioe.getMessage() + "' while writing to file." + qh , 
						MODULE);
				setLogOutput( false, "Unable to write QHeader. " );
			}

		}
		else
		{
			String error = "Unable to write Qheader to file: ";

			if ( raf == null)
			{
				error = error + "raf is null. ";
			}

			if ( qh == null )
			{
				error = error + "qh is null. ";
			}
			staticError( methodName , error , MODULE);
		}
	}

}

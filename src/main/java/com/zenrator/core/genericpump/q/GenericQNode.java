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
 *<p>Title: Snake Queue</p>
 *<p>Description:
 * This class is part of the file system implementation of a FIFO snake queue. The Snake Queue creates an
 * infinite disk based FIFO queue.</p>
 * This is the node object in a linked list
*/

class GenericQNode extends GenericReportable
{
    /**
     * Offset of the first node in a queue file, right after the header.
     */
    static final long FIRST_LOCATION = 28L;

    /**
     * 4 bytes for an int
     * 8 bytes for a long
     * 1 byte for a boolean
     * 8 bytes for a long
     */
    static final long SIZE = (4 + 8 + 1 + 8);
    static final String MODULE="QNode";

    /**
     * How big is the next one I'm supposed to look at
     */
    int _dataSize = -1;

    /**
     * Where in the queue can I find the next one I'm supposed to look at
     */
    long _dataLocation = -1;

    /**
     * Have I been read yet? Or is this also the place you were supposed to write to next?
     */
    boolean _read = true;

    /**
     * When was this node created? This is important if this node was created with different information
     * and the header has to be reconstructed.
     */
    long _creationTime = System.currentTimeMillis();

    /**
     * Convenience constructor to create a node with the given information
     *
     * @param location
     * @param size
     */
    GenericQNode( long location, int size )
    {
        _dataLocation = location;
        _dataSize = size;
    }

    /**
     * @return A nice formatted printable timestamp representation of this object
     */
    @Override
    public String toString()
    {
        try
        {
            return "[" + _dataSize + "@" + _dataLocation + "]" + new Timestamp( _creationTime ) + " Read == " + _read;
        }
        catch( ArrayIndexOutOfBoundsException aioobe )
        {
            return "[" + _dataSize + "@" + _dataLocation + "]" + " unknown time " + " Read == " + _read;
        }
    }

    private GenericQNode( byte[] qb ) throws IOException
    {
        InputStream is = new ByteArrayInputStream( qb );
        DataInputStream dis = new DataInputStream( is );
        _dataSize = dis.readInt();
        _dataLocation = dis.readLong();
        _read = dis.readBoolean();
        _creationTime = dis.readLong();
    }

    private byte[] toWireFormat() throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream( (int)SIZE );
        DataOutputStream dos = new DataOutputStream( baos );
        dos.writeInt( _dataSize );
        dos.writeLong( _dataLocation );
        dos.writeBoolean( _read );
        dos.writeLong( _creationTime );
        return baos.toByteArray();
    }


    static public void writeToFile( RandomAccessFile raf, GenericQNode qn, int index )
    {
        String methodName = "writeToFile(raf,qn,index:"+index+")";
        if( ( index < GenericQHeader.NODES_PER_FILE ) && ( index >= 0 ) )
        {
            if( ( raf != null ) && ( qn != null ) )
            {
                try
                {
                    raf.seek( FIRST_LOCATION + ( index * SIZE ) );
                    raf.write( qn.toWireFormat() );
                    setLogOutput( true, null );
                }
                catch( IOException ioe )
                {
                    staticError( methodName, "IOException while writing QNode to disk: (" + index + "):" + qn.toString() + ":  " + ioe.getMessage(), MODULE );
                    setLogOutput( false, "Unable to write QNode. " );
                }
            }
            else
            {
                String error = "Unable to write Qnode to file: ";
                if( raf == null )
                {
                    error += "raf is null. ";
                }
                if( qn == null )
                {
                    error += "qn is null. ";
                }
                staticError( methodName, error, MODULE );
            }
        }
        else
        {
            String error = "Unable to write Qnode to file: ";
            if( index >= GenericQHeader.NODES_PER_FILE )
            {
                error += "index is too large: " + index;
            }
            if( index < 0 )
            {
                error += "index is too small: " + index;
            }
            staticError( methodName, error, MODULE );
        }
    }

    static public GenericQNode readFromFile( RandomAccessFile raf, int index )
    {
        String methodName = "readFromFile(raf,index:"+index+")";
        GenericQNode qn = null;
        if( ( index < GenericQHeader.NODES_PER_FILE ) && ( index >= 0 ) )
        {
            if( raf != null )
            {
                try
                {
                    raf.seek( FIRST_LOCATION + ( index * SIZE ) );
                    byte[] data = new byte[(int)SIZE];
                    int test = raf.read( data );
                    if( test == SIZE )
                    {
                        setLogOutput( true, null );
                        qn = new GenericQNode( data );
                    }
                    else
                    {
                        if( test == -1 )
                        {
                            setLogOutput( false, "End of file has been reached in " + methodName );
                        }
                        else
                        {
                            setLogOutput( true, null );
                        }
                        staticError( methodName, "Read incorrect number of bytes from file:" + test + " instead of " + SIZE, MODULE );
                    }
                }
                catch( IOException io )
                {
                    staticError( methodName, "Something happened in QNode Read(" + index + "):" + io, MODULE );
                    setLogOutput( false, "Exception: " + io.getMessage() + methodName );
                }
            }
            else
            {
                staticError( methodName, "Unable to read Qnode from file: raf is null", MODULE );
            }
        }
        else
        {
            String error = "Unable to read Qnode from file: ";
            if( index >= GenericQHeader.NODES_PER_FILE )
            {
                error += "index is too large: " + index;
            }
            if( index < 0 )
            {
                error += "index is too small: " + index;
            }
            staticError( methodName, error, MODULE );
        }
        return qn;
    }


}

package com.zenrator.core.genericpump.q;

import com.zenrator.core.util.q.Timer;
import com.zenrator.util.FileListFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;

public class GenericQQuickCheck extends GenericSnakeQueue
{
    public static Timer timer = null;

    public static void main( String[] args )
    {
        timer = new Timer();
        if (logStaticDebug()) staticDebug("","starting: "+timer.getTime(),MODULE);
        int length = args.length;
        if( ( length >= 1 ) && ( length <= 4 ) )
        {
            String dir = args[0];
            String pre = null;
            String suf = ".sq";
            boolean countAllAlerts = false;
            if( length > 1 )
            {
                pre = args[1];
            }
            else
            {
                pre = getPrefix( dir );
            }
            if( length > 2 )
            {
                suf = args[2];
            }
            if( length > 3 )
            {
                countAllAlerts = Boolean.valueOf(args[3]).booleanValue();
            }
            startQueue( pre, suf, dir, countAllAlerts );
        }
        else
        {
            usage( "Whoops!  Incorrect number of arguments" );
        }
    }

    private static void usage( String message )
    {
        staticInfo("",message, MODULE );
        staticInfo("","This class requires 4 string arguments.", MODULE );
        staticInfo(""," 'fullPathOfQueue' 'prefix' 'suffix' 'countAllAlerts'", MODULE );
        staticInfo("","Example: java QCheck C:\\int\\run\\winrun\\manager\\100Count.q Database .q false", MODULE );
        staticInfo("","If the last argument is left off then it will default to 'false'.", MODULE );
        staticInfo("","If the last two arguments are left off then they will default to '.sq' and 'false'.", MODULE );
        staticInfo("","If the last three arguments are left off then they will default to 'nameOfOldQueue(without'.q')', '.sq' and 'false'.", MODULE );
        staticInfo("","If the manager is running the new converted queues will not be read ", MODULE );
        staticInfo("","until a write to queue action is performed on the manager or the manager", MODULE );
        staticInfo("","is restarted (to update the manager's queue read and write indexes). ", MODULE );
    }

    private static String getPrefix( String dir )
    {
        int endDir = dir.lastIndexOf( File.separator ) + 1;
        int dot = dir.lastIndexOf( "." );

        if( endDir == -1 )
        {
            endDir = 0;
        }
        if( dot < endDir )
        {
            dot = dir.length();
        }

        return dir.substring( endDir, dot );
    }

    public static boolean startQueue( String prefix, String suffix, String fullPathOfQueue, boolean countAllAlerts )
    {
        String methodName="";
        boolean retVal = false;
        File f = validatePath( fullPathOfQueue );
        if( f == null )
        {
            staticInfo("","Because of an error validating the path, start queue is bailing.",MODULE);
            return false;
        }
        staticInfo("","creating q: "+timer.getTime(),MODULE);
        int totalCount = 0;
        FilenameFilter filter = buildFilenameFilter( prefix, suffix );
        if( filter == null )
        {
            staticInfo("","Because of an error building a filename filter, start queue is bailing.",MODULE);
            return false;
        }
        String[] filenames = f.list( filter );
        for (String filename : filenames)
        {
            File file = null;
            RandomAccessFile raf = null;
            try
            {
                file = new File( fullPathOfQueue, filename );
                raf = new RandomAccessFile( file, "r" );

                try
                {
                    GenericQHeader header = GenericQHeader.readFromFile( raf );

                    if( header == null )
                    {
                        staticInfo("","Unable to read header for filename: " + filename, MODULE );
                        closeFile( raf );
                    }
                    else
                    {

                        int npf = GenericQHeader.NODES_PER_FILE;
                        int totalQNodeSize = ( int ) GenericQNode.SIZE * npf;
                        byte[] ba = new byte[totalQNodeSize];

                        // Load the node data that follows the header.
                        raf.readFully( ba );
                        closeFile( raf );

                        int location = 12;

                        //Offset 12 is the read flag of the first node; each following
                        //node's flag lies GenericQNode.SIZE bytes further on.
                        if( convertToBoolean( ba[location] ) )
                        {
                            totalCount++;
                        }

                        for( int i = 1; i < GenericQHeader.NODES_PER_FILE; i++ ) //Start at one
                        {
                            location = ( int ) ( location + GenericQNode.SIZE );
                            if( convertToBoolean( ba[location] ) )
                            {
                                totalCount++;
                            }
                        }
                    }
                }
                catch ( Exception e )
                {
                    staticError("","Exception while reading header for filename: " + filename, MODULE );
                }
            }
            catch( FileNotFoundException fnfe )
            {
                staticError("","File Not Found Exception while reading header for filename: " + filename, MODULE );
            }
        }
        staticInfo("TotalAlerts"," " + totalCount, MODULE );
        staticInfo("","closing: "+timer.getTime(),MODULE);
        return retVal;
    }


    private static FilenameFilter buildFilenameFilter( String prefix, String suffix )
    {
        FilenameFilter filter = null;
        try
        {
            filter = new FileListFilter( prefix, suffix );
        }
        catch ( Exception e )
        {
            ;
        }
        return filter;
    }


    private static void closeFile( RandomAccessFile raf )
    {
        if( raf != null )
        {
            try
            {
                raf.close();
            }
            catch ( IOException ioe )
            {
                ;
            }
        }
    }


    private static boolean convertToBoolean( byte b )
    {
        boolean retVal = false;

        // A 0 byte means the node has not been read yet and is counted.
        // A 1 byte means the node has been read.

        if( b == 0 )
        {
            retVal = true;
        }
        else if( b != 1 )
        {
            staticError("","Invalied value of boolean byte (0/1): " + b, MODULE );
        }

        return retVal;
    }

    private static File validatePath( String path )
    {
        String methodName="";
        File f = null;
        f = new File( path.toString() );
        if( f != null && f.exists() && f.isDirectory() )  //If they exist and both are a directory,
        { //theres not much more to do for here.
            if (logStaticDebug()) staticDebug("","Both exists and is a directory",MODULE);
        }
        else
        {
            if( f == null )
            {
                staticError("","File is null, nothing to convert: " + path,MODULE);
            }
            else if( !f.exists() )
            {
                staticError("","File did not exist, nothing to convert: " + path,MODULE);
                f = null;
            }
            else if( !f.isDirectory() )
            {
                staticError("","File is a directory, cannot convert: " + path, MODULE );
                f = null;
            }
            else
            {
                staticError("","Unable to convert: " + path, MODULE );
                f = null;
            }
        }
        return f;
    }


    private GenericQQuickCheck( String directory, String prefix, String suffix, boolean purge, boolean eraseOnRead)
    {
        super(directory,prefix,suffix,purge,eraseOnRead);
    }

}

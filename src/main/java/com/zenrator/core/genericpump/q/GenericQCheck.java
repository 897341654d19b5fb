package com.zenrator.core.genericpump.q;

import com.zenrator.core.Contego;
import com.zenrator.core.ContegoCorePropertyMap;

import java.io.File;
import java.io.IOException;

public class GenericQCheck extends GenericReportable
{
	//
	// This class checks a snake queue directory for non-null alerts.
	//

    private static String MODULE = "QChek";


	public static void main( String [] args )
	{
		int length = args.length;

		if( length >=1 && length <= 4)
		{
			String dir = args[0];
			String pre = null;
			// Default suffix when none is given on the command line.
			String suf = ".sq";
			boolean countAllAlerts = false;

			// Get the parameters they entered or get the default
			if( length >1)
			{
				pre = args[1]; // Parameters are all zero-index based
			}
			else
			{
				// With only the path given, the prefix is taken from the path's last name, e.g.
				// "C:\q\100Count.q" gives "100Count".
				pre = getPrefix( dir );
			}

			if( length > 2)
			{
				suf = args[2]; // Parameters are all zero-index based
			}
	
			if( length > 3)
			{
				// Anything other than "true" (ignoring case) counts as false.
				countAllAlerts = Boolean.valueOf(args[3]).booleanValue();
			}

		
			// The queue reads its limits from the property map that the agent otherwise creates.
			ContegoCorePropertyMap.createInstance(Contego.properties, false, null, null);
			GenericQCheck qc = new GenericQCheck();
			qc.Check( pre , suf , dir , countAllAlerts );
		}
		else
		{
			usage("Whoops!  Incorrect number of arguments");
		}

	} // End main

	/**
	 * This routine provides usage information in the event the user
	 * enters the incorrect number of arguments.
	 */
	private static void usage( String message )
	{
		staticInfo( "" , message , MODULE);
		staticInfo( "" , "This class requires 4 string arguments." , MODULE);
		staticInfo( ""	,
               " 'fullPathOfQueue' 'prefix' 'suffix' 'countAllAlerts'" , MODULE);
		staticInfo( "" ,
				"Example: java QCheck C:\\int\\run\\winrun\\manager\\100Count.q Database .q false" , MODULE);
        staticInfo( "" , "If the last argument is left off then it will default to 'false'." , MODULE);
        staticInfo( "" , "If the last two arguments are left off then they will default to '.sq' and 'false'." , MODULE);
        staticInfo( "" , "If the last three arguments are left off then they will default to 'nameOfOldQueue(without'.q')', '.sq' and 'false'." , MODULE);
        staticInfo( "" , "If the manager is running the new converted queues will not be read " , MODULE);
        staticInfo( "" , "until a write to queue action is performed on the manager or the manager" , MODULE);
        staticInfo( "" , "is restarted (to update the manager's queue read and write indexes). " , MODULE);
	}

	/**
	 * If the user didn't pass in a prefix then yank it out of the .q file.
	 */
	private static String getPrefix( String dir )
	{
        // Need info from the last separator to the last .
        int endDir = dir.lastIndexOf(File.separator) + 1; // +1 to get to the next character
        // With no separator lastIndexOf gives -1, so endDir is already 0 and the check below never
        // fires.
        int dot = dir.lastIndexOf(".");

        if( endDir == -1 )
        {
            endDir = 0;
        }

        if( dot < endDir )
        {
            // No dot in the last name means the whole remainder is the prefix.
            dot = dir.length();
        }

		return dir.substring( endDir , dot );
	} // End getPrefix

    /**
     * Check whether the queue contains non-null alerts, optionally counting
     * all of them.
     *
     * @param prefix        The prefix of the file
     * @param suffix        The extension for each file (ex. '.sq')
     * @param fullPathOfQueue
     *                      The full path of the queue directory
     * @param countAllAlerts
     *                      Whether to pull and count every alert
     * @return always false
     */
    public boolean Check( String prefix , String suffix ,
    		String fullPathOfQueue, boolean countAllAlerts )
    {
    	String methodName = "Check(" + prefix + ", " + suffix + ", " +
    	fullPathOfQueue + ")";

    	boolean retVal = false;

        // Ensure this is a valid directory and exists on our device
        File f = validatePath( fullPathOfQueue );

        if(f == null)
        {
            Info( methodName , 
                    "Because of an error validating the path, ConvertToSnake is bailing." , MODULE);
        }
        else
        {
            GenericSnakeQueue sq = getSnakeQueue(	f.toString() , 
            		prefix , suffix , false , false);

            if(sq!=null)
            {
            	if( ! sq.isEmpty() )
            	{
            		Info( methodName , "q appears to NOT be empty, checking for null alerts." , 
    						MODULE);

            		// Counts the non-null pulls.
            		int i = 0;
                    
            		// While there are alerts to be pulled ... and the alert pulled is non-null...
            		while(! sq.isEmpty() )
            		{
            			try
            			{
            				// False means a null alert; this is logged and the loop goes on to the
            				// next pull.
            				if ( ! sq.qCheckPullData() )
            				{
            					Info( methodName , "getting a null alert from sq ... alerts pulled so far: " + i , 
            							MODULE);
            				}
            				else if ( countAllAlerts )
            				{
            					// Progress is logged every 10000 alerts so a large queue does not
            					// flood the log.
            					if ( ++i % 10000 == 0  )
            					{
                            		Info( methodName , "total alerts pulled so far: " + i , 
                    						MODULE);
            					}
            				}
            				else
            				{
            					Info( methodName , "Located at least one non-null alert." , 
        								MODULE);
            					// Without countAllAlerts one non-null alert answers the question,
            					// so the scan stops.
            					break;
            				}
            				
            			}
                        catch( IOException ioe )
                        {
                            // The loop carries on after an IOException; it only ends when the
                            // queue reports empty.
                            Error( methodName ,
                                   	"Exception pulling snake queue alert: " + ioe,
									MODULE);
                        }
            		}
            		
                    if ( countAllAlerts ) Info( methodName , "q contained x number of alerts where x is: " + i , 
        						MODULE);
            	}
                else
                {
                    Info( methodName , "q is empty" , MODULE);
                }

                // Closed on every path where the queue was created.
                sq.close();
            }
            else
            {
                Error( methodName , "Could not get the Snake Queue." ,
						MODULE);
            }
        }
        // Nothing assigns retVal, so the result is always false.
        return retVal;
    } // end Check()


    
	/**
     * Check for null path, nonexistant path or non-directory and warn appropriately.
     */
    private File validatePath( String path )
    {
        String methodName = "validatePath(" + path + ")";

        File f = null;

        f = new File( path.toString() );

        // f cannot be null after new File, so the null branch below is never taken.
        if ( f != null && f.exists() && f.isDirectory() )
        {
            if(logdebug())
            {
                Debug( methodName ,
                        "Both exists and is a directory" , MODULE);
            }
        }
        else if ( f == null )
        {
			Error( methodName , "File is null, nothing to convert: " + path ,
					MODULE);
        }
        else if ( !f.exists() )
        {
			Error( methodName , "File did not exist, nothing to convert: " + path , 
					MODULE);
			f = null;
        }
        else if ( !f.isDirectory() )
        {
            Error( methodName , "File is not a directory, cannot convert: " + path , 
					MODULE);
            f = null;
        }
        else
        {
			Error( methodName , "Unable to convert: " + path , 
					MODULE);
            f = null;
        }

        return f;
    } // end validatePath

    private GenericSnakeQueue getSnakeQueue(
    		String directory , String prefix, String suffix , 
			boolean purge , boolean eraseOnRead)
    {
		return new GenericSnakeQueue(
				directory , prefix , suffix , purge , eraseOnRead);
	}


}

package com.zenrator.core.tools.toolsetting.settingloader;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlException;
import com.zenrator.util.udl.UdlParse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps a key folder, a description subfolder and a name to the file key/description/name.xml,
 * stored as Udl XML.
 */
public class StorageHandler implements CvsVersionInterface
{
	/**
	 * <code>VERSION</code> information of this class.
	 */
	public static final CvsInfo VERSION =
		new CvsInfo( "$Id: StorageHandler.java 23873 2011-03-14 18:40:48Z jdoe $" );

	/**
	 * The file extension that is to be counted as an acceptable save file.
	 */
	private static final String FILE_EXT = ".xml";

	/**
	 * Returns the version information that this library implements.
	 * 
	 * @return The version information of this class.
	 */
	public CvsInfo version()
	{
		return StorageHandler.VERSION;
	}

	/**
	 * 
	 * @return	StorageHandler
	 */
	public String module()
	{
		return "StorageHandler";
	}


	/**
	 * Saves the given data to the file for the given key, name and description.
	 *
	 * @param	uniqueKeyStr		the location the object is stored under
	 * @param	nameStr         	the name of the object to save.
	 * @param	descriptionStr    	the description of the object to save.
	 * @param	data				the data to save.
	 */
	public void saveToStorage( String uniqueKeyStr, String nameStr,
		String descriptionStr, Udl data )
	{
		// The name is used as given, so a name that holds separators points into subfolders.
		File f = new File( uniqueKeyStr + File.separator + descriptionStr +
			File.separator + nameStr + FILE_EXT );

		// The folder holding the file is passed so that any missing subfolders are created.
		saveUdl( f.getParent(), f, data );
	}


	/**
	 * Gets the udl from the disk of the given tool setting.
	 *
	 * @param	uniqueKeyStr	Unique key describing the owner class
	 * @param	nameStr     	Name of the setting to retrieve
	 * @param	descriptionStr	Description of the setting to retrieve
	 *
	 * @return	The file with the settings to load, as a Udl.
	 */
	public Udl getFromStorage( String uniqueKeyStr, String nameStr, 
		String descriptionStr )
	{
		Udl retval = null;

		File f = new File( uniqueKeyStr + File.separator + descriptionStr +
			File.separator + nameStr + FILE_EXT );

		// A missing file is logged and returns null. A parse or read failure also returns null,
		// but nothing is logged.
		if ( f.exists() )
		{
			retval = loadUdl( f );
		}
		else
		{
			Log.err( this, "Missing file for tool setting storage: ",
				uniqueKeyStr, File.separator, descriptionStr, File.separator,
				nameStr, FILE_EXT );
		}
		return retval;
	}


	/**
	 * Returns an array of string names of stored object names.
	 *
	 * @param uniqueNameStr		The name of the id from which it is stored,
	 * 							usually the class name
	 * @param descriptionStr	The description of the object for getting names
	 *
	 * @return					Object names stored on the system
	 */
	public String[] getStoredElementNames( String uniqueNameStr, 
		String descriptionStr )
	{
		// Declare the filename filter to look at XML files.
		FilenameFilter fileFilter = new XMLFileFilter();
		// Get the stored names from a base location.
		String[] retval = getAllFileNames( uniqueNameStr, descriptionStr,
			fileFilter );
		return retval;
	}


	/**
	 * Returns all files that have the given extension and are located in the given folder.
	 *
	 * @param uniqueNameStr		Folder name to look through for the filenames
	 * @param descriptionStr	Type of files to get
	 * @param fileFilter		The filename filter to use
	 *
	 * @return	All the files with the given description from the folder uniqueNameStr
	 */
	private String[] getAllFileNames( String uniqueNameStr, 
		String descriptionStr, FilenameFilter fileFilter )
	{
		// List Used to store found object names.
		List settings = new ArrayList();

		// Get a list of all the files stored in the directory.
		File f = new File( uniqueNameStr + File.separator + descriptionStr );
		// Listing creates the folder when it is missing, so a read can have a side effect on disk.
		if ( !f.exists() )
		{
			f.mkdirs();
		}
		// list returns null if the path is not a readable directory. The loop guard handles that
		// case, giving an empty result.
		String[] fileList = f.list( fileFilter );

		// Loop through the strings and strip the extension to create the object names.
		for ( int i = 0; 
			null != fileList && i < fileList.length; 
			i++ )
		{
			// Get, and make sure it has the allowed filename extension.
			String file = fileList[ i ];
			// The filter matches names in lower case, but this test is case-sensitive. So "A.XML"
			// passes the filter and is then dropped here.
			if ( file.endsWith( StorageHandler.FILE_EXT ) )
			{
				// Add the file to the found filenames.
				settings.add( file.substring( 0, file.indexOf( StorageHandler.FILE_EXT ) ) );

				continue;
			}
		}

		// Declare the return array to modify
		String[] retval = ( settings != null ? new String[ settings.size() ] : new String[ 0 ] );

		// Loop through the found settings and add them to the list.
		for ( int i = 0; null != settings && i < settings.size(); i++  )
		{
			retval[ i ] = (String) settings.get( i );
		}

		// Return the array that now has all the found files.
		return retval;
	}


	/**
	 * Removes the tool with the given name and type.
	 *
	 * @param	uniqueKeyStr	Unique key, based on this name will determine where it gets removed
	 * @param	nameStr     	Name of the setting to retrieve
	 * @param	descriptionStr	Type of file to look for
	 */
	public boolean removeFromStorage( String uniqueKeyStr, String nameStr, 
		String descriptionStr )
	{
		// Get the location to remove from.
		File f = new File( uniqueKeyStr + File.separator + descriptionStr +
			File.separator + nameStr + StorageHandler.FILE_EXT );
		// This returns false if the file is missing or if delete fails.
		return removeFile( f );
	}


	/**
	 * Removes the file on disk.
	 *
	 * @param file	File to remove
	 */
	private boolean removeFile( File file )
	{
		// Track the return value for the operation status.
		boolean retval = false;

		// Check if the file exists to remove.
		if ( file.exists() )
		{
			// Remove the file from the disk.
			retval = file.delete();
		}

		// Return if the operation has been successful. 
		return retval;
	}


	/**
	 * Loads the UDL from the disk.
	 *
	 * @param	file	File to load from
	 *
	 * @return			The loaded file as a UDL.
	 */
	private Udl loadUdl( File file )
	{
		// Track the file being loaded.
		Udl retVal = null;

		// Make sure the file exists.
		if ( file.exists() )
		{
			// Create a file input stream.
			try
			{
				// Create the file stream
				FileInputStream fis = new FileInputStream( file );

				// Dump the contents of the file to a byte array.
				byte[] fileBytes = new byte[ fis.available() ];
				// A single read may return fewer bytes than available() reported, so a large file
				// could be parsed while only part of it has been read. The bytes are decoded with
				// the platform's default charset.
				fis.read( fileBytes );

				// Convert the file bytes to an XML string.
				String xml = new String( fileBytes );

				// Parse the XML string into a UDL.
				retVal = UdlParse.fromXml( xml );

				// Close the file stream.
				fis.close();
			}
			catch ( UdlException ue )
			{
				//	TODO Log me.
			}
			catch ( IOException io )
			{
				//	TODO Log me.
			}

		} // file exists
		return retVal;
	}






	/**
	 * Saves a UDL to the given file.
	 *
	 * @param	location		The location to save the object to
	 * @param	file			The file to save the given UDL to
	 * @param	element		The UDL to save to the output stream
	 */
	private void saveUdl( String location, File file, Udl element )
	{
		if ( null != element )
		{
			try
			{
				boolean success = true;
				// Create the base directory if it does not already exist.

				File dir = new File( location );
				// An empty location means the path is relative to the working directory, so there
				// is nothing to create.
				if ( !location.equals( "" ) && !dir.exists() )
				{
					dir.mkdirs();
				}

				// Create the file if it does not already exist.
				if ( !file.exists() )
				{
					// When createNewFile returns false, such as when another process created the
					// file first, nothing is written.
					success = file.createNewFile();
				}

				if ( success )
				{
					// FileWriter replaces any existing contents and encodes with the platform's
					// default charset.
					FileWriter fw =
						new FileWriter( file.getAbsolutePath() );

					// Get the XML representation of this object
					// and save it again.
					UdlParse.writeXml( element.toUdl(), fw );

					// Push the changes to the disk
					fw.flush();

					// Close the file
					fw.close();
				}
			}
			catch ( UdlException ue )
			{
				Log.err( this, ue );
			}
			catch ( IOException io )
			{
				Log.err( this, io );
			}
		}
	}


	/**
	 * Class that filters only files with the XML extension.
	 */
	private class XMLFileFilter
		implements FilenameFilter
	{

		/**
		 * Checks if the given file matches the filter requirements.
		 * 
		 * @param dir		The directory to check in
		 * @param name		The name to be checked
		 * 
		 * @return			True if the file is good, false otherwise
		 */
		public boolean accept( File dir, String name )
		{
			// Directories whose names end in .xml are excluded.
			if ( new File( dir, name ).isDirectory() )
			{
				return false;
			}

			// The lower-casing means extensions like ".XML" are also accepted.
			name = name.toLowerCase();

			return name.endsWith( StorageHandler.FILE_EXT );
		}

	}

}

package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.AIDELogFile;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;

/**
 * A fast file reader intended to read AIDE files or similar.  The {@link #MODULE}
 * attribute holds the module name used by this class.  Configuration
 * attributes are intended to control the text of the tool specific configuration
 * file by using values unique to the specific format expected of the detailed
 * configuration file.
 */
public class AIDEReader 
extends ReopenOnReadDirectoryReader
implements CvsVersionInterface
{
    /** Version of this class. */
    public static final CvsInfo CVSVERSION = new CvsInfo( "$Id: $" );

    /** Module name for use by logging within this module. */
    public static final String MODULE = AIDEReader.class.getSimpleName();

	@Override
	public String module()
	{
		return MODULE;
	}

	@Override
	public CvsInfo version()
	{
		return CVSVERSION;
	}

	/** Attribute name for the text that is the first line of a summary type event. */
	public static final String CONFIG_summaryStartText = "summaryStartText";
	/** Attribute name for the text that is the first line of a added type log events. */
	public static final String CONFIG_addedStartText = "addedStartText";
	/** Attribute name for the text that is the first line of a removed type log events. */
	public static final String CONFIG_removedStartText = "removedStartText";
	/** Attribute name for a list of values separated by a comma for the text that determines a changed type log events. */
	public static final String CONFIG_changedStartTextList = "chagedStartTextList";
	/**
	 * Defaults used when the configuration leaves an attribute absent or empty.
	 */
	private String _summaryStartText = "AIDE";
	private String _addedStartText = "added:";
	private String _removedStartText = "removed:";
	/**
	 * Any line that starts with one of these prefixes opens a changed-file block.
	 */
	private String[] _changedStartTextList = new String[] { "File:", "Directory:"};
	/**
	 * Set by the most recent summary block; added, removed and changed entries are prefixed with
	 * it, so a summary must appear earlier in the file for them to get a timestamp.
	 */
	private String reportTimeStamp = "";

	public AIDEReader()
	{
		_factory = AIDELogFile.FACTORY;
	}
	
	/**
	 * Read data from the log file handling all exceptions and basic startup requirements.
	 * @return a line read from the log file or null.
	 */
	private String readLineFromLogFile()
	{
		String rawTextLine = null;
		try {
			rawTextLine = _logfile.readLine();
		} catch (IOException exception) {
			Log.err( this, exception );
			fastcenter.postError(this.getModule(), exception.getMessage(), exception, false);
		}
		return rawTextLine;
	}

	/** Format of the file. */
	protected String _fileFormat = null;

	/**
	 * Test the passed character sequence to establish if it contains any non-whitespace
	 * characters.
	 * @param charSeq a character sequence that is the subject of the test.
	 * @return true if one or more non-whitespace characters found in the sequence.
	 */
	private boolean containsNonWhitespaceCharacters( CharSequence charSeq )
	{
		boolean nonWhitespaceCharacterFound = false;
		int index = 0;
		// Uses Character.isSpaceChar, which ignores Unicode space separators but not tabs, so the
		// tab-separated output of this reader always counts as non-whitespace.
		while (!nonWhitespaceCharacterFound  &&  index < charSeq.length())
			nonWhitespaceCharacterFound = ! Character.isSpaceChar( charSeq.charAt(index++) );
		return nonWhitespaceCharacterFound;
	}
	
	/* (non-Javadoc)
	 * @see com.zenrator.puma.tools.fast.readers.AbstractLogFileReader#readLogEntry()
	 */
	@Override
	protected String readLogEntry()
	{
		StringBuilder retVal = new StringBuilder();
		// skip empty lines
		String line = readLineFromLogFile();
		// Blank lines between blocks are skipped; null means end of available data.
		while (line != null  &&  line.length() == 0)
			line = readLineFromLogFile();

		if (null == line)	return line;
		
		if (line.startsWith( _summaryStartText )) {
			processSummary( line, retVal );
		} else if (line.startsWith( _addedStartText )  ||  line.startsWith( _removedStartText )) {
			retVal.append( reportTimeStamp );
			retVal.append('\t');
			retVal.append (line);
		} else {
			// Lines matching no prefix produce an empty entry, which is returned but not sent.
			for (String s : _changedStartTextList) {
				if (line.startsWith( s )) {
					processChanged( line, retVal );
					break;
				}
			}
		}
		String aideLogEntry = retVal.toString();
		if (aideLogEntry.length() > 0)
			Log.debug( this, "Data: " + aideLogEntry );
		
		try {
			// Only a log file created by AIDELogFile.FACTORY can be cast here; any other type is
			// logged and the entry is still returned.
			if (aideLogEntry.length() >0 && containsNonWhitespaceCharacters( aideLogEntry ) ) {
				((AIDELogFile) this._logfile).getDataHandler().send( aideLogEntry );
			}
		} catch (ClassCastException exception) {
			Log.err( this, exception );
		}
		return retVal.toString();
	}

	private void processChanged( String line, StringBuilder b ) {
		b.append( reportTimeStamp );
		b.append('\t');
		b.append( "changed:" );
		// Splitting on single whitespace and joining without separators removes all spaces from
		// the header, e.g. "File: /etc/passwd" becomes "File:/etc/passwd".
		String[] a = line.split( "\\s" );
		if (a.length == 0 ) {
			b.append( line );
		} else {
			for ( String s : a ) {
				b.append(s);
			}
		}
		b.append('\t');
		line = readLineFromLogFile();
		// The block ends at the first empty line or end of data. Each detail line must contain
		// both " : " and " , " with the colon first, otherwise it is copied trimmed; "Size : 10 , 12"
		// becomes "Size:10,12".
		while (null != line  &&  line.length() > 0) {
			int i1 = line.indexOf( " : " );
			int i2 = line.indexOf( " , " );
			if (i1 < 0  ||  i2 < i1 + 3) {
				b.append( line.trim() );
			} else {
				b.append( line.substring( 0, i1).trim() );
				b.append( ':' );
				b.append( line.substring( i1 + 3, i2).trim() );
				b.append( ',' );
				b.append( line.substring( i2 + 3).trim() );
			}
			b.append('\t');
			line = readLineFromLogFile();
		}
	}

	private void processSummary( String line, StringBuilder b ) {
		String last;
		while (null != line  &&  line.length() > 0)
		{
			// Only lines with a colon after the first character are re-spaced; other lines are
			// copied unchanged.
			if (line.indexOf( ':' ) > 0 ) {
				int i = line.indexOf( "timestamp:" );
				if (i >= 0 ) {
					// Everything after "timestamp:" on the line becomes the timestamp for later
					// entries.
					reportTimeStamp = line.substring( i + "timestamp:".length() ).trim();
				}
				
				String[] a = line.split( "\\s" );
				if (a.length == 0 ) {
					b.append( line );
				} else {
					last = "";
					for ( String s : a ) {
						// A space is kept between words except after one ending in ':', so "Start
						// timestamp: 12:00" becomes "Start timestamp:12:00".
						if (last.length() != 0  &&  last.charAt(last.length()-1) != ':')
							b.append(' ');
						last = s;
						b.append( s );
					}
				}
			} else {
				b.append( line );
			}
			// A line ending in ':' is joined to the next line with no tab.
			if (line.charAt( line.length() -1 ) != ':')
				b.append('\t');
			line = readLineFromLogFile();
		}
		// remove trailing tab
		int endCharIndex = b.length() -1;
		// Assumes at least one character was appended; the caller always passes a non-empty first
		// line.
		if (b.charAt( endCharIndex ) == '\t')
			b.deleteCharAt( endCharIndex );
	}

	/**
	 * Read the requested attribute from the UDL configuration passed.
	 * @param config UDL structure containing the 'important' parameter.
	 * @param attribute name of the 'important' parameter.
	 * @param defaultValue default value to return if the configuration value is missing or empty.
	 * @return value of the attribute in the configuration or the default if the value was missing or empty.
	 */
	protected String readUdlAttribute( Udl config, String attribute, String defaultValue )
	{
		// Absent and empty values both yield the default, so configuration cannot set an empty
		// prefix.
		if (null == config || null == attribute)
			return defaultValue;
	    Udl udl = config.getAttribute( attribute );
	    String retVal = "";
	    if(null != udl)
	        retVal = udl.getDataAsString();
	
	    return retVal.length()>0 ? retVal : defaultValue;
	}

	/* (non-Javadoc)
	 * @see com.zenrator.puma.tools.fast.readers.AbstractFastReader#setConfiguration(com.zenrator.util.udl.Udl)
	 */
	@Override
	public boolean setConfiguration( Udl config )
	{
		boolean retVal = super.setConfiguration( config );
		_summaryStartText = readUdlAttribute( config, CONFIG_summaryStartText, _summaryStartText );
		_addedStartText = readUdlAttribute( config, CONFIG_addedStartText, _addedStartText );
		_removedStartText = readUdlAttribute( config, CONFIG_removedStartText, _removedStartText );
		// An empty attribute leaves the default list in place; otherwise the comma-separated
		// values replace it entirely, with no trimming.
		String[] list = readUdlAttribute( config, CONFIG_changedStartTextList, "" ).split( "," );
		if (list.length > 0  &&  list[0].length() > 0 )
			_changedStartTextList = list;
		return retVal;
	}

	@Override
	protected String incNewFilenameIfNeeded( String currFilename ) {
		String retVal = currFilename;
		// look for a file in the directory that comes after currFilename
		File file = new File( _filePath );
		// _filePath may name a directory or a file inside one; a file is replaced by its parent
		// directory.
		if (!file.isDirectory()) {
			file = file.getAbsoluteFile().getParentFile();
		}
		// Takes the first directory entry for which the formatter returns 1, in whatever order
		// listFiles gives; if none matches, the current name is kept.
		File[] files = (null == file) ? null : file.listFiles();
		if (null == files)
			return retVal;
		for( File f : files ) {
			if (1 == _fnFormatter.isBeforeFilename( currFilename, f.getName() ) ) {
				retVal = f.getName();
				break;
			}
		}
		return retVal;
	}
}

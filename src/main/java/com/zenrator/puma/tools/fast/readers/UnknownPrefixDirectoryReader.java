/*
 * Finds the log filename prefix when only the postfix and date layout are configured, then
 * continues with DirectoryReader's own setup. initFilenameProperties loads prefix, postfix and
 * path from the configuration and asks getPrefix for a discovered prefix. Only when one is found
 * does it store it as logPrefix and call the superclass. getPrefix lists the folder, takes the
 * last name ending in the postfix, and cuts the postfix and date part off its end.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterfaceFactory;
import com.zenrator.util.FileListFilter;

import java.io.File;
import java.io.FilenameFilter;

public class UnknownPrefixDirectoryReader
extends DirectoryReader
{
	/**
	 * Set from configuration in initFilenameProperties; getPrefix needs it to know how many date
	 * characters to cut.
	 */
	private FilenameFormatterInterfaceFactory.FormatType 
		fileFormatterType = null ;
	
	public static final int YY_MM_DD_HH = 0;
	public static final int YYYY_MM_DD = 1;
	public static final int MM_DD_YYYY = 2;
	public static final int YY_MM_DD = 3;
	public static final int YYYY_MM_W = 4;
	public static final int YYYY_WW = 5;
	public static final int YY_WW = 6;
	public static final int YYYY_MM = 7;
	public static final int YY_MM = 8;
	public static final int YYYY = 9;
	public static final int YYYY_MM_DD_HH_MM = 11;
	public static final int YY_MM_W = 12;
	public static final int YYYYdotMMdotDD = 13;

	 
	@Override
	protected boolean initFilenameProperties() {
		boolean ok = false ;
		fileFormatterType = getConfigFilenameFormatterType() ;
		_filenamePrefix = getConfigPrefix() ;
		_filenamePostfix = getConfigPostfix() ;
		_filePath = getConfigFilePath() ;

		String sPrefix = getPrefix() ;
		// An empty result means no matching file was found, so setup returns false and the
		// configured prefix stays.
		if ( sPrefix.length() > 0) {
			_filenamePrefix = sPrefix ;
			// store the discovered prefix in the configuration
			_config.addAttribute("logPrefix", _filenamePrefix) ;
			_filePath = getConfigFilePath() ;
			ok = super.initFilenameProperties() ;
		}
		
		return ok ;
	}
	
	private String getPrefix() {
		int iKnownSize = 4 ;
		String sResult = "";
		
		// The cut length is the postfix length plus the date width. With postfix ".log" and
		// YYYY_MM_DD that is 4 + 8 = 12, so web12345678.log (15 chars) yields "web".
		iKnownSize = _filenamePostfix.length() ;
		switch ( fileFormatterType) {
			case YY_MM_DD_HH:
				iKnownSize += 8 ;
				break ;
			case YYYY_MM_DD:
				iKnownSize += 8 ;
				break ;
			
			case YYYY_MM_W:
				iKnownSize += 7 ;
				break ;
			case YYYY_MM:
				iKnownSize += 6 ;
				break ;
			case YY_MM:
				iKnownSize += 4 ;
				break ;
			case YY_MM_W:
				iKnownSize += 5 ;
				break ;
			case YYYY:
				iKnownSize += 4 ;
				break ;
				
			case YY_MM_DD:
				iKnownSize += 6 ;
				break ;
			case MM_DD_YYYY:
				iKnownSize += 8 ;
				break ;
			case YYYY_MM_DD_HH_MM:
				iKnownSize += 12;
				break;
			case YYYYdotMMdotDD:
				iKnownSize += 10;
				break;

			case YYYY_WW:
				iKnownSize += 6 ;
				break ;
			case YY_WW:
				iKnownSize += 4 ;
				break ;

			// Unknown types add nothing, so only the postfix is cut.
			default:
				break ;
		}

		// now find a file in folder
		File f = new File( _filePath);
		String fp = _filePath;
		// A path naming a file is listed through its parent folder.
		if (f.isFile()) {
			fp = f.getParent();
		}
		File g = new File( fp);

		FilenameFilter filter 
			= new FileListFilter("*", _filenamePostfix) ;
		String s[] = g.list(filter);
		if (s != null && s.length > 0) {
			// get the last item in the list
			String sFile = s[ s.length - 1].toString() ;
			sResult = sFile.substring( 0, sFile.length() - iKnownSize) ;
		}
		return sResult ;
	}
	
}

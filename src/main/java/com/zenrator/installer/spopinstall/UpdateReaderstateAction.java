/*
 * Merges reader configurations for a chosen antivirus tool into the install's
 * tools/readerState.xml. install first reads and parses the existing file into a Udl tree. It then
 * picks template files under tools from the $AV_TOOL$ variable and, for four-template tools, from
 * the $trend1$ to $trend4$ flags. getAVReaderConfiguration turns each chosen template into an
 * element: it takes the template's DefaultReaderConfiguration element, renames it
 * ReaderConfiguration and sets its log location from the matching $AV_FIELD_n$ variable. install
 * appends these elements to the tree and writes the tree back over the same file, while uninstall
 * does nothing.
 */
package com.zenrator.installer.spopinstall;

import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlException;
import com.zenrator.util.udl.UdlParse;
import com.zerog.ia.api.pub.CustomError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringWriter;

public class UpdateReaderstateAction extends com.zerog.ia.api.pub.CustomCodeAction{

	public java.lang.String getUninstallStatusMessage(){
		return "Updating readerstate.xml";
	}
        
    public java.lang.String getInstallStatusMessage(){
		return "Updating readerstate.xml";
	}
        
    /**
     * Runs the read, merge and write steps in order in one call. The read must finish first,
     * because an existing file that cannot be read or parsed makes the method return before
     * anything is written.
     */
    public void install(com.zerog.ia.api.pub.InstallerProxy ip)throws com.zerog.ia.api.pub.InstallException{
    	System.out.println("___________________________________________________\n");
		System.out.println("Enter UpdateReaderstateAction.install\n");
		int i = 0;
		String tempString = new String();
		// The three four-slot arrays line up by index: slot n pairs the template in xmlFile[n]
		// with the log path from $AV_FIELD_n$ and, in the flag-driven branches, with the flag
		// $trend(n+1)$. Slots a branch does not touch keep their initial values and are never
		// added.
		String xmlFile[] = new String[4];
    	for( i = 0; i < 4; i++ )
    	{
    		xmlFile[i] = new String();
    	}
    	String logPath[] = new String[4];
    	for( i = 0; i < 4; i++ )
    	{
    		logPath[i] = new String();
    	}
    	Udl readerStateFinal = new Udl("");
    	Udl fromAVFile[] = new Udl[4];
    	for( i = 0; i < 4; i++ )
    	{
    		fromAVFile[i] = new Udl("");
    	}
		// Paths here are written with backslashes; they are turned into this platform's separator
		// before a file is opened.
		String installFolder = new String(ip.substitute("$USER_INSTALL_DIR$"));
		// Example: with an install folder of /opt/app on a platform whose separator is '/', this
		// gives /opt/app/tools/readerState.xml.
		String path = (installFolder+"\\tools\\readerState.xml").replace('\\', File.separatorChar);
		
		// Reads the current readerState.xml. If an existing file cannot be read or parsed, the error
		// is logged and the method returns without rewriting it. A missing file is created later
		// with only the new reader entries.
		try
		{
			File f = new File( path );
			InputStream is = new BufferedInputStream(new FileInputStream(f));
			Reader isr = new InputStreamReader(is);
			int j = 0;
			char chbuf[] = new char[16384];
			// available() only sizes the writer's first buffer; the loop below still reads to end
			// of stream whatever that estimate was.
			StringWriter xmlInFile = new StringWriter(is.available());
			// read returns -1 at end of stream, which ends the loop; a read of zero characters
			// writes nothing because of the j > 0 test.
			while (j != -1)
			{
				j = isr.read(chbuf);
				if (j > 0)
				{
					xmlInFile.write(chbuf, 0, j);
				}
			}
			is.close();
			// The parsed root replaces the empty Udl created above, so new entries are added
			// beside the elements already in the file.
			readerStateFinal = UdlParse.fromXml(xmlInFile.toString());
		}
		catch( IOException ie )
		{
			System.out.println("IOException from reading in readerState.xml\n");
			CustomError error = (CustomError)ip.getService(CustomError.class);
			error.appendError("UpdateReaderState Class, Error: IOExcpetion in method install", 97);
			error.log();
			if( new File( path ).exists() )
			{
				return;
			}
		}
		catch( UdlException ue )
		{
			System.out.println("UdlException from reading in readerState.xml\n");
			CustomError error = (CustomError)ip.getService(CustomError.class);
			error.appendError("UpdateReaderState Class, Error: UdlExcpetion in method install", 97);
			error.log();
			return;
		}
		
		// Each comparison below is exact and case-sensitive. A value that matches no branch adds
		// no element, but the tree is still written back.
		tempString = ip.substitute("$AV_TOOL$");
    	if( tempString.compareTo("Norton") == 0 )
    	{
    		xmlFile[0] = installFolder+"\\tools\\norton.xml";
    		logPath[0] = ip.substitute("$AV_FIELD_0$");
    		fromAVFile[0] = getAVReaderConfiguration( xmlFile[0], logPath[0] );
    		readerStateFinal.addElement( fromAVFile[0] );
    	}
		else if( tempString.compareTo("McAfee4.5") == 0 )
    	{
    		xmlFile[0] = installFolder+"\\tools\\McAfeeVSCLogReader.xml";
    		xmlFile[1] = installFolder+"\\tools\\McAfeeVSHLogReader.xml";
		    // This branch needs no flags: both templates are always used, paired with $AV_FIELD_0$
		    // and $AV_FIELD_1$.
		    for( i = 0; i < 2; i++ )
		    {
		    	logPath[i] = ip.substitute("$AV_FIELD_"+i+"$");
		    }
		    for( i = 0; i < 2; i++ )
		    {
		    	fromAVFile[i] = getAVReaderConfiguration( xmlFile[i], logPath[i] );
		    }
		    for( i = 0; i < 2; i++ )
		    {
		    	readerStateFinal.addElement( fromAVFile[i] );
		    }
    	}
    	else if( tempString.compareTo("McAfee5+") == 0 )
    	{
    		// Each of the four flags is tested on its own and only the exact text "1" selects its
    		// template. Several may be set at once, and their elements are added in slot order.
    		// Example: $trend1$="1" and $trend3$="1" add slot 0 and then slot 2.
    		if( ip.substitute("$trend1$").compareTo("1") == 0 )
    		{
    			xmlFile[0] = installFolder+"\\tools\\McAfeeVSCLogReader.xml";
	    		logPath[0] = ip.substitute("$AV_FIELD_0$");
	    		fromAVFile[0] = getAVReaderConfiguration( xmlFile[0], logPath[0] );
	    		readerStateFinal.addElement( fromAVFile[0] );
    		}
    		if( ip.substitute("$trend2$").compareTo("1") == 0 )
    		{
    			xmlFile[1] = installFolder+"\\tools\\McAfeeVSHLogReader.xml";
	    		logPath[1] = ip.substitute("$AV_FIELD_1$");
	    		fromAVFile[1] = getAVReaderConfiguration( xmlFile[1], logPath[1] );
	    		readerStateFinal.addElement( fromAVFile[1] );
    		}
    		if( ip.substitute("$trend3$").compareTo("1") == 0 )
    		{
    			xmlFile[2] = installFolder+"\\tools\\McAfeeWebEmail.xml";
	    		logPath[2] = ip.substitute("$AV_FIELD_2$");
	    		fromAVFile[2] = getAVReaderConfiguration( xmlFile[2], logPath[2] );
	    		readerStateFinal.addElement( fromAVFile[2] );
    		}
    		if( ip.substitute("$trend4$").compareTo("1") == 0 )
    		{
    			xmlFile[3] = installFolder+"\\tools\\McAfeeMailScan.xml";
	    		logPath[3] = ip.substitute("$AV_FIELD_3$");
	    		fromAVFile[3] = getAVReaderConfiguration( xmlFile[3], logPath[3] );
	    		readerStateFinal.addElement( fromAVFile[3] );
    		}
    	}
    	else if( tempString.compareTo("McAfee7.0") == 0 )
    	{
    		// Same flag scheme as the branch above, but with a different template in each slot;
    		// here slot 0 uses the template that slot 1 uses above.
    		if( ip.substitute("$trend1$").compareTo("1") == 0 )
    		{
    			xmlFile[0] = installFolder+"\\tools\\McAfeeVSHLogReader.xml";
	    		logPath[0] = ip.substitute("$AV_FIELD_0$");
	    		fromAVFile[0] = getAVReaderConfiguration( xmlFile[0], logPath[0] );
	    		readerStateFinal.addElement( fromAVFile[0] );
    		}
    		if( ip.substitute("$trend2$").compareTo("1") == 0 )
    		{
    			xmlFile[1] = installFolder+"\\tools\\McafeeAccessScanLogReader.xml";
	    		logPath[1] = ip.substitute("$AV_FIELD_1$");
	    		fromAVFile[1] = getAVReaderConfiguration( xmlFile[1], logPath[1] );
	    		readerStateFinal.addElement( fromAVFile[1] );
    		}
    		if( ip.substitute("$trend3$").compareTo("1") == 0 )
    		{
    			xmlFile[2] = installFolder+"\\tools\\McafeeActivityLog.xml";
	    		logPath[2] = ip.substitute("$AV_FIELD_2$");
	    		fromAVFile[2] = getAVReaderConfiguration( xmlFile[2], logPath[2] );
	    		readerStateFinal.addElement( fromAVFile[2] );
    		}
    		if( ip.substitute("$trend4$").compareTo("1") == 0 )
    		{
    			xmlFile[3] = installFolder+"\\tools\\McAfeeUpdateLogReader.xml";
	    		logPath[3] = ip.substitute("$AV_FIELD_3$");
	    		fromAVFile[3] = getAVReaderConfiguration( xmlFile[3], logPath[3] );
	    		readerStateFinal.addElement( fromAVFile[3] );
    		}
    	}
    	else if( tempString.compareTo("Trend") == 0 )
    	{
    		if( ip.substitute("$trend1$").compareTo("1") == 0 )
    		{
    			xmlFile[0] = installFolder+"\\tools\\trendInterScan.xml";
	    		logPath[0] = ip.substitute("$AV_FIELD_0$");
	    		fromAVFile[0] = getAVReaderConfiguration( xmlFile[0], logPath[0] );
	    		readerStateFinal.addElement( fromAVFile[0] );
    		}
    		if( ip.substitute("$trend2$").compareTo("1") == 0 )
    		{
    			xmlFile[1] = installFolder+"\\tools\\trendOfficeScan.xml";
	    		logPath[1] = ip.substitute("$AV_FIELD_1$");
	    		fromAVFile[1] = getAVReaderConfiguration( xmlFile[1], logPath[1] );
	    		readerStateFinal.addElement( fromAVFile[1] );
    		}
    		if( ip.substitute("$trend3$").compareTo("1") == 0 )
    		{
    			xmlFile[2] = installFolder+"\\tools\\trendScanMail.xml";
	    		logPath[2] = ip.substitute("$AV_FIELD_2$");
	    		fromAVFile[2] = getAVReaderConfiguration( xmlFile[2], logPath[2] );
	    		readerStateFinal.addElement( fromAVFile[2] );
    		}
    		if( ip.substitute("$trend4$").compareTo("1") == 0 )
    		{
    			xmlFile[3] = installFolder+"\\tools\\trendServerProtect.xml";
	    		logPath[3] = ip.substitute("$AV_FIELD_3$");
	    		fromAVFile[3] = getAVReaderConfiguration( xmlFile[3], logPath[3] );
	    		readerStateFinal.addElement( fromAVFile[3] );
    		}
    	}
    	else if( tempString.compareTo("Sophos") == 0 )
    	{
    		xmlFile[0] = installFolder+"\\tools\\Sophos.xml";
		    // Loops bounded by 1 run once, so this branch handles slot 0 only, like a
		    // single-template branch.
		    for( i = 0; i < 1; i++ )
		    {
		    	logPath[i] = ip.substitute("$AV_FIELD_"+i+"$");
		    }
		    for( i = 0; i < 1; i++ )
		    {
		    	fromAVFile[i] = getAVReaderConfiguration( xmlFile[i], logPath[i] );
		    }
		    for( i = 0; i < 1; i++ )
		    {
		    	readerStateFinal.addElement( fromAVFile[i] );
		    }
    	}
    	else if( tempString.compareTo("eTrust") == 0 )
    	{
    		xmlFile[0] = installFolder+"\\tools\\InoculateIT70plus.xml";
		    for( i = 0; i < 1; i++ )
		    {
		    	logPath[i] = ip.substitute("$AV_FIELD_"+i+"$");
		    }
		    for( i = 0; i < 1; i++ )
		    {
		    	fromAVFile[i] = getAVReaderConfiguration( xmlFile[i], logPath[i] );
		    }
		    for( i = 0; i < 1; i++ )
		    {
		    	readerStateFinal.addElement( fromAVFile[i] );
		    }
    	}
    	else if( tempString.compareTo("Sybari") == 0 )
    	{
    		xmlFile[0] = installFolder+"\\tools\\sybari.xml";
		    for( i = 0; i < 1; i++ )
		    {
		    	logPath[i] = ip.substitute("$AV_FIELD_"+i+"$");
		    }
		    for( i = 0; i < 1; i++ )
		    {
		    	fromAVFile[i] = getAVReaderConfiguration( xmlFile[i], logPath[i] );
		    }
		    for( i = 0; i < 1; i++ )
		    {
		    	readerStateFinal.addElement( fromAVFile[i] );
		    }
    	}
    	else if( tempString.compareTo("inocit6") == 0 )
    	{
    		xmlFile[0] = installFolder+"\\tools\\InoculateIT60.xml";
		    for( i = 0; i < 1; i++ )
		    {
		    	logPath[i] = ip.substitute("$AV_FIELD_"+i+"$");
		    }
		    for( i = 0; i < 1; i++ )
		    {
		    	fromAVFile[i] = getAVReaderConfiguration( xmlFile[i], logPath[i] );
		    }
		    for( i = 0; i < 1; i++ )
		    {
		    	readerStateFinal.addElement( fromAVFile[i] );
		    }
    	}
    	
    	// FileOutputStream creates the file if it is absent and truncates it if present, so the
    	// serialized tree replaces the whole file.
    	try
    	{
    		File f = new File( path );
    		PrintStream ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(f)));
			String ostring = UdlParse.toXml(readerStateFinal);
			ps.print(ostring);
			ps.close();
		}
		catch( IOException ie )
		{
			System.out.println("IOException from writing to readerState.xml\n");
			CustomError error = (CustomError)ip.getService(CustomError.class);
			error.appendError("UpdateReaderState Class, Error: IOExcpetion in method install", 97);
			error.log();
		}
		catch( UdlException ue )
		{
			System.out.println("UdlException from writing to readerState.xml\n");
			CustomError error = (CustomError)ip.getService(CustomError.class);
			error.appendError("UpdateReaderState Class, Error: UdlExcpetion in method install", 97);
			error.log();
		}
    	System.out.println("Exit UpdateReaderstateAction.install\n");
		System.out.println("___________________________________________________\n");
    }
    
    public void uninstall(com.zerog.ia.api.pub.UninstallerProxy up)throws com.zerog.ia.api.pub.InstallException{
    }
    
    /**
     * Reads the template at path, whose backslashes are turned into this platform's separator, and
     * returns its DefaultReaderConfiguration element renamed to ReaderConfiguration, with
     * newLocation as its logLocation attribute. It returns null when reading or parsing throws
     * (output is only set once fromXml returns), when parsing gives null, or when no such element
     * is found.
     */
    private Udl getAVReaderConfiguration( String path, String newLocation )
    {
    	Udl output = null;
    	try
		{
			File f = new File( path.replace('\\', File.separatorChar) );
			InputStream is = new BufferedInputStream(new FileInputStream(f));
			Reader isr = new InputStreamReader(is);
			int i = 0;
			char chbuf[] = new char[16384];
			StringWriter fileContents = new StringWriter(is.available());
			while (i != -1)
			{
				i = isr.read(chbuf);
				if (i > 0)
				{
					fileContents.write(chbuf, 0, i);
				}
			}
			is.close();
			output = UdlParse.fromXml(fileContents.toString());
			if( output == null )
			{
				return null;
			}
			// From here output is the child element rather than the template's root, and that
			// element is what install adds to the readerState tree.
			output = output.getElementByName( "DefaultReaderConfiguration" );
			if( output == null )
			{
				return null;
			}
			// The rename and the added logLocation attribute are what set this entry apart from
			// the template's default.
			output.setName( "ReaderConfiguration" );
			output.addAttribute( "logLocation" ,newLocation );
		}
		catch( IOException ie )
		{
			System.out.println("IOException from Reading From readerState.xml\n");
		}
		catch( UdlException ue )
		{
			System.out.println("UdlException from Reading From readerState.xml\n");
		}
    	return output;
    }
}

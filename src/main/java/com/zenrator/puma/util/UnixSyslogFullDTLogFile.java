package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.PropertyMap;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlMap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class UnixSyslogFullDTLogFile extends BufferedLogFile {
   public static final CvsInfo VERSION = new CvsInfo("$Id: UnixSyslogFullDTLogFile.java 23872 2011-03-14 18:39:19Z jdoe $");

   public CvsInfo version() { return VERSION; }
   public String module() { return null; }

   private static final String MODULE = "UnixSyslogFullDTLogFile";

   private static final UnixSyslogFullDTLogFileFactory _factory = new UnixSyslogFullDTLogFileFactory();

   public LogFileFactory getFactory() {
      // Returns FACTORY; the _factory field is not used by this method.
      return FACTORY;
   }

   /**
    * Constructor for the log file.
    */
   public UnixSyslogFullDTLogFile(PropertyMap configuration)
	   throws IOException, FileNotFoundException, IllegalArgumentException
   {
      super(configuration);
   }

   public static final LogFileFactory FACTORY = new LogFileFactory() {
	   public LogFile getInstance(IFastCenter fastcenter, Udl configuration)
	   throws IOException, FileNotFoundException, IllegalArgumentException
	   {
	      SimplePropertyMap settings = new SimplePropertyMap(new HashMap(), null);
	      UdlMap.putAll(settings, configuration);
	      LogFile lf = new UnixSyslogFullDTLogFile(settings);
	      lf.setFastCenter(fastcenter);
	      return lf;
	   }
	};

	/**
	 * A line that starts with a date like "Mar 4, 2005 10:15:20.123 AM" has the date replaced by
	 * epoch millis and the rest of the line kept after it; any other line is returned unchanged.
	 */
	private String parseString(String buffer) {
		String _messageDate = "";
		SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy hh:mm:ss.SSS a");
		ParsePosition p = new ParsePosition(0);
		// parse() returns null when no date is found; such a line is kept as it is.
		Date date = format.parse(buffer, p);
		if (date == null) {
			return buffer;
		}
		_messageDate = Long.toString(date.getTime());
		return _messageDate + buffer.substring(p.getIndex());
	}

	public String readLine()
 	 throws IOException {
		String retVal = null;
      // End of file yields null, which is returned without conversion.
      retVal = super.readLine();
		if (retVal != null) {
			retVal = parseString(retVal);
			Log.debug(MODULE, "Converted: " + retVal, 4);
		}
		return retVal;
	}


}

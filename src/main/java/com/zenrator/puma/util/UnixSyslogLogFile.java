/*
 * Reads Unix syslog files through ReformattingLogFile, which is given a SyslogReformatter built
 * from the configured charset and time zone. The static FACTORY copies a Udl configuration into a
 * property map, builds an instance from it and sets its fast center.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.puma.io.ReformattingLogFile;
import com.zenrator.puma.io.SyslogReformatter;
import com.zenrator.util.PropertyMap;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlMap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class UnixSyslogLogFile extends ReformattingLogFile {
	public static final String CONFIG_timeZone = "timeZone";

	public UnixSyslogLogFile(PropertyMap configuration)
	throws IOException, FileNotFoundException, IllegalArgumentException
	{
		// The charset falls back to US-ASCII when it is unset, and the time zone is passed as null
		// when the timeZone key is absent.
		super(
			new SyslogReformatter(
				configuration.getProperty("charset", "US-ASCII"),
				configuration.getProperty(CONFIG_timeZone, null)),
			configuration);
	}

	public LogFileFactory getFactory() {
		return FACTORY;
	}

	   public static final LogFileFactory FACTORY = new LogFileFactory() {
		   public LogFile getInstance(IFastCenter fastcenter, Udl configuration)
		   throws IOException, FileNotFoundException, IllegalArgumentException
		   {
		      SimplePropertyMap settings = new SimplePropertyMap(new HashMap());
		      UdlMap.putAll(settings, configuration);
		      LogFile lf = new UnixSyslogLogFile(settings);
		      lf.setFastCenter(fastcenter);
		      return lf;
		   }
		};
}

/*
 * Declares the configuration keys and life cycle of a log reader: it is configured from a Udl,
 * given a FastCenter, started and stopped, and reports its tool ids and running state.
 */
package com.zenrator.tools.fast;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

public interface FastReader
{
	/**
	 * Fields in an interface are implicitly public, static and final; these are the Udl names used
	 * in a reader configuration.
	 */
	static String CONFIG_NAME = "ReaderConfiguration";
	static String CONFIG_logType = "logType";
	static String CONFIG_toolId = "toolId";
	static String CONFIG_readerName = "readerName";
	static String CONFIG_logLocation = "logLocation";
	static String CONFIG_logInterval = "logInterval";
	static String CONFIG_logStartPoint = "logStartPoint";
	static String CONFIG_isReading = "isReading";
	static String CONFIG_description = "description";
	static String CONFIG_toolType = "toolType";
	static String CONFIG_autoStart = "autoStart";
	static String CONFIG_logManagementAddress = "logManagementOutput";
	static String CONFIG_logManagementPort = "logManagementPort";
	static String CONFIG_logManagementProxy = "logManagementProxy";
	static String CONFIG_readerOutput = "readerOutput"; // Can be "Alert","InDepth","Alert, InDepth"
	static String CONFIG_patternToolId = "patternToolId";
	/**
	 * Default log management ports, one for text output and one for XML.
	 */
	static int CONFIG_logManagementDefaultTextPort = 10101;
	static int CONFIG_logManagementDefaultXmlPort = 10102;
	/**
	 * Values for readerOutput; OUTPUT_both is the other two joined by a comma and a space.
	 */
	static String OUTPUT_alert = "Alert";
	static String OUTPUT_lmi = "InDepth";
	static String OUTPUT_both = "Alert, InDepth";
	
	public boolean setConfiguration(Udl config);
	public boolean startReading();
	public boolean stopReading(boolean remove);
	public Udl getConfiguration();
	public String getToolId();
	public String getPatternToolId();
	public boolean isRunning();
	public boolean setFastCenter(IFastCenter fastcenter);
}

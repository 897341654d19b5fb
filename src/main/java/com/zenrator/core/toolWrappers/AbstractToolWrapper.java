package com.zenrator.core.toolWrappers;

import com.zenrator.core.commandInterfaces.StandardCommands;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.alerts.InternalException;
import com.zenrator.puma.alerts.InternalInfo;
import com.zenrator.puma.alerts.InternalWarning;
import com.zenrator.puma.tools.InstallationRequired;
import com.zenrator.puma.tools.NewToolApi;
import com.zenrator.util.ExceptionConverter;
import com.zenrator.util.Log;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.udl.Udl;
import com.zenrator.utilities.ByteArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/**
 * Abstract class used as a base for all Tool Wrappers.
 * The base contains functionality for sending Alerts, tracks the running state of Tool Wrappers,
 * and holds an instance of the tool API to enable integration with the runtime platform.
 * <br><br>
 * Implementations of this class should implement an infinite loop that remains alive until the
 * kill() method is called.
 */
public abstract class AbstractToolWrapper implements Runnable, StandardCommands
{
	/**
	 * TOOL_ALIAS = "toolAlias"
	 * Key used to access Alias in Properties object
	 */
	public static final String TOOL_ALIAS = "toolAlias";
	
	/**
	 * SLEEP_TIME = "sleepTime"
	 * Key used to access Sleep Time in Properties object
	 */
	public static final String SLEEP_TIME = "sleepTime";
	
	/**
	 * WRAPPER_NAME = "wrapperName"
	 * Key used to access Wrapper Name in Properties object
	 */
	public static final String WRAPPER_NAME = "wrapperName";
	
	/**
	 * AUTO_START = "autoStart" 
	 * Key used to access Auto Start value in Properties object
	 */
	public static final String AUTO_START = "autoStart";
	
	/**
	 * LOGFILE = "logfile"
	 * Key used to access logfile name in Properties object
	 */
	public static final String LOGFILE = "logfile";
	
	/**
	 * PASSWORD_UDL = "PasswordConfiguration"
	 * Key used to access Password Properties in UDL
	 */
	public static final String PASSWORD_UDL = "PasswordConfiguration";
	
	/**
	 * CONFIGURATION_UDL = "ConfigurationProperties"
	 * Key used to access Configuration Properties in UDL
	 */
	public static final String CONFIGURATION_UDL = "ConfigurationProperties";

	private static final String TOOL_PACKAGE = "com.zenrator.puma.toolWrappers";

	/**
	 * Event codes. OTHER_EVT is 0, so it is also the default for an uninitialised int.
	 */
	protected final int CHANGE_EVT   = 1;

	protected final int TIMEOUT_EVT  = 2;

	protected final int OTHER_EVT    = 0;

	protected boolean alive;
	protected final int MAX_NUMBER_INSTANCES = 100;

	protected String toolVersionString;
	private String toolWrapperVersionString = null;
	
	protected Properties loggingProperties;

	protected Udl configurationProperties;
	protected Udl passwordProperties;

	/**
	 * This field is static, so every wrapper shares one API reference. Each constructor overwrites
	 * it with NewToolApi.getInstance().
	 */
	private static NewToolApi newToolApiInstance; //Reference used to send Alerts to dist api

	public abstract boolean isValidLog();
	protected abstract void setToolVersion();

	protected int sleepTime;
	
	/**
	 * The value is in milliseconds. The watchdog helper in sleepWrapper wakes at half this period,
	 * which is 30000 ms at the default setting.
	 */
	protected int initialTimerValue; //60000 
	/**
	 * This field serves only as a lock object. The countdown value itself lives in timerVal.
	 */
	private Integer timer;
	private int timerVal;
	
	private Object killObj;
	private boolean keepSleeping;
	
	/**
	 * This flag is static, so the native library load is attempted once per class loader. It is
	 * also cleared for every wrapper if a native wait fails.
	 */
	private static boolean dllLoaded;

	/**
	 * Public Constructor used only by subclasses. Users need to tailor the settings
	 * for each different instance in subclass constructors.
	 */
	public AbstractToolWrapper()
	{
		alive = false;
		loggingProperties = new Properties();
		configurationProperties = new Udl(CONFIGURATION_UDL);
		passwordProperties = null;
		sleepTime = 1000;
		initialTimerValue = 60000;
		// The lock object is created here once. A subclass that changes initialTimerValue later
		// only affects later calls to resetWatchdogTimer, not the lock.
		timer = new Integer(initialTimerValue);
		timerVal = initialTimerValue;
		killObj = new Object();
	
		newToolApiInstance = NewToolApi.getInstance();
		String wrapperName = this.getClass().getName();
		// This strips the package part of the class name, so "a.b.FooWrapper" becomes
		// "FooWrapper".
		if(wrapperName.indexOf(".") > 0)
		{
			wrapperName = wrapperName.substring(wrapperName.lastIndexOf(".")+1, wrapperName.length());
		}

		// The alias defaults to an empty string, which runWrapper rejects as unregistered until a
		// real alias is set.
		configurationProperties.addAttribute(TOOL_ALIAS, "");
		configurationProperties.addAttribute(WRAPPER_NAME, wrapperName);
		configurationProperties.addAttribute(SLEEP_TIME, sleepTime);
		configurationProperties.addAttribute(AUTO_START, false);
		
		if(!dllLoaded)
		{
			try{
				System.loadLibrary("FileSizeCheck");
				dllLoaded = true;
			}catch(UnsatisfiedLinkError e){
				//native library unavailable, sleepWrapper falls back to polling
			}catch(SecurityException e){
				//native library unavailable, sleepWrapper falls back to polling
			}
		}
		
		// This is called from the base constructor, so it runs before the subclass's field
		// initialisers and constructor body.
		setToolVersion();
	}

	/**
	 * Kills the Tool Wrapper and safely exits the run method implemented by the
	 * Tool Wrapper.
	 */
	public void kill()
	{
		// alive is cleared before the notify, so the watchdog loop sees false when it wakes and
		// then leaves its loop.
		alive = false;
		synchronized(killObj)
		{
			killObj.notify();
		}
	}

	/**
	 * Starts running the Tool Wrapper by calling runWrapper()
	 */
	public void start()
	{
		runWrapper();
	}

	/**
	 * Returns whether or not the Tool Wrapper is currently running.
	 * @return whether or not the Tool Wrapper is currently running.
	 */
	public boolean isAlive()
	{
		return alive;
	}

	/**
	 * Gets the full displayable version String for this Tool version.  If the Tool was not active
	 * from this Tool Wrapper, the version String should denote that the Tool was not installed
	 * or active.
	 * @return the full displayable version String for this Tool version.
	 */
	public String getToolVersion()
	{
		return toolVersionString;
	}
	
	public NewToolApi getToolApiInstance()
	{
		return newToolApiInstance;
	}

	
	/**
	 * Clears the tool API singleton reference.
	 * If not called, the instance from prior branches will be referenced
	 * when executing new branches.
	 * <br><br><b>USE ONLY DURING BRANCH TESTING, NEVER IN PRODUCTION CODE</b>
	 */
	public static void prepareBranchTest()
	{
		newToolApiInstance = null;
	}

	/**
	 * Gets a copy of the logging Properties that are used by this Tool Wrapper.
	 * This method returns a new copy, so the reference from the calling method will still be valid.
	 * @return a copy of the logging Properties for this Tool Wrapper.
	 */
	public final Properties getLoggingProperties()
	{
		// The caller gets a clone, so changes to it do not reach this wrapper.
		return (Properties)(loggingProperties.clone());
	}

	/**
	 * Gets a copy of the configuration Properties that are used by this Tool Wrapper.
	 * This method returns a new copy, so the reference from the calling method will still be valid.
	 * @return a copy of the configuration Properties for this Tool Wrapper.
	 */
	public final Udl getConfigurationProperties()
	{
		return configurationProperties.clone();
	}

	/**
	 * Sets the Udl containing the configuration properties for a Tool Wrapper.
	 * This should be done before runWrapper() is called.
	 * @param configurationProperties Udl contain configuration information for this Tool Wrapper.
	 */
	public void setConfigurationProperties(Udl configurationProperties)
	{
		this.configurationProperties = configurationProperties;
	}

	/**
	 * Gets a copy of the password Udl that is used by this Tool Wrapper.
	 * This method returns a new copy, so the reference from the calling method will still be valid.
	 * @return a copy of the password Udl for this Tool Wrapper.
	 */
	public final Udl getPasswordProperties()
	{
		if(passwordProperties == null)
		{
			return null;
		}
		else
		{
			return passwordProperties.clone();
		}
	}
	
	/**
	 * Returns the byte[] associated with propertyName in the password Udl
	 * of this tool's configuration.
	 * @param propertyName key value that has a password byte[] associated with it
	 * @return byte[] if found, null if not found
	 */
	public byte[] getPasswordProperty(String propertyName)
	{
		byte[] password = null;
		Udl allProperties = newToolApiInstance.getConfigurationProperties(this.getAlias());
		// As a side effect, this replaces the cached passwordProperties with the current copy from
		// the tool API.
		passwordProperties = allProperties.getElementByName(PASSWORD_UDL);
		if(passwordProperties != null)
		{
			// The named attribute may be absent even when the password element is present.
			Udl passwordAttribute = passwordProperties.getAttribute(propertyName);
			if(passwordAttribute != null)
			{
				password =  passwordAttribute.getDataAsBytes();
			}
		}
		return password;
	}

	/**
	 * Returns the alias of the tool wrapper.
	 * @return the alias of the tool wrapper.
	 */
	public final String getAlias()
	{
		return configurationProperties.getAttribute(TOOL_ALIAS).getDataAsString();
	}

	/**
	 * Sets the properties used by the Tool Wrapper logging framework.
	 * @param loggingProperties the properties used by the Tool Wrapper logging framework.
	 */
	public final void setLoggingProperties(Properties loggingProperties)
	{
		this.loggingProperties = loggingProperties;
	}

	/**
	 * Checks the alias, the installation and the log, and then starts the wrapper's
	 * run() method in a new thread.
	 * @return boolean value of whether or not the Tool Wrapper was able to successfuly start.
	 */
	public final boolean runWrapper()
	{
		final String INSTALL_REQ_CLASS = "com.zenrator.puma.tools.InstallationRequired";

		// A wrapper that is already running cannot be started a second time.
		if (alive)
		{
			return false;
		}
		// The checks run in a fixed order: alias, installation, then log. Each failing check sends
		// one alert and returns false before any thread starts.
		Udl alias = configurationProperties.getAttribute(TOOL_ALIAS);
		if (alias == null)
		{
			com.zenrator.puma.alerts.InternalError newAlert = new com.zenrator.puma.alerts.InternalError(null);
			newAlert.setEventInfo("Cannot run tool without an alias");
			sendAlert(newAlert);
			return false;
		}
		else
		{
			//An empty alias means the tool was never registered. Prevent startup.
			if(alias.getDataAsString().equals(""))
			{
				com.zenrator.puma.alerts.InternalError newAlert = new com.zenrator.puma.alerts.InternalError(null);
				newAlert.setEventInfo("Unregistered Alias: " + alias);
				sendAlert(newAlert);
				return false;
			}
		}

		//Save alias to the loggingParams for logging files.
		loggingProperties.setProperty("toolAlias", alias.getDataAsString());
		
		try{
			// The class is found by name. If the lookup or the check throws, the installation
			// check is skipped and startup continues.
			Class installationReq = Class.forName(INSTALL_REQ_CLASS);
			if(installationReq.isInstance(this))
			{
				//A Wrapper that extends InstallationRequired
				InstallationRequired iRqd = (InstallationRequired) this;
				if (!iRqd.isInstalled())
				{
					com.zenrator.puma.alerts.InternalError newAlert = new com.zenrator.puma.alerts.InternalError(configurationProperties.getAttribute(TOOL_ALIAS).getDataAsString());
					newAlert.setEventInfo("The tool wrapper cannot start because the tool cannot be found");
					sendAlert(newAlert);
					return false;
				}		
			}
		}catch(Exception e){
			//Didn't construct an InstallationRequired, should be fine
		}
		
		if (!isValidLog())
		{
			InternalWarning newAlert = new InternalWarning(configurationProperties.getAttribute(TOOL_ALIAS).getDataAsString());
			Udl logfile = configurationProperties.getAttribute(LOGFILE);
			if(logfile != null)
			{
				String logName = logfile.getDataAsString();
				newAlert.setEventInfo("'" + logName + "' is an invalid log");
			}
			else
			{
				newAlert.setEventInfo("Invalid configuration:  could not verify log settings");
			}
			sendAlert(newAlert); 
			return false;
		}

		// alive is set before the thread starts, so the run loop sees true from its first check.
		alive = true;

		// The thread is named after the alias.
		ZenraTorThread t = new ZenraTorThread(this, alias.getDataAsString());
		t.start();
		return true;
	}

	/**
	 * Sends an Alert (usually after it is created within a more specific method) to
	 * the tool API instance.
	 * @param newAlert an instantiated Alert of any type.
	 */
	protected final void sendAlert(Alert newAlert)
	{
		if(newToolApiInstance != null)
		{
			// A null alert is dropped without any log entry. A missing API reference is logged
			// instead.
			if(newAlert != null)
			{
				newAlert.setToolAlias(configurationProperties.getAttribute(TOOL_ALIAS).getDataAsString());
				newToolApiInstance.receiveAlert(newAlert);
			}
		}
		else
		{
			Log.error("AbstractToolWrapper", "No link from tool to tool API");
		}
	}

	/**
	 * Resets the watchdog timer.
	 */
	protected void resetWatchdogTimer()
	{
		synchronized(timer)
		{
			timerVal = initialTimerValue;
		}
	}

	/**
	 * Returns the current watchdog timer value.
	 * @return watchdog timer value.
	 */
	public int getWatchdogTimer()
	{
		// This read takes no lock on timer.
		return timerVal;
	}

	/**
	 * Sets the watchdog timer.
	 * @param value number of milliseconds the watchdog timer should be initialized to.
	 */
	public void setWatchDogTimer(int value)
	{
		synchronized(timer)
		{
			timerVal = value;
		}
	}

	protected final void createLogFileFormatAlert(String error, Exception e)
	{
		InternalWarning newAlert = new InternalWarning(getAlias());
		newAlert.setEventInfo("Log File Format Error:"+error);
		if(e != null)
		{
			newAlert.setStackTrace(new ByteArray(ExceptionConverter.exceptionToStackTrace(e).getBytes()));
		}
		sendAlert(newAlert);
	}

	/**
	 * Similar to a FileMissingAlertCreate() or a PermissionsAlertCreate()
	 * @param error Details of the error that is occurring.
	 * @param e Exception that occurred causing the error.
	 */
	protected final void createFileSystemAlert(String error, Exception e)
	{
		InternalWarning newAlert = new InternalWarning(getAlias());
		newAlert.setEventInfo("File System Error:" + error);
		if(e != null)
		{
			newAlert.setStackTrace(new ByteArray(ExceptionConverter.exceptionToStackTrace(e).getBytes()));
		}
		sendAlert(newAlert);
	}

	/**
	 * 
	 * @param error Error Information.
	 * @param e Exception that occurred.
	 */
	protected final void createZenraTorToolsAlert(String error, Exception e)
	{
		com.zenrator.puma.alerts.InternalError newAlert = new com.zenrator.puma.alerts.InternalError(getAlias());
		newAlert.setEventInfo(error);
		if(e != null)
		{
			// When error is null, the exception's message is used as the event info.
			if(error == null)
			{
				newAlert.setEventInfo(e.getMessage());
			}
			newAlert.setStackTrace(new ByteArray(ExceptionConverter.exceptionToStackTrace(e).getBytes()));
		}
		sendAlert(newAlert);
	}

	/**
	 * Firewall action alerts are not supported; this method does nothing.
	 * @param sourceMachine
	 * @param sources
	 * @param eventInfo
	 * @param actionTaken
	 */
	public final void createContegoFirewallActionAlert(String sourceMachine, String sources, String eventInfo, String actionTaken)
	{
	}

	/**
	 * Can be used when there is no method available to construct the specific Alert needed.
	 * @param eventInfo Information about the event that caused generated this Alert.
	 * @param component Component.
	 * @param description Description.
	 * @param detail Detailed description.
	 * @param exception Exception that could have caused this error.
	 */
	public final void createContegoErrorAlert(String eventInfo, String component, String description, String detail, Exception exception)
	{
		com.zenrator.puma.alerts.InternalError newAlert = new com.zenrator.puma.alerts.InternalError(getAlias());

		if(eventInfo != null)
		{
			newAlert.setEventInfo(eventInfo);
		}
		if(component != null)
		{
			newAlert.setComponent(component);
		}
		if(description != null)
		{
			newAlert.setDescription(description);
		}
		if(detail != null)
		{
			newAlert.setDetail(detail);
		}
		if(exception != null)
		{
			newAlert.setStackTrace(new ByteArray(ExceptionConverter.exceptionToStackTrace(exception).getBytes()));
		}
		sendAlert(newAlert);		
	}

	/**
	 * Can be used when there is no method available to construct the specific Alert needed.
	 * @param eventInfo Information about the event that caused generated this Alert.
	 * @param component Component.
	 * @param description Description.
	 * @param detail Detailed description.
	 * @param exception Exception that could have caused this error.
	 */
	public final void createContegoWarningAlert(String eventInfo, String component, String description, String detail, Exception exception)
	{
		InternalWarning newAlert = new InternalWarning(getAlias());

		if(eventInfo != null)
		{
			newAlert.setEventInfo(eventInfo);
		}
		if(component != null)
		{
			newAlert.setComponent(component);
		}
		if(description != null)
		{
			newAlert.setDescription(description);
		}
		if(detail != null)
		{
			newAlert.setDetail(detail);
		}
		if(exception != null)
		{
			newAlert.setStackTrace(new ByteArray(ExceptionConverter.exceptionToStackTrace(exception).getBytes()));
		}
		sendAlert(newAlert);		
	}

	/**
	 * Can be used when there is no method available to construct the specific Alert needed.
	 * @param eventInfo Information about the event that caused generated this Alert.
	 * @param component Component.
	 * @param description Description.
	 * @param detail Detailed description.
	 * @param exception Exception that could have caused this error.
	 */
	public final void createContegoExceptionAlert(String eventInfo, String component, String description, String detail, Exception exception)
	{
		InternalException newAlert = new InternalException(getAlias());

		if(eventInfo != null)
		{
			newAlert.setEventInfo(eventInfo);
		}
		if(component != null)
		{
			newAlert.setComponent(component);
		}
		if(description != null)
		{
			newAlert.setDescription(description);
		}
		if(detail != null)
		{
			newAlert.setDetail(detail);
		}
		if(exception != null)
		{
			newAlert.setStackTrace(new ByteArray(ExceptionConverter.exceptionToStackTrace(exception).getBytes()));
		}
		sendAlert(newAlert);	
	}

	/**
	 * Used to create a non-standard contego info alert.
	 * @param component Component.
	 * @param eInfo Useful information.
	 */
	public final void createContegoInfoAlert(String component, String eInfo)
	{
		InternalInfo newAlert = new InternalInfo(getAlias());

		// The alert is sent only when both arguments are non-null. Otherwise nothing is sent.
		if((eInfo != null) && (component != null))
		{
			newAlert.setEventInfo(component + ": " + eInfo);
			sendAlert(newAlert);
		}
	}
	
	public String getToolWrapperVersionString(String wrapperName)
	{
		String version;
		// The result is cached after the first call, whatever wrapperName is passed later. A
		// failure caches "Unknown", but a null name returns "Unknown" without caching it.
		if(toolWrapperVersionString == null)
		{
			if(wrapperName == null)
			{
				return "Unknown";
			}
			
			version = "Unknown";
			
			try{
				
				// The path is relative to the working directory: ext/<wrapperName>.jar.
				JarInputStream inputStream = new JarInputStream(new FileInputStream("ext" + File.separator + wrapperName + ".jar"));
				Manifest manifest = inputStream.getManifest();
				if(manifest != null)
				{
					Attributes att = manifest.getMainAttributes();
					// A missing manifest attribute shows up as "null" in the joined string.
					version = att.getValue("Specification-Version") + " " + att.getValue("Implementation-Version");
					toolWrapperVersionString = version;
					return toolWrapperVersionString;
				}
				inputStream.close();
			}catch(Exception e){
				//nothing to do
			}
			toolWrapperVersionString = version;
		}
		return toolWrapperVersionString;
	}
	
	public int maxAvailableInstances()
	{
		// One instance by default. Subclasses may raise this, up to MAX_NUMBER_INSTANCES.
		return 1;
	}
	
	/**
	 * Blocks until the directory changes, or for the configured sleep time when polling. Returns 1
	 * when polling, and the native result otherwise, or 0 if the native call failed.
	 */
	protected int sleepWrapper(final String directory) throws FileNotFoundException
	{
		String dirCopy;
		
		if(dllLoaded == false)
		{
			//revert to polling
			try{
				ZenraTorThread.sleep(this.configurationProperties.getAttribute(SLEEP_TIME).getDataAsInt());
			}catch(InterruptedException e){
				//do nothing
			}
			return 1;
		}
		else
		{
			keepSleeping = true;
			final AtomicBoolean sleeping = new AtomicBoolean(true);
			
			File directoryObj = new File(directory);
			String directoryName = directoryObj.getAbsolutePath();
			// A missing path throws FileNotFoundException, but only on the native path. Polling
			// never checks the directory.
			if(directoryObj.exists() == false)
			{
				throw new FileNotFoundException();
			}
			
			if(directoryObj.isDirectory() == false)
			{
				// When a file is given, its parent directory is watched instead.
				directoryName = directoryName.substring(0, directoryName.lastIndexOf(File.separator));
			}
			
			dirCopy = directoryName;
			
			//keep resetting the watchdog timer while waiting for the native size change event;
			//once killed, touch a temp file in the directory so the wait returns
			ZenraTorThread t = new ZenraTorThread(new Runnable(){
				public void run(){
					while(sleeping.get() && alive)
					{
						resetWatchdogTimer();
						synchronized(killObj)
						{
							try{
								// The wait wakes early when kill() notifies, so shutdown does not
								// wait the full half period.
								killObj.wait(initialTimerValue / 2);
							}catch(InterruptedException e){
								
							}
						}
					}
					
					if(alive == false)
					{
						try{
							// Creating and deleting a file changes the directory, which releases
							// the native wait after a kill.
							File tempFile = File.createTempFile("contego", "tmp", new File(dirCopy));
							tempFile.delete();
						}catch(Exception e){
							
						}
					}
				}
			}, "Watchdog resetter");
			t.start();
			
			// The native call receives the directory with a trailing separator.
			if(directoryName.endsWith(File.separator) == false)
			{
				directoryName += File.separator;
			}
			
			int returnVal = 0;
			
			try{
				returnVal = this.waitForSizeChangeEvent(directoryName);
			}catch(Exception e){
				this.createZenraTorToolsAlert(e.getMessage(), e);
				// After a native failure every wrapper falls back to polling, because the flag is
				// static.
				dllLoaded = false;
			}finally{
				// Clearing this flag ends the helper thread's loop once the wait returns, whether
				// or not it succeeded.
				keepSleeping = false;
				sleeping.set(false);
			}
			
			return returnVal;
		}
	}
	protected boolean updateConfigurationProperties()
	{
		Udl toolConfiguration = new Udl("ToolConfiguration");

		toolConfiguration.addElement(this.getConfigurationProperties());
		// The password element may be null here if passwords were never loaded.
		toolConfiguration.addElement(this.getPasswordProperties());

		return NewToolApi.getInstance().setConfigurationProperties(this.getAlias(), toolConfiguration);
	}
	
	public static String getDisplayName()
	{
		return "Tool Wrapper";
	}
	
	private native int waitForSizeChangeEvent(String directory);
}

package com.zenrator.puma.tools;

import com.zenrator.core.Contego;
import com.zenrator.core.FastCenter;
import com.zenrator.core.agent.bbs.CommAlertQueue;
import com.zenrator.core.tools.toolmanager.ToolManagerModule;
import com.zenrator.core.tools.toolmanager.ToolManagerModuleImpl;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.tools.toolactionrequest.ActionRequest;
import com.zenrator.puma.tools.toolactionrequest.ActionRequestImpl;
import com.zenrator.util.Base64;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.database.DatabaseManager;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlParse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.comm.CommPortIdentifier;

/**
 * Each alias operation asks FastCenter first and falls back to the ToolManagerModule only when
 * FastCenter has no reader for that alias. If both know an alias, only FastCenter acts on it.
 */
public class NewToolApi implements CvsVersionInterface {

	public static final CvsInfo VERSION = new CvsInfo("$Id: NewToolApi.java 24763 2011-09-28 23:54:35Z jdoe $");

	public CvsInfo version() {
		return VERSION;
	}

	public String module() {
		return "NewToolApi";
	}

	private static Properties props = new Properties();

	// holds configurations when encrypted storage is not
	// ready
	private static Udl globalConfiguration = null;
	private static Udl globalPasswordConfiguration = null;
	private static DatabaseManager dm = null;

	public static final String CLASSPATH = "com.zenrator.puma.toolWrappers.";
	private final String COMMAND_INTERFACE_PACKAGE = "com.zenrator.puma.commandInterfaces.";

	private static String propertiesFile = "Puma.Properties";
	private static Hashtable toolTable = new Hashtable();
	private static Hashtable toolToInterfaceTable = new Hashtable();
	private static Hashtable interfaceToToolTable = new Hashtable();

	private boolean removedFlag = false;
	private boolean addedFlag = false;


	private static NewToolApi localInstance = null;
	private static HashMap toolAliasMap = new HashMap();

	public final static String REPOSITORY_NAME = "tools";
	public static final String PASSWORD_REPOSITORY = "pwtools";

	private final static String LOG_COMPONENT = "Tool API";
	public final static String WRAPPER_DIR = "ext";
	private boolean firstTime = true;
	private boolean firstPasswordInitialization = true;
	private static boolean usingEncryptedDatabase = true;

	private Map _jarClassLoaders = null;

	ToolManagerModule _tmm = ToolManagerModuleImpl.getInstance();

        private final FastCenter _fastcenter = FastCenter.getInstance();

	private NewToolApi() {
	}

	/**
	 * Singleton getInstance of this API.
	 *
	 * @return Singleton instance.
	 */
	public synchronized static NewToolApi getInstance() {
		// The method is synchronized, so concurrent first calls still build only one instance.
		if (localInstance == null) {
			localInstance = new NewToolApi();
                }
		return localInstance;
	}

	public Vector getAllReaderAliases() {
		Vector results = new Vector();

		// FastCenter
		results.addAll(_fastcenter.getReaderNames());

		return results;
	}

	/**
	 * Get all the aliases managed by this API.
	 *
	 * This includes the FastCenter readers and the ToolManagerModule
	 * aliases.
	 *
	 * @return
	 */
	public Vector getAllAliases() {

		Vector results = new Vector();

		// FastCenter
		results.addAll(_fastcenter.getReaderNames());

		// ToolManagerModule
		String[] actionAliases = _tmm.getAliases();
		// A null alias array from the ToolManagerModule counts as empty.
		int size = (null != actionAliases ? actionAliases.length : 0);
		for (int i = 0; i < size; i++) {
			results.add(actionAliases[i]);
		}

		return results;
	}

	/*
	 * The filter list is ignored; all aliases are returned.
	 */
	public Vector getAllAliases(String[] filterList) {
		// filterList is not used.
		return getAllAliases();
	}

	/**
	 * Does nothing; the properties file is not changeable.
	 *
	 * @param newPropertiesFile properties file.
	 */
	public static void setPropertiesFile(String newPropertiesFile)
			throws Exception {
	}

	/**
	 * Removes the current instance of this API. The next API request will
	 * create a new instance with the default properties file.
	 */
	public static void killInstance() {
		// Static state such as props and the tool tables keeps its values across a new instance.
		localInstance = null;
	}

	public void receiveAlert(Alert newAlert) {
		// The manager sends alerts straight to the rules. Other nodes queue them, and this call
		// can block until the queue accepts the alert.
		if (Contego.getInstance().isManager()) {
			Contego.getInstance().sendToRules(newAlert);
		} else {
			CommAlertQueue.getInstance().writeAlertBlocking(newAlert);
		}
	}

	public boolean startWrapper(String alias) {

		boolean retval = false;
		FastCenter fc = _fastcenter;

		// try FastCenter first
		if (fc.getReader(alias) != null) {
			retval = fc.startReader(alias);
		} else if (_tmm.hasAlias(alias)) {
			retval = _tmm.startAlias(alias);
			if (retval) {
				_tmm.reportStartedAlias(alias);
			}
		}

		return retval;
	}

	public boolean stopWrapper(String alias) {

		boolean retval = false;
		FastCenter fc = _fastcenter;

		// try our 'new' FastCenter first.
		if (fc.getReader(alias) != null) {
			// A stop is reported to the ToolManagerModule only when it succeeded.
			retval = fc.stopReader(alias);
		} else if (_tmm.hasAlias(alias)) {
			retval = _tmm.stopAlias(alias);
			if (retval) {
				_tmm.reportStoppedAlias(alias);
			}
		}
		return retval;
	}

	/**
	 * @throws Exception
	 */
	public boolean registerAlias(String toolName, String alias)
			throws Exception {

		// Only tool ids that FastCenter knows get a reader. Any other tool name returns true
		// without registering anything.
		FastCenter fc = _fastcenter;

		// Create new reader in FastCenter for alias
		if (fc.getAllToolIds().indexOf(toolName) >= 0) {
			return fc.createReader(fc.getDefaultReaderConfiguration(toolName, alias));
		}

		// Tools not known to FastCenter need no registration here.
		return true;

	}

	public synchronized boolean removeTool(String alias) {

		boolean retval = false;

		// try FastCenter
		FastCenter fc = _fastcenter;
		if (fc.getReader(alias) != null) {
			fc.destroyReader(alias);
			retval = true;
		}
		// try ToolManagerModule
		else if (_tmm.hasAlias(alias)) {
			_tmm.removeAlias(alias);
			retval = true;
		}

		return retval;
	}

	public synchronized String getNewToolByAlias(String alias) {

		String retval = null;

		// try ToolManagerModule
		try {
			// A null alias or an exception yields null, and the exception is logged only at debug
			// level.
			if ((alias != null) && _tmm.hasAlias(alias)) {
				retval = _tmm.getToolByAlias(alias);
			}
		} catch (Exception e) {
			Log.debug(this, e);
		}

		return retval;
	}

	public synchronized String getToolNameByAlias(String alias) {

		String retval = null;

		// NOTE: Currently there is not utility in getting the name from the new
		// tool module

		// try FastCenter
		try {
			if (alias != null) {
				FastCenter fc = _fastcenter;
				if (fc.getReader(alias) != null) {
					retval = fc.getReaderToolId(alias);
				}
			}
		} catch (Exception e) {
			Log.debug(this, e);
		}

		return retval;
	}

	public synchronized Udl getAliasValues(String alias) {
		Udl retval = null;

		// try ToolManagerModule
		try {
			if (alias != null) {
				retval = _tmm.getAliasValues(alias);
			}
		} catch (Exception e) {
			Log.debug(this, e);
		}

		return retval;
	}

	public String getDisplayName(String wrapperName) {
		return null;
	}

	public Vector getAvailableTools() {

		Vector availableTools = new Vector();

		// FastCenter
		availableTools.addAll(_fastcenter.getAllToolIds());

		return availableTools;
	}

	public static String getAvailableToolsStr() {
		return null;
	}

	/**
	 * Writes the Base64 encoded content to the given file, creating it and
	 * its parent directories if needed.
	 */
	public synchronized boolean trasferFile(String fileContent,
			String filename) {

		boolean retval = false;

		if (null != filename) {
			File f = new File(filename);
			if (!f.exists()) {
				// create the file immediately so the touch happens
				try {
					// if a subdirectory was preset
					int fsIndex = filename.lastIndexOf("/");
					int bsIndex = filename.lastIndexOf("\\");
					// Takes the later of the last '/' and the last '\' so both separator styles
					// work. For "a/b\c.txt" the index is 3 and "a/b" is created. With no separator
					// it is -1, and with a leading separator it is 0, and no parent is made in
					// either case.
					int index = (bsIndex < fsIndex ? fsIndex : bsIndex);
					if (index > 0) {
						File parent = new File(filename.substring(0, index));
						parent.mkdirs();
					}

					// create a file with the name
					f.createNewFile();
				} catch (IOException ioe) {
					// A failed create is only logged; the write below is still attempted.
					Log.error(LOG_COMPONENT, "Could not create file: "
							+ filename);
				}
			}

			try {
				// The stream truncates an existing file when it opens, before decoding starts. An
				// existing file is emptied even if decoding or writing then throws.
				FileOutputStream fos = new FileOutputStream(f);

				// convert the string data back to bytes
				byte data[] = Base64.decode(fileContent);

				// write out the data
				fos.write(data);
				fos.flush();
				fos.close();
				// True only when the write and the close both succeed.
				retval = true;
			} catch (IOException ioe) {
				Log.error(LOG_COMPONENT, "Could write to file: " + filename);
			}
		}

		return retval;
	}

	public Properties getLoggingProperties(String alias) {

		FastCenter fc = _fastcenter;
		Properties loggingProperties = fc.getReaderLoggingProperties(alias);
		if (loggingProperties != null) {
			return loggingProperties;
		}

		return null;
	}

	/**
	 * Get Configuration for the Given Alias
	 *
	 * @param alias
	 * @return
	 */
	public synchronized Udl getConfigurationProperties(String alias) {

		// Always returns a Udl, which is empty when FastCenter has no configuration for the alias.
		Udl allProperties = new Udl("ToolConfiguration");

		// add the FastAdapter configuration
		Udl fastConfig = _fastcenter.getReaderConfiguration(alias);
		if (fastConfig != null) {
			allProperties.addElement(fastConfig);
		}

		return allProperties;
	}

	/**
	 * Set the configuration of this Alias
	 *
	 * @param alias
	 * @param toolConfigProperties
	 *            - Configuration to be set for this Alias
	 * @return true if the configuration could be set.
	 * @throws InvalidAliasException
	 */
	public synchronized boolean setConfigurationProperties(String alias,
			Udl toolConfigProperties) throws InvalidAliasException {

		boolean retval = false;

		// FastCenter
		FastCenter fc = _fastcenter;
		if (fc.getReader(alias) != null) {

			// Only the "ReaderConfiguration" child goes to FastCenter, and the other elements are
			// ignored. Without that child nothing is set and false is returned.
			Udl fastConfig = toolConfigProperties
					.getElementByName("ReaderConfiguration");
			if (fastConfig != null) {
				retval = fc.setReaderConfiguration(alias, fastConfig);
			}

		} else {

			// Update the alias in the ToolManagerModule, or create it there
			// if it does not exist yet.
			if (_tmm.hasAlias(alias)) {
				try {
					retval = _tmm.updateAlias(alias, toolConfigProperties);
				} catch (Exception e) {
					Log.err(this, e);
					retval = false;
				}
			} else {
				try {
					retval = _tmm.createAlias(alias, toolConfigProperties);
				} catch (Exception e) {
					Log.err(this, e);
					retval = false;
				}
			}

		}

		return retval;
	}

	private void destroyPasswords() {
		if (globalPasswordConfiguration == null) {
			// this is not an encrypted storage, so don't try to destroy
			return;
		}
		// Each password entry is disposed before the reference is dropped. After this call the
		// configuration is null until it is loaded again.
		Enumeration enum1 = globalPasswordConfiguration.getElements();
		while (enum1.hasMoreElements()) {
			Udl nextPassword = (Udl) enum1.nextElement();
			nextPassword.dispose();
		}
		globalPasswordConfiguration = null;
	}

	public boolean isAlive(String alias) {
		FastCenter fc = _fastcenter;
		if (fc.getReader(alias) != null) {
			return fc.isReading(alias);
		} else if (_tmm.hasAlias(alias)) {
			return _tmm.isStarted(alias);
		} else {
			return false;
		}
	}

	public boolean containsAlias(String alias) {
		FastCenter fc = _fastcenter;
		return ((fc.getReader(alias) != null) || _tmm.hasAlias(alias));

	}

	public synchronized void setLoggingProperties(String alias,
			Properties loggingProperties) {

		FastCenter fc = _fastcenter;
		if (fc.getReader(alias) != null) {
			if (!fc.setReaderLoggingProperties(alias, loggingProperties)) {
			}
			return;
		}

	}

	protected void finalize() {
	}

	/**
	 * Get the tool class for the given wrapper name.
	 *
	 * @param wrapperName
	 * @return
	 * @exception Exception
	 *                thrown if the wrapperName does not have a "." in it
	 *                or the class cannot be loaded.
	 */
	private Class getToolWrapperRef(String wrapperName) throws Exception {

		if (wrapperName.indexOf(".") < 0) {
			throw new Exception("The wrapper name must have a \".\" in it");
		}

		wrapperName.substring(wrapperName.lastIndexOf(".") + 1);

		return getToolClass(wrapperName);
	}

	/**
	 * Check to see if a certain interface is being handled.
	 *
	 * @param interfaceName
	 * @return true if the interface can be available for use
	 */
	public boolean isAvailable(String interfaceName) {
		boolean bool = _tmm.handleAction(interfaceName);
		return (bool);
	}

	public boolean sendAction(String action) {
		// Returns true whether or not the post succeeds. Post failures are only logged at debug
		// level.
		Udl u = UdlParse.fromXml(action);
		ActionRequest actionRequest = new ActionRequestImpl(u);
		try {
			_tmm.postAction(actionRequest);
		} catch (Exception e) {
			Log.debug(this, e);
		}

		return true;
	}

	/**
	 * Always returns null.
	 */
	public Class[] getInterfaces(String alias) {
		return null;
	}

	/**
	 * Filter list of interfaces so that only those within the
	 * COMMAND_INTERFACE_PACKAGE namespace are returned.
	 *
	 * @param c
	 *            heirarchical list of interfaces
	 * @return filtered list of interfaces
	 */
	private Class[] trimInterfaces(Class[] c) {

		/* Trimmed list of interfaces. */
		Vector v = new Vector(c.length);

		/* Compare package name with command interface package. */
		for (int i = 0; i < c.length; i++) {
			// This is a prefix match, so interfaces in subpackages of the command interface
			// package are kept too.
			if (c[i].getName().startsWith(COMMAND_INTERFACE_PACKAGE)) {
				v.add(c[i]);
			}
		}

		/* Return the list of filtered interfaces. */
		Class[] results = new Class[v.size()];
		return (Class[]) v.toArray(results);
	}

	private Vector getAllToolInstances() {
		return new Vector();
	}

	/*
	 * Returns the version of the tool behind the given alias, or an empty
	 * string if it is unknown.
	 */
	public String getToolWrapperVersion(String alias) {
		// An unknown alias yields an empty string, never null.
		String version = _fastcenter.getReadersToolIdVersion(alias);
		if (version != null) {
			return version;
		}

		version = "";

		return version;
	}

	public Vector getSerialPortList() {
		Enumeration en = CommPortIdentifier.getPortIdentifiers();
		Vector portChoices = new Vector();
		while (en.hasMoreElements()) {
			CommPortIdentifier portId = (CommPortIdentifier) en.nextElement();
			// Only serial ports are listed; ports of other types are skipped.
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				portChoices.add(portId.getName());
			}
		}
		return portChoices;
	}

	private void initializePropertyUpdateThreads() {
		// Start thread to write the properties file every 5 seconds
		final int sleepTime = 5000;

		ZenraTorThread t2 = new ZenraTorThread(new Runnable() {
			public void run() {
				// make sure the property file exists
				try {
					// The file is created once up front. A failure here is ignored, and the
					// FileOutputStream below creates the file anyway.
					String fileName = propertiesFile;
					File propertyFile = new File(fileName);
					if (!propertyFile.exists()) {
						propertyFile.createNewFile();
					}
				} catch (IOException e) {
				}
				while (true) {
					try {
						// The sleep comes before the store, so the first write happens about 5
						// seconds after start. The loop never ends and rewrites the whole props
						// set on each pass.
						ZenraTorThread.sleep(sleepTime);
						FileOutputStream pumaPropertiesOut = new FileOutputStream(
								propertiesFile);
						props.store(pumaPropertiesOut, null);
						pumaPropertiesOut.close();
					} catch (Exception e) {
						// errors are ignored; retry on the next pass
						continue;
					}
				}
			}
		}, "Tool API Properties updater");
		t2.start();
	}

	public static void setEncryptedDatabaseFlag(boolean flag) {
		usingEncryptedDatabase = flag;
	}

	private void initializePasswordProperties() {
		final int SLEEP_TIME = 1000;
		final int WAIT_TIME = 30;

		// this is not using encrypted storage
		if (!usingEncryptedDatabase) {
			return;
		}

		int i = 0;
		// Polls once a second, up to 30 times, so this waits about 30 seconds at most. A break
		// leaves i below WAIT_TIME, so i reaches 30 only when every poll found the store not
		// ready.
		for (; i < WAIT_TIME; i++) {

			// if the encrypted repository is not ready
			if (!dm.encryptedDatabaseReady()) {
				try {
					ZenraTorThread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					// we can ignore this
				}
				continue;
			}
			// otherwise if it is ready, load the tool properties
			else {

				if (firstPasswordInitialization) {
					// The repository is created only on the first ready poll of this instance. A
					// new instance from killInstance and getInstance starts with the flag true
					// again.
					dm.createRepository(PASSWORD_REPOSITORY, 3);
					firstPasswordInitialization = false;
				}
				globalPasswordConfiguration = dm
						.executeQuery(PASSWORD_REPOSITORY);
				break;
			}
		}

		if (i >= WAIT_TIME) {
			Log
					.error(LOG_COMPONENT,
							"Unable to create encrypted repository for password storage");
			// Falls back to an empty in-memory Udl so password lookups and destroyPasswords see a
			// non-null configuration.
			globalPasswordConfiguration = new Udl(this.PASSWORD_REPOSITORY);
		}
	}

	private Class getToolClass(String toolname) throws ClassNotFoundException,
			MalformedURLException, UnsatisfiedLinkError {
		ClassLoader cl = (ClassLoader) _jarClassLoaders.get(toolname);
		// For tool "Foo" this loads class com.zenrator.puma.toolWrappers.Foo.Foo from
		// "jar:file:ext/Foo.jar!/".
		String tool = CLASSPATH + toolname + "." + toolname;
		// One class loader is cached per tool name, so repeated loads of a tool reuse its first
		// loader. Its parent is this class's loader.
		if (cl == null) {
			URL[] classUrl = new URL[] { new URL("jar:file:" + WRAPPER_DIR
					+ "/" + toolname + ".jar!/") };
			cl = new URLClassLoader(classUrl, this.getClass().getClassLoader());

			_jarClassLoaders.put(toolname, cl);
		}

		return cl.loadClass(tool);
	}



}

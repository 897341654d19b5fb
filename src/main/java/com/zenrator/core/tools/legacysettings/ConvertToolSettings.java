package com.zenrator.core.tools.legacysettings;

import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.core.tools.toolmanager.settingloader.SettingLoader;
import com.zenrator.puma.tools.config.profileconfig.ToolProfileConfig;
import com.zenrator.puma.tools.config.profileconfig.ToolProfileConfigImpl;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingAction;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingConfig;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlException;
import com.zenrator.util.udl.UdlParse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class finds all the old style tool settings and converts them into the new settings
 * format.
 */
public class ConvertToolSettings implements CvsVersionInterface {

	private Map _passwordElemMap = null;
	private Map _legacyElemMap = null;
	
	private static final String MODULE = "ConvertToolSettings";
    public static final CvsInfo VERSION = new CvsInfo("$Id: ConvertToolSettings.java 23873 2011-03-14 18:40:48Z jdoe $");
	
	@Override
	public String module() {
		return MODULE;
	}
	
	@Override
	public CvsInfo version() {
		return VERSION;
	}
	
	/** The location and name of the legacy tool settings. */
    private static final String LEGACY_TOOL_SETTINGS = ContegoCorePropertyMap.getInstance().puma().getProperty("ConfigDir") +
    		File.separator + "tools.xml";
    
    /** The new name of the legacy tool settings file. */
    private static final String NEW_LEGACY_TOOL_SETTINGS = ContegoCorePropertyMap.getInstance().puma().getProperty("ConfigDir") +
    		File.separator + "tools_old.xml";
	
    /** The settings file extension.  */
    private static final String SETTINGS_EXTENTION = ".xml";
    
	/** The location and name of the legacy tool passwords. */
    private static final String LEGACY_TOOL_PASSWORDS = ContegoCorePropertyMap.getInstance().puma().getProperty("ConfigDir") +
    		File.separator + "pwtools.xml";
    
    private static final String LEGACY_PASSWORD_ALIAS = "toolAlias";
    
    /** The location to store all new tool settings. */
    private static final String TOOL_DESTINATION_LOC = ContegoCorePropertyMap.getInstance().puma().getProperty("ConfigDir") +
    		File.separator + "toolsettings" + File.separator;
    
    /** The location to store Puma generated tool templates. */
    private static final String TEMPLATE_LOCATION =  System.getProperty("user.dir") + 
    		File.separator + "tools" + File.separator + "toolsettings" +
    		File.separator + "tooltemplate" + File.separator;
    
    /** The attribute name in the settings Udl for the wrapper name.  */
    private static final String UDL_SETTINGS_ATTRIB = "wrapperName";
    
    /** The attribute name in the settings Udl for the tool alias.  */
    private static final String UDL_ALIAS_ATTRIB = "toolAlias";
    
    /** The name of the Udl that represents the settings for an E-Mail tool. */
    private static final String EMAIL_SETTINGS = "EmailNotificationWrapper";
    
    /** The name of the Udl that represents the settings for a sonicwall tool. */
    private static final String SONICWALL_SETTINGS = "SonicwallWrapper";
    
    /** The name of the Udl that represents the settings for an OPSEC tool. */
    private static final String OPSEC_SETTINGS = "OpsecSamStandaloneWrapper";
    
    /** The name of the Udl that represents the settings for a windows tool. */
    private static final String WINDOWS_SETTINGS = "NtWrapper";
    
    /** The name of the Udl that represents the settings for a netscreen tool. */
    private static final String NETSCREEN_SETTINGS = "NetscreenWrapper";
    
    /** The name of the Udl that represents the settings for a Cisco IOS tool. */
    private static final String CISCOIOS_SETTINGS = "CiscoIosFirewallWrapper";
    
    /** The name of the Udl that represents the settings for a Cisco PIX tool. */
    private static final String CISCOPIX_SETTINGS = "CiscoPixFirewallWrapper";
    
    /** The name of the Udl that represents the settings for a pager tool. */
    private static final String PAGER_SETTINGS = "PagerNotificationWrapper";
    
    /** The name of the Udl that represents the settings for a watchguard Vclass tool. */
    private static final String WATCHGUARD_VCLASS_SETTINGS = "WatchGuardVClassWrapper";
    
    /** The name of the Udl that represents the settings for a Firebox tool. */
    private static final String WATCHGUARD_FIREBOX_SETTINGS = "WatchGuardFireBoxWrapper";
    
    /** The name of the Udl that represents the settings for a Fortigate tool. */
    private static final String FORTIGATE_SETTINGS = "FortinetWrapper";
          
    private static final String WINDOWS_TOOL_SEARCH_STRING = "type=\"WindowsTool\"";

    private static final String DIRECTORYSERVICE_TOOL_SEARCH_STRING = "type=\"DirectoryServiceTool\"";
     
    public static final String WINDOWSTOOL = "WindowsTool";

    public static final String DIRECTORYSERVICETOOL = "DirectoryServiceTool";
    
	/**
	 * Converts the legacy tool settings into puma ready tool templates.
	 * 
	 * @param settings The legacy tools settings for a particular tool alias.
	 * @param passwords The legacy tool password settings for a particular tool alias.
	 * @return A puma ready Udl that represents the new settings for a particular tool alias.
	 */
	public static Udl convertToolSetting(Udl settings, Map passwords) {
		Udl retval = null;
		String alias = null;
		String toolWrap = null;
		if (null != settings) {
			Udl attrib = settings.getAttribute(UDL_SETTINGS_ATTRIB);
			if (null != attrib) {
				toolWrap = attrib.getDataAsString();
			}
			
			attrib = settings.getAttribute(UDL_ALIAS_ATTRIB);
			if (null != attrib) {
				alias = attrib.getDataAsString();
			}
			
			ToolProfileConfig tpc = null;
			// The legacy wrapperName selects the converter. An unknown or missing name leaves tpc
			// null, so the method returns null and the caller writes no file for it.
			if (EMAIL_SETTINGS.equals(toolWrap)) {
				tpc = ConvertEmailSettings.convertEmail(settings, passwords, alias);
			} else if (SONICWALL_SETTINGS.equals(toolWrap)) {
				tpc = ConvertSonicwallSettings.convertSonicwall(settings, passwords, alias);
			} else if (OPSEC_SETTINGS.equals(toolWrap)) {
				tpc = ConvertOpsecSettings.convertOpsec(settings, passwords, alias);
			} else if (WINDOWS_SETTINGS.equals(toolWrap)) {
				// The Windows converter takes no input, so every legacy NtWrapper entry yields the
				// same profile whatever its settings.
				tpc = ConvertWindowsSettings.convertWindows();
			} else if (NETSCREEN_SETTINGS.equals(toolWrap)) {
				tpc = ConvertNetscreenSettings.convertNetscreen(settings, passwords, alias);
			} else if (CISCOIOS_SETTINGS.equals(toolWrap)) {
				tpc = ConvertCiscoIosSettings.convertCiscoIos(settings, passwords, alias);
			} else if (CISCOPIX_SETTINGS.equals(toolWrap)) {
				tpc = ConvertCiscoPIXSettings.convertCiscoPix(settings, passwords, alias);
			} else if (PAGER_SETTINGS.equals(toolWrap)) {
				// The pager converter receives no password map.
				tpc = ConvertPagerSettings.convertPager(settings, alias);
			} else if (WATCHGUARD_VCLASS_SETTINGS.equals(toolWrap)) {
				tpc = ConvertWatchguardVClass.convertWatchguardVClass(settings, passwords, alias);
			} else if (WATCHGUARD_FIREBOX_SETTINGS.equals(toolWrap)) {
				tpc = ConvertWatchguardFireboxSettings.convertFirebox(settings, passwords, alias);
			} else if (FORTIGATE_SETTINGS.equals(toolWrap)) {
				tpc = ConvertFortigateSettings.convertFortigate(settings, passwords, alias);
			}
			if (tpc != null) {
				retval = tpc.toUdl();
			}
		}
		return retval;
	}
	
	/**
	 * Creates an instance of the conversion application.
	 */
	public ConvertToolSettings() {
		_passwordElemMap = new HashMap();
		_legacyElemMap = new HashMap();
	}
	
	/**
	 * Loads the legacy tool settings into memory for processing.
	 */
	private void loadLegacyTools() {
		File f = new File(LEGACY_TOOL_SETTINGS);
		Udl u = loadUdl(f);
		if (null != u) { 
			Enumeration e = u.getElements();
			while (e.hasMoreElements()) {
				Udl uElem = (Udl) e.nextElement();
				Udl attrib = uElem.getAttribute(LEGACY_PASSWORD_ALIAS);
				if (null != attrib) {
					// Entries are keyed by their toolAlias attribute. If two entries share an
					// alias, the later one replaces the earlier. Entries without the attribute are
					// dropped.
					_legacyElemMap.put(attrib.getDataAsObject(), uElem);
				}
			}
		}
	}
	
	/**
	 * Start the conversion of the tool settings.
	 * This checks for the presence of the tools.xml file and if found, converts it to
	 * the settings in the new format.  Afterwards the actions of any existing Windows tools
	 * and Directory Service tools are brought up to date.
	 */
	public void convertSettings() {
		// Legacy conversion runs only while tools.xml exists. Once it has been renamed to
		// tools_old.xml, later calls only run the action updates below.
		File f = new File(LEGACY_TOOL_SETTINGS);
		if (f.exists()) {
			processLegacySettings();
		} 
		
		// The action updates run on every call and read the toolsettings directory. They must come
		// after conversion so that newly written templates are included.
		addUsbAction();
		fixAddRemoveUserGroupActions();
		fixDirectoryServiceTools();
	}
	
	
	/**
	 * This method adds the usb actions to the tool profile configs of any windows tools.
	 * @return true if the action needed to be added.
	 */
	public boolean addUsbAction() {
		ArrayList<String> windowsToolNames = getWindowsToolNames();
		if (!windowsToolNames.isEmpty()) {
			return this.addUsbDefenderWindowsAction(windowsToolNames);
		} else {
			return false;
		}
	}

	/**
	 * Removes the old AddAcctToGroup and RemAcctFromGroup actions and re-adds them.
	 * @return true if any tools changed.
	 */
	public boolean fixAddRemoveUserGroupActions()
	{
		ArrayList<String> windowsToolNames = getWindowsToolNames();
		if (!windowsToolNames.isEmpty()) {
			return this.fixAddRemoveUserGroupWindowsActions(windowsToolNames);
		} else {
			return false;
		}
	}
	
	/**
	 * Add the close connection action to any DS Tools (if it isn't present already).
	 * @return always false.
	 */
	public boolean fixDirectoryServiceTools() {
		ArrayList<String> directoryServiceNames = getDirectoryServiceNames();
		if (!directoryServiceNames.isEmpty()) {
			return fixDSAddCloseConnectionAction(directoryServiceNames);
		} else {
			return false;
		}
	}
	
	/**
	 * 
	 * This method will check if a usbdefenderwindows action exists for a tool.  If not, the action
	 * is added.
	 * 
	 * @param windowsToolNames An array that contains list of names for which to look.
	 * @return true if the action needed to be added.
	 */
	private boolean addUsbDefenderWindowsAction(ArrayList<String> windowsToolNames) {
		boolean neededAdding = false;
		SettingLoader sl = new SettingLoader();
		boolean detachexist = false;
		// A single action instance is shared by every tool that lacks DetachUSBDevice.
		ToolSettingAction tsa = new ToolSettingAction("DetachUSBDevice", "detach_usb_device");
		tsa.addParam("Device", "device");
		
		for (int i = 0; i < windowsToolNames.size(); i++) {
			Log.info(this, "windowstoolfile: " + windowsToolNames.get(i));
			detachexist = false;
			// Each name is the settings filename with its extension removed, as produced by
			// getToolNames.
			ToolProfileConfig tpc = sl.getToolProfileConfig(windowsToolNames.get(i));
			ToolSettingConfig tsc = tpc.getToolSettingConfig();
			String [] actionnames = tsc.getActionNames();
			for (int names = 0; names < actionnames.length; names++ ) {
				if (actionnames[names].equals("DetachUSBDevice")) {
					detachexist = true;
				}
			}
			if (!detachexist) {
				tsc.addActionConfig(tsa);
				tpc.setToolSettingConfig(tsc);
				sl.storeSetting(tpc);
				neededAdding = true;
			}
		}
		sl = null;
		return neededAdding;
	}
	
	/**
	 * Add the new Add/Remove User actions to windows actions, replacing the old ones where they
	 * existed.
	 * @param windowsToolNames The names of windows tools.
	 * @return true if any tools changed.
	 */
	private boolean fixAddRemoveUserGroupWindowsActions(ArrayList<String> windowsToolNames)
	{
		boolean neededAdding = false;
		SettingLoader sl = new SettingLoader();
		boolean detachexist = false;
		ToolSettingAction tsa1 = new ToolSettingAction("AddAcctToGroup", "group_member_add");
		tsa1.addParam("UserName", "user");
		tsa1.addParam("GroupName", "group");
		
		ToolSettingAction tsa2  = new ToolSettingAction("RemAcctFromGroup", "group_member_remove");
		tsa2.addParam("UserName", "user");
		tsa2.addParam("GroupName", "group");
		
		for (int i = 0; i < windowsToolNames.size(); i++) {
			Log.info(this, "windowstoolfile: " + windowsToolNames.get(i));
			detachexist = false;
			ToolProfileConfig tpc = sl.getToolProfileConfig(windowsToolNames.get(i));
			ToolSettingConfig tsc = tpc.getToolSettingConfig();
			
			// Remove the old ones, if they are there.
			tsc.removeActionConfig("AddAcctToGroup");
			tsc.removeActionConfig("RemAcctFromGroup");
			
			// Now add the new ones.
			tsc.addActionConfig(tsa1);
			tsc.addActionConfig(tsa2);
								
			tpc.setToolSettingConfig(tsc);
			sl.storeSetting(tpc);
			
			// Every processed tool counts as changed, since its group actions were replaced.
			neededAdding = true;
		}
		sl = null;
		return neededAdding;
	}
	
	/**
	 * Adds the CloseConnection action to each directory service tool that has actions but
	 * lacks it.
	 * @param dsToolNames The names of directory service tools.
	 * @return always false.
	 */
	private boolean fixDSAddCloseConnectionAction(ArrayList<String> dsToolNames)
	{
		boolean neededAdding = false;
		SettingLoader sl = new SettingLoader();
		boolean detachexist = false;
		// neededAdding is never set in this method, so it always returns false even when tools
		// were updated.
		ToolSettingAction tsa1 = new ToolSettingAction("CloseConnection", "CloseConnection");
		

		for (int i = 0; i < dsToolNames.size(); i++) {
			Log.info(this, "DirectoryServiceToolFile: " + dsToolNames.get(i));
			ToolProfileConfig tpc = sl.getToolProfileConfig(dsToolNames.get(i));
			ToolSettingConfig tsc = tpc.getToolSettingConfig();
			
			if (tsc != null) {
				
				// Get a list of action names
				String[] actionNames = tsc.getActionNames();
				
				// Only continue if there was at least one
				if (actionNames != null && actionNames.length >= 1) {

					// Go through them all.
					boolean alreadyContainsAction = false;
					for (String name : actionNames) {
						if ("CloseConnection".equals(name)) {
							alreadyContainsAction = true;
							break;
						}
					}

					// If we didn't have that action, then add it.
					if (alreadyContainsAction == false) {
						// Now add the new ones.
						tsc.addActionConfig(tsa1);

						tpc.setToolSettingConfig(tsc);
						sl.storeSetting(tpc);
					}
				}
			}
		}
		sl = null;
		return neededAdding;
	}
	
	/**
	 * This method will return an array of strings with all of the filenames for windows tools.
	 * 
	 * 
	 * @return an array containing the name of each windows tool filename.
	 */
	private ArrayList<String> getWindowsToolNames () {
		return getToolNames(WINDOWS_TOOL_SEARCH_STRING);
	}
	
	/**
	 * This method will return an array of strings with all of the filenames for directory service tools.
	 * @return an array containing the name of each directory service tool filename.
	 */
	private ArrayList<String> getDirectoryServiceNames() {
		return getToolNames(DIRECTORYSERVICE_TOOL_SEARCH_STRING);
	}
	
	/**
	 * A tool is matched only when its search string appears on the first line of its file. Files
	 * whose type attribute sits on a later line are not found.
	 */
	private ArrayList<String> getToolNames(String searchString) {
		File toolsettingsDir = new File(TOOL_DESTINATION_LOC);
		ArrayList <String> windowsTools = new ArrayList<String>(0);
		// If the directory is missing, an empty list is returned, so callers make no changes.
		if (toolsettingsDir.isDirectory()) {
			String [] filenames = toolsettingsDir.list();
			if (filenames  == null) {
				Log.err(this, new Object[]{"Null getting windows tool filenames with tooldir: ", TOOL_DESTINATION_LOC});
				return windowsTools; 
			}
			for (int i = 0; i < filenames.length; i++) {
				try (BufferedReader bufreader = new BufferedReader(new FileReader(TOOL_DESTINATION_LOC + filenames[i]))) {
					String firstline = bufreader.readLine();
					if (firstline != null) {
						if (firstline.contains(searchString)) {
							// This strips as many characters as ".xml" has, without checking the
							// suffix. For example, "tool1.xml" becomes "tool1", while a
							// four-character name with no extension would become empty.
							windowsTools.add(filenames[i].substring(0, (filenames[i].length() - SETTINGS_EXTENTION.length())));
							Log.info(this, "adding filename: " + filenames[i]);
						}
					}
				}catch (FileNotFoundException fnfe) {
					// Unreadable files are logged and skipped, so one bad file does not stop the
					// scan.
					Log.info(this,"FileNotFoundException for filename: " + filenames[i]);
				} catch (IOException ioe) {
					Log.info(this,"IOException for filename: " + filenames[i]);
				}
			}

		}
		return windowsTools;
	}
	
	
	/**
	 * This method takes the tools.xml and generates the puma ready settings for them.
	 *
	 */
	public void processLegacySettings() {

		loadPasswordSettings();
		loadLegacyTools();
		Udl settings; 
		Udl newSetting;
		ToolProfileConfig tpc;
		
		Iterator itor = _legacyElemMap.keySet().iterator();
		while (itor.hasNext()) {
			String alias = (String) itor.next();
			settings = (Udl) _legacyElemMap.get(alias);
			// A null password map is passed on when an alias has no pwtools.xml entry. Each
			// converter decides how to handle that.
			Map passwords = (Map) _passwordElemMap.get(alias);
			newSetting = convertToolSetting(settings, passwords);
			if (null != newSetting) {
				tpc = new ToolProfileConfigImpl(newSetting);
				saveToolTemplate(tpc);
			}
		}
		// The legacy file is renamed even if some entries failed to convert, so those entries are
		// not tried again.
		moveLegacySettings();
	}
	
	private void moveLegacySettings () {
		File fOld = new File(LEGACY_TOOL_SETTINGS);
		File fNew = new File(NEW_LEGACY_TOOL_SETTINGS);
		if (fOld.exists()) {
			// The result of renameTo is ignored. If the rename fails, tools.xml stays in place and
			// the conversion runs again on the next call.
			fOld.renameTo(fNew);
		}
	}
	
	/**
	 * Saves the ToolProfileConfig as new settings file.
	 * 
	 * @param tpc The ToolProfileConfig to be saved as its own tool template.
	 */
	public void saveToolTemplate(ToolProfileConfig tpc) {
		// The file is named after the tool alias, so two profiles with the same alias write to the
		// same file.
		saveUdl(TOOL_DESTINATION_LOC, tpc.getAlias(), tpc.toUdl());
	}
	
	/**
	 * Loads the legacy tool passwords into memory for processing.
	 * 
	 */
	private void loadPasswordSettings() {
		File f = new File(LEGACY_TOOL_PASSWORDS);
		Udl pwdUdl = loadUdl(f);
		if (null != pwdUdl) {
			Udl pwdElemUdl;
			Enumeration e = pwdUdl.getElements();
			while (e.hasMoreElements()) {
				String alias = null;
				pwdElemUdl = (Udl) e.nextElement();
				Udl attrib = pwdElemUdl.getAttribute(LEGACY_PASSWORD_ALIAS);
				if (null != attrib) {
					alias = attrib.getDataAsString();
				}
				if (null != alias) {
					// Password entries for one alias merge into a single map. When an attribute
					// name repeats, the later value wins.
					Map passwordMap = (Map) _passwordElemMap.get(alias);
					if (null == passwordMap) {
						passwordMap = new HashMap();
						_passwordElemMap.put(alias, passwordMap);
					}
					Enumeration passw = pwdElemUdl.getAttributes();
					while (passw.hasMoreElements()) {
						attrib = (Udl) passw.nextElement();
						String attribname = attrib.getName();
						// The toolAlias attribute is excluded so that only credential attributes
						// end up in the map.
						if (!attribname.equals(LEGACY_PASSWORD_ALIAS)) {
							passwordMap.put(attribname,attrib.getDataAsString());
						}
					}
				}
			}
		}
	}
	
	/**
	 * This saves a Udl to the specified file.
	 * 
	 * @param location The directory to save the file in.
	 * @param filename The name of the file to save.
	 * @param element The udl to save, represented by a Udl Template (Udl).
	 */
	private void  saveUdl(String location, String filename, Udl element) {
		// A null Udl writes nothing.
		if (null != element) {
			try {
				boolean success = true;
				File dir = new File(location);
				// mkdirs is skipped only for an empty location, and its result is not checked.
				if (!location.equals("")) {
					if (!dir.exists()) {
						// create the directory.
						dir.mkdirs();
					} 
				}
				// The separator is appended even though TOOL_DESTINATION_LOC already ends with
				// one, giving a doubled separator in the path.
				File file = new File(location + File.separator + filename + SETTINGS_EXTENTION);
				if (!file.exists()) {
					success = file.createNewFile();
				}	
				if (success) {
					// An existing file is overwritten in full.
					FileWriter fw = new FileWriter(file.getAbsolutePath());
					UdlParse.writeXml(element.toUdl(), fw);
					fw.flush(); 
					fw.close();
				}
			} catch (UdlException ue) {
			} catch (IOException io) {
			}
		}
	}
	
	private Udl loadUdl(File file) {
		Udl retVal = null;
		if (file.exists()) {
			//create an input stream for the file by using the FileInputStream constructor. 
			try {
				FileInputStream fis = new FileInputStream(file);
				// The whole file is read using the size reported by available(), and the bytes are
				// decoded with the platform default charset.
				byte [] fileBytes = new byte[fis.available()];
				fis.read(fileBytes);
				String xml = new String(fileBytes);
				retVal = UdlParse.fromXml(xml);
				fis.close();
			} catch (UdlException ue) {
				Log.err(this, "UDLException in parsing UDL file.");
				// Stack traces are logged only when log level 9 is enabled. In every failure case
				// the method returns null.
				if (Log.test(this, 9)) {
					Log.exception(this.module(), ue);
				}
			} catch (IOException io) {
				Log.err(this, "IOException in parsing UDL file.");
				if (Log.test(this, 9)) {
					Log.exception(this.module(), io);
				}
			}
		}
		return retVal;
	}

}

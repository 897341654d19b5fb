package com.zenrator.core.tools.toolsetting.settingloader;

import com.zenrator.puma.tools.config.ToolConfigurationType;
import com.zenrator.puma.tools.config.ToolConfigurationTypeFactory;
import com.zenrator.puma.tools.config.binding.AliasValueBinding;
import com.zenrator.puma.tools.config.binding.DefaultValueBinding;
import com.zenrator.puma.tools.config.toolsettingtemplate.ToolSettingTemplateImpl;
import com.zenrator.puma.tools.config.uilayouttemplate.UILayoutTemplate;
import com.zenrator.util.udl.Udl;

import java.io.File;

/**
 * Loads tool setting templates from files under the tools/toolsettings folder of the run location.
 * Each file sits at base/type/name.xml, where the type folder is one of the identifiers below.
 */
public class SettingLoader
{
	/**
	 * File type identifier for a default value binding type template
	 */
	private static final String DEFAULT_BINDING_TYPE = "defaultbinding";

	/**
	 * File type identifier for an alias value binding type template
	 */
	private static final String ALIAS_BINDING_TYPE = "aliasbinding";

	/**
	 * File type identifier for a UI layout template
	 */
	private static final String UI_LAYOUT_TYPE = "uilayout";

	/**
	 * File type identifier for a tool setting template
	 */
	private static final String TOOL_TEMPLATE_TYPE = "tooltemplate";

	/**
	 * The base folder in the puma install directory for the tool setting files
	 */
	private static final String BASE_LOCATION = File.separator + "tools" +
		File.separator + "toolsettings" + File.separator;

	/**
	 * The handler implementation that handles the fileIO
	 */
	private StorageHandler _storage = null;

	/**
	 * The new location the file is stored in.
	 */
	private String _newLocation = null;

	/**
	 * The base location the application looks at store data from
	 */
	private String _baseLocation = null;

	/**
	 * Creates a new setting loader.
	 *
	 * @param runLocationStr	The application run location
	 * @param newLocation		The new location (not used)
	 */
	public SettingLoader( String runLocationStr, String newLocation )
	{
		// BASE_LOCATION already starts and ends with a separator, so the run location should not
		// end with one. StorageHandler adds a second separator before the type folder, which most
		// file systems accept.
		_baseLocation = runLocationStr + BASE_LOCATION;
		// The newLocation argument is never stored, and _newLocation stays null.
		_storage = new StorageHandler();
	}


	/**************************************************************************************************
	 *************************************************************************************************
	 * Handles storing and retrieving default value bindings from the storage.
	 */

	/**
	 * Gets the name of all the stored default value binding types
	 *
	 * @return	All the default value binding types
	 */
	public String[] getDefaultBindingNames()
	{
		// The names are the file names in the defaultbinding folder with ".xml" removed. If that
		// folder is missing it is created, and the result is an empty array.
		return _storage.getStoredElementNames( _baseLocation,
			SettingLoader.DEFAULT_BINDING_TYPE );
	}

	/**
	 * Gets the default value binding of the given type.
	 *
	 * @param bindingTypeStr	The tpye to retrieve the default value binding for
	 *
	 * @return	The default value binding for the given type
	 */
	public DefaultValueBinding getDefaultValueBinding( String bindingTypeStr )
	{
		// The cast fails with ClassCastException if the factory builds a type other than
		// DefaultValueBinding from the file's contents.
		return (DefaultValueBinding) getSetting( _baseLocation,
			SettingLoader.DEFAULT_BINDING_TYPE, bindingTypeStr );
	}

	/**
	 * Gets the UI layout template with the given name.
	 *
	 * @param nameStr	The name of the UI layout template
	 *
	 * @return	The UI layout template with the given name
	 */
	public UILayoutTemplate getUILayoutTemplate( String nameStr )
	{
		// As with bindings, the cast depends on what the factory builds from the stored Udl and
		// not on the folder it came from.
		return (UILayoutTemplate) getSetting( _baseLocation,
			SettingLoader.UI_LAYOUT_TYPE, nameStr );
	}

	/**
	 * Gets the tool setting template with the given name.
	 *
	 * @param nameStr	The name of the tool setting template
	 *
	 * @return	The tool setting template with the given name
	 */
	public ToolSettingTemplateImpl getToolSettingTemplate( String nameStr )
	{
		// The cast throws if the stored file under tooltemplate parses to a different
		// configuration type.
		return (ToolSettingTemplateImpl) getSetting( _baseLocation,
			SettingLoader.TOOL_TEMPLATE_TYPE, nameStr );
	}

	// TODO: Implement default value binding storage.

	//*************************************************************************************************

	/**
	 * Gets the names of the alias bindings stored on this computer.
	 *
	 * @return The names of the alias value binding stored on this computer.
	 */
	public String[] getAliasBindingNames()
	{
		// TODO: Do properly
		return new String[0];
	}

	/**
	 * Gets the alias value binding with the given name.
	 *
	 * @param typeNameStr The name of the type of alias value binding to get.
	 *
	 * @return The alias value binding with the given name.
	 */
	public AliasValueBinding getAliasValueBinding( String typeNameStr )
	{
		// TODO: Do properly
		return null;
	}

	/**
	 * Stores the given alias value binding with the given name.
	 *
	 * @param binding The binding to store.
	 * @param typeNameStr The friendly name of the type of alias binding.
	 *
	 * @return The alias value binding.
	 */
	public AliasValueBinding storeAliasValueBindig( AliasValueBinding binding, String typeNameStr )
	{
		// TODO: Do properly
		return binding;
	}

	/**
	 * Removes the given setting name from the stored settings.
	 *
	 * @param typeNameStr The name of the alias setting to be removed.
	 *
	 * @return True if the binding was removed, false otherwise.
	 */
	public boolean removeAliasSetting( String typeNameStr )
	{
		// TODO: Do properly
		return false;
	}


	/**************************************************************************************************
	 *************************************************************************************************
	 * Handles storing and retrieving things from the storage using their unique names.
	 */

	/**
	 * Gets the tool setting from the storage provided the type and name.
	 *
	 * @param uniqueKeyStr	Unique key to look for setting (folder)
	 * @param typeStr 		Type to look for setting (using extension)
	 * @param nameStr     	Name of the setting being stored.
	 * @return				The setting from storage
	 */
	public ToolConfigurationType getSetting( String uniqueKeyStr, String typeStr, String nameStr )
	{
		// StorageHandler takes the name before the type, the reverse of this method's parameter
		// order. This returns null when the file is missing or cannot be parsed.
		Udl vUdl = _storage.getFromStorage( uniqueKeyStr, nameStr, typeStr );
		// The factory receives a null Udl whenever the file was missing or could not be parsed.
		ToolConfigurationType retval =
			ToolConfigurationTypeFactory.getConfigurationType( vUdl );

		return retval;
	}


	/**
	 * Stores the given setting in the storage provided the type and name.
	 *
	 * @param uniqueKeyStr	Unique key, based on this name will determine where it gets stored
	 * @param vSetting		The setting being stored
	 * @param typeStr 		The tpye of file
	 * @param nameStr     	Name of the setting being stored.
	 */
	private void storeSetting( String uniqueKeyStr, ToolConfigurationType vSetting, String typeStr, String nameStr )
	{
		// A null vSetting throws NullPointerException here. A null Udl from toUdl makes the save
		// do nothing.
		_storage.saveToStorage( uniqueKeyStr, nameStr, typeStr, vSetting.toUdl() );
	}


	/**
	 * Removes the given setting from the storage provided the type and name.
	 *
	 * @param uniqueKeyStr	Unique key, based on this name will determine where it gets removed
	 * @param typeStr		Type to look for setting (using extension)
	 * @param nameStr     	Name of the setting being removed.
	 * @return true if the setting was removed.
	 */
	private boolean removeSetting( String uniqueKeyStr, String typeStr, String nameStr ) 
	{
		// This returns false both when the file does not exist and when the delete fails.
		return _storage.removeFromStorage( uniqueKeyStr, nameStr, typeStr );
	}

}

/*
 * Converts tool settings and tool profiles to and from Udl elements and hands their persistence to
 * one StorageHandler, keyed by alias. Reads pass whatever the handler returns, including null when
 * no file exists for the name, straight to a new config object.
 */
package com.zenrator.core.tools.toolmanager.settingloader;

import com.zenrator.puma.tools.config.profileconfig.ToolProfileConfig;
import com.zenrator.puma.tools.config.profileconfig.ToolProfileConfigImpl;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingConfig;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingConfigImpl;
import com.zenrator.util.udl.Udl;

/**
 * Class that loads / saves/ removes configuration values. <BR>
 * This class utilizes the StorageHandler class and handles the conversion of Udls
 * to the tool setting data configuration objects.
 */
public class SettingLoader
{
    private StorageHandler _storage = new StorageHandler();

    public ToolSettingConfig getSetting(String alias)
    {
        Udl udl = _storage.getFromStorage(alias);
        return new ToolSettingConfigImpl(udl);
    }
    
    public String[] getAliasNames()
    {
        return _storage.getStoredElementNames();
    }
    
    public void storeSetting(ToolSettingConfig setting)
    {
        // Both overloads key the file by the object's alias, so a setting and a profile sharing an
        // alias write to the same file and replace each other.
        String name = setting.getAlias();
        _storage.saveToStorage(name, setting.toUdl());
    }

    public void storeSetting(ToolProfileConfig setting)
    {
        String name = setting.getAlias();
        _storage.saveToStorage(name, setting.toUdl());
    }
    
    public ToolProfileConfig getToolProfileConfig(String name)
    {
        Udl udl = _storage.getFromStorage(name);
        return new ToolProfileConfigImpl(udl);
    }

    public boolean removeSetting(String alias)
    {
        // The handler skips names whose file would resolve outside the settings folder.
        _storage.removeFromStorage(alias);
        return false;
    }
}

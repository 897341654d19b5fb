package com.zenrator.puma.tools.config.profileconfig;

import com.zenrator.puma.tools.config.binding.AliasValueBinding;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingConfig;
import com.zenrator.util.udl.Udl;

/**
 * Contract for a named tool profile that wraps a ToolSettingConfig and an AliasValueBinding.
 * Implementations serialize to a Udl element named UDL_NAME, with the alias, name and type stored
 * as attributes under the keys declared here.
 */
public interface ToolProfileConfig {
    /**
     * String that represents the Udl element name for this Udl element
     */
    public static final String UDL_NAME = "ToolProfileConfig";

    //Udl elements attributes
    /**
     * String that represents the alias attribute for the Udl element
     *
     */
    public static final String UDL_ALIAS_ATTRIB = "alias";

    /**
     * String that represents the Tool Setting Config alias
     */
    public static final String UDL_NAME_ATTRIB = "name";

    /**
     * String that represents the Tool Setting Config type
     */
    public static final String UDL_TYPE_ATTRIB = "type";


    /**
     * This method returns a Udl data object with the Tool Profile alias, the name
     * and type of the Tool Setting Config, the Tool Setting Config itself
     * and the Alias to Value Binding.
     *
     * @return Udl
     */
    public Udl toUdl();


    /**
     * This method sets the tool setting config to be associated with this interface.
     *
     * @param ToolSettingConfig the tool setting config
     */
    public void setToolSettingConfig(ToolSettingConfig ToolSettingConfig);

    /**
     * This method gets the tool setting config.
     *
     * @return ToolSettingConfig
     */
    public ToolSettingConfig getToolSettingConfig();


    /**
     * This method sets the Alias to Value Binding associated with this Tool Settings
     *
     * @param value The Alias to Value Binding
     */
    public void setBinding(AliasValueBinding value);

    /**
     * This method gets the Alias to Value Binding associated with this Tool Settings
     *
     * @return The Alias to Value Binding
     */
    public AliasValueBinding getBinding();

    /**
     * This method sets the alias associated with this ToolProfileConfig.
     *
     * @param name the name to be used for the ToolProfileConfig
     */
    public void setAlias(String name);

    /**
     * This method gets the alias associated with this ToolProfileConfig.
     *
     * @return alias
     */
    public String getAlias();

}

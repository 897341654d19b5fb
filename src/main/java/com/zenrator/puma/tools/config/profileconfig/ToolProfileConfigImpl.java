package com.zenrator.puma.tools.config.profileconfig;

import com.zenrator.puma.tools.config.binding.AliasValueBinding;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingConfig;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingConfigImpl;
import com.zenrator.util.udl.Udl;

import java.util.Enumeration;

public class ToolProfileConfigImpl implements ToolProfileConfig {
    //Name of the Tool Profile Config
    private String _alias = null;

    // Name of the Tool Setting config to be used as a profile
    private String _name = null;

    // Type of tool Tool setting profile this is
    private String _type = null;

    //tool setting config to used as a profile
    private ToolSettingConfig _toolConfig = null;

    //Value Bindings
    private AliasValueBinding _valueBinding = null;

    /**
     * Constructor
     *
     * @param name String - the name of tool profile config
     * @param config     ToolSettingConfig to used a as a profile
     * @param valueBinding
     */
    public ToolProfileConfigImpl(String name, ToolSettingConfig config,
                                 AliasValueBinding valueBinding) {
        // The alias of this profile comes from the name argument. The profile's name and type
        // attributes are taken from the config's alias and name, not from this argument.
        _toolConfig = config;
        _valueBinding=valueBinding;
        _alias = name;

        // With a null config, _name and _type stay null, and toUdl then writes null values for
        // those attributes.
        if (null != _toolConfig) {
            _name = _toolConfig.getAlias();
            _type = _toolConfig.getName();
        }
    }

    /**
     * Constructor
     */
    public ToolProfileConfigImpl() {
        // Empty constructor
    }

    /**
     * Constructor that can take in a Tool Profile config udl as an argument
     *
     * @param udl - Udl containing Tool Profile config
     */
    public ToolProfileConfigImpl(Udl udl) {
        // A null udl leaves every field null, the same as the empty constructor. A missing
        // attribute leaves its field null.
        if (null != udl) {
            Udl attrib = udl.getAttribute(ToolProfileConfig.UDL_ALIAS_ATTRIB);
            if(null != attrib){
                setAlias(attrib.getDataAsString());
            }

            // The name and type are read from the attributes as stored. They are not re-derived
            // from the nested ToolSettingConfig, so the two can disagree.
            attrib = udl.getAttribute(ToolProfileConfig.UDL_NAME_ATTRIB);
            if (null != attrib) {
                _name = attrib.getDataAsString();
            }

            attrib = udl.getAttribute(ToolProfileConfig.UDL_TYPE_ATTRIB);
            if (null != attrib) {
                _type = attrib.getDataAsString();
            }

            // Children are matched by exact element name. Unknown names are skipped. If a name
            // repeats, the last element of that name wins.
            Enumeration e = udl.getElements();
            while(e.hasMoreElements()) {
                Udl udlElem = (Udl)e.nextElement();
                if (null != udlElem && null != udlElem.getName()) {
                    if(udlElem.getName().equals("ToolSettingConfig")) {
                        _toolConfig = new ToolSettingConfigImpl(udlElem);
                    } else if (udlElem.getName().equals("AliasValueBinding")) {
                        _valueBinding = new AliasValueBinding(udlElem);
                    }
                }
            }
        }
    }

    /**
     * This method returns a Udl data object with the Tool Profile alias, the name
     * and type of the Tool Setting Config, the Tool Setting Config itself
     * and the Alias Value Binding.
     *
     * @return Udl
     */
    public Udl toUdl() {
        // Create top level UDL
        Udl retval = new Udl(ToolProfileConfig.UDL_NAME);
        // The attributes are written in the same keys the Udl constructor reads, so toUdl and the
        // Udl constructor round-trip these three fields.
        retval.addAttribute(ToolProfileConfig.UDL_ALIAS_ATTRIB, getAlias());
        retval.addAttribute(ToolProfileConfig.UDL_NAME_ATTRIB, _name);
        retval.addAttribute(ToolProfileConfig.UDL_TYPE_ATTRIB, _type);
        // Create the Tool Settings UDL data
        if (null != _toolConfig) {
            // The child elements are added only when present. A profile without a config or
            // binding serializes as attributes only.
            retval.addElement(_toolConfig.toUdl());
        }

        if (null != _valueBinding) {
            retval.addElement(_valueBinding.toUdl());
        }
        return retval;
    }

    /**
     * This method sets the tool setting config to be associated with this interface.
     *
     * @param toolConfig the tool setting config
     */
    public void setToolSettingConfig(ToolSettingConfig toolConfig) {
        _toolConfig = toolConfig;
        // Setting a null config clears _toolConfig but keeps the old _name and _type, so those can
        // describe a config that is no longer held.
        if (null != _toolConfig) {
            _name = _toolConfig.getAlias();
            _type = _toolConfig.getName();
        }
    }

    /**
     * This method gets the tool setting config.
     *
     * @return ToolSettingConfig
     */
    public ToolSettingConfig getToolSettingConfig() {
        return _toolConfig;
    }


    /**
     * This method sets the Alias Value Binding associated with this Tool Settings
     *
     * @param valueBinding The Alias Value Binding
     */
    public void setBinding(AliasValueBinding valueBinding) {
        _valueBinding = valueBinding;
    }

    /**
     * This method gets the Alias Value Binding associated with this Tool Settings
     *
     * @return The Alias Value Binding
     */
    public AliasValueBinding getBinding() {
        return _valueBinding;
    }


    /**
     * This method sets the alias associated with this ToolProfileConfig.
     *
     * @param name the name to be used for the ToolProfileConfig
     */
    public void setAlias(String name) {
        _alias = name;
    }

    /**
     * This method gets the alias associated with this ToolProfileConfig.
     *
     * @return alias
     */
    public String getAlias() {
        return _alias;
    }


}

package com.zenrator.puma.tools.config.binding;

import com.zenrator.util.udl.Udl;

/**
 * @see com.zenrator.puma.tools.config.binding.Binding
 * 
 */
public class DefaultValueBinding extends AbstractBinding {

    /**
     * Constructs a Binding.
     */
    public DefaultValueBinding() {

        super();
    }

    public DefaultValueBinding(String name, String uiSetting, String toolSetting) {

        super(name, uiSetting, toolSetting);
    }

    /**
     * Constructs a Binding.
     * 
     * @param udl an Udl which describes all bindings
     */
    public DefaultValueBinding(Udl udl) {

        super(udl);
    }

    /**
     * @see com.zenrator.puma.tools.config.ToolConfigurationType#toUdl()
     * 
     */
    public Udl toUdl() {

        return super.toUdl(DEFAULT_BINDING.UDL_BINDING);
    }
}

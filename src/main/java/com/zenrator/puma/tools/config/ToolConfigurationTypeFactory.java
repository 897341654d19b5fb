/*
 * Static-only factory that picks a ToolConfigurationType implementation from the name of a Udl. It
 * passes the whole Udl to that implementation's constructor.
 */
package com.zenrator.puma.tools.config;

import com.zenrator.puma.tools.config.binding.AliasValueBinding;
import com.zenrator.puma.tools.config.binding.DefaultValueBinding;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingConfigImpl;
import com.zenrator.puma.tools.config.toolsettingtemplate.ToolSettingTemplateImpl;
import com.zenrator.puma.tools.config.uilayoutconfig.UILayoutConfigImpl;
import com.zenrator.puma.tools.config.uilayouttemplate.UILayoutTemplateImpl;
import com.zenrator.util.udl.Udl;

public class ToolConfigurationTypeFactory {

    private ToolConfigurationTypeFactory() {
        // protect against instantiation
    }
    
    /**
     * Names are compared in turn against six exact, case-sensitive strings. A null udl, a null
     * name or any other name returns null, so callers must handle a null result. For example, a
     * Udl named "AliasValueBinding" yields an AliasValueBinding, while one named "uilayoutconfig"
     * yields null.
     */
    public static ToolConfigurationType getConfigurationType(Udl udl) {
        ToolConfigurationType retval = null;
        
        if (null != udl) {
            String udlName = udl.getName();
            
            if(null != udlName && udlName.equals("UILayoutTemplate")) {
                retval = new UILayoutTemplateImpl(udl);
            } else if (null != udlName && udlName.equals("UILayoutConfig")) {
                retval = new UILayoutConfigImpl(udl);
            } else if (null != udlName && udlName.equals("ToolSettingTemplate")) {
                retval = new ToolSettingTemplateImpl(udl);
            } else if (null != udlName && udlName.equals("ToolSettingConfig")) {
                retval = new ToolSettingConfigImpl(udl);
            } else if (null != udlName && udlName.equals("DefaultValueBinding")) {
                retval = new DefaultValueBinding(udl);
            } else if (null != udlName && udlName.equals("AliasValueBinding")) {
                retval = new AliasValueBinding(udl);
            }
        }
        
        return retval;
    }
}

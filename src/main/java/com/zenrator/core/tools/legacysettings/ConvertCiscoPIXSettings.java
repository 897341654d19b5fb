package com.zenrator.core.tools.legacysettings;

import com.zenrator.puma.tools.config.profileconfig.ToolProfileConfig;
import com.zenrator.util.udl.Udl;

import java.util.Map;

/**
 * Utility method to convert Cisco PIX firewall settings from the legacy store, in the same form as
 * the Cisco IOS conversion.
 */
public class ConvertCiscoPIXSettings {

    private ConvertCiscoPIXSettings(){

    }

    /**
     * Converts legacy Cisco PIX settings to a tool profile whose tool is marked as started
     *
     * @return the converted ToolProfile config
     */
    public static ToolProfileConfig convertCiscoPix(Udl pixUdl, Map passwords, String alias)
    {
        // Same form as IOS with the PIX names and address attribute, giving CiscoPIXTool and
        // CiscoPIXSession.
        return ConvertCiscoIosSettings.convertCisco(pixUdl, passwords, alias, "CiscoPIX", "IpAddressOfCiscoPix");
    }
}

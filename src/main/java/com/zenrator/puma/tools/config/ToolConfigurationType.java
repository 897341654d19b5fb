/*
 * Common supertype of the factory's products, each able to render itself as a Udl.
 */
package com.zenrator.puma.tools.config;

import com.zenrator.util.udl.Udl;

public interface ToolConfigurationType {
    public Udl toUdl();
}

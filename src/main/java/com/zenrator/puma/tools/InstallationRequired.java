package com.zenrator.puma.tools;

/**
 * Something which requires installation should implement this interface.
 */
public interface InstallationRequired {
    /**
     * Queries whether a thing is installed.
     * @return true if the thing is installed.
     */
    public boolean isInstalled();
}

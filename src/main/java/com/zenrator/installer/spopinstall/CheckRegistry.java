package com.zenrator.installer.spopinstall;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zenrator.util.CompareVersions;

public class CheckRegistry extends CustomCodeAction
{

        public String getUninstallStatusMessage()
        {
                return "Uninstalling CheckRegistry";
        }

        public String getInstallStatusMessage()
        {
                return "Installing CheckRegistry";
        }


/**
 * Compares the version and build number found in the registry with the ones
 * being installed, and sets the install folder and whether the install may
 * continue.
 * @param installerProxy
 */
public void install(InstallerProxy installerProxy) throws InstallException
{
        
        System.out.println("________________________________________________________________________________\n");
        System.out.println("Enter CheckRegistry.class\n");
        
        // read variables from installer
        String spopVersion = installerProxy.substitute("$SPOP_CURRENT_VERSION$");
        String buildNumber = installerProxy.substitute("$BUILD_NUMBER$");
        String defaultInstallDir = installerProxy.substitute("$SYSTEM$");

        String spopRegVersion = installerProxy.substitute("$SPOP_REG_VERSION$");
        boolean spopRegVersionExists = (Boolean.valueOf(installerProxy.substitute("$SPOP_REG_VERSION_EXISTS$"))).booleanValue();
        
        String spopRegBuildNum = installerProxy.substitute("$SPOP_REG_BUILD_NUM$");
        boolean spopRegBuildNumExists = (Boolean.valueOf(installerProxy.substitute("$SPOP_REG_BUILD_NUM_EXISTS$"))).booleanValue();
        
        String spopRegInstallDir = installerProxy.substitute("$SPOP_REG_INSTALLDIR$");
        boolean spopRegInstallDirExists = (Boolean.valueOf(installerProxy.substitute("$SPOP_REG_INSTALLDIR_EXISTS$"))).booleanValue();
        
        String continueInstall = installerProxy.substitute("$CONTINUE_INSTALL$");
        String versionProblem = installerProxy.substitute("$VERSION_PROBLEM$");
        
        // Versions are compared part by part, so a value such as "1.10" ranks above "1.9".
        boolean versionOlder = false;
        if (spopRegVersionExists) {
                if (CompareVersions.INSTANCE.compare(spopVersion, spopRegVersion) >= 0) {
                        continueInstall = "true";
                }
                else {
                        versionProblem = versionProblem + "The Version You Are Installing is Older Than The Version Currently Installed.";
                        continueInstall = "false";
                        versionOlder = true;
                }
        }
        
        // This check runs after the version check. A newer or equal build does not override a
        // "false" result from the version check.
        if (spopRegBuildNumExists) {
                int curBuild = Integer.parseInt(spopRegBuildNum);
                int newBuild = Integer.parseInt(buildNumber);
                if (newBuild >= curBuild) {
                        if (!versionOlder) {
                                continueInstall = "true";
                        }
                }
                else {
                        versionProblem = versionProblem + "The Build Number You Are Installing is Older Than The Build Number Currently Installed.";
                        continueInstall = "false";
                }
        }
        // An install directory found in the registry is used as the install folder.
        if (spopRegInstallDirExists) {
                installerProxy.setVariable("$USER_MAGIC_FOLDER_1$", spopRegInstallDir);
        }
        else { // otherwise set it to the default - the "system" value
                installerProxy.setVariable("$USER_MAGIC_FOLDER_1$", defaultInstallDir);
        }
        // Only CONTINUE_INSTALL is written back to the installer. versionProblem is built up above
        // but is never stored.
        installerProxy.setVariable("$CONTINUE_INSTALL$", continueInstall);

        System.out.println("Exit CheckRegistry.class\n");
        System.out.println("________________________________________________________________________________\n");
}

public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
{
}

}

/*
 * Runs installer jobs through InstallHost, which feeds console prompts from a string and keeps
 * named $VARIABLE$ values. run takes class names and runs them in order, so a panel's answers
 * reach a later writer job through the host's variables. Each test gets a fresh temporary folder
 * as $USER_INSTALL_DIR$ and checks the files written there or the variables left behind.
 * CheckRegistry is called directly through registryCheck with registry values made up for each
 * case.
 */
package com.zenrator.installer.spopinstall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zerog.ia.host.InstallHost;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The installer plug-in's jobs, run by the example host on a temporary install folder. */
class InstallerJobsTest {

    @TempDir
    Path dir;

    private InstallHost host(String consoleInput) {
        // Each line of consoleInput answers one prompt in order; an empty line takes the prompt's
        // default.
        InstallHost host = new InstallHost(new BufferedReader(new StringReader(consoleInput)));
        host.setVariable("$USER_INSTALL_DIR$", dir.toString());
        return host;
    }

    private static List<String> steps(String... classes) {
        return Arrays.asList(classes);
    }

    @Test
    void consoleManagerSettingsGoIntoSpopConf() throws Exception {
        // Lines: manager address, an empty install port (so the default 37890 is kept), then NIO
        // port 38310.
        InstallHost host = host("localhost\n\n38310\n");
        // The secure port is not prompted for, so it is set as a variable for WriteSpopConf to
        // copy.
        host.setVariable("$MANAGER_SECURE_PORT$", "37891");
        // 0 from run means every step finished; WriteSpopConf has to come after the panel, which
        // sets the variables it writes.
        assertEquals(0, host.run(steps(ManagerConfigConsolePanel.class.getName(), WriteSpopConf.class.getName())));
        Properties conf = new Properties();
        conf.load(Files.newBufferedReader(dir.resolve("spop.conf")));
        assertEquals("localhost", conf.getProperty("ManagerAddress"));
        assertEquals("37890", conf.getProperty("ManagerInstallPort"));
        assertEquals("37891", conf.getProperty("ManagerSecurePort"));
        assertEquals("38310", conf.getProperty("NioManagerSecurePort"));
        assertEquals("spoplog.txt", conf.getProperty("LogFile"));
    }

    @Test
    void consoleRejectsUnresolvedNamesAndPortsOutOfRange() throws Exception {
        // The first two addresses are refused and localhost is taken. 2047, 65536 and the
        // non-number "port" are refused and 2048 is taken. The last empty line leaves the NIO port
        // at 37892.
        InstallHost host = host("no-such-manager.invalid\n0.0.0.0\nlocalhost\n2047\n65536\nport\n2048\n\n");
        host.run(steps(ManagerConfigConsolePanel.class.getName()));
        assertEquals("localhost", host.substitute("$MANAGER_IP$"));
        assertEquals("2048", host.substitute("$MANAGER_INSTALL_PORT$"));
        assertEquals("37892", host.substitute("$MANAGER_NIO_PORT$"));
    }

    @Test
    void readerStateGetsTheToolPacksReaderWithTheChosenLog() throws Exception {
        Path tools = Files.createDirectories(dir.resolve("tools"));
        Files.writeString(tools.resolve("readerState.xml"),
            "<configState>\n<ReaderConfiguration toolId=\"old\"></ReaderConfiguration>\n</configState>\n");
        Files.writeString(tools.resolve("Sophos.xml"),
            "<Tool>\n<DefaultReaderConfiguration toolId=\"Sophos\" logLocation=\"C:\\sav.txt\">"
            + "</DefaultReaderConfiguration>\n</Tool>\n");
        InstallHost host = host("");
        // $AV_TOOL$ names the tool pack file to read, and $AV_FIELD_0$ replaces that pack's
        // default log location.
        host.setVariable("$AV_TOOL$", "Sophos");
        host.setVariable("$AV_FIELD_0$", "/var/log/sav.txt");
        host.run(steps(UpdateReaderstateAction.class.getName()));
        String state = Files.readString(tools.resolve("readerState.xml"));
        assertTrue(state.startsWith("<configState"), state);
        assertTrue(state.contains("toolId=\"old\""), state);
        // (?s) lets . match newlines; the new entry must keep logLocation ahead of toolId and sit
        // beside the old entry.
        assertTrue(state.matches("(?s).*<ReaderConfiguration [^>]*logLocation=\"/var/log/sav.txt\" toolId=\"Sophos\".*"),
            state);
    }

    @Test
    void readerStateThatCannotBeParsedIsLeftAsItIs() throws Exception {
        Path tools = Files.createDirectories(dir.resolve("tools"));
        // The XML is cut off mid-tag, so parsing fails and the job must leave the bytes unchanged.
        String truncated = "<configState>\n<ReaderConfiguration toolId=\"old\" logLocation=\"/var/log/a\"";
        Files.writeString(tools.resolve("readerState.xml"), truncated);
        host("").run(steps(UpdateReaderstateAction.class.getName()));
        assertEquals(truncated, Files.readString(tools.resolve("readerState.xml")));
    }

    @Test
    void licenceFileIsCopiedInAndFound() throws Exception {
        Path chosen = Files.createDirectories(dir.resolve("media"));
        Files.writeString(chosen.resolve("conLicense.xml"), "<license/>\n");
        Path installDir = Files.createDirectories(dir.resolve("manager"));
        InstallHost host = host("");
        host.setVariable("$USER_INSTALL_DIR$", installDir.toString());
        host.setVariable("$PATH_OF_SELECTED_FILE$", chosen.toString());
        host.setVariable("$USER_SELECTED_FILE$", "conLicense.xml");
        // The copy has to run before the lookup, which then finds the copied file and sets
        // $LICENSE_EXISTS$ and $SEARCH_RESULTS$.
        host.run(steps("com.zenrator.installer.managerinstall.CopyLicenseFile",
            "com.zenrator.installer.consoleinstall.GetLicenseFileAction"));
        assertEquals("<license/>\n", Files.readString(installDir.resolve("conLicense.xml")));
        assertEquals("1", host.substitute("$LICENSE_EXISTS$"));
        assertEquals(installDir.resolve("conLicense.xml").toString(), host.substitute("$SEARCH_RESULTS$"));
    }

    @Test
    void checksThenServiceScriptThenLogView() throws Exception {
        Path script = dir.resolve("linuxServiceScript");
        // The script writes "started" into spoplog.txt beside itself, which is the file
        // ShowSpoplog then shows.
        Files.writeString(script, "#!/bin/sh\necho started > \"$(dirname \"$0\")/spoplog.txt\"\n");
        script.toFile().setExecutable(true);
        InstallHost host = host("");
        // $SYSTEM$ ends in a slash, so the folder path can be joined directly with the script's
        // file name.
        host.setVariable("$SYSTEM$", dir + "/");
        host.setVariable("$UNIX$", "3");
        host.run(steps("com.zenrator.installer.CheckPrivileges", StartUnixSpopAction.class.getName()));
        assertEquals("true", host.substitute("$BOX_ADMIN$"));
        ShowSpoplog log = new ShowSpoplog();
        assertTrue(log.setupUI(host));
        assertEquals("started\n", log.logFileTextArea.getText());
    }

    @Test
    void registryCheckStopsADowngradeEvenWhenAnInstallFolderIsKnown() throws Exception {
        // Cases: a lower current version; the same version with a lower build; a lower version
        // even with a higher build, so version decides before build; a known folder also stops and
        // is copied to $USER_MAGIC_FOLDER_1$; with nothing in the registry, $SYSTEM$ fills that
        // folder.
        assertEquals("false", registryCheck("5.3", "", "5.2", "", "", "").substitute("$CONTINUE_INSTALL$"));
        assertEquals("false", registryCheck("5.3", "101", "5.3", "100", "", "").substitute("$CONTINUE_INSTALL$"));
        assertEquals("false", registryCheck("5.3", "99", "5.2", "100", "", "").substitute("$CONTINUE_INSTALL$"));
        InstallHost known = registryCheck("5.3", "", "5.2", "", "/opt/spop", "");
        assertEquals("false", known.substitute("$CONTINUE_INSTALL$"));
        assertEquals("/opt/spop", known.substitute("$USER_MAGIC_FOLDER_1$"));
        assertEquals("/usr/local/", registryCheck("", "", "", "", "", "/usr/local/").substitute("$USER_MAGIC_FOLDER_1$"));
    }

    @Test
    void registryCheckComparesVersionsPartByPart() throws Exception {
        // Parts compare as numbers: 9 < 10, so 1.10 is newer than 1.9; and 5.2.1 beats 5.2 by its
        // extra part.
        assertEquals("true", registryCheck("1.9", "", "1.10", "", "", "").substitute("$CONTINUE_INSTALL$"));
        assertEquals("true", registryCheck("5.2", "", "5.2.1", "", "", "").substitute("$CONTINUE_INSTALL$"));
        assertEquals("false", registryCheck("1.10", "", "1.9", "", "", "").substitute("$CONTINUE_INSTALL$"));
    }

    @Test
    void registryCheckStopsADowngradeThatDiffersOnlyInALetterAfterTheNumberOrInALongNumber() throws Exception {
        // d after c stops the install, as does a numeric part too long for an int that is one
        // higher.
        assertEquals("false", registryCheck("6.0.1d", "", "6.0.1c", "", "", "").substitute("$CONTINUE_INSTALL$"));
        assertEquals("false", registryCheck("6.0.20110315000000", "", "6.0.20110314000000", "", "", "").substitute("$CONTINUE_INSTALL$"));
    }

    @Test
    void hostsFileLinesOfSpacesAreSkipped() throws Exception {
        Path hosts = Files.writeString(dir.resolve("hosts"), "pc1.example.org\n   \n192.0.2.7\n");
        MachineListPanel panel = new MachineListPanel();
        assertTrue(panel.runFromFile(hosts.toString()));
        // The line of spaces is skipped, leaving the name and the IP address as two entries.
        assertEquals(2, panel.getValues().size());
    }

    /** Runs CheckRegistry with the installed (registry) values; an empty value is one not found. */
    private InstallHost registryCheck(String regVersion, String regBuild, String version, String build,
                                      String regInstallDir, String system) throws Exception {
        InstallHost host = host("");
        host.setVariable("$SPOP_REG_VERSION$", regVersion);
        // Each EXISTS flag is derived from its value, so an empty string stands for a key the
        // registry does not have.
        host.setVariable("$SPOP_REG_VERSION_EXISTS$", String.valueOf(!regVersion.isEmpty()));
        host.setVariable("$SPOP_REG_BUILD_NUM$", regBuild);
        host.setVariable("$SPOP_REG_BUILD_NUM_EXISTS$", String.valueOf(!regBuild.isEmpty()));
        host.setVariable("$SPOP_REG_INSTALLDIR$", regInstallDir);
        host.setVariable("$SPOP_REG_INSTALLDIR_EXISTS$", String.valueOf(!regInstallDir.isEmpty()));
        host.setVariable("$SPOP_CURRENT_VERSION$", version);
        host.setVariable("$BUILD_NUMBER$", build);
        host.setVariable("$SYSTEM$", system);
        // The job runs on its own through install(host), not through run, so only the variables it
        // sets are checked.
        new CheckRegistry().install(host);
        return host;
    }
}

/*
 * Runs an external OPSEC LEA helper as a background daemon, then reads the output log and error
 * log it writes and feeds them into the reader framework. validateConfig normalizes and checks the
 * auth method, certificate and DNs, and configUpdated turns the same properties into fields and
 * file paths. preInitialize uses those fields to build a start-stop-daemon command line.
 * initializeTask opens the output log for the data handler and the error log from its end,
 * processTask drains both on each pass, and preShutdown stops the daemon through its pid file.
 * dispose and postShutdown clear the file fields, which ends the read loops in processTask.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.puma.util.BufferedLogFile;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.PropertyMap;
import com.zenrator.util.ShellExecute;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.logging.Log;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

public class OpsecLeaStandaloneReader
    extends AbstractFastReader
    implements CvsVersionInterface
{

    public static final CvsInfo VERSION = new CvsInfo(
        "$Id: OpsecLeaStandaloneReader.java 23584 2010-11-16 19:41:20Z jdoe $");

    @Override
    public CvsInfo version()
    {
        return VERSION;
    }

    @Override
    public String module()
    {
        return null;
    }

    private static final String MODULE = OpsecLeaStandaloneReader.class.getSimpleName();

    private static final String BIN_NAME = "opsec-lea.pl";

    private static final String CONFIG_SSL_CERT = "certificate";
    private static final String CONFIG_SERVER_ADDR = "serverAddress";
    private static final String CONFIG_SERVER_PORT = "serverPort";
    private static final String CONFIG_SERVER_SIC_NAME = "serverDN";
    private static final String CONFIG_CLIENT_SIC_NAME = "clientDN";
    private static final String CONFIG_CLEARTEXT = "cleartext";
    private static final String CONFIG_AUTHMETHOD = "authMethod";
    private static final String CONFIG_CUSTOMAUTH = "customAuth";

    private static final String AUTH_NG = "NG";
    private static final String AUTH_CLEAR = "Cleartext";
    private static final String AUTH_41 = "4.1";
    private static final String AUTH_CUSTOM = "Custom";

    // JavaHandler modes: debugging modes 2 - 8

    private static final int NATIVE_DEBUG_RECOVERY = 2;
    /**
     * Codes 2 to 12 are the numbers parsed from ERROR lines of the helper's error log;
     * receiveError logs codes 2 to 8 as debug output and posts codes 9 to 12 as errors.
     */
    private static final int NATIVE_DEBUG_OUTPUT = 3;
    private static final int NATIVE_DEBUG_FUNCTION = 4;
    private static final int NATIVE_DEBUG_BRANCH = 5;
    private static final int NATIVE_DEBUG_VARIABLE = 6;
    private static final int NATIVE_DEBUG_VERBOSE = 7;
    private static final int NATIVE_DEBUG_INIT = 8;
    private static final int NATIVE_ERROR_SESSION = 9;
    private static final int NATIVE_ERROR_THREAD = 10;
    private static final int NATIVE_ERROR_MAINLOOP = 11;
    private static final int NATIVE_ERROR_RECORD = 12;

    /**
     * _errorFile and _logFile are null until initializeTask opens them and again after dispose or
     * postShutdown; processTask checks them after every line it reads.
     */
    private BufferedLogFile _errorFile = null;

    private BufferedLogFile _logFile = null;

    // Debug levels

    private static final int DEBUG_VERY_VERBOSE = 8;
    /**
     * Levels passed to Log.debug with each message; receiveError picks one per native code, for
     * example code 7 maps to DEBUG_VERY_VERBOSE (8).
     */
    private static final int DEBUG_VERBOSE = 6;
    private static final int DEBUG_BRANCHES = 5;
    private static final int DEBUG_ERROR_RECOVERY = 4;
    private static final int DEBUG_NORMAL = 3;

    // Paths
    public static final String PATH_OPSEC_BIN;
    /**
     * Built from the java.library.path system property when the class loads, so that property must
     * already be set at that point.
     */
    static
    {
        PATH_OPSEC_BIN = System.getProperty("java.library.path") + File.separator + BIN_NAME;
    }

    /**
     * Relative path, resolved against the process working directory; it holds the per-reader pid
     * files, and FILE_ABS_OPSEC_DIR is its absolute form.
     */
    public static final String PATH_OPSEC_DIR;
    public static final String PATH_LOG_DIR = "/var/log/contego";
    public static final String PATH_LOG_EXTENSION = "_opsec.log";
    public static final String PATH_ERRLOG_EXTENSION = "_opsec_errors.log";
    public static final String PATH_PIDFILE_EXTENSION = "_opsec.pid";
    public static final String PATH_CERT_PREFIX = "cert_";
    public static final String PATH_CERT_EXTENSION = ".p12";
    static final File FILE_ABS_OPSEC_DIR;
    static final File FILE_ABS_OPSEC_BIN;

    /**
     * Certificate property prefixes: a value starting with Uploaded names a file to move into the
     * reader's aux area, and one starting with None means no certificate.
     */
    public static final String VALUE_uploaded = "Uploaded";
    public static final String VALUE_none = "None";
    // Configuration Info
    private File _sslCa = null;
    /**
     * Filled by configUpdated and read by preInitialize when it builds the helper command.
     */
    private InetAddress _serverAddr = null;
    private long _serverPort = 0L;
    private String _serverDN = null;
    private String _clientDN = null;
    private String _safeReaderName = null;
    /**
     * _configType holds one of these values; configUpdated resets it to CONFTYPE_INVALID each
     * time, and it stays there if authMethod matches none of the four names.
     */
    private static final int CONFTYPE_INVALID = 0;
    private static final int CONFTYPE_NG = 1;
    private static final int CONFTYPE_41 = 2;
    private static final int CONFTYPE_CLEARTEXT = 3;
    private static final int CONFTYPE_CUSTOM = 4;
    private int _configType = CONFTYPE_INVALID;
    /**
     * Encryption method number from customAuth, passed after -a in place of NG; it is set only
     * when authMethod is Custom.
     */
    private int _customAuth = -1;
    private File _opsecBuffer = null;
    private File _opsecErrorLog = null;
    private File _opsecPidFile = null;
    /**
     * Holds the no-op handler until configUpdated replaces it, so startReading and stopReading
     * calls made before then still have a target.
     */
    protected DataHandler _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;

    static {
        // A failure to load the native library is only logged at debug level; class loading
        // continues, and the helper still runs as an external process.
        try {
            System.loadLibrary("opsec-lea.pl");
        } catch (Throwable t) {
            Log.debug(VERSION, MODULE, OpsecLeaStandaloneReader.class, t);
        }

        PATH_OPSEC_DIR = "tools" + File.separator + "opsec";
        FILE_ABS_OPSEC_DIR = new File(PATH_OPSEC_DIR).getAbsoluteFile();
        FILE_ABS_OPSEC_BIN = new File(PATH_OPSEC_BIN).getAbsoluteFile();
        Runtime.getRuntime().addShutdownHook(new Thread(
            new Runnable() {
                public void run()
                {
                }

            }, "shutdown hook: " + MODULE));
    }

    /**
     * Checks a new configuration before it is applied, and normalizes it in place: a missing
     * authMethod defaults to NG. The server address must resolve, and serverPort must be an
     * integer. 4.1 and Cleartext return true at once and skip the certificate and DN checks.
     * Custom also needs an integer customAuth, and any other method name throws. For NG and
     * Custom, a certificate value other than empty or None must name a readable file, and each DN,
     * when present, must use the expected key case.
     */
    @Override
    protected boolean validateConfig(PropertyMap oldConfig, PropertyMap newConfig) throws IllegalArgumentException {
        if (false == super.validateConfig(oldConfig, newConfig))
            return false;

        newConfig.requireProperty("readerName");
        String s = "", INVALID_value = ", invalid value for ";
        try {
            // A name that cannot be resolved fails here rather than later in configUpdated, which
            // resolves it again.
            InetAddress.getByName(newConfig.requireProperty(CONFIG_SERVER_ADDR));
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(CONFIG_SERVER_ADDR, e);
        }
        newConfig.requirePropertyInt(CONFIG_SERVER_PORT);

        /* Parse previous configuration style that allowed a cleartext switch */

        boolean cleartext = newConfig.getProperty(CONFIG_CLEARTEXT, "").matches("([Yy][Ee][Ss]|[Tt][Rr][Uu][Ee])");
        // Example: cleartext=Yes or TRUE matches, so the key is dropped and authMethod is
        // overwritten with Cleartext even if one was already set; a value such as no leaves both
        // keys as they are.
        if (cleartext) {
            newConfig.remove(CONFIG_CLEARTEXT);
            newConfig.put(CONFIG_AUTHMETHOD, AUTH_CLEAR);
        }

        if (false == newConfig.containsKey(CONFIG_AUTHMETHOD)) {
            newConfig.put(CONFIG_AUTHMETHOD, AUTH_NG);
        }

        // The comparison is case-sensitive, so a method written as ng falls to the last branch and
        // is rejected.
        if (AUTH_41.equals(s = newConfig.requireProperty(CONFIG_AUTHMETHOD)) || AUTH_CLEAR.equals(s)) {
            // no certificate or DN checks
            return true;
        } else if (AUTH_CUSTOM.equals(s)) {
            newConfig.requirePropertyInt(CONFIG_CUSTOMAUTH);
        } else if (false == AUTH_NG.equals(s)) {
            throw new IllegalArgumentException(s + INVALID_value + CONFIG_AUTHMETHOD);
        }

        // Certificate and DN checks apply to NG and custom auth only
        Object o = newConfig.get(CONFIG_SSL_CERT);

        // The certificate may arrive as a String or as raw bytes, which are decoded with the
        // platform charset; any other type throws.
        if (null == o)
            o = "";
        else if (o instanceof byte[])
            o = new String((byte[]) o);
        else if (false == o instanceof String)
            throw new IllegalArgumentException(CONFIG_SSL_CERT);

        s = (String) o;

        // Empty or None means no certificate; any other value, including an Uploaded one, goes
        // through getCert, which may move the uploaded file and rewrite the property.
        if (0 != s.length() && false == s.startsWith(VALUE_none)) {
            File f = getCert(newConfig);
            if (false == f.canRead())
                throw new IllegalArgumentException(CONFIG_SSL_CERT + " cannot read file: " + f.getPath());
            // cannot verify contents, maybe, from Java at least -- except check
            // for cleartext keyword in first few bytes?
        }

        s = newConfig.getProperty(CONFIG_SERVER_SIC_NAME);

        // Example: cn=fw1,o=site passes, while CN=fw1,O=site throws because server DN keys must be
        // lower case; a missing DN passes.
        if (null == s || (s.startsWith("cn=") && (0 <= s.indexOf(",o=")))) {
            // pass
        } else {
            throw new IllegalArgumentException("OPSEC server DN does not appear"
                + " valid: server DN keys must be in lower case");
        }

        s = newConfig.getProperty(CONFIG_CLIENT_SIC_NAME);
        // The client DN uses the opposite case: CN=lea,O=site passes and cn=lea,o=site throws.
        if (null == s || (s.startsWith("CN=") && (0 <= s.indexOf(",O=")))) {
            // pass
        } else {
            throw new IllegalArgumentException("OPSEC client DN does not appear"
                + " valid: client DN keys must be in upper case");
        }
        return true;
    }

    /**
     * Always returns the reader's aux file for the certificate, named from readerName, whatever
     * the property holds. When the value starts with Uploaded, the text after it and one separator
     * character is the source path: Uploaded: /tmp/c.p12 gives substring(9), which trims to
     * /tmp/c.p12. The property is then rewritten to the aux path. The file is moved only if the
     * source exists and the target does not, so an existing certificate is kept.
     */
    private File getCert(PropertyMap config) {
        Object o = config.get(CONFIG_SSL_CERT);

        if (null == o)
            o = "";
        else if (o instanceof byte[])
            o = new String((byte[]) o);
        else if (false == o instanceof String)
            throw new IllegalArgumentException(CONFIG_SSL_CERT);

        String s = (String) o;

        String alias = (String) config.get("readerName");
        File to = fastcenter.getAuxFile(alias, CONFIG_SSL_CERT);

        if (s.startsWith(VALUE_uploaded)) {
            s = s.substring(VALUE_uploaded.length() + 1).trim();
            File from = new File(s);
            // Rewriting the property leaves a plain path in the map, so a later getCert on the
            // same map skips this branch.
            config.put(CONFIG_SSL_CERT, to.getPath());
            if (from.exists() && (!to.exists())) {
                // Parent directories are created first because File.renameTo does not create them.
                to.getParentFile().mkdirs();
                from.renameTo(to);
            }
        }
        return to;
    }

    /**
     * Applies a validated configuration to the fields. File names derive from the sanitized reader
     * name: reader fw 1 gives /var/log/contego/fw_1_opsec.log, fw_1_opsec_errors.log beside it,
     * and tools/opsec/fw_1_opsec.pid relative to the working directory. The certificate and both
     * DNs are loaded only when a certificate is configured; otherwise _sslCa becomes null and the
     * DNs keep earlier values. Non-NG methods post a warning, and the data handler is fetched last
     * from the same map.
     */
    @Override
    protected void configUpdated(PropertyMap config) throws IllegalArgumentException {
        // Reset before the superclass call, so an exception anywhere below leaves the reader
        // marked invalid instead of keeping the previous method.
        _configType = CONFTYPE_INVALID;
        super.configUpdated(config);
        String s = null;

        _safeReaderName = safeFileName(_readerName);

        _opsecBuffer = new File(PATH_LOG_DIR, _safeReaderName + PATH_LOG_EXTENSION);

        _opsecErrorLog = new File(PATH_LOG_DIR, _safeReaderName + PATH_ERRLOG_EXTENSION);

        _opsecPidFile = new File(PATH_OPSEC_DIR, _safeReaderName + PATH_PIDFILE_EXTENSION);

        try {
            // Resolved once here; the command line uses the numeric address from getHostAddress,
            // so the helper receives an address rather than the host name.
            _serverAddr = InetAddress.getByName(config.requireProperty(CONFIG_SERVER_ADDR));
        } catch (UnknownHostException uhe) {
            throw new IllegalArgumentException(CONFIG_SERVER_ADDR, uhe);
        }

        _serverPort = config.requirePropertyInt(CONFIG_SERVER_PORT);

        Object o = config.get(CONFIG_SSL_CERT);
        if (null == o)
            o = "";
        else if (o instanceof byte[])
            o = new String((byte[]) o);
        else if (false == o instanceof String)
            throw new IllegalArgumentException(CONFIG_SSL_CERT);

        s = (String) o;

        // _sslCa is null whenever no certificate is configured, and preInitialize then refuses to
        // start whatever the auth method is.
        if (0 != s.length() && false == s.startsWith(VALUE_none)) {
            _sslCa = getCert(config);
            Log.debug(MODULE + ":" + _readerName, "Loaded OPSEC CA file: " + _sslCa.getPath(), DEBUG_ERROR_RECOVERY);
            if (false == _sslCa.canRead())
                throw new IllegalArgumentException(CONFIG_SSL_CERT + " cannot read file: " + _sslCa.getPath());
            // Special case: ensure the cert can be read.

            _serverDN = config.getProperty(CONFIG_SERVER_SIC_NAME);
            _clientDN = config.getProperty(CONFIG_CLIENT_SIC_NAME);
        } else
            _sslCa = null;

        s = config.requireProperty(CONFIG_AUTHMETHOD);

        if (AUTH_NG.equals(s)) {
            _configType = CONFTYPE_NG;
        } else if (AUTH_CLEAR.equals(s)) {
            fastcenter.postError(_readerName, "Warning: Using OPSEC cleartext authentication.", null, true);
            _configType = CONFTYPE_CLEARTEXT;
        } else if (AUTH_41.equals(s)) {
            fastcenter.postError(_readerName, "Warning: Using OPSEC 4.1 authentication.", null, true);
            _configType = CONFTYPE_41;
        } else if (AUTH_CUSTOM.equals(s)) {
            // Only this branch sets _customAuth; other methods keep any value left from an earlier
            // Custom configuration.
            _customAuth = config.requirePropertyInt(CONFIG_CUSTOMAUTH);
            fastcenter.postError(_readerName, "Warning: OPSEC encryption method override: " + _customAuth, null, true);
            _configType = CONFTYPE_CUSTOM;
        }
        _rawDataHandler = fastcenter.getDataHandler(config);
    }

    /**
     * Wraps a value in double quotes for /bin/sh and backslash-escapes the four characters the
     * shell still interprets inside them. Example: the value a"b$c becomes "a\"b\$c".
     */
    private static String shellQuote(String value) {
        String v = String.valueOf(value);
        StringBuilder sb = new StringBuilder(v.length() + 2);
        sb.append('"');
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == '"' || c == '\\' || c == '$' || c == '`')
                sb.append('\\');
            sb.append(c);
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * Replaces each character that cannot appear in a Java identifier with an underscore and keeps
     * the length, so fw 1/a becomes fw_1_a. Distinct names such as fw 1 and fw-1 map to the same
     * result and then share log and pid files. Null maps to null.
     */
    protected String safeFileName(String name) {
        if (name == null)
            return (null);

        // Turn spaces and everything else invalid in a java identifier into
        // the underscore character, for "safe" filenames.

        StringBuilder sb = new StringBuilder(name.length());

        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isJavaIdentifierPart(c))
                sb.append(c);
            else
                sb.append('_');
        }
        return (sb.toString());
    }

    /**
     * @throws Exception
     */
    @Override
    protected void preInitialize() throws Exception {
        // background is fixed to true, so --background is always passed and start-stop-daemon
        // returns without waiting for the helper.
        boolean background = true;
        String[] command = null;
        String request = null;

        // A certificate is required even for Cleartext and 4.1, although neither passes one on the
        // command line.
        if (_sslCa == null) {
            throw new IllegalArgumentException("certificate required to start reader");
        }

        StringBuilder options = new StringBuilder();
        String server = _serverAddr.getHostAddress() + ":" + _serverPort;

        // NG passes the client DN (-c), the server DN (-s), the method, the certificate path (-p),
        // the output log (-f) and the error log (-e). Custom differs only in giving the customAuth
        // number after -a, and Cleartext passes only the method and the two logs. For 4.1, or for
        // NG with an unreadable certificate, no branch matches and the helper gets only the server
        // argument.
        if (_configType == CONFTYPE_NG && _sslCa != null && _sslCa.canRead()) {
            options.append(" -c ");
            options.append(shellQuote(_clientDN));
            options.append(" -s ");
            options.append(shellQuote(_serverDN));
            options.append(" -a ");
            options.append(AUTH_NG);
            options.append(" -p ");
            options.append(shellQuote(_sslCa.getAbsolutePath()));
            options.append(" -f ");
            options.append(shellQuote(_opsecBuffer.getAbsolutePath()));
            options.append(" -e ");
            options.append(shellQuote(_opsecErrorLog.getAbsolutePath()));
        } else if (_configType == CONFTYPE_CLEARTEXT) {
            options.append(" -a clear -f ");
            options.append(shellQuote(_opsecBuffer.getAbsolutePath()));
            options.append(" -e ");
            options.append(shellQuote(_opsecErrorLog.getAbsolutePath()));
        } else if (_configType == CONFTYPE_CUSTOM) {
            options.append(" -c ");
            options.append(shellQuote(_clientDN));
            options.append(" -s ");
            options.append(shellQuote(_serverDN));
            options.append(" -a ");
            options.append(_customAuth);
            options.append(" -p ");
            options.append(shellQuote(_sslCa.getAbsolutePath()));
            options.append(" -f ");
            options.append(shellQuote(_opsecBuffer.getAbsolutePath()));
            options.append(" -e ");
            options.append(shellQuote(_opsecErrorLog.getAbsolutePath()));
        }
        Log.debug(MODULE, "EXEC: " + FILE_ABS_OPSEC_BIN.getAbsolutePath() + " " + server + options, DEBUG_ERROR_RECOVERY);

        //█▓▒░ START OPSEC
        boolean verbose = (Log.getOutputLevel() >= 5);
        // Only command[2] is executed, through ShellExecute; the /bin/sh and -c entries appear
        // only in the log message. --make-pidfile records the daemon's pid in the per-reader pid
        // file that preShutdown later uses, and -v is added once the log output level is 5 or
        // more.
        command = new String[] {
            "/bin/sh",
            "-c",
            "start-stop-daemon --start --make-pidfile " + ((background) ? "--background " : "") + (verbose ? "-v " : "")
                + "--pidfile " + _opsecPidFile.getAbsolutePath() + " --startas " + FILE_ABS_OPSEC_BIN.getAbsolutePath()
                + " -- " + server + options };
        Log.debug(this, new String[] { "Running ", command[2] });
        request = ShellExecute.exec(command[2]);
        // Failure is detected from the output text: if it contains this phrase, everything after
        // the phrase is reported as the return code, logged, and posted to the ErrorCenter, and
        // the method still returns normally.
        String match = "exited with return code ";
        int i = request.indexOf(match);
        if (i > -1) {
            String msg = "OPSEC execution failed. Exited with return code " + request.substring(i
                + match.length());
            Log.error(MODULE, msg);
            ErrorCenter.getInstance().postError(msg);
        }
        Log.debug(MODULE, "Started OPSEC: " + command[0] + " " + command[1] + " " + command[2] + "\nout/err: "
            + request, DEBUG_ERROR_RECOVERY);

    }

    /**
     * Opens both helper files through BufferedLogFile with the reader config. The error log is
     * moved to its end, so only errors written after this point are read; the output log is handed
     * to the data handler to start reading. IO and argument failures from startReading are only
     * logged. Any other exception, including one from opening the files, goes to handleException
     * and stops the reader.
     */
    @Override
    protected void initializeTask() {
        try {
            _logFile = new BufferedLogFile(_config, _opsecBuffer);
            _errorFile = new BufferedLogFile(_config, _opsecErrorLog);
            _errorFile.seekToEnd();
            try {
                _rawDataHandler.startReading(_logFile);
            } catch (IOException ioe) {
                Log.exception(MODULE, ioe);
            } catch (IllegalArgumentException iae) {
                Log.exception(MODULE, iae);
            }
        } catch (Exception e) {
            handleException(e);
            stopReading(true);
        }
    }

    /*
     * Drain the error file, then the log file.
     */
    @Override
    protected boolean processTask() throws Exception {
        String toolInfo = null;
        // The null checks inside each loop end it when dispose or postShutdown clears the field
        // between reads. A null line is passed on and ignored by processErrorData, and each loop
        // stops once isFinishedReading is true.
        while (null != _errorFile) {
            toolInfo = _errorFile.readLine();
            processErrorData(toolInfo);
            if (_errorFile == null || _errorFile.isFinishedReading()) {
                break;
            }
        }

        while (null != _logFile) {
            toolInfo = _logFile.readLine();
            processToolData(toolInfo);
            if (_logFile == null || _logFile.isFinishedReading()) {
                break;
            }
        }
        return true;
    }

    /**
     * Parses one error-log line of the form ERROR code: text and passes the code and text to
     * receiveError. Example: ERROR 5: entering loop gives i = 0 + 6 = 6, j = 7, code 5 and
     * description entering loop. Null or empty lines, lines without the colon delimiter, and
     * non-integer codes are dropped silently. The description runs to the end of the string.
     */
    protected void processErrorData(String commandlineError) {
        String prefix = "ERROR ";
        String delim = ": ";
        int errorCode = 0;

        if (null == commandlineError || commandlineError.length() < 1)
            return;

        Log.event_debug(this, new Object[] { "processErrorData: ", commandlineError.length(), " chars - ",
            commandlineError });
        int i = commandlineError.indexOf(prefix) + prefix.length();
        if (i < 0)
            return;
        int j = commandlineError.indexOf(delim, i);
        int k = commandlineError.indexOf("\n", j);
        if (j < 0) {
            return;
        }

        errorCode = 0;

        try {
            errorCode = Integer.parseInt(commandlineError.substring(i, j));
        } catch (NumberFormatException e) {
            return;
        }

        if (k < 0)
            k = commandlineError.length();

        receiveError(errorCode, commandlineError.substring(j + delim.length()));

        return;
    }

    /**
     * Codes 2 to 8 fall through one case chain: the first case reached sets the label and debug
     * level, each later case sees type already set and skips, and the last debug case logs the
     * message. Example: code 4 gives Function Debug: at DEBUG_BRANCHES (5). Codes 9 to 12 fall
     * through a second chain to postError; session errors (9) are marked expected and the other
     * three are not. Any other code is posted as unexpected with the number as prefix, such as
     * 42:text.
     */
    private void receiveError(int errorCode, String description) {
        String type = null;
        boolean expected = true;
        int debuglevel = DEBUG_NORMAL;

        switch (errorCode) {
            case NATIVE_DEBUG_BRANCH:
                type = "Branch Debug: ";
                debuglevel = DEBUG_BRANCHES;
            case NATIVE_DEBUG_FUNCTION:
                if (null == type) {
                    type = "Function Debug: ";
                    debuglevel = DEBUG_BRANCHES;
                }
            case NATIVE_DEBUG_OUTPUT:
                if (null == type) {
                    type = "Output Debug: ";
                    debuglevel = DEBUG_NORMAL;
                }
            case NATIVE_DEBUG_RECOVERY:
                if (null == type) {
                    type = "Error Recovery Debug: ";
                    debuglevel = DEBUG_ERROR_RECOVERY;
                }
            case NATIVE_DEBUG_VARIABLE:
                if (null == type) {
                    type = "Variable State Debug: ";
                    debuglevel = DEBUG_VERBOSE;
                }
            case NATIVE_DEBUG_VERBOSE:
                if (null == type) {
                    type = "Verbose Debug: ";
                    debuglevel = DEBUG_VERY_VERBOSE;
                }
            case NATIVE_DEBUG_INIT:
                if (null == type) {
                    type = "Initialization: ";
                    debuglevel = DEBUG_NORMAL;
                }
                Log.debug(MODULE + ":" + _readerName, type + description, debuglevel);
                break;
            case NATIVE_ERROR_MAINLOOP:
                if (null == type) {
                    type = "Mainloop start error: ";
                    expected = false;
                }
            case NATIVE_ERROR_RECORD:
                if (null == type) {
                    type = "Record format error: ";
                    expected = false;
                }
            case NATIVE_ERROR_SESSION:
                if (null == type) {
                    type = "OPSEC session error: ";
                    expected = true;
                }
            case NATIVE_ERROR_THREAD:
                if (null == type) {
                    type = "Thread error: ";
                    expected = false;
                }
                postError(type + description, null, expected);
                break;
            default:
                postError(errorCode + ":" + description, null, false);
                break;
        }
    }

    /**
     * Forwards to the fast center under this reader's name; receiveError passes its expected flag
     * as normal.
     */
    protected void postError(String error, Throwable exception, boolean normal) {
        fastcenter.postError(_readerName, error, exception, normal);
    }

    /**
     * Every throwable goes to _error first. In the pre-initialize, stopped and shutdown states it
     * is only logged, and false is returned with no reload. In other states the message, or a
     * default text when it has none, is posted as a normal error and logged as a warning. The
     * process task is then reloaded and true is returned.
     */
    @Override
    protected boolean handleException(Throwable t) {
        _error.postError(t);
        switch (getRunningState()) {
            case PREINITIALIZE:
            case STOPPED:
            case PRESHUTDOWN:
            case POSTSHUTDOWN:
                Log.err(this, t);
                return false;
        }

        String message = t.getMessage();
        message = (null == message) ? "error processing tool data" : message;
        postError(message, t, true);
        Log.warning(this, t);

        reloadProcessTask(false);

        return true;
    }

    /**
     * Clearing the file fields ends a running processTask loop at its next check; the data handler
     * is stopped after the superclass is disposed.
     */
    @Override
    public void dispose() {
        super.dispose();
        _errorFile = null;
        _logFile = null;
        _rawDataHandler.stopReading();
    }

    /**
     * Stops the daemon through the pid file written at start, then deletes the pid file whatever
     * the stop command printed.
     */
    @Override
    protected void preShutdown() throws Exception {

        String[] command = new String[] { "/bin/sh", "-c", "start-stop-daemon --stop --pidfile "
            + _opsecPidFile.getAbsolutePath() };
        String output = ShellExecute.exec(command[2]);
        _opsecPidFile.delete();
        Log.debug(MODULE, "Stop OPSEC command output: " + output, DEBUG_ERROR_RECOVERY);
    }

    /**
     * Same cleanup as dispose, without the superclass call.
     */
    @Override
    protected void postShutdown() throws Exception {
        _errorFile = null;
        _logFile = null;
        _rawDataHandler.stopReading();
    }

    /**
     * Records the output log's current read position under logStartPoint; nothing is written when
     * the log was never opened or has been cleared.
     */
    @Override
    protected void getPosition(Map destination) {
        if (_logFile != null) {
            destination.put("logStartPoint", _logFile.getPosition());
        }
    }
}

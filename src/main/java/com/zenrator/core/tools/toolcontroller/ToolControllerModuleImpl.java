package com.zenrator.core.tools.toolcontroller;

import com.zenrator.core.Contego;
import com.zenrator.core.tools.toolcontroller.actionqueue.ActionRequestQueue;
import com.zenrator.core.tools.toolcontroller.channel.Channel;
import com.zenrator.core.tools.toolcontroller.channel.ChannelImpl;
import com.zenrator.core.tools.toolcontroller.loader.sessionloader.SessionLoader;
import com.zenrator.core.tools.toolcontroller.loader.sessionloader.SessionLoaderImpl;
import com.zenrator.core.tools.toolcontroller.loader.toolloader.ToolLoader;
import com.zenrator.core.tools.toolcontroller.loader.toolloader.ToolLoaderImpl;
import com.zenrator.core.tools.toolcontroller.operation.ControllerOperation;
import com.zenrator.core.tools.toolcontroller.session.Session;
import com.zenrator.core.tools.toolcontroller.session.SessionController;
import com.zenrator.core.tools.toolcontroller.session.SessionControllerImpl;
import com.zenrator.core.tools.toolcontroller.settingstore.SettingStore;
import com.zenrator.core.tools.toolcontroller.toolwrap.ToolWrap;
import com.zenrator.core.tools.toolcontroller.toolwrap.ToolWrapController;
import com.zenrator.core.tools.toolcontroller.toolwrap.ToolWrapControllerImpl;
import com.zenrator.core.tools.toolmanager.ToolManagerModule;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingConfig;
import com.zenrator.puma.tools.interactive.InteractiveEvent;
import com.zenrator.puma.tools.interactive.InteractiveListener;
import com.zenrator.puma.tools.interactive.InteractiveRequest;
import com.zenrator.puma.tools.toolactionrequest.ActionRequest;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.io.File;
import java.security.CodeSource;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class ToolControllerModuleImpl implements ToolControllerModule, InteractiveTool,
            CvsVersionInterface, ReportInterface {

    /**
     * Version tag returned by version() and also passed to Log.err as the logging source in
     * loadSettings.
     */
    public static final CvsInfo VERSION = new CvsInfo("$Id: ToolControllerModuleImpl.java 24671 2011-09-08 17:05:54Z jdoe $");
    /* (non-Javadoc)
     * @see com.zenrator.util.CvsVersionInterface#version()
     */
    public CvsInfo version() {
        return VERSION;
    }

    private String _configName = null;

    private String _alias = null;

    private SettingStore _settingStore = null;

    private ControllerOperation _operation = null;

    private SessionLoader _sessionLoader = null;

    private ToolLoader _toolLoader = null;

    private boolean _loadedSettings = false;

    /**
     * Both final and assigned exactly once in the constructor, even on the failure path, so the
     * compiler accepts the early return.
     */
    private final String SESSIONS_LOCATION;
    private final String TOOLS_LOCATION;

    private ToolManagerModule _tmm = null;

    /** Constructor
     * @param alias - name of agent
     * @param configName - name of tool configuration that will be used
     */
    public ToolControllerModuleImpl(String alias, String configName) {
        // set paths relative ot agent installation
        String extPath = ("ext" + File.separator);
        // Agents resolve ext relative to their install directory; otherwise the relative path
        // "ext/" against the working directory is kept.
        if (Contego.isAgent()) {
            // if an agent, ext path == agent install location/ext
            try {
                CodeSource cs = ToolControllerModuleImpl.class.getProtectionDomain().getCodeSource();
                // Takes the parent of the directory holding the code jar, e.g.
                // /opt/agent/lib/core.jar gives /opt/agent, so ext becomes /opt/agent/ext/.
                String path = new File(cs.getLocation().toURI()).getParentFile().getParent();
                extPath = (path + File.separator + extPath);
            } catch (Exception e) {
                // On failure the paths are left empty and construction stops here, so
                // _settingStore, the loaders and _operation stay null and later calls on this
                // object will throw NullPointerException.
                SESSIONS_LOCATION = "";
                TOOLS_LOCATION = "";
                Log.err(this, e);
                return;
            }
        }
        SESSIONS_LOCATION = extPath;
        TOOLS_LOCATION = extPath;
        Log.info(this, "SESSIONS_LOCATION: " + SESSIONS_LOCATION);
        Log.info(this, "TOOLS_LOCATION: " + TOOLS_LOCATION);

        _configName = configName;
        _alias = alias;
        _settingStore = new SettingStore();
        _sessionLoader = new SessionLoaderImpl(SESSIONS_LOCATION);
        _toolLoader = new ToolLoaderImpl(TOOLS_LOCATION);
        _operation = new ControllerOperation();
        // The operation reports back through this object, which adds the alias and forwards to the
        // Tool Manager.
        _operation.setReportInterface(this);
        _operation.setSettingStore(_settingStore);
        _operation.setActionQueue(new ActionRequestQueue());
    }

    public void setToolManagerModule(ToolManagerModule managerModule) {
        _tmm = managerModule;
    }

    /**
     * Pass on information to the Tool Manager so that it may be forwarded to clients.
     * @param eventInfo The event identification information.
     * @param extraInfo Extra information that can be attached to the report
     */
    public void reportInfo(String eventInfo, String extraInfo) {
        // Reports made before setToolManagerModule is called are dropped without notice; the same
        // holds for every report method below.
        if (null != _tmm)
            _tmm.reportInfo(_alias, eventInfo, extraInfo);
    }

    /**
     * Reports errors to the Tool Manager so that they may be forwarded to the clients.
     * @param eventInfo The event identification information.
     * @param errorInfo specific error information that can be
     * @param extraInfo Extra information that can be attached to the report
     */
    public void reportError(String eventInfo, String errorInfo, String extraInfo) {
        if (null != _tmm)
            _tmm.reportError(_alias, eventInfo, errorInfo, extraInfo);
    }

    /**
     * Reports warnings to the Tool Manager so that they may be forwarded to the clients.
     * @param eventInfo The event identification information.
     * @param errorInfo specific error information that can be
     * @param extraInfo Extra information that can be attached to the report
     */
    public void reportWarning(String eventInfo, String errorInfo, String extraInfo) {
        if (null != _tmm)
            _tmm.reportWarning(_alias, eventInfo, errorInfo, extraInfo);
    }

    /**
     * Reports success to the Tool Manager so that they may be forwarded to clients.
     * @param actionName Name of the action
     * @param typeInfo description of the report type 
     * @param errorInfo Paramaters passed in
     * @param associationData string content assocaition data (usually filenames or AN numbers)
     */
    public void reportSuccess(String actionName, String typeInfo, String errorInfo,
                              Vector<String> associationData) {
        if (null != _tmm)
            _tmm.reportSuccess(_alias, actionName, typeInfo, errorInfo, associationData);
        
    }

    /**
     * Reports errors to the Tool Manager so that they may be forwarded to clients.
     * @param actionName Name of the action
     * @param typeInfo description of the report type 
     * @param errorInfo error information
     * @param associationData string content assocaition data (usually filenames or AN numbers)
     */
    public void reportFailure(String actionName, String typeInfo, String errorInfo,
                              Vector<String> associationData) {
        if (null != _tmm)
            _tmm.reportFailure(_alias, actionName, typeInfo, errorInfo, associationData);
    }

    public void setSetting(ToolSettingConfig setting) {
        // Replacing settings while operating unloads the running operation first, so the new
        // configuration only takes effect after loadSettings.
        if (_operation.isOperating()) {
            _operation.unload();
        }
        _settingStore.setSettings(setting);
    }

    /**
     * Does nothing and returns false while operating; callers must stop first. _loadedSettings is
     * overwritten with the result, so a failed reload clears the loaded state.
     */
    public boolean loadSettings() {
        boolean retVal = false;
        if (!_operation.isOperating()) {
            Channel channel = new ChannelImpl();
            ToolWrapController[] tools = null;
            Session session = null;
            // Both loaders always run before either result is checked, so a session is loaded even
            // when the tools failed.
            tools = loadTools();
            session = loadSession();
            if (null == tools) {
                Log.err(VERSION, this.getClass(), "Tool Loader error: "+_toolLoader.getLastError());
            } else if (null == session) {
                    Log.err(VERSION, this.getClass(), "Session Loader error: "+_sessionLoader.getLastError());
            } else {
                // load session
                session.setAlias(_alias);
                // Session and tools share one channel so tools registered below can be reached
                // from the session controller.
                SessionController sc = new SessionControllerImpl(this, channel, session, _settingStore.getSessionName());
                // set params for session
                setSessionParameters(sc);
                // set action names and ids from setting
                String[] actionNames = _settingStore.getActionNames();
                String actionName = null;
                String actionId = null;
                for (int i = 0; i < actionNames.length; i++) {
                    actionName = actionNames[i];
                    actionId = _settingStore.getActionId(actionName);
                    sc.setAction(actionId, actionName);
                }
                // set tool ids and names from setting
                String[] toolIds = _settingStore.getToolIds();
                String toolId = null;
                for (int i = 0; i < toolIds.length; i++) {
                    toolId = toolIds[i];
                    sc.setTool(toolId, _settingStore.getToolName(toolId));
                }
                String[] toolNames = _settingStore.getToolNames();
                // load tools and param for the tool
                for (int i = 0; i < tools.length; i++) {
                    //set tool parameters
                    setToolParameters(tools[i]);
                    // Pairs tools by index with getToolNames(); this relies on getToolNames() and
                    // getToolList() returning names in the same order and at least as many entries
                    // as tools.
                    channel.registerTool(toolNames[i], tools[i]);
                }
                // Only reached when both tools and session loaded; otherwise the operation keeps
                // whatever it had before.
                _operation.loadSession(sc, channel);
                retVal = true;
            }
            _loadedSettings = retVal;
        }
        return retVal;
    }

    /* Set up input parameters for the session */
    public void setSessionParameters(SessionController sc) {

        // input parameters
        Collection inParams = _settingStore.getSessionOnParamNames();
        Collection inValues = _settingStore.getSessionOnParamValues();
        // session param names
        sc.getParameterNames();

        // Names and values are paired by iteration order, so the two collections must iterate in
        // matching order.
        setParams(sc, inParams, inValues);
    }

    /* Set the input parameters for the tool */
    public void setToolParameters(ToolWrapController twc) {
        Collection inParams = _settingStore.getToolParamNames(twc.getToolID());
        Collection inValues = _settingStore.getToolParamValues(twc.getToolID());
        // tool param names
        twc.getParameterNames();

        setParams(twc, inParams, inValues);
    }

    /**
     * True only when both collections hold the same elements in either direction, ignoring order
     * and duplicates; false if either is null.
     */
    private boolean validateParams(Collection inParams, Collection defParams) {
        boolean retval = false;
        if ((null != inParams) && (null != defParams)) {
            retval = inParams.containsAll(defParams);
            retval = retval ? defParams.containsAll(inParams) : false;
        }
        return retval;
    }

    private void setParams(SessionController sc, Collection inParams, Collection inValues) {
        Iterator itorParams = inParams.iterator();
        Iterator itorValues = inValues.iterator();
        String param = null;
        String value = null;
        // Stops at the shorter collection, so surplus names or values are ignored rather than
        // rejected.
        while (itorParams.hasNext() && itorValues.hasNext()) {
            param = (String)itorParams.next();
            value = (String)itorValues.next();
            sc.setSessionParam(param, value);
        }
    }

    private void setParams(ToolWrapController twc, Collection inParams, Collection inValues) {
        Iterator itorParams = inParams.iterator();
        Iterator itorValues = inValues.iterator();
        String param = null;
        String value = null;
        while (itorParams.hasNext() && itorValues.hasNext()) {
            param = (String)itorParams.next();
            value = (String)itorValues.next();
            twc.setParamValue(param, value);
        }
    }

    /**
     * Operation unload is skipped while running, but the session and tool loaders are unloaded
     * regardless.
     */
    public boolean unLoad() {
        boolean retval = false;
        if (!_operation.isOperating()) {
            retval = _operation.unload();
        }
        _sessionLoader.unLoadSession();
        _toolLoader.unLoadTools();
        return retval;
    }

    public boolean start() {
        boolean retVal = false;
        // Lazily loads on first start; if loading fails, start returns false without starting.
        if (!_loadedSettings)
            loadSettings();
        if ((!_operation.isOperating()) && _loadedSettings) {
            retVal = _operation.start();
        }
        return retVal;
    }

    public boolean stop() {
        return _operation.stop();
    }

    public boolean isRunning() {
        return _operation.isOperating();
    }

    public boolean postAction(ActionRequest action) {
        boolean retVal = false;
        // Actions are rejected, not queued, unless the session is running with loaded settings.
        if (_operation.isOperating() && _loadedSettings) {
            retVal = _operation.postAction(action);
        }
        return retVal;
    }

    private ToolWrapController[] loadTools() {
        ToolWrapController[] retVal = null;
        String[] toolNames = _settingStore.getToolList();
        // A null tool list yields an empty array, which counts as a successful load with no tools.
        int size = (null != toolNames) ? toolNames.length : 0;
        retVal = new ToolWrapControllerImpl[size];
        String toolId = null;
        ToolWrap tool = null;
        ToolWrapController twc = null;
        String tName = null;
        String tJar = null;
        String tPackage = null;
        for (int i = 0; i < size; i++) {
            tName = toolNames[i];
            tJar = _settingStore.getToolJar(tName);
            toolId = _settingStore.getToolId(tName);
            tPackage = _settingStore.getToolPackage(tName);
            tool = _toolLoader.loadTool(tName, tJar, tPackage);
            // One missing tool fails the whole load so a session is never built with a partial
            // tool set.
            if (null == tool) {
                return null;
            }
            twc = new ToolWrapControllerImpl(this, tool, toolId);
            retVal[i] = twc;
        }
        return retVal;
    }

    private Session loadSession() {
        String sessionName = _settingStore.getSessionName();
        String sessionJar = _settingStore.getSessionJar();
        String sessionPackage = _settingStore.getSessionPackage();
        return _sessionLoader.loadSesion(sessionName, sessionJar, sessionPackage);
    }

    public String[] getToolNames() {
        return _settingStore.getToolNames();
    }

    public String getAlias() {
        return _alias;
    }

    public String getSessionName() {
        return _settingStore.getSessionName();
    }

    public String getConfigName() {
        return _configName;
    }

    public String module() {
        return "Tool Controller Module";
    }

    // InteractiveTool
    public boolean isInteractive() {
        if (_operation.isOperating() && _loadedSettings) {
            return _operation.isInteractive();
        } else 
            return false;
    }
    
    /**
     * Listener registration is not supported here and always reports failure.
     */
    public boolean registerInteractive(InteractiveListener listener) {
        return false;
    }
    
    public boolean unregisterInteractive(InteractiveListener listener) {
        return false;
    }

    /**
     * Lock calls are delegated only while running with loaded settings; otherwise they return
     * false without touching the lock.
     */
    public boolean lockForInteraction(String ownerId) {
        if (_operation.isOperating() && _loadedSettings)
            return _operation.lockForInteraction(ownerId);
        else
            return false;
    }
    
    public boolean unlockForInteraction(String ownerId) {
        if (_operation.isOperating() && _loadedSettings)
            return _operation.unlockForInteraction(ownerId);
        else
            return false;
    }
    
    public boolean verifyLock(String ownerId) {
        if (_operation.isOperating() && _loadedSettings)
            return _operation.verifyLock(ownerId);
        else
            return false;
    }
    
    public InteractiveEvent postInteractiveAction(ActionRequest action) {
        InteractiveEvent ie = null;
        // Returns null when not running with loaded settings, so callers must handle a null event.
        if (_operation.isOperating() && _loadedSettings) {
            InteractiveRequest interactiveRequest = new InteractiveRequest();
            interactiveRequest.setActionRequest(action);
            ie = _operation.postInteractiveAction(interactiveRequest);
        }
        return ie;
    }
}

package com.zenrator.core.tools.toolcontroller.session;

import com.zenrator.core.tools.toolcontroller.ReportInterface;
import com.zenrator.core.tools.toolcontroller.channel.Channel;
import com.zenrator.puma.tools.interactive.InteractiveEvent;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SessionController is a bridging component to communicate with the Session locally: the
 * Session uses it to talk to its Tool Controller, and the controller operation runs the session's
 * stages through it.
 */
public class SessionControllerImpl implements SessionController, CvsVersionInterface
{
    /* CVS information */
    public static final CvsInfo VERSION = new CvsInfo
        ("$Id: SessionControllerImpl.java $");

    private Session _session = null;
    private Channel _channel = null;
    private String _name = null;
    private ReportInterface _reportInf = null;
    private String _lastError = "";

    /** Session params by paramId; only registered ids take values, as on the tool side. */
    private Map _params = new HashMap();
    /** actionId to action name, from the tool setting. */
    private Map _actions = new HashMap();
    /** actionId to a map of paramId and value for the running request. */
    private Map _actionParams = new HashMap();
    private String _runningAction = null;
    /** toolId to tool name, from the tool setting, in setting order. */
    private Map _tools = new LinkedHashMap();

    /**
     * Creates a new SessionController for the specified session. The controller is attached
     * before the register calls so the session's register methods reach this object.
     */
    public SessionControllerImpl(ReportInterface reportInf, Channel channel, Session session, String sessionName)
    {
        _reportInf = reportInf;
        _channel = channel;
        _session = session;
        _name = sessionName;
        // With a null session nothing is registered; the stage methods still call through to the
        // session.
        if (null != _session) {
            _session.setSessionController(this);
            _session.registerSession();
            _session.registerActions();
            _session.registerTools();
        }
    }

    public String getName() { return _name; }

    public Channel getChannel() { return _channel; }

    public void setLastError(String error) { _lastError = error; }

    public String getLastError() { return _lastError; }

    public void reportStatus(int type, String eventInfo, String detail, String extraInfo)
    {
        if (null != _reportInf)
            switch (type)
            {
            case REPORT_ERROR :
                _reportInf.reportError(eventInfo, detail, extraInfo);
                break;
            case REPORT_WARNING :
                _reportInf.reportWarning(eventInfo, detail, extraInfo);
                break;
            case REPORT_INFO :
                _reportInf.reportInfo(eventInfo, extraInfo);
                break;
            }
    }

    /* Session stages */
    public int onSessionLoad() throws SessionException { return _session.onLoad(); }

    public int onSessionStart() throws SessionException { return _session.onStart(); }

    public int onSessionRun() throws SessionException { return _session.onRun(); }

    public int onSessionDone() throws SessionException { return _session.onDone(); }

    public int onSessionEnd() throws SessionException { return _session.onEnd(); }

    public int onSessionUnload() throws SessionException { return _session.onUnload(); }

    public InteractiveEvent onSessionInteraction() throws SessionException { return _session.onInteraction(); }

    public void onSessionDeath() { _session.onDeath(); }

    public boolean isInteractive() { return _session.isInteractive(); }

    /* Session parameters */
    public Collection getParameterNames() { return _params.keySet(); }

    public void registerSessionParam(String paramId, String desc)
    {
        if (null != paramId) {
            // Each entry is {description, value}. Registering an id again resets its value to
            // null.
            _params.put(paramId, new String[] {desc, null});
            if (Log.test(this, 7))
                Log.debug(VERSION, this.getClass(), "Session " + _name + " registered parameter identifier " + paramId);
        }
    }

    public String setSessionParam(String paramId, String value)
    {
        String[] param = (null != paramId) ? (String[]) _params.get(paramId) : null;
        if (null == param)
            return null;
        param[1] = value;
        return value;
    }

    public String getSessionParam(String paramId)
    {
        String retval = null;
        if (null != paramId) {
            String[] param = (String[]) _params.get(paramId);
            // A registered param with no value returns null without the error log.
            if (null != param)
                retval = param[1];
            else
                Log.err(VERSION, this.getClass(), "Parameter " + paramId + " has not been defined for session " + _name);
        }
        return retval;
    }

    /* Actions; the ids and descriptions a session registers are read by nothing here, so they are not kept */
    public void registerAction(String actionId, String desc) { }

    public void registerActionParam(String actionId, String paramId, String desc) { }

    public void registerActionParam(String paramId, String desc) { }

    public void setAction(String actionId, String actionName)
    {
        if (null != actionId)
            _actions.put(actionId, actionName);
    }

    public void setRunningAction(String actionId) { _runningAction = actionId; }

    public boolean isRunningAction(String actionId)
    {
        return (null != actionId) && actionId.equals(_runningAction);
    }

    public String getActionId() { return _runningAction; }

    /**
     * Null when no action is running or the running action id has no mapped name.
     */
    public String getActionName() { return (String) _actions.get(_runningAction); }

    public void resetActionParams() { _actionParams.clear(); }

    public void setActionParam(String actionId, String paramId, String value)
    {
        // The per-action map is created on first use; a null actionId is kept as its own key.
        Map params = (Map) _actionParams.get(actionId);
        if (null == params) {
            params = new HashMap();
            _actionParams.put(actionId, params);
        }
        params.put(paramId, value);
    }

    /**
     * Returns null when the request did not carry the param.
     */
    public String getActionParamValue(String actionId, String paramId)
    {
        Map params = (Map) _actionParams.get(actionId);
        return (null != params) ? (String) params.get(paramId) : null;
    }

    public String getActionParamValue(String paramId)
    {
        return getActionParamValue(_runningAction, paramId);
    }

    /* Tools */
    public void registerTool(String toolId, String desc) { }

    public void setTool(String toolId, String toolName)
    {
        if (null != toolId)
            _tools.put(toolId, toolName);
    }

    public boolean isTool(String toolId) { return _tools.containsKey(toolId); }

    public String getTool(String toolId) { return (String) _tools.get(toolId); }

    public String[] getToolNames() { return (String[]) _tools.values().toArray(new String[0]); }

    public String[] getToolIds() { return (String[]) _tools.keySet().toArray(new String[0]); }

    public String module() { return "Session Controller Module"; }

    public CvsInfo version() { return VERSION; }
}

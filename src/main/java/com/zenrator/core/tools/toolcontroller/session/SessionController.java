package com.zenrator.core.tools.toolcontroller.session;

import com.zenrator.core.tools.toolcontroller.channel.Channel;
import com.zenrator.puma.tools.interactive.InteractiveEvent;

import java.util.Collection;

/**
 * The SessionController is a bridging component between a Session and its ToolController: the
 * session uses it to reach the channel, its params and the running action, and the controller
 * operation uses it to run the session's stages.
 */
public interface SessionController
{
    /**
     * Status levels for reportStatus; values outside these three are ignored by
     * SessionControllerImpl.
     */
    public static final int REPORT_ERROR = 0;
    /**
     * The INFO level passes no detail on, only eventInfo and extraInfo.
     */
    public static final int REPORT_WARNING = 1;
    public static final int REPORT_INFO = 2;

    public String getName();

    public Channel getChannel();

    public void setLastError(String error);

    public String getLastError();

    public void reportStatus(int type, String eventInfo, String detail, String extraInfo);

    // session stages, each returns the session hook's result (1 on success)
    public int onSessionLoad() throws SessionException;

    public int onSessionStart() throws SessionException;

    public int onSessionRun() throws SessionException;

    public int onSessionDone() throws SessionException;

    public int onSessionEnd() throws SessionException;

    public int onSessionUnload() throws SessionException;

    public InteractiveEvent onSessionInteraction() throws SessionException;

    public void onSessionDeath();

    public boolean isInteractive();

    // session parameters, registered by the session and set from the tool setting
    public Collection getParameterNames();

    public void registerSessionParam(String paramId, String desc);

    /**
     * Returns the value stored, or null when paramId was never registered, so callers can tell
     * whether the value was taken.
     */
    public String setSessionParam(String paramId, String value);

    /**
     * Returns null both for an unregistered id and for a registered id with no value set.
     */
    public String getSessionParam(String paramId);

    // actions, registered by the session and mapped by id to the names of the tool setting
    public void registerAction(String actionId, String desc);

    public void registerActionParam(String actionId, String paramId, String desc);

    // registers the param for the action registered last
    public void registerActionParam(String paramId, String desc);

    /**
     * Maps a session's action id to the action name used by the tool setting.
     */
    public void setAction(String actionId, String actionName);

    /**
     * Values looked up by param id alone read the params of this action.
     */
    public void setRunningAction(String actionId);

    public boolean isRunningAction(String actionId);

    public String getActionId();

    public String getActionName();

    /**
     * Clears the params of every action, ready for the next request.
     */
    public void resetActionParams();

    public void setActionParam(String actionId, String paramId, String value);

    public String getActionParamValue(String actionId, String paramId);

    // value of the param for the running action
    public String getActionParamValue(String paramId);

    // tools, registered by the session and mapped by id to the names of the tool setting
    public void registerTool(String toolId, String desc);

    public void setTool(String toolId, String toolName);

    public boolean isTool(String toolId);

    public String getTool(String toolId);

    /**
     * Tool names and ids come back in the order they were set.
     */
    public String[] getToolNames();

    public String[] getToolIds();
}

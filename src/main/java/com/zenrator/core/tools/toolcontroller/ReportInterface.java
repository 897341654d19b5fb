package com.zenrator.core.tools.toolcontroller;

import java.util.Vector;

/**
 * Callback surface a tool controller exposes to its tools and operation; each report is forwarded
 * to the Tool Manager with the agent alias added.
 */
public interface ReportInterface {
    
    /**
     * Reports errors to the Tool Manager so that they may be forwarded to clients.
     * @param actionName Name of the action
     * @param actionCmd OS command executed (Execute Type)
     * @param paramInfo Paramaters passed in
     * @param associationData string content assocaition data (usually filenames or AN numbers)
     */
    public void reportFailure(String actionName, String actionCmd, String paramInfo,
                              Vector<String> associationData);

    /**
     * Reports success to the Tool Manager so that they may be forwarded to clients.
     * @param actionName Name of the action
     * @param actionCmd OS command executed (Execute Type)
     * @param paramInfo Paramaters passed in
     * @param associationData string content assocaition data (usually filenames or AN numbers)
     */
    public void reportSuccess(String actionName, String actionCmd, String paramInfo,
                              Vector<String> associationData);

    /**
     * Returns the agent alias name.
     * @return agent alias
     */
    public String getAlias();    

    /**
     * Pass on informational events to the Tool Manager for forwarding to the clients.
     * @param eventInfo The event identification information.
     * @param extraInfo Extra information that can be attached to the report
     */
    public void reportInfo(String eventInfo, String extraInfo);

    /**
     * Pass on non-fatal error events to the Tool Manager for forwarding to
     * the clients.
     * @param eventInfo The event identification information.
     * @param errorInfo specific error information that can be
     * @param extraInfo Extra information that can be attached to the report
     */
    public void reportWarning(String eventInfo, String errorInfo, String extraInfo);

    /**
     * Pass on fatal error events to the Tool Manager for forwarding to the clients.
     * @param eventInfo The event identification information.
     * @param errorInfo specific error information that can be
     * @param extraInfo Extra information that can be attached to the report
     */
    public void reportError(String eventInfo, String errorInfo, String extraInfo);
}

/*
 * Forwards tool input/output and registration calls to one SessionController, which is set once
 * through setSessionController. Each read, readMatch and send looks up the controller's current
 * Channel on every call and delegates to it. A false result becomes a SessionReadException or
 * SessionSendException, and a missing channel becomes a SessionNoChannelException; in each case
 * the message is first stored in the controller's last-error slot and then read back as the
 * exception text. The array-pattern readMatch overloads also turn the text the channel matched
 * into an index into the pattern array. Registration, lookup and status-report methods pass
 * straight through to the controller, and nothing works until setSessionController has supplied
 * one.
 */
package com.zenrator.core.tools.toolcontroller.session;

import com.zenrator.core.tools.toolcontroller.channel.Channel;
import com.zenrator.core.tools.toolcontroller.channel.ReadData;
import com.zenrator.puma.tools.interactive.InteractiveErrorEvent;
import com.zenrator.puma.tools.interactive.InteractiveErrorEventImpl;
import com.zenrator.puma.tools.interactive.InteractiveEvent;

public abstract class SessionImpl implements Session
{
    /**
     * Source of the channel, the last-error text and all registered tools, actions and parameters;
     * null until setSessionController stores a controller, and never reassigned once it is
     * non-null.
     */
    private SessionController _sessionContr = null;

    /**
     * The first call with a non-null controller wins and returns true; any later call returns
     * false and keeps the stored controller. Passing null while unset still returns true but
     * leaves the field null, so a later call can set it.
     */
    public final boolean setSessionController(SessionController sessionContr)
    {
        boolean retval = false;

        if (null == _sessionContr)
        {
            _sessionContr = sessionContr;
            retval = true;
        }

        return retval;
    }

    /**
     * Returns null when there is no controller or the controller holds no channel. Looking it up
     * on every call, rather than caching it, means each operation uses whatever channel the
     * controller currently holds.
     */
    private Channel getChannel()
    {
        Channel retval = null;

        if (null != _sessionContr)
        {
            retval = _sessionContr.getChannel();
        }

        return retval;
    }

    private boolean isChannelSet()
    {
        return (null != getChannel());
    }

    /**
     * The channel reports failure by returning false, not by throwing, so this method raises the
     * exception. The message is the session prefix followed by the channel's own last error text.
     */
    public final void read(ReadData readData) throws SessionNoChannelException, SessionReadException
    {
        if (isChannelSet())
        {
            if (!getChannel().read(readData))
            {
                String errMsg = "Session read error. ";
                setLastError(errMsg + getChannel().getLastError());

                // The message is read back from the controller rather than taken from errMsg, so
                // the exception carries exactly the text the controller stored.
                throw new SessionReadException(getLastError());
            }
        }
        else
        {
            String errMsg = "Channel not initialized. ";
            setLastError(errMsg);

            // With no controller, setLastError is a no-op and getLastError returns null, so the
            // exception is built with a null message.
            throw new SessionNoChannelException(getLastError());
        }
    }

    /**
     * Same as read(ReadData), but the channel is asked to read from the named tool, and the tool
     * name is added to both error messages.
     */
    public final void read(String tool, ReadData readData) throws SessionNoChannelException, SessionReadException
    {
        if (isChannelSet())
        {
            if (!getChannel().read(tool, readData))
            {
                String errMsg = "Session read error for tool " + tool + ". ";
                setLastError(errMsg + getChannel().getLastError());

                throw new SessionReadException(getLastError());
            }
        }
        else
        {
            String errMsg = "Channel not initialized for reading from tool " + tool + ". ";
            setLastError(errMsg);

            throw new SessionNoChannelException(getLastError());
        }
    }

    /**
     * Asks the channel to read until it matches the pattern. On failure, the message quotes both
     * the pattern and the channel's last data so the mismatch can be seen.
     */
    public final void readMatch(String match, ReadData readData) throws SessionNoChannelException, SessionReadException
    {
        if (isChannelSet())
        {
            if (!getChannel().readMatch(match, readData))
            {
                String errMsg = "Session read and match error. " +
                        "Matching '" + match + "' against '" + getChannel().getLastData() + "'. ";

                setLastError(errMsg + getChannel().getLastError());

                throw new SessionReadException(getLastError());
            }
        }
        else
        {
            String errMsg = "Channel not initialized for read and match. ";
            setLastError(errMsg);

            throw new SessionNoChannelException(getLastError());
        }
    }

    public final void readMatch(String tool,
                                String match,
                                ReadData readData) throws SessionNoChannelException, SessionReadException
    {
        if (isChannelSet())
        {
            if (!getChannel().readMatch(tool, match, readData))
            {
                String errMsg = "Session read and match error for tool " + tool +
                                " Matching '" + match + "' against '" + getChannel().getLastData() + "'. ";

                setLastError(errMsg + getChannel().getLastError());

                throw new SessionReadException(getLastError());
            }
        }
        else
        {
            String errMsg = "Channel not initialized for read and match, for tool " + tool + ". ";
            setLastError(errMsg);

            throw new SessionNoChannelException(getLastError());
        }
    }

    /**
     * Adds a timeout, which is passed to the channel unchanged; its unit and meaning are decided
     * by the channel.
     */
    public final void readMatch(String match, ReadData readData, int timeout) throws SessionNoChannelException,
                                                                                     SessionReadException
    {
        if (isChannelSet())
        {
            if (!getChannel().readMatch(match, readData, timeout))
            {
                String errMsg = "Session read and match error. " +
                        "Matching '" + match + "' against '" + getChannel().getLastData() + "'. ";

                setLastError(errMsg + getChannel().getLastError());

                throw new SessionReadException(getLastError());
            }
        }
        else
        {
            String errMsg = "Channel not initialized for read and match the value " + match + ". ";
            setLastError(errMsg);

            throw new SessionNoChannelException(getLastError());
        }
    }

    /**
     * Unlike the other readMatch overloads with a single pattern, this failure message names only
     * the tool and the channel error, not the pattern or the last data.
     */
    public final void readMatch(String tool,
                                String match,
                                ReadData readData,
                                int timeout) throws SessionNoChannelException, SessionReadException
    {
        if (isChannelSet())
        {
            if (!getChannel().readMatch(tool, match, readData, timeout))
            {
                String errMsg = "Session read and match error for tool " + tool + ". ";
                setLastError(errMsg + getChannel().getLastError());

                throw new SessionReadException(getLastError());
            }
        }
        else
        {
            String errMsg = "Channel not initialized for read and match, for tool " + tool + ". ";
            setLastError(errMsg);

            throw new SessionNoChannelException(getLastError());
        }
    }

    /**
     * Matches any of several patterns and returns the index of the one whose text equals what the
     * channel matched. For example, with {"ok", "fail"} and the channel matching "fail", it
     * returns 1. It returns -1 if the matched text equals none of the patterns exactly.
     */
    public final int readMatch(String[] match, ReadData readData, ReadData matchData) throws SessionNoChannelException,
                                                                                             SessionReadException
    {
        int retVal = -1;

        if (isChannelSet())
        {
            // A fresh holder receives the matched text, so the caller's matchData is written only
            // after a successful read, and the caller may pass null for it.
            ReadData matched = new ReadData();

            if (!getChannel().readMatch(match, readData, matched))
            {
                String errMsg = "Session read and match error. " +
                        "Matching '" + getPrintableString(match) + "' against '" + getChannel().getLastData() + "'. ";

                setLastError(errMsg + getChannel().getLastError());

                throw new SessionReadException(getLastError());
            }

            // The index comes from comparing the strings again, not from the channel, so it
            // depends on the channel returning the pattern text exactly.
            retVal = getMatchIndex(match, matched);

            // matchData is optional; when it is given, it receives a copy of the matched text
            // through setData.
            if (null != matchData)
            {
                matchData.setData(matched.getData());
            }
        }
        else
        {
            String errMsg = "Channel not initialized for read and match. ";
            setLastError(errMsg);

            throw new SessionNoChannelException(getLastError());
        }

        return retVal;
    }

    /**
     * Tool-addressed version of the multi-pattern readMatch; the matched text is resolved to an
     * index in the same way.
     */
    public final int readMatch(String tool,
                               String[] match,
                               ReadData readData,
                               ReadData matchData) throws SessionNoChannelException, SessionReadException
    {
        int retVal = -1;

        if (isChannelSet())
        {
            ReadData matched = new ReadData();
            if (!getChannel().readMatch(tool, match, readData, matched))
            {
                String errMsg = "Session read and match error for tool " + tool + ". ";
                setLastError(errMsg + getChannel().getLastError());

                throw new SessionReadException(getLastError());
            }

            retVal = getMatchIndex(match, matched);

            if (null != matchData)
            {
                matchData.setData(matched.getData());
            }
        }
        else
        {
            String errMsg = "Channel not initialized for read and match, for tool " + tool + ". ";
            setLastError(errMsg);

            throw new SessionNoChannelException(getLastError());
        }

        return retVal;
    }

    /**
     * Multi-pattern readMatch with a timeout that is passed to the channel unchanged; the result
     * and the matchData handling are the same as in the version without a timeout.
     */
    public final int readMatch(String[] match,
                               ReadData readData,
                               ReadData matchData,
                               int timeout) throws SessionNoChannelException, SessionReadException
    {
        int retVal = -1;

        if (isChannelSet())
        {
            ReadData matched = new ReadData();
            if (!getChannel().readMatch(match, readData, matched, timeout))
            {
                String errMsg = "Session read and match error. " +
                        "Matching '" + getPrintableString(match) + "' against '" + getChannel().getLastData() + "'. ";

                setLastError(errMsg + getChannel().getLastError());

                throw new SessionReadException(getLastError());
            }

            retVal = getMatchIndex(match, matched);

            if (null != matchData)
            {
                matchData.setData(matched.getData());
            }
        }
        else
        {
            String errMsg = "Channel not initialized for read and match. ";
            setLastError(errMsg);

            throw new SessionNoChannelException(getLastError());
        }

        return retVal;
    }

    /**
     * Combines tool addressing, several patterns and a timeout; the index and matchData rules are
     * the same as in the other array overloads.
     */
    public final int readMatch(String tool,
                               String[] match,
                               ReadData readData,
                               ReadData matchData,
                               int timeout) throws SessionNoChannelException, SessionReadException
    {
        int retVal = -1;

        if (isChannelSet())
        {
            ReadData matched = new ReadData();
            if (!getChannel().readMatch(tool, match, readData, matched, timeout))
            {
                String errMsg = "Session read and match error for tool " + tool + ". ";
                setLastError(errMsg + getChannel().getLastError());

                throw new SessionReadException(getLastError());
            }

            retVal = getMatchIndex(match, matched);

            if (null != matchData)
            {
                matchData.setData(matched.getData());
            }
        }
        else
        {
            String errMsg = "Channel not initialized for read and match, for tool " + tool + ". ";
            setLastError(errMsg);

            throw new SessionNoChannelException(getLastError());
        }

        return retVal;
    }

    /**
     * Sends the whole string through the channel in one call; a false return becomes a
     * SessionSendException that carries the channel's error text.
     */
    public final void send(String data) throws SessionNoChannelException, SessionSendException
    {
        if (isChannelSet())
        {
            if (!getChannel().send(data))
            {
                String errMsg = "Session send data error";
                setLastError(errMsg + getChannel().getLastError());

                throw new SessionSendException(getLastError());
            }
        }
        else
        {
            String errMsg = "Channel not initialized for send data. ";
            setLastError(errMsg);

            throw new SessionNoChannelException(getLastError());
        }

    }

    /**
     * Sends data to the named tool only; errors follow the same store-then-throw pattern as the
     * read methods.
     */
    public final void send(String tool, String data) throws SessionNoChannelException, SessionSendException
    {
        if (isChannelSet())
        {
            if (!getChannel().send(tool, data))
            {
                String errMsg = "Session send data error for tool " + tool + ". ";
                setLastError(errMsg + getChannel().getLastError());

                throw new SessionSendException(getLastError());
            }
        }
        else
        {
            String errMsg = "Channel not initialized for read and match, for tool " + tool + ". ";
            setLastError(errMsg);

            throw new SessionNoChannelException(getLastError());
        }
    }

    /**
     * Without a controller the text is dropped, so a later getLastError returns null.
     */
    public final void setLastError(String error)
    {
        if (null != _sessionContr)
        {
            _sessionContr.setLastError(error);
        }
    }

    /**
     * Returns the controller's stored text, which may have been set by any of the methods above or
     * by the controller itself; returns null when there is no controller.
     */
    public final String getLastError()
    {
        String retval = null;
        if (null != _sessionContr)
        {
            retval = _sessionContr.getLastError();
        }

        return retval;
    }

    /**
     * Returns the index of the first pattern that equals the matched text exactly, including case.
     * Null entries are skipped. For example, {null, "ok", "ok"} with "ok" gives 1. It returns -1
     * when either argument is null or nothing equals the text.
     */
    private int getMatchIndex(String[] match, ReadData matchData)
    {
        int retVal = -1;

        if ((null != match) && (null !=  matchData))
        {
            for (int i = 0; i < match.length; i++)
            {
                String s1 = match[i];
                String s2 = matchData.getData();

                if ((s1 != null) && s1.equals(s2))
                {
                    retVal = i;
                    break;
                }
            }
        }

        return retVal;
    }

    // ---------------------- EXTRA SESSION FUNCTIONALITY --------------------------------------
    public final void registerSessionParam(String name, String desc)
    {
        // This and the methods that follow forward to the controller. With no controller, the void
        // methods do nothing and the queries return null or false.
        if (null != _sessionContr)
        {
            _sessionContr.registerSessionParam(name, desc);
        }
    }

    public final void registerAction(String name, String desc)
    {
        if (null != _sessionContr)
        {
            _sessionContr.registerAction(name, desc);
        }
    }

    public final void registerActionParam(String action, String name, String desc)
    {
        if (null != _sessionContr)
        {
            _sessionContr.registerActionParam(action, name, desc);
        }
    }

    public final void registerActionParam(String name, String desc)
    {
        if (null != _sessionContr)
        {
            _sessionContr.registerActionParam(name, desc);
        }
    }

    /**
     * Delegates to the controller's isRunningAction, passing the action name unchanged.
     */
    public final boolean isAction(String action)
    {
        boolean retval = false;
        if (null != _sessionContr)
        {
            retval = _sessionContr.isRunningAction(action);
        }

        return retval;
    }

    public final boolean isTool(String tool)
    {
        boolean retval = false;
        if (null != _sessionContr)
        {
            retval = _sessionContr.isTool(tool);
        }

        return retval;
    }

    public final void registerTool(String name, String desc)
    {
        if (null != _sessionContr)
        {
            _sessionContr.registerTool(name, desc);
        }
    }

    /**
     * Returns whatever the controller's getTool returns for the given name, or null when there is
     * no controller.
     */
    public final String getToolName(String toolname)
    {
        String retval = null;
        if (null != _sessionContr)
        {
            retval = _sessionContr.getTool(toolname);
        }

        return retval;
    }

    public final String[] getToolNames()
    {
        String[] retval = null;
        if (null != _sessionContr)
        {
            retval = _sessionContr.getToolNames();
        }

        return retval;
    }

    /**
     * As with getToolNames, the returned array comes straight from the controller, so the two
     * arrays are only as aligned as the controller makes them.
     */
    public final String[] getToolIds()
    {
        String[] retval = null;
        if (null != _sessionContr)
        {
            retval = _sessionContr.getToolIds();
        }

        return retval;
    }

    public final String getSessionParam(String param)
    {
        String retval = null;
        if (null != _sessionContr)
        {
            retval = _sessionContr.getSessionParam(param);
        }

        return retval;
    }

    public final String getActionName()
    {
        String retval = null;
        if (null != _sessionContr)
        {
            retval = _sessionContr.getActionName();
        }

        return retval;
    }

    public final String getActionId()
    {
        String retval = null;
        if (null != _sessionContr)
        {
            retval = _sessionContr.getActionId();
        }

        return retval;
    }

    /**
     * The two-argument form names the action explicitly; the single-argument form below passes
     * only a parameter id, and the controller resolves it.
     */
    public final String getActionParamValue(String action, String param)
    {
        String retval = null;
        if (null != _sessionContr)
        {
            retval = _sessionContr.getActionParamValue(action, param);
        }

        return retval;
    }

    public final String getActionParamValue(String paramId)
    {
        String retval = null;
        if (null != _sessionContr)
        {
            retval = _sessionContr.getActionParamValue(paramId);
        }

        return retval;
    }

    /**
     * The three report methods differ only in the level passed (0, 1 or 2); reportInfo always
     * passes null as the detail.
     */
    public void reportError(String eventInfo, String detail, String extraInfo)
    {
        if (null != _sessionContr)
        {
            // level 0: error
            _sessionContr.reportStatus(0,
                                       eventInfo,
                                       detail,
                                       extraInfo);
        }
    }

    public void reportWarning(String eventInfo, String detail, String extraInfo)
    {
        if (null != _sessionContr)
        {
            // level 1: warning
            _sessionContr.reportStatus(1,
                                       eventInfo,
                                       detail,
                                       extraInfo);
        }
    }

    public void reportInfo(String eventInfo, String extraInfo)
    {
        if (null != _sessionContr)
        {
            // level 2: info
            _sessionContr.reportStatus(2,
                                       eventInfo,
                                       null,
                                       extraInfo);
        }
    }

    /**
     * Joins the patterns with ", ", for example {"a", "b", "c"} becomes "a, b, c". A null or empty
     * array gives "", and a null element appears as "null" through string concatenation.
     */
    private String getPrintableString(String[] data)
    {
        String retval = "";

        for (int i = 0; (null != data) && (i < data.length); i++)
        {
            retval += ((i < data.length - 1) ? (data[i] + ", ") : (data[i]));
        }

        return retval;
    }

    /**
     * Returns the channel's status object as it is, with no check on it; only a missing channel
     * raises an exception.
     */
    public Object getToolStatus() throws SessionNoChannelException
    {

        if (isChannelSet())
        {
            return    getChannel().getToolStatus();
        }
        String errMsg = "Channel not initialized. ";
        setLastError(errMsg);

        throw new SessionNoChannelException(getLastError());

    }

    public Object getToolStatus(String tool) throws SessionNoChannelException
    {
        if (isChannelSet())
        {
            return getChannel().getToolStatus(tool);
        }

        String errMsg = "Channel not initialized. ";
        setLastError(errMsg);

        throw new SessionNoChannelException(getLastError());
    }

    /**
     * The channel's boolean is returned directly, so a false result does not become an exception,
     * unlike a false result from the read methods.
     */
    public boolean awaitToolStatus(int timeoutMillis) throws SessionNoChannelException, SessionReadException
    {
        if (isChannelSet())
        {
            return  getChannel().awaitToolStatus(timeoutMillis);
        }
        String errMsg = "Channel not initialized. ";
        setLastError(errMsg);

        throw new SessionNoChannelException(getLastError());

    }

    /**
     * Tool-addressed form; the timeout is passed through and the boolean is returned unchanged.
     */
    public boolean awaitToolStatus(String tool, int timeoutMillis) throws SessionNoChannelException, SessionReadException
    {
        if (isChannelSet())
        {
            return getChannel().awaitToolStatus(tool, timeoutMillis);
        }

        String errMsg = "Channel not initialized. ";
        setLastError(errMsg);

        throw new SessionNoChannelException(getLastError());

    }

    /**
     * Not final, so a subclass may override it; the base session reports that it is not
     * interactive.
     */
    public boolean isInteractive()
    {
        return false;
    }

    /**
     * By default it returns an error event instead of throwing, so callers receive an event object
     * either way.
     */
    public InteractiveEvent onInteraction() throws SessionException
    {
        InteractiveErrorEvent ie = new InteractiveErrorEventImpl();
        ie.setErrorData("This tool does not allow interactions");
        return (InteractiveEvent) ie;

    }

    /**
     * Returns the channel's result object without checking it; the only exception raised is for a
     * missing channel.
     */
    public Object getDataResultAsObject() throws SessionNoChannelException, SessionReadException
    {

        if (isChannelSet())
        {
            return getChannel().getDataResultAsObject();
        }

        String errMsg = "Channel not initialized. ";
        setLastError(errMsg);

        throw new SessionNoChannelException(getLastError());

    }

    public void setAlias(String alias)
    {
        // intentionally empty
    }

    /**
     * Forwards the death notice only when a channel exists and otherwise does nothing, unlike the
     * other channel methods, which throw.
     */
    public void onDeath()
    {
        if (isChannelSet())
        {
            getChannel().onDeath();
        }

    }

}

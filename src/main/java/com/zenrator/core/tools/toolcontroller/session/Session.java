package com.zenrator.core.tools.toolcontroller.session;

import com.zenrator.puma.tools.interactive.InteractiveEvent;

/**
 * Interface for sessions. A session drives the tools of one alias through the SessionController
 * it is given; each stage hook returns 1 on success.
 */
public interface Session
{
    // needs to be called prior to anything below; the first controller set stays.
    public boolean setSessionController(SessionController sessionContr);

    // Give an opportunity to a session to register its session params, actions and tools.
    public void registerSession();

    public void registerActions();

    public void registerTools();

    /**
     * Each stage hook returns 1 on success; failures may also be thrown as SessionException.
     */
    public int onLoad() throws SessionException;

    public int onStart() throws SessionException;

    public int onRun() throws SessionException;

    public int onDone() throws SessionException;

    public int onEnd() throws SessionException;

    public int onUnload() throws SessionException;

    public boolean isInteractive();

    /**
     * Called for a session that reports isInteractive(); the event it returns is passed back
     * through the controller.
     */
    public InteractiveEvent onInteraction() throws SessionException;

    // Any clean up when the operation ends.
    public void onDeath();

    /**
     * The alias of the tool profile this session serves.
     */
    public void setAlias(String alias);
}

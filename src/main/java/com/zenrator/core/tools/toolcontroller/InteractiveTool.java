package com.zenrator.core.tools.toolcontroller;

import com.zenrator.puma.tools.interactive.InteractiveEvent;
import com.zenrator.puma.tools.interactive.InteractiveListener;
import com.zenrator.puma.tools.toolactionrequest.ActionRequest;

/**
 * Contract for tools that accept interactive work behind an owner lock; the implementation in this
 * package returns false or null whenever the session is not running with loaded settings.
 */
public interface InteractiveTool {

    public boolean isInteractive(); //are we doing interactive work?
    public boolean registerInteractive(InteractiveListener listener);
    public boolean unregisterInteractive(InteractiveListener listener);
    public boolean lockForInteraction(String ownerId); //lock tool for interaction
    public boolean unlockForInteraction(String ownerId); //unlock the interaction
    public boolean verifyLock(String ownerId); //verify the lock
    public InteractiveEvent postInteractiveAction(ActionRequest action); //post an action

}

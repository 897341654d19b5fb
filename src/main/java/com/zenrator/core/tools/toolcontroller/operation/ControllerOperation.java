package com.zenrator.core.tools.toolcontroller.operation;

import com.zenrator.core.tools.toolcontroller.ReportInterface;
import com.zenrator.core.tools.toolcontroller.actionqueue.ActionRequestQueue;
import com.zenrator.core.tools.toolcontroller.channel.Channel;
import com.zenrator.core.tools.toolcontroller.session.SessionController;
import com.zenrator.core.tools.toolcontroller.session.SessionException;
import com.zenrator.core.tools.toolcontroller.settingstore.SettingStore;
import com.zenrator.puma.tools.interactive.InteractiveErrorEvent;
import com.zenrator.puma.tools.interactive.InteractiveErrorEventImpl;
import com.zenrator.puma.tools.interactive.InteractiveEvent;
import com.zenrator.puma.tools.interactive.InteractiveRequest;
import com.zenrator.puma.tools.toolactionrequest.ActionRequest;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.logging.Log;

import java.util.Vector;

/**
 * Performs the set of tool control operations needed to carry out a
 * particular session. Two way communications with the session is carried
 * out to provide feedback on the session performance.
 */
public class ControllerOperation 
implements CvsVersionInterface {
  /* cvs information */
  public CvsInfo version() {return VERSION;}
  public static final CvsInfo VERSION =
      new CvsInfo("$Id: ControllerOperation.java 23873 2011-03-14 18:40:48Z jdoe $");

  private ReportInterface _reportInf = null;
  private static String TASK_NAME = "ToolOperation";
  private static int STATE_UNLOADED = 1;
  private static int STATE_LOADED = 2;
  private static int STATE_STARTED = 3;
  private static int STATE_READY = 4;
  private static int STATE_RUNNING = 5;
  private static int STATE_ERROR = 6;
  private int _state = STATE_UNLOADED;
  private boolean _pauseForInteractionFLAG = false;
  private InteractionMutex _interactionSemaphore = new InteractionMutex();
  private SettingStore _settingStore = null;
  private ActionRequestQueue _aQueue = null;
  private SessionController _sessionCtr = null;
  private Channel _channel = null;
  private String[] _toolNames = null;
  private SessionOperationThread _sessionOperation = null;
  private MutableMutex _stateTransition = null;
  private int _closeTimeout = 0;

  /**
   * Sole constructor.
   */
  public ControllerOperation() {
    _sessionOperation = new SessionOperationThread();
    _stateTransition = new MutableMutex();
  }

  public void setReportInterface(
      ReportInterface reportInf) {
    _reportInf = reportInf;
  }

  /**
   * Sets the settings store. Ignored while the controller is operating.
   * 
   * @param settingStore
   * @return <code>true</code> if the store was set
   */
  public boolean setSettingStore(
      SettingStore settingStore) {
    // The operating state is checked twice without a lock. The return value shows the check made
    // after the assignment.
    if (!isOperating()) {
      _settingStore = settingStore;
    }
    return !isOperating();
  }

  /**
   * Sets the Action Queue. Ignored while the controller is operating.
   * 
   * @param aQueue
   * @return <code>true</code> if the queue was set
   */
  public boolean setActionQueue(
      ActionRequestQueue aQueue) {
    if (!isOperating()) {
      _aQueue = aQueue;
    }
    return !isOperating();
  }

  /**
   * Returns the state of the tool operators. This can be used to do a close
   * check on the state of the tool communication.
   * 
   * @return the current state
   */
  public int getState() {
    return _state;
  }


  /**
   * Reports the last error of the session and then of the channel. Each one counts only if it is
   * non-null and non-empty, and each one sets STATE_ERROR.
   */
  public void handleError() {
    String error;
    if(null != _sessionCtr) {
      error = _sessionCtr.getLastError();
      if (null != error && !error.equals("")) {
        handleError(error);
      }
    }
    if (null != _channel) {
      error = _channel.getLastError();
      if (null != error && !error.equals("")) {
        handleError(error);
      }
    }
  }

  public void handleException(
      Throwable e) {
    Log.exception(getClass().getName(), e);
    if (null != _reportInf) {
      _reportInf.reportError(_reportInf.getAlias() + " Operation Error",
          getClass().getName(), e.toString());
    }
  }

  public void handleError(
      String message) {
    Log.err(VERSION, getClass(), message);
    // ERROR is not an operating state, so setters and start() accept calls again after any
    // reported error.
    _state = STATE_ERROR;
    if (null != _reportInf) {
      _reportInf.reportError(_reportInf.getAlias() + " Operation Error",
          getClass().getName(), message);
    }
  }

  /**
   * If the controller is already operating, nothing changes and false is returned. The store must
   * be set first, or the timeout, tools and load hook are all skipped.
   */
  public synchronized boolean loadSession(
      SessionController sessionCtr, Channel channel) {
    if (!isOperating()) {
      _channel = channel;
      _sessionCtr = sessionCtr;
      if (null != _settingStore) {
        _closeTimeout = _settingStore.getCloseTimeout();
        _toolNames = _settingStore.getToolList();
        if (null != _channel) {
          _channel.setInteractiveBlock(_settingStore.getInteractiveBlock());
        }
      }
      try {
        if (null != _sessionCtr && null != _settingStore) {
          int loadResult = _sessionCtr.onSessionLoad();
          // Session hooks signal success with 1. Any other value counts as failure.
          if (loadResult != 1) {
            throw new SessionException("OnLoad stage of the session " +
                _sessionCtr.getName() + " did not " +
                "successfully complete. " + _sessionCtr.getLastError());
          }
        }
        _state = STATE_LOADED;
      }
      catch (SessionException se) {
        handleError(se.toString());
        return false;
      }
    }
    return !isOperating();
  }

  /**
   * stop() only signals the worker. waitFor then blocks until endSession clears the mutex, so the
   * unload hooks never run while the worker is still using the session.
   */
  public synchronized boolean unload() {
    stop();
    waitFor(_stateTransition);
    try {
      if (null != _sessionCtr) {
        int unLoadResult = _sessionCtr.onSessionUnload();
        if (unLoadResult != 1) {
          throw new SessionException("OnUnLoad stage of session " +
              _sessionCtr.getName() + " did not " +
              "successfully complete. " + _sessionCtr.getLastError());
        }
      }
      if(null != _channel) {
        _channel.unRegisterTools();
      }
      _sessionCtr = null;
      _channel = null;
      _state = STATE_UNLOADED;
    }
    catch (SessionException se) {
      handleError(se.toString());
      return false;
    }
    return true;
  }

  /**
   * Starts the tool controller thread if it is not already operating.
   * 
   * @return <code>true</code> when the tool controller is operating,
   *         <code>false</code> otherwise.
   */
  public synchronized boolean start() {
    if (!isOperating()) {
      // The mutex is armed before the thread exists, so an unload() that arrives right after
      // start() still waits for this run to finish.
      setShouldWait(_stateTransition);
      _state = STATE_STARTED;
      _sessionOperation._isRunning = true;
      ZenraTorThread t = new ZenraTorThread(_sessionOperation, TASK_NAME);
      t.start();
    }
    return isOperating();
  }

  public boolean isOperating() {
    return (
        (_state == STATE_STARTED)
        || (_state == STATE_RUNNING)
        || (_state == STATE_READY));
  }

  public synchronized boolean stop() {
    _sessionOperation.halt();
    return true;
  }

  /**
   * Posts the action to the controller operation so that when the controller
   * has the tool available it will perform the action that is specified in
   * the action request.
   * 
   * @param actionRequest request to run a set of specified actions
   * @return <li><code>true</code> if the controller is operating and the
   *         action was accepted.
   * 
   *         <li><code>false</code> if the controller is not operating.
   *         If this method returns false it is possible that the
   *         client may attempt to resubmit.
   */
  public boolean postAction(
      ActionRequest actionRequest) {
    boolean retVal = false;
    // The request is accepted whenever the controller is operating, even if no queue is set. In
    // that case it is silently dropped.
    if (isOperating()) {
      retVal = true;
      if (null != _aQueue) {
        _aQueue.enqueue(actionRequest);
      }
    }
    return retVal;
  }

  /************* SessionOperationThread *****************/

  private class SessionOperationThread
  implements Runnable {
    private boolean _isRunning = false;
    private ActionRequest _currActionRequest = null;

    public SessionOperationThread() {}

    /**
     * wake() unblocks a dequeue in progress so the loop sees _isRunning as false. This requires a
     * queue to have been set.
     */
    public void halt() {
      _isRunning = false;
      _aQueue.wake();
    }

    /**
     * Runs on its own thread started by start(). Every exit path leaves the state either LOADED,
     * through endSession, or STARTED followed by a restart.
     */
    public void run() {
      try {
        while (_isRunning) {
          if (null == _currActionRequest) {
            // A request taken before a pause is kept in _currActionRequest, so it is still
            // processed after the interaction lock is released rather than being dequeued again.
            _currActionRequest = getActionRequests();
          }
          // block while an interactive client holds the lock
          if (_pauseForInteractionFLAG) {
            // The loop waits here until unlockForInteraction notifies. Then continue goes back to
            // the top and checks _isRunning and the flag again before doing any work.
            synchronized (_interactionSemaphore) {
              try {
                _interactionSemaphore.pausingForInteraction = true;
                _interactionSemaphore.wait();
              }catch (InterruptedException ie) {
              }
              continue;
            }
          }
          if (null != _currActionRequest) {
            setActionRequest(_currActionRequest);
            // Tools are opened lazily, only when the first request arrives after STARTED, so an
            // idle controller holds no open tools.
            if (_state == STATE_STARTED) {
              openTools();
              onStartSession();
              _state = STATE_READY;
            }
            if (_state == STATE_READY) {
              processRequest();
            }
            // A close timeout of 0 means tools are opened and closed around every request. Any
            // other value keeps them open until the queue stays empty for that long.
            if (_closeTimeout == 0) {
              onEndSession();
              closeTools();
              _state = STATE_STARTED;
            }
            _currActionRequest = null;
          } else {
            // The timed dequeue returned nothing, so the idle period is over and the tools are
            // closed. The state goes back to STARTED so the next request reopens them.
            if (_state == STATE_READY) {
              onEndSession();
              closeTools();
              _state = STATE_STARTED;
            }
          }
        }
        // This is reached after halt(). Tools left open by a nonzero close timeout are closed
        // before endSession runs.
        if (_state == STATE_READY) {
          onEndSession();
          closeTools();
        }
        _currActionRequest = null;
      }
      catch (SessionException se) { 
        handleException(se);
        reportFailure(_currActionRequest);
        finalizeTools();
        // The state stays operating, so start() cannot create a second worker, and a fresh
        // worker thread is started here without the object lock. The failed request is dropped,
        // not retried.
        _state = STATE_STARTED;
        _currActionRequest = null;
        new ZenraTorThread(_sessionOperation, TASK_NAME).start();
        return;
      }
      catch (RuntimeException re) {
        handleException(re);
        reportFailure(_currActionRequest);
        finalizeTools();
        _state = STATE_STARTED;
        _currActionRequest = null;
        new ZenraTorThread(_sessionOperation, TASK_NAME).start();
        return;
      }
      endSession();
    }

    /**
     * In STARTED the dequeue blocks until a request arrives or wake() is called. When tools are
     * open it waits at most _closeTimeout, so the idle close above can happen.
     */
    private ActionRequest getActionRequests() {
      ActionRequest actionRequests = null;
      if (null != _aQueue) {
        if (_state == STATE_STARTED) {
          actionRequests = (ActionRequest)_aQueue.dequeue();
        } else {
          actionRequests = (ActionRequest)_aQueue.dequeue(_closeTimeout);
        }
      }
      return actionRequests;
    }

    private void processRequest()
    throws SessionException {
      _state = STATE_RUNNING;
      if (null != _sessionCtr) {
        int status = _sessionCtr.onSessionRun();
        // onSessionDone is called only when onSessionRun returned 1. Otherwise the run status is
        // kept and reported in the exception.
        status = (
            (status == 1) ?
                _sessionCtr.onSessionDone() : status);
        if (status != 1) {
          throw new SessionException("OnRun stage of session " +
              _sessionCtr.getName() + " did not " +
              "successfully complete. " + _sessionCtr.getLastError());
        }
        reportSuccess(_currActionRequest);
      }
      _state = STATE_READY;
    }

    /**
     * setNoWait must come last. It releases unload(), which then relies on the state already being
     * LOADED and on onDeath having finished.
     */
    private void endSession() {
      _state = STATE_LOADED;
      _isRunning = false;
      onDeath();
      setNoWait(_stateTransition);
    }
  }

  /**
   * Sets the action ID, name, parameter IDs, parameter names, and parameter
   * values into the session.
   * <p>
   * The Action name, Action ID, Parameter ID, and Parameter Name must all map
   * one to one. This method appropriately sets action and parameter IDs
   * specific to the session.
   * 
   * @param actionRequest the action to be run.
   */
  private void setActionRequest(
      ActionRequest actionRequest) {
    // Parameter values are matched to names by index, so both arrays must be the same length.
    // Names with no configured parameter id are skipped without error.
    String actionId = _settingStore.getActionId(actionRequest.getName());
    String[] names  = actionRequest.getParameterNames();
    String[] values = actionRequest.getParameterValues();
    int size = (null != names) ? names.length : 0;

    if (null != _sessionCtr) {
      _sessionCtr.setRunningAction(actionId);
      _sessionCtr.setAction(actionId, actionRequest.getName());
      // Parameters from the previous action are cleared before the new ones are set.
      _sessionCtr.resetActionParams();
      for (int i = 0; i < size; i++) {
        String paramId = _settingStore.getActionParamId(names[i]);
        if (null != paramId) {
          _sessionCtr.setActionParam(actionId, paramId, values[i]);
        }
      }
    }
  }

  /**
   * This opens the tools that are configured.
   * 
   */
  private void openTools()
  throws SessionException {
    // An empty tool list is reported as an error, but no exception is thrown, so session start
    // still goes ahead.
    int size = (null != _toolNames) ?  _toolNames.length : 0;
    if (size == 0) {
      handleError("There are no configured tools to open");
    }else{
      for (int i = 0; i < size; i ++) {
        if (!_channel.open(_toolNames[i])) {
          String error = _channel.getLastError();
          throw new SessionException("Failed to open tool " +  _toolNames[i] +
              ((error == null) ? "" : " - " + error));
        }
      }
    }
  }

  /**
   * Closes any opened tools.
   *
   */
  private void closeTools()
  throws SessionException {
    int size = (null != _toolNames) ?  _toolNames.length : 0;
    if (size == 0) {
      handleError("There are no configured tools to close");
    }
    for (int i = 0; i < size; i++) {
      if (!_channel.close(_toolNames[i])) {
        String error = _channel.getLastError();
        throw new SessionException("Failed to close tool " +
            _toolNames[i] + ((error == null) ? "" : " - " + error));
      }
    }
  }
  /**
   * Any close failure is swallowed. This is used on error paths, where the original exception has
   * already been reported.
   */
  public void finalizeTools() {
    try {closeTools();}catch (Exception e){}
  }

  /**
   * Commands the session to start. This is done before an action is run.
   *
   */
  private void onStartSession()
  throws SessionException {
    if (null != _sessionCtr) {
      int startResult = _sessionCtr.onSessionStart();
      if (startResult != 1) {
        throw new SessionException("OnStart stage of session " +
            _sessionCtr.getName() + " did not " +
            "successfully complete. " + _sessionCtr.getLastError());
      }
    }
  }

  /**
   * Informs the session that the current action is complete.
   *
   */
  private void onEndSession()
  throws SessionException {
    if (null != _sessionCtr) {
      int endResult = _sessionCtr.onSessionEnd();
      if (endResult != 1) {
        throw new SessionException("OnEnd stage of session " +
            _sessionCtr.getName() + " did not " +
            "successfully complete. " + _sessionCtr.getLastError());
      }
    }
  }

  private void reportSuccess(
      ActionRequest actionRequest) {
    if (null != _reportInf && null != actionRequest) {
      String actionDisplayName = actionRequest.getDispName();
      String actionName = actionRequest.getName();
      String paramInfo = getParamInfo(actionRequest);
      Vector<String> associationData = actionRequest.getIncidentData();
      _reportInf.reportSuccess(actionDisplayName, actionName,
          paramInfo, associationData);
    }
  }

  private void reportFailure(
      ActionRequest actionRequest) {
    if (null != _reportInf && null != actionRequest) {
      String actionDisplayName = actionRequest.getDispName();
      String actionName = actionRequest.getName();
      String paramInfo = getParamInfo(actionRequest);
      Vector<String> associationData = actionRequest.getIncidentData();
      _reportInf.reportFailure(actionDisplayName, actionName,
          paramInfo, associationData);
    }
  }

  /**
   * Only parameters marked for reporting are included, joined by ", ". For example, two such
   * parameters give "Host: a, Port: 8".
   */
  private String getParamInfo(
      ActionRequest actionRequest) {
    StringBuffer paramInfo = new StringBuffer("");
    String[] paramNames = actionRequest.getParameterNames();
    for (int i = 0; (null != paramNames) && (i < paramNames.length); i++) {
      if (actionRequest.isReportParameter(paramNames[i])) {
        if (paramInfo.length() > 0) {
          paramInfo.append(", ");
        }
        String paramDispName = actionRequest.getParamDispName(paramNames[i]);
        String paramValue = actionRequest.getParameterValue(paramNames[i]);
        paramInfo.append(paramDispName + ": " + paramValue);
      }
    }
    return paramInfo.toString();
  }

  /*************** MUTUAL EXCLUSION ******************/

  /**
   * Forces the thread to wait until the mutex no longer
   * has the lock.
   * 
   * @param mutex
   */
  private void waitFor(MutableMutex mutex) {
    // This is a single wait, not a loop. It returns after one notify, or at once if the flag was
    // never set.
    synchronized(mutex) {
      if (mutex.shouldWait()) {
        try {
          mutex.wait();
        } catch (InterruptedException ex) {}
      }
    }
  }

  /**
   * Sets the lock of the mutex. Calls to {@link #waitFor(MutableMutex)}
   * will wait until the lock has been removed.
   * 
   * @param mutex
   */
  private void setShouldWait(MutableMutex mutex) {
    synchronized(mutex) {
      mutex.setShouldWait(true);
    }
  }

  /**
   * Removes the lock from the mutex. Calls to {@link #waitFor(MutableMutex)}
   * will no longer wait for this mutex.
   * 
   * @param mutex
   */
  private void setNoWait(MutableMutex mutex) {
    synchronized(mutex) {
      mutex.setShouldWait(false);
      mutex.notify();
    }
  }

  private class MutableMutex {
    private boolean _value = false;

    public MutableMutex() {}

    public MutableMutex(boolean value) {_value = value;}

    public boolean shouldWait() {
      return _value;
    }

    public void setShouldWait(
        boolean value) {
      _value = value;
    }
  }

  public String module() {
    return "Tool Controller Operation";
  }
  
  /**
   * This blocks, polling each second, while another caller holds the interaction lock. Setting the
   * flag makes the worker pause at its next loop pass, not in the middle of a request.
   */
  public boolean lockForInteraction(String id) {
    while(true) {
      synchronized(_interactionSemaphore) {
        if (_interactionSemaphore.pausingForInteraction) {
          try{
            _interactionSemaphore.wait(1000);
          } catch(InterruptedException ie){}
          continue;
        }
        _interactionSemaphore.id = id;
        _interactionSemaphore.pausingForInteraction = true;
        _pauseForInteractionFLAG = true;
        break;
      }
    }
    return true;
  }
  
  /**
   * This returns true even when the id does not match, or when no lock is held. In that case the
   * lock stays as it is and nothing is notified.
   */
  public boolean unlockForInteraction(String id) {
    while(true) {
      synchronized(_interactionSemaphore) {
        if (!_interactionSemaphore.pausingForInteraction) {
          break;
        }
        if (_interactionSemaphore.id == null ||
            !_interactionSemaphore.id.equals(id)) {
          break;
        }
        _interactionSemaphore.id = null;
        _interactionSemaphore.pausingForInteraction = false;
        _pauseForInteractionFLAG = false;
        // notifyAll wakes both the paused worker and callers polling in lockForInteraction.
        _interactionSemaphore.notifyAll();
      }
      break;
    }
    return true;
  }
  
  public boolean verifyLock(String id) {
    synchronized(_interactionSemaphore) {
      if (_interactionSemaphore.id == null ||
          !_interactionSemaphore.id.equals(id)) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * This runs on the caller's thread, not the worker's, using the same open and close sequence as
   * the worker loop. Callers are expected to hold the interaction lock.
   */
  public InteractiveEvent postInteractiveAction(InteractiveRequest interactiveRequest) {
    if(!isOperating()) {
      InteractiveErrorEvent iee = new InteractiveErrorEventImpl();
      iee.setErrorData("The tool is currently not operating");
      return (InteractiveEvent)iee;
    }
    if(null == interactiveRequest) {
      InteractiveErrorEvent iee = new InteractiveErrorEventImpl();
      iee.setErrorData("InteractiveRequest was null");
      return (InteractiveEvent)iee;
    }
    ActionRequest actionRequest = interactiveRequest.getActionRequest();
    InteractiveEvent ie = null;
    try {
      if (null != actionRequest) {
        setActionRequest(actionRequest);
        if (_state == STATE_STARTED) {
          openTools();
          onStartSession();
          _state = STATE_READY;
        }
        if (_state == STATE_READY) {
          ie = processInteraction(actionRequest);
        } else if (_state == STATE_RUNNING) {
          ie = processInteraction(actionRequest);
        }
        if (_state == STATE_READY) {
          if (_closeTimeout == 0) {
            onEndSession();
            closeTools();
            _state = STATE_STARTED;
          }
        }
      }
      // Disconnection finishes the session with onSessionDone even when the request carried no
      // action. Status starts at 1, so the call always happens.
      if (interactiveRequest.requestDisconnection()) {
        int status = 1;
        status = (
            (status == 1) ?
                _sessionCtr.onSessionDone() : status);
        if (status != 1) {
          throw new SessionException("OnRun stage of session " +
              _sessionCtr.getName() + " did not " +
              "successfully complete. " + _sessionCtr.getLastError());
        }
        reportSuccess(actionRequest);
        if (_state != STATE_STARTED) {
          _state = STATE_READY;
        }
      }
    }
    catch (SessionException se) { 
      handleException(se);
      reportFailure(actionRequest);
      // Tools are closed quietly and the state returns to STARTED so the next request reopens
      // them. start() is attempted, but no new thread is created while the state is still
      // operating.
      finalizeTools();
      if (isOperating()) {
        _state = STATE_STARTED;
      }
      start();
    }
    catch (RuntimeException re) {
      handleException(re);
      reportFailure(actionRequest);
      finalizeTools();
      if (isOperating()) {
        _state = STATE_STARTED;
      }
      start();
    }
    return ie;
  }

  class InteractionMutex {
    protected boolean pausingForInteraction = false;
    protected String id = null;
  }

  public boolean isInteractive() {
    if (null != _sessionCtr) {
      return _sessionCtr.isInteractive();
    }
    return false;
  }

  /**
   * Runs an interactive action.
   * 
   * @param actionRequest the action to be run.
   * @return the event produced by the session, or <code>null</code>
   */
  private InteractiveEvent processInteraction(
      ActionRequest actionRequest)
  throws SessionException {
    _state = STATE_RUNNING;
    InteractiveEvent ie = null;
    if (null != _sessionCtr) {
      ie = _sessionCtr.onSessionInteraction();
    }
    _state = STATE_READY;
    return ie;
  }

  /**
   * The session hook runs first, then each configured tool is notified through the channel.
   */
  private void onDeath() {
    _sessionCtr.onSessionDeath();
    int size = (null != _toolNames) ?  _toolNames.length : 0;
    if (size == 0) {
      handleError("There are no configured tools to close");
    }
    for (int i = 0; i < size; i++) {
      _channel.onDeath(_toolNames[i]);
    }
  }
}

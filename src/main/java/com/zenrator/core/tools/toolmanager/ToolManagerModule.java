/*
 * Declares the operations for managing named tool aliases: creating, updating, removing and
 * unloading them, starting and stopping them, routing action requests to them, sending status and
 * outcome reports, and running lock-guarded interactive sessions. Callers name an alias with a
 * string, and configuration moves in or out either as a Udl or as setting and profile config
 * objects. The interactive methods work as a set: a session is opened with an id, actions are
 * posted under that id, and the session is closed with it.
 */
package com.zenrator.core.tools.toolmanager;

import com.zenrator.puma.tools.config.profileconfig.ToolProfileConfig;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingConfig;
import com.zenrator.puma.tools.interactive.InteractiveEvent;
import com.zenrator.puma.tools.toolactionrequest.ActionRequest;
import com.zenrator.util.udl.Udl;

import java.util.Collection;
import java.util.Vector;

public interface ToolManagerModule
{
  /**
   * The three createAlias overloads take the alias configuration as a raw Udl, as a bare tool
   * setting, or as a full profile config.
   */
  public boolean createAlias(String toolAlias, Udl settingUdl);

  public boolean createAlias(String toolAlias, ToolSettingConfig config);

  public boolean createAlias(String toolAlias, ToolProfileConfig config);

  public Udl getToolProfileConfig(String toolAlias);

  public boolean updateAlias(String toolAlias, ToolProfileConfig config);

  public String getToolByAlias(String toolAlias);

  public Udl getAliasValues(String toolAlias);

  /**
   * In ToolManagerModuleImpl the report methods only announce a state change, while startAlias and
   * stopAlias change it and persist the new state.
   */
  public void reportStartedAlias(String toolAlias);

  public void reportStoppedAlias(String toolAlias);

  public boolean isStarted(String toolAlias);

  public boolean removeAlias(String toolAlias);

  public boolean removeAllAliases();

  public boolean startAlias(String toolAlias);

  public boolean stopAlias(String toolAlias);

  /**
   * Return the aliases associated to this tool name
   *
   * @param toolName
   * @return aliases associated to this tool name
   */
  public Collection<String> getAliasFromTool(String toolName);


  /**
   * Return the aliases associated to this session name
   *
   * @param sessionName
   * @return aliases associated to this session name
   */
  public Collection<String> getAliasFromSession(String sessionName);

  /**
   * In ToolManagerModuleImpl this drops the live controller but keeps the stored setting, unlike
   * removeAlias, which also deletes that setting.
   */
  public boolean unloadAlias(String toolAlias);

  public boolean updateAlias(String toolAlias, Udl settingUdl);

  public void postAction(ActionRequest actionReq);

  public boolean hasAlias(String toolAlias);

  public String[] getAliases();

  public Udl getConfiguration(String toolAlias);

  public boolean handleAction(String actionName);

  public void reportError(String toolAlias,
      String eventInfo,
      String detail,
      String extraneousInfo);

  public void reportWarning(String toolAlias,
      String eventInfo,
      String detail,
      String extraneousInfo);

  public void reportInfo(String toolAlias,
      String eventInfo,
      String extraneousInfo);

  public void reportSuccess(String toolAlias,
      String actionName,
      String actionCmd,
      String paramInfo,
      Vector<String> associationData);

  public void reportFailure(String toolAlias,
      String actionName,
      String actionCmd,
      String paramInfo,
      Vector<String> associationData);

  /**
   * Returns false when the alias is unknown, is not interactive, or cannot be locked for this
   * session id.
   */
  public boolean startInteractiveSession(String toolAlias, String sessionId);
  
  public boolean stopInteractiveSession(String toolAlias, String sessionId);

  /**
   * Failures come back as an error event rather than as an exception.
   */
  public InteractiveEvent postInteractiveAction(String toolAlias,
      String sessionId,
      ActionRequest actionReq);
}

/*
 * Keeps one manager that pairs each tool alias with a live ToolControllerModule, held in a
 * ToolControllerStore, and with a persisted profile, held in a SettingLoader, and keeps the two in
 * step. Construction runs the legacy settings conversion, then builds a controller for each stored
 * alias whose profile has a setting config, and starts it when that setting is flagged as started.
 * startAlias and stopAlias first write the started and running flags back through the setting
 * loader, then drive the controller. An action request goes to every running controller registered
 * for the request's name. Status and outcome reports become alert objects passed to
 * Contego.getInstance().sendToRules.
 */
package com.zenrator.core.tools.toolmanager;

import com.zenrator.core.Contego;
import com.zenrator.core.tools.legacysettings.ConvertToolSettings;
import com.zenrator.core.tools.toolcontroller.InteractiveTool;
import com.zenrator.core.tools.toolcontroller.ToolControllerModule;
import com.zenrator.core.tools.toolcontroller.ToolControllerModuleImpl;
import com.zenrator.core.tools.toolmanager.controllerstore.ToolControllerStore;
import com.zenrator.core.tools.toolmanager.settingloader.SettingLoader;
import com.zenrator.puma.alerts.InternalCommands;
import com.zenrator.puma.alerts.InternalToolOffline;
import com.zenrator.puma.alerts.InternalToolOnline;
import com.zenrator.puma.alerts.InternalWarning;
import com.zenrator.puma.tools.config.binding.AliasValueBinding;
import com.zenrator.puma.tools.config.binding.Binding;
import com.zenrator.puma.tools.config.profileconfig.ToolProfileConfig;
import com.zenrator.puma.tools.config.profileconfig.ToolProfileConfigImpl;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingConfig;
import com.zenrator.puma.tools.interactive.InteractiveErrorEvent;
import com.zenrator.puma.tools.interactive.InteractiveErrorEventImpl;
import com.zenrator.puma.tools.interactive.InteractiveEvent;
import com.zenrator.puma.tools.toolactionrequest.ActionRequest;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class ToolManagerModuleImpl implements ToolManagerModule, CvsVersionInterface
{
  public CvsInfo version() {return VERSION;}
  /**
   * Passed as the source tag to every Log.err call in this class.
   */
  public static final CvsInfo VERSION = new CvsInfo("$Id: ToolManagerModuleImpl.java 23873 2011-03-14 18:40:48Z devuser $");

  /**
   * Holds the live controllers, registered under their alias and under the action names of their
   * setting.
   */
  private ToolControllerStore _controllerStore = null;
  /**
   * Source and sink for persisted profile configs; the start and stop flags are written back
   * through it.
   */
  private SettingLoader _settingLoader = null;

  private static ToolManagerModule _instance = null;

  /**
   * The class lock makes concurrent first calls share a single instance; the private constructor
   * leaves this as the only way to get one.
   */
  public static synchronized ToolManagerModule getInstance ()
  {
    if (null == _instance)
    {
      _instance = new ToolManagerModuleImpl();
    }
    return _instance;
  }

  private ToolManagerModuleImpl ()
  {
    //this is left over from old tool controller configurations that need conversion.
    ConvertToolSettings cts = new ConvertToolSettings();
    cts.convertSettings();


    _controllerStore = new ToolControllerStore();
    _settingLoader = new SettingLoader();
    String[] aliasNames = _settingLoader.getAliasNames();
    // A null result from the loader is treated as zero aliases.
    int size = (null != aliasNames) ? aliasNames.length : 0;
    for (int i = 0; i < size; i++)
    {
      if (null != aliasNames[i])
      {
        // Every listed name is expected to have a profile. A profile with no setting config is
        // skipped and gets no controller.
        ToolProfileConfig tpc = _settingLoader.getToolProfileConfig(aliasNames[i]);
        ToolSettingConfig config = tpc.getToolSettingConfig();
        if (null != config)
        {
          // addAlias also starts the alias when its setting is flagged as started, so aliases that
          // were running are restarted here.
          addAlias(aliasNames[i], config);
        }
      }
    }
  }

  public boolean createAlias (String toolAlias, ToolProfileConfig config)
  {
    boolean retval = false;
    // Both arguments must be non-null before anything is stored. The null checks below are
    // separate, so if both are null two errors are logged and false is returned.
    if ((null != toolAlias) && (null != config))
    {
      _settingLoader.storeSetting(config);
      ToolSettingConfig toolSetting = config.getToolSettingConfig();
      _settingLoader.storeSetting(config);
      retval = addAlias(toolAlias, toolSetting);
    }
    if (null == toolAlias)
    {
      Log.err(VERSION, this.getClass(), "Failed to create alias. Alias value is null");
    }
    if (null == config)
    {
      Log.err(VERSION, this.getClass(), "Failed to create alias. configuration is null");
    }
    return retval;
  }

  /**
   * Returns null when no profile is stored under the name.
   */
  public Udl getToolProfileConfig (String name)
  {
    Udl retval = null;
    ToolProfileConfig config = _settingLoader.getToolProfileConfig(name);
    if (null != config)
    {
      retval = config.toUdl();
    }
    return retval;
  }

  public boolean updateAlias (String name, ToolProfileConfig config)
  {
    // The result of removeAlias is ignored, so the outcome is that of createAlias alone.
    removeAlias(name);
    return createAlias(name, config);
  }
  
  /**
   * Copies the store's alias set into a new array. The result is never null; an empty or null set
   * gives a zero-length array.
   */
  public String[] getAliases ()
  {
    String[] retval = null;

    Set aliases = _controllerStore.getAliases();
    int size = (null != aliases) ? aliases.size() : 0;
    retval = new String[size];
    if (null != aliases)
    {
      Iterator itor = aliases.iterator();
      for (int i = 0; i < size; i++)
      {
        retval[i] = (String) itor.next();
      }
    }
    return retval;
  }

  public boolean createAlias (String toolAlias, Udl settingUdl)
  {
    boolean retval = false;

    if ((null != toolAlias) && (null != settingUdl))
    {
      // The Udl is wrapped as a profile and handled by the profile overload, which also stores it.
      ToolProfileConfig tpConfig = new ToolProfileConfigImpl(settingUdl);
      retval = createAlias(toolAlias, tpConfig);
    }
    else
    {
      Log.err(VERSION, this.getClass(), "Failed to create alias " + toolAlias + ". Setting is null");
    }

    return retval;
  }

  public boolean createAlias (String toolAlias, ToolSettingConfig config)
  {
    boolean retval = false;
    // Only the bare setting is stored here, with no profile binding. Unlike the other overloads, a
    // null argument returns false without logging.
    if ((null != toolAlias) && (null != config))
    {
      _settingLoader.storeSetting(config);
      retval = addAlias(toolAlias, config);
    }
    return retval;
  }

  private boolean addAlias (String toolAlias, ToolSettingConfig config)
  {

    boolean retval = true;

    String[] actionNames = config.getActionNames();
    String configName = config.getName();
    ToolControllerModule toolController;

    // A new controller is built on each call; nothing here checks whether the alias is already
    // registered.
    toolController = new ToolControllerModuleImpl(toolAlias, configName);

    toolController.setToolManagerModule(this);
    // The controller must be in the store before startAlias runs, because startAlias looks it up
    // there by alias.
    _controllerStore.addToolController(toolAlias, actionNames, toolController);
    toolController.setSetting(config);

    // retval stays true unless the setting is flagged as started and starting fails. On failure
    // the error is logged but the controller stays registered.
    if (config.isStarted())
    {
      retval = startAlias(toolAlias);
    }
    if (!retval)
    {
      Log.err(VERSION, this.getClass(), "Failed to load tool settings for alias " + toolAlias + ".");
    }
    return retval;
  }

  /**
   * Always returns true, even when no controller exists. A null alias does nothing.
   */
  public boolean removeAlias (String toolAlias)
  {
    boolean retval = true;
    if (null != toolAlias)
    {
      // The stored setting is removed before the controller is looked up, so it is gone even when
      // no controller is found.
      _settingLoader.removeSetting(toolAlias);
      ToolControllerModule toolController = _controllerStore.removeToolController(toolAlias);
      if (null != toolController)
      {
        // The controller is stopped before it is unloaded.
        toolController.stop();
        toolController.unLoad();
      }
      else
      {
        Log.err(VERSION, this.getClass(), "No tool controller defined for alias " + toolAlias);
      }
    }
    return retval;
  }

  public boolean removeAllAliases ()
  {
    boolean retval = true;
    // Works from a snapshot array, so removing entries never alters a collection that is being
    // iterated here.
    String[] aliases = getAliases();
    int size = (null != aliases) ? aliases.length : 0;
    for (int i = 0; i < size; i++)
    {
      // Once any removal returns false, retval stays false for the rest of the loop.
      retval = removeAlias(aliases[i]) ? retval : false;
    }
    return retval;
  }

  public boolean updateAlias (String toolAlias, Udl settingUdl)
  {
    removeAlias(toolAlias);
    createAlias(toolAlias, settingUdl);

    // Reports true whatever createAlias returned.
    return true;
  }

  public boolean startAlias (String toolAlias)
  {
    boolean retval = false;
    ToolControllerModule toolController = _controllerStore.getToolController(toolAlias);

    // Returns false without side effects when the alias is unknown or its controller is already
    // running.
    if ((null != toolController) && !toolController.isRunning())
    {
      // Only aliases whose controller config name is "WindowsTool" get these extra setting
      // conversions, and they run before the profile is read below.
      if (toolController.getConfigName().equals("WindowsTool"))
      {
        ConvertToolSettings cts = new ConvertToolSettings();
        cts.addUsbAction();
        cts.fixAddRemoveUserGroupActions();
      }

      // The profile is expected to exist for any alias that has a controller.
      ToolProfileConfig tpc = _settingLoader.getToolProfileConfig(toolAlias);
      ToolSettingConfig config = tpc.getToolSettingConfig();
      AliasValueBinding avBinding = tpc.getBinding();

      // The started and running flags are persisted before controller.start, so the stored state
      // reads as started even when start returns false.
      config.setStarted(true);
      avBinding.setRunning(true);
      _settingLoader.storeSetting(tpc);

      retval = toolController.start();
    }
    return retval;
  }
  
  
  /**
   * Stop all alias  using the name of the tool specific
   * 
   * @param toolName
   * @return true if successful
   */
  public boolean stopToolName(String toolName)
  {
    // Only aliases reported as started are stopped. The method returns true whatever each
    // stopAlias returns.
    Collection<String> toolControllers = _controllerStore
        .getAliasByToolName(toolName);
    Iterator<String> itor = toolControllers.iterator();
    while( itor.hasNext() )
    {
      String alias = itor.next();
      if( isStarted(alias) ) stopAlias(alias);
    }
    
    return true;
  }

  /**
   * Stop all aliases using the name of the tool's session
   * 
   * @param toolSession
   * @return true if successful
   */
  public boolean stopToolSession(String toolSession)
  {
    // Same pattern as stopToolName, with aliases chosen by session name.
    Collection<String> toolControllers = _controllerStore
        .getAliasBySessionName(toolSession);
    Iterator<String> itor = toolControllers.iterator();
    while( itor.hasNext() )
    {
      String alias = itor.next();
      if( isStarted(alias) ) stopAlias(alias);
    }
    
    return true;
  }
  
  
  /**
   * Return the aliases associated to this tool name
   * 
   * @param toolName
   * @return aliases associated to this tool name
   */
  public Collection<String> getAliasFromTool(String toolName)
  {
    return _controllerStore.getAliasByToolName( toolName );
  }

  /**
   * Return the aliases associated to this session name
   * 
   * @param sessionName
   * @return aliases associated to this session name
   */
  public Collection<String> getAliasFromSession( String sessionName )
  {
    return _controllerStore.getAliasBySessionName(sessionName);
  }
  
  /**
   * Unlike removeAlias, the stored setting is kept, and false is returned when no controller is
   * registered.
   */
  public boolean unloadAlias (String toolAlias)
  {
    boolean retval = false;

    ToolControllerModule toolController = _controllerStore.removeToolController(toolAlias);
    if (null != toolController)
    {
      toolController.stop();
      toolController.unLoad();
      retval = true;
    }
    else
    {
      Log.err(VERSION, this.getClass(), "No tool controller defined for alias " + toolAlias);
    }

    return retval;
  }

  public void reportStartedAlias (String alias)
  {
    // An unknown alias sends no event. The tool id in the event is the controller's config name.
    ToolControllerModule toolController = _controllerStore.getToolController(alias);
    if (null != toolController)
    {
      String configName = toolController.getConfigName();

      reportStartedAlias(alias, configName);
    }
  }

  private void reportStartedAlias (String alias, String configName)
  {
    // For example, alias "fw1" with config name "WindowsTool" gives "Started fw1 for action tool
    // WindowsTool".
    String evntInfo = "Started " + alias + " for action tool " + configName;

    InternalToolOnline ctOnline = new InternalToolOnline(alias);
    ctOnline.setToolID(configName);
    ctOnline.setToolAlias(alias);
    ctOnline.setSeverity(new Integer(2));
    ctOnline.setProviderSID("Action tool online");
    ctOnline.setDetectionTime(new Timestamp(System.currentTimeMillis()));
    ctOnline.setEventInfo(evntInfo);

    Contego.getInstance().sendToRules(ctOnline);

  }

  public boolean stopAlias (String toolAlias)
  {
    boolean retval = false;
    ToolControllerModule toolController = _controllerStore.getToolController(toolAlias);

    // Whenever a controller exists, the flags are persisted as stopped, even if it was not
    // running. True is returned only when a running controller's stop succeeds.
    if (null != toolController)
    {
      ToolProfileConfig tpc = _settingLoader.getToolProfileConfig(toolAlias);
      ToolSettingConfig config = tpc.getToolSettingConfig();
      AliasValueBinding avBinding = tpc.getBinding();

      config.setStarted(false);
      avBinding.setRunning(false);
      _settingLoader.storeSetting(tpc);

      if (toolController.isRunning())
      {
        retval = toolController.stop();
      }
    }
    return retval;
  }

  public void reportStoppedAlias (String alias)
  {
    // Mirrors reportStartedAlias with an offline event.
    ToolControllerModule toolController = _controllerStore.getToolController(alias);
    if (null != toolController)
    {
      String configName = toolController.getConfigName();
      reportStoppedAlias(alias, configName);
    }
  }

  private void reportStoppedAlias (String alias, String configName)
  {
    String evntInfo = "Stopped " + alias + " for action tool " + configName;

    InternalToolOffline ctOffline = new InternalToolOffline(alias);
    ctOffline.setToolID(configName);
    ctOffline.setToolAlias(alias);
    ctOffline.setSeverity(new Integer(2));
    ctOffline.setProviderSID("Action tool offline");
    ctOffline.setDetectionTime(new Timestamp(System.currentTimeMillis()));
    ctOffline.setEventInfo(evntInfo);
    Contego.getInstance().sendToRules(ctOffline);

  }

  public void postAction (ActionRequest actionReq)
  {
    String action = actionReq.getName();

    // Controllers are found by the request's name. Null entries and controllers that are not
    // running are skipped.
    ToolControllerModule[] controllers = _controllerStore.getToolControllers(action);
    int size = (null != controllers) ? controllers.length : 0;
    for (int i = 0; i < size; i++)
    {
      ToolControllerModule tcm = controllers[i];
      if ((null != tcm) && tcm.isRunning())
      {
        tcm.postAction(actionReq);
      }
    }
  }

  public InteractiveEvent postInteractiveAction (String alias, String id,
      ActionRequest actionRequest)
  {
    // Errors are returned as an InteractiveErrorEventImpl rather than thrown.
    InteractiveTool it = _controllerStore.getInteractiveTool(alias);
    InteractiveErrorEvent iee;

    if (it == null)
    {
      iee = new InteractiveErrorEventImpl();
      iee.setErrorData("Alias does not exist: '" + alias + "'");
      return (InteractiveEvent) iee;
    }

    // The action is posted only when this id matches the lock taken in startInteractiveSession.
    if (!it.verifyLock(id))
    {
      iee = new InteractiveErrorEventImpl();
      iee.setErrorData("Unable to verify lock for id: " + id + "  on alias :" + alias);
      return (InteractiveEvent) iee;
    }
    return it.postInteractiveAction(actionRequest);
  }


  /**
   * Fails when the alias is unknown, not interactive, or already locked in a way
   * lockForInteraction refuses.
   */
  public boolean startInteractiveSession(String alias, String id)
  {
    InteractiveTool it = _controllerStore.getInteractiveTool(alias);
    if(it == null)return false;
    if(!it.isInteractive())return false;
    if(!it.lockForInteraction(id))return false;
    return true; 
  }
  
  public boolean stopInteractiveSession(String alias, String id)
  {
    InteractiveTool it = _controllerStore.getInteractiveTool(alias);
    // Same precondition checks as startInteractiveSession, then the lock held for this id is
    // released.
    if(it == null || !it.isInteractive())
    {
      return false;
    }
    
    if(!it.unlockForInteraction(id))return false;
    
    return true;
  }

  /**
   * Returns the same Udl form as getToolProfileConfig, or null when no profile is stored.
   */
  public Udl getConfiguration (String toolAlias)
  {
    Udl retval = null;
    ToolProfileConfig tpConfig =
        _settingLoader.getToolProfileConfig(toolAlias);

    if (null != tpConfig)
    {
      retval = tpConfig.toUdl();
    }

    return retval;
  }

  /**
   * Checks only the live controller store, not the stored settings.
   */
  public boolean hasAlias (String toolAlias)
  {
    return _controllerStore.hasAlias(toolAlias);
  }

  public boolean handleAction (String actionName)
  {
    return _controllerStore.handleAction(actionName);
  }

  public void reportError (String toolAlias,
      String eventInfo,
      String detail,
      String extraneousInfo)
  {

    // The fully qualified name avoids a clash with java.lang.InternalError. The alias goes both to
    // the constructor and to setToolAlias.
    com.zenrator.puma.alerts.InternalError cError =
        new com.zenrator.puma.alerts.InternalError(toolAlias);

    cError.setEventInfo(eventInfo);
    cError.setDetail(detail);
    cError.setExtraneousInfo(extraneousInfo);
    cError.setToolAlias(toolAlias);

    Contego.getInstance().sendToRules(cError);

  }

  public void reportWarning (String toolAlias,
      String eventInfo,
      String detail,
      String extraneousInfo)
  {
    InternalWarning cWarning = new InternalWarning(toolAlias);

    cWarning.setEventInfo(eventInfo);
    cWarning.setDetail(detail);
    cWarning.setExtraneousInfo(extraneousInfo);
    cWarning.setToolAlias(toolAlias);

    Contego.getInstance().sendToRules(cWarning);
  }

  public void reportInfo (String toolAlias,
      String eventInfo,
      String extraneousInfo)
  {
    InternalCommands cCommand = new InternalCommands(toolAlias);

    cCommand.setEventInfo(eventInfo);
    cCommand.setExtraneousInfo(extraneousInfo);
    cCommand.setToolAlias(toolAlias);

    Contego.getInstance().sendToRules(cCommand);
  }

  /**
   * The event text is built from actionName, so "Block" gives "Successfully Completed Block
   * Action". actionCmd is stored as the inference rule and paramInfo as the extraneous info.
   */
  public void reportSuccess (String toolAlias,
      String actionName,
      String actionCmd,
      String paramInfo,
      Vector<String> associationData)
  {
    InternalCommands cCommand = new InternalCommands(toolAlias);

    cCommand.setEventInfo("Successfully Completed " + actionName + " Action");
    cCommand.setExtraneousInfo(paramInfo);
    cCommand.setToolAlias(toolAlias);
    cCommand.setInferenceRule(actionCmd);
    cCommand.setAssociation(associationData);

    Contego.getInstance().sendToRules(cCommand);

  }

  /**
   * Same fields as reportSuccess, with failure wording in the event info.
   */
  public void reportFailure (String toolAlias,
      String actionName,
      String actionCmd,
      String paramInfo,
      Vector<String> associationData)
  {
    InternalCommands cCommand = new InternalCommands(toolAlias);

    cCommand.setEventInfo("Failed to Complete " + actionName + " Action");
    cCommand.setExtraneousInfo(paramInfo);
    cCommand.setToolAlias(toolAlias);
    cCommand.setInferenceRule(actionCmd);
    cCommand.setAssociation(associationData);

    Contego.getInstance().sendToRules(cCommand);
  }

  public String module()
  {
    return "Tool Controller Manager Module";
  }

  public String getToolByAlias (String toolAlias)
  {
    String retval = null;
    // The stored profile is round-tripped through Udl into a new ToolProfileConfigImpl to read its
    // binding.
    if (hasAlias(toolAlias))
    {
      Udl udl = getToolProfileConfig(toolAlias);
      ToolProfileConfig tpConfig = new ToolProfileConfigImpl(udl);
      Binding binding = tpConfig.getBinding();
      if (null != binding)
      {
        // String concatenation turns a null setting reference into the text "null" rather than a
        // null result.
        retval = new String(binding.getToolSettingRef() + "");
      }
      else
      {
        Log.err(VERSION,
            this.getClass(),
            "Malformed or missing Alias Value Binding structure element: " + toolAlias);
      }
    }
    return retval;
  }

  public Udl getAliasValues (String toolAlias)
  {
    Udl retval = null;
    if (hasAlias(toolAlias))
    {
      // Same lookup as getToolByAlias, but it returns the whole binding as a Udl.
      Udl udl = getToolProfileConfig(toolAlias);
      ToolProfileConfig tpConfig = new ToolProfileConfigImpl(udl);
      Binding binding = tpConfig.getBinding();
      if (null != binding)
      {
        retval = binding.toUdl();
      }
      else
      {
        Log.err(VERSION,
            this.getClass(),
            "Malformed or missing Alias Value Binding structure element: " + toolAlias);
      }
    }
    return retval;
  }

  /**
   * Answers from the live controller store, not from the persisted started flag.
   */
  public boolean isStarted (String toolAlias)
  {
    return _controllerStore.isStarted(toolAlias);
  }
}

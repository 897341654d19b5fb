/*
 * Converts a tool setting template to and from a UDL tree: a root element with a name attribute,
 * an ActionList of actions, a Session element and a ToolList of tools. The UDL constructor hands
 * each child element to the matching template class, which parses its own attributes and children;
 * toUdl walks the same objects back through their toUdl methods. Actions are kept in a list held
 * here, while the session and tools go through the inherited setters. Writing casts stored tools
 * to SettingTemplateTool and actions to SettingTemplateAction without checking.
 */
package com.zenrator.puma.tools.config.toolsettingtemplate;

import com.zenrator.puma.tools.config.settingconfig.SettingConfigImpl;
import com.zenrator.util.udl.Udl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ToolSettingTemplateImpl extends SettingConfigImpl implements ToolSettingTemplate {  
      
        /*-------------------  INITIALIZE SECTION - Constructors and Initialization Methods  ---------------------*/

   
    /**
    * Default Constructor - Initializes member variables
    */
    public ToolSettingTemplateImpl() {
        // Starts with an empty tool list and an empty session, so later getters and toUdl find
        // both in place.
        super();
        SettingTemplateToolList toolSettingList = new SettingTemplateToolList();
        setToolSettingToolList(toolSettingList);

        // Create an instance of the Session
        SettingTemplateSession session = new SettingTemplateSession();
        setSessionConfig(session);
       
    }

  /**
    * Constructor - Sets the name of the tool setting.
    * @param sName The name of the tool setting.
    */
    public ToolSettingTemplateImpl(String sName) {

        // Only the name is set here; no tool list or session is created, and the action list stays
        // null until addTemplateAction runs.
        setName(sName);

    }
    

  /**
    * Constructor - Sets the member variables from UDL info.
    * @param udl UDL that defines the tool setting.
    */
    public ToolSettingTemplateImpl(Udl udl) {
  
        // Get name of setting
        //      attribute
        Udl attrib = udl.getAttribute(ToolSettingTemplate.UDL_NAME_ATTRIB);

        if (null != attrib)
            setName(attrib.getDataAsString());
        
        // udl must not be null, because getAttribute is called on it directly above.
        Udl udlActionList = udl.getElementByName(ToolSettingTemplate.TOOL_SETTING_ACTION.UDL_ACTION_LIST);
        // The field initializer to null runs before this body, so this assignment stands; a
        // missing ActionList element yields an empty list.
        _actionList = getActionsList(udlActionList);
                
        // Get Session Configuration
        //      Elements
        Udl udlSession = udl.getElementByName(TOOL_SETTING_SESSION.UDL_SESSION);
        // A missing Session element gives a null udlSession, and that constructor then skips every
        // field, so an empty session is still stored.
        SettingTemplateSession session = new SettingTemplateSession(udlSession);
        setSessionConfig(session);

        
        // Get Tool List Configuration
        //      Element
        Udl udlToolList = udl.getElementByName(TOOL_SETTING_TOOLIST.UDL_TOOL_LIST);
        // Tools are replaced only when a ToolList element exists; otherwise none are set from the
        // UDL.
        addToolListFromUdl(udlToolList);
        
    }


     /*-------------------  MODIFIER SECTION - methods which modify attributes    ---------------------*/


     public void addToolConfig(SettingTemplateTool toolConfig) {
        super.addToolConfig(toolConfig);
    }

    public void setSessionConfig(SettingTemplateSession sessionConfig) {
        super.setSessionConfig(sessionConfig);
    }

    private void addToolListFromUdl(Udl udl) {
        if (null != udl) {
            SettingTemplateToolList toolList = new SettingTemplateToolList(udl);
            setToolSettingToolList(toolList);
        }
    }


    public void setToolSettingToolList(SettingTemplateToolList toolList) {
        super.setSettingToolList(toolList);
    }

    /**
     * Throws ClassCastException if a session of another SettingSession type was stored through the
     * inherited setter.
     */
    public SettingTemplateSession getTemplateSession() {
        return (SettingTemplateSession)getSessionConfig();
    }

    public void setTemplateSession(SettingTemplateSession session) {
        setSessionConfig(session);
    }


    public Udl toUdl() {

        Udl retval = new Udl(ToolSettingTemplate.UDL_CONFIG_NAME);

        // Set Name
        //      attribute
        retval.addAttribute(ToolSettingTemplate.UDL_NAME_ATTRIB, getName());

         //  Add the Actions List to the template
        addActionsUdl (retval);

        // Set Session Config
        //          element
        SettingTemplateSession session = (SettingTemplateSession)getSessionConfig();

        Udl udlSession;
        // Each child element is written only when it has content: the session when not null, the
        // action and tool lists only when non-empty.
        if (null != session) {
            udlSession = session.toUdl();
            retval.addElement(udlSession);
        }
            addToolListUdl(retval);

        return retval;
    }


    /*------------------------
    List Manipulation Methods
    -------------------------*/
   
    public List getActionList() {
        return _actionList;
    }
    
    public List getToolSettingTools() {
        return super.getSettingTools();
    }

    /**
     * The result is never null, even when the element is missing or has no children.
     */
    private List getActionsList(Udl udlActionList) {
        List retval = new ArrayList();

        if (null != udlActionList) {
        Enumeration actionsEnum = udlActionList.getElements();

        while (actionsEnum.hasMoreElements()) {
            SettingTemplateAction action = new SettingTemplateAction((Udl)actionsEnum.nextElement());
            retval = add(action, retval);
        }
        }
            return retval;
    }

    private void addActionsUdl(Udl result) {
        Udl udlActionList = new Udl(ToolSettingTemplate.TOOL_SETTING_ACTION.UDL_ACTION_LIST);

        // A null list counts as size 0, so no empty ActionList element is written; an object in
        // the list that is not a SettingTemplateAction throws ClassCastException.
        int size = (null != _actionList)? _actionList.size() : 0;
        
        if (size > 0) {

        for (int i = 0; i < size; i++) {
            SettingTemplateAction action = (SettingTemplateAction)_actionList.get(i);

            udlActionList.addElement(action.toUdl());

        }
            result.addElement(udlActionList);
        }
    }
    
      private void addToolListUdl(Udl result) {
        // Tools are written in the order getToolNames returns, each looked up again by its name.
        String[] toolNames = getToolNames();
        int size = (null != toolNames)? toolNames.length : 0;

        if (size > 0) {
            Udl udlToolList = new Udl(TOOL_SETTING_TOOLIST.UDL_TOOL_LIST);

            // Build the timeout attribute
            //  attrib
            udlToolList.addAttribute(TOOL_SETTING_TOOLIST.UDL_TOOL_CLOSE_TIMEOUT, getCloseTimeout());

            for (int i = 0; i < size; i++) {
                // Each stored tool must be a SettingTemplateTool, or this cast fails.
                SettingTemplateTool tool = (SettingTemplateTool)getToolConfig(toolNames[i]);

                Udl toolUdl = tool.toUdl();

                udlToolList.addElement(toolUdl);
                
            }
                result.addElement(udlToolList);
            
        }
    }

    public void addTemplateAction(SettingTemplateAction action) {
          // Creates the list on first use, which covers objects built by the name-only or default
          // constructor.
          _actionList = (null == _actionList)? new ArrayList(): _actionList;
          _actionList.add(action);
    }

    public void addTemplateTool(SettingTemplateTool templateTool) {
             super.addToolConfig(templateTool);
    }
    
    /**
     * Returns the list it was given, or a new one when target is null, so callers must keep the
     * returned reference.
     */
    private List add(Object element, List target) {

        if (null == target) {
            target = new ArrayList();
        }

        target.add(element);

        return target;
    }

    // List contains SettingTemplateAction objects
    private List _actionList = null;
}

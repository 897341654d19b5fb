package com.zenrator.core.tools.toolsetting;

import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.core.tools.toolsetting.cache.SettingCache;
import com.zenrator.core.tools.toolsetting.cache.SettingCacheImpl;
import com.zenrator.core.tools.toolsetting.operator.SettingOperator;
import com.zenrator.core.tools.toolsetting.settingloader.SettingLoader;
import com.zenrator.puma.tools.config.binding.AliasValueBinding;
import com.zenrator.puma.tools.config.binding.Binding;
import com.zenrator.puma.tools.config.binding.BindingElement;
import com.zenrator.puma.tools.config.binding.DefaultValueBinding;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingConfig;
import com.zenrator.puma.tools.config.toolsettingtemplate.ToolSettingTemplateImpl;
import com.zenrator.puma.tools.config.uilayoutconfig.UILayoutConfig;
import com.zenrator.puma.tools.config.uilayoutconfig.UILayoutConfigImpl;
import com.zenrator.puma.tools.config.uilayouttemplate.UILayoutTemplate;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This is the implementation of the IF to the Settings Module. This
 * either delegates or is implemented by the concrete 
 * implementations.
 */
public class ToolSettingModuleImpl implements ToolSettingModule, CvsVersionInterface
{
   /**
    * cvs Info
    */
   public static final CvsInfo VERSION = new CvsInfo("$Id: ToolSettingModuleImpl.java 23873 2011-03-14 18:40:48Z devuser $");

   public CvsInfo version()
   {
       return VERSION;
   }
   /**
    * responsible for file operations and the parsing of
    * the xml files.
    */
   private SettingLoader _settingLoader = null;
   
   /**
    * responsible for all the getter/setter functionality on the
    * tool settings
    */
   private SettingOperator _settingOperator = null;
   
   
   /**
    * responsible for axillary caching of the settings. Lookup of
    * the actual Settings boils down to the SettingsLoader.
    */
   private SettingCache _settingCache = null;
   
   
   
   private static String _newLocation = null;
   
   private static String _baseLocation = null;
   
   
   private static ToolSettingModule _instance = null;
   
   
   /**
    * get the Instance of this class
    */
   public static ToolSettingModule getInstance()
   {
       // The instance is created on the first call only. Later calls reuse it and never read the
       // ConfigDir property again.
       if(null == _instance)
       {
           // get location of absolute path
           _newLocation = new File(ContegoCorePropertyMap.getInstance().puma().
                                                 getProperty("ConfigDir")).
                                                 getAbsolutePath();
           // look for "last index of '\\' or '/' or none
           // to splie off rigth part of path
           int index = _newLocation.lastIndexOf("\\");
           // Keeps whichever separator occurs last, so both Windows and Unix style paths split
           // correctly; index stays -1 when neither is present.
           index = _newLocation.lastIndexOf("/") > index ? 
                                     _newLocation.lastIndexOf("/") : index;
	       // Cuts the last path segment off, keeping the trailing separator. For "/opt/app/conf"
	       // the index is 8 and the base becomes "/opt/app/". If the path ends in a separator,
	       // index + 1 equals the length and the base location is left unchanged.
	       if( (index + 1) < _newLocation.length())
				_baseLocation = _newLocation.substring(0,index + 1);
           
           // The constructor reads _baseLocation and _newLocation, so both must be assigned before
           // this line runs.
           _instance = new ToolSettingModuleImpl();
           
       }
       return _instance;
   }
   
   
   /**
     * hidden default ctor
     */
   private ToolSettingModuleImpl()
   {
       _settingCache = new SettingCacheImpl();
       // The loader is given both the parent directory and the absolute configuration directory
       // that getInstance computed.
       _settingLoader = new SettingLoader(_baseLocation,_newLocation);
       _settingOperator = new SettingOperator();
       

       // get the default bindng names from the settingLoader
       String[] defNames = _settingLoader.getDefaultBindingNames();
       
       // A null array from the loader is treated the same as an empty one, and no templates are
       // cached.
       for(int i=0; null != defNames && i < defNames.length; i++)
       {
            // get the default binding structure for this default name
            Binding binding = _settingLoader.getDefaultValueBinding(defNames[i]);
            UILayoutTemplate uitemp = null;
            if(null != binding)
            {
                //get the name of the UI template from the binding and then the UITemplate itself
                uitemp = _settingLoader.getUILayoutTemplate(binding.getUISettingRef());
                if(null == uitemp)
                {
                    // if we did not get a ui template then an problem
                    // occurred. At this point we have no valid value of
                    // whih to set the ui tamplate therefore nothing can be done
                    // beside logging an error.
                    Log.err(VERSION,getClass(),
                            "Malformed 'UI Layout Template' for structure for " + 
                            binding.getUISettingRef());
                }
            }
            else
            {
                Log.err(VERSION,getClass(),
                               "Malformed default binding structure for " + 
                               defNames[i]);
            }
            // A template is cached only when both the default binding and its UI layout template
            // resolve. Any other name is logged and skipped, so getAvailableTemplates lists only
            // tools that have a usable UI default.
            if(null != uitemp)
            {
                //get need paramters of the UI template and add a entry
                // for the default bindingname in the _settingCache.
                _settingCache.addToolTemplate(defNames[i],
                                              uitemp.getName(),
                                              uitemp.getUIType(),
                                              uitemp.getUIName());
            }
       }
       // get alias binding names
       String[] aliasNames = _settingLoader.getAliasBindingNames();
       // loop through alias binding structure
       for(int i=0; null != aliasNames && i < aliasNames.length; i++)
       {
            // Each alias binding from the loader is cast to AliasValueBinding below to read its
            // alias name.
            Binding binding = _settingLoader.getAliasValueBinding(aliasNames[i]);
            if(null != binding)
            {
                String alias = ((AliasValueBinding)binding).getAlias();
                String name = binding.getName();
                String template = binding.getToolSettingRef();
                String ui = binding.getUISettingRef();
                UILayoutTemplate uitemp = _settingLoader.getUILayoutTemplate(ui);
                // The alias is cached only when the alias name and the UI reference are both
                // non-empty and the UI template resolves. In every other case the alias is logged
                // and left out of the cache.
                if(validateNameParameter(alias,"Malformed alias name") && 
                   validateNameParameter(ui,"Malformed UI Layout Template name"))
                {
                    if(null != uitemp)
                    {
                        // The cache entry takes the tool setting template name from the binding
                        // but the UI type from the resolved layout template.
                        _settingCache.addAlias(alias,
                                               name,
                                               template,
                                               uitemp.getUIType());
                    }
                    else
                    {
                        Log.err(VERSION,getClass(),
                                "Malformed UI Layout Template structure for " + 
                                ui);
                    }
                }
            }
            else
            {    
                Log.err(VERSION,getClass(),
                               "Malformed alias binding structure for " + 
                               aliasNames[i]);
            }
       }      
   }
   
   
   /**
    * get the names of the available valid tools. Every tool that 
    * has a valid default binding for a UI is returned.
    * 
    * @return the a String array which contains all the names of the
    *          valid Tools.
    */
   public String[] getAvailableTemplates()
   {
       return _settingCache.getTemplateNames();
   }
   
  
  
   /**
    * Get the tool Settings (from default structure) for a named Tool using the 
    * default binding. If the toolname is undefined or has no valid 
    * value >null< is returned. If every thing is OK This method will perform lookups of
    * the UI definitions and merge the data deliverying a 
    * UI Layout Config which can be used to generate a 
    * UI with current default settings.
    * 
    * @param name = the name of the default binding of the tool
    *
    * @return the Udl representation of this tool setttings or null if an 
    *         error occured.
    */
   public Udl getDefaultUILayoutConfig(String name)
   {
       Udl retval = null;
       if(validateNameParameter(name,"Get UI Layout Config from default failed"))
       {
           Binding binding = null;
           String uiName = null;
           UILayoutTemplate uiTemplate = null;
           UILayoutConfig uiConfig = null;
           
           binding = _settingLoader.getDefaultValueBinding(name);
           
           if(null != binding)
           {
                uiName = binding.getUISettingRef();
                if(validateNameParameter(uiName,"Get UI Layout Config from default failed"))
                {
                    uiTemplate = _settingLoader.getUILayoutTemplate(uiName);
                    if(null != uiTemplate)
                    {
                        uiConfig = _settingOperator.getUILayoutConfig(
                                                                       uiTemplate,
                                                                       binding
                                                                      );
                        if(null != uiConfig)
                        {
                            retval = uiConfig.toUdl();
                        }
                        else
                        {
                            Log.err(VERSION,getClass(),
                                    "Malformed UI Layout Config structure."  +
                                    " Get UI Layout Config from default failed"
                                    );
                        }
                    }
                    else
                    {
                        Log.err(VERSION,getClass(),
                                "Malformed UI Template Config structure."  +
                                " Get UI Layout Config from default failed"
                                );
                    }
                }
           }
           else
           {
               Log.err(VERSION,getClass(),
                       "Malformed Default value binding structure for " + 
                       name + 
                       ". Get UI Layout Config from default failed"
                      );
           }
       }
       return retval;
   }
   
   
    
   
   /**
    * Get the tool Settings (from alias default structure) If the alias is 
    * undefined or has no valid value >null< is returned. If every thing is OK
    * This method will perform lookups of the Tool Settings and UI definitions 
    * and merge the data deliverying a display which can be used to generate a 
    * UI with current settings.
    *
    * @param alias = a alias name to a valid Tool Settings 
    *
    * @return the Udl representation of this tool setttings or null if an 
    *         error occured.
    */
   
   public Udl getAliasUILayoutConfig(String alias)
   {
       Udl retval = null;
       if(validateNameParameter(alias,"Get UI Layout Config from alias failed"))
       {
           Binding binding = null;
           String uiName = null;
           UILayoutConfig uiConfig = null;
           UILayoutTemplate uiTemplate = null;
           binding = _settingLoader.getAliasValueBinding(alias);
           if(null != binding)
           {
                uiName = binding.getUISettingRef();
                if(validateNameParameter(uiName,"UI reference Get UI Layout Config from alias failed"))
                {
                    uiTemplate = _settingLoader.getUILayoutTemplate(uiName);
                    if(null != uiTemplate)
                    {
                        uiConfig = _settingOperator.getUILayoutConfig(
                                                                       uiTemplate,
                                                                       binding
                                                                     );
                        if(null != uiConfig)
                        {
                            retval = uiConfig.toUdl();
                        }
                        else
                        {
                            Log.err(VERSION,getClass(),
                                    "Malformed Tool Config structure"  +
                                    "for alias " + alias  + 
                                    ". Get UI Layout Config from alias failed"
                                    );
                        }
                    }
                    else
                    {
                        Log.err(VERSION,getClass(),
                                "Malformed UI Layout Template structure" +
                                "for alias " + alias  + 
                                ". Get UI Layout Config from alias failed"
                                );
                    }
                }
           }
           else
           {
               // no binding found log message
               Log.err(VERSION,getClass(),
                       "No alias value binding defined for alias " + 
                                       alias + ". Get UI Layout Config from alias failed"
                      );
           }
       }
       return retval;
   }
   
   
   /**
    * sets the values of the UI Layout Config of a certain Tool. The
    * default UI Layout Config of the tool is taken, its values section
    * is replaced by the given values and the result is set for the alias.
    * 
    * @param alias = the Name of the Tool in whose binding the setting 
    *                should be changed
    * @param toolId = the name of the default binding of the tool
    * @param toolValue = the new Value of the desired settings in the gui
    * 
    * @return the alias value binding or < null > if an error occured
    */
   public AliasValueBinding setUILayoutConfig(String alias, String toolId, Udl toolValue)
   {
        // Builds the result from the tool's default layout, so only the values part comes from the
        // caller.
        Udl uiTool = getDefaultUILayoutConfig(toolId);
        if(null == uiTool)
        {
            return null;
        }
        
        // rip out the values section
        Iterator<Udl> itr = uiTool.elements().iterator();
        // Removes every element named "Values", not just the first, before the new values are
        // added. Doing it in this order keeps the new element from being removed as well.
        while(itr.hasNext())
        {
            if(itr.next().getName().equals("Values"))
            {
                itr.remove();
            }
        }
        
        // add the new ones
        uiTool.addElement(toolValue);
        
        // set the bindings
        return setUILayoutConfig(alias, uiTool);
   }
   
   /**
    * set the UI Layout alias config (UiLayout, values and default value (if necessary)
    * @param alias - the alias to use
    * @param uiTool - a Udl reprisentation the Ui Layout Config
    * @return - the element if successfull and null 
    *         otherwise
    */
   public AliasValueBinding setUILayoutConfig(String alias, Udl uiTool)
   {
       boolean retval = false;
       boolean running = false;
       String bindingName = null;
       DefaultValueBinding defBinding = null;
       // The UI name stored in the layout config is what links it back to a default binding
       // through the cache.
       UILayoutConfig layoutConfig = new UILayoutConfigImpl(uiTool);
       String uiConfigName = layoutConfig.getName();
       // get the bindign 
       if(null == layoutConfig)
       {
            Log.err(VERSION,getClass(),
                    "Malformed UI Layout Config structure for alias "  +
                    alias + 
                    ". Set UI Layout Config failed");
        }
       else
       {
           if(validateNameParameter(uiConfigName,"Set UI Layout Config failed"))
           {
                // Finds the default binding name that was registered for this UI name when the
                // cache was filled in the constructor.
                bindingName = _settingCache.getBindingNameFromUI(uiConfigName);
           }
           else 
            {
                Log.err(VERSION,getClass(),
                        "Undefined UI Layout Config binding name for ui name " + 
                         uiConfigName + 
                        ". Set UI Layout Config failed");
            }
        }
        // If no binding name was found, defBinding stays null, the cache is not updated, and the
        // operator is still called with a null default binding.
        if(validateNameParameter(bindingName,"Malformed UI default binding name. Set UI Layout Config failed"))
        {
            defBinding = _settingLoader.getDefaultValueBinding(bindingName);
        }
        else 
        {
            Log.err(VERSION,getClass(),
                    "Malformed default binding structure for " + 
                     bindingName + 
                    ". Set UI Layout Config failed");
            
        }
        if(null != defBinding)
        {
            // we got valid values fpr the new alias so write
            // them to the cache
            String name = defBinding.getName();
            String template = defBinding.getToolSettingRef();
            UILayoutTemplate uitemp = _settingLoader.getUILayoutTemplate(defBinding.getUISettingRef());
            if(null != uitemp)
            {
                // Registers or overwrites the alias in the cache, taking its name and template
                // from the default binding and the UI type from that binding's layout template.
                _settingCache.addAlias(alias,
                name,
                template,
                uitemp.getUIType()
                );
            }
            else
            {
                Log.err(VERSION,getClass(),
                        "Malformed UI Layout Template structure for " + 
                        alias + 
                        ". Set UI Layout Config failed");
            }
            
        }
        // create a value binding
        AliasValueBinding aliasBinding = _settingOperator.getAliasValueBinding(alias, layoutConfig, defBinding);
        
        if(null != aliasBinding)
        {
            // A binding created here always starts as not running, because running is never set to
            // true in this method.
            aliasBinding.setRunning(running); 
            retval = true;
        }
        else
        {
            Log.err(VERSION,getClass(),
                    "Malformed Alias Value Binding structure for " + 
                    alias + 
                    ". Set UI Layout Config failed");
        }
       // Callers get the binding itself or null. The boolean retval is set but not returned.
       return aliasBinding;
   }
   
   /**
    * get the tool settings for a certain alias. This is done by 
    * interpreting the ToolSetting by using the Template in the 
    * Alias and getting the values out of the ValueBinding in this
    * alias
    * @param aliasBinding - the alias value binding to be used
    * @return - the ToolSettingConfig if successfull, null otherwise
    */
   public ToolSettingConfig getToolSettingConfig(AliasValueBinding aliasBinding)
   {
       ToolSettingConfig retval = null;
       // The template reference and the alias both come from the binding the caller passed in.
       // Nothing is looked up by alias name here.
       String templateName = aliasBinding.getToolSettingRef();
       String alias = aliasBinding.getAlias();
       ToolSettingTemplateImpl toolTemplate = _settingLoader.getToolSettingTemplate(templateName);
       
       if(null == toolTemplate)
       {
            Log.err(VERSION,getClass(),
                "Malformed Tool Setting Template structure for " + 
                alias + 
                ". Get Tool Setting Configuraion failed");
       }
       else
       {
            // Merges the loaded template with the values held in the alias binding.
            ToolSettingConfig tsc = _settingOperator.getToolSettingConfig(toolTemplate,
                                                              aliasBinding);
            if(null == tsc)
            {
               Log.err(VERSION,getClass(),
                "Malformed Tool Setting Config structure for " + 
                alias + 
                ". Get Tool Setting Configuraion failed");
            }
            else
            {
                retval = tsc;
            }
       }
       return retval;
   }
   
   
   /**
    * get the tool settings for a certain alias. This is done by 
    * interpreting the ToolSetting by using the Template in the 
    * Alias and getting the values out of the ValueBinding in this
    * alias
    * @param alias - the name of the alias to be used
    * @return - the UDL of the tool settings if successfull, null otherwise
    */
   public Udl getToolSettingConfig(String alias)
   {
       Udl retval = null;
       // The alias name is appended to the error text, so an invalid name shows up in the log
       // message.
       if(validateNameParameter(alias,"Get Tool Setting Configuraion for alias " +
                alias + 
                " failed"))
       {
            AliasValueBinding aliasBinding = _settingLoader.getAliasValueBinding(alias);
            if(null == aliasBinding)
            {
                Log.err(VERSION,getClass(),
                "Malformed alias binding structure for " + 
                alias + 
                ". Get Tool Setting Configuraion failed");
            }
            else
            {
                String templateName = aliasBinding.getToolSettingRef();
                ToolSettingTemplateImpl toolTemplate = 
                                _settingLoader.getToolSettingTemplate(templateName);
                if(null == toolTemplate)
                {
                    Log.err(VERSION,getClass(),
                            "Malformed Tool Setting Template structure for " + 
                            alias + 
                            ". Get Tool Setting Configuraion failed");
                }
                else
                {
                    ToolSettingConfig tsc = 
                             _settingOperator.getToolSettingConfig(toolTemplate,
                                                                                    aliasBinding);
                    if(null == tsc)
                    {
                        Log.err(VERSION,getClass(),
                        "Malformed Tool Setting Config structure for " + 
                        alias + 
                        ". Get Tool Setting Configuraion failed");
                    }
                    else
                    {
                        // Only a complete result is converted to Udl. Each failed lookup logs its
                        // own error and returns null.
                        retval = tsc.toUdl();
                    }
                }
            }
        }
        return retval;
   }
   
   
   /**
    * see if there is an alias through this
    * interface. This will ask the setting cache
    * if there is an alias value for 
    * this alias
    * @param alias - the alias to search for
    * @return - true if there is an alias, 
    *           false otherwise
    */
   public boolean containsAlias(String alias)
   {
       // Answers from the cache only. An alias that the loader knows about but that was rejected
       // while the cache was filled reports false.
       return _settingCache.containsAlias(alias);
   }
   
   
   /**
    * Sets the running state of an alias and stores its alias value
    * binding.
    * 
    * @param alias the Name of the Tool in whose binding the setting 
    *                should be changed,
    * @param value the new running state of the alias
    * @return true if no alias binding was found for the alias,
    *         false otherwise
    */
   public boolean setAliasRunning(String alias, boolean value)
   {
       boolean retval = false;
       // An invalid name returns false, the same result as a successful update.
       if(validateNameParameter(alias,"Set running state to alias failed"))
       {
            AliasValueBinding avb = _settingLoader.getAliasValueBinding(alias);
            if(null != avb)
            {
                //set the value an persist in binding
                avb.setRunning(value);
                // The new state is persisted through the loader as well as set on the binding, so
                // it outlasts this call.
                _settingLoader.storeAliasValueBindig(avb,alias);
            }
            else
            {
                Log.err(VERSION,getClass(),
                "Malformed alias binding structure for " + 
                alias+ 
                ". Set running state failed");
                // The return value is inverted: true means the alias binding was not found.
                retval = true;
            }
       }
       return retval;
   }
   
   
   /**
    * get the Udl of the AliasValue (binding)
    * @param alias - the alias to be used
    * @return - the UDL of the alias values
    */
   public Udl getAliasValues(String alias)
   {
       // Reads the binding from the loader, not from the cache.
       AliasValueBinding binding = _settingLoader.getAliasValueBinding(alias);
       if(null == binding)
       {
           Log.err(VERSION,getClass(),
                   "Malformed alias binding structure for " + 
                   alias + 
                   ". Get alias values failed");
           return null;
       }
       AliasValues av = new AliasValues();
       av.setRunning(binding.isRunning());
       av.addValues(binding.getElements());
       return av.toUdl();
   }
   
   
   /**
    * get the Udl of the AliasValue (binding)
    * @param udl - the Udl of the alias value binding to be used
    * @return - the UDL of the alias values
    */
   public Udl getAliasValues(Udl udl)
   {
       // Builds the binding directly from the given Udl, without a loader lookup.
       AliasValueBinding binding = new AliasValueBinding(udl);
       AliasValues av = new AliasValues();
       av.setRunning(binding.isRunning());
       av.addValues(binding.getElements());
       return av.toUdl();
   }
   
   
   
   /**
    * validate input parameter
    * 
    * @param name the name to validate
    * @param msg an addition message to add to the issued error
    *            message.
    *  
    * @return true if the name is valid, false otherwise
    */
   private boolean validateNameParameter(String name, String msg)
   {
       // Both null and empty names count as invalid. Each rejection is logged with the caller's
       // message.
       boolean result = (null != name && name.length() > 0);
       
       if(!result)
       {
           Log.err(VERSION,this.getClass(),
                            "Malformed structure element: " + name + ". " + msg);
       }
       return  result;
   }
   
   
   
    /**
     * remove a previously defined alias and its associated
     * tool settings.
     * 
     * @param alias = alias to remove
     * 
     * @return true if alias could eb correctly removed
     *         false if some error occured. 
     * 
     */
   public boolean removeAlias(String alias)
   {
       boolean retval = false;
       if(validateNameParameter(alias, "Remove alias operation failed"))
       {
           // The alias is removed from the loader's storage first and then from the cache. The
           // result is true for any non-empty name, whether or not the alias existed.
           _settingLoader.removeAliasSetting(alias);
           _settingCache.removeAlias(alias);
           //not sure if we should return true in the case
           // that it wasn't found
           retval = true;
       }
       return retval;
   }
   
   
   /**
    * get the tool associated with the alias
    * @param alias - the alias to be used
    * @return - the tool reference name if alias instance found else null
    */
   public String getToolByAlias(String alias)
   {
       String retval = null;
       if(validateNameParameter(alias, "Malformed alias name"))
       {
           AliasValueBinding binding = _settingLoader.getAliasValueBinding(alias);
           if(null != binding)
           {
               // Returns the binding's tool setting template reference, not its alias or binding
               // name.
               retval = binding.getToolSettingRef();
           }
           else
           {
                Log.err(VERSION,getClass(),
                "Malformed or missing Alias Value Binding structure element: " + 
                alias);
       
           }
       }
       return retval;
   }
   
   
   
   /**
    * his function gives a list of all the available
    * tool which can be generated. This list does not contain 
    * any aliases or any tools for wich there is no UI Layout default
    * settings
    * 
    * @return - an array of strings containing the smallest
    *           unique identifier name
    */
   public String[] getAvailTools()
   {
       // Same list as getAvailableTemplates. Aliases are never included because the constructor
       // caches templates only from default bindings.
       return getAvailableTemplates();
   }
     
     
     /**
     * get module name
     * @return - the name of the module as a string
     */
    public String module()
    {
       return "Tool Settings Module";
    }
    
    
    /**
     * Collects the running flag and binding elements into one "Values" Udl. That is the same
     * element name setUILayoutConfig strips out and replaces.
     */
    private class AliasValues
    {
        private boolean _running = false;
        /**
         * This must stay in line with the "Values" name that setUILayoutConfig removes.
         */
        private static final String UDL_NAME = "Values";
        private static final String UDL_RUNNING_ATTRIB = "running";
        private List _bindingValues = new ArrayList();
        /**
         * @return the UDL of the this tool settings
         */
        public Udl toUdl()
        {
           Udl udl = new Udl(AliasValues.UDL_NAME);
           udl.addAttribute(AliasValues.UDL_RUNNING_ATTRIB,_running);
           Iterator itor = _bindingValues.iterator();
           Object obj;
           while(itor.hasNext())
           {
                obj = itor.next();
                // Entries that are not BindingElement instances are silently skipped.
                if(obj instanceof BindingElement)
                {
                    //cast to reuest Binding element 
                    BindingElement be = (BindingElement)obj;
                    if(null != be)
                    {
                        // Each element contributes its UI form of the value to the output.
                        udl.addElement(be.getUIUdl());
                    }
                }
           }
           return udl;
        }
        
        /**
         * set the _running status of this class
         * @param val - the state to set this to
         */
        public void setRunning(boolean val)
        {
           _running = val;
        }
    
        /**
         * add a collection of AliasBindngElements
         * to the to this instance
         */
        public void addValues(Collection values)
        {
           // Values are appended, so calling this more than once adds to the list rather than
           // replacing it.
           _bindingValues.addAll(values);
        }
   }

     
}

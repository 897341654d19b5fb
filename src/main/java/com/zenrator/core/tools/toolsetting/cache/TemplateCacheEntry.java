/*
 * Record of one tool template in the setting cache: its default value binding name, template name,
 * UI type and UI name. There are no setters, so values come only from the four-argument
 * constructor; the no-argument form leaves all four null.
 */
package com.zenrator.core.tools.toolsetting.cache;

public class TemplateCacheEntry
  {
    private String _valBinding = null;

    private String _uiType = null;

    private String _uiName = null;

    private String _name = null;

    public TemplateCacheEntry()
      {

      }

    public TemplateCacheEntry(String valBinding, String name, String uiType, String uiName)
      {
        _valBinding = valBinding;
        _uiType = uiType;
        _uiName = uiName;
        _name = name;
      }

    public String getValBinding()
      {
        return _valBinding;
      }

    public String getUIType()
      {
        return _uiType;
      }

    public String getUIName()
      {
        return _uiName;
      }

    public String getName()
      {
        return _name;
      }
  }

/*
 * Holds one alias record of the setting cache: the alias, its value binding name, and the UI type
 * and UI name strings that SettingCacheImpl hands back from getAliasUIType and getAliasUIName.
 */
package com.zenrator.core.tools.toolsetting.cache;

public class AliasCacheEntry
  {

    private String        _valBinding = null;

    private String        _uiType = null;

    private String        _uiName = null;

    /**
     * Set by the constructor but read by no getter in this class.
     */
    private String        _alias = null;

    public AliasCacheEntry()
      {
      }

    public AliasCacheEntry(String alias, String valBinding, String uiType, String uiName)
      {
        _alias = alias;
        _valBinding = valBinding;
        _uiType = uiType;
        _uiName = uiName;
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
  }

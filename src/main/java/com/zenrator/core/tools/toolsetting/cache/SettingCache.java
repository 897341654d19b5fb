/*
 * Declares a store of tool templates and named aliases, each holding UI type and UI name strings,
 * with a lookup from template name to binding name and add, remove and contains operations for
 * aliases.
 */
package com.zenrator.core.tools.toolsetting.cache;

public interface SettingCache
  {
    public void addToolTemplate(String defValBinding, String name, String uiType, String uiName);

    public boolean addAlias(String alias, String valBinding, String template, String uiClassification);

    public String[] getTemplateNames();

    public String getTemplateUIType(String name);

    public String getTemplateUIName(String name);

    public String getAliasUIType(String name);

    public String getAliasUIName(String name);

    public boolean removeAlias(String alias);

    public String getBindingNameFromUI(String name);

    public boolean containsAlias(String alias);

  }

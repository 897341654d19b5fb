/*
 * Implements SettingCache with two in-memory hash maps: one holds templates keyed by their default
 * value binding name, the other holds aliases keyed by alias string. Lookups by key return null
 * when the key is absent. getBindingNameFromUI instead scans every template to map a template name
 * back to its binding key.
 */
package com.zenrator.core.tools.toolsetting.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SettingCacheImpl implements SettingCache
  {
    /**
     * Maps binding name to TemplateCacheEntry; adding a template under a binding name already
     * present replaces the earlier entry.
     */
    private Map _templates = null;

    private Map _aliases = null;

    public SettingCacheImpl()
      {
        _templates = new HashMap();
        _aliases = new HashMap();
      }

    public void addToolTemplate(String defValBinding, String name, String uiType, String uiName)
      {
        TemplateCacheEntry te = new TemplateCacheEntry(defValBinding, name, uiType, uiName);

        _templates.put(defValBinding, te);
      }

    public boolean containsAlias(String alias)
      {
        return _aliases.containsKey(alias);
      }

    /**
     * Compares each template's name with the argument in a linear scan and stops at the first
     * match. With two templates sharing a name, either binding key may come back, depending on
     * HashMap iteration order. A null argument or no match gives null.
     */
    public String getBindingNameFromUI(String name)
      {
        String retval = null;

        if (null != name)
          {
            Iterator itor = _templates.keySet().iterator();
            while (itor.hasNext() && null == retval)
              {
                String bindingName = (String) itor.next();
                TemplateCacheEntry te = (TemplateCacheEntry) _templates.get(bindingName);
                if (null != te)
                  {
                    if (name.equals(te.getName()))
                      {
                        retval = bindingName;
                      }
                  }
              }

          }
        return retval;
      }

    /**
     * Returns the binding keys, not template names, in unspecified HashMap order; an empty cache
     * gives an empty array.
     */
    public String[] getTemplateNames()
      {
        String[] retval = new String[_templates.keySet().size()];
        Iterator it = _templates.keySet().iterator();
        int i = 0;
        while (it.hasNext())
          {
            retval[i] = (String) it.next();
            i++;
          }
        return retval;
      }

    public String getTemplateUIName(String name)
      {
        String retval = null;

        TemplateCacheEntry te = (TemplateCacheEntry) _templates.get(name);
        if (null != te)
          {
            retval = te.getName();
          }

        return retval;
      }

    public String getTemplateUIType(String name)
      {
        String retval = null;
        TemplateCacheEntry te = (TemplateCacheEntry) _templates.get(name);
        if (null != te)
          {
            retval = te.getUIType();

          }

        return retval;
      }

    /**
     * A null alias is rejected with false. Otherwise any existing entry for that alias is replaced
     * and the method returns true. The template argument is stored as the entry's UI type and
     * uiClassification as its UI name.
     */
    public boolean addAlias(String alias, String valBinding, String template, String uiClassification)
      {
        boolean retval = false;

        if (null != alias)
          {
            AliasCacheEntry ae = new AliasCacheEntry(alias, valBinding, template, uiClassification);
            _aliases.put(alias, ae);
            retval = true;
          }

        return retval;
      }

    public boolean removeAlias(String alias)
      {
        // True only if an entry was present, since HashMap.remove returns null for an absent key.
        return null != _aliases.remove(alias);
      }

    public String getAliasUIName(String name)
      {
        String retval = null;
        AliasCacheEntry ae = (AliasCacheEntry) _aliases.get(name);
        if (null != ae)
          {
            retval = ae.getUIName();
          }

        return retval;
      }

    public String getAliasUIType(String name)
      {
        String retval = null;
        AliasCacheEntry ae = (AliasCacheEntry) _aliases.get(name);
        if (null != ae)
          {
            retval = ae.getUIType();
          }

        return retval;
      }
  }

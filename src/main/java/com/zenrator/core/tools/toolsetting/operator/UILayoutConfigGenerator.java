/*
 * Builds a UI layout config from a UI layout template and a binding. The template's layout
 * elements are cloned into the config, and each binding element becomes a UI value that pairs its
 * UI setting ref with its current value. AliasValueBindingGenerator matches these values back to
 * binding elements by ref.
 */
package com.zenrator.core.tools.toolsetting.operator;

import com.zenrator.puma.tools.config.binding.Binding;
import com.zenrator.puma.tools.config.binding.BindingElement;
import com.zenrator.puma.tools.config.uielements.UILayoutElement;
import com.zenrator.puma.tools.config.uilayoutconfig.UILayoutConfig;
import com.zenrator.puma.tools.config.uilayoutconfig.UILayoutConfigImpl;
import com.zenrator.puma.tools.config.uilayoutconfig.UIValue;
import com.zenrator.puma.tools.config.uilayouttemplate.UILayoutTemplate;

import java.util.Collection;
import java.util.Iterator;

public class UILayoutConfigGenerator
  {
    public UILayoutConfigGenerator()
      {
      }

    public UILayoutConfig getUILayoutConfig(UILayoutTemplate uiTemplate, Binding binding)
      {
        UILayoutConfig retval = new UILayoutConfigImpl(uiTemplate.getName(), uiTemplate.getUIName(), uiTemplate
                .getUIType());

        Collection c = uiTemplate.getUIlayoutElements();
        Iterator itor = c.iterator();
        while (itor.hasNext())
          {
            UILayoutElement uiElem = (UILayoutElement) itor.next();
            retval.addUILayoutElement((UILayoutElement)uiElem.clone());
          }
        // One UI value is added per binding element, selected or not, so the config carries every
        // binding value.
        c = binding.getElements();
        itor = c.iterator();
        while (itor.hasNext())
          {
            BindingElement be = (BindingElement) itor.next();
            UIValue uiValue = new UIValue(be.getUISettingRef(), be.getValue());
            retval.addUILayoutValue(uiValue);

          }

        return retval;
      }

  }

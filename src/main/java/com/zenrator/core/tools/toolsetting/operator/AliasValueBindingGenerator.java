/*
 * Builds an alias-specific value binding by copying a default binding's elements and then
 * overwriting their values with the values held by a UI layout configuration. Each UI value is
 * matched to a binding element through its ref. Values are set on the cloned elements, not on the
 * default binding's own elements.
 */
package com.zenrator.core.tools.toolsetting.operator;

import com.zenrator.puma.tools.config.binding.AliasValueBinding;
import com.zenrator.puma.tools.config.binding.BindingElement;
import com.zenrator.puma.tools.config.binding.DefaultValueBinding;
import com.zenrator.puma.tools.config.uilayoutconfig.UILayoutConfig;
import com.zenrator.puma.tools.config.uilayoutconfig.UIValue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AliasValueBindingGenerator
  {

    public AliasValueBindingGenerator()
      {
      }

    public AliasValueBinding getAliasValueBinding(String alias, UILayoutConfig uiConfig, DefaultValueBinding binding)
      {
        AliasValueBinding retval = null;
        retval = createAliasValueBinding(alias, binding);
        List elements = uiConfig.getUILayoutValues();
        // UI values whose ref matches no element are ignored. Elements with no matching UI value
        // keep the value copied from the default binding.
        for(int i=0;i<elements.size();i++)
          {
            UIValue uiValue  =(UIValue)elements.get(i);
            String ref = uiValue.getRef();
            BindingElement be = retval.getElementFromUIRef(ref);
            if(null!=be)
              {
                if(null!=uiValue)
                  {
                    be.setValue(uiValue.getValue());
                  }
              }
          }

        return retval;

      }

    /**
     * Creates the alias binding with the default binding's name, UI setting ref and tool setting
     * ref, then adds a clone of every element.
     */
    private AliasValueBinding createAliasValueBinding(String alias, DefaultValueBinding binding)
      {
        AliasValueBinding retval = new AliasValueBinding(binding.getName(), binding.getUISettingRef(),
                binding.getToolSettingRef(), alias);

        Collection c = binding.getElements();
        Iterator itor = c.iterator();
        while (itor.hasNext())
          {
            BindingElement be  = (BindingElement) itor.next();
            
            retval.addElement((BindingElement)be.clone());

          }

        return retval;
      }

  }

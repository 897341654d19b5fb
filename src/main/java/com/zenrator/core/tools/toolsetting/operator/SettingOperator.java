/*
 * Facade that owns one generator per configuration stage and forwards each call to it. The stages
 * chain by type: a UI layout config built from a UI template and a binding feeds
 * getAliasValueBinding. The alias binding it returns then feeds getToolSettingConfig together with
 * a tool template. The operator holds no other state.
 */
package com.zenrator.core.tools.toolsetting.operator;

import com.zenrator.puma.tools.config.binding.AliasValueBinding;
import com.zenrator.puma.tools.config.binding.Binding;
import com.zenrator.puma.tools.config.binding.DefaultValueBinding;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingConfig;
import com.zenrator.puma.tools.config.toolsettingtemplate.ToolSettingTemplate;
import com.zenrator.puma.tools.config.uilayoutconfig.UILayoutConfig;
import com.zenrator.puma.tools.config.uilayouttemplate.UILayoutTemplate;

public class SettingOperator
  {
    private AliasValueBindingGenerator _aliasGenerator = null;

    private UILayoutConfigGenerator    _uiGenerator = null;

    private ToolSettingConfigGenerator _toolGenerator = null;

    /**
     * All three generators are created here and are never replaced.
     */
    public SettingOperator()
      {
        _aliasGenerator = new AliasValueBindingGenerator();
        _toolGenerator = new ToolSettingConfigGenerator();
        _uiGenerator = new UILayoutConfigGenerator();
      }

    public UILayoutConfig getUILayoutConfig(UILayoutTemplate uiTemplate, Binding binding)
      {
        return _uiGenerator.getUILayoutConfig(uiTemplate, binding);
      }

    public AliasValueBinding getAliasValueBinding(String alias, UILayoutConfig uiConfig, DefaultValueBinding binding)
      {
        return _aliasGenerator.getAliasValueBinding(alias, uiConfig, binding);
      }

    public ToolSettingConfig getToolSettingConfig(ToolSettingTemplate toolTemplate, AliasValueBinding binding)
      {
        return _toolGenerator.getToolSettingConfig(toolTemplate, binding);
      }

  }

/*
 * Turns a tool setting template and an alias value binding into a concrete tool setting config.
 * The config takes the template name and the binding's alias. It then receives the template's
 * actions unchanged, an optional session, and the tools the binding enables. Session and tool
 * params start from the template's defaults and take the value of any selected binding element
 * that shares their ref.
 */
package com.zenrator.core.tools.toolsetting.operator;

import com.zenrator.puma.tools.config.binding.AliasValueBinding;
import com.zenrator.puma.tools.config.binding.Binding;
import com.zenrator.puma.tools.config.binding.BindingElement;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingAction;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingConfig;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingConfigImpl;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingParam;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingSession;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingTool;
import com.zenrator.puma.tools.config.toolsettingtemplate.SettingTemplateAction;
import com.zenrator.puma.tools.config.toolsettingtemplate.SettingTemplateParam;
import com.zenrator.puma.tools.config.toolsettingtemplate.SettingTemplateSession;
import com.zenrator.puma.tools.config.toolsettingtemplate.SettingTemplateTool;
import com.zenrator.puma.tools.config.toolsettingtemplate.ToolSettingTemplate;

import java.util.ArrayList;
import java.util.List;

public class ToolSettingConfigGenerator
  {
    public ToolSettingConfigGenerator()
      {
      }

    public ToolSettingConfig getToolSettingConfig(ToolSettingTemplate toolTemplate, AliasValueBinding binding)
      {
        ToolSettingConfig retval = null;
        retval = new ToolSettingConfigImpl(toolTemplate.getName());

        retval.setAlias(binding.getAlias());
        handleActions(retval, toolTemplate.getActionList(), binding);

        handleSession(retval, toolTemplate.getTemplateSession(), binding);

        handleTools(retval, toolTemplate.getToolSettingTools(), binding);

        return retval;
      }

    /**
     * A tool is added when its ref has no binding element, or when that element is selected. A
     * tool with a null ref is skipped, and a null tool list adds nothing. Example: tools with ref
     * a (element present but unselected), ref b (no element) and a null ref yield only tool b.
     */
    private void handleTools(ToolSettingConfig retval, List tools, Binding binding)
      {
        for (int i = 0; null != tools && i < tools.size(); i++)
          {
            SettingTemplateTool stt = (SettingTemplateTool) tools.get(i);
            String ref = stt.getRef();
            if (null != ref)
              {
                BindingElement be = binding.getElementFromToolRef(ref);
                if (null != be)
                  {
                    if (be.isSelected())
                      {
                        retval.addToolConfig(createToolSettingTool(stt, binding));

                      }
                  }
                else if (be == null)
                  {
                    retval.addToolConfig(createToolSettingTool(stt, binding));
                    //no binding element for this ref, so the tool is always on
                  }

              }

          }

      }

    private ToolSettingTool createToolSettingTool(SettingTemplateTool stt, Binding binding)
      {
        // Params are resolved against the same binding, so each tool's parameter values follow the
        // alias.
        ToolSettingTool st = new ToolSettingTool(stt.getName(), stt.getToolId(), stt.getJar(), stt.getToolPackage());
        st.addParams(getParams(stt.getParams(), binding));

        return st;
      }

    /**
     * A null template session leaves the config's session unset. Otherwise only the template's
     * on-params are copied, each one resolved through getParams.
     */
    private void handleSession(ToolSettingConfig tsc, SettingTemplateSession session, Binding binding)
      {
        if (null != session)
          {
            ToolSettingSession tss = new ToolSettingSession(session.getSessionName(), session.getSessionJar(), session
                    .getSessionPackage());
            List params = session.getOnParams();
            tss.addOnParams(getParams(params, binding));
            tsc.setSessionConfig(tss);
          }

      }

    /**
     * Returns one ToolSettingParam per template param, in the same order. Each starts with the
     * template's value. If the binding reports a selected element for the param's ref, that
     * element's value replaces it: a template value of 10 with a selected element holding 20
     * yields 20.
     */
    private List getParams(List params, Binding binding)
      {
        List retval = new ArrayList();

        for (int i = 0; i < params.size(); i++)
          {
            SettingTemplateParam param = (SettingTemplateParam) params.get(i);
            String ref = param.getRef();
            ToolSettingParam tsp = new ToolSettingParam(param.getParamId(), param.getValue());

            BindingElement be = binding.getSelectedElementFromToolRef(ref);
            if (null != be)
              {
                tsp.setValue(be.getValue());
              }

            retval.add(tsp);

          }

        return retval;
      }

    /**
     * Each template action is serialized with toUdl and wrapped as it is; the binding is not
     * consulted. A null action list adds nothing.
     */
    private void handleActions(ToolSettingConfig tsc, List actions, Binding binding)
      {
        for (int i = 0; null != actions && i < actions.size(); i++)
          {
            SettingTemplateAction sta = (SettingTemplateAction) actions.get(i);
            ToolSettingAction tsa = new ToolSettingAction(sta.toUdl());
            tsc.addActionConfig(tsa);
          }
      }
  }

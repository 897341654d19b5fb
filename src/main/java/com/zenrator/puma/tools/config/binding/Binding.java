package com.zenrator.puma.tools.config.binding;

import com.zenrator.puma.tools.config.ToolConfigurationType;
import com.zenrator.util.udl.Udl;

import java.util.Collection;

/**
 * Interface to describe the binding between the UI and the tool configurator.
 * 
 */
public interface Binding extends ToolConfigurationType {

    /**
     * Strings for defining the Udl Structure.
     */
    class DEFAULT_BINDING {

        public static final String UDL_BINDING = "DefaultValueBinding";
    }

    /**
     * Strings for defining the Udl Structure.
     */
    class ALIAS_BINDING {

        public static final String UDL_BINDING = "AliasValueBinding";
        public static final String UDL_ALIAS = "alias";
        public static final String UDL_RUNNING = "running";
    }

    /**
     * Strings for defining the Udl Structure.
     */
    class UI_UDL_STRUCTURE {

        public static final String UDL_NAME = "Value";
        public static final String UDL_REF_ATTRIB = "ref";
    }

    /**
     * Udl names that BindingElementFactory maps to element classes.
     */
    class BINDING_ELEMENT {

        public static final String UDL_VALUE = "ValueBinding";
        public static final String UDL_SELECT = "SelectBinding";
        public static final String UDL_ITEM_SELECT = "ItemSelectBinding";
    }

    /**
     * Strings for defining the general Udl content.
     */
    static final String UDL_UILAYOUT = "uitemplate";
    static final String UDL_NAME = "name";
    static final String UDL_TEMPLATE = "tooltemplate";

    /**
     * Returns an Udl describing this Binding.
     * 
     * @return an Udl
     */
    Udl toUdl();

    /**
     * Sets the name of the UI configuration that is bound to the tool
     * configuration.
     * 
     * @param uiSettingRef
     *            the name of the UI configuration
     */
    void setUISettingRef(String uiSettingRef);

    /**
     * Returns the name of the UI configuration that is bound to the tool
     * configuration.
     * 
     * @return a String which describes the UI configuration type
     */
    String getUISettingRef();

    /**
     * Sets the name of the Tool configuration that is bound to the ui
     * configuration.
     * 
     * @param toolSettingRef
     *            the name of the tool configuration
     */
    void setToolSettingRef(String toolSettingRef);

    /**
     * Returns the name of the tool configuration that is used in the binding.
     * 
     * @return a String which describes the tool configuration
     */
    String getToolSettingRef();

    /**
     * Sets the name of this Binding.
     * 
     * @param name
     *            the name used for this binding element
     */
    void setName(String name);

    /**
     * Returns the name of this Binding.
     * 
     * @return a String which describes this binding
     */
    String getName();

    /**
     * The tool and UI ref lookups return null when nothing matches.
     */
    BindingElement getElementFromToolRef(String ref);

    BindingElement getSelectedElementFromToolRef(String ref);

    BindingElement getElementFromUIRef(String ref);

    void addElement(BindingElement be);

    Collection getElements();

    void addElements(Collection elements);
}

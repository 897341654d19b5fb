/*
 * Contract for one UI layout configuration: a name, a UI name and a UI type, a list of display
 * elements and a list of UIValue entries. The constants name the nodes and attributes used when it
 * is written to Udl.
 */
package com.zenrator.puma.tools.config.uilayoutconfig;

import com.zenrator.puma.tools.config.uielements.UILayoutElement;
import com.zenrator.util.udl.Udl;

import java.util.List;

public interface UILayoutConfig
{
    static public final String UDL_CONFIG_NAME   = "UILayoutConfig";
    static public final String UDL_DISPLAY       = "Display";
    /**
     * Name of the section node holding the values. Each entry inside it uses UI_VALUE.UDL_VALUE
     * instead.
     */
    static public final String UDL_VALUE         = "Values";
    static public final String UDL_UINAME_ATTRIB = "uiname";
    static public final String UDL_UITYPE_ATTRIB = "uitype";
    static public final String UDL_NAME_ATTRIB   = "name";

    /**
     * Names for a single value entry, kept apart because its node name, Value, differs from the
     * Values section name.
     */
    static public class UI_VALUE
    {
        public static final String UDL_VALUE       = "Value";
        public static final String UDL_REF_ATTRIB  = "ref";
    }

    String getUIType();

    String getUIName();

    String getName();

    void setName(String name);

    Udl toUdl();

    /**
     * Holds UILayoutElement objects, while getUILayoutValues holds UIValue objects.
     */
    List getUIlayoutElements();

    List getUILayoutValues();

    void addUILayoutValue(UIValue value);

    void addUILayoutElement(UILayoutElement element);
}

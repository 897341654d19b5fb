/*
 * Common contract for the parts of a binding: each element writes itself to an Udl, supplies a
 * UI-side Udl and a value, and answers lookups by tool or UI reference.
 */
package com.zenrator.puma.tools.config.binding;

import com.zenrator.util.udl.Udl;

public interface BindingElement extends Cloneable {

    class ITEM_SELECT {

        public static final String UDL_SELECTED = "selected";
    }

    static final String UDL_TOOL_REF = "toolref";
    static final String UDL_UI_REF = "uiref";

    String getUISettingRef();

    Udl toUdl();

    Udl getUIUdl();

    String getValue();

    void setValue(String value);

    BindingElement getSelectedElementFromToolRef(String ref);

    BindingElement getElementFromToolRef(String ref);

    BindingElement getElementFromUIRef(String ref);

    boolean isSelected();

    Object clone();
}

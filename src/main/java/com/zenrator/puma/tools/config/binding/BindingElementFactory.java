/*
 * Builds one binding element from a child Udl by matching the Udl's name exactly against the three
 * names in Binding.BINDING_ELEMENT. A null Udl or any other name gives null, so each caller must
 * skip or tolerate null results.
 */
package com.zenrator.puma.tools.config.binding;

import com.zenrator.util.udl.Udl;

public final class BindingElementFactory {

    private BindingElementFactory() {

    }

    public static BindingElement getConfigurationType(Udl udl) {

        BindingElement retval = null;
        if (null != udl) {
            if (udl.getName().equals(Binding.BINDING_ELEMENT.UDL_SELECT)) {
                retval = new Select1Binding(udl);
            } else if (udl.getName().equals(Binding.BINDING_ELEMENT.UDL_VALUE)) {
                retval = new ValueBinding(udl);
            } else if (udl.getName().equals(Binding.BINDING_ELEMENT.UDL_ITEM_SELECT)) {
                retval = new SelectItemBinding(udl);
            }
        }
        return retval;
    }
}

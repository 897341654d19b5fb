/*
 * One choice inside a Select1Binding: a tool reference, a value and a selected flag. It is not
 * found by lookups itself; the enclosing select element compares getToolRef and reads isSelected
 * and getValue, and it is written to and read from an ItemSelectBinding Udl.
 */
package com.zenrator.puma.tools.config.binding;

import com.zenrator.util.udl.Udl;

public class SelectItemBinding implements BindingElement {

    private String _toolref = null;
    private boolean _selected = false;
    private String _value = null;

    /**
     * Constructs an SelectItemBinding.
     */
    public SelectItemBinding() {

        super();
    }

    public SelectItemBinding(String toolref) {

        super();
        this._toolref = toolref;
    }

    public SelectItemBinding(String toolref, boolean selected) {

        super();
        this._toolref = toolref;
        this._selected = selected;
    }

    public SelectItemBinding(Udl udl) {

        super();
        // A null Udl or a missing attribute leaves the defaults, a null toolref and unselected;
        // the value is taken from the Udl's data.
        if (null != udl) {
            Udl attrib = udl.getAttribute(UDL_TOOL_REF);
            if (null != attrib) {
                _toolref = attrib.getDataAsString();
            }
            attrib = udl.getAttribute(BindingElement.ITEM_SELECT.UDL_SELECTED);
            if (null != attrib) {
                _selected = attrib.getDataAsBoolean();
            }
            _value = udl.getDataAsString();
        }
    }

    /**
     * @see com.zenrator.puma.tools.config.ToolConfigurationType#toUdl()
     * 
     */
    public Udl toUdl() {

        // Uses the same attribute names the Udl constructor reads, so toUdl followed by that
        // constructor restores all three fields.
        Udl udl = new Udl(Binding.BINDING_ELEMENT.UDL_ITEM_SELECT);
        udl.addAttribute(UDL_TOOL_REF, _toolref);
        udl.addAttribute(BindingElement.ITEM_SELECT.UDL_SELECTED, _selected);
        udl.setData(_value);
        return udl;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.BindingElement#getElementFromUIRef(java.lang.String)
     * 
     */
    public BindingElement getElementFromUIRef(String ref) {

        // Item lookups always return null here; matching an item by tool reference is done by
        // Select1Binding through getToolRef.
        return null;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.BindingElement#getElementFromToolRef(java.lang.String)
     * 
     */
    public BindingElement getElementFromToolRef(String ref) {

        return null;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.BindingElement#getSelectedElementFromToolRef(java.lang.String)
     * 
     */
    public BindingElement getSelectedElementFromToolRef(String ref) {

        return null;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.BindingElement#getUIUdl()
     * 
     */
    public Udl getUIUdl() {

        // There is no UI Udl of its own; Select1Binding.getUIUdl builds it from the selected
        // item's value.
        return null;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.BindingElement#getUISettingRef()
     * 
     */
    public String getUISettingRef() {

        return null;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.BindingElement#isSelected()
     * 
     */
    public boolean isSelected() {

        // Read by Select1Binding for getValue, getUIUdl and selected lookups; getSelected returns
        // the same field.
        return this._selected;
    }

    public void setToolRef(String toolref) {

        this._toolref = toolref;
    }

    public String getToolRef() {

        return this._toolref;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.BindingElement#getValue()
     * 
     */
    public String getValue() {

        return this._value;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.BindingElement#setValue(java.lang.String)
     * 
     */
    public void setValue(String value) {

        this._value = value;
    }

    /**
     * Select1Binding.setValue sets this on every item, true only where the item's value matches.
     */
    public void setSelected(boolean selected) {

        this._selected = selected;
    }

    public boolean getSelected() {

        return this._selected;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.BindingElement#clone()
     * 
     */
    public Object clone() {

        // Copies through toUdl, so the clone has equal fields but is a separate object.
        return new SelectItemBinding(this.toUdl());
    }
}

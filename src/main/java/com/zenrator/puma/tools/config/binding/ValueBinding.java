package com.zenrator.puma.tools.config.binding;

import com.zenrator.util.udl.Udl;

/**
 * @see com.zenrator.puma.tools.config.binding.Binding
 * 
 */
public class ValueBinding implements BindingElement {

    /**
     * See {@link ValueBinding#setTemplateReference(String)} .
     */
    private String _toolref = null;

    /**
     * See {@link ValueBinding#setUIReference(String)} .
     */
    private String _uiref = null;

    /**
     * See {@link ValueBinding#setValue(String)} .
     */
    private String _value = null;

    /**
     * Constructs a ValueBinding.
     */
    public ValueBinding() {

        super();
    }

    /**
     * Constructs a ValueBinding.
     * 
     * @param toolref
     *            the key used in the tool configuration
     * @param uiref
     *            the key used in the ui configuration
     */
    public ValueBinding(String toolref, String uiref) {

        this._toolref = toolref;
        this._uiref = uiref;
    }

    /**
     * Constructs a ValueBinding.
     * 
     * @param toolref
     *            the key used in the tool configuration
     * @param uiref
     *            the key used in the ui configuration
     * @param value
     *            value of the binding
     */
    public ValueBinding(String toolref, String uiref, String value) {

        super();
        this._toolref = toolref;
        this._uiref = uiref;
        this._value = value;
    }

    /**
     * Constructs a ValueBinding.
     * 
     * @param udl
     *            an Udl which describes this Binding.
     */
    public ValueBinding(Udl udl) {

        super();
        if (null != udl) {
            Udl attrib = udl.getAttribute(UDL_TOOL_REF);
            if (null != attrib) {
                _toolref = attrib.getDataAsString();
            }
            attrib = udl.getAttribute(UDL_UI_REF);
            if (null != attrib) {
                _uiref = attrib.getDataAsString();
            }
            _value = udl.getDataAsString();
        }
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.BindingElement#getElementFromUIRef(java.lang.String)
     * 
     */
    public BindingElement getElementFromUIRef(String ref) {

        BindingElement retval = null;
        if (null != this._uiref && this._uiref.equals(ref)) {
            retval = this;
        }
        return retval;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.BindingElement#getElementFromToolRef(java.lang.String)
     * 
     */
    public BindingElement getElementFromToolRef(String ref) {

        BindingElement retval = null;
        if (null != this._toolref && this._toolref.equals(ref)) {
            retval = this;
        }
        return retval;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.BindingElement#getSelectedElementFromToolRef(java.lang.String)
     * 
     */
    public BindingElement getSelectedElementFromToolRef(String ref) {

        BindingElement retval = null;
        if (null != this._toolref && this._toolref.equals(ref)) {
            retval = this;
        }
        return retval;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.BindingElement#isSelected()
     * 
     * @return always true
     */
    public boolean isSelected() {

        return true;
    }

    /**
     * Returns the key used in the tool configuration.
     * 
     * @return a String
     */
    public String getToolRef() {

        return this._toolref;
    }

    /**
     * @see com.zenrator.puma.tools.config.ToolConfigurationType#toUdl()
     * 
     */
    public Udl toUdl() {

        Udl udl = new Udl(Binding.BINDING_ELEMENT.UDL_VALUE);
        udl.addAttribute(UDL_TOOL_REF, _toolref);
        udl.addAttribute(UDL_UI_REF, _uiref);
        udl.setData(_value);
        return udl;
    }

    /**
     * UI view of this binding: a Value Udl whose ref is the uiref and whose data is the current
     * value.
     */
    public Udl getUIUdl() {

        Udl udl = new Udl(Binding.UI_UDL_STRUCTURE.UDL_NAME);
        udl.addAttribute(Binding.UI_UDL_STRUCTURE.UDL_REF_ATTRIB, this._uiref);
        udl.setData(this._value);
        return udl;
    }

    /**
     * Sets the key used in the ui configuration.
     * 
     * @param uiref
     *            the new ui binding
     */
    public void setUIReference(String uiref) {

        this._uiref = uiref;
    }

    /**
     * Returns the key used in the ui configuration.
     * 
     * @return a String
     */
    public String getUISettingRef() {

        return this._uiref;
    }

    /**
     * Sets the key used in the Tool configuration.
     * 
     * @param toolref
     *            the new template key
     */
    public void setTemplateReference(String toolref) {

        this._toolref = toolref;
    }

    /**
     * Returns the key used in the Tool configuration.
     * 
     * @return a String
     */
    public String getTemplateReference() {

        return this._toolref;
    }

    public String getValue() {

        return this._value;
    }

    public void setValue(String value) {

        this._value = value;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.BindingElement#clone()
     * 
     */
    public Object clone() {

        return new ValueBinding(this.toUdl());
    }
}

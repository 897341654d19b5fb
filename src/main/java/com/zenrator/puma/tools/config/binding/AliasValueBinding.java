package com.zenrator.puma.tools.config.binding;

import com.zenrator.util.udl.Udl;

/**
 * @see com.zenrator.puma.tools.config.binding.Binding
 * 
 */
public class AliasValueBinding extends AbstractBinding {

    /**
     * See {@link AliasValueBinding#setAlias(String)} .
     */
    private String _alias = null;
    /**
     * See {@link AliasValueBinding#setRunning(boolean)} .
     */
    private boolean _running = false;

    /**
     * Constructs an AliasValueBinding.
     */
    public AliasValueBinding() {

        super();
    }

    public AliasValueBinding(String name, String uiSetting, String toolSetting) {

        super(name, uiSetting, toolSetting);
    }

    /**
     * Constructs an AliasValueBinding.
     * 
     * @param alias
     *            the keyword used for this binding
     */
    public AliasValueBinding(String name, String uiSetting, String toolSetting, String alias) {

        super(name, uiSetting, toolSetting);
        this._alias = alias;
    }

    /**
     * Constructs an AliasValueBinding.
     * 
     * @param udl
     *            an Udl which describes this Binding.
     */
    public AliasValueBinding(Udl udl) {

        super(udl);
        if (null != udl) {
            Udl attrib = udl.getAttribute(ALIAS_BINDING.UDL_ALIAS);
            if (null != attrib) {
                _alias = attrib.getDataAsString();
            }
            attrib = udl.getAttribute(ALIAS_BINDING.UDL_RUNNING);
            if (null != attrib) {
                // With no running attribute, the value stays false.
                _running = attrib.getDataAsBoolean();
            }
        }
    }

    /**
     * @param alias
     *            the keyword used for this binding
     */
    public void setAlias(String alias) {

        this._alias = alias;
    }

    /**
     * @return the keyword used for this binding
     */
    public String getAlias() {

        return this._alias;
    }

    /**
     * @param value
     *            whether or not it is running
     */
    public void setRunning(boolean value) {

        this._running = value;
    }

    /**
     * @return whether or not it is running
     */
    public boolean isRunning() {

        return this._running;
    }

    /**
     * @see com.zenrator.puma.tools.config.ToolConfigurationType#toUdl()
     * 
     */
    public Udl toUdl() {

        Udl udl = super.toUdl(ALIAS_BINDING.UDL_BINDING);
        udl.addAttribute(ALIAS_BINDING.UDL_ALIAS, this._alias);
        udl.addAttribute(ALIAS_BINDING.UDL_RUNNING, this._running);
        return udl;
    }
}

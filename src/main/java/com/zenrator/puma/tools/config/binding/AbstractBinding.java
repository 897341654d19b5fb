package com.zenrator.puma.tools.config.binding;

import com.zenrator.util.udl.Udl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * @see com.zenrator.puma.tools.config.binding.Binding
 * 
 */
public abstract class AbstractBinding implements Binding {

    /**
     * See {@link Binding#setUISettingRef(String)} .
     */
    private String _uiSettingRef = null;
    /**
     * See {@link Binding#setToolSettingRef(String)} .
     */
    private String _toolSettingRef = null;
    /**
     * See {@link Binding#setName(String)} .
     */
    private String _name = null;
    /**
     * See {@link Binding#addElement(BindingElement)} .
     */
    private List _bindigElements = null;

    /**
     * Constructs a AbstractBinding.
     */
    public AbstractBinding() {

        _bindigElements = new ArrayList();
    }

    /**
     * Constructs a AbstractBinding.
     * 
     * @param uiSetting
     *            the toolconfig used in the ui
     * @param toolTemplate
     *            the template used in the tool
     */
    public AbstractBinding(String name, String uiSetting, String toolTemplate) {

        _name = name;
        _uiSettingRef = uiSetting;
        _toolSettingRef = toolTemplate;
        _bindigElements = new ArrayList();
    }

    /**
     * Constructs a AbstractBinding.
     * 
     * @param udl
     *            an Udl.
     */
    public AbstractBinding(Udl udl) {

        _bindigElements = new ArrayList();
        if (null != udl) {
            Udl attrib = udl.getAttribute(Binding.UDL_NAME);
            if (null != attrib) {
                this._name = attrib.getDataAsString();
            }
            attrib = udl.getAttribute(Binding.UDL_UILAYOUT);
            if (null != attrib) {
                this._uiSettingRef = attrib.getDataAsString();
            }
            attrib = udl.getAttribute(Binding.UDL_TEMPLATE);
            if (null != attrib) {
                this._toolSettingRef = attrib.getDataAsString();
            }
            // Children are converted in document order, which sets the search order used by the
            // lookup methods below.
            Enumeration e = udl.getElements();
            while (e.hasMoreElements()) {
                Udl element = (Udl) e.nextElement();
                if (null != element) {
                    // An unknown child name makes the factory return null, and that child is
                    // skipped.
                    Object bElem = BindingElementFactory.getConfigurationType(element);
                    if (null != bElem) {
                        this._bindigElements.add(bElem);
                    }
                }
            }
        }
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.Binding#setUISettingRef(java.lang.String)
     * 
     */
    public void setUISettingRef(String uiSettingRef) {

        this._uiSettingRef = uiSettingRef;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.Binding#getUISettingRef()
     * 
     */
    public String getUISettingRef() {

        return this._uiSettingRef;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.Binding#setToolSettingRef(java.lang.String)
     * 
     */
    public void setToolSettingRef(String toolTemplate) {

        this._toolSettingRef = toolTemplate;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.Binding#getToolSettingRef()
     * 
     */
    public String getToolSettingRef() {

        return _toolSettingRef;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.Binding#setName(java.lang.String)
     * 
     */
    public void setName(String name) {

        this._name = name;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.Binding#getName()
     * 
     */
    public String getName() {

        return this._name;
    }

    /**
     * @see com.zenrator.puma.tools.config.ToolConfigurationType#toUdl()
     * 
     */
    public abstract Udl toUdl();

    /**
     * Generates an Udl.
     * 
     * @param name
     *            name of the udl instance
     * @return a udl with the given name
     */
    public Udl toUdl(String name) {

        Udl udl = new Udl(name);
        udl.addAttribute(Binding.UDL_NAME, this._name);
        udl.addAttribute(Binding.UDL_UILAYOUT, _uiSettingRef);
        udl.addAttribute(Binding.UDL_TEMPLATE, _toolSettingRef);
        int size = _bindigElements.size();
        for (int i = 0; i < size; i++) {
            BindingElement bElem = (BindingElement)_bindigElements.get(i);
            udl.addElement(bElem.toUdl());
        }
        return udl;
    }

    /**
     * Adds a BindingElement to this Binding.
     * 
     * @param be
     *            a BindingElement to add
     */
    public void addElement(BindingElement be) {

        _bindigElements.add(be);
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.Binding#getElementFromToolRef(java.lang.String)
     * 
     */
    public BindingElement getElementFromToolRef(String ref) {

        BindingElement retval = null;
        int size = _bindigElements.size();
        // The loop stops as soon as an element returns a match.
        for (int i = 0; null == retval && i < size; i++) {
            BindingElement rElem = (BindingElement)_bindigElements.get(i);
            retval = rElem.getElementFromToolRef(ref);
        }
        return retval;
    }

    /**
     * Same first-match search as above, but it asks each element for a selected match only.
     */
    public BindingElement getSelectedElementFromToolRef(String ref) {

        BindingElement retval = null;
        int size = _bindigElements.size();
        for (int i = 0; null == retval && i < size; i++) {
            BindingElement rElem = (BindingElement)_bindigElements.get(i);
            retval = rElem.getSelectedElementFromToolRef(ref);
        }
        return retval;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.Binding#getElementFromUIRef(java.lang.String)
     * 
     */
    public BindingElement getElementFromUIRef(String ref) {

        BindingElement retval = null;
        int size = _bindigElements.size();
        for (int i = 0; null == retval && i < size; i++) {
            BindingElement rElem = (BindingElement)_bindigElements.get(i);
            retval = rElem.getElementFromUIRef(ref);
        }
        return retval;
    }

    /**
     * @return the elements stored in this Binding
     */
    public Collection getElements() {

        return _bindigElements;
    }

    /**
     * @param elements
     *            a collection of elements to add to those already stored in the
     *            Binding
     */
    public void addElements(Collection elements) {

        if (null != elements) {
            Iterator itor = elements.iterator();
            while (itor.hasNext()) {
                Object elem = itor.next();
                if (null != elem && elem instanceof BindingElement) {
                    this._bindigElements.add(elem);
                }
            }
        }
    }
}

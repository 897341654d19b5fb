/*
 * Binds one UI reference to a choice among a list of items that the methods read as
 * SelectItemBinding, each holding a tool reference, a value and a selected flag. setValue marks
 * the items whose value matches, and getValue, getUIUdl and getSelectedElementFromToolRef read
 * that selection back. toUdl and the Udl constructor share one shape: a SelectBinding element with
 * a uiref attribute and one child per item.
 */
package com.zenrator.puma.tools.config.binding;

import com.zenrator.util.udl.Udl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class Select1Binding implements BindingElement {

    private String _uiref = null;
    /**
     * Kept in insertion order; it may hold null entries, so every loop that reads it skips nulls.
     */
    private List _items = null;

    public Select1Binding() {

        _items = new ArrayList();
    }

    public Select1Binding(String uiref) {

        _items = new ArrayList();
        this._uiref = uiref;
    }

    public Select1Binding(Udl udl) {

        _items = new ArrayList();
        Udl attrib = udl.getAttribute(UDL_UI_REF);
        if (null != attrib) {
            _uiref = attrib.getDataAsString();
        }
        Enumeration e = udl.getElements();
        while (e.hasMoreElements()) {
            Udl item = (Udl)e.nextElement();
            // The factory's result is added even when it is null, which happens when a child's
            // name is none of the three element names.
            this._items.add(BindingElementFactory.getConfigurationType(item));
        }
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
     * @see com.zenrator.puma.tools.config.binding.BindingElement#getElementFromUIRef(java.lang.String)
     * 
     */
    public BindingElement getElementFromUIRef(String ref) {

        BindingElement retval = null;
        // Matches only this element's own uiref, never its items; a null uiref never matches.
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

        // Returns the first item whose toolref equals ref, whatever its selected flag; a null ref
        // never matches because equals(null) is false.
        BindingElement retval = null;
        for (int i = 0; null == retval && i < _items.size(); i++) {
            SelectItemBinding sib = (SelectItemBinding)_items.get(i);
            if (null != sib) {
                if ((null != sib.getToolRef()) && sib.getToolRef().equals(ref)) {
                    retval = sib;
                    break;
                }
            }
        }
        return retval;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.BindingElement#getSelectedElementFromToolRef(java.lang.String)
     * 
     */
    public BindingElement getSelectedElementFromToolRef(String ref) {

        // An unselected match is passed over, so for items (a, unselected) and (a, selected) with
        // ref a the second is returned; null if no matching item is selected.
        BindingElement retval = null;
        for (int i = 0; null == retval && i < _items.size(); i++) {
            SelectItemBinding sib = (SelectItemBinding)_items.get(i);
            if (null != sib) {
                if ((null != sib.getToolRef()) && sib.getToolRef().equals(ref)) {
                    if (sib.isSelected()) {
                        retval = sib;
                        break;
                    }
                }
            }
        }
        return retval;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.BindingElement#getValue()
     * 
     */
    public String getValue() {

        // The loop runs until the result is non-null: an unselected item yields null, and so does
        // a selected item with a null value, and the search goes on. For (x, unselected), (y,
        // selected) the result is y.
        String retval = null;
        for (int i = 0; (null == retval) && (i < _items.size()); i++) {
            SelectItemBinding sib = (SelectItemBinding)_items.get(i);
            if (null != sib) {
                retval = sib.isSelected() ? sib.getValue() : null;
            }
        }
        return retval;
    }

    /**
     * @see com.zenrator.puma.tools.config.binding.BindingElement#setValue(java.lang.String)
     * 
     */
    public void setValue(String value) {

        // A null value leaves every flag as it was. Otherwise each item is selected exactly when
        // its value equals the argument, so duplicates all become selected and no match deselects
        // all.
        if (null != value) {
            for (int i = 0; i < _items.size(); i++) {
                SelectItemBinding sib = (SelectItemBinding)_items.get(i);
                if (null != sib) {
                    if (value.equals(sib.getValue())) {
                        sib.setSelected(true);
                    } else {
                        sib.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * @see com.zenrator.puma.tools.config.ToolConfigurationType#toUdl()
     * 
     */
    public Udl toUdl() {

        Udl udl = new Udl(Binding.BINDING_ELEMENT.UDL_SELECT);
        udl.addAttribute(UDL_UI_REF, _uiref);
        int size = _items.size();
        for (int i = 0; i < size; i++) {
            SelectItemBinding bElement = (SelectItemBinding)_items.get(i);
            if (null != bElement) {
                udl.addElement(bElement.toUdl());
            }
        }
        return udl;
    }

    public Udl getUIUdl() {

        // The data comes from the first selected item; with none selected the Udl carries only the
        // ref attribute.
        Udl udl = new Udl(Binding.UI_UDL_STRUCTURE.UDL_NAME);
        udl.addAttribute(Binding.UI_UDL_STRUCTURE.UDL_REF_ATTRIB, this._uiref);
        int size = _items.size();
        for (int i = 0; i < size; i++) {
            SelectItemBinding bElement = (SelectItemBinding)_items.get(i);
            if (null != bElement) {
                if (bElement.isSelected()) {
                    udl.setData(bElement.getValue());
                    break;
                }
            }
        }
        return udl;
    }

    public String getUISettingRef() {

        return this._uiref;
    }

    /**
     * @param item
     *            the item to add; null is ignored
     */
    public void addSelectItemBinding(SelectItemBinding item) {

        if (null != item) {
            this._items.add(item);
        }
    }

    /**
    * @see com.zenrator.puma.tools.config.binding.BindingElement#clone()
    * 
    */
    public Object clone() {

        // Copying through toUdl rebuilds each item from its Udl, so the copy shares no item
        // objects with this one and drops null entries.
        return new Select1Binding(this.toUdl());
    }
}

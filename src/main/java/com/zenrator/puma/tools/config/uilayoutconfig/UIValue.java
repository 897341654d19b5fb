/*
 * Pairs a ref with a string value and stores them as a Value node whose ref attribute holds the
 * ref and whose data holds the value. UILayoutConfigImpl reads and writes these entries under its
 * Values section.
 */
package com.zenrator.puma.tools.config.uilayoutconfig;

import com.zenrator.util.udl.Udl;

public class UIValue
{
    private String _ref   = null;
    private String _value = null;

    public UIValue()
    {
    }

    public UIValue(String ref, String value)
    {
        this.setRef(ref);
        this.setValue(value);
    }

    /**
     * A missing ref attribute leaves the ref null, while the value is always taken from the node
     * data.
     */
    public UIValue(Udl udl)
    {
        Udl attrib = udl.getAttribute(UILayoutConfig.UI_VALUE.UDL_REF_ATTRIB);
        if( null != attrib )
        {
            this.setRef(attrib.getDataAsString());
        }
        // Goes through the setter, so an override of setValue also sees parsed values.
        this.setValue(udl.getDataAsString());
    }

    public Udl toUdl()
    {
        Udl udl = new Udl(UILayoutConfig.UI_VALUE.UDL_VALUE);
        // The ref is added with no null check, unlike AbstractElement, which skips a null ref.
        udl.addAttribute(UILayoutConfig.UI_VALUE.UDL_REF_ATTRIB, this.getRef());
        udl.setData(getValue());
        return udl;
    }

    public void setRef(String ref)
    {
        _ref = ref;
    }

    public void setValue(String value)
    {
        _value = value;
    }

    public String getRef()
    {
        return _ref;
    }

    public String getValue()
    {
        return _value;
    }
}

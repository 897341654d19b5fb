/*
 * Holds one string as the data of a value node; select items use it to carry the value behind
 * their caption.
 */
package com.zenrator.puma.tools.config.uielements;

import com.zenrator.util.udl.Udl;

public class UILayoutValue implements UILayoutElement
{
    private String _value = null;

    public UILayoutValue(String value)
    {
        _value = value;
    }

    public UILayoutValue(Udl udl)
    {
        // A null node leaves the value null instead of throwing, which the label and caption
        // constructors do not allow for.
        if( null != udl )
        {
            _value = udl.getDataAsString();
        }
    }

    public Udl toUdl()
    {
        Udl udl = new Udl(UDL_VALUE);
        udl.setData(_value);
        return udl;
    }

    @Override
    public Object clone()
    {
        return new UILayoutValue(toUdl());
    }
}

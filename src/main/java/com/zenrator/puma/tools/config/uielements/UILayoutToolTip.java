package com.zenrator.puma.tools.config.uielements;

import com.zenrator.util.udl.Udl;

/**
 * Represents a piece of text describing the role of the UI element clearly.
 */
public class UILayoutToolTip implements UILayoutElement
{
    private String _caption = null;

    public UILayoutToolTip(String caption)
    {
        _caption = caption;
    }

    public UILayoutToolTip(Udl udl)
    {
        _caption = udl.getDataAsString();
    }

    public Udl toUdl()
    {
        Udl udl = new Udl(UDL_TOOLTIP);
        udl.setData(_caption);
        return udl;
    }

    @Override
    public Object clone()
    {
        return new UILayoutToolTip(toUdl());
    }
}

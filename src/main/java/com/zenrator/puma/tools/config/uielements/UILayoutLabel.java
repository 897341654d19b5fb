/*
 * Holds label text as one string, kept as the data of a label node. The input-style elements add a
 * label as their first child to carry their caption.
 */
package com.zenrator.puma.tools.config.uielements;

import com.zenrator.util.udl.Udl;

/**
 * Represents a piece of text tied to an input element.
 */
public class UILayoutLabel implements UILayoutElement
{
    private String _caption = null;

    public UILayoutLabel(String caption)
    {
        _caption = caption;
    }

    public UILayoutLabel(Udl udl)
    {
        // Only the node data is read, so any attributes or children on a label node are lost.
        _caption = udl.getDataAsString();
    }

    public Udl toUdl()
    {
        Udl udl = new Udl(UDL_LABEL);
        udl.setData(_caption);
        return udl;
    }
 
    @Override
    public Object clone()
    {
        Udl udl = this.toUdl();
        return new UILayoutLabel(udl);
    }
}

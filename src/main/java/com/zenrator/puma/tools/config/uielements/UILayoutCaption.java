/*
 * Holds caption text as one string, kept as the data of a caption node; cloning goes through toUdl
 * and the Udl constructor.
 */
package com.zenrator.puma.tools.config.uielements;

import com.zenrator.util.udl.Udl;

public class UILayoutCaption implements UILayoutElement
{
    private String _caption = null;

    public UILayoutCaption(String caption)
    {
        _caption = caption;
    }

    public UILayoutCaption(Udl udl)
    {
        // Only the node data is read, so attributes and children of the node are ignored.
        _caption = udl.getDataAsString();
    }

    public Udl toUdl()
    {
        Udl udl = new Udl(UDL_CAPTION);
        udl.setData(_caption);
        return udl;
    }
 
    @Override
    public Object clone()
    {
        Udl udl = this.toUdl();
        return new UILayoutCaption(udl);
    }
}

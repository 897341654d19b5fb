/*
 * Models a single-choice select: an AbstractElement under the select1 node name whose children are
 * its caption label followed by any items added later.
 */
package com.zenrator.puma.tools.config.uielements;

import com.zenrator.util.udl.Udl;

public class UILayoutSelect1 extends AbstractElement
{
    public UILayoutSelect1(String ref, String caption)
    {
        super(ref);
        this.addElement(new UILayoutLabel(caption));
    }

    public UILayoutSelect1(Udl udl)
    {
        super(udl);
    }

    @Override
    public Udl toUdl()
    {
        return super.toUdl(UDL_SELECT1);
    }

    /**
     * Items go after the caption label, so the label stays the first child and items keep the
     * order in which they were added.
     */
    public void addUILayoutSelectItem(UILayoutSelectItem item)
    {
        this.addElement(item);
    }

    @Override
    public Object clone()
    {
        return new UILayoutSelect1(toUdl());
    }
}

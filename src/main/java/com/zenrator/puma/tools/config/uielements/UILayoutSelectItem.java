/*
 * Models one choice of a select1, written as an item node with two children in order: a label
 * holding the caption and a value node holding the value.
 */
package com.zenrator.puma.tools.config.uielements;

import com.zenrator.util.udl.Udl;

public class UILayoutSelectItem extends AbstractElement
{
    public UILayoutSelectItem(String caption, String value)
    {
        // No ref is set, so item nodes carry no ref attribute.
        super();
        this.addElement(new UILayoutLabel(caption));
        this.addElement(new UILayoutValue(value));
    }

    public UILayoutSelectItem(Udl udl)
    {
        super(udl);
    }

    @Override
    public Udl toUdl()
    {
        return super.toUdl(UDL_SELECT_ITEM);
    }

    @Override
    public Object clone()
    {
        return new UILayoutSelectItem(toUdl());
    }
}

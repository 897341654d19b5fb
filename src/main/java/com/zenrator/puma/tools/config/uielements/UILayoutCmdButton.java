/*
 * Models a command button: an AbstractElement written under the cmdButton node name, with no state
 * of its own.
 */
package com.zenrator.puma.tools.config.uielements;

import com.zenrator.util.udl.Udl;

public class UILayoutCmdButton extends AbstractElement
{
    public UILayoutCmdButton(String ref, String caption)
    {
        super(ref);
        // The caption is stored as a label child, not a field, so it is serialized as a nested
        // label node.
        this.addElement(new UILayoutLabel(caption));
    }

    public UILayoutCmdButton(Udl udl)
    {
        super(udl);
    }

    @Override
    public Udl toUdl()
    {
        return super.toUdl(UDL_CMDBUTTON);
    }
 
    @Override
    public Object clone()
    {
        return new UILayoutCmdButton(toUdl());
    }
}

/*
 * Models a text input: an AbstractElement written under the input node name, with its caption held
 * as a label child.
 */
package com.zenrator.puma.tools.config.uielements;

import com.zenrator.util.udl.Udl;

public class UILayoutInput extends AbstractElement
{
    public UILayoutInput(String ref, String caption)
    {
        super(ref);
        this.addElement(new UILayoutLabel(caption));
    }

    public UILayoutInput(Udl udl)
    {
        super(udl);
    }

    @Override
    public Udl toUdl()
    {
        return super.toUdl(UDL_INPUT);
    }

    @Override
    public Object clone()
    {
        // Copies by serializing and reparsing, so children are new objects.
        return new UILayoutInput(toUdl());
    }
}

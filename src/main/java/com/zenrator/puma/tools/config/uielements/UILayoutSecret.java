/*
 * Models a secret input, built like the plain input but written under the secret node name, so the
 * factory reads it back as UILayoutSecret.
 */
package com.zenrator.puma.tools.config.uielements;

import com.zenrator.util.udl.Udl;

public class UILayoutSecret extends AbstractElement
{
    public UILayoutSecret(String ref, String caption)
    {
        super(ref);
        this.addElement(new UILayoutLabel(caption));
    }

    public UILayoutSecret(Udl udl)
    {
        super(udl);
    }

    @Override
    public Udl toUdl()
    {
        return super.toUdl(UDL_SECRET);
    }

    @Override
    public Object clone()
    {
        // Copies by serializing and reparsing, so children are new objects.
        return new UILayoutSecret(toUdl());
    }
}

/*
 * Models an action element: besides the ref and children handled by AbstractElement, it holds a
 * command string and an event string, stored as the cmd and evnt attributes.
 */
package com.zenrator.puma.tools.config.uielements;

import com.zenrator.util.udl.Udl;

public class UILayoutAction extends AbstractElement
{
    private final String UDL_EVNT_ATTRIB = "evnt";
    private final String UDL_CMD_ATTRIB  = "cmd";
    private String       _actionCmd      = null;
    private String       _actionEvnt     = null;

    public UILayoutAction(String ref, String actionCmd, String actionEvnt)
    {
        super(ref);
        _actionCmd = actionCmd;
        _actionEvnt = actionEvnt;
    }

    public UILayoutAction(Udl udl)
    {
        super(udl);
        if( null != udl )
        {
            Udl attrib = udl.getAttribute(UDL_CMD_ATTRIB);
            if( null != attrib )
            {
                _actionCmd = attrib.getDataAsString();
            }
            attrib = udl.getAttribute(UDL_EVNT_ATTRIB);
            if( null != attrib )
            {
                _actionEvnt = attrib.getDataAsString();
            }
        }
    }

    @Override
    public Udl toUdl()
    {
        Udl udl = super.toUdl(UDL_ACTION);
        // Both attributes are added with no null check, unlike ref, which the base class skips
        // when null.
        udl.addAttribute(UDL_CMD_ATTRIB, _actionCmd);
        udl.addAttribute(UDL_EVNT_ATTRIB, _actionEvnt);
        return udl;
    }

    @Override
    public Object clone()
    {
        // Copies by serializing and reparsing, so the copy gets freshly built children instead of
        // sharing the originals.
        return new UILayoutAction(toUdl());
    }
}

/*
 * Maps a Udl node to a new layout element by comparing the node name with the UILayoutElement
 * constants and calling the Udl constructor of the matching class. Both AbstractElement, for child
 * nodes, and UILayoutConfigImpl, for its Display section, call it. This makes parsing recursive,
 * because each element it builds asks the factory again for its own children. The private
 * constructor leaves only the static method in use.
 */
package com.zenrator.puma.tools.config.uielements;

import com.zenrator.util.udl.Udl;

public class UILayoutElementFactory
{
    private UILayoutElementFactory()
    {
    }

    /**
     * Returns null for any name not listed. Matching is exact and case-sensitive, so "cmdbutton"
     * does not match "cmdButton". A node whose getName returns null throws NullPointerException at
     * the first comparison.
     */
    public static UILayoutElement getElement(Udl udl)
    {
        UILayoutElement retval = null;
        if( udl.getName().equals(UILayoutElement.UDL_INPUT) )
        {
            retval = new UILayoutInput(udl);
        }
        else if( udl.getName().equals(UILayoutElement.UDL_SECRET) )
        {
            retval = new UILayoutSecret(udl);
        }
        else if( udl.getName().equals(UILayoutElement.UDL_SELECT1) )
        {
            retval = new UILayoutSelect1(udl);
        }
        else if( udl.getName().equals(UILayoutElement.UDL_FILE_UPLOAD) )
        {
            retval = new UILayoutFileUpload(udl);
        }
        else if( udl.getName().equals(UILayoutElement.UDL_TOOLTIP) )
        {
            retval = new UILayoutToolTip(udl);
        }
        else if( udl.getName().equals(UILayoutElement.UDL_LABEL) )
        {
            retval = new UILayoutLabel(udl);
        }
        else if( udl.getName().equals(UILayoutElement.UDL_SELECT_ITEM) )
        {
            // Item nodes are accepted wherever they appear, not only inside a select1.
            retval = new UILayoutSelectItem(udl);
        }
        else if( udl.getName().equals(UILayoutElement.UDL_VALUE) )
        {
            retval = new UILayoutValue(udl);
        }
        else if( udl.getName().equals(UILayoutElement.UDL_CMDBUTTON) )
        {
            retval = new UILayoutCmdButton(udl);
        }
        else if( udl.getName().equals(UILayoutElement.UDL_CAPTION) )
        {
            retval = new UILayoutCaption(udl);
        }
        else if( udl.getName().equals(UILayoutElement.UDL_ACTION) )
        {
            retval = new UILayoutAction(udl);
        }
        return retval;
    }
}

/*
 * Chooses the template class for a stored node from its isFolder attribute and builds an email
 * when that attribute is missing.
 */
package com.zenrator.core.actions.actionmodule.email.templatestore;

import com.zenrator.core.actions.actionmodule.TemplateInterface;
import com.zenrator.util.udl.Udl;

/**
 * Creates a template folder or a template email from its Udl, depending on the folder flag.
 */
public final class TemplateFactory
{
    private static final String UDL_TYPE_ATTRIB = "isFolder";

    /**
     * The udl must not be null. Example: isFolder true yields a TemplateFolder, and false or
     * absent yields a TemplateEmail.
     */
    public static TemplateInterface getTemplateInterface(final Udl udl)
    {
        TemplateInterface retval = null;

        Udl attribute = udl.getAttribute(UDL_TYPE_ATTRIB);
        boolean folder = false;
        if(null != attribute)
        {
            folder = attribute.getDataAsBoolean();
        }
        if(folder)
        {
            retval = new TemplateFolder(udl);
        }
        else
        {
            retval = new TemplateEmail(udl);
        }
        return retval;
    }

    private TemplateFactory()
    {

    }
}

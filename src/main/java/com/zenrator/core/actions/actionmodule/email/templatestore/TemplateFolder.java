/*
 * Represents a folder node. It writes the same EmailTemplate node name as a template email, so
 * only the isFolder attribute tells the two apart on load.
 */
package com.zenrator.core.actions.actionmodule.email.templatestore;

import com.zenrator.core.actions.actionmodule.TemplateInterface;
import com.zenrator.util.udl.Udl;

/**
 * Represents a folder that is used for grouping Message Templates.
 */
public class TemplateFolder extends AbstractTemplateElement implements TemplateInterface
{
    private static final String UDL_NAME = "EmailTemplate";

    public TemplateFolder(final String name, final String displayname)
    {
        super(UDL_NAME, name, displayname);
        setFolder(true);
    }

    /**
     * The folder flag comes from the udl's isFolder attribute, not from setFolder.
     */
    public TemplateFolder(final Udl udl)
    {
        super(udl);
    }

    @Override
    public Udl toUdl()
    {
        Udl udl = super.toUdl();
        udl.setName(UDL_NAME);

        return udl;
    }
}

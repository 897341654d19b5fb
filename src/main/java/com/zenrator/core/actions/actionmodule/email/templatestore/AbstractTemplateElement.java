/*
 * Keeps the fields that template folders and template emails share (node type, name, display name
 * and folder flag) and maps them to and from a Udl node. The Udl node name serves as the type. The
 * isFolder attribute written here is the one TemplateFactory reads to pick the subclass.
 */
package com.zenrator.core.actions.actionmodule.email.templatestore;

import com.zenrator.util.udl.Udl;

/**
 * Base class for the representations of folders and message templates in the message template
 * tree.
 */
public abstract class AbstractTemplateElement
{
    private static final String UDL_NAME_ATTRIB = "name";
    private static final String UDL_DISPNAME_ATTRIB = "displayName";
    private static final String UDL_TYPE_STATE_ATTRIB = "isFolder";

    private String _type;
    private String _name;
    private String _displayname;
    private boolean _isFolder = false;

    public AbstractTemplateElement(final String type, final String name, final String displayname)
    {
        _type = type;
        _name = name;
        _displayname = displayname;
    }

    /**
     * Missing attributes leave the name and display name null and the folder flag false, so an
     * element without isFolder loads as a non-folder.
     */
    public AbstractTemplateElement(final Udl udl)
    {
        if(null != udl)
        {
            _type = udl.getName();
            Udl attribute = udl.getAttribute(UDL_NAME_ATTRIB);
            if(null != attribute)
            {
                _name = attribute.getDataAsString();
            }
            attribute = udl.getAttribute(UDL_DISPNAME_ATTRIB);
            if(null != attribute)
            {
                _displayname = attribute.getDataAsString();
            }
            attribute = udl.getAttribute(UDL_TYPE_STATE_ATTRIB);
            if(null != attribute)
            {
                _isFolder = attribute.getDataAsBoolean();
            }
        }
    }

    protected void setFolder(final boolean isFolder)
    {
        _isFolder = isFolder;
    }

    public void setType(final String type)
    {
        _type = type;
    }

    public String getName()
    {
        return _name;
    }

    /**
     * Subclasses add to the node returned here. The type given to the constructor becomes the node
     * name.
     */
    public Udl toUdl()
    {
        Udl udl = new Udl(_type);

        udl.addAttribute(UDL_DISPNAME_ATTRIB, _displayname);
        udl.addAttribute(UDL_NAME_ATTRIB, _name);
        udl.addAttribute(UDL_TYPE_STATE_ATTRIB, _isFolder);

        return udl;
    }
}

/*
 * Models a file upload element: a labelled AbstractElement written under the fileupload node name,
 * plus a location string stored as the location attribute.
 */
package com.zenrator.puma.tools.config.uielements;

import com.zenrator.util.udl.Udl;

public class UILayoutFileUpload extends AbstractElement
{
    /**
     * Attribute name kept local to this class instead of among the shared constants in
     * UILayoutElement.
     */
    private static final String UDL_FILE_LOCATION = "location";
    private String              _location         = null;

    public UILayoutFileUpload(String ref, String caption)
    {
        super(ref);
        this.addElement(new UILayoutLabel(caption));
    }

    public UILayoutFileUpload(Udl udl)
    {
        super(udl);
        if( null != udl )
        {
            Udl attrib = udl.getAttribute(UDL_FILE_LOCATION);
            if( null != attrib )
            {
                // Goes through the public setter, so an override of setLocation also sees parsed
                // values.
                setLocation(attrib.getDataAsString());
            }
        }
    }

    @Override
    public Udl toUdl()
    {
        Udl udl = super.toUdl(UDL_FILE_UPLOAD);
        // Written through the getter with no null check, unlike the ref in the base class.
        udl.addAttribute(UDL_FILE_LOCATION, this.getLocation());
        return udl;
    }

    public String getLocation()
    {
        return _location;
    }

    public void setLocation(String location)
    {
        _location = location;
    }

    @Override
    public Object clone()
    {
        return new UILayoutFileUpload(toUdl());
    }
}

/*
 * Names one parameter of an email template and writes it as a Param node that holds only the name
 * attribute.
 */
package com.zenrator.core.actions.actionmodule.email.templatestore;

import com.zenrator.util.udl.Udl;

/**
 * Represents a parameterized field referenced in a message template. Two parameters are equal
 * when their names are equal.
 */
public class TemplateEmailParam
{
    private static final String UDL_NAME_ = "Param";
    private static final String UDL_NAME_ATTTIB = "name";
    private String _name;
    private String _value = "";

    public TemplateEmailParam()
    {

    }

    public TemplateEmailParam(final String name, final String value)
    {
        _name = name;
        _value = value;
    }

    /**
     * Only the name is read back, so a parameter loaded from a Udl keeps the field's initial value
     * rather than the value it had when saved.
     */
    public TemplateEmailParam(final Udl udl)
    {
        Udl attribute = udl.getAttribute(UDL_NAME_ATTTIB);
        if(null != attribute)
        {
            _name = attribute.getDataAsString();
        }
    }

    public String getName()
    {
        return _name;
    }

    public String getValue()
    {
        return _value;
    }

    public Udl toUdl()
    {
        Udl udl = new Udl(UDL_NAME_);

        udl.addAttribute(UDL_NAME_ATTTIB, _name);

        return udl;
    }

    /**
     * A null name on both sides counts as equal, and an argument that is null or of another type
     * gives false. The value is ignored, so ("a","1") equals ("a","2").
     */
    @Override
    public boolean equals(final Object obj)
    {
        boolean retval = false;
        if(obj instanceof TemplateEmailParam)
        {
            TemplateEmailParam param = (TemplateEmailParam)obj;
            String name = param.getName();
            if(null == name)
            {
                retval = (null == _name);
            }
            else
            {
                retval = name.equals(_name);
            }
        }
        return retval;
    }
}

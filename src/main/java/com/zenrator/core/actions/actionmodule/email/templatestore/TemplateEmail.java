/*
 * Holds one email template: its address, subject and body fields, a list of TemplateEmailParam
 * entries, and who created and last modified it, with timestamps. It loads and saves these through
 * the Udl form of AbstractTemplateElement, adds its own attributes, and writes each parameter as a
 * child element. The Udl constructor reads the same keys that toUdl writes, but a parameter's
 * value is not among them, because TemplateEmailParam stores only the name.
 */
package com.zenrator.core.actions.actionmodule.email.templatestore;

import com.zenrator.core.actions.actionmodule.TemplateInterface;
import com.zenrator.util.udl.Udl;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Represents a message template: the message fields, its parameters and the creation and
 * modification details.
 */
public class TemplateEmail extends AbstractTemplateElement implements TemplateInterface
{
    private static final String UDL_TYPE = "EmailTemplate";
    private static final String UDL_TOFIELD_ATTTIB = "toField";
    private static final String UDL_CCFIELD_ATTTIB = "ccField";
    private static final String UDL_BCCFIELD_ATTTIB = "bccField";
    private static final String UDL_FROMFIELD_ATTTIB = "fromField";
    private static final String UDL_SUBJFIELD_ATTTIB = "subjectField";
    private static final String UDL_BODYFIELD_ATTTIB = "body";

    private static final String UDL_CREATED_BY = "createdBy";
    private static final String UDL_CREATED_DATE = "createdDate";
    private static final String UDL_MODIFIED_BY = "modifiedBy";
    private static final String UDL_MODIFIED_DATE = "modifiedDate";

    private String _toField = null;
    private String _ccField = null;
    private String _bccField = null;
    private String _fromField = null;
    private String _subjectField = null;
    private String _body = null;
    /**
     * getParams returns this same Vector, so changes a caller makes alter what toUdl writes.
     */
    private List _params = new Vector();

    private String _createdBy = null;
    /**
     * The dates are plain long values that stay 0 when never set or when absent from the loaded
     * Udl.
     */
    private long _createdDate = 0;
    private String _modifiedBy = null;
    private long _modifiedDate = 0;

    /**
     * Marks the element as a non-folder, so the saved isFolder attribute routes it back to
     * TemplateEmail through TemplateFactory.
     */
    public TemplateEmail(final String name, final String displayname)
    {
        super(UDL_TYPE, name, displayname);
        setFolder(false);
    }

    /**
     * The udl must not be null, since the attribute lookups dereference it. Every child element
     * becomes a parameter, whatever its node name, in the order the Enumeration yields them.
     */
    public TemplateEmail(final Udl udl)
    {
        super(udl);

        Udl attribute = udl.getAttribute(UDL_TOFIELD_ATTTIB);
        if(null != attribute)
        {
            _toField = attribute.getDataAsString();
        }
        attribute = udl.getAttribute(UDL_CCFIELD_ATTTIB);
        if(null != attribute)
        {
            _ccField = attribute.getDataAsString();
        }
        attribute = udl.getAttribute(UDL_BCCFIELD_ATTTIB);
        if(null != attribute)
        {
            _bccField = attribute.getDataAsString();
        }
        attribute = udl.getAttribute(UDL_FROMFIELD_ATTTIB);
        if(null != attribute)
        {
            _fromField = attribute.getDataAsString();
        }
        attribute = udl.getAttribute(UDL_SUBJFIELD_ATTTIB);
        if(null != attribute)
        {
            _subjectField = attribute.getDataAsString();
        }
        attribute = udl.getAttribute(UDL_BODYFIELD_ATTTIB);
        if(null != attribute)
        {
            _body = attribute.getDataAsString();
        }

        Udl elem = null;
        for(Enumeration e = udl.getElements(); e.hasMoreElements();)
        {
            elem = (Udl)e.nextElement();
            _params.add(new TemplateEmailParam(elem));
        }

        attribute = udl.getAttribute(UDL_CREATED_BY);
        if(null != attribute)
        {
            _createdBy = attribute.getDataAsString();
        }
        attribute = udl.getAttribute(UDL_CREATED_DATE);
        if(null != attribute)
        {
            _createdDate = attribute.getDataAsLong();
        }
        attribute = udl.getAttribute(UDL_MODIFIED_BY);
        if(null != attribute)
        {
            _modifiedBy = attribute.getDataAsString();
        }
        attribute = udl.getAttribute(UDL_MODIFIED_DATE);
        if(null != attribute)
        {
            _modifiedDate = attribute.getDataAsLong();
        }
    }

    public String getToField()
    {
        return _toField;
    }

    public String getCCField()
    {
        return _ccField;
    }

    public String getBCCField()
    {
        return _bccField;
    }

    public String getFromField()
    {
        return _fromField;
    }

    public String getSubjectField()
    {
        return _subjectField;
    }

    public String getBodyField()
    {
        return _body;
    }

    @Override
    public Udl toUdl()
    {
        Udl udl = super.toUdl();
        // Forces the node name to EmailTemplate, whatever type the base class held, for instance
        // after setType.
        udl.setName(UDL_TYPE);

        udl.addAttribute(UDL_TOFIELD_ATTTIB, _toField);
        udl.addAttribute(UDL_CCFIELD_ATTTIB, _ccField);
        udl.addAttribute(UDL_BCCFIELD_ATTTIB, _bccField);
        udl.addAttribute(UDL_FROMFIELD_ATTTIB, _fromField);
        udl.addAttribute(UDL_SUBJFIELD_ATTTIB, _subjectField);
        udl.addAttribute(UDL_BODYFIELD_ATTTIB, _body);

        TemplateEmailParam param = null;
        // Parameters are written as child elements in list order, and loading rebuilds the list
        // from those children.
        for(int i = 0; i < _params.size(); i++)
        {
            param = (TemplateEmailParam)_params.get(i);
            udl.addElement(param.toUdl());
        }

        udl.addAttribute(UDL_CREATED_BY, _createdBy);
        udl.addAttribute(UDL_CREATED_DATE, _createdDate);
        udl.addAttribute(UDL_MODIFIED_BY, _modifiedBy);
        udl.addAttribute(UDL_MODIFIED_DATE, _modifiedDate);

        return udl;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List getParams()
    {
        return _params;
    }
}

/*
 * Holds one parameter entry of an action setting and converts it to and from a Udl node named
 * Parameter. The node's attributes carry the name, the display name and the report flag, and the
 * Udl constructor and toUdl use the same three attribute keys.
 */
package com.zenrator.core.actions.actionmodule.actionsettings;

import com.zenrator.util.udl.Udl;

/**
 * Representation of an action parameter setting: the parameter name, its display name and whether
 * the parameter is flagged to be reportable.
 */
public class ActionParamSetting
{
    private String _name = null;
    private String _dispName = null;
    private boolean _reportParam = false;

    /* Udl Dictionary */
    private static final String UDL_NAME = "Parameter";
    private static final String UDL_NAME_ATTRIB = "name";
    private static final String UDL_DISP_NAME_ATTRIB = "displayname";
    private static final String UDL_REPORT_ATTRIB = "reportparam";

    public ActionParamSetting()
    {

    }

    /**
     * Each attribute is optional, and a missing one leaves its field at the default of null or
     * false. A null udl throws NullPointerException on the first lookup.
     */
    public ActionParamSetting(final Udl udl)
    {
        Udl attrib = udl.getAttribute(UDL_NAME_ATTRIB);
        if(null != attrib)
        {
            _name = attrib.getDataAsString();
        }
        attrib = udl.getAttribute(UDL_DISP_NAME_ATTRIB);
        if(null != attrib)
        {
            _dispName = attrib.getDataAsString();
        }
        attrib = udl.getAttribute(UDL_REPORT_ATTRIB);
        if(null != attrib)
        {
            _reportParam = attrib.getDataAsBoolean();
        }
    }

    public Udl toUdl()
    {
        final Udl udl = new Udl(UDL_NAME);

        udl.addAttribute(UDL_NAME_ATTRIB, _name);
        udl.addAttribute(UDL_DISP_NAME_ATTRIB, _dispName);
        udl.addAttribute(UDL_REPORT_ATTRIB, _reportParam);

        return udl;
    }

    public String getName()
    {
        return _name;
    }

    public String getDispName()
    {
        return _dispName;
    }

    public boolean isReportParam()
    {
        return _reportParam;
    }
}

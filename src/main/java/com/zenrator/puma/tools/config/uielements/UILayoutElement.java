/*
 * Shared contract for layout elements: each converts itself to a Udl node and can be cloned. The
 * constants name the node types that UILayoutElementFactory maps back to classes.
 */
package com.zenrator.puma.tools.config.uielements;

import com.zenrator.util.udl.Udl;

public interface UILayoutElement extends Cloneable
{

    public final String UDL_INPUT       = "input";
    public final String UDL_FILE_UPLOAD = "fileupload";
    public final String UDL_SECRET      = "secret";
    public final String UDL_SELECT1     = "select1";
    public final String UDL_SELECT_ITEM = "item";
    public final String UDL_LABEL       = "label";
    public final String UDL_CAPTION     = "caption";
    public final String UDL_TOOLTIP     = "tooltip";
    public final String UDL_CMDBUTTON   = "cmdButton";
    public final String UDL_ACTION      = "action";
    public final String UDL_VALUE       = "value";

    /**
     * Attribute name for the ref that AbstractElement writes and reads.
     */
    public final String UDL_REF_ATTRIB  = "ref";

    Udl toUdl();

    /**
     * Redeclared as public so callers can clone through the interface, since Object.clone is
     * protected.
     */
    Object clone();
}

package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Alert for access attempts to control file of MailServer.
 */
public class MajordomoAccess extends MailServiceAccess {

    /** Short name of alert tag for XML configuration */
    public static final String NAME = "MajordomoAccess";

    /** Number of Data fields for this Alert  */
    public static final int NUMBER_OF_FIELDS = 21;

    /**
     * Shared template of NUMBER_OF_FIELDS null slots; each instance gets its own copy through
     * toArray, so this list is never handed out or written to.
     */
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        // Fills every slot with null so toArray yields an array of length NUMBER_OF_FIELDS (21),
        // letting setData reach index 20 without a resize.
        for(int i=0; i< NUMBER_OF_FIELDS; i++)
            MajordomoAccess.initialData.add(null);
    }


    /*************************************************************
     * constructors
     **************************************************************/


    /**
     * Constructor: do not use, for API only.
     */
    protected MajordomoAccess()
    {
        super();
    }


    /**
     * Constructor that fills in common data
     *
     * @param ToolAlias
     *    Name of tool reporting this alert - usually the name of the daemon in
     *    which the alert is being reported.  This could also be the name of
     *    any stand alone utility if the alert is being reported from a
     *    one-off, stand-alone test utility running on a node within the install
     *    set of the PumaSuite. Used as the primary means of determining
     *    the source of an alert.  Required for all Alerts.
     *
     */
    public MajordomoAccess( String ToolAlias )
    {
        super();

        // Replaces whatever the superclass built with a fresh all-null array of 21 slots; every
        // setter below writes into this array, so it must come first.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo nodeInfo = ComNodeInfo.getInstance();
        // When no node info instance exists, the insertion address is left unset and stays null.
        if (nodeInfo != null)
            setInsertionIP(Integer.toString(nodeInfo.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(ToolAlias);
        // The unique id is computed after the fields above are set, since it is derived from the
        // alert's data; moving it earlier would hash null slots.
        setUniqueId(computeUniqueId());

        // Event bytes are written by position 0 through 9; the values are kept as given and each
        // position belongs to one level of the class chain.
        setEvent(0,(byte)1);
        setEvent(1,(byte)1);
        setEvent(2,(byte)1);
        setEvent(3,(byte)2);
        setEvent(4,(byte)1);
        setEvent(5,(byte)1);
        setEvent(6,(byte)1);
        setEvent(7,(byte)3);
        setEvent(8,(byte)3);
        setEvent(9,(byte)1);


    }

}


/**
 * MajordomoAccess Alert Class
 *
 * <table border=2>
 * <tr bgcolor="yellow"><th>&nbsp;</th><th>&nbsp;</th><th>&nbsp;</th></tr>
 * <tr bgcolor="yellow">
 * <th>
 *        <p align=center>Data field</p>
 * </th>
 * <th>
 *        <p align=center>Type</p>
 * </th>
 * <th>
 *        <p align=center>Description</p>
 * </th>
 * </tr>
 * <tr bgcolor="white">
 * <td>
 *        <p align=left>InsertionMachine</p>
 * </td>
 * <td>
 *        <p align=left>String</p>
 * </td>
 * <td>
 *        <p align=left>String - Identifier for machine inserting this Alert into the alert database.</p>
 * </td>
 * </tr>
 * <tr bgcolor="white">
 * <td>
 *        <p align=left>DetectionMachine</p>
 * </td>
 * <td>
 *        <p align=left>String</p>
 * </td>
 * <td>
 *        <p align=left>String - Identifier for machine reporting this alert - usually the machine on which the daemon is running </p>
 * </td>
 * </tr>
 * <tr bgcolor="white">
 * <td>
 *        <p align=left>InsertionTime</p>
 * </td>
 * <td>
 *        <p align=left>Long</p>
 * </td>
 * <td>
 *        <p align=left>UTC time (in milliseconds) that this alert is inserted into the database - filled in automatically.  Should be the same as DetectionTime unless the machine performing the insertion is different from the machine detecting the fault and queuing the alert for insertion.</p>
 * </td>
 * </tr>
 * <tr bgcolor="white">
 * <td>
 *        <p align=left>DetectionTime</p>
 * </td>
 * <td>
 *        <p align=left>Long</p>
 * </td>
 * <td>
 *        <p align=left>UTC time (in milliseconds) that this alert was detected.  Generally should be the point after an alert queue is removed and an alert has been created, immediately before it is inserted in the database.</p>
 * </td>
 * </tr>
 * <tr bgcolor="white">
 * <td>
 *        <p align=left>Severity</p>
 * </td>
 * <td>
 *        <p align=left>Integer</p>
 * </td>
 * <td>
 *        <p align=left>Enumeration: alerts.SEVERITY_INFO - text alert found.  alerts.SEVERITY_WARN - potential problem  alerts.SEVERITY_ERROR - reported error condition  alerts.SEVERITY_FATAL - tool believes that this problem requires immediate attention by an administrator</p>
 * </td>
 * </tr>
 * <tr bgcolor="white">
 * <td>
 *        <p align=left>ToolAlias</p>
 * </td>
 * <td>
 *        <p align=left>String</p>
 * </td>
 * <td>
 *        <p align=left>Name of tool reporting this alert - usually the name of the daemon in which the alert is being reported.  This could also be the name of any stand alone utility if the alert is being reported from a one-off, stand-alone test utility running on a node within the install set of the PumaSuite.</p>
 * </td>
 * </tr>
 * <tr bgcolor="white">
 * <td>
 *        <p align=left>UniqueId</p>
 * </td>
 * <td>
 *        <p align=left>String</p>
 * </td>
 * <td>
 *        <p align=left>Unique ID associated with this alert.  Generally should be derived through the computeUniqueId() function, which incoporates several data fields.</p>
 * </td>
 * </tr>
 * <tr bgcolor="white">
 * <td>
 *        <p align=left>ResourceUniqueID</p>
 * </td>
 * <td>
 *        <p align=left>Integer</p>
 * </td>
 * <td>
 *        <p align=left>Unique ID associated with this alert.  Generally should be derived through the computeUniqueId() function, which incoporates several data fields.</p>
 * </td>
 * </tr>
 * <tr bgcolor="white">
 * <td>
 *        <p align=left>ApplicationLayerProtocol</p>
 * </td>
 * <td>
 *        <p align=left>String</p>
 * </td>
 * <td>
 *        <p align=left>Application layer protocol name</p>
 * </td>
 * </tr>
 * <tr bgcolor="white">
 * <td>
 *        <p align=left>ApplicationLayerExecutable</p>
 * </td>
 * <td>
 *        <p align=left>String</p>
 * </td>
 * <td>
 *        <p align=left>Application layer executable name</p>
 * </td>
 * </tr>
 * <tr bgcolor="white">
 * <td>
 *        <p align=left>ApplicationLayerAccount</p>
 * </td>
 * <td>
 *        <p align=left>String</p>
 * </td>
 * <td>
 *        <p align=left>Application layer Source Account</p>
 * </td>
 * </tr>
 * </table>

 */

package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Alert for malformed nfs packets.
 */
public class NFSAccess extends FileSystemAccess {

    /** Short name of alert tag for XML configuration */
    public static final String NAME = "NFSAccess";

    /** Number of Data fields for this Alert  */
    public static final int NUMBER_OF_FIELDS = 21;

    /**
     * Shared template of 21 null slots, copied per instance through toArray and never written to.
     */
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        // Gives the template a size of NUMBER_OF_FIELDS so every copy has 21 slots.
        for(int i=0; i< NUMBER_OF_FIELDS; i++)
            NFSAccess.initialData.add(null);
    }


    /*************************************************************
     * constructors
     **************************************************************/


    /**
     * Constructor: do not use, for API only.
     */
    protected NFSAccess()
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
    public NFSAccess( String ToolAlias )
    {
        super();

        // A fresh 21-slot null array per instance; it must exist before the setters below write
        // into it.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo nodeInfo = ComNodeInfo.getInstance();
        // When getInstance returns null, the insertion address is skipped and left null.
        if (nodeInfo != null)
            setInsertionIP(Integer.toString(nodeInfo.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(ToolAlias);
        // Placed after the common setters so the computed id reflects the stored fields.
        setUniqueId(computeUniqueId());

        // Event positions 0 through 7 are written in order; the values are kept as shown.
        setEvent(0,(byte)1);
        setEvent(1,(byte)1);
        setEvent(2,(byte)1);
        setEvent(3,(byte)2);
        setEvent(4,(byte)1);
        setEvent(5,(byte)1);
        setEvent(6,(byte)8);
        setEvent(7,(byte)1);


    }

}


/**
 * NFSAccess Alert Class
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
 * </table>

 */

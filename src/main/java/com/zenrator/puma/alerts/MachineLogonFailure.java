package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Centralized machine alerts for Authorization/Audit alerts.
 * @SerializedProperty <i> NUMBER_OF_FIELDS </i> int 27
 * @SerializedProperty <i> Event.EVENT_OFFSET </i> byte 0
 * @SerializedProperty <i> Event.TRANSPORT_OFFSET </i> byte 1
 * @SerializedProperty <i> Event.SEVERITY_OFFSET </i> byte 2
 * @SerializedProperty <i> Event.TOOL_OFFSET </i> byte 3
 * @SerializedProperty <i> Event.SUB_EVENT_OFFSET </i> byte 4
 */

public class MachineLogonFailure extends MachineAuthAudit
{
    /** Name of this class */
    public static final String NAME = "MachineLogonFailure";
    /** Number of data fields */
    public static final int NUMBER_OF_FIELDS = 27;

    /**
     * 27 slots: indexes 22 to 26 hold LogonProcess, AuthPackage, LogonType, FailureReason and
     * FailureCount.
     */
    private static ArrayList _initialData = new ArrayList(NUMBER_OF_FIELDS);
    static
    {
        for (int ix = 0; ix < NUMBER_OF_FIELDS; ix++)
        {
            _initialData.add(null);
        }
    }

    /** Default severity for this alert */
    protected static Integer _severity = new Integer(4);

    /**
     * Constructs this alert for the given sensor tool instance.
     * @param component tool alias of the reporting sensor
     */

    public MachineLogonFailure(String component)
    {
        // The field count must cover index 26, the highest index the setters below write.
        data = _initialData.toArray();
        setDetectionIP(detectingMachine);
        
        ComNodeInfo node = ComNodeInfo.getInstance();
        if (node != null)
        {
            setInsertionIP(Integer.toString(node.getMyUniqueId()));
        }

        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        // This class declares its own _severity of 4, which hides any inherited value.
        setSeverity(_severity);
        setToolAlias(component);
        setUniqueId(computeUniqueId());

        // event classification codes, one byte per position
        this.setEvent(0, (byte) 1);
        this.setEvent(1, (byte) 3);
        this.setEvent(2, (byte) 2);
        this.setEvent(3, (byte) 4);
        // Sub-event 6 marks a logon failure, as distinct from logon (2) and logoff (3).
        this.setEvent(4, (byte) 6);
    }

    /**
     * For SerializedProperty, you must have a default constructor.
     * This should never be invoked.
     */
    protected MachineLogonFailure()
    {
        // don't do anything. THIS SHOULD NEVER BE CALLED!
    }

    /** FailureCount - Failure count. */
    public static final String FailureCount = "FailureCount";
    /** FailureReason - What was the failure. */
    public static final String FailureReason = "FailureReason";

    /** LogonType - Logon type. */
    public static final String LogonType = "LogonType";

    /** AuthPackage - Authorization Package. */
    public static final String AuthPackage = "AuthPackage";

    /** LogonProcess - Authorization process. */
    public static final String LogonProcess = "LogonProcess";

    /**
     * Sets the value of FailureCount into this instance's data members.
     * @param value Integer value of FailureCount.
     */
    public final void setFailureCount(Integer value)
    {
        try
        {
            // FailureCount is the only Integer field; _getFailureCount casts index 26 back to
            // Integer, so only Integer values may be stored there.
            setData(26, value);
        }
        catch (DataExceededException e) { Log.exception("Alert", e); }
    }

    /**
     * Sets the value of FailureReason into this instance's data members.
     * @param value String value of FailureReason.
     */
    public final void setFailureReason(String value)
    {
        try
        {
            // Index 25 holds the reason string; errors are logged, not thrown.
            setData(25, value);
        }
        catch (DataExceededException e) { Log.exception("Alert", e); }
    }

    /**
     * Sets the value of LogonType into this instance's data members.
     * @param value String value of LogonType.
     */
    public final void setLogonType(String value)
    {
        try
        {
            // Index 24 matches the LogonType position in MachineLogon.
            setData(24, value);
        }
        catch (DataExceededException e) { Log.exception("Alert", e); }
    }

    /**
     * Sets the value of AuthPackage into this instance's data members.
     * @param value String value of AuthPackage.
     */
    public final void setAuthPackage(String value)
    {
        try
        {
            setData(23, value);
        }
        catch (DataExceededException e) { Log.exception("Alert", e); }
    }

    /**
     * Sets the value of LogonProcess into this instance's data members.
     * @param value String value of LogonProcess.
     */
    public final void setLogonProcess(String value)
    {
        try
        {
            setData(22, value);
        }
        catch (DataExceededException e) { Log.exception("Alert", e); }
    }

    /**
     * Retrieves the value of FailureCount.
     * @return Integer of the value of FailureCount
     */
    public final Integer _getFailureCount()
    {
        // Returns null if no count was ever set; callers must not unbox it without checking.
        return (Integer)getData(26);
    }

    /**
     * Retrieves the value of FailureReason.
     * @return String of the value of FailureReason
     */
    public final String _getFailureReason()
    {
        // Returns null until setFailureReason has run.
        return (String)getData(25);
    }

    /**
     * Retrieves the value of LogonType.
     * @return String of the value of LogonType
     */
    public final String _getLogonType()
    {
        return (String)getData(24);
    }

    /**
     * Retrieves the value of AuthPackage.
     * @return String of the value of AuthPackage
     */
    public final String _getAuthPackage()
    {
        return (String)getData(23);
    }

    /**
     * Retrieves the value of LogonProcess.
     * @return String of the value of LogonProcess
     */
    public final String _getLogonProcess()
    {
        return (String)getData(22);
    }


}

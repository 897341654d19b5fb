package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

public class RestrictedServiceAttempt extends AuthSuspicious {

    /**
     * Name of this class
     */
    public static final String NAME = "RestrictedServiceAttempt";

    /**
     * number of data fields in this class.
     */
    public static final int NUMBER_OF_FIELDS = 17;

    /**
     * 17 slots, indexes 0 to 16; slots 15 and 16 are used by the setters below.
     */
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }
    /**
     * Name of the data field for the REASON the ACCESS FAILED.  See _getFailureReason and setFailureReason.
     */
    public static final String FailureReason = "FailureReason";
    /**
     * Name of the data field for the RESTRICTED SERVICE NAME that was attempted.  See _getServiceName and setServiceName.
     */
    public static final String ServiceName = "ServiceName";


    /**
     * Do not use this constructor!
	*/
    protected RestrictedServiceAttempt() {
    }


	public RestrictedServiceAttempt(String alias) {
        // Allocate data first; every setter below writes into it.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo myInfo = ComNodeInfo.getInstance();
        if (myInfo != null)
            setInsertionIP(Integer.toString(myInfo.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(alias);
        // Computed after the other fields are set.
        setUniqueId(computeUniqueId());
        // Event bytes 0 to 4; position 4 is 2 here, which tells this class apart from
        // RestrictedInformationAttempt.
        setEvent(0, (byte)1);
        setEvent(1, (byte)1);
        setEvent(2, (byte)3);
        setEvent(3, (byte)3);
        setEvent(4, (byte)2);
	}


	// ***** Set/Get methods for String field 'FailureReason'...
	/**
	 * Sets the REASON the ACCESS FAILED.
	 * @param p_FailureReason the REASON the ACCESS FAILED.
	 */
	public final void setFailureReason(String p_FailureReason) {
         try {
      		// Slot 16 holds FailureReason, the same index as in RestrictedInformationAttempt.
      		setData(16, p_FailureReason);
         } catch(DataExceededException e) {
            // An oversized value is logged and dropped, with no exception reaching the caller.
            Log.exception("Alert", e);
         }
	}


	/**
	 * Access method for data field 'FailureReason'
	 * @return the REASON the ACCESS FAILED.
	 */
	public final String _getFailureReason() {
		// Null until a reason has been set.
		return (String)getData(16);
	}
	// ***** END get/set methods for field 'FailureReason'


	// ***** Set/Get methods for String field 'ServiceName'...
	/**
	 * Sets the RESTRICTED SERVICE NAME that was attempted.
	 * @param p_ServiceName the RESTRICTED SERVICE NAME that was attempted.
	 */
	public final void setServiceName(String p_ServiceName) {
         try {
      		// Slot 15 holds ServiceName; the getter reads the same index.
      		setData(15, p_ServiceName);
         } catch(DataExceededException e) {
            // Logged and dropped, as for FailureReason.
            Log.exception("Alert", e);
         }
	}


	/**
	 * Access method for data field 'ServiceName'
	 * @return the RESTRICTED SERVICE NAME that was attempted.
	 */
	public final String _getServiceName() {
		// Null until a service name has been set.
		return (String)getData(15);
	}
	// ***** END get/set methods for field 'ServiceName'

}

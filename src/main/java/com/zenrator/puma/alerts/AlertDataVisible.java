package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.AlertTypes;
import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.puma.tools.UdlDataDictionary;
import com.zenrator.puma.util.UAIDGenerator;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.IpAddressByteArray;
import com.zenrator.util.logging.Log;
import com.zenrator.utilities.ByteArray;
import com.zenrator.utilities.MacAddressByteArray;

import java.net.InetAddress;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This Alert class subclass adds methods which need to access
 * the data array in the Alert class. Used to avoid making the array
 * public in the base class.
 * 
 */
public class AlertDataVisible extends Alert
{
    // Byte to byte 8859_1 encoding scheme.
    public static final String ISO_8859_1 = "8859_1"; //$NON-NLS-1$

    /**
     * Give friends direct access to the protected data array in the Alert
     * base class.
     * TODO: we should change this to force all field setting through 
     * the setData methods of this or Alert, and not provide general access.
     * 
     * @param alert The Alert you wish the data info for
     * @return The data array for the given Alert
     */
    public static Object[] exposeDataArray(Alert alert)
    {
        // Returns the live array, not a copy, so writes through it change the alert directly and
        // skip the truncation done by setData.
        return alert.data;
    }

    /**
     * Allow someone else to check to make sure they are using
     * the internal data array of an alert.
     * @param alert The Alert you wish to check
     * @param data The data array you are hoping to use as the data store for the alert
     * @return true if the data array matches what the Alert understands to be the
     * data array which underlies it.  false if they do not match.
     */
    public static boolean isSharedData(Alert alert, Object [] data)
    {
        // Identity comparison only; an equal copy of the array still gives false.
        return (alert.data == data);
    }
    
    /**
     * Allow someone else to ensure capacity on an Alert.
     * @param alert The alert to ensure capacity for
     * @param minCapacity The minimum capacity required
     */
    public static void ensureCapacity(Alert alert, int minCapacity)
    {
        // The alert may get a new, larger array, so arrays taken earlier from exposeDataArray can
        // stop being the alert's store; isSharedData can check this.
        alert.data = Alert.ensureCapacity(alert.data, minCapacity);
    }
    
    /**
     * This is the version information.
     */
    public static final CvsInfo VERSION = new CvsInfo
        ("$Id: AlertDataVisible.java 24698 2011-09-14 19:45:59Z jdoe $"); //$NON-NLS-1$
    private final static String LOG_MODULE = "Alert"; //$NON-NLS-1$

    /**
     * This is the version number of an alert. If this value changes, it means we changed the
     * internal format of the alert. It is written as the prefix of the alert unique id.
     */
    private static final String _alertVersion = "01"; //$NON-NLS-1$

    /**
     * Index for the field 'Internal Failure Description' for the Internal Failure alert type.
     */
    public final static int INTERNAL_FAILURE_DESCRIPTION = 13;
    /**
     * Index for the field 'Internal Failure Detail' for the Internal Failure alert type.
     */
    public final static int INTERNAL_FAILURE_DETAIL = 14;
    /**
     * Index for the field 'Internal Failure Stack Trace' for the Internal Failure alert type.
     */
    public final static int INTERNAL_FAILURE_STACK_TRACE = 15;
    /**
     * Index for the field 'Object Access Requested' for the Object Audit alert type.
     */
    public final static int OBJECT_ACCESS_REQUESTED = 18;
    /**
     * Index for the field 'Object Audit Access Properties' for the Object Audit alert type.
     */
    public final static int OBJECT_AUDIT_ACCESS_PROPERTIES = 26;


/**
 * Creates a new Alert with partially filled fields, based on the
 * definition of the given alert type in the UDL Data Dictionary.
 * The tool alias, insertion and detection times, default severity,
 * detection IP, insertion IP and unique id are filled in.
 * @param alertName The alert type to create. Requires that this
 * particular name exist in the UDL Data Dictionary.
 * @param alias The tool alias to set on the new alert.
 * @return the new Alert object, or null if there was a problem.
 */
public static Alert getNewAlert(String alertName, String alias)
{

    UdlDataDictionary udd = UdlDataDictionary.getUdlDataDictionary();
    // A null event id means the name is not in the dictionary, and the caller gets null.
    byte[] eventID = udd.getEventIDByName(alertName);
    if(eventID == null)
    {
        return null;
    }
    // The array is sized to the number of dictionary fields for this event.
    Alert newAlert = new Alert(udd.getAllFieldNames(eventID).length);
    // Copies only eventID.length bytes, so newAlert.eventId must be at least that long.
    System.arraycopy(eventID, 0, newAlert.eventId, 0, eventID.length);
    // insert alert meta data.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    // get our ID.
    String ourInsertionIP = null;
    // Without node info the insertion IP stays null; the node name is preferred, with the numeric
    // unique id as the fallback.
    ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
    if (comNodeInfo != null)
    {
        ourInsertionIP = comNodeInfo.getMyName();
        if (ourInsertionIP == null)
        {
            ourInsertionIP = Integer.toString(comNodeInfo.getMyUniqueId());
        }
    }
    // got our id.
    try
    {
        // Fixed header indexes: 7 tool alias, 4 and 5 insertion and detection time, 6 severity, 3
        // detection IP, 1 insertion IP.
        AlertDataVisible.setData(TOOLALIAS_INDEX, alias, newAlert);
        AlertDataVisible.setData(INSERTIONTIME_INDEX, now, newAlert);
        AlertDataVisible.setData(DETECTIONTIME_INDEX, now, newAlert);
        AlertDataVisible.setData(SEVERITY_INDEX, udd.getDefaultSeverity(eventID), newAlert);
        AlertDataVisible.setData(DETECTIONIP_INDEX, detectingMachine, newAlert);
        AlertDataVisible.setData(INSERTIONIP_INDEX, ourInsertionIP, newAlert);
        // Set directly, because setData(11, ...) would ignore the value and compute a new id
        // anyway.
        newAlert.setUniqueId(computeAlertsUniqueId());
    }
    catch (DataExceededException e)
    {
        // Fields in the dictionary should be large enough for the expected data,
        // so an error here points to a problem in the UDL or UDD.
        Log.exception(LOG_MODULE, e);
        return null;
    }
    return newAlert;
}
    public static ByteArray computeAlertsUniqueId()
    {
        return Alert.computeUniqueId();
    }

    /**
     * Given a bytebuffer, creates an Alert object.
     * 
     * @param bb ByteBuffer that Alert relies on
     * 
     * @return Alert; an Alert object.
     */
    public static Alert fromWireFormat(ByteBuffer bb)
    {
        Vector<String> associations = null;
        // Wire layout is an int association count, then per association an int length and raw
        // bytes, then the rest of the alert.
        int associationsVectorSize = bb.getInt();

        // A count of zero or less means no associations, and the association list is set to null.
        if(associationsVectorSize > 0)
        {
            // Each association carries at least its 4 byte length prefix.
            if(associationsVectorSize > bb.remaining() / 4)
            {
                throw new BufferUnderflowException();
            }
            associations = new Vector<String>(associationsVectorSize);
            for(int i = 0; i < associationsVectorSize; i++)
            {
                int associationLength = bb.getInt();
                // Rejects negative or too-long lengths before the byte array is allocated.
                if(associationLength < 0 || associationLength > bb.remaining())
                {
                    throw new BufferUnderflowException();
                }
                byte [] association = new byte[associationLength];
                bb.get(association);
                // Decoded with 8859_1, as toWireFormat encodes it.
                associations.add(new String(association, java.nio.charset.Charset.forName(ISO_8859_1)));
            }
        }
        //Read the remaining wire format for the alert message.
        byte [] alertWireFormat = new byte[bb.remaining()];
        bb.get(alertWireFormat);
        Alert alert = new Alert(alertWireFormat);
        alert.setAssociation(associations);
        return alert;
    }

    /**
     * Writes the associations of the alert followed by the alert itself
     * into the wire format.
     * 
     * @param bb
     * @param alert
     * @throws BufferOverflowException
     */
    public static void toWireFormat(ByteBuffer bb, Alert alert)
    throws BufferOverflowException
    {

        // If given a null object, ignore it....
        if(alert == null)
        {
            return;
        }

        List<String> association = alert.getAssociation();
        // A null or empty list is written as a count of 0, and fromWireFormat reads it back as
        // null.
        if(association!=null && association.size()>0)
        {
            int numAssociations = association.size();
            bb.putInt(numAssociations);
            for (int i=0; i<numAssociations; i++)
            {

                // An association that fails to encode is logged and skipped after the count has
                // been written, so the reader will see fewer entries than the count says.
                try
                {
                    String assoc = association.get(i);
                    byte [] assocbytes = assoc.getBytes(ISO_8859_1);
                    bb.putInt(assocbytes.length);
                    bb.put(assocbytes);
                }
                catch (Exception e)
                {
                    Log.err(VERSION, AlertDataVisible.class, e);
                }
            }
        }
        else
        {
            bb.putInt(0);
        }
        
        //Now call the method that builds the
        //wire format for the remainder of the alert message.
        toOldWireFormat(bb, alert);
    }
    
    /**
     * Given a bytebuffer, writes an Alert into the wire format.
     * 
     * @param bb ByteBuffer the Alert relies on
     * @param alert The Alert to be written into a byte buffer;
     */
    private static void toOldWireFormat(ByteBuffer bb, Alert alert)
    throws BufferOverflowException
    {
        try
        {
            // In old format the eventId was the first field.
            bb.put(alert.eventId);
            
            // In older format the number of fields as a short was prefixed to the data fields.
            // Add one for the priority users and priority user count.
            bb.putShort((short)(alert.data.length + 1));

            // Each field is a type tag byte then its payload: 127 null, 5 byte, 2 int, 6 long, 11
            // string, 0 IP, 8 MAC, 7 byte array, 4 time, 3 vector.
            Object dataElement;
            for (int i = 0; i < alert.data.length; ++i)
            {
                dataElement = alert.getData(i);
                if (null == dataElement)
                {
                    bb.put((byte)AlertTypes.NULL);
                }
                else if (dataElement instanceof Byte)
                {
                    bb.put((byte)AlertTypes.BYTE);
                    bb.put(((Byte)dataElement).byteValue());
                }
                else if (dataElement instanceof Integer)
                {
                    bb.put((byte)AlertTypes.INTEGER);
                    bb.putInt(((Integer)dataElement).intValue());
                }
                else if (dataElement instanceof Long)
                {
                    bb.put((byte)AlertTypes.LONG);
                    bb.putLong(((Long)dataElement).longValue());
                }
                else if (dataElement instanceof String)
                {
                    // Strings are encoded as 8859_1.
                    bb.put((byte)AlertTypes.STRING_INT);
                    byte[] bytes = ((String)dataElement).getBytes(ISO_8859_1);
                    bb.putInt(bytes.length);
                    bb.put(bytes);
                }
                else if (dataElement instanceof InetAddress)
                {
                    byte[] bytes = ((InetAddress)dataElement).getAddress();
                    bb.put((byte)AlertTypes.INETADDRESS);
                    bb.put(bytes);
                }
                else if (dataElement instanceof IpAddressByteArray)
                {
                    IpAddressByteArray temp = (IpAddressByteArray) dataElement;

                    // IP, MAC and byte array wrappers holding no bytes are written as null (127).
                    if (temp.getByteValue() != null)
                    {
                        bb.put((byte)AlertTypes.INETADDRESS);
                        bb.put(temp.getByteValue());
                    }
                    else
                    {
                        bb.put((byte)AlertTypes.NULL);
                    }
                }
                else if (dataElement instanceof MacAddressByteArray)
                {
                    MacAddressByteArray temp = (MacAddressByteArray) dataElement;
                    if (temp.getByteValue() != null)
                    {
                        bb.put((byte)AlertTypes.MACADDRESS);
                        bb.put(temp.getByteValue());
                    }
                    else
                    {
                        bb.put((byte)AlertTypes.NULL);
                    }
                }
                else if (dataElement instanceof ByteArray)
                {
                    ByteArray temp = (ByteArray) dataElement;
                    if (temp.getByteValue() != null)
                    {
                        // Index 11 is the unique id. It is rewritten as the alert version, the
                        // agent id bytes and, only when doSaveUAID is true, the stored id, as
                        // space-separated hex that is then parsed back to bytes.
                        if (UNIQUEID_INDEX == i)
                        {
                            // The unique id is prefixed with the alert version and the agent id.
                            ByteArray ba = (ByteArray)dataElement;
                            int agentid = alert.getSpopUniqueId();
                            byte[] agentbytes = ByteArray.intToBytes(agentid);
                            ByteArray agentba = new ByteArray(agentbytes);
                            StringBuffer idbuf = new StringBuffer();
                            idbuf.append(_alertVersion);
                            idbuf.append(" ");
                            idbuf.append(agentba.toString());
                            idbuf.append(" ");
                            if (UAIDGenerator.getInstance().doSaveUAID()) {
                                idbuf.append(ba.toString());
                            }
                            dataElement = new ByteArray(ByteArray.parseHexString(idbuf.toString(), " "));
                        }
                        bb.put((byte)AlertTypes.BYTEARRAY);
                        // The short length is the length of the byte array.
                        bb.putShort((short)(((ByteArray) dataElement).length()));
                        bb.put(((ByteArray) dataElement).getByteValue());
                    }
                    else
                    {
                        bb.put((byte)AlertTypes.NULL);
                    }
                }
                else if (dataElement instanceof Timestamp)
                {
                    bb.put((byte)AlertTypes.DATE);
                    bb.putLong(((Timestamp)dataElement).getTime());
                }
                else if (dataElement instanceof Date)
                {
                    bb.put((byte)AlertTypes.DATE);
                    bb.putLong(((Date)dataElement).getTime());
                }
                else if (dataElement instanceof Vector< ? >)
                {
                    Vector vec = (Vector)dataElement;
                    // Get rid of the trailing nulls.
                    while (vec.size() > 0 && vec.get(vec.size() - 1) == null) {
                        vec.remove(vec.size() - 1);
                    }

                    if (vec.size() == 0)
                    {
                        bb.put((byte)AlertTypes.NULL);
                    }
                    else
                    {
                        // Currently it is assumed that the vector holds containers of
                        // only one type, so just check the first element.

                        // First insert the vector flag, then the byte indicating the type
                        // of container it is, I.E. what type of elements allowed in the vector.
                        bb.put((byte)AlertTypes.VECTOR);

                        // Write out how many elements there are.
                        bb.putShort((short)vec.size());

                        // The element type is taken from the first element only. Later elements of
                        // another type fall into the ClassCastException handlers.
                        if (vec.get(0) instanceof String)
                        {
                            // Write out the string type for vector data type.
                            bb.put((byte)AlertTypes.STRING);

                            Iterator it = vec.iterator();
                            while (it.hasNext())
                            {
                                // Inside a vector a null string is written as length 0, so it
                                // cannot be told apart from an empty string.
                                String item = null;;
                                try
                                {
                                    item = (String)it.next();
                                    if (null == item)
                                    {
                                        // Write out a length of 0 to signify null.
                                        bb.putShort((short)0);
                                    }
                                    else
                                    {
                                        // Strings are encoded as 8859_1.
                                        byte[] bytes = item.getBytes(ISO_8859_1);
                                        bb.putShort((short)(bytes.length));
                                        bb.put(bytes);
                                    }
                                }
                                catch (ClassCastException e)
                                {
                                    // Log warning that vector element cannot be cast to a String
                                    Log.error(LOG_MODULE, "Invalid Alert: All string vector elements" + //$NON-NLS-1$
                                            " must be strings." + //$NON-NLS-1$
                                            "(AlertType: " + alert.getEventName() + ") " + //$NON-NLS-1$ //$NON-NLS-2$
                                            "(ElementType: " + it.getClass().getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$

                                    // Write out a String that indicates invalid data.
                                    String msg = "INVALID VECTOR DATA"; //$NON-NLS-1$
                                    byte[] bytes = msg.getBytes(ISO_8859_1);
                                    bb.putShort((short)(bytes.length));
                                    bb.put(bytes);
                                }
                            }
                        }
                        else if (vec.get(0) instanceof Integer)
                        {
                            // Write out the integer container type tag first.
                            bb.put((byte)AlertTypes.INTEGER);

                            Iterator it = vec.iterator();
                            while (it.hasNext())
                            {
                                Integer item = null;;
                                try
                                {
                                    item = (Integer)it.next();
                                    if (null == item)
                                    {
                                        // Null elements are written as -1.
                                        bb.putInt(-1);
                                    }
                                    else
                                    {
                                        bb.putInt(item.intValue());
                                    }
                                }
                                catch (ClassCastException e)
                                {
                                    // Log warning that vector element cannot be cast to an Integer
                                    Log.error(LOG_MODULE, "Invalid Alert: All integer vector elements" + //$NON-NLS-1$
                                            " must be integers." + //$NON-NLS-1$
                                            "(AlertType: " + alert.getEventName() + ") " + //$NON-NLS-1$ //$NON-NLS-2$
                                            "(ElementType: " + it.getClass().getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$

                                    // Write out a INVALID value.
                                    bb.putInt(-1);
                                }
                            }
                        }
                        else
                        {
                            // Log a warning that currently not supporting any other
                            // vector types.
                            Object classObj = vec.get(0);
                            String className = ("null"); //$NON-NLS-1$
                            if (null != classObj)
                            {
                                className = classObj.getClass().getName();
                            }

                            Log.error(LOG_MODULE, "Invalid Alert: Only integer and string vectors are supported."+  //$NON-NLS-1$
                                    "\n(AlertType: " + alert.getEventName() + ") " + //$NON-NLS-1$ //$NON-NLS-2$
                                    "(VectorType: " + className + ")"); //$NON-NLS-1$ //$NON-NLS-2$

                            // Only the null tag is written; the vector tag and count already
                            // written stay in the buffer.
                            bb.put((byte)AlertTypes.NULL);
                        }
                    }
                }
                else
                {
                    bb.put((byte)AlertTypes.NULL);
                }
            }

            // First get a copy of the list we need to write out.
            ArrayList list = new ArrayList(alert.getPriorityAlertUsers());

            // Remove all null entries from the copy.
            ArrayList nullCollection = new ArrayList();
            nullCollection.add(null); 
            // removeAll with a one-null collection drops every null, so the null branch below is
            // never reached.
            list.removeAll(nullCollection);

            // Write out the Priority user vector data type.
            bb.put((byte)AlertTypes.VECTOR);
            bb.putShort((short)(list.size()));
            // Write out the string type as the type of the vector data.
            bb.put((byte)AlertTypes.STRING);
            Iterator it = list.iterator();
            while (it.hasNext())
            {
                String item = null;
                item = (String)it.next();
                if (null == item)
                {
                    // Write out a length of 0 to signify null.
                    bb.putShort((short)0);
                }
                else
                {
                    // Strings are encoded as 8859_1.
                    byte[] bytes = item.getBytes(ISO_8859_1);
                    bb.putShort((short)(bytes.length));
                    bb.put(bytes);
                }
            }
        }

        catch (BufferOverflowException boe)
        {
            // Overflow is rethrown so the caller can grow the buffer; any other failure is logged
            // and swallowed, which leaves a partly written buffer.
            throw boe;
        }
        catch (Exception e)
        {
            Log.err(VERSION, AlertDataVisible.class, "Output failure converting alerts to binary format"); //$NON-NLS-1$
            if (Log.test(AlertDataVisible.class, 7))
            {
                Log.debug(VERSION, AlertDataVisible.class, e);
            }
        }
    }

    /**
     * Method to set an alert field by name. If the field does not exist
     * on the alert, a debug message is logged and nothing is set.
     * This method is static, so must be given the alert object outright.
     * 
     * @param field
     * @param element
     * @param alert
     */
    public static void setData(String field, Object element, Alert alert) throws DataExceededException
    {
        // An unknown field name (index -1) is logged at debug level and ignored.
        int index = UdlDataDictionary.getUdlDataDictionary().getAbsoluteFieldIndex(alert.eventId, field);
        if(index == -1)
        {
            Log.debug(LOG_MODULE, "Field '" + field + "' does not exist on alert '" //$NON-NLS-1$ //$NON-NLS-2$
                    + alert.getEventName() + "'", 8); //$NON-NLS-1$
            return;
        }
        setData(index, element, alert);
    }

    /**
     * Method to set an alert field by index. The unique id field is always
     * recomputed, and some fields of internal failure and object audit alerts
     * are truncated before being set.
     * This method is static, so must be given the alert object outright.
     * 
     * @param index
     * @param element
     * @param alert
     */
    public static void setData(int index, Object element, Alert alert) throws DataExceededException
    {
        switch (index)
        {
            // Any value given for index 11 is ignored and a new unique id is computed.
            case UNIQUEID_INDEX:
                alert.setUniqueId(AlertDataVisible.computeAlertsUniqueId());
                return;
            // Indexes 13 to 15 and 18 and 26 are only truncated for the matching alert type; other
            // types store the value unchanged.
            case INTERNAL_FAILURE_DESCRIPTION:
                if(isAlertInternalFailure(alert.eventId))
                {
                    setInternalFailureFieldDescription(element, alert);
                    return;
                }
                break;
            case INTERNAL_FAILURE_DETAIL:
                if(isAlertInternalFailure(alert.eventId))
                {
                    setInternalFailureFieldDetail(element, alert);
                    return;
                }
                break;
            case INTERNAL_FAILURE_STACK_TRACE:
                if(isAlertInternalFailure(alert.eventId))
                {
                    setInternalFailureFieldStackTrace(element, alert);
                    return;
                }
                break;
                // OBJECT_ACCESS_REQUESTED and OBJECT_AUDIT_ACCESS_PROPERTIES are truncated here
                // before being stored.
            case OBJECT_ACCESS_REQUESTED:
                if(isAlertObjectAudit(alert.eventId))
                {
                    setObjectAuditFieldAccessRequested(element, alert);
                    return;
                }
            // Case 18 falls through here on purpose only in effect: for non-audit alerts the same
            // audit check fails again and it reaches the break.
            case OBJECT_AUDIT_ACCESS_PROPERTIES:
                if(isAlertObjectAudit(alert.eventId))
                {
                    setObjectAuditFieldAccessProperties(element, alert);
                    return;
                }
                break;
            default:
                break;
        }
        alert.setData(index, element);
    }

    /**
     * Test if the alert is an internal failure alert.
     */
    private static boolean isAlertInternalFailure(byte[] eventID)
    {
        // An internal failure event id starts with the bytes 1, 2, 1.
        if(eventID[2] == 1 && eventID[1] == 2 && eventID[0] == 1)
        {
            return true;
        }
        return false;
    }

    /**
     * Test if the alert is an object audit alert.
     */
    private static boolean isAlertObjectAudit(byte[] eventID)
    {
        // An object audit event id starts with the bytes 1, 3, 3, 7.
        if (eventID[3]==7 && eventID[2]==3 && eventID[1]==3 && eventID[0]==1)
            return true;
        return false;
    }

    /**
     * Expects a ByteArray. Any other type is logged and the field is left unchanged; null clears
     * the field.
     */
    private static void setInternalFailureFieldStackTrace(Object element, Alert alert)
   throws DataExceededException
    {
        try
        {
            ByteArray StackTrace = (ByteArray)element;

            ByteArray temp_byte = null;
            byte[] temp_data = null;
            if(StackTrace!=null) {
                temp_data = StackTrace.getByteValue();

                if(temp_data!=null) {
                    //Truncate the bytes to 511 and wrap them in a new ByteArray.
                    if (temp_data.length > 511) {
                        byte[] cut = new byte[511];
                        System.arraycopy(temp_data, 0, cut, 0, 511);
                        temp_data = cut;
                    }
                    temp_byte = new ByteArray(temp_data);
                } //if

            } //if
            //Set the truncated data, or null if there was none.
            alert.setData(INTERNAL_FAILURE_STACK_TRACE, temp_byte);
        }
        catch (ClassCastException e) {
            Log.exception(LOG_MODULE, e);
        }
    } //setInternalFailureFieldStackTrace(Object element, Alert alert)

    /**
     * Expects a String of at most 4095 characters; longer values are cut. A wrong type is logged
     * and nothing is set.
     */
    private static void setInternalFailureFieldDetail(Object element, Alert alert)
        throws DataExceededException  {

        try
        {
            String Detail = (String)element;
            //Trunc the size.
            String temp_data = Detail;
            if(temp_data != null && Detail.length() >  4095)
               temp_data = Detail.substring(0,4095);
            alert.setData(INTERNAL_FAILURE_DETAIL, temp_data);
        }
        catch (ClassCastException e) {
            Log.exception(LOG_MODULE, e);
        }
    } //setInternalFailureFieldDetail(Object element, Alert alert)

    /**
     * Descriptions are cut to 511 characters; a wrong type is logged and nothing is set.
     */
    private static void setInternalFailureFieldDescription(Object element, Alert alert)
        throws DataExceededException  {

        try
        {
            String Description = (String)element;
            //Trunc the size.
            String temp_data = Description;
            if(temp_data!=null && Description.length() > 511)
               temp_data = Description.substring(0,511);
            alert.setData(INTERNAL_FAILURE_DESCRIPTION, temp_data);
        }
        catch (ClassCastException e)
        {
            Log.exception(LOG_MODULE, e);
        }
    }

    /**
     * Helper method to set the contents of the OBJECT_ACCESS_REQUESTED field.
     * Truncate the input data to 1023 characters before calling the setData() method.
     *
     * @param element Input object cast to a String.
     * @param alert Alert to set the value for.
     * @throws DataExceededException if the value is too large to be stored in the field.
     */
    private static void setObjectAuditFieldAccessRequested(Object element, Alert alert)
        throws DataExceededException  {

        try {
            String AccessRequested = (String)element;
            //Trunc the size.
            String temp_data = AccessRequested;
            // For example, a 1500 character value is stored as its first 1023 characters.
            if(temp_data!=null && AccessRequested.length() >  1023)
               temp_data = AccessRequested.substring(0,1023);
            alert.setData(OBJECT_ACCESS_REQUESTED, temp_data);
        }
        catch (ClassCastException e) {
            Log.exception(LOG_MODULE, e);
        }
    }

    /**
     * Helper method to set the content of the OBJECT_AUDIT_ACCESS_PROPERTIES field.
     * Truncate the input data to 1023 characters before calling the setData() method.
     *
     * @param element Input object cast to a String.
     * @param alert Alert to set the value for.
     * @throws DataExceededException if the value is too large to be stored in the field.
     */
    private static void setObjectAuditFieldAccessProperties(Object element, Alert alert)
        throws DataExceededException  {

        try {
            String AccessProperties = (String)element;
            //Trunc the size.
            String temp_data = AccessProperties;
            if(temp_data!=null && AccessProperties.length() >  1023)
                temp_data = AccessProperties.substring(0,1023);
            alert.setData(OBJECT_AUDIT_ACCESS_PROPERTIES, temp_data);
        }
        catch (ClassCastException e) {
            Log.exception(LOG_MODULE, e);
        }
    }

} //Class: AlertDataVisible

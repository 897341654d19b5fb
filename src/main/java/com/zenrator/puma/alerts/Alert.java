/*
 * Holds an event as a 12-byte hierarchical event id plus an ordered array of field values whose
 * first twelve slots have fixed meanings, and converts it to and from two forms: a tagged binary
 * wire format (toWireFormat and the byte-array constructors) and a nested Udl tree whose names and
 * field types come from UdlDataDictionary. Reading the wire form ends with
 * fixUniqueIdAfterAlertCreation, which splits the stored unique id into an agent id and an alert
 * id and may replace it through UAIDGenerator. setUniqueId keeps data[UNIQUEID_INDEX], _guid and
 * _uaid in step, while the detecting machine address and default encoding are static and shared by
 * all alerts.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.AlertTypes;
import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.alerts.support.UniqueId;
import com.zenrator.puma.tools.UdlDataDictionary;
import com.zenrator.puma.util.UAIDGenerator;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.IpAddressByteArray;
import com.zenrator.util.MalformedIpAddressException;
import com.zenrator.util.MalformedMacAddressException;
import com.zenrator.util.TemporaryJava6MethodsFor5;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;
import com.zenrator.utilities.ByteArray;
import com.zenrator.utilities.MacAddressByteArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This is a generic Alert class.
 */
public class Alert implements StorableUdl, Serializable, CvsVersionInterface {
    
    /**
     * convenience strings that should be used when a java.lang.String is converted byte arrays.
     */
    public final static String ISO_8859_1="8859_1";
    public final static String UTF_8="UTF-8";
    
    static final long serialVersionUID = 1982778734324846944L;
    private static final String LOG_MODULE = "Alert";
    /**
     * First token of the space-separated unique id text that toWireFormat builds; on reading,
     * fixUniqueIdAfterAlertCreation counts one byte for it in PREFIX_SIZE.
     */
    private static final String _alertVersion = "01";
    private final static byte _AlertVersionZero = 0x00;
    public final static int MAX_PRIORITY = 100; // maximum priority
    public final static int MIN_PRIORITY = 0; // minimum priority
    /**
     * Number of levels in an event id; eventId always has this length, and the tree code stops at
     * this level or at the first zero byte.
     */
    private final static int EVENT_ID_SIZE = 12;
    
    /**
     * Fixed slots in data used by every alert; the typed getters and setters below read and write
     * these positions, while other fields use higher indexes such as MACFIELDINDEX.
     */
    public static final int EVENTINFO_INDEX = 0;
    public static final int INSERTIONIP_INDEX = 1; 
    public static final int MANAGER_INDEX = 2;            
    public static final int DETECTIONIP_INDEX = 3;
    public static final int INSERTIONTIME_INDEX = 4;
    public static final int DETECTIONTIME_INDEX = 5; 
    public static final int SEVERITY_INDEX = 6;           
    public static final int TOOLALIAS_INDEX = 7;          
    public static final int INFERENCERULE_INDEX = 8;
    public static final int PROVIDERSID_INDEX = 9;
    public static final int EXTRANEOUS_INFO = 10;
    public static final int UNIQUEID_INDEX = 11;
    
    /**
     * One byte per level of the event hierarchy, most general first; a zero byte ends the used
     * levels, so an id equal to NETWORKAUDITEVENTID fills levels 0 to 3 and leaves 4 to 11 zero.
     */
    protected byte[] eventId = new byte[12];

    /**
     * Set when the object is built; it is not part of the wire form or the Udl form, and
     * getSpecificAlertObject does not copy it.
     */
    protected Timestamp timestamp = new Timestamp( System.currentTimeMillis());
    
    protected static Integer _severity = new Integer( 3 );
    
    /**
     * Prefixes tested with isChildOf in the wire constructor to decide whether an old network
     * alert needs two empty MAC slots inserted.
     */
    protected static final byte[] NETWORKAUDITEVENTID = {0x01, 0x03, 0x03, 0x01};
    protected static final byte[] NETWORKATTACKEVENTID = {0x01, 0x01, 0x01, 0x02, 0x01};
    protected static final byte[] NETWORKSUSPICIOUSEVENTID = {0x01, 0x01, 0x03, 0x02, 0x01};
    protected static final byte[] NETWORKINCIDENTEVENTID = {0x01, 0x04, 0x03};
    private static final short MAC_OFFSET = 2;
    /**
     * Wire element index before which the two absent MAC fields are inserted when reading the old
     * network encoding.
     */
    private static final int MACFIELDINDEX = 19; 

	
    /**
     * Field values by position, null meaning absent; setData grows the array through
     * ensureCapacity, and a null element is written as a NULL tag, so empty slots still take a tag
     * byte on the wire.
     */
    protected Object[] data;
    
    
    // Constants for Type of udl to return.
    public final static int TWOLEVEL_ENCODING = 1;
    public final static int TREE_ENCODING = 2;
    public final static int FLAT_ENCODING = 3;
    
    // Default type for converting to UDL.
    private static int DEFAULT_ENCODING = TREE_ENCODING;
	
    // IP Address of machine that generated alert.
    protected static volatile String detectingMachine = null;
    protected String _managerName = "";
    
    // session id for correlating events
    private int _agentid = 0;

    /**
     * Names of users to notify; kept outside data and sent as a trailing vector after all
     * elements. Stays null until set or until a non-empty trailer is read.
     */
    private Vector priorityAlertUsers = null; // list of users associated with this event (by id)

    /**
     * Created lazily by setAssociation on the first accepted entry; getAssociation hands out this
     * live vector and clearAssociation drops it.
     */
    private volatile Vector<String> _alertAssociation = null;
	
    // Alert id
    private static String DEFAULT_GUID_VALUE = "123456";
	/**
	 * Text form of the unique id bytes once setUniqueId runs; until then it holds
	 * DEFAULT_GUID_VALUE.
	 */
	private String _guid = DEFAULT_GUID_VALUE; 
	// alert id long type
	private long _uaid = 0;
    /**
     * Bytes of the text "0"; stored as the unique id when an old-format id is read with UAID
     * generation off, which makes setUniqueId set _guid to "0" and _uaid to 0.
     */
    private static final ByteArray UAID0_BYTEARRAY = new ByteArray(new String("0").getBytes());

    // initialize this machines ip addr
    static {
        // Resolves the local host once at class load; a failed lookup or a null address leaves an
        // empty string, so getDetectingMachineIpAddress gives empty text until
        // setIpAddressByteArray changes it.
        try {
            InetAddress detectingMachineAddr = InetAddress.getLocalHost();
            detectingMachine = detectingMachineAddr.getHostAddress();
            if (detectingMachine == null) {
                detectingMachine = "";
            }
        }
        catch (UnknownHostException e) {
            detectingMachine = "";
        }
    }
    
    /**
     * Used by getSpecificAlertObject through reflection; starts with no slots, so every getter
     * returns null until setData grows the array.
     */
    protected Alert() {
        data = new Object[0];
    } // end default constructor
    
    
    public static void clear(Object[] data) {
		// Nulls every slot but keeps the array length, so getData on those indexes returns null
		// rather than going out of range.
		Arrays.fill(data, null);
	}
	
	/**
	 * Returns old itself when it already has minimum slots, otherwise a longer copy from
	 * TemporaryJava6MethodsFor5.copyOf, so callers must keep the returned array; old length 10
	 * with minimum 12 gives a 12-slot array.
	 */
	static Object[] ensureCapacity(final Object[] old, final int minimum) {
		int oldLen = old.length;
		if (minimum > oldLen) {
			return TemporaryJava6MethodsFor5.copyOf(old, minimum);
		}
		return old;
	}
    
    /**
	 * Create new Alert with initial savespace set to <tt>datasize</tt>
	 * 
	 * @param datasize	initial Amount of savespace.
	 */
    
    public Alert(int datasize) {
        // Fields start null; setData can still grow the array past datasize.
        data = new Object[datasize]; 
    }
    
    /**
     * Create new Alert from its binary ({@link #toWireFormat()}) form
     *
     * @param wireAlert contains the alert data in {@link #toWireFormat()} form
     * @see #toWireFormat()
     */
    public Alert(byte[] wireAlert) {
        this(wireAlert, 0, wireAlert.length);
    }
    
    /**
     * Reads the wire form from length bytes at offset: 12 event id bytes, a short holding the
     * element count plus one, each element as a type tag byte and payload, then the priority user
     * vector. Every exception is caught and logged here, so bad input yields an alert holding
     * whatever was read before the failure rather than a thrown error.
     */
    public Alert(byte[] wireAlert, int offset, int length) {
    	// Write position in data; it equals i until the two MAC slots are inserted, after which it
    	// runs two ahead.
    	int dataLen = 0;
        ByteArrayInputStream wireStream = new ByteArrayInputStream(wireAlert, offset, length);
        DataInputStream dataStream = new DataInputStream(wireStream);
        short nbrElements = 0;
        boolean macOffset = false;
        
        try {
            // read header
            dataStream.read(eventId);
            nbrElements = dataStream.readShort();
            // The count includes the trailing priority user vector, which is not stored in data,
            // so one is removed; a count of 21 gives 20 slots.
            nbrElements--; // Make room for priority users
            
            data = new Object[nbrElements];
            
            for (int i = 0; i < nbrElements; i++) {   
            	// Fires once, when i reaches MACFIELDINDEX after macOffset was set at
            	// UNIQUEID_INDEX; the two nulls fill slots 19 and 20, and wire element 19 then
            	// lands in slot 21.
            	if ((i == MACFIELDINDEX) && (macOffset == true)) {
            		/* The old encoding of Network Audit alerts and their children lacks the
            		 * two mac address fields, so insert empty ones at this index.
            		 */
            		data[dataLen++] = null;
                	data[dataLen++] = null;
                	Log.mode_debug(this, "adding null macaddresses to network audit or child of");
            	}
            	
                int elementType = dataStream.readUnsignedByte();
                int stringLength;
                byte[] b;
                switch (elementType) {
                   case AlertTypes.STRING: // string
                        // Short length and the platform default charset; toWireFormat writes
                        // strings with STRING_INT, so this form is read here but not produced.
                        stringLength = dataStream.readShort();
                        b = new byte[stringLength];
                        dataStream.readFully(b);
                        data[dataLen++] = new String(b);
                        break;
                    case AlertTypes.INTEGER: // int
                        data[dataLen++] = new Integer(dataStream.readInt());
                        break;
                    case AlertTypes.INETADDRESS: // ip address
                        // Exactly 4 bytes are read for an address; a malformed value is stored as
                        // null and reading goes on with the next tag.
                        byte[] ipBytes = new byte[4];
                        dataStream.readFully(ipBytes);
                        try {
                            data[dataLen++] = new IpAddressByteArray(ipBytes);
                        } 
                        catch (MalformedIpAddressException e) {
                            // Fail safe
                            Log.error(LOG_MODULE, "Critical failure reading IP Address from binary format");
                            data[dataLen++] = null;
                        }
                        break;
                    case AlertTypes.MACADDRESS: // mac address
                        // Exactly 6 bytes are read for a MAC address; a malformed value is stored
                        // as null.
                        byte[] macBytes = new byte[6];
                        dataStream.readFully(macBytes);
                        try {
                            data[dataLen++] = new MacAddressByteArray(macBytes);
                        } 
                        catch (MalformedMacAddressException e) {
                            // Fail safe
                            Log.error(LOG_MODULE, "Critical failure reading MAC Address from binary format");
                            data[dataLen++] = null;
                        }
                        break;
                    case AlertTypes.BYTE: // byte
                        data[dataLen++] = new Byte(dataStream.readByte());
                        break;
                    case AlertTypes.DATE: // time
                        // Both Timestamp and Date are written as DATE, so a Date comes back as a
                        // Timestamp.
                        data[dataLen++] = new Timestamp(dataStream.readLong());
                        break;
                    case AlertTypes.BYTEARRAY: // byte array
                        stringLength = dataStream.readShort();
                        b = new byte[stringLength];
                        dataStream.readFully(b);
                        data[dataLen++] = new ByteArray(b);
                        // Network Audit padding fix
                        if(UNIQUEID_INDEX == i && 
                            b[0] == 0x00 && 
                            ( isChildOf(NETWORKAUDITEVENTID) ||
                            (isChildOf(NETWORKSUSPICIOUSEVENTID)) ||
                            (isChildOf(NETWORKATTACKEVENTID)) ||
                            (isChildOf(NETWORKINCIDENTEVENTID)) )) {
                            // A unique id whose first byte is zero on an alert under any of the
                            // four network prefixes marks the old encoding without MAC fields; the
                            // array grows by two so the later insertion fits, e.g. a wire count of
                            // 30 gives 29 plus 2, that is 31 slots.
                            data = ensureCapacity(data, nbrElements + 2);
                            macOffset = true;
                        }
                        break;
                    case AlertTypes.VECTOR: // vector
                        // Reads a short size and an item type; only STRING and INTEGER items are
                        // read, and any other type yields an empty Vector without consuming items,
                        // matching how toWireFormat writes unsupported vectors.
                        int size = dataStream.readShort();
                        byte vectorType = dataStream.readByte();
                        Vector vec = new Vector(size);
                        if(vectorType == AlertTypes.STRING) {
                            for (int j = 0; j < size; j++) {
                                stringLength = dataStream.readShort();
                                b = new byte[stringLength];
                                dataStream.readFully(b);
                                // An empty string here can come from a null item, since the writer
                                // sends length 0 for nulls.
                                vec.add(new String(b, ISO_8859_1));
                            } 
                        } 
                        else if(vectorType == AlertTypes.INTEGER) {
                            for (int j = 0; j < size; j++) {						
                                // The writer sends -1 for null items and for items of the wrong
                                // class, so -1 can mean either.
                                vec.add(new Integer(dataStream.readInt()));
                            } 
                        }
                        data[dataLen++] = vec;
                        break;
                    case AlertTypes.NULL: // null
                        data[dataLen++] = null;
                        break;
                    case AlertTypes.LONG: // long
                        data[dataLen++] = new Long(dataStream.readLong()); 
                        break;
                    case AlertTypes.STRING_INT: // string with int length
                        int stringInt = dataStream.readInt();
                        // Rejects a negative length or one larger than the bytes left before
                        // allocating; the EOFException goes to the IOException handler below.
                        if (stringInt < 0 || stringInt > dataStream.available()) {
                            throw new EOFException("String length " + stringInt + " exceeds remaining alert data");
                        }
                        b = new byte[stringInt];
                        dataStream.readFully(b);
                        data[dataLen++] = new String(b, ISO_8859_1);
                        break;
                        
                    default:
                        Log.error(LOG_MODULE, "Unsupported Type (" + Integer.toString(elementType) + ")");
                        // An unknown tag leaves the slot null but consumes no payload, so the
                        // following bytes are read as the next tag.
                        data[dataLen++] = null;
                }
            }

            // Wrapped separately so that input ending right after the last element, with no
            // trailer, still produces a usable alert.
            try {
                /*  The trailing vector holds the list of the users who will be
                *  immediately notified of the occurrence of an event. It is not
                *  part of the alert data.
                */
                int elementType = dataStream.readUnsignedByte();
                if (elementType == AlertTypes.VECTOR) {
                    int size = dataStream.readShort(); 
                    dataStream.readByte(); // vector type, always strings
                    // A zero-size trailer, which toWireFormat writes when no users are set, leaves
                    // priorityAlertUsers null.
                    if (size > 0) {
                        try {
                            Vector vec = new Vector(size);
                            for (int j = 0; j < size; j++) {
                                int stringLength = dataStream.readShort(); 
                                byte [] b = new byte[stringLength];
                                dataStream.readFully(b);
                                vec.add(new String(b, ISO_8859_1));
                            } 
                            if (size > 0) {
                                priorityAlertUsers = vec;
                            }
                        } catch (IllegalArgumentException iae) {
                            Log.error(LOG_MODULE, "IllegalArgumentException:" + data.toString());
                        }
                    }
                } 
            } 
            catch (EOFException eofe) {
            	if (Log.test(this, 10)) {
            		Log.message_debug(this, new Object[] {"Priority users failure converting alerts from binary format: ", data.toString(), "\n", eofe});
            	}
                // Ignore!  Failure to read Priority users is not critical.
            }
            
            // Must run after all elements are in place because it reads and replaces
            // data[UNIQUEID_INDEX]; an exception here is logged by the handlers below.
            fixUniqueIdAfterAlertCreation();
        } 
        catch (IOException ioe) {
            Log.error(LOG_MODULE, "Input failure converting alerts from binary format: " + data.toString());
            Log.exception(LOG_MODULE, ioe);
        } 
        catch (Exception e) {
            if (data != null) {
                Log.error(LOG_MODULE, data.toString());
            } else {
                Log.error(LOG_MODULE, "data was null");
            }
            Log.exception(LOG_MODULE, e);
        }
    } // end conversion con


    /**
     * Splits the unique id into agent id and alert id. Ids of at most 12 bytes are old format:
     * with exactly 12 bytes the agent id is bytes 0 to 3, otherwise bytes 1 to 4, and the alert id
     * becomes a new UAID when doSetUAID is on or "0" when it is off. Longer ids are new format:
     * byte 0 version, bytes 1 to 4 agent id, the rest the alert id.
     */
    private void fixUniqueIdAfterAlertCreation() {
    // We need to do a few things after creating the Alert object
        ByteArray bytearray_uniqueid = this.getUniqueId();

        int AGENTID_SIZE = 4;
        int PRE_35_AGENTID_START_OFFSET = 0;
        int AGENTID_START_OFFSET = 1;
        // One version byte plus the four agent id bytes, stripped from new-format ids.
        int PREFIX_SIZE = 4 + 1;
        int PRE_35_BYTEARRAY_LEN = 12;
        String temp_guid=null; // if we generate the uaid
        
        // check to see if we should set the alert id.
        // test if uniqueid is the pre-uaid format (12 bytes length) or not
        if ( UAIDGenerator.getInstance().doSetUAID() && (bytearray_uniqueid.length() <= PRE_35_BYTEARRAY_LEN)) {
            UAIDGenerator uuidgen = UAIDGenerator.getInstance();

            temp_guid = uuidgen.nextUAID();
            // test if uniqueid is the pre-uaid format (12 bytes length) or not
            byte[] b = bytearray_uniqueid.getByteValue();
            byte[] b_agentid = new byte[AGENTID_SIZE];
            if ( b.length == PRE_35_BYTEARRAY_LEN ) {
                // it's the old length (12 bytes)
                System.arraycopy(b, PRE_35_AGENTID_START_OFFSET, b_agentid, 0, AGENTID_SIZE);
            }
            else
            {
                // it's the newer uaid format or greater than 12 bytes to try it anyway
                System.arraycopy(b, AGENTID_START_OFFSET, b_agentid, 0, AGENTID_SIZE);
            }
            // setagentid runs before setUniqueId so that setUniqueId keeps this agent id instead
            // of substituting UniqueId.uniqueId, unless the decoded value is 0.
            this.setagentid(ByteArray.byteArrayToInt(b_agentid));
            bytearray_uniqueid = new ByteArray(temp_guid.getBytes());
            this.setUniqueId(bytearray_uniqueid);

            temp_guid = null;
        }
        // if we are not setting the uaid, and we are in the pre-uaid (12 byte) format
        else if ( ! UAIDGenerator.getInstance().doSetUAID() && (bytearray_uniqueid.length() <= PRE_35_BYTEARRAY_LEN))
        {
            // Set the agentid and reset the uaid to "0".
            byte[] b = bytearray_uniqueid.getByteValue();
            byte[] b_agentid = new byte[AGENTID_SIZE];
            // Same offset rule as the branch above, written as one expression.
            System.arraycopy(b, (b.length == PRE_35_BYTEARRAY_LEN) ? PRE_35_AGENTID_START_OFFSET : AGENTID_START_OFFSET, b_agentid, 0, AGENTID_SIZE);
            this.setagentid(ByteArray.byteArrayToInt(b_agentid));
            this.setUniqueId(this.UAID0_BYTEARRAY);
        }
        else // newer format: take the agent id and strip the version and agent id prefix from the uaid
        {
            byte[] b = bytearray_uniqueid.getByteValue();
            byte[] b_agentid = new byte[AGENTID_SIZE];
            System.arraycopy(b, AGENTID_START_OFFSET, b_agentid, 0, AGENTID_SIZE);
            this.setagentid(ByteArray.byteArrayToInt(b_agentid));
            // Length minus the 5-byte prefix; a 17-byte id leaves a 12-byte alert id taken from
            // bytes 5 to 16.
            byte[] b_guid = new byte[b.length - PREFIX_SIZE];
            System.arraycopy(b, PREFIX_SIZE, b_guid, 0, b_guid.length);
            this.setUniqueId(new ByteArray(b_guid));
        }
    }


    /**
     * A null argument is ignored and keeps any earlier list; otherwise a new Vector with the same
     * items is stored, so later changes to users do not show here.
     */
    public void setPriorityAlertUsers(Vector users) { 
	if (null == users) return;
        // copy it in just to be safe.
        priorityAlertUsers = new Vector(users); 

    }

    /**
     * Returns the stored Vector itself, so changes by callers affect what toWireFormat sends; when
     * unset an immutable empty list is returned.
     */
    public List getPriorityAlertUsers() { 
        return priorityAlertUsers == null ? Collections.emptyList() : priorityAlertUsers; 
    }

	/**
	 * Clears an alerts association, for use by the Alert to signify that it no longer
	 * associated with a certain set of alerts, or if the alert should clear its association
	 * during a cascade, then it will clear its association
	 */	
	public void clearAssociation(){
		// Afterwards getAssociation returns an empty list and the next setAssociation starts a new
		// vector.
		_alertAssociation = null;
	}
	

	/**
	 * Text of the next UAID as bytes in the platform default charset, the same form
	 * fixUniqueIdAfterAlertCreation stores when it generates an id.
	 */
	protected static final ByteArray computeUniqueId() {		
			UAIDGenerator uaidgen = UAIDGenerator.getInstance();
			return new ByteArray(uaidgen.nextUAID().getBytes());
	}	
    
    public Alert(Udl udlAlert) throws Exception {
        // Unlike the wire constructor, failures here propagate to the caller.
        fromTreeUdl(udlAlert);
    } // end conversion con
    
    /**
     * Flattens every attribute of the tree into fieldMap, takes the event id from the name of the
     * leaf reached through last children, then fills data in the order of the dictionary's full
     * field list for that id. Names match regardless of case, and fields missing from the tree
     * become null.
     */
    private void fromTreeUdl(Udl udlAlert) throws Exception {
        if (udlAlert == null) {
            throw new NullPointerException();
        }
        if (udlAlert.getName().equalsIgnoreCase("Alert")) {
            // A root named Alert, in any case, is refused.
            throw new Exception("Cannot build from old-style alert");
        } else {
            UdlDataDictionary dd = UdlDataDictionary.getUdlDataDictionary();
            Map fieldMap = new HashMap();
            //Build field map
            byte[] id = getFieldMap(udlAlert, fieldMap);
            //Unpack the bytes to fit 12 bytes
            for (int i = 0; i < id.length && i < EVENT_ID_SIZE; i++) {
                // Copies at most 12 bytes; a shorter id leaves the remaining levels zero.
                eventId[i] = id[i];
            }
            int[] types = dd.getAllFieldTypeIDs(eventId);
            String[] fieldNames = dd.getAllFieldNames(eventId);
            data = new Object[fieldNames.length];
            int dataLen = 0;
            for (int index = 0; index < fieldNames.length; index++) {
                if (fieldMap.containsKey(fieldNames[index].toLowerCase())) {
                    Udl field = (Udl) fieldMap.get(fieldNames[index].toLowerCase());
                    data[dataLen++] = objectFromUdl(types[index], field);
                } else {
                    data[dataLen++] = null;
                }
            }
        }
    }
    
    /**
     * Maps the fields of a udl into a map so that they can be
     * retrieved later.
     */
    private byte[] getFieldMap(Udl udl, Map fieldMap) {
        // Depth first: this node's attributes go in before its children's, so a same-named
        // attribute deeper in the tree replaces the parent's entry. The id comes from the last
        // child's recursion, and only a node with no children looks up its own name.
        byte[] id = null;
        Enumeration fields = udl.getAttributes();
        while (fields.hasMoreElements()) {
            Udl field = (Udl) fields.nextElement();
            fieldMap.put(field.getName().toLowerCase(), field);
        }
        Enumeration elements = udl.getElements();
        while (elements.hasMoreElements()) {
            Udl element = (Udl) elements.nextElement();
            id = getFieldMap(element, fieldMap);
        }
        if (id == null) {
            return UdlDataDictionary.getUdlDataDictionary().getEventIDByName(udl.getName());
        } else {
            return id;
        }
    }

    /**
     * converts alerts to its UDL form.
     *
     * @see com.zenrator.util.udl.Udl
     */
    public Udl toUdl() {
        // Returns null when the dictionary is not available or the top level cannot be built;
        // otherwise the root gets an alertid attribute with the full event name and uaid_ with
        // _uaid.
        Udl alertInUdl = null;
        String name = "";
        //Lookup the name in the UDL data dictionary
        UdlDataDictionary dd = UdlDataDictionary.getUdlDataDictionary();
        if (dd != null) {
            name = dd.getEventName(eventId);
            alertInUdl = toTreeUdl();
            if (alertInUdl != null) {
                alertInUdl.addAttribute("alertid", name);
				alertInUdl.addAttribute("uaid_", _uaid);
            }
        }
        return alertInUdl;
    }

    /**
     * Converts the alerts to a tree format for the UDL:
     * The event type converts to the udl name.
     * The event fields (class to first field until end of class type) convert
     * as udl attributes. At the end of the event creates a inner-class to a new udl until it reach the limit
     *
     */
    private Udl toTreeUdl() {
        return toTreeUdl(0);
    }


    /**
     * Convert the event attribute and recursively converts the next level to a udl format
     *
     * @param level current event level to convert
     * */
    private Udl toTreeUdl(int level) {
        // Ends the recursion at level 12 or at the first zero byte. For eventId {1,3,3,1,0,...},
        // levels 0 to 3 each build a Udl named after their id prefix, each nested as an element of
        // the one above.
        if ((level >= EVENT_ID_SIZE) || (eventId[level] == 0x00)) {
            return null;
        }
        UdlDataDictionary dd = UdlDataDictionary.getUdlDataDictionary();
        // Prefix of the id up to this level; level 2 uses bytes 0, 1 and 2.
        byte[] b = new byte[level + 1];

        for (int i = 0; i < b.length; i++) {
            b[i] = eventId[i];
        }
       
        String name = dd.getEventName(b);
        if (name == null) {
			Log.error(LOG_MODULE, "Alert Level without name in DataDictionary.  DataDictionary is probably out of sync.  The name of the alert that causes this error is " + getEventInfo());
            return null;
        } else {
            Udl myUdl = new Udl(name);
            String[] names = dd.getFieldNames(b);
            int[] types = dd.getFieldTypeIDs(b);

            if (names.length > 0) {
                // A level's fields sit next to each other in data starting at the absolute index
                // of its first name, so the i-th name reads data[index + i].
                int index = dd.getAbsoluteFieldIndex(b, names[0]);
                for (int i = 0; i < names.length; i++) {
                    Object writeObj = getData(i + index);
                    // Null or out-of-range fields produce no attribute.
                    if (writeObj != null) {
                        try {
                            myUdl.addAttribute(objectToUdl(types[i], names[i], writeObj));
                        }
                        catch (ClassCastException e) { 
                            // Write useful info to the log and skip the field
                            
                            // Get useful info from the error alert
                            Udl zeroLevel = errorUdl(0);
                            // The level-0 InsertionIP attribute is fetched only for the log
                            // message; the failing field is then skipped and the remaining fields
                            // still convert.
                            String tempSpop = zeroLevel.getAttribute("InsertionIP").getDataAsString();
                                   
                            String errorMsg = "Type Error Converting Alert to UDL: ";
                            errorMsg += "(Alert: " + name + ") ";
                            errorMsg += "(Spop: " + tempSpop + ") ";
                            errorMsg += "(Field Name: " + names[i] + ") ";
                            errorMsg += "(Actual Type: " + writeObj.getClass().getName() + ") ";
                            errorMsg += "(Expected Type: " + AlertTypes.Types[types[i]] + ") ";
                            errorMsg += "(Field Index: " + Integer.toString(i + index) + ") ";
                                                        
                            Log.error(LOG_MODULE, errorMsg);
                        }
                        catch (Exception e) { 
                            Log.exception(LOG_MODULE, e);
						}	
                    }
                }
            }
            
            // A null child, at the end of the id or on a missing name, is not added, so the tree
            // simply ends at that level.
            Udl nextLevel = toTreeUdl(level + 1);
            if (nextLevel!=null) myUdl.addElement(nextLevel); // avoid nullPointerException

            return myUdl;
        }
    }
  
 
    /**
     * Builds a udl for a single event level, used to gather details
     * for error messages.
     * @param level current event level to convert
     */
    private Udl errorUdl (int level) {
        // Builds a single level like toTreeUdl but without recursion or the InsertionIP lookup, so
        // toTreeUdl's error path can call it; it takes types from getAllFieldTypeIDs where
        // toTreeUdl uses getFieldTypeIDs.
        if (level >= EVENT_ID_SIZE || eventId[level] == 0x00) {
            return null;
        } // end if

        UdlDataDictionary dd = UdlDataDictionary.getUdlDataDictionary();
        byte b[] = new byte[level + 1];

        for (int i = 0; i < b.length; i++) {
            b[i] = eventId[i];
        }

        String name = dd.getEventName(b);
        if (name == null) {
			Log.error(LOG_MODULE, "Alert Level without name in DataDictionary.  DataDictionary is probably out of sync.  The name of the alert that causes this error is " + getEventInfo());
            return null;
        } else {
            Udl myUdl = new Udl(name);
            String[] names = dd.getFieldNames(b);
            int[] types = dd.getAllFieldTypeIDs(b);
            
            if (names.length > 0) {
                int index = dd.getAbsoluteFieldIndex(b, names[0]);
                for (int i = 0; i < names.length; i++) {
                    Object writeObj = getData(i + index);
                    if (writeObj != null) {
                        try {
                            myUdl.addAttribute(objectToUdl(types[i], names[i], writeObj));
                        }
                        catch (ClassCastException e) { 
                            // Write useful info to the log and skip the field
                                   
                            String errorMsg = "Type Error Converting Alert to UDL: ";
                            errorMsg += "(Alert: " + name + ") ";
                            errorMsg += "(Actual Type: " + writeObj.getClass().getName() + ") ";
                            errorMsg += "(Expected Type: " + AlertTypes.Types[types[i]] + ") ";
                            errorMsg += "(Field Index: " + Integer.toString(i + index) + ") ";
                                
                            Log.error(LOG_MODULE, errorMsg);
                        }
                        catch (Exception e) { 
                            Log.exception(LOG_MODULE, e);
                        }
                    }
                }
            }
            return myUdl;
        }

    }

    
    /**
     * Maps a dictionary type id to the stored Java type; any other type id, including BYTE and
     * NULL, throws and aborts the Udl constructor.
     */
    private Object objectFromUdl(int type, Udl field) throws Exception {
        switch (type) {
            
            case AlertTypes.STRING: // string
                return field.getDataAsString();
            case AlertTypes.INTEGER: // int
                return new Integer(field.getDataAsInt());
            case AlertTypes.INETADDRESS: // ip address
                // A null from valueOf becomes an exception rather than a null field.
                IpAddressByteArray iaba = IpAddressByteArray.valueOf(field.getDataAsString()); 
                if (iaba == null ) throw new MalformedIpAddressException("Unable to make an IpAddressByteArray for: "+ field.getDataAsString());
                else return iaba;
            case AlertTypes.MACADDRESS: // mac address
                return new MacAddressByteArray(field.getDataAsString());
            case AlertTypes.DATE: // time
                return field.getDataAsTimestamp();
            case AlertTypes.BYTEARRAY: // byte array
                return new ByteArray(field.getDataAsBytes());
            case AlertTypes.VECTOR: // vector
                return field.getDataAsVector();
            case AlertTypes.LONG: // long
                // The long is parsed from the text form, so non-numeric text throws
                // NumberFormatException.
                return new Long(field.getDataAsString());
            case AlertTypes.STRING_INT: // string with int length
                return field.getDataAsString();
            default:
                throw new Exception("Unsupported type " + type);
        } 
    } // end objectFromUdl

    /**
     * Convert each insertedfield to the udl format
     *
     * @see com.zenrator.puma.alerts.support.AlertTypes
     */
    private Udl objectToUdl(int type, String name, Object writeObj) throws Exception {
        // Casts writeObj to the type the dictionary names; a mismatch throws ClassCastException,
        // which the tree builders log before skipping the field. Addresses and strings go through
        // toString, so either a String or an IpAddressByteArray fits an INETADDRESS field.
        switch (type) {
            case AlertTypes.STRING: // string
                return new Udl(name, writeObj.toString());
            case AlertTypes.INTEGER: // int
                return new Udl(name, ((Integer)writeObj).intValue());
            case AlertTypes.INETADDRESS: // ip address
                return new Udl(name, writeObj.toString());
            case AlertTypes.MACADDRESS: // mac address
                return new Udl(name, ((MacAddressByteArray)writeObj).toString());
            case AlertTypes.DATE: // time
                return new Udl(name, (Timestamp)writeObj);
            case AlertTypes.BYTEARRAY: // byte array
                return new Udl(name, ((ByteArray)writeObj).getByteValue());
            case AlertTypes.VECTOR: // vector
                return new Udl(name, writeObj);
            case AlertTypes.LONG: // long
                return new Udl(name, ((Long)writeObj).toString());
            case AlertTypes.STRING_INT: // string with int length
                return new Udl(name, writeObj.toString());
            default:
                throw new Exception("Unsupported type " + type);
        } // end switch
    } // end objectToUdl

    /**
     * Each named setter stores into its fixed slot through setData, which grows data if needed; a
     * DataExceededException is only logged.
     */
    public void setProviderSID ( String provider_sid ) {
        try { this.setData(PROVIDERSID_INDEX, provider_sid ); }
        catch (DataExceededException e) { Log.error(LOG_MODULE, "The data vector for " + getEventInfo() 
            + " is full");  }
    }
    public void setInsertionTime ( Timestamp newTime ) { 
        try { this.setData( INSERTIONTIME_INDEX, newTime ); }
        catch (DataExceededException e) { Log.error(LOG_MODULE, "The data vector for " + getEventInfo() 
            + " is full");  }
    }
    public void setDetectionTime ( Timestamp newTime ) { 
        try { this.setData( DETECTIONTIME_INDEX, newTime ); }
        catch (DataExceededException e) { Log.error(LOG_MODULE, "The data vector for " + getEventInfo() 
            + " is full");  }
    }
    public void setInsertionIP ( String ip ) { 
        try { this.setData(INSERTIONIP_INDEX, ip);}
        catch (DataExceededException e) { Log.error(LOG_MODULE, "The data vector for " + getEventInfo() 
            + " is full");  }
    }
    public void setDetectionIP ( String ip ) { 
        try { this.setData(DETECTIONIP_INDEX, ip); }
        catch (DataExceededException e) { Log.error(LOG_MODULE, "The data vector for " + getEventInfo() 
            + " is full");  }
    }
    public void setSeverity ( Integer severity ) { 
        try { this.setData(SEVERITY_INDEX, severity); }
        catch (DataExceededException e) { Log.error(LOG_MODULE, "The data vector for " + getEventInfo() 
            + " is full");  }
    }
    public void setManager ( String manager ) { 
        try { this.setData(MANAGER_INDEX, manager); }
        catch (DataExceededException e) { Log.error(LOG_MODULE, "The data vector for " + getEventInfo() 
            + " is full");  }
    }
    public void setExtraneousInfo ( String ExtraneousInfo ) { 
        try { this.setData(EXTRANEOUS_INFO, ExtraneousInfo); }
        catch (DataExceededException e) { Log.error(LOG_MODULE, "The data vector for " + getEventInfo() 
            + " is full");  }
    }
    /**
     * Also sets _guid to the bytes read as platform-charset text and _uaid to that text parsed as
     * a long; non-numeric text keeps the earlier _uaid and logs. A zero agent id is replaced with
     * UniqueId.uniqueId.
     */
    public void setUniqueId ( ByteArray uniqueId ) {
        try { 
            this.setData(UNIQUEID_INDEX, uniqueId); 
            String my_temp = new String( uniqueId.getByteValue() );
            if ( my_temp != null ) { 
                this.setguid ( my_temp ); 
                try {
                    this._uaid = Long.parseLong( my_temp );
                }
                catch ( NumberFormatException nfe ) {
                    Log.error( LOG_MODULE, "NumberFormatException, could not set the uaid long value");
                }
            }
            if ( this._agentid == 0 ) {
                this.setagentid(UniqueId.uniqueId);
            }
        }
        catch (DataExceededException e) { Log.error(LOG_MODULE, "The data vector for " + getEventInfo() 
            + " is full");  }
    }
    public void setInferenceRule( String rule) { 
        try { this.setData(INFERENCERULE_INDEX, rule); }
        catch (DataExceededException e) { Log.error(LOG_MODULE, "The data vector for " + getEventInfo() 
            + " is full");  }
    }
    public void setEventInfo ( String info ) { 
        try { this.setData(EVENTINFO_INDEX, info); }
        catch (DataExceededException e) { Log.error(LOG_MODULE, "The data vector for " + getEventInfo() 
            + " is full");  }
    }
    public void setToolAlias (String tool_alias) { 
        try { this.setData(TOOLALIAS_INDEX, tool_alias); }
        catch (DataExceededException e) { Log.error(LOG_MODULE, "The data vector for " + getEventInfo() 
            + " is full");  }
    }
    /**
     * Appends to any existing association rather than replacing it; null entries and the literal
     * text "null" are skipped, and a null or fully skipped argument leaves the field as it was.
     */
    public void setAssociation (Vector<String> association ) {
        if (association != null) {

            int size = association.size();
            for (int i = 0; i < size; i++) {
                String s = association.get(i);
                if (s != null && !s.equals("null")) {
                    if (_alertAssociation == null) {
                        _alertAssociation = new Vector<String>();
                    }

                    _alertAssociation.add(s);
                }
			}

		}
	}

    /**
     * Each typed getter casts its slot, so a slot holding another type throws ClassCastException,
     * while a slot past the array end gives null.
     */
    public String getProviderSID() { return (String)this.getData( PROVIDERSID_INDEX); }
    public java.sql.Timestamp getInsertionTime() { return (java.sql.Timestamp)this.getData( INSERTIONTIME_INDEX); }
    public java.sql.Timestamp getDetectionTime() { return (java.sql.Timestamp)this.getData( DETECTIONTIME_INDEX); }
    /**
     * Unlike the other getters, it gives null when the slot holds a non-String, such as the
     * IpAddressByteArray the wire constructor builds for an INETADDRESS element.
     */
    public String getInsertionIP() { 
		String temp_return = null;
		try
		{
			temp_return =(String)this.getData(INSERTIONIP_INDEX);
		}
		catch ( ClassCastException cce )
		{
			// not stored as a string, return null
	    }

		return temp_return;
	}
    public String getDetectionIP() { return (String)this.getData( DETECTIONIP_INDEX); }
    public Integer getSeverity() { return (Integer)this.getData( SEVERITY_INDEX); }
    public String getManager() { return (String)this.getData( MANAGER_INDEX); }
    public String getExtraneousInfo() { return (String)this.getData( EXTRANEOUS_INFO); }
    public ByteArray getUniqueId() { return (ByteArray)this.getData( UNIQUEID_INDEX); }
    public String getInferenceRule() { return (String)this.getData( INFERENCERULE_INDEX); }
    public String getEventInfo() { return (String)this.getData( EVENTINFO_INDEX); }
    public String getToolAlias() { return (String)this.getData( TOOLALIAS_INDEX); }
    
    /**
     * Returns the live vector, or an immutable empty list when none is set.
     */
    public List<String> getAssociation() {
        List<String> ret = _alertAssociation;
        if (ret == null) {
            ret = Collections.emptyList();
        }
        return ret;
    }

    /**
     * Agent id decoded by fixUniqueIdAfterAlertCreation or set through setagentid; toWireFormat
     * writes it into the unique id prefix.
     */
    public int getSpopUniqueId() {
        return _agentid;
    }

    /**
     * Sets the given level of the event id. 
	 * The values may range from top -> bottom.
     * The range of values are
     * 0-11.
     *
     * @param level level of event id to set
     * @param value value to set for that level
     */
    protected void setEvent (int level, byte value) {
        // Accepts levels 0 to 11; anything else prints the level to standard output and throws.
        if (level < 0 || level > EVENT_ID_SIZE - 1) {
            System.out.println("EVENT_ID_LEVEL: " + level);
            throw new IndexOutOfBoundsException("The event id index must be between 0 and " + String.valueOf(EVENT_ID_SIZE - 1));
        } else eventId[level] = value;
    }
  
    /**
     * Returns the event id of the current alert
     *
     * @return byte array from 0 -> n
     */
    public byte[] getEventId() {
        // The internal array, not a copy, so writes through it change this alert's id.
        return eventId;
    }

    /**
     * Checks if the current alert is a child of the argument id 
     * or a base type.
     * @param id event id to be compared with
     * @return true if current alert is child of parent
     */
    public boolean isChildOf (byte[] id) {
        int i;

        // Prefix match: true when every byte of id equals the same level of eventId, so an empty
        // id matches any alert and one longer than 12 never does; {1,3} matches eventId
        // {1,3,3,1,0,...}.
        if ( (id == null) || (eventId.length < id.length) ) return false;

        id = id.clone();
        
        for (i = 0; i < id.length; i++) {
            if (id[i] != eventId[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the specified level of the event id
     *
     * @param level level/index of event id to return 
     * @return byte value of the current level/index
     */
    public byte getEvent(int level) {
        if (level < 0 || level > EVENT_ID_SIZE - 1) {
            throw new IndexOutOfBoundsException("The event id index must be between 0 and " + String.valueOf(EVENT_ID_SIZE - 1));
        } else return eventId[level];
    }

    /**
     * Sets the data at the given index
     *
     * @param index     index to set the object at
     * @param element   object to set as data
     */
    public void setData(int index, Object element) throws DataExceededException {
        // Negative indexes throw; larger ones grow data first, so setData(15, x) on a 10-slot
        // array leaves 16 slots.
        if (index < 0)
            throw new ArrayIndexOutOfBoundsException();
        Object[] d = ensureCapacity(data, index + 1);
        data = d;
        d[index] = element;
    } // end setData

    /**
     * Returns the data object from the given index
     *
     * @param index     index to return the object from
     */
    public Object getData(int index) {
        // Out-of-range reads give null instead of throwing and do not grow data.
        if (index < 0 || data.length <= index)
            return null;
        else
            return data[index];
    }
    
    /**
     * Writes the layout the byte-array constructor reads: event id, element count plus one, each
     * element as a tag and payload chosen by its runtime class, then the priority user trailer.
     * Classes without a case and null payloads are sent as NULL; an IOException is only logged and
     * the bytes written so far are returned.
     */
    public final byte[] toWireFormat() {
        
        ByteArrayOutputStream wireStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(wireStream);
        try {
            dataStream.write(eventId);
            // Count and loop read the same array through this local.
            Object[] ddata = data;
            // Plus one for the trailing priority user vector, which the reader subtracts again.
            dataStream.writeShort(ddata.length + 1);
            for (int i = 0; i < ddata.length; i++) {
                Object dataElement = ddata[i];
                if (null == dataElement) {
                    dataStream.writeByte(AlertTypes.NULL);
                }
                else if (dataElement instanceof Byte) {
                    dataStream.writeByte(AlertTypes.BYTE);
                    dataStream.writeByte(((Byte)dataElement).intValue());
                }
                else if (dataElement instanceof Integer) {
                    dataStream.writeByte(AlertTypes.INTEGER);
                    dataStream.writeInt(((Integer)dataElement).intValue());
                }
                else if (dataElement instanceof Long) {
                    dataStream.writeByte(AlertTypes.LONG);
                    dataStream.writeLong(((Long)dataElement).longValue());
                } 
                else if (dataElement instanceof String) {
                    // Strings always use the int-length form with ISO-8859-1, so lengths past a
                    // short are allowed and each character becomes one byte.
                    dataStream.writeByte(AlertTypes.STRING_INT);
                    byte[] bytes = ((String)dataElement).getBytes(ISO_8859_1); 
                    dataStream.writeInt(bytes.length);
                    dataStream.write(bytes);
                }
                else if (dataElement instanceof InetAddress) {
                    dataStream.writeByte(AlertTypes.INETADDRESS);
                    // The reader takes exactly 4 bytes for an INETADDRESS payload.
                    dataStream.write(((InetAddress)dataElement).getAddress());
                }
                else if (dataElement instanceof IpAddressByteArray) {
                    if (((IpAddressByteArray)dataElement).getByteValue() != null) {
                        dataStream.writeByte(AlertTypes.INETADDRESS);
                        dataStream.write(((IpAddressByteArray)dataElement).getByteValue());
                    } 
                    else {
                        dataStream.writeByte(AlertTypes.NULL);
                    }
                }
                else if (dataElement instanceof MacAddressByteArray) {
                    if (((MacAddressByteArray)dataElement).getByteValue() != null) {
                        dataStream.writeByte(AlertTypes.MACADDRESS);
                        dataStream.write(((MacAddressByteArray)dataElement).getByteValue());
                    } 
                    else {
                        dataStream.writeByte(AlertTypes.NULL);
                    }
                }
                else if (dataElement instanceof ByteArray) {
                	if (((ByteArray)dataElement).getByteValue() != null) {
                		// At UNIQUEID_INDEX the id is rewritten as version, agent id bytes and, if
                		// doSaveUAID, the stored id, by joining their text with spaces and passing
                		// it to ByteArray.parseHexString; this is the prefix
                		// fixUniqueIdAfterAlertCreation strips on reading.
                		if ( UNIQUEID_INDEX == i ) {
                			ByteArray ba = (ByteArray)dataElement;
                			/* the uniqueid is written as:
                			 * version / agent_uniqueid / uaid
				    		*/
				    		int agentid = this.getSpopUniqueId();
                            // make sure we always print 4 elements, seperated by spaces
                            byte[] agentbytes = ByteArray.intToBytes(agentid); 
				    		ByteArray agentba = new ByteArray( agentbytes );
				    		StringBuffer idbuf = new StringBuffer();
                            idbuf.append(_alertVersion);  // version
				    		idbuf.append(" ");
				    		idbuf.append(agentba.toString());
				    		idbuf.append(" ");
                            // append the uaid only if it should be persisted
                            if ( UAIDGenerator.getInstance().doSaveUAID() ) {
                                idbuf.append(ba.toString());
                            }
                            dataElement = new ByteArray( ByteArray.parseHexString( idbuf.toString(), " " ));
                		}
                    	dataStream.writeByte(AlertTypes.BYTEARRAY);
                    	// Byte array lengths are written as a short.
                    	dataStream.writeShort(((ByteArray)dataElement).length());
                    	dataStream.write(((ByteArray)dataElement).getByteValue());
                	} 
                    else {
                    	dataStream.writeByte(AlertTypes.NULL);                    	
                    }
                }
                else if (dataElement instanceof Timestamp) {
                    dataStream.writeByte(AlertTypes.DATE);
                    dataStream.writeLong(((Timestamp)dataElement).getTime());
                } 
                else if( dataElement instanceof Date) {
                    dataStream.writeByte(AlertTypes.DATE);
                    dataStream.writeLong(((Date)dataElement).getTime());
                } 
                else if (dataElement instanceof Vector) {
                    // Trim the tail elements of null
                    Vector vec = (Vector)dataElement;
                    // Trims trailing nulls from the alert's own vector, not a copy, so the vector
                    // stays trimmed after sending.
                    while(vec.size() > 0 && vec.get(vec.size()-1) == null)
                        vec.remove(vec.size()-1);
                
                    // An empty vector is sent as NULL and reads back as a null slot, not an empty
                    // Vector.
                    if(vec.size() == 0) {
                        dataStream.writeByte(AlertTypes.NULL);
                    }
                    else {
                        dataStream.writeByte(AlertTypes.VECTOR);
                        dataStream.writeShort(vec.size());
                        
                        // Only string and int vectors are supported.
                        if(vec.get(0) instanceof String) {
                            //  vector of strings 
                            dataStream.writeByte(AlertTypes.STRING);
                            // The first element sets the item type for the whole vector; nulls
                            // inside become length 0 and items of another class become a
                            // placeholder text.
                            Iterator it = vec.iterator();
                            while(it.hasNext()) {
                                String item = null;
                                try {
                                    item = (String)it.next();
                                    if(item != null) {
                                        byte[] bytes = item.getBytes(ISO_8859_1); 
                                        dataStream.writeShort(bytes.length);
                                        dataStream.write(bytes);
                                    }
                                    else {
                                        // null value in vector
                                        dataStream.writeShort(0);
                                    }
                                }
                                catch (ClassCastException e) {
                                    Log.error(LOG_MODULE,"Invalid Alert: All string vector elements must be strings." +
                                        "(AlertType: " + getEventName() + ") " +
                                        "(ElementType: " + it.getClass().getName() + ")");
                                        
                                    // Put in a dummy element for the message
                                    String msg = "INVALID VECTOR DATA";
                                    byte[] bytes = msg.getBytes(ISO_8859_1); 
                                    dataStream.writeShort(bytes.length);
                                    dataStream.write(bytes);
                                }                        
                            }
                        }
                        else if(vec.get(0) instanceof Integer) {
                            //  vector of ints
                            dataStream.writeByte(AlertTypes.INTEGER);
                            // Null items and items of another class both become -1.
                            Iterator it = vec.iterator();
                            while(it.hasNext()) {
                                Integer item = null;
                                try{
                                    item = (Integer)it.next();
                                    if(item != null) {
                                        dataStream.writeInt(item.intValue());
                                    }
                                    else {
                                        // null value in vector
                                        dataStream.writeInt(-1);
                                    }
                                }
                                catch (ClassCastException e) {
                                    Log.error(LOG_MODULE,"Invalid Alert: All integer vector elements must be integers." +
                                        "(AlertType: " + getEventName() + ") " +
                                        "(ElementType: " + it.getClass().getName() + ")");
                                    // Put in a dummy element for the message
                                    dataStream.writeInt(-1);
                                }                        
                                
                            }
                        }
                        else {
                            // Vector of something other than the 2 supported types
                            Object classObj = vec.get(0);
                            String className = "null";
                            if(classObj != null) {
                                className = classObj.getClass().getName();
                            }
                            
                            Log.error(LOG_MODULE,"Invalid Alert: Only integer and string vectors are supported." +
                                "\n(AlertType: " + getEventName() + ") " +
                                "(VectorType: " + className + ")");
                                
                            // Write an unknown vector type so no elements are read back
                            dataStream.writeByte(AlertTypes.NULL);
                        }
                    }  
                }
                else {          
                    // Any other class is sent as NULL, so its value is lost on the round trip.
                    dataStream.writeByte(AlertTypes.NULL);
                }
            } // end for

            /* The last element holds the list of user id's who are
            *  to be immediately notified upon the occurence of this event.
            */
            Vector vec = priorityAlertUsers;
            // The trailer is written even with no users: VECTOR tag, size, STRING item type, then
            // each item as a short length and bytes.
            dataStream.write(AlertTypes.VECTOR); // emulate the vector  
            if (vec == null) {
                dataStream.writeShort(0);
                dataStream.writeByte(AlertTypes.STRING);
            } else {
                // Trim the tail elements of null
                while(priorityAlertUsers.size() > 0 && priorityAlertUsers.get(priorityAlertUsers.size()-1) == null)
                    priorityAlertUsers.remove(vec.size()-1);
                
                // Trailing nulls are removed from the stored list before its size is written; a
                // null inside becomes length 0, which reads back as an empty string.
                dataStream.writeShort(priorityAlertUsers.size());
                dataStream.writeByte(AlertTypes.STRING);
                        
                // vector of strings 
                Iterator it = vec.iterator();
                while(it.hasNext()) {
                    String item = null;
                    item = (String)it.next();
                    if(item != null) {
                          byte[] bytes = item.getBytes(ISO_8859_1); 
                          dataStream.writeShort(bytes.length);
                          dataStream.write(bytes);
                    }
                    else {
                          // null value in vector
                          dataStream.writeShort(0);
                    }
                }
            }
        }
        catch (IOException e) {
            Log.error(LOG_MODULE, "Output failure converting alerts to binary format");
        }
        
        return wireStream.toByteArray();
    }
    
    /**
     * Sets the type of UDL encoding.
     * Possible values are TWOLEVEL_ENCODING <= newType <= FLAT_ENCODING
     *
     * @see #TWOLEVEL_ENCODING
     * @see #TREE_ENCODING
     * @see #FLAT_ENCODING
     *
     */
    public static void setDefaultUdlType(int newType) {
        // Values outside 1 to 3 are ignored and the previous default kept; the setting is static
        // and shared by all alerts.
        if ((0 < newType) && (newType <= FLAT_ENCODING)) {
            DEFAULT_ENCODING = newType;
        }
    }
	
	public static void setIpAddressByteArray(String newip){
		// Replaces the shared detecting machine text for every alert, whatever the static block
		// found.
		detectingMachine=newip;
	}
	
	public static String getDetectingMachineIpAddress(){
		return detectingMachine;
	}
	
	public String getEventName(){
		UdlDataDictionary dd=UdlDataDictionary.getUdlDataDictionary();
		// Full event name for the whole eventId, looked up in the dictionary.
		return dd.getEventName(getEventId());
	}
	
	/**
	 * Loads the class in this package named after the event, builds it with its no-argument
	 * constructor, and gives it copies of data and eventId plus the guid, agent id and uaid.
	 * Priority users, associations and timestamp are not carried over; any failure, such as no
	 * class by that name, is logged and gives null.
	 */
	public Alert getSpecificAlertObject() {
        String name=getEventName();
        name = "com.zenrator.puma.alerts."+name;
        try {
            Class specificClass = Class.forName(name);
            Alert specificAlert = (Alert)specificClass.newInstance();
            specificAlert.data = TemporaryJava6MethodsFor5.copyOf(this.data, this.data.length);
            specificAlert.eventId = eventId.clone();
            
            // Get event loop corelation info
            specificAlert.setguid(this.getguid());
            specificAlert.setagentid(this.getSpopUniqueId());
            specificAlert._uaid = this._uaid;
            
            return specificAlert;
        }
        catch (Exception e) {
            Log.exception(LOG_MODULE, e);
            return null;
        }
            
    }
    
	/**
	 * Setting it alone changes neither data nor _uaid; setUniqueId sets all three together.
	 */
	public void setguid ( String guid )	{		
		_guid = guid;
	}
	public String getguid ( ) {
		return _guid;
	}
	public long getUAID() {
        return _uaid;
    }
	public long setUAID ( long uaid ) {		
	    return _uaid;
	}
	/**
	 * A value of 0 lets the next setUniqueId replace it with UniqueId.uniqueId.
	 */
	public void setagentid ( int agentid )	{		
		_agentid = agentid;
	}
	public Timestamp getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Timestamp ts) {
		timestamp = ts;
	}
	
    
    /**
     * Same name the Log calls in this class pass as their module.
     */
    public String module() 
    {
    	return LOG_MODULE;
    }
    
    public CvsInfo version() 
    {
        return CVSVERSION;
    }
    
    public static final CvsInfo CVSVERSION = new CvsInfo( "$Id: Alert.java 24747 2011-09-26 18:22:09Z builduser $" );

}// end class Alert

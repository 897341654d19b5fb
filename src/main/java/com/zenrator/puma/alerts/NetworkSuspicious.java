package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;
import com.zenrator.utilities.MacAddressByteArray;

import java.util.ArrayList;

/**
 * Same field layout as NetworkIncident: slots 12 to 20 of a 21-entry array, on top of the
 * ResourceSuspicious fields.
 */
public class NetworkSuspicious extends ResourceSuspicious {
    public static final String NAME                   = "NetworkSuspicious";
    //Number of fields
    public static final int    NUMBER_OF_FIELDS       = 21;

    //Array list initialized with null objects
    private static ArrayList   initialData            = new ArrayList(NUMBER_OF_FIELDS);

    // Names of the fields defined in this class
    public static final String DestinationMACAddress  = "DestinationMACAddress";
    public static final String SourceMACAddress       = "SourceMACAddress";
    public static final String Interface              = "Interface";
    public static final String Protocol               = "Protocol";
    public static final String AlertActivityType      = "AlertActivityType";
    public static final String DestinationPort        = "DestinationPort";
    public static final String SourcePort             = "SourcePort";
    public static final String DestinationMachine     = "DestinationMachine";
    public static final String SourceMachine          = "SourceMachine";

    //Static initializer
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /**
    * NetworkSuspicious constructor
    * @param alias alias of the reporting tool
    */
    public NetworkSuspicious(String alias) {
        // A copy of the null template per instance, so alerts never share field storage.
        data = initialData.toArray();
        this.setDetectionIP(detectingMachine);
        ComNodeInfo info = ComNodeInfo.getInstance();
        // With no node info the insertion IP stays null.
        if (info != null) {
            this.setInsertionIP(Integer.toString(info.getMyUniqueId()));
        }
        // Both times start equal, taken from the same timestamp.
        this.setInsertionTime(timestamp);
        this.setDetectionTime(timestamp);
        this.setSeverity(_severity);
        this.setToolAlias(alias);
            // Computed after the base fields above are filled, so keep it after them.
            this.setUniqueId(computeUniqueId());
            // Default event settings
            this.setEvent(0, (byte) 1);
            // Default event slots 0 to 4; values differ from NetworkIncident only in slots 1, 3
            // and 4.
            this.setEvent(1, (byte) 1);
            this.setEvent(2, (byte) 3);
            this.setEvent(3, (byte) 2);
            this.setEvent(4, (byte) 1);
    }

    /**
    * Default constructor used by de-serialization routines.
    */
    protected NetworkSuspicious() {
        // Leaves data unset for the de-serializer to fill.
        super();
    }

    /**
    * sets the value of DestinationMACAddress
    * @param _DestinationMACAddress field value
    */
    public final void setDestinationMACAddress(MacAddressByteArray _DestinationMACAddress) {
       // Index 20 is the last slot; a DataExceededException is logged and the call returns
       // normally.
       try { setData(20, _DestinationMACAddress); }
      catch(DataExceededException e) {
            Log.exception("Alert",e );
      }
    }

    /**
    * sets the value of SourceMACAddress
    * @param _SourceMACAddress field value
    */
    public final void setSourceMACAddress(MacAddressByteArray _SourceMACAddress) {
       try { setData(19, _SourceMACAddress); }
      catch(DataExceededException e) {
            Log.exception("Alert",e );
      }
    }

    /**
    * sets the value of Interface
    * @param _Interface field value
    */
    public final void setInterface(String _Interface) {
       try { setData(18, _Interface); }
      catch(DataExceededException e) {
            Log.exception("Alert",e );
      }
    }

    /**
    * sets the value of Protocol
    * @param _Protocol field value
    */
    public final void setProtocol(String _Protocol) {
       try { setData(17, _Protocol); }
      catch(DataExceededException e) {
            Log.exception("Alert",e );
      }
    }

    /**
    * sets the value of AlertActivityType
    * @param _AlertActivityType field value
    */
    public final void setAlertActivityType(String _AlertActivityType) {
       try { setData(16, _AlertActivityType); }
      catch(DataExceededException e) {
            Log.exception("Alert",e );
      }
    }

    /**
    * sets the value of DestinationPort
    * @param _DestinationPort field value
    */
    public final void setDestinationPort(Integer _DestinationPort) {
       // Stored boxed, so a null port is allowed and reads back as null.
       try { setData(15, _DestinationPort); }
      catch(DataExceededException e) {
            Log.exception("Alert",e );
      }
    }

    /**
    * sets the value of SourcePort
    * @param _SourcePort field value
    */
    public final void setSourcePort(Integer _SourcePort) {
       try { setData(14, _SourcePort); }
      catch(DataExceededException e) {
            Log.exception("Alert",e );
      }
    }

    /**
    * sets the value of DestinationMachine
    * @param _DestinationMachine field value
    */
    public final void setDestinationMachine(String _DestinationMachine) {
       try { setData(13, _DestinationMachine); }
      catch(DataExceededException e) {
            Log.exception("Alert",e );
      }
    }

    /**
    * sets the value of SourceMachine
    * @param _SourceMachine field value
    */
    public final void setSourceMachine(String _SourceMachine) {
       try { setData(12, _SourceMachine); }
      catch(DataExceededException e) {
            Log.exception("Alert",e );
      }
    }

    /**
    * gets the value of DestinationMACAddress
    * @return field value
    */
    public final MacAddressByteArray _getDestinationMACAddress(){
      // Cast is valid only while slot 20 is written by the matching setter alone.
      return (MacAddressByteArray)getData(20);
    }

    /**
    * gets the value of SourceMACAddress
    * @return field value
    */
    public final MacAddressByteArray _getSourceMACAddress(){
      return (MacAddressByteArray)getData(19);
    }

    /**
    * gets the value of Interface
    * @return field value
    */
    public final String _getInterface(){
      return (String)getData(18);
    }

    /**
    * gets the value of Protocol
    * @return field value
    */
    public final String _getProtocol(){
      return (String)getData(17);
    }

    /**
    * gets the value of AlertActivityType
    * @return field value
    */
    public final String _getAlertActivityType(){
      return (String)getData(16);
    }

    /**
    * gets the value of DestinationPort
    * @return field value
    */
    public final Integer _getDestinationPort(){
      // Null when unset; unboxing it would throw.
      return (Integer)getData(15);
    }

    /**
    * gets the value of SourcePort
    * @return field value
    */
    public final Integer _getSourcePort(){
      return (Integer)getData(14);
    }

    /**
    * gets the value of DestinationMachine
    * @return field value
    */
    public final String _getDestinationMachine(){
      return (String)getData(13);
    }

    /**
    * gets the value of SourceMachine
    * @return field value
    */
    public final String _getSourceMachine(){
      return (String)getData(12);
    }

}

package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;
import com.zenrator.utilities.MacAddressByteArray;

import java.util.ArrayList;

/**
 * Alert type whose fields are slots 12 to 20 of a shared data array of NUMBER_OF_FIELDS (21)
 * entries; lower slots belong to Incident and its parents.
 */
public class NetworkIncident extends Incident {
    public static final String NAME                   = "NetworkIncident";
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
    * NetworkIncident constructor
    * @param alias alias of the reporting tool
    */
    public NetworkIncident(String alias) {
        // Each instance gets its own fresh array of 21 nulls, so setters here never write into the
        // shared template list.
        data = initialData.toArray();
        // The base fields must be set only after data exists, since every setter writes into that
        // array.
        this.setDetectionIP(detectingMachine);
        ComNodeInfo info = ComNodeInfo.getInstance();
        // Without a node identity the insertion IP is simply left null rather than failing
        // construction.
        if (info != null) {
            this.setInsertionIP(Integer.toString(info.getMyUniqueId()));
        }
        // Insertion and detection time both start from the same timestamp, so a new alert reports
        // no delay between them.
        this.setInsertionTime(timestamp);
        this.setDetectionTime(timestamp);
        this.setSeverity(_severity);
        this.setToolAlias(alias);
            // The unique id is computed after the identifying fields above are set, so moving this
            // line earlier may change the id it produces.
            this.setUniqueId(computeUniqueId());
            // Default event settings
            this.setEvent(0, (byte) 1);
            // Default event slots 0 to 2; any slot not listed keeps whatever the base class gives
            // it.
            this.setEvent(1, (byte) 4);
            this.setEvent(2, (byte) 3);
    }

    /**
    * Default constructor used by de-serialization routines.
    */
    protected NetworkIncident() {
        // Leaves data unset so the de-serializer can fill the whole array itself.
        super();
    }

    /**
    * sets the value of DestinationMACAddress
    * @param _DestinationMACAddress field value
    */
    public final void setDestinationMACAddress(MacAddressByteArray _DestinationMACAddress) {
       // Slot 20 is the last index of the 21-entry array; a size failure is logged and the old
       // value stays.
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
       // A rejected value is only logged, so callers get no signal that the field was not stored.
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
      // The cast holds only while slot 20 is written solely through setDestinationMACAddress;
      // returns null when never set.
      return (MacAddressByteArray)getData(20);
    }

    /**
    * gets the value of SourceMACAddress
    * @return field value
    */
    public final MacAddressByteArray _getSourceMACAddress(){
      // Returns null until setSourceMACAddress has stored a value.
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
      // Ports are boxed Integers, so an unset port reads back as null, not zero.
      return (Integer)getData(15);
    }

    /**
    * gets the value of SourcePort
    * @return field value
    */
    public final Integer _getSourcePort(){
      // Null when no source port was set; callers unboxing it would throw.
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

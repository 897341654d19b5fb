/*
 * Builds a scan-result alert whose values live in a fixed-length data array inherited from Asset.
 * The constructor gives each instance its own 25-slot array of nulls. It then stamps the detection
 * IP, the insertion IP, both times, severity, tool alias and unique id, and sets three event
 * positions. The thirteen name constants label the slots that the paired setters and getters reach
 * by counting back from the end of the array, from ScanMessage at index 24 down to RiskFactor at
 * index 12. Every setter goes through setData, and a DataExceededException from it is logged under
 * the "Alert" tag and not rethrown, so callers never see it.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * AssetScanResult is an instantiable class representing AssetScanResult objects.  These
 * objects are used to report data scan results for an asset.
 *
 */
public class AssetScanResult extends Asset {

	/** Name */
	public static final String NAME = "AssetScanResult";

	/** Number of fields */
	public static final int NUMBER_OF_FIELDS                    = 25;

	/** Initial data array */
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
	static {
		// The list is created with capacity 25 but size 0, so it has to be filled with nulls;
		// otherwise toArray in the constructor would return an empty array and every slot index
		// used below would be out of range.
		for( int i = 0; i < NUMBER_OF_FIELDS; i++ ) {
			initialData.add( null );
		}
	}

	//---------- Field definitions -----------------------------------------------------

	/** ScanMessage field name */
	public static final String ScanMessage                  = "ScanMessage";

	/** TargetMachineList field name */
	public static final String TargetMachineList            = "TargetMachineList";

	/** SourceAccount field name */
	public static final String SourceAccount                = "SourceAccount";

	/** ApplicationVersion field name */
	public static final String ApplicationVersion           = "ApplicationVersion";

	/** ApplicationName field name */
	public static final String ApplicationName              = "ApplicationName";

	/** Machine field name */
	public static final String Machine                      = "Machine";

	/** Service field name */
	public static final String Service                      = "Service";

	/** References field name */
	public static final String References                   = "References";

	/** Protocol field name */
	public static final String Protocol                     = "Protocol";

	/** Port field name */
	public static final String Port                         = "Port";

	/** SuggestedSolution field name */
	public static final String SuggestedSolution            = "SuggestedSolution";

	/** Description field name */
	public static final String Description                  = "Description";

	/** RiskFactor field name */
	public static final String RiskFactor                   = "RiskFactor";


	//---------- Constructors -----------------------------------------------------------

	/** Protected no-argument constructor */
	protected AssetScanResult() { }

	/** Public constructor */
	public AssetScanResult(String alias) {

		// Assign the data
		data = initialData.toArray();

		setDetectionIP( detectingMachine );

		// Set the Insertion IP
		ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
		// When no ComNodeInfo instance exists, the insertion IP is not set here; otherwise the
		// node's integer id is stored as decimal text, so an id of 42 becomes "42".
		if( comNodeInfo != null ) {
			setInsertionIP( Integer.toString( comNodeInfo.getMyUniqueId() ) );
		}

		// Insertion and detection times take the same timestamp value, so a freshly built alert
		// reports both times as equal.
		setInsertionTime( timestamp );
		setDetectionTime( timestamp );
		setSeverity( _severity );
		setToolAlias( alias );
		setUniqueId(computeUniqueId());

		// Set the event information 
		setEvent( 0, (byte)1 ); 
		setEvent( 1, (byte)5 ); 
		// Only event positions 0 through 2 are given fixed codes by this constructor; no higher
		// position is touched here.
		setEvent( 2, (byte)3 ); 
	}

	//---------- Field setters ------------------------------------------

	public final void setScanMessage( String ScanMessage ) {
		// Index 24 is the last slot. A DataExceededException from setData is only logged, and the
		// method returns normally.
		try { setData( NUMBER_OF_FIELDS - 1, ScanMessage ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setTargetMachineList( String TargetMachineList ) {
		// Each later setter moves one slot toward the front of the array, so NUMBER_OF_FIELDS - 2
		// is index 23.
		try { setData( NUMBER_OF_FIELDS - 2, TargetMachineList ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setSourceAccount( String SourceAccount ) {
		try { setData( NUMBER_OF_FIELDS - 3, SourceAccount ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setApplicationVersion( String ApplicationVersion ) {
		try { setData( NUMBER_OF_FIELDS - 4, ApplicationVersion ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setApplicationName( String ApplicationName ) {
		try { setData( NUMBER_OF_FIELDS - 5, ApplicationName ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setMachine( String Machine ) {
		try { setData( NUMBER_OF_FIELDS - 6, Machine ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setService( String Service ) {
		try { setData( NUMBER_OF_FIELDS - 7, Service ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setReferences( String References ) {
		try { setData( NUMBER_OF_FIELDS - 8, References ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setProtocol( String Protocol ) {
		try { setData( NUMBER_OF_FIELDS - 9, Protocol ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setPort( Integer Port ) {
		// Port is the only field stored as an Integer rather than a String; it sits at index 15,
		// and _getPort casts it back to Integer.
		try { setData( NUMBER_OF_FIELDS - 10, Port ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setSuggestedSolution( String SuggestedSolution ) {
		try { setData( NUMBER_OF_FIELDS - 11, SuggestedSolution ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setDescription( String Description ) {
		try { setData( NUMBER_OF_FIELDS - 12, Description ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setRiskFactor( String RiskFactor ) {
		// RiskFactor at index 12 is the lowest slot this class writes; no setter here addresses
		// indices 0 to 11.
		try { setData( NUMBER_OF_FIELDS - 13, RiskFactor ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	//---------- Field accessors --------------------------------------------------------------------


	public final String _getScanMessage() {
		// Returns null until setScanMessage has stored a value, because every slot starts out
		// null.
		return (String)getData(NUMBER_OF_FIELDS - 1);
	}

	public final String _getTargetMachineList() {
		return (String)getData(NUMBER_OF_FIELDS - 2);
	}

	public final String _getSourceAccount() {
		return (String)getData(NUMBER_OF_FIELDS - 3);
	}

	public final String _getApplicationVersion() {
		return (String)getData(NUMBER_OF_FIELDS - 4);
	}

	public final String _getApplicationName() {
		return (String)getData(NUMBER_OF_FIELDS - 5);
	}

	public final String _getMachine() {
		return (String)getData(NUMBER_OF_FIELDS - 6);
	}

	public final String _getService() {
		return (String)getData(NUMBER_OF_FIELDS - 7);
	}

	public final String _getReferences() {
		return (String)getData(NUMBER_OF_FIELDS - 8);
	}

	public final String _getProtocol() {
		return (String)getData(NUMBER_OF_FIELDS - 9);
	}

	public final Integer _getPort() {
		// The cast matches the Integer type taken by setPort; an unset slot returns null, not 0.
		return (Integer)getData(NUMBER_OF_FIELDS - 10);
	}

	public final String _getSuggestedSolution() {
		return (String)getData(NUMBER_OF_FIELDS - 11);
	}

	public final String _getDescription() {
		return (String)getData(NUMBER_OF_FIELDS - 12);
	}

	public final String _getRiskFactor() {
		// Uses index 12, the same offset as setRiskFactor. Each getter and its setter must use the
		// same offset or they address different slots.
		return (String)getData(NUMBER_OF_FIELDS - 13);
	}

}

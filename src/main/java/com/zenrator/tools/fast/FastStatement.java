package com.zenrator.tools.fast;

import com.zenrator.puma.alerts.Alert;
import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;

import java.util.List;

/**
 * A fast statement that matches raw data, fills alerts from the matches and
 * can be written to UDL.
 * 
 * 
 */
public interface FastStatement extends StorableUdl {

	public void setDescription(String description);

	public String getDescription();

	public int getVersion();

	public void setVersion(int version);

	/**
	 * Converts a raw data to an input suitable for fast processing. 
	 * */
	public Object prepareInput( CharSequence rawData );

	/**
	 * Checks whether the given input contains this statement. 
	 * */
	public boolean isContained( Object rawData, ToolContext toolContext ) throws FastCenterException;

	/**
	 * Returns list of String's that represent grouped (). 
	 * */
	public List getMatches( Object rawData, ToolContext toolContext ) throws FastCenterException;

	/**
	 * Takes a group list and fills an Alert by using a group list. 
	 * */
	public Alert fillAlert( List matches, Alert alert, ToolContext toolContext );

	/* Generates an UDL representation of this statement. */
	public Udl toUdl();
}

package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
	The alert class for - FileAuditFailure alert.
	*/
public class FileAuditFailure extends FileAudit
{
	public static final String NAME = "FileAuditFailure";
	/**
	 * Must stay at 26 or more, because the inherited FileAudit accessors reach slot 25.
	 */
	public static final int NUMBER_OF_FIELDS = 26;
	
	//***************************************************************************

		private static ArrayList initialData = new ArrayList<Object>(NUMBER_OF_FIELDS);

		static
		{
			// One empty slot per field.
			for(int i = 0 ; i < NUMBER_OF_FIELDS; ++i) {
				initialData.add(null);
			}
		}

	//***************************************************************************
	
	public FileAuditFailure (String pumaToolAlias)
	{
		super();
		
		// Replaces the array built by the parent constructor with a fresh all-null copy, which
		// clears any named fields the parent set.
		data = initialData.toArray();

		setDetectionIP(detectingMachine);

		// The node info may not be available yet.
		ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
		// When the node info is absent, the insertion IP is left as it was.
		if (comNodeInfo != null) {
		    setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));
        }

		
		setInsertionTime(timestamp);
		setDetectionTime(timestamp);
		setSeverity(_severity);
		
		// set the toolAlias.
		setToolAlias(pumaToolAlias);
		// Runs after the alias and timestamps are set, so those fields are already in place.
		setUniqueId(computeUniqueId());
		
		// now set the sub-class specific fields	
		
		setEvent(0,(byte)1);
		setEvent(1,(byte)3);
		setEvent(2,(byte)3);
		setEvent(3,(byte)2);
		// This extra position is what sets this alert apart from its FileAudit parent.
		setEvent(4,(byte)3);
					
	}

	protected FileAuditFailure () { super(); }

}

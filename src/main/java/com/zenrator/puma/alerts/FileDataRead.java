package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
	The alert class for - FileDataRead alert.
	*/
public class FileDataRead extends FileRead
{
	public static final String NAME = "FileDataRead";
	/**
	 * Sizes the template; event positions 0 to 5 are written below.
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
	
	public FileDataRead (String pumaToolAlias)
	{
		super();
		
		// Each alert gets its own copy of the all-null template.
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
		// Position 4 holds 1 here, where the FileWrite alerts hold 2.
		setEvent(4,(byte)1);
		setEvent(5,(byte)2);
					
	}

	protected FileDataRead () { super(); }

}

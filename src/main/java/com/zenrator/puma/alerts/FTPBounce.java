package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
	The alert class for - FTPBounce alert.
	*/
public class FTPBounce extends FileTransferRelay
{
	public static final String NAME = "FTPBounce";
	/**
	 * Sizes the shared template and every instance's data array; setters in this class and its
	 * parents index into it, so the highest slot used must stay below this count.
	 */
	public static final int NUMBER_OF_FIELDS = 21;
	
	//***************************************************************************

		private static ArrayList initialData = new ArrayList<Object>(NUMBER_OF_FIELDS);

		/**
		 * Runs once per class load, so every instance copies the same all-null template.
		 */
		static
		{
			// One empty slot per field.
			for(int i = 0 ; i < NUMBER_OF_FIELDS; ++i) {
				initialData.add(null);
			}
		}

	//***************************************************************************
	
	public FTPBounce (String pumaToolAlias)
	{
		super();
		
		// toArray gives each alert its own array, so a write to one alert's slots does not reach
		// another alert or the template.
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
		// Comes after the tool alias and times are set, so it runs with those fields already
		// filled in.
		setUniqueId(computeUniqueId());
		
		// now set the sub-class specific fields	
		
		setEvent(0,(byte)1);
		// Each call fills one event position; the positions and values here are what set this
		// alert apart from its siblings.
		setEvent(1,(byte)1);
		setEvent(2,(byte)1);
		setEvent(3,(byte)2);
		setEvent(4,(byte)1);
		setEvent(5,(byte)2);
		setEvent(6,(byte)2);
		setEvent(7,(byte)1);
					
	}

	protected FTPBounce () { super(); }

}

/*
 * Builds an InternalPolicy variant with four event entries, 1, 2, 5 and 1, and a 12-slot data
 * array.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class InternalTestRule extends InternalPolicy {
	
	public InternalTestRule(String toolAlias) {
	    // super() reaches InternalPolicy's protected constructor, which skips that class's setup,
	    // so all of it is redone below.
	    super();

	    data = initialData.toArray();
		
		setDetectionIP(detectingMachine);

		ComNodeInfo node = ComNodeInfo.getInstance();

		if (node != null) {
			setInsertionIP(Integer.toString(node.getMyUniqueId()));
		}
		
	    setInsertionTime(timestamp);
	    setDetectionTime(timestamp);
	    setSeverity(_severity);
	    setToolAlias(toolAlias);
	    setUniqueId(computeUniqueId());

		// EventsList
	    setEvent(0, (byte) 1);
	    setEvent(1, (byte) 2);
	    setEvent(2, (byte) 5);
	    // This fourth entry is what sets the event list apart from InternalRuleFired, which writes
	    // 2 here.
	    setEvent(3, (byte) 1);
	
	}
	protected InternalTestRule() {
	    super();
	}

 
	public final static int NUMBER_OF_FIELDS = 12;
	
	public static final String NAME = "InternalTestRule";

	
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

	static {
	    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
	        initialData.add(null); 
	    }
	}
}

/*
 * Shared constants for the action subsystem: action type names, parameter requirement flags, and
 * field and attribute keys grouped in nested classes.
 */
package com.zenrator.core.actions.actioncenter;

public class ActionConstants {

	/**
	 * Action type names, one string per kind of action; Java names and values differ in form, for
	 * example INCIDENT holds IncidentAlert.
	 */
	public static final String BLOCK_IP = "BlockIP";
	public static final String BLOCK_PORT = "BlockPort";
	public static final String DISABLE_DOMAIN_USER = "DisableDomainUser";
	public static final String DISABLE_NETWORK_CARD = "DisableNetworkCard";
	public static final String DISABLE_LOCAL_USER = "DisableLocalUser";
	public static final String EMAIL = "Email";
	public static final String PAGER = "Pager";
	public static final String PRIORITY = "Priority";
	public static final String INCIDENT = "IncidentAlert";
	public static final String INFERRED = "Inferred";
	public static final String TEST_ACTION = "TestAction";
	public static final String ADD_UDG_ELEMENT = "AddUDGElement";
	public static final String REMOVE_UDG_ELEMENT = "RemoveUDGElement";
	public static final String RESTART_MACHINE = "RestartMachine";
	public static final String SHUTDOWN_MACHINE = "ShutdownMachine";
	public static final String SET_THRESHOLD = "SetThreshold";
	public static final String SET_STATE_VARIABLE = "SetStateVariable";
	
	/**
	 * Flags marking a parameter as required (1) or optional (0).
	 */
	public static final int REQUIRED_PARAM = 1;
	public static final int OPTIONAL_PARAM = 0;
	
	/**
	 * Field keys for a test action: its list of actions and the rule name.
	 */
	public static final class TEST_ACTION_FIELDS{
		public static final String ACTIONS = "actions";
	    public static final String RULE_NAME = "rule-name";
	}
	
	/**
	 * Key for the time field of a threshold setting.
	 */
	public static final class THRESHOLD_FIELDS{
	    public static final String TIME = "time";
	}
	
	/**
	 * Attribute keys for action Udl. The keys name, operation and uniqueIDs match what
	 * ActionMessage.toUdl writes, and target and value match what ActionMessageParam.toUdl writes.
	 */
	public static final class ACTION_ATTRIBUTES{
	    public static final String ACTION_NAME = "name";
	    public static final String ACTION_USER = "user";
	    public static final String ACTION_OPERATION = "operation";
	    public static final String ACTION_UNIQUE_IDS = "uniqueIDs";
	    public static final String ACTION_PARAM_TARGET = "target";
	    public static final String ACTION_PARAM_VALUE = "value";
	}

        /**
         * Names for manual actions and their parameters.
         */
        public static final class MANUAL_ACTIONS {
            public static final String MANUAL_ACTION = "ManualAction";
            public static final String MANUAL_ACTION_PARAM = "ManualActionParam";
        }
}

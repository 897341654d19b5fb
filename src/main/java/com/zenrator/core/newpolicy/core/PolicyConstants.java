/*
 * Holds the shared string and integer constants of the policy engine: element and attribute names
 * for rule, threshold and state-variable configuration documents, tuple attribute names and type
 * codes, comparison operator tokens, and action names. Nested classes group the names by the
 * document or area they belong to, and the same text often appears under several of them, such as
 * "name", "target" and "displayname". getConfigurations builds the table that ties each
 * configuration key to its display label and root element name, and CONFIGURATIONS keeps the table
 * built when the class is initialized.
 */
package com.zenrator.core.newpolicy.core;

public final class PolicyConstants
{
	/**
	 * The private constructor keeps the class from being instantiated; every member is static.
	 */
	private PolicyConstants()
	{
		
	}

	/**
	 * Built from the class object, so moving or renaming LogMessageResourceBundle changes this
	 * value with it instead of leaving a stale hand-typed name.
	 */
	public static final String LOG_MESSAGE_RESOURCE_BUNDLE = LogMessageResourceBundle.class.getName();
	
	public static final String GROUP = "Group";
	public static final String BUSINESS_HOURS = "BusinessHours";
	public static final String DIRECTORY_SERVICE_GROUP = "DirectoryServiceGroup";
	public static final String ALERT = "Alert";
	public static final String PROFILE = "Profile";
	/**
	 * The value is "Agents", not the constant's own name, so anything matched against this text
	 * must use "Agents".
	 */
	public static final String ALL_INSTALLED_AGENTS = "Agents";
	public static final String ALERT_GROUP = "AlertGroup";
	public static final String SINGLE_STATE_VAR = "SingleStateVar";
	public static final String LIST_STATE_VAR = "ListStateVar";
	public static final String THRESHOLD = "Threshold";
	
	/**
	 * Names for the configuration documents and their parts, plus the key table that lists which
	 * documents exist.
	 */
	public static final class CONFIGURATIONS
	{
		public static final String CONFIG_NAME_ATTRIBUTE = "name";
		/**
		 * Includes the leading dot, so appending it to a key such as "CustomRules" gives
		 * "CustomRules.xml" with no separator needed.
		 */
		public static final String CONFIGURATION_FILE_EXT = ".xml";
		public static final String CONFIG_QUERY_DELIM = ":";
		
		public static final String VARIABLE_INIT_CONFIG = "VariablIniteConfig";
		public static final String RULE_INIT_CONFIG = "RuleInitConfig";
		
		/**
		 * The three change kinds are 1, 2 and 3; zero is none of them, so an int field left at its
		 * default never reads as a change kind.
		 */
		public static final int CONFIG_ELEMENT_NEW = 1;
		public static final int CONFIG_ELEMENT_MODIFIED = 2;
		public static final int CONFIG_ELEMENT_REMOVED = 3;
	    
		/**
		 * Element and attribute names for the state-variable document, whose root element name
		 * also fills the third column of the last row of getConfigurations.
		 */
		public static final class STATEVARIABLE_CONFIG
		{
			public static final String STATEVARIABLE_CONFIGURATION = "StateVariableConfiguration";
			public static final String CONFIG_SINGLE_VARIABLE = "SingleStateVariable";
			public static final String CONFIG_LIST_VARIABLE = "ListStateVariable";
			public static final String CONFIG_STATE_VARIABLE_SET = "StateVariableSet";
			public static final String CONFIG_FIELD_PARAM = "Param";
			public static final String CONFIG_NAME_ATTRIBUTE = "name";
			public static final String CONFIG_DISP_NAME_ATTRIBUTE = "displayname";
			public static final String CONFIG_FIELD_ATTRIBUTE = "field";
			public static final String CONFIG_RENEW_ATTRIBUTE = "renew";
			public static final String CONFIG_VALUE_ATTRIBUTE = "value";
			public static final String CONFIG_VALUE_TYPE_ATTRIBUTE = "valueType";
			public static final String CONFIG_KEY_ATTRIBUTE = "key";
			public static final String CONFIG_TARGET_ATTRIBUTE = "targetname";
		}
		
		public static final class STRATEGY_CONFIG
		{
			public static final String STRATEGY_CONFIGURATION = "StrategyConfiguration";
		}
		
		/**
		 * Element and attribute names for the threshold document; several values match those in
		 * STATEVARIABLE_CONFIG, for example "name", "value", "valueType" and "targetname".
		 */
		public static final class THRESHOLD_CONFIG
		{
			public static final String THRESHOLD_CONFIGURATION = "ThresholdConfiguration";
			public static final String CONFIG_THRESHOLD_VARIABLE = "ThresholdVariable";
			public static final String CONFIG_THRESHOLD_VARIABLE_SET = "ThresholdVariableSet";
			public static final String CONFIG_FIELD_PARAM = "Param";
			public static final String CONFIG_NAME_ATTRIBUTE = "name";
			public static final String CONFIG_FIELD_ATTRIBUTE = "name";
			public static final String CONFIG_MODIFIER_ATTRIBUTE = "modifier";
			public static final String CONFIG_VALUE_ATTRIBUTE = "value";
			public static final String CONFIG_VALUE_TYPE_ATTRIBUTE = "valueType";
			public static final String CONFIG_DISP_NAME_ATTRIBUTE = "displayname";
			public static final String CONFIG_THRESHOLD_ATTRIBUTE = "threshold";
			public static final String CONFIG_RESPONSE_WINDOW_ATTRIBUTE = "responsewindow";
			public static final String CONFIG_TIME_ATTRIBUTE = "time";
			/**
			 * Lower-case "tot-time" here differs from "ToT-time" in RULE_DEF; attribute names
			 * compare with case, so the two are separate names.
			 */
			public static final String CONFIG_TOT_TIME_ATTRIBUTE = "tot-time";
			public static final String CONFIG_TIME_TYPE_ATTRIBUTE = "time-type";
			public static final String CONFIG_TARGET_ATTRIBUTE = "targetname";
			
			/**
			 * Time unit codes run from 0 for seconds up to 3 for days, in increasing unit size.
			 */
			public static final int TIME_TYPE_SEC = 0;
			public static final int TIME_TYPE_MIN = 1;
			public static final int TIME_TYPE_HOUR = 2;
			public static final int TIME_TYPE_DAY = 3;
			
			/**
			 * The type attribute takes integer codes 0, 1 and 2 here, while RULE_DEF spells the
			 * same three choices as the strings "Same", "Any" and "Distinct".
			 */
			public static final String CONFIG_TYPE_ATTRIBUTE = "type";
			public static final int CONFIG_TYPE_SAME = 0;
			public static final int CONFIG_TYPE_ANY = 1;
			public static final int CONFIG_TYPE_DISTINCT = 2;
		}
		
		/**
		 * Element and attribute names for the rule document; its root name matches the third
		 * column of the first three rows of getConfigurations.
		 */
		public static final class RULE_CONFIG
		{
			public static final String RULE_CONFIGURATION = "RuleConfiguration";
			
			public static final String CONFIG_DISP_NAME_ATTRIBUTE = "displayname";
			public static final String CONFIG_PARENT_ATTRIBUTE = "parent";
			public static final String CONFIG_NAME_ATTRIBUTE = "name";
			
			/**
			 * Same text as RULE_DEF.RULE_ELEM and RULE_DEF.RULESET_ELEM, so both sets of constants
			 * name the same elements.
			 */
			public static final String CONFIG_RULE = "Rule";
			public static final String CONFIG_RULESET = "RuleSet";
			
			public static final String CONFIG_GUI_RULE_GROUP = "GUIRuleGroup";
			
			public static final String RESPONSE_WINDOW = "ResponseWindow";
			public static final String WITHIN_TIME = "WithinTime";
			public static final String WITHIN_TIME_VALUE = "WithinTimeVal";
			public static final String AMOUNT = "amount";
			
			public static final String RULE_TIME_PARAMS = "RuleTimeParams";
			public static final String RULE_INPUT_PARAMS = "RuleInputParams";
			public static final String RULE_QUERY_PARAMS = "RuleQueryParams";
			public static final String RULE_CONDITIONS = "RuleConditions";
			public static final String RULE_ACTIONS = "RuleActions";
			
			// Query Params
			public static final String QUERY_PARAM = "QueryParam";
			public static final String INPUT_PARAM = "InputParam";
			
			// Groupings
			public static final String AND_GROUPING = "AndGrouping";
			public static final String OR_GROUPING = "OrGrouping";
			
			/**
			 * Condition kinds, each a distinct element name that sits alongside the AND and OR
			 * groupings.
			 */
			public static final String FIELD_FIELD = "FieldField";
			public static final String FIELD_CONST = "FieldConst";
			public static final String LOOKUP_CONST = "LookupConst";
			public static final String EXISTANCE = "Existance";
			public static final String LOOKUP_FIELD = "LookupField";
			public static final String LOOKUP_LIST = "LookupList";
			/**
			 * Same value, "ActionPlan", as RULE_DEF.ACTION_PLAN_ELEM.
			 */
			public static final String RULE_ACTION_PLAN = "ActionPlan";
			public static final String LOOKUP_ELEMENT = "LookupElement";
			public static final String CANCELL_ALL = "CancelAll";
			
			/**
			 * RULE_ACTION_PARAM_TARGET below also has the value "target", so the two cannot be
			 * told apart by text alone.
			 */
			public static final String TARGET = "target";
			public static final String LOCAL_NAME = "localName";
			public static final String GLOBAL_NAME = "globalName";
			public static final String MODIFIER_NAME = "modifier";
			public static final String INPUT_TYPE = "inputType";
			public static final String FIELD = "field";
			
			public static final String COMPLETE = "Complete";
			public static final String ENABLED = "Enabled";
			public static final String TEST = "test";
			
			public static final String RULE_NAME = "rulename";
			public static final String RULE_ACTION_UNIQUE_IDS = "uniqueIDs";
			public static final String RULE_ACTION_NAME = "name";
			public static final String RULE_ACTION_DISPLAY = "displayname";
			public static final String RULE_ACTION_OPERATION = "operation";
			public static final String RULE_ACTION_PRIORITY = "priority";
			public static final String RULE_ACTION_THRESH_TIME_PARAM = "ThreshTimeParam";
			public static final String RULE_ACTION_FIELD_PARAM = "FieldParam";
			public static final String RULE_ACTION_CONST_PARAM = "ConstParam";
			public static final String RULE_ACTION_PARAM_SRC = "src";
			public static final String RULE_ACTION_PARAM_TARGET = "target";
			public static final String RULE_ACTION_PARAM_VALUE = "value";
			public static final String RULE_ACTION_PARAM_WEIGHT = "weight";
			public static final String RULE_ACTION_PARAM_OPT = "option";
			/**
			 * One of three existence values, together with "someExist" and "allExist" below.
			 */
			public static final String NOT_EXIST = "notExist";
			
			// Existance
			public static final String SOME_EXIST = "someExist";
			public static final String ALL_EXIST = "allExist";
			
			/**
			 * Camel-case forms; RULE_DEF uses hyphenated lower-case names for the same ideas, such
			 * as "leftparam-type" for "leftParamType".
			 */
			public static final String LEFT_PARAM = "leftParam";
			public static final String LEFT_PARAM_TYPE = "leftParamType";
			public static final String LEFT_FIELD = "leftField";
			public static final String OPERATOR = "operator";
			public static final String RIGHT_PARAM = "rightParam";
			public static final String RIGHT_PARAM_TYPE = "rightParamType";
			public static final String RIGHT_FIELD = "rightField";
			
			// Lookup Const
			public static final String LOOKUP_ELEMENT_KEY = "key";
			/**
			 * These "field" and "param" values also appear as FIELD and CONFIG_FIELD_ATTRIBUTE
			 * elsewhere; only the element they are read from separates them.
			 */
			public static final String LOOKUP_ELEMENT_PARAM = "param";
			public static final String LOOKUP_ELEMENT_FIELD = "field";
			public static final String LOOKUP_ELEMENT_OP = "op";
		}
		
		/**
		 * Builds a new 7-by-3 table on each call: column 0 is the configuration key, column 1 its
		 * display label, column 2 the root element name of that document. Rows 0 to 2 are rule
		 * sets, rows 3 to 5 threshold sets and row 6 state variables. For example, row 3 is
		 * {"CustomThresholds", "Custom Thresholds", "ThresholdConfiguration"}. Because each call
		 * allocates a fresh array, a caller that changes its copy does not affect another caller's
		 * copy.
		 */
		public static String[][] getConfigurations()
		{
			// The first dimension must equal the number of rows filled: writing row 7 would throw
			// ArrayIndexOutOfBoundsException, and a row left unfilled would hold three nulls.
			String[][] configurations = new String[7][3];
			configurations[0][0] = "CustomRules";
			configurations[0][1] = "Custom Rules";
			configurations[0][2] = RULE_CONFIG.RULE_CONFIGURATION;
			
			configurations[1][0] = "Nato5Rules";
			configurations[1][1] = "NATO5 Rules";
			configurations[1][2] = RULE_CONFIG.RULE_CONFIGURATION;
			
			configurations[2][0] = "ZenraTorRules";
			configurations[2][1] = "ZenraTor Rules";
			configurations[2][2] = RULE_CONFIG.RULE_CONFIGURATION;
			
			configurations[3][0] = "CustomThresholds";
			configurations[3][1] = "Custom Thresholds";
			configurations[3][2] = THRESHOLD_CONFIG.THRESHOLD_CONFIGURATION;
			
			configurations[4][0] = "Nato5Thresholds";
			configurations[4][1] = "NATO5 Thresholds";
			configurations[4][2] = THRESHOLD_CONFIG.THRESHOLD_CONFIGURATION;
			
			configurations[5][0] = "ZenraTorThresholds";
			configurations[5][1] = "ZenraTor Thresholds";
			configurations[5][2] = THRESHOLD_CONFIG.THRESHOLD_CONFIGURATION;
			
			configurations[6][0] = "StateVariables";
			configurations[6][1] = "State Variables";
			configurations[6][2] = STATEVARIABLE_CONFIG.STATEVARIABLE_CONFIGURATION;
			
			
			return configurations;
		}
		
		/**
		 * Filled once during class initialization; the strings it reads are compile-time constants
		 * of the nested classes, so their initialization order does not matter here.
		 */
		public static String[][] CONFIGURATIONS = getConfigurations();

	}
	
	/**
	 * Existence and time keywords; note that NOT_EXISTS uses an underscore, unlike RULE_CONFIG's
	 * camel-case "notExist".
	 */
	public static final String EXISTS = "exists";
	public static final String NOT_EXISTS = "not_exists";
	public static final String WITHIN = "within";
	
	/**
	 * Names used in rule definition documents, kept apart from CONFIGURATIONS.RULE_CONFIG even
	 * where the values coincide.
	 */
	public static final class CONFIG_DEF
	{
		public static final class RULE_DEF
		{
			public static final String NAME_ATTRIBUTE = "name";
			public static final String DISPLAYNAME_ATTRIBUTE = "displayname";
			public static final String SHORT_DESCRIPTION_ATTRIBUTE = "short-description";
			public static final String LONG_DESCRIPTION_ATTRIBUTE = "long-description";
			
			public static final String TARGET_ATTRIBUTE = "target";
			public static final String WEIGHT_ATTRIBUTE = "weight";
			public static final String OPTION_ATTRIBUTE = "option";
			public static final String OPERATION_ATTRIBUTE = "operation";
			public static final String PRIORITY_ATTRIBUTE = "priority";
			public static final String THRESHOLD_ATTRIBUTE = "threshold";
			public static final String THRESHOLD_TIME_ATTRIBUTE = "threshold-time";
			/**
			 * Mixed case "ToT"; an attribute written as "tot-time" would not match this name.
			 */
			public static final String TOT_TIME_ATTRIBUTE = "ToT-time";
			public static final String TOT_ENABLED_ATTRIBUTE = "ToT-enabled";
			
			public static final String GUI_LOCATION_ATTRIBUTE = "gui-location";
			
			public static final String LEFT_PARAM_TYPE_ATTRIBUTE = "leftparam-type";
			public static final String LEFT_PARAM_ATTRIBUTE = "leftparam";
			public static final String RIGHT_PARAM_TYPE_ATTRIBUTE = "rightparam-type";
			public static final String RIGHT_PARAM_ATTRIBUTE = "rightparam";
			public static final String RIGHT_FIELD_ATTRIBUTE = "rightfield";
			public static final String LEFT_FIELD_ATTRIBUTE = "leftfield";
			
			public static final String LIFES_TIME_ATTRIBUTE = "lifes-time";
			public static final String RESPONSEW_TIME_ATTRIBUTE = "responsew-time";
			
			public static final String PARAMETER_ATTRIBUTE = "parameter";
			public static final String PARAMETER_TYPE_ATTRIBUTE = "parameter-type";
			public static final String TARGET_FIELD_ATTRIBUTE = "targetfield";
			public static final String TARGET_PARAM_ATTRIBUTE = "targetparam";
			public static final String TARGET_PARAM_TYPE_ATTRIBUTE = "targetparam-type";
			public static final String SOURCE_PARAM_ATTRIBUTE = "sourceparam";
			public static final String SOURCE_PARAM_TYPE_ATTRIBUTE = "sourceparam-type";
			
			public static final String CONSTANT_TYPE_ATTRIBUTE = "constant-type";
			
			public static final String SOURCE_FIELD_ATTRIBUTE = "sourcefield";
			
			public static final String COMPLETE_ATTRIBUTE = "complete";
			public static final String ENABLED_ATTRIBUTE = "enabled";
			public static final String TEST_ATTRIBUTE = "test";
			public static final String MODIFIER_ATTRIBUTE = "modifier";
			
			
			/**
			 * Same text as CONFIGURATIONS.RULE_CONFIG.RULE_CONFIGURATION, so both name the same
			 * root element.
			 */
			public static final String CONFIG_RULECONFIG_ELEM = "RuleConfiguration";
			public static final String RULE_ELEM = "Rule";
			public static final String RULESET_ELEM = "RuleSet";
			
			public static final String LIFES_LIFESPAN_ELEM = "Lifespan";
			public static final String LIFES_LIFESELEM_ELEM = "LifespanElem";
			public static final String LIFES_LIFESFIELD_ELEM = "LifespanField";
			
			/**
			 * Element names for condition structure: AND and OR groupings, expression and group
			 * containers, and plain, advanced and field-based thresholds.
			 */
			public static final String COND_ANDCONDITION_ELEM = "ANDCondition";
			public static final String COND_ORCONDITION_ELEM = "ORCondition";
			public static final String COND_CONDITIONEXPR_ELEM = "ConditionExpressions";
			public static final String COND_CONDITIONGRPS_ELEM = "ConditionGroups";
			public static final String COND_CONDITIONS_ELEM = "Conditions";
			public static final String COND_THRESHOLD_ELEM = "Threshold";
			public static final String COND_ADVTHRESHOLD_ELEM = "ThresholdAdv";
			public static final String COND_THRESHOLD_FIELD_ELEM = "ThresholdField";
			
			/**
			 * Comparison element names; each pairs a variable or list with a constant, another
			 * variable, a query, or an existence test.
			 */
			public static final String COMP_EXIST_ELEM = "ExistanceCompare";
			public static final String COMP_NOT_EXIST_ELEM = "NotExistanceCompare";
			public static final String COMP_LISTQUERYELEM_ELEM = "ListQueryElem";
			public static final String COMP_VARCOMPCONST_ELEM = "VarCompareConst";
			public static final String COMP_VARCOMPVAR_ELEM = "VarCompareVar";
			public static final String COMP_LISTQUERYVAR_ELEM = "ListQueryVar";
			public static final String COMP_VARQUERYVAR_ELEM = "VarQueryVar";
			public static final String COMP_VARQUERYCONST_ELEM = "VarQueryConst";
			 
			public static final String ACTION_CONSTPLANPARAM_ELEM = "ActionConstPlanParam";
			public static final String ACTION_VARPLANPARAM_ELEM = "ActionVarPlanParam";
			public static final String ACTION_PLAN_ELEM = "ActionPlan";
			public static final String ACTION_ACTIONS_ELEM = "Actions";
			
			// Type values
			public static final String CONFIG_TYPE_SAME = "Same";
			public static final String CONFIG_TYPE_ANY = "Any";
			public static final String CONFIG_DISTINCT = "Distinct";
	
			/**
			 * Fallbacks: both time defaults are 1000 and the default threshold count is 1.
			 */
			public static final int DEFAULT_THRESHOLD_TIME = 1000;
			public static final int DEFAULT_THRESHOLD = 1;
			public static final int DEFAULT_TOT_TIME = 1000;
			
			/**
			 * Attribute names for the creator, creation date, last modifier and modification date
			 * of a definition.
			 */
			public static final String CREATED_BY_ATTRIBUTE = "createdBy";
			public static final String CREATED_DATE_ATTRIBUTE = "createdDate";
			public static final String MODIFIED_BY_ATTRIBUTE = "modifiedBy";
			public static final String MODIFIED_DATE_ATTRIBUTE = "modifiedDate";
		}
	}
	
	
	
	/**
	 * Operator tokens. "<" is a prefix of "<=" and "<>", and ">" of ">=", so only an exact string
	 * comparison tells them apart. The plain "=" and "<>" forms are separate tokens from the
	 * "s"-prefixed "s=" and "s<>", and "!=" is a second spelling alongside "<>".
	 */
	public static final String WILDCARD_EQ = "=";
	public static final String WILDCARD_NE = "<>";
	public static final String WILDCARD_NE2 = "!=";
	public static final String EQ = "s=";
	public static final String NE = "s<>";
	public static final String LT = "<";
	public static final String NLT = "!<";
	public static final String GTOE = ">=";
	public static final String GT = ">";
	public static final String NGT = "!>";
	public static final String LTOE = "<=";
	public static final String STARTSWITH = "starts";
	public static final String NOT_STARTSWITH = "notstarts";
	public static final String ENDSWITH = "ends";
	public static final String NOT_ENDSWITH = "notends";
	public static final String CONTAINS = "contains";
	public static final String NOT_CONTAINS = "notcontains";
	public static final String HOLDS = "holds";
	public static final String NOT_HOLDS = "not_holds";
	public static final String FORMATTED = "formatted";
	public static final String UNIQUE_ID = "UniqueID";
	/**
	 * UNIQUE_ID joined to itself with a dot.
	 */
	public static final String UNIQUE_ID_THESHOLD = "UniqueID.UniqueID";
	
	/**
	 * Tuple attribute names and integer tuple type codes.
	 */
	public static final class TUPLE_VALUES
	{
		public static final String TUPLE_TYPE_ATTRIBUTE = "tupletype";
		
		/**
		 * Codes 1 to 4 line up with the SINGLE_STATE_VAR, LIST_STATE_VAR, ALERT and THRESHOLD
		 * kinds at the top of this class; zero is not a type code.
		 */
		public static int SINGLE_STATEVAR_TYPE = 1;
		public static int LIST_STATEVAR_TYPE = 2;
		public static int ALERT_TYPE = 3;
		public static int THRESHOLD_TYPE = 4;
		
		public static final String TUPLE_NAME_ATTRIBUTE = "name";
		
		public static final class TUPLE_STATEVARIABLE
		{
			public static final String TUPLE_TIME_ATTRIBUTE = "time";
			public static final String TUPLE_TRIGGER_ATTRIBUTE = "trigger";
			public static final String TUPLE_RENEW_ATTRIBUTE = "renew";
		}
		
		/**
		 * "time" has the same value as TUPLE_STATEVARIABLE's time attribute and
		 * ACTIONS.THRESHOLD_FIELDS.TIME.
		 */
		public static final class TUPLE_THRESHOLD
		{
			public static final String TUPLE_FIRST_ATTRIBUTE = "first";
			public static final String TUPLE_TIME_ATTRIBUTE = "time";
		}
		
		/**
		 * Declares no names; alert tuples use only the shared type and name attributes.
		 */
		public static final class TUPLE_ALERT
		{

		}	

	}
	
	
	/**
	 * Action names, the two setter actions, and markers for whether an action parameter is
	 * required.
	 */
	public static final class ACTIONS
	{
		// Actions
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
		 * Required is 1 and optional is 0, so a parameter flag left at the int default reads as
		 * optional.
		 */
		public static final int REQUIRED_PARAM = 1;
		public static final int OPTIONAL_PARAM = 0;
		
		/**
		 * Field names carried by the test action: the list of actions and the name of the rule.
		 */
		public static final class TEST_ACTION_FIELDS
		{
			public static final String ACTIONS= "actions";
			public static final String RULE_NAME = "rule-name";
		}
		
		public static final class THRESHOLD_FIELDS
		{
			public static final String TIME = "time";
		}
	}
}

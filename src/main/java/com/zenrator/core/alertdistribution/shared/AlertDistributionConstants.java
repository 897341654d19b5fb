/*
 * String names for the UDL form of an alert distribution policy: its element name, the attributes
 * that describe a policy and the per-destination attributes.
 */
package com.zenrator.core.alertdistribution.shared;

/**
 * This file contains the Constants for AlertDistribution, related classes, methods that need to be accessed from
 * multiple classes.
 */
public class AlertDistributionConstants {
	/**
	 * Same value as UDL_ADP_ATRIB_VERSION but kept as a separate constant.
	 */
	public static final String UDL_AD_ATRIB_VERSION = "version";
	

	/**
	 * Element name under which the attributes below are read and written.
	 */
	public static final String UDL_ALERT_DISTIBUTION_POLICY = "AlertDistributionPolicy";

	// Alert Distribution Policy
	public static final String UDL_ADP_ATRIB_NAME = "name";
	/**
	 * Identity and display attributes of a policy; field, fieldName and fieldValue are three
	 * distinct keys.
	 */
	public static final String UDL_ADP_ATRIB_DISPLAY_NAME = "displayName";
	public static final String UDL_ADP_ATRIB_FIELD_INDICATOR = "field";
	public static final String UDL_ADP_ATRIB_FIELD_NAME = "fieldName";
	public static final String UDL_ADP_ATRIB_FIELD_VALUE = "fieldValue";
	public static final String UDL_ADP_ATRIB_ICON_INDEX = "icon";
	public static final String UDL_ADP_ATRIB_USE_DEFAULTS = "useDefaults";

	/**
	 * Attribute names for the console, database, warehouse, module, tool and rules targets of a
	 * policy.
	 */
	public static final String UDL_ADP_ATRIB_CONSOLE = "console";
	public static final String UDL_ADP_ATRIB_DATABASE = "database";
	public static final String UDL_ADP_ATRIB_WAREHOUSE = "warehouse";
	public static final String UDL_ADP_ATRIB_MODULE = "module";
	public static final String UDL_ADP_ATRIB_TOOLCENTER = "toolCenter";
	public static final String UDL_ADP_ATRIB_TOOLCONFIG = "toolConfig";
	public static final String UDL_ADP_ATRIB_RULES = "rules";
	public static final String UDL_ADP_ATRIB_HIDDEN = "hidden";

	public static final String UDL_ADP_ATRIB_VERSION = "version";
}

package com.zenrator.puma.toolconfig.common;

public enum ConfigType {
	AGENT,
	PROFILE,
	MANAGER;
	
	public static final String AGENT_STRING = "agent";
	public static final String PROFILE_STRING = "profile";
	public static final String MANAGER_STRING = "manager";
	
	/**
	 * Maps each type to a fixed code from 1 to 3; 0 is returned only if a constant is added
	 * without a case here.
	 */
	public static int intVal(ConfigType configType) {
		switch (configType) {
		case AGENT: 
			return 1;
		case PROFILE:
			return 2;
		case MANAGER:
			return 3;
		default:
			break;
		}
		return 0;
	}
	
	/**
	 * Parses out ConfigType string.  If no type is detected, defaults to ConfigType.MANAGER
	 * @param typeString The type string to parse out.  Case insensitive.
	 * @return ConfigType associated with typeString if it is a valid ConfigType.  Otherwise, {@link ConfigType#MANAGER}
	 * is returned with no exception thrown.
	 */
	public static ConfigType parseString(String typeString) {
		// Anything unrecognised, including null, "manager" or an empty string, falls through to
		// MANAGER.
		ConfigType retVal = ConfigType.MANAGER;
		if(typeString != null){
			// Lower-casing makes the match case insensitive, so "Agent" and "AGENT" both give
			// AGENT.
			typeString = typeString.toLowerCase();
			if(AGENT_STRING.equals(typeString)){
				retVal = ConfigType.AGENT;
			}else if(PROFILE_STRING.equals(typeString)){
				retVal = ConfigType.PROFILE;
			}
		}
		
		return retVal;
	}
}

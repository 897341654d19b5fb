package com.zenrator.puma.toolconfig.common;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Per-tool lookup of schema files, defaults and field metadata, keyed by toolId.
 */
public interface IToolFileIndex {
	/**
	 * Returns all the versions of configuration files for a tool, ordered with the most recent
	 * at element 0 and the oldest at [length-1].
	 * @param toolId
	 * @return array of configuration files for a given toolId
	 */
	public File[] getFiles(String toolId);
	
	/**
	 * Returns the default settings for a tool.
	 * @param toolId
	 * @return HashMap<String fieldId,String defaultValue>
	 */
	public HashMap<String,String> getDefaultSettings(String toolId);
	
	/**
	 * Returns the current version tag for a tool
	 * @param toolId
	 */
	public String getCurrentVersion(String toolId);
	
	/**
	 * Gets the fieldIds for (only editable fields) in a tool.
	 * @param toolId
	 */
	public abstract List<String> getFieldIds(String toolId);
	
	/**
	 * Returns whether this index is for a manager
	 * @return true if manager, false if not
	 */
	public boolean isManager();

	
	/**
	 * Returns the value of the specified attribute for the specified field.  Returns null if the fieldId or attribute
	 * are invalid.
	 * @param toolId
	 * @param fieldId
	 * @param attribute
	 * @return value of the specified attribute for the specified field
	 */
	public String getFieldAttribute(String toolId, String fieldId, String attribute);
	
	/**
	 * Returns the raw 'Field' elements for the settings in the sepcified tool's schema file
	 * @param toolId
	 * @return elements for the specified tool
	 */
	public abstract Element getFields(String toolId);
}

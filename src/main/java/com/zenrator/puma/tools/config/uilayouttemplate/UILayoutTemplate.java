package com.zenrator.puma.tools.config.uilayouttemplate;

import com.zenrator.puma.tools.config.uielements.UILayoutElement;
import com.zenrator.util.udl.Udl;

import java.util.List;

/**
 * Describes one UI layout configuration: the service it belongs to, its UI type, its name and an
 * ordered list of display elements, convertible to a Udl tree.
 */
public interface UILayoutTemplate {
	
	static final String UDL_CONFIG_NAME = "UILayoutTemplate";
	static final String UDL_DISPLAY = "Display";
	
	static final String UDL_UITYPE_ATTRIB = "uitype";
	static final String UDL_UINAME_ATTRIB = "uiname";
	static final String UDL_NAME_ATTRIB = "name";
	
	/**
	 * Elements come back in the order they were added or read; the list is untyped and holds
	 * UILayoutElement instances.
	 */
	public List getUIlayoutElements();
	
	/**
	 * 
	 * @return the type of ui this layout is for.
	 */
	public String getUIType();
	
	/**
	 * 
	 * @return the name of this layout configuration.
	 */
	public String getName();
	
	/**
	 * Sets the name of the layout
	 * @param name the name to label the layout
	 */

	public void setName( String name );
	
	/**
	 * Returns the service/ui the layout is for
	 * @return the service/ui the layout is for
	 */
	public String getUIName();
	
	/**
	 * Add an element to the layout
	 * @param elem
	 */
	
	public void addUILayoutElement( UILayoutElement elem );
	
	/**
	 * Builds a Udl tree carrying the three attributes and a Display child holding one element per
	 * layout entry.
	 */
	public Udl toUdl();
}

/*
 * Holds a UI layout configuration (a name, a UI name, a UI type and an ordered list of layout
 * elements) and converts it to and from a Udl tree. The Udl constructor reads the three attributes
 * and builds elements from the children of the "Display" child via UILayoutElementFactory. toUdl
 * writes the same attributes plus a Display child holding each element's own Udl, in list order.
 */
package com.zenrator.puma.tools.config.uilayouttemplate;

import com.zenrator.puma.tools.config.ToolConfigurationType;
import com.zenrator.puma.tools.config.uielements.UILayoutElement;
import com.zenrator.puma.tools.config.uielements.UILayoutElementFactory;
import com.zenrator.util.udl.Udl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class UILayoutTemplateImpl 
implements UILayoutTemplate, ToolConfigurationType
{

	private String _name = null;
	private String _uiname = null;
	private String _uitype = null;
	
	/**
	 * Every constructor assigns this, so it is never null, even when the Udl has no Display child.
	 */
	private List _uiElements = null;
	
	public UILayoutTemplateImpl()
	{
		_uiElements = new ArrayList();
	}
	
	public UILayoutTemplateImpl( String name, String uiname, String uitype )
	{
		_name = name;
		_uiname = uiname;
		_uitype = uitype;
		_uiElements = new ArrayList();
	}
	
	public UILayoutTemplateImpl( Udl udl )
	{
		// An absent attribute leaves its field null.
		Udl temp = udl.getAttribute( UDL_UINAME_ATTRIB );
		if( null != temp )
		{
			_uiname = temp.getDataAsString();
		}
		
		temp = udl.getAttribute( UDL_UITYPE_ATTRIB );
		if( null != temp )
		{
			_uitype = temp.getDataAsString();
		}
		
		temp = udl.getAttribute( UDL_NAME_ATTRIB );
		if( null != temp )
		{
			_name = temp.getDataAsString();
		}
		
		_uiElements = getDisplayElementsFromUdl( udl.getElementByName( UDL_DISPLAY ));
	}
	
	/**
	 * Returns an empty list when the Display child is missing; children the factory maps to null
	 * are dropped.
	 */
	private List getDisplayElementsFromUdl( Udl udl )
	{
		List retval = new ArrayList();
		if( null != udl )
		{
			Enumeration elements = udl.getElements();
			while( null != elements && elements.hasMoreElements() )
			{
				Udl element = (Udl)elements.nextElement();
				UILayoutElement uiElem = UILayoutElementFactory.getElement( element );
				if( null != uiElem )
				{
					retval.add( uiElem );
				}
			}
		}
		return retval;
	}
	
	public Udl toUdl()
	{
		Udl udl = new Udl( UDL_CONFIG_NAME );
		
		// Null fields are passed to addAttribute unchanged.
		udl.addAttribute( UDL_UINAME_ATTRIB, _uiname );
		udl.addAttribute( UDL_UITYPE_ATTRIB, _uitype );
		udl.addAttribute( UDL_NAME_ATTRIB, _name );
		Udl displayUdl = new Udl( UDL_DISPLAY );
		udl.addElement( displayUdl );

		// Each entry is cast to UILayoutElement, so any other object placed in the list makes this
		// throw ClassCastException.
		for( int i = 0; i < _uiElements.size(); i++ )
		{
			UILayoutElement element = (UILayoutElement)_uiElements.get( i );
			displayUdl.addElement( element.toUdl() );
		}
		
		return udl;
	}

	public void addUILayoutElement( UILayoutElement element )
	{
		_uiElements.add( element );
	}
	
	public String getUIType()
	{
		return _uitype;
	}

	public void setType( String uitype )
	{
		_uitype = uitype;
	}

	public String getUIName()
	{
		return _uiname;
	}

	public void setName( String name )
	{
		_name = name;
	}
	
	public String getName()
	{
		return _name;
	}

	public void setUIName( String uiname )
	{
		_uiname = uiname;
	}

	/**
	 * Returns the internal list itself, so changes made through it appear in later toUdl output.
	 */
	public List getUIlayoutElements()
	{
		return _uiElements;
	}
	
	
}

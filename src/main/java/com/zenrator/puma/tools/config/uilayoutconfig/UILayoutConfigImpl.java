/*
 * Holds one UI layout configuration and converts it to and from a Udl tree. The tree is a
 * UILayoutConfig node with uiname, uitype and name attributes, a Display child listing layout
 * elements and a Values child listing value entries. The Udl constructor hands the Display
 * children to UILayoutElementFactory and the Values children to UIValue. toUdl walks both lists in
 * order and writes each item's own toUdl. The getters return the two lists directly, so changes
 * made through them show up in later toUdl output.
 */
package com.zenrator.puma.tools.config.uilayoutconfig;

import com.zenrator.puma.tools.config.ToolConfigurationType;
import com.zenrator.puma.tools.config.uielements.UILayoutElement;
import com.zenrator.puma.tools.config.uielements.UILayoutElementFactory;
import com.zenrator.util.udl.Udl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class UILayoutConfigImpl implements UILayoutConfig, ToolConfigurationType
{
    private String _name         = null;
    private String _uiname       = null;
    private String _uitype       = null;

    /**
     * Every constructor sets both lists, so toUdl and the add methods use them without null
     * checks.
     */
    private List   _uiElements   = null;
    private List   _valueElements = null;

    /**
     * The name, uiname and uitype stay null until set, and toUdl still writes all three
     * attributes.
     */
    public UILayoutConfigImpl()
    {
        _uiElements = new ArrayList();
        _valueElements = new ArrayList();
    }

    public UILayoutConfigImpl(String name, String uiname, String uitype)
    {
        _name = name;
        _uiname = uiname;
        _uitype = uitype;
        _uiElements = new ArrayList();
        _valueElements = new ArrayList();
    }

    /**
     * Each of the three attributes is optional, and a missing one leaves its field null.
     */
    public UILayoutConfigImpl(Udl udl)
    {
        Udl attrib = udl.getAttribute(UDL_UINAME_ATTRIB);
        if( null != attrib )
        {
            _uiname = attrib.getDataAsString();
        }
        attrib = udl.getAttribute(UDL_UITYPE_ATTRIB);
        if( null != attrib )
        {
            _uitype = attrib.getDataAsString();
        }
        attrib = udl.getAttribute(UDL_NAME_ATTRIB);
        if( null != attrib )
        {
            _name = attrib.getDataAsString();
        }
        // Display children become layout elements, and Values children become UIValue entries.
        _uiElements = this.getDisplayElementsFromUdl(udl.getElementByName(UDL_DISPLAY));
        _valueElements = this.getValueElementsFromUdl(udl.getElementByName(UDL_VALUE));
    }

    /**
     * Every child of the section becomes a UIValue whatever its name, so a stray node inside
     * Values is kept as an entry. A null section gives an empty list.
     */
    private List getValueElementsFromUdl(Udl udl)
    {
        List retval = new ArrayList();

        if( udl != null )
        {
            Enumeration elements = udl.getElements();
            // A null enumeration is treated like an empty one, leaving the list empty.
            while( null != elements && elements.hasMoreElements() )
            {
                Udl element = (Udl) elements.nextElement();
                retval.add(new UIValue(element));
            }
        }

        return retval;
    }

    /**
     * Unlike the values list, these children are filtered. For example, a Display section with one
     * input node and one unknown node yields a one-element list, because the factory returns null
     * for the unknown name.
     */
    private List getDisplayElementsFromUdl(Udl udl)
    {
        List retval = new ArrayList();

        if( udl != null )
        {
            Enumeration elements = udl.getElements();
            while( null != elements && elements.hasMoreElements() )
            {
                Udl element = (Udl) elements.nextElement();

                UILayoutElement uiElem = UILayoutElementFactory.getElement(element);
                if( null != uiElem )
                {
                    retval.add(uiElem);
                }
            }
        }

        return retval;
    }

    /**
     * The attributes are written even when null, then both sections in list order. The Display and
     * Values nodes are always added, so an empty config still has both, each with no children.
     */
    public Udl toUdl()
    {
        Udl udl = new Udl(UDL_CONFIG_NAME);
        udl.addAttribute(UDL_UINAME_ATTRIB, _uiname);
        udl.addAttribute(UDL_UITYPE_ATTRIB, _uitype);
        udl.addAttribute(UDL_NAME_ATTRIB, _name);
        Udl displayUdl = new Udl(UDL_DISPLAY);
        udl.addElement(displayUdl);
        for( int i = 0; i < _uiElements.size(); i++ )
        {
            UILayoutElement element = (UILayoutElement) _uiElements.get(i);
            // Each element serializes itself, including nested children such as its label.
            displayUdl.addElement(element.toUdl());
        }

        Udl valueUdl = new Udl(UDL_VALUE);
        udl.addElement(valueUdl);
        for( int i = 0; i < _valueElements.size(); i++ )
        {
            UIValue element = (UIValue) _valueElements.get(i);
            // The cast expects only UIValue objects here. Anything else put into the list through
            // getUILayoutValues fails at this point with a ClassCastException.
            valueUdl.addElement(element.toUdl());
        }

        return udl;
    }

    public String getUIType()
    {
        return _uitype;
    }


    /**
     * Setters for uitype and uiname exist only on this class, not on UILayoutConfig.
     */
    public void setUIType(String uitype)
    {
        _uitype = uitype;
    }

    @Override
    public String getUIName()
    {
        return _uiname;
    }

    public void setUIName(String uiname)
    {
        _uiname = uiname;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    /**
     * Returns the live list, not a copy, so callers that add to it bypass addUILayoutElement, and
     * their additions are still serialized.
     */
    public List getUIlayoutElements()
    {
        return _uiElements;
    }

    public List getUILayoutValues()
    {
        return _valueElements;
    }

    /**
     * No null or duplicate check; a null element throws NullPointerException later, when toUdl
     * calls its toUdl.
     */
    public void addUILayoutElement(UILayoutElement element)
    {
        _uiElements.add(element);
    }

    public void addUILayoutValue(UIValue value)
    {
        _valueElements.add(value);
    }
}

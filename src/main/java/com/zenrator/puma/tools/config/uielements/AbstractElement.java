/*
 * Builds layout elements that carry an optional ref attribute and an ordered list of child
 * elements, and converts them to and from Udl trees. The Udl constructor reads the ref attribute,
 * then turns each child node into an element through UILayoutElementFactory, which in turn calls
 * this constructor for nested nodes. Subclasses serialize by calling toUdl(String) with their own
 * node name, which writes the ref and then each child's own toUdl result in insertion order.
 */
package com.zenrator.puma.tools.config.uielements;

import com.zenrator.util.udl.Udl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public abstract class AbstractElement implements UILayoutElement
{
    private String    _ref        = null;
    /**
     * Stays null until the first addElement call, so an element with no children writes no child
     * nodes.
     */
    private List      _uiElements = null;

    public AbstractElement()
    {
    }

    public AbstractElement(String ref)
    {
        _ref = ref;
    }

    public AbstractElement(Udl udl)
    {
        Udl attrib = udl.getAttribute(UDL_REF_ATTRIB);
        if( null != attrib )
        {
            _ref = attrib.getDataAsString();
        }

        Enumeration e = udl.getElements();
        while( e.hasMoreElements() )
        {
            Udl element = (Udl) e.nextElement();
            // Node names the factory does not know yield null and are skipped, so such children
            // are dropped and never written back by toUdl.
            UILayoutElement uiElem = UILayoutElementFactory.getElement(element);
            if( null != uiElem )
            {
                this.addElement(uiElem);
            }
        }
    }

    private void lazyInitList()
    {
        if( null == _uiElements )
        {
            _uiElements = new ArrayList();
        }
    }

    protected void addElement(UILayoutElement element)
    {
        lazyInitList();
        _uiElements.add(element);
    }

    protected Udl toUdl(String value)
    {
        Udl udl = new Udl(value);
        // The ref attribute is written only when set, so an element built without a ref produces
        // none.
        if( _ref != null )
        {
            udl.addAttribute(UDL_REF_ATTRIB, _ref);
        }
        if( null != _uiElements )
        {
            for( int i = 0; i < _uiElements.size(); i++ )
            {
                UILayoutElement elem = (UILayoutElement) _uiElements.get(i);
                udl.addElement(elem.toUdl());
            }
        }
        return udl;
    }

    public abstract Udl toUdl();

    @Override
    public abstract Object clone();
}

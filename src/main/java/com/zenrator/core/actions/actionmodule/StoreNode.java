/*
 * Node of a template tree, either a folder or a leaf, identified by name and shown by display
 * name. Each node keeps an ordered child list and a parent link. addChild keeps folders before
 * leaves, each group in ascending display-name order, and replaces a same-named child while
 * keeping that child's own children. Nodes convert to Udl recursively.
 */
package com.zenrator.core.actions.actionmodule;

import com.zenrator.util.udl.Udl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class StoreNode implements TemplateStructInterface
{
    private static final String UDL_NAME_ATTRIB = "name";
    private static final String UDL_DISPNAME_ATTRIB = "displayName";
    private static final String UDL_TYPE_STATE_ATTRIB = "isFolder";
    private static final String UDL_FOLDER_NAME = "TemplateFolderNode";
    private static final String UDL_NODE_NAME   = "TemplateNode";

    private String _name;
    private String _displayname;
    private boolean _isFolder = false;
    private List _children = new ArrayList();
    private TemplateStructInterface _parent;

    public StoreNode(String name, String displayname)
    {
	    _name = name;
	    _displayname = displayname;
    }

    public StoreNode(String name, String displayname, boolean isfolder)
    {
	    _name = name;
	    _displayname = displayname;
	    _isFolder = isfolder;
    }

    /**
     * Reads only the name, displayName and isFolder attributes; children and parentName in the
     * element are not read, and a null Udl leaves every field unset.
     */
    public StoreNode(Udl udl)
    {
	    if (null != udl)
	    {
	        Udl attribute = udl.getAttribute( UDL_NAME_ATTRIB );
	        if (null != attribute)
	        {
		        _name = attribute.getDataAsString();
	        }
	        attribute = udl.getAttribute( UDL_DISPNAME_ATTRIB );
	        if (null != attribute)
	        {
		        _displayname = attribute.getDataAsString();
	        }
	        attribute = udl.getAttribute( UDL_TYPE_STATE_ATTRIB );
	        if (null != attribute)
	        {
		        _isFolder = attribute.getDataAsBoolean();
	        }
	    }
    }

    /**
     * Writes the node's attributes, its parent's name when it has one, and each child's Udl nested
     * in list order; the tag tells a folder from a leaf.
     */
    public Udl toUdl()
    {
	    String name = _isFolder ? UDL_FOLDER_NAME : UDL_NODE_NAME;
	    Udl udl = new Udl( name );
	    udl.addAttribute( UDL_NAME_ATTRIB, _name );
	    udl.addAttribute( UDL_DISPNAME_ATTRIB, _displayname );
	    udl.addAttribute( UDL_TYPE_STATE_ATTRIB, String.valueOf( _isFolder ) );
	    if (null != _parent)
	    {
	        String parentName = _parent.getName();
	        udl.addAttribute("parentName",parentName);
	    }
	    for (int i = 0; i < _children.size(); i++)
   	    {
	        TemplateStructInterface child = (TemplateStructInterface)_children.get(i);	       
	        udl.addElement(child.toUdl());
	    }
        return udl;
    }

    public String getName()
    {
	    return _name;
    }

    public String getDisplayName()
    {
        return _displayname;
    }

    public boolean isFolder()
    {
	    return _isFolder;
    }

    public List getChildren()
    {
	    return _children;
    }


    /**
     * When both nodes are folders or both are leaves, returns the other node's display name
     * compared with this one, the reverse of the usual order. A folder against a leaf gives 1. A
     * leaf against a folder, a null argument or a null own display name gives -1. addChild inserts
     * before the first child that gives a positive result.
     */
    public int compareTo(Object obj)
    {
	    int retval = -1;
	    if (obj != null && null != _displayname)
	    {
	        if (obj instanceof TemplateStructInterface && obj != null)
	        {
                TemplateStructInterface node = (TemplateStructInterface)obj;
                if (_isFolder)
                {
		            if ( node.isFolder() )
		            {
		                retval = node.getDisplayName().compareTo(_displayname);
		            }
		            else
		            {
		                retval = 1;
		            }
	            }
	            else
	            {
                    if ( !node.isFolder() )
		            {
		                retval = node.getDisplayName().compareTo( _displayname );
		            }
	            }
	        }
	    }
	    return retval;
    }


    public void setParent(TemplateStructInterface parent)
    {
	    _parent = parent;
    }

    public TemplateStructInterface getParent()
    {
	    return _parent;
    }

    /**
     * Equality is by name only, so indexOf in addChild finds a same-named child even if its other
     * fields differ; a null own name never equals anything.
     */
    public boolean equals(Object obj)
    {
	    boolean retval = false;
        if (obj instanceof TemplateStructInterface)
        {
	        TemplateStructInterface node = (TemplateStructInterface)obj;
	        if (null != node && null != _name)
	        {
	            retval = _name.equals(node.getName());
	        }
        }
	    return retval;
    }

    /**
     * Removes and returns the first child whose name equals node's name, or null if none does; the
     * removed child keeps its parent link.
     */
    public TemplateStructInterface removeChild(TemplateStructInterface node)
    {
	    Iterator itor = _children.iterator();
	    while (itor.hasNext())
	    {
	        TemplateStructInterface child = (TemplateStructInterface)itor.next();
            if (child.getName().equals( node.getName() ))
            {
                itor.remove();
                return child;
            }
	    }
	    return null;
    }


    /**
     * Appends without sorting or duplicate checks, re-parenting each node to this one.
     */
    public void addChildren(List children)
    {
        if (null != children)
        {
	        for (int i = 0; i < children.size(); i++)
	        {
		        TemplateStructInterface node = (TemplateStructInterface) children.get(i);
		        node.setParent( this );
		        _children.add( node );
	        }
        }
    }

    /**
     * Example: with children folder b then leaf a, adding folder c skips b because b sorts before
     * c, then meets leaf a, where compareTo gives 1, so c goes at index 1.
     */
    public void addChild(TemplateStructInterface node)
    {
	    node.setParent( this );
	    int index = _children.indexOf(node);
	    if (index != -1)
	    {
	        // just remove the old and re-insert so that the sort order works properly.
	        TemplateStructInterface oldNode = (TemplateStructInterface)_children.remove(index);
	        node.addChildren( oldNode.getChildren() );
	    }

        for (int i = 0; i < _children.size(); i++)
        {
	        Object obj =  _children.get(i);
	        TemplateStructInterface child = (TemplateStructInterface)obj;
			if (node.compareTo(child) > 0)
			{
	            _children.add( i, node );
	            return;
			}
        }
        _children.add( node );
    }
}

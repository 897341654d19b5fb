/*
 * Owns the root of a template tree and edits the tree by node name. Lookups search depth-first
 * from the root. Additions go under the named parent, otherwise under the root, and the first
 * addition into an empty store becomes the root. The static factories build nodes without exposing
 * the node class.
 */
package com.zenrator.core.actions.actionmodule;

import com.zenrator.util.udl.Udl;

import java.util.Iterator;

/**
 * Holds a tree of template nodes and serializes it to Udl.
 */
public class TemplateStore
{
	private TemplateStructInterface _root;

	public TemplateStore(TemplateStructInterface root)
        {
	    _root = root;
	}

	public TemplateStore()
        {
        }

	public static TemplateStructInterface getTemplateStructInterface(Udl udl)
	{
		return new StoreNode(udl);
	}

	 public static TemplateStructInterface getTemplateStructInterface(String name, String displayname)
    {
		return new StoreNode(name,displayname);
    }

    public static TemplateStructInterface getTemplateStructInterface(String name, String displayname, boolean isfolder)
	{
		return new StoreNode(name,displayname,isfolder);
    }

    public void setTemplateRootStruct(TemplateStructInterface root)
    {
        _root = root;        
    }

    public void addElement(Udl element, String parent)
    {
		addElement(new StoreNode(element),parent);        
    }

	public TemplateStructInterface getNode(String nodeName)
	{
        return recGetNode(_root, nodeName);
    }

    /**
     * Pre-order search that returns the first node whose name equals nodeName and stops once a
     * match is found. A null nodeName never matches, because null names are skipped and
     * equals(null) is false.
     */
    private TemplateStructInterface recGetNode(TemplateStructInterface node, String nodeName)
    {
        TemplateStructInterface retval = null;
        if (null != node)
        {
	        String name = node.getName();
            if (null != name && name.equals( nodeName ))
            {
                retval = node;
            }

            for (Iterator itor = node.getChildren().iterator(); itor.hasNext() && retval == null; )
            {
                TemplateStructInterface child = (TemplateStructInterface)itor.next();
				retval = recGetNode(child,nodeName);
            }
        }
        return retval;
    }


    /**
     * An unknown or null parentName makes the node a child of the root.
     */
    public void addElement(TemplateStructInterface node, String parentName)
    {
		TemplateStructInterface parent = getNode(parentName);
        if (null != parent)
		{
			parent.addChild(node);
		}
		else if (null != _root)
		{
			_root.addChild(node);
		}
		else
		{
			_root = node;
		}
    }


	/**
	 * Requires nodeName to name an existing non-root node, since both the lookup result and its
	 * parent are dereferenced.
	 */
	public TemplateStructInterface removeElement(String nodeName)
	{
		TemplateStructInterface node = getNode(nodeName);
		TemplateStructInterface parent = node.getParent();
        parent.removeChild(node);
		return node;
	}

	public Udl getStructure()
	{
		Udl retval = null;
        if (null != _root)
        {
	        retval = _root.toUdl();
        }
		return retval;
	}
}

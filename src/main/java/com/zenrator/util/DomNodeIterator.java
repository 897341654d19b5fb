package com.zenrator.util;

import java.util.Iterator;

import org.w3c.dom.Node;

/**
 * An iterator class for iterating though Nodes of an XML Document
 */
public class DomNodeIterator implements Iterator
{
	protected Node _root, _current;

	/**
	 * Creates an iterator that walks a DOM document
	 *
	 * @param n the starting node
	 */
	public DomNodeIterator(Node n)
	{
		// figure the starting place
		_current = n;

		// Climbs to the Document node; for a detached tree the topmost ancestor is used as the
		// root.
		Node m = n.getParentNode();
		while(m != null && m.getNodeType() != Node.DOCUMENT_NODE)
		{
			n = m;
			m = n.getParentNode();
		}

		_root = m;
		if(_root == null)
		{
			_root = n;
		}
	}

	public boolean hasNext()
	{
		// Computes the next node without moving, so hasNext and next each walk the tree once.
		return nextDepthFirst(_current) != null;
	}

	public Object next()
	{
		_current = nextDepthFirst(_current);
		return _current;
	}

	public void remove()
	{
		throw new UnsupportedOperationException("Method remove() not yet implemented.");
	}

	/**
	 * Finds the node following the given one in depth-first order.
	 *
	 * @param n DOM entity node
	 * @return the next DOM entity, or null if there is none
	 */
	protected Node nextDepthFirst(Node n)
	{
		if(n.getFirstChild() != null)
		{
			n = n.getFirstChild();
		}
		else
		{
			// With no child, climbs until an ancestor has a next sibling; returns null after the
			// last node in document order.
			while(n != null && n.getNextSibling() == null)
			{
				n = n.getParentNode();
			}

			if(n != null)
			{
				n = n.getNextSibling();
			}
		}
		return n;
	}
}

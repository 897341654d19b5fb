package com.zenrator.util;

import java.util.ConcurrentModificationException;
import java.util.LinkedList;

import org.w3c.dom.Node;

/**
 * This class will iterate over the DOM tree in a breadth-first order.
 */
public class BreadthFirstDomNodeIterator extends DomNodeIterator
{
	public static final int PATH_END = 0;
	public static final int PATH_SIBLING = 1;
	public static final int PATH_CHILD = 2;
	
	/**
	 * Null until the first next(), which is how nextNodePath knows iteration has not started.
	 */
	protected LinkedList _queue = null;
	protected int _sequence = 0;

	public BreadthFirstDomNodeIterator(Node n)
	{
		super(n);
	}
	
	/** @return an integer indicating what type of path would be followed to the next node: 0 indicates it is the end of all paths,
	 * 1 indicates the next node is a sibling of our current node, or 2 indicating the end of a sibling series and transition to a
	 * child: */
	public int nextNodePath()
	{
		// Before the first next() the root itself is still due.
		if (_queue == null)
			return PATH_CHILD;
		
		else if (_queue.isEmpty() && (_current == null || _current.getChildNodes() == null))
			return PATH_END;
		
		else if (_sequence == 0 && _current.getChildNodes() != null)
			return PATH_CHILD;
		
		else
			return PATH_SIBLING;
	}
	
	public boolean hasNext() { return nextNodePath() != PATH_END; }

	public void remove() throws IllegalStateException, ConcurrentModificationException
	{
		throw new UnsupportedOperationException("remove() not yet supported");
	}
	
	public Object next()
	{
		// Locks on the root so iterators sharing one tree do not interleave.
		synchronized (_root)
		{
			Node visit = null;
			
			// if we've just started
			if (_queue == null)
			{
				_queue = new LinkedList();
				queueNode(_current);
				visit = _current;
				_current = null;
			}
			
			// if we have nodes to visit
			else
			{
				// Visits the next child of the current node and queues it so its own children
				// follow later.
				visit = _current.getChildNodes().item(_sequence);
				queueNode(visit);
				_sequence++;
			}
			
			// if we're at the end of a sibling series
			while (_current == null || _current.getChildNodes() == null || _sequence >= _current.getChildNodes().getLength())
			{
				_current = _queue.isEmpty() ? null : dequeueNode();
				_sequence = 0;
				if (_current == null && _queue.isEmpty())
					break;
			}
			
			return visit;
		}
	}

	
	protected void queueNode(Node n) { _queue.addLast(n); }
	protected Node dequeueNode() { return (Node) _queue.removeFirst(); }
	protected Node peekQueue() { return (Node) _queue.getFirst(); }
}

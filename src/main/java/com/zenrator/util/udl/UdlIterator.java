package com.zenrator.util.udl;

import java.util.Iterator;

/**
 * 
 * The UdlIterator is used to iterate over each of the elements contained in a single Udl object.
 *
 */
public interface UdlIterator extends Iterator {

	/**
	 * gets the total count of Udl objects that the iterator can provide.
	 * 
	 * @return the total count of Udl objects that the iterator can provide.
	 */
	int getCount();

	/**
	 * destroys the iterator.
	 */
	void destroy();

	/**
	 * finalizes this Iterator.
	 */
	void finalize();

}

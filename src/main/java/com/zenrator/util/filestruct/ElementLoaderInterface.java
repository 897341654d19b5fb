package com.zenrator.util.filestruct;

import com.zenrator.util.udl.Udl;

/**
 * Interface used to allow the saving of multiple kinds of elements.
 */
public interface ElementLoaderInterface
{
	/**
	 * create an element from the udl.
	 * @param udl 
	 * @return
	 */
	public ElementInterface getElement(Udl udl);
}

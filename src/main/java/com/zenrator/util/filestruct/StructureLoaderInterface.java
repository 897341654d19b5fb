package com.zenrator.util.filestruct;

import com.zenrator.util.udl.Udl;

/**
 * Interface used by the structure handler in order to
 * support multiple structure interfaces.
 */
public interface StructureLoaderInterface
{
	/**
	 * Retrieve the structure interface that goes with the udl.
	 * @param udl
	 * @return
	 */
	public StructureInterface getStructureInterface(Udl udl);
}

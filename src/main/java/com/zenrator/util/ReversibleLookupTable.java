package com.zenrator.util;

/**
 * This class is a combination of two LookupTables designed for quick forward and
 * backward lookup of paired data.
 */
public class ReversibleLookupTable
{
	/**
	 * Each value appears at most once per side, which keeps the mapping one to one.
	 */
	private LookupTable forward = new LookupTable();
	private LookupTable backward = new LookupTable();

	public ReversibleLookupTable () {
		super(); }
	
	/**
	 * adds a new pair to the ReversibleLookupTable.
	 * 
	 * @throws KeyAlreadyUsedException if addition of the pair would
	 *         result in a one-many mapping in either the forward or
	 *         backward map.
	 */
	public void add (Object value1, Object value2)
	{
		// The forward add runs first; if it throws, nothing has changed.
		forward.add(value1,value2);
		try { backward.add(value2,value1); }
		catch(KeyAlreadyUsedException kaue)
		{
			// Undoes the forward insert so that both tables stay consistent when the reverse key
			// is already used.
			forward.remove(value1);
			throw kaue;
		}
	}

	/**
	 * performs a forward or backward lookup of the given key.
	 */
	public Object lookup (Object key, boolean forwardSearch) {
		if (forwardSearch) {
			return forward.lookup(key); }
		else return backward.lookup(key);
	}
}

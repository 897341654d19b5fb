package com.zenrator.core.newpolicy.core;

/**
 * A TicketID contains a unique id.  The goal of TicketIDs
 * is to be able to uniquely distinguish the objects that
 * are created.  Each new TicketID is obtained by incrementing
 * the id of the previous one.
 */
public class TicketID
{
    private long _id = 1L;
    // maximum id = 2^63 - 1 = 9,223,372,036,854,775,807 unique ids
    private static final long MAX_ID = 9223372036854775807L;

	/**
	 * Generates an initial TicketID.
	 * 
	 * @return a newly created TicketID with the id 1.
	 */
	public static TicketID getInitialTicket()
	{
		TicketID ticketID = new TicketID(1);
		return ticketID;
	}
    
	/**
	 * Creates a new TicketID with the given id.
	 * 
	 * @param id the value of the TicketID.
	 */
    private TicketID(long id)
    {
        _id = id;
    }
    
	/**
	 * Creates the TicketID following this one.
	 * @return a new TicketID whose id is this id plus one, wrapping back to 1 after the maximum id.
	 */
	public TicketID getNextID()
	{	
		long newid = _id;
		// check for max value, increment if not on boundry, otherwise reset
		if (newid == TicketID.MAX_ID)
			newid = 0; // reset
		TicketID ticketID = new TicketID(newid+1);
		return ticketID;
	}
    
	/**	
	 * Returns a hashCode of this TicketID.
	 */
    public int hashCode()
    {
        // Folds the 64-bit id into an int by XORing its high and low halves, the same way
        // Long.hashCode does, so it stays consistent with equals.
        return (int)(_id ^ (_id >>> 32));
    }
    
	/**
	 * Returns a String representation of this TicketID.
	 */
	public String toString()
	{
		return "[TicketID:" + Long.toString(_id) + "]";	
	}
	
	/**
	 * Compares two TicketIDs for equality.
	 * 
	 * @return true if the ids are equal, else false.
	 */
	public boolean equals(Object obj)
	{
		boolean returnvalue=false;

		if (obj instanceof TicketID)
		{
			TicketID ticketID = (TicketID)obj;
			if (_id == ticketID._id)
				returnvalue=true;
		}
		return returnvalue;
	}
}

package com.zenrator.core.users;

/**
 * A batch of users, each a uid and a name, to add to and remove from the database's user table;
 * with truncate the table is emptied first. The uid and name arrays of each pair run in parallel.
 */
public class UserUIDChange
{
    /**
     * Entry i of addUids pairs with entry i of addNames, and likewise for the remove arrays.
     */
    public long[] addUids;
    public String[] addNames;
    public long[] removeUids;
    public String[] removeNames;
    public boolean truncate = false;
}

package com.zenrator.util.database;

import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlIterator;

/**
 * The Storage class vends a RepositoryInterface.
 */
public interface RepositoryInterface
{
   /**
    * Saves the data in the repository
    * 
    * @return true on success
    */
   public abstract boolean postData(Udl data);
   
   /**
    * Queries the repository.
    */
   public abstract Udl executeQuery(RepositoryQuery query);
   
   /**
    * Used after creating the repository to load up any settings or credentials
    * that may be required by the repository 
    */
   public abstract boolean setupRepository(RepositoryConfiguration rc);
   
   /**
    * If the repository has a file open, then flush anything in memory, rewrite
    * the file to disk, and close it.  Any open connections should be closed.
    */
   public abstract boolean consolidate();
   
   /**
    * Gets the repository settings for this kind of storage object.  
    */
   public abstract RepositoryConfiguration queryRepository();
   
   /**
    * Returns the last error of the repository
    */
   public abstract String getLastError();
   
   
   /**
    * Gets an iterator over the data in the repository matching the query.
    * 
    * @param query constrains the data returned
    */
   public abstract UdlIterator getIterator( RepositoryQuery query ); 
   
   /**
    * @return true if the repository has been deactivated
    */
   public boolean isDeactivated();
   
   /**
    * Deactivates the repository
    */
   public void deactivate();
}

package com.zenrator.util.database;

import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlIterator;

import java.util.Enumeration;

/**
* StorageInterface implements dynamic database functionality.
*
*/
public interface StorageInterface
{

  /**
   * Write a Udl packet to the StorageRepository
   * @param   rep   The name of the Repository
   * @param   data  The Udl data packet to store.
   * @return        true if data was updated/saved.
   * */
  public boolean postData(String rep, Udl data);


  /**
   * Query from a repository and return a Udl for the data
   * @param   rep   The name of the Repository
   * @param   query  The RepositoryQuery to execute.
   * @return         The Udl result of the query.
   * */
  public Udl executeQuery(String rep, RepositoryQuery query);



  /**
   * Execute a query transaction of data
   *
   * @param   rep  Storage Name
   * @return False if any transaction component failed.
   * */
  public boolean postSummary(String rep, Udl udl);

  /**
   * Get the configuration info for the Repository.
   * @param rep  Repository Name
   * @return Repository Configuration of null if error.
   * */
  public RepositoryConfiguration queryRepository(String rep);


  /**
   * Add a new Repository.
    * @param info Repository Configuration.
  * @return true if the repository was created, false otherwise.
  * */
  public boolean addRepository(RepositoryConfiguration info);


  /**
   * Update Repository Configuration
   * @param newRep New Repository Settings.
   * @param rep Name of the Repository
   * @return Success
   * */
  public boolean updateRepository(String rep, RepositoryConfiguration newRep);

  /**
   * @return an Enumeration of all the repository names.
   * */
  public Enumeration getRepositories();

  /**
   * Get the last error message.
   **/
  public String getLastError();

  /**
   * Get an iterator for the rows that fit this query..
   * @param   rep   The name of the Repository
   * @param   query  The RepositoryQuery to execute.
   * @return         The result iterator of the query.
   * */
  public UdlIterator getIterator(String rep, RepositoryQuery query);

    /**
     * Returns the repository configuration as a Udl, or null if the repository or its
     * configuration is absent.
     */
    public Udl getRepositoryAsUdl(String rep);
}

package com.zenrator.util.database;

import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlIterator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
* SilverStorage is a full memory based data store.
*
*/
public class SilverStorage implements StorageInterface
{

  /**
  * Memory based Data store.
  */
  protected Hashtable repositoryPool = new Hashtable();

  /**
  * Resource bundle.
  */
  private ResourceBundle res = ResourceBundle.getBundle("com.zenrator.util.database.Res");

  /**
  * The last error encountered by the database.
  */
  private String sLastError = null;


  /**
   * Write a Udl packet to the StorageRepository
   * @param   rep   The name of the Repository
   * @param   data  The Udl data packet to store.
   * @return        true if data was updated/saved.
   * */
  public boolean postData(String rep, Udl data) {
    if (rep==null)
    {
      sLastError = res.getString("SSbadName");
      return false;
    }

    // getRepository records its own error message, so no sLastError is set here when the
    // repository is missing.
    RepositoryInterface ri = getRepository(rep);
    if (ri==null)
      return false;

    if (data==null)
    {
      sLastError = res.getString("SSbadData");
      return false;
    }

    // sLastError is only replaced on failure; a stale message from an earlier call stays until
    // getLastError clears it.
    boolean chk = ri.postData(data);
    if (!chk)
    {
      sLastError = ri.getLastError();
    }
    return chk;
  }

  /**
   * Query from a repository and return a Udl for the data
   * @param   rep   The name of the Repository
   * @param   query  The RepositoryQuery to execute.
   * @return         The Udl result of the query.
   * */
  public Udl executeQuery(String rep, RepositoryQuery query)
  {
    if (rep==null)
    {
      sLastError = res.getString("SSbadName");
      return null;
    }
    RepositoryInterface ri = getRepository(rep);
    if (ri==null)
      return null;

    // A null result is treated as failure and the repository's own error is copied up; an empty
    // Udl is not an error.
    Udl udl = ri.executeQuery(query);
    if (udl==null)
    {
      sLastError = ri.getLastError();
    }
    return udl;
  }

  /**
   * Get an iterator for the data that fits this query
   * @param   rep   The name of the Repository
   * @param   query  The RepositoryQuery to execute.
   * @return         The UdlIterator result of the query.
   * */
  public UdlIterator getIterator(String rep, RepositoryQuery query)
  {
    if (rep==null)
    {
      sLastError = res.getString("SSbadName");
      return null;
    }
    RepositoryInterface ri = getRepository(rep);
    if (ri==null)
      return null;
    // Unlike executeQuery, a null iterator here does not copy the repository's error into
    // sLastError.
    return ri.getIterator(query);
  }

  /**
   * Execute a query transaction of data
   *
   * @param   rep  Storage Name
   * @return False if any transaction component failed.
   * */
  public boolean postSummary(String rep, Udl udl)
  {
    if (rep==null)
    {
      sLastError = res.getString("SSbadName");
      return false;
    }
    if (udl==null)
    {
      sLastError = res.getString("SSbadData");
      return false;

    }

    RepositoryInterface ri = getRepository(rep);
    if (ri==null)
      return false;

    // Each element of the summary is posted on its own; a failure does not stop the loop or undo
    // earlier posts.
    Enumeration enumer = udl.getElements();
    int i=0;
    boolean status = true;
    String temp = "";
    while (enumer.hasMoreElements())
    {
      boolean chk = ri.postData((Udl)enumer.nextElement());
      if (!chk)
      {
        // Each failure is tagged with its zero-based position, e.g. "<2>msg" for the third
        // element.
        temp += "<" + i + ">";
        temp += ri.getLastError();
        status = false;
      }
      i++;
    }
    if (!status)
    {
      // The total element count is appended, so three elements with one failure give "<1>msg(#3)".
      temp += "(#" + i + ")";
      sLastError = temp;
    }
    return status;
  }

  /**
   * Get the configuration info for the Repository.
   * @param rep  Repository Name
   * @return Repository Configuration of null if error.
   * */
  public RepositoryConfiguration queryRepository(String rep)
  {
    if (rep==null)
    {
      sLastError = res.getString("SSbadName");
      return null;
    }
    RepositoryInterface ri = getRepository(rep);
    if (ri==null)
      return null;

    // A clone is returned so callers cannot change the live configuration held by the repository.
    return (RepositoryConfiguration)ri.queryRepository().clone();
  }

  /**
   * Add a new Repository.
    * @param info Repository Configuration.
  * @return true if the repository was created, false otherwise.
  * */
  public boolean addRepository(RepositoryConfiguration info)
  {
    if (info == null)
    {
      sLastError = res.getString("SSbadConfig");
      return false;
    }


    // The name key must be present; it is also the key the repository is stored under in the pool.
    String repName = (String)info.get("repositoryName");
    if (repName==null)
    {
      sLastError = res.getString("SSbadRepoName");
      return false;
    }

    boolean chk;
    // Names are unique; an existing entry is never replaced by addRepository.
    if (repositoryPool.get(repName) != null)
    {
      sLastError = res.getString("SSdupRepo") + repName;
      return false;
    }

    // These three names are refused outright, before any class is loaded.
    if (repName.equals("alertv") || repName.equals("alertwh") || repName.equals("alertdb")) {    
        sLastError = "SQL repositories no longer created : " + repName;
        return false;
    }

    RepositoryInterface rep;
    try
    {
      String cName = (String)info.get("repositoryType");
      // Configurations naming the old package are mapped onto the core package, so stored settings
      // still resolve.
      cName = cName.replace("com.zenrator.puma.database.repository",
                            "com.zenrator.core.database.repository");
      rep =
       (RepositoryInterface)Class.forName(cName).newInstance();
    }
    catch(ClassNotFoundException e)
    {
      sLastError = res.getString("SSnoCreate");
      sLastError += e.getMessage();
      sLastError += (String)info.get("repositoryType");
      return  false;
    }
    catch(InstantiationException e)
    {
      sLastError = res.getString("SSnoCreate");
      sLastError += e.getMessage();
      sLastError += (String)info.get("repositoryType");
      return  false;
    }
    catch(IllegalAccessException e)
    {
      sLastError = res.getString("SSnoCreate");
      sLastError += e.getMessage();
      sLastError += (String)info.get("repositoryType");
      return  false;
    }

    // The repository is only put into the pool after setup succeeds, so a failed setup leaves the
    // pool unchanged.
    chk = rep.setupRepository(info);
    if (!chk)
    {
      sLastError = rep.getLastError();
      return false;
    }
    repositoryPool.put(info.get("repositoryName"), rep);
    return true;
  }



  /**
   * Update Repository Configuration
   * @param newRep New Repository Settings.
   * @param rep Name of the Repository
   * @return Success
   * */
  public boolean updateRepository(String rep, RepositoryConfiguration newRep)
  {
    if (rep==null)
    {
      sLastError = res.getString("SSbadName");
      return false;
    }

    // The same three names refused by addRepository are refused here, so they cannot be brought in
    // by an update either.
    if (rep.equals("alertv") || rep.equals("alertwh") || rep.equals("alertdb")) {
        sLastError = "SQL repositories no longer created : " + rep;
        return false;
    }

    // A null configuration means remove: the repository is set up with null, dropped from the pool
    // and deactivated whatever setup returns.
    if (newRep==null)
    {
      RepositoryInterface ri = getRepository(rep);
      if (ri!=null)
      {
        boolean retVal = ri.setupRepository(newRep);
        repositoryPool.remove(rep);
        ri.deactivate();
        if (retVal)
          return retVal;
        sLastError = ri.getLastError();
      }
      return false;
    }

    if (newRep.get("repositoryName")==null)
    {
      sLastError = res.getString("SSbadRepoName");
      return false;
    }
    
    RepositoryInterface ri = getRepository(rep);
    if (ri==null)
    {
      sLastError = res.getString("SSbadRepoName");
      return false;
    }

    RepositoryConfiguration repConf = ri.queryRepository();

    // A different repositoryType needs a new class instance, so the old one is swapped out through
    // addRepository instead of being set up again.
    if (repConf != null && !((String)repConf.get("repositoryType")).equals(newRep.get("repositoryType")))
    { //Change the Class
      //remove current entry
      RepositoryInterface backup = (RepositoryInterface)repositoryPool.get(rep);
      // The old entry must be gone first or addRepository would fail its duplicate-name check.
      repositoryPool.remove(rep);
      //add new entry
      boolean pass = addRepository(newRep);
      if (!pass)
      {//Rollback
        // On failure the old instance goes back under the old name, and it has not been
        // deactivated yet.
        repositoryPool.put(rep, backup);
        return false;
      }
      //Shutdown old
      backup.deactivate();
    }
    else
    {
      // With the same type, the live instance is set up again in place; it keeps its pool key even
      // if the new name differs.
      boolean chk = ri.setupRepository(newRep);
      if (!chk)
      {
        sLastError = ri.getLastError();
        return false;
      }
    }
    return true;
  }



  /**
   * @return an Enumeration of all the repository names.
   * */
  public Enumeration getRepositories()
  {
    return repositoryPool.keys();
  }

  /**
   * Get the last error message.
   **/
  public String getLastError()
  {
    // Reading the error clears it, so a second call returns null until another failure occurs.
    String temp = sLastError;
    sLastError = null;
    return temp;
  }

  /**
   * Get an initialized repository with the given repository name.
   * @return the repository specified.
   **/
  public RepositoryInterface getRepository(String rep)
  {
    if (rep==null)
    {
      sLastError = res.getString("SSbadName");
      return null;
    }

    // The pool lookup is case-sensitive and exact, as Hashtable keys are compared with equals.
    RepositoryInterface ri = (RepositoryInterface)repositoryPool.get(rep);
    if (ri==null)
    {
      sLastError = res.getString("SSnoRepo") + ":" + rep;
    }
    return ri;
  }

  /**
   * Returns null when the repository is missing or has no configuration; the configuration is not
   * cloned first.
   */
  public Udl getRepositoryAsUdl(String rep)
  {
    Udl retVal = null;
    RepositoryInterface ri = getRepository(rep);
    if (null != ri)
    {
      RepositoryConfiguration rep2 = ri.queryRepository();
      if (null != rep2)
      {
        retVal = rep2.toUdl();
      }
    }
    return retVal;
  }

}

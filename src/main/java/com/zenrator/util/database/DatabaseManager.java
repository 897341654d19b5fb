package com.zenrator.util.database;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * A DatabaseManager, but which uses the Storage layer
 */
public class DatabaseManager implements CvsVersionInterface, StorableUdl
{
   // OBJECT AND VERSION DATA
   public static final CvsInfo VERSION = new CvsInfo( "$Id: DatabaseManager.java 22734 2010-03-19 21:29:50Z devuser $" );
   public static final String MODULE = DatabaseManager.class.getName();
   
   public CvsInfo version()
   {
      return VERSION;
   }
   
   public String module()
   {
      return MODULE;
   }
   
   
   // TRANSIENT CLASS DATA
   /** Only one instance of this class is allowed in any given VM */
   private static DatabaseManager dm;
   
   /** the name of the internal database */
   private static String internal;
   /** the location of flat files for storing data */
   private static String rootPath;
   /** the storage instance to be used by this manager */
   private static SilverStorage _storage;
   /** true while start is retrying after a failed internal repository */
   private static boolean retrying = false;
   
   /** Whether flat file repositories can be created, or only the in memory version */
   private static boolean FlatFileEnabled;
   
   // CONSTANTS
   
   /** a single instance repository (flat file, or memory queue when flat files are disabled) that
    * is always overwritten when data is posted
    */
   public static final int SINGLE = 1;
   
   /** a multiple instance repository (flat file, or memory queue when flat files are disabled) */
   public static final int MULTI = 2;
   
   /** an encrypted flat-file repository, locked with the key given to setKey.  It is always overwritten
    * when data is posted.
    */
   public static final int ENCRYPTED_SINGLE = 3;
   
   /** a multiple instance repository that is always stored as a flat file */
   public static final int MULTI_FLAT = 4;
   
   // DEBUG LEVELS
   private static final int DEBUG_5 = 5;
   private static final int DEBUG_10 = 10;
   
   // ERROR messages
   private static final String _DISCONNECT = "Disconnect.";
   
   /**
    * Only one DatabaseManager is permitted in a single VM, this should ensure it
    */
   public static DatabaseManager getInstance()
   {
      // Returns null until start has completed once.
      return dm;
   }
   
   public Udl toUdl()
   {
      Udl me = new Udl("DatabaseManager");
      // Only the root path is written out; it stays null when start has never been given one.
      me.addAttribute("rootPath", DatabaseManager.rootPath);
      return me;
   }
   
   /**
    * Should the client require an encrypted database, she must set the key here.
    */
   private byte[] myKey = null;
   
   /**
    * Prevents construction
    */
   private DatabaseManager()   
   {
      
   }
   
   /**
    * Factory method for creating the database objects. NO ENCRYPTED DATABASE!
    */
   public static DatabaseManager start(String fileName)
   {
      // A null root path turns flat files off, so SINGLE and MULTI repositories become memory
      // queues.
      return start(fileName, null); 
   }
   
   
   /**
    * Factory method for creating the database objects.
    * @param assignedRootPath if null, this turns off creating flat file databases       
    */
   public static synchronized DatabaseManager start(String fileName, String assignedRootPath)
   {

      // These settings change on every call, even when the instance already exists. A null root
      // path turns flat files off but keeps the previous rootPath value, which MULTI_FLAT still
      // uses.
      if( assignedRootPath != null)
      {
         rootPath = assignedRootPath;
         FlatFileEnabled = true;
      }
      else
      {
         FlatFileEnabled = false;
      }
   
      // Only the first call builds the instance and its storage; later calls just update the
      // flat-file settings above and return the same instance.
      if(dm == null)
      {
         dm = new DatabaseManager();
         _storage = new SilverStorage();
         
         // A null or empty name falls back to the name remembered in internal. If no earlier call
         // set it, new String(null) throws NullPointerException, so the first call must name a
         // file.
         if(fileName == null)
         {
            fileName = new String(internal);
         }
         else if(fileName.length() == 0)
         {
            fileName = new String(internal);
         }
         else
         {
            internal = fileName;
         }
         
         // set up the repository for the internal database - 
         RepositoryConfiguration rc = RepositoryConfiguration.createFile(fileName, fileName);      
         boolean success = _storage.addRepository(rc);
         
         if(!success)
         {
            Log.err( VERSION, MODULE, DatabaseManager.class, "DatabaseManager start failure; unable to add " + fileName + " repository to storage." );
            // The retry goes through start(null), which also turns flat files off and builds a
            // fresh storage object, since dm is null again.
            dm = null;
            // try again once with the internal database name; start returns null if that also fails
            if(!retrying)
            {
               retrying = true;
               try
               {
                  dm = start(null);
               }
               finally
               {
                  retrying = false;
               }
            }
         }
         else
         {
            // load up the alternate repositories recorded in the internal database
            Udl configs = dm.executeQuery(fileName);
            
            if(configs != null)
            {
               Enumeration repositoryConfigs = configs.getElements();
               
               while(repositoryConfigs.hasMoreElements())
               {
                  Udl rcUdl = (Udl)repositoryConfigs.nextElement();
                  
                  // Only RepositoryConfiguration entries are replayed; any other element in the
                  // list is ignored.
                  if(rcUdl.getName().equals("RepositoryConfiguration"))
                  {
                     rc = RepositoryConfiguration.fromUdl(rcUdl);
                     
                     if(rc != null)
                     {
                        //skip the SQL databases
                        if(rc.get("repositoryName").equals("alertv") || rc.get("repositoryName").equals("alertwh") || rc.get("repositoryName").equals("alertdb"))
                        {
                           // Configurations named alertv, alertwh or alertdb are never re-added
                           // here; createRepository refuses those names as well.
                           continue;
                        }
                        
                        // The result is not checked here, so a repository that cannot be added is
                        // skipped and the loop goes on.
                        success = _storage.addRepository(rc);
                     }                  
                  }
               }
            }
            
         }
      }
      
      return dm;
   }
   
   /**
    * Creates a repository inside the DatabaseManager and records its configuration in
    * the internal database.  Access to the repository is by the repository name.
    * 
    * A repository that was not created with this function is created on demand by
    * postData and executeQuery.
    * 
    * @param type SINGLE, MULTI, ENCRYPTED_SINGLE or MULTI_FLAT
    */
   public synchronized void createRepository(String name, int type)
   {
      // name must not be null. These three names are refused so that SQL repositories never enter
      // the internal list.
      if(name.equals("alertv") || name.equals("alertwh") || name.equals("alertdb"))
      {
         String msg = "DatabaseManager.createRepository is not to be used for creating access to SQL databases";
         Log.err(this, msg);
         throw new IllegalArgumentException(msg);
      }
      
      RepositoryConfiguration rc;
      
      if(type == SINGLE)
      {
         if(FlatFileEnabled == true)
         {
            // With rootPath "/data" and name "users" on a Unix system, the file is
            // /data/users.xml.
            rc = RepositoryConfiguration.createFile(name, rootPath + File.separator + name + ".xml" );
            rc.set(RepositoryConfiguration.ALWAYS_OVERWRITE, RepositoryConfiguration.TRUE );
         }
         else
         {
            rc = RepositoryConfiguration.createMemoryQueue(name);
            rc.set(RepositoryConfiguration.ALWAYS_OVERWRITE, RepositoryConfiguration.TRUE );
         }
         
      }
      else if(type == ENCRYPTED_SINGLE)
      {
         // Encrypted repositories need both flat files and a key from setKey; otherwise nothing is
         // created and no exception is thrown.
         if(FlatFileEnabled == false || myKey == null)
         {
            Log.error("Database", "Cannot create encrypted database, the key is not ready.");
            return;
         }
         
         rc = RepositoryConfiguration.createEncryptedFileWithKey(name, rootPath + File.separator + name + ".dat", myKey );
         rc.set(RepositoryConfiguration.ALWAYS_OVERWRITE, RepositoryConfiguration.TRUE );
      }
      else if( type == MULTI_FLAT)
      {
         // This path is built from rootPath whether or not flat files are enabled.
         rc = RepositoryConfiguration.createFile(name, rootPath + File.separator + name + ".xml" );
      }
      else if(type == MULTI)
      {
         if(FlatFileEnabled == true)
         {
            rc = RepositoryConfiguration.createFile(name, rootPath + File.separator + name + ".xml" );
         }
         else
         {
            rc = RepositoryConfiguration.createMemoryQueue(name);
         }
         
      }
      else
      {
        // An unknown type adds nothing and leaves the internal list untouched.
        Log.err(this, "Unknown repository type : " + type);
        return;
      }
      
      
      
      boolean success = _storage.addRepository(rc);
            
      // The check avoids building the message when the log level is below 5.
      if(DEBUG_5 <= Log.getOutputLevel())
      {
         Log.debug("DatabaseManager", "File used: " + rc.get(RepositoryConfiguration.FILE_NAME), DEBUG_5);
      }
      
      if(!success)
      {
         // On failure the internal list is not changed, so the repository is not restored by the
         // next start.
         Log.error("DatabaseManager", "Repository creation failure: " + rc.get(RepositoryConfiguration.REPOSITORY_TYPE));
      }
      else
      {
         // get the list of repositories 
         Udl rcList = _storage.executeQuery(internal, null);
         
         // An empty internal database yields null; a new list is started in that case.
         if(rcList == null)
         {
            rcList = new Udl("DatabaseInternal");
         }
         
         // clean up the rcList (perhaps it holds an outdated version)
         
         Iterator it = rcList.elements().iterator();
         
         // Any earlier entry with the same repository name is dropped, so the list holds at most
         // one configuration per name and the new one replaces it.
         while(it.hasNext())
         {
            Udl temp = (Udl)it.next();
            
            if( temp.getName().equals("RepositoryConfiguration") && (temp.getAttribute("repositoryName").getDataAsString().equals((String)rc.get(RepositoryConfiguration.REPOSITORY_NAME))))
            {
               it.remove();
            }
         }
                  
         // update the list of repositories
         RepositoryConfiguration internalRc = _storage.queryRepository(internal);
         // The internal repository gets FORCE_CREATE_NEW_REPOSITORY, and the change reaches
         // storage before the pruned list is written. The flag is not cleared afterwards.
         internalRc.set(RepositoryConfiguration.FORCE_CREATE_NEW_REPOSITORY, RepositoryConfiguration.TRUE);
         _storage.updateRepository(internal, internalRc);
        
         success = _storage.postSummary(internal, rcList);
         
         // A configuration that carries a key is never written to the internal list, so start does
         // not restore it and it has to be created again after setKey. For these, success reflects
         // postSummary; otherwise it reflects the postData below.
         if(rc.get(RepositoryConfiguration.KEY) == null)
         {
            // record the new repository - only when it has no key
            success = _storage.postData(internal, rc.toUdl());
         }
      
         if(!success)
         {
            Log.error("DatabaseManager:createRepository", _storage.getLastError());
         }
         
      }      
   }
   
   /**
    * Saves the data in the specified database
    * 
    * @return null on success, String error message on failure
    */
   public synchronized String postData(String name, StorableUdl data)
   {
      //look to make sure that the repository exists...if it doesn't already exist, put it there
      if(!this.hasRepository(name))
      {
         // The SQL names are refused only when no repository of that name exists; one already
         // present is written to as usual.
         if(name.equals("alertv") || name.equals("alertwh") || name.equals("alertdb"))
         {
            String msg = "DatabaseManager.postData is not to be used for writing to SQL databases";
            Log.err(this, msg);
            throw new IllegalArgumentException(msg);
         }
         
         // A repository created on demand here is MULTI, so posts are added; executeQuery creates
         // SINGLE instead.
         createRepository(name, MULTI);
         
         //if*still* have no repository, then for the moment, the database is disabled so return an advisory
         if(this.getRepositoryConfiguration(name) == null)
         {
            return _DISCONNECT;
         }
      }
      
      Udl u= null;
      
      if(data instanceof Udl)
      {
         u = (Udl)data;
      }
      else
      {
         u = data.toUdl();
      }
      
      boolean success = _storage.postData(name, u);
      
      if(!success)
      {
         return _storage.getLastError();
      }
      
      return null;
   }
   
   /**
    * Runs a select query on the specified database
    */
   public synchronized Udl executeQuery(String name)
   {
      return executeQuery(name, new RepositoryQuery("select"));
   }
   
   
   /**
    * Queries the specified database - if no database exists, then a single database is created first.
    */
   public synchronized Udl executeQuery(String name, RepositoryQuery query)
   {
      //look to make sure that the repository exists...if it doesn't already exist, put it there
      if(!this.hasRepository(name))
      {
         // If creation fails, the query still goes to storage for the missing name.
         createRepository(name, SINGLE);
      }
      
      return _storage.executeQuery(name, query);
   }
   
   /**
    * Returns true if the repository exists
    */
   public synchronized boolean hasRepository(String name)
   {
      // Names are compared case-sensitively; a null name never matches and returns false.
      Enumeration repos = _storage.getRepositories();
      
      while(repos.hasMoreElements())
      {
         String repoName = (String)repos.nextElement();
         if( repoName.equals(name) )
         {
            return true;
         }
      }
      
      return false;
   }
   
   /**
    * Gets the repository specified
    */
   public synchronized RepositoryInterface getRepository(String name)
   {
      return _storage.getRepository(name);
   }
   
   /**
    * Provides the key for the encrypted database; it is kept in memory 
    */
   public synchronized void setKey(byte[] key)   
   {
      // The array is kept as given, not copied. Passing null makes encryptedDatabaseReady false
      // again; repositories already created keep the key they were built with.
      myKey = key;
   }
   
   /**
    * Returns true if the key for the encrypted database has been set
    */
   public synchronized boolean encryptedDatabaseReady()
   {
      return myKey != null;
   }
   
   /**
    * Updates the repository rc specified.
    * @return error text
    */
   public String updateRepository(String repoName, RepositoryConfiguration rc)
   {
      // When the repository is missing, rc is added under its own repositoryName, not repoName. It
      // is not recorded in the internal list, so start will not restore it. Returns null on
      // success.
      String retVal = null;
      
      //determine if it exists - if it does, then modify, if not, then add
      boolean success = hasRepository(repoName);
      
      if(success)
      {
         if( ! _storage.updateRepository(repoName, rc))
         {
            retVal = _storage.getLastError();
         }
      }
      else
      {
         success = _storage.addRepository(rc);
         
         if( ! success)
         {
            retVal = _storage.getLastError();            
         }
      }      
      
      return retVal;
   }
   
   /**
    * Convenience method for accessing the settings of the repository.
    * @return a configuration object
    */
   public RepositoryConfiguration getRepositoryConfiguration(String name)
   {
      return _storage.queryRepository(name);
   }
   
}

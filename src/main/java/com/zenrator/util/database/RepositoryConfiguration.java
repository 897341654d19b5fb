package com.zenrator.util.database;

import com.zenrator.util.Log;
import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlTypes;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * RepositoryConfigurations are Config-like objects to pass around and set options for
 * repositories.  The repositories themselves should use accessor functions to get
 * settings they might use to operate correctly.
 */
public class RepositoryConfiguration extends Hashtable implements StorableUdl
{
   public static final String ALTERNATE_REPOSITORY_NAME = "alternateRepositoryName";
   public static final String MY_REAL_REPOSITORY_TYPE = "myRealRepositoryType";
   
   public static final String CONSOLIDATE_DATA = "consolidateData";
   public static final String DELETE_ON_SUMMARY = "deleteOnSummary";
   public static final String FORCE_CREATE_NEW_REPOSITORY = "createNewRepository";
   /**
    * REPOSITORY_TYPE holds one of the class names below; the constructor sets MEMORY_QUEUE, and
    * the file, encrypted file and SQL factories replace it.
    */
   public static final String REPOSITORY_TYPE = "repositoryType";
   public static final String REPOSITORY_NAME = "repositoryName";
   public static final String USER_FRIENDLY_NAME = "userFriendlyName";
   public static final String ALWAYS_OVERWRITE = "alwaysOverwrite";
   public static final String COMPUTER_NAME = "computerName"; 
   public static final String DSN_NAME = "dsnName";
   public static final String FILE_NAME = "fileName";
   public static final String USERNAME = "username";
   public static final String PASSWORD = "password";
   public static final String KEY = "key";
   public static final String PORT = "port";
   public static final String PROTOCOL = "protocol";
   public static final String ENCRYPTION = "encryption";
   public static final String STATUS = "status";
   public static final String OPTION = "option";
   public static final String COMMIT_FREQUENCY = "commitFrequency";
   /**
    * These two share their strings with PASSWORD and KEY, so they read and write the same entries.
    */
   public static final String PASSWORD_ENCRYPTION = "password";
   public static final String KEY_ENCRYPTION = "key";
   
   /**
    * Flags are stored as Boolean objects; fromUdl also restores them as Boolean.
    */
   public static final Boolean TRUE = Boolean.TRUE;
   public static final Boolean FALSE = Boolean.FALSE;
   
   public static final String FILE = "com.zenrator.core.database.repository.FlatFileRepository";
   public static final String ENCRYPTEDFILE = "com.zenrator.core.database.repository.KeyEncryptedFlatFileRepository";
   public static final String MEMORY_QUEUE = "com.zenrator.core.database.repository.MemoryQueueRepository";
   public static final String MYSQL = "com.zenrator.core.database.repository.JdbcMySqlRepository";
   public static final String POSTGRESQL = "com.zenrator.core.database.repository.PostGreSQLRepository";
   public static final String MSSQL = "com.zenrator.core.database.repository.MicrosoftSQLRepository";
   public static final String POET = "com.zenrator.core.database.repository.PoetRepository";
   
   /**Routes every put through set; entries without a String key are ignored. Always returns null.*/
   public Object put(Object key, Object value) 
   {
      //only String keys are stored
      if(key instanceof String)
      {
         set((String)key, value);
      }
      
      // Callers cannot use the result to find the previous value. A null value removes the entry
      // rather than throwing as Hashtable does.
      return null;
   }
   
      
   /**
    * Every configuration starts with these six settings: a memory queue named repositoryName with
    * every flag false. createMemoryQueue returns exactly this.
    */
   private RepositoryConfiguration(String repositoryName)
   {
      set(CONSOLIDATE_DATA, FALSE );
      set(DELETE_ON_SUMMARY, FALSE);
      set(FORCE_CREATE_NEW_REPOSITORY, FALSE);
      set(REPOSITORY_TYPE, MEMORY_QUEUE);
      set(REPOSITORY_NAME, repositoryName);
      set(ALWAYS_OVERWRITE, FALSE);
   }
   
   /**
    * Stores the value under the parameter; a null value removes the parameter
    */
   public void set(String parameter, Object value)
   {
      // A null parameter is ignored, so neither a null key nor a null value ever reaches the
      // Hashtable, which would throw NullPointerException.
      if(parameter == null)
      {
         return;
      }
      
      if(value == null)
      {
         super.remove(parameter);
         return;
      }
      
      // super.put is needed here: put is overridden to call set, so calling it would recurse
      // without end.
      super.put(parameter, value);
      
   }
   
   public Udl toUdl()
   {
      Udl rcUdl = new Udl("RepositoryConfiguration");
      // Every entry becomes an attribute, PASSWORD and KEY values included. Attribute order
      // follows Hashtable enumeration, which is unspecified.
      Enumeration e = this.keys();
      
      while(e.hasMoreElements())
      {
         String key = (String)e.nextElement();
         if(this.get(key) != null)
         {
            rcUdl.addAttribute(key, this.get(key) );
         }         
      }
      
      return rcUdl;
   }
   
   public static RepositoryConfiguration fromUdl(Udl u)
   {
      // start with an empty RepositoryConfiguration
      RepositoryConfiguration rc = new RepositoryConfiguration("_temp");
      Enumeration e = u.getAttributes();
      
      while(e.hasMoreElements())
      {
         // Each attribute's own name becomes the key, so a later attribute with the same name
         // replaces an earlier one.
         Udl temp = (Udl)e.nextElement();
         String theTypeAsAString =   temp.getType(); 
         byte theType = UdlTypes.determineUdlType(theTypeAsAString);
         
         // 1 integer, 4 string, 6 byte array, 7 boolean
         switch( theType)
         {
            case UdlTypes._INT:
               rc.set(temp.getName(), new Integer(temp.getDataAsInt()));
               break;               
            case UdlTypes._STRING:
               rc.set(temp.getName(), temp.getDataAsString());
               break;               
            case UdlTypes._BYTECODE:
               rc.set(temp.getName(), temp.getDataAsBytes());
               break;               
            case UdlTypes._BOOLEAN:
               rc.set(temp.getName(), new Boolean(temp.getDataAsBoolean()));
               break;
            default:
               //keep the Udl itself for types that are not handled
               rc.set(temp.getName(), temp);
               Log.error("RepositoryConfiguration", "The object " + temp.getName() + " is stored in an RC as an unconfigured type : " + temp.getType());   
         }
      }  
      
      //make sure that the repositoryName is not _temp, in which case nothing cool was read in
      if(rc.get(RepositoryConfiguration.REPOSITORY_NAME).equals("_temp"))
      {
         return null;
      }
      
      return rc;
   }
   
   /** 
    * Returns the default configuration for a MEMORY_QUEUE repository.
    */
   public static final RepositoryConfiguration createMemoryQueue(String repositoryName)
   {
      return new RepositoryConfiguration(repositoryName);
   }
   
   /** 
    * Returns the default configuration for a flat file repository.  The filename
    * should include FULL PATH information.
    */
   public static final RepositoryConfiguration createFile(String repositoryName, String filename)
   {
      RepositoryConfiguration rc = new RepositoryConfiguration(repositoryName);
      // Replaces the MEMORY_QUEUE default; FILE_NAME is taken as given and not combined with any
      // root path.
      rc.set(REPOSITORY_TYPE, FILE);
      rc.set(FILE_NAME, filename);
      return rc;

   }
   
   
   /**
    * Returns a flat file configuration that also carries a password.  The filename
    * should include FULL PATH information.
    * @param password the password determined by the client  
    */
   public static final RepositoryConfiguration createEncryptedFileWithPassword(String repositoryName, String filename, String password)
   {
      // The type stays FILE; the password is only stored as a setting. A null password leaves no
      // PASSWORD entry.
      RepositoryConfiguration rc = RepositoryConfiguration.createFile(repositoryName, filename);
      rc.set(PASSWORD, password);
      return rc;
   }
   
   /**
    * Uses an already-generated key to encrypt/unencrypt the data file specified
    */
   public static final RepositoryConfiguration createEncryptedFileWithKey(String repositoryName, String filename, Object key)
   {
      RepositoryConfiguration rc = RepositoryConfiguration.createFile(repositoryName, filename);
      // A null key leaves no KEY entry; DatabaseManager checks that entry to decide whether the
      // configuration goes into its internal list.
      rc.set(REPOSITORY_TYPE, ENCRYPTEDFILE );
      rc.set(KEY, key);
      return rc;
   }
   
   /** 
    * Returns the default configuration for a JDBC/MySql repository.  
    * @param repositoryName a unique name for the repository
    * @param username the username used to access the database
    * @param password  the password for the user
    * @param computerName the name of the computer this server can be accessed at
    * @param port the port number
    * @param protocol the protocol string, typically "mysql"
    */
   public static final RepositoryConfiguration createMySql(String repositoryName, String username, String password, String computerName, String port, String protocol)
   {
      RepositoryConfiguration rc = new RepositoryConfiguration(repositoryName);
      rc.set(REPOSITORY_TYPE, MYSQL);
      // A null argument leaves that setting absent rather than stored as null, since set removes
      // it.
      rc.set(USERNAME, username);
      rc.set(PASSWORD, password);
      rc.set(COMPUTER_NAME, computerName);
      rc.set(PORT, port);
      rc.set(PROTOCOL, protocol);
      return rc;
      
   }
   
   /**
    * Same as create method above, but defaults the port number to 3306, and sets the protocol to "mysql"
    */
   public static final RepositoryConfiguration createMySql(String repositoryName, String username, String password, String computerName)
   {
      // The port is stored as the String "3306", not an Integer; the other SQL factories do the
      // same.
      return createMySql(repositoryName, username, password, computerName, "3306", "mysql");
   }

   /** 
    * Returns the default configuration for a PostGreSQL repository.  
    * @param repositoryName a unique name for the repository
    * @param username the username used to access the database
    * @param password  the password for the user
    * @param computerName the name of the computer this server can be accessed at
    * @param port the port number
    * @param protocol the protocol string, typically "postgresql"
    */
   public static final RepositoryConfiguration createPostGreSql(String repositoryName, String username, String password, String computerName, String port, String protocol)
   {
      RepositoryConfiguration rc = new RepositoryConfiguration(repositoryName);
      rc.set(REPOSITORY_TYPE, POSTGRESQL);
      rc.set(USERNAME, username);
      rc.set(PASSWORD, password);
      rc.set(COMPUTER_NAME, computerName);
      rc.set(PORT, port);
      rc.set(PROTOCOL, protocol);
      return rc;
      
   } 
   
   /**
    * Same as create method above, but defaults the port to 5432, and protocol to "postgresql"
    */
   public static final RepositoryConfiguration createPostGreSql(String repositoryName, String username, String password, String computerName)
   {
      return createPostGreSql(repositoryName, username, password, computerName, "5432", "postgresql");
   }
   
   /**
    * Returns the default config for a Poet repository
    * @param repositoryName a unique name for the repository
    * @param username the username
    * @param password the password for the username
    * @param computerName the host server
    */
   public static final RepositoryConfiguration createPoet(String repositoryName, String username, String password, String computerName)
   {
      RepositoryConfiguration rc = new RepositoryConfiguration(repositoryName);
      rc.set(REPOSITORY_TYPE, POET);
      rc.set(USERNAME, username);
      rc.set(PASSWORD, password);
      rc.set(COMPUTER_NAME, computerName);
      return rc;
   }
   
   /** 
    * Returns the default configuration for a Microsoft SQL Server repository.
    * @param repositoryName a unique name for the repository
    * @param username the username used to access the database
    * @param password  the password for the user
    * @param computerName the name of the computer this server can be accessed at
    * @param port the port number
    * @param protocol the protocol string, typically "sqlserver"
    */
   public static final RepositoryConfiguration createMSSQL(String repositoryName, String username, String password, String computerName, String port, String protocol)
   {
      RepositoryConfiguration rc = new RepositoryConfiguration(repositoryName);
      rc.set(REPOSITORY_TYPE, MSSQL);
      rc.set(USERNAME, username);
      rc.set(PASSWORD, password);
      rc.set(COMPUTER_NAME, computerName);
      rc.set(PORT, port);
      rc.set(PROTOCOL, protocol);
      return rc;
      
   }
   
   /**
    * The version of the function that defaults the port and protocol:
    * the protocol "sqlserver", and the port 1433
    */
   public static final RepositoryConfiguration createMSSQL(String repositoryName, String username, String password, String computerName)
   {
      return createMSSQL(repositoryName, username, password, computerName, "1433", "sqlserver");      
   }
}

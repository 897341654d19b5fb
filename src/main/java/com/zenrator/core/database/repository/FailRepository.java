/*
 * Implements RepositoryInterface as a repository that never stores or returns data. Posting and
 * querying fail and record the message stored under key MQnoConfig in the Res resource bundle.
 * setupRepository succeeds only for a non-null configuration whose FailAll entry is not true. The
 * last error lives in one field that getLastError hands out once and then clears.
 */
package com.zenrator.core.database.repository;

import com.zenrator.util.database.RepositoryConfiguration;
import com.zenrator.util.database.RepositoryInterface;
import com.zenrator.util.database.RepositoryQuery;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlIterator;

import java.util.ResourceBundle;

public class FailRepository implements RepositoryInterface
{
   /**
    * Stored by setupRepository even when FailAll makes it return false; queryRepository returns
    * it, or null before setup.
    */
   RepositoryConfiguration config = null;

   /**
    * Looked up when the object is constructed; if the bundle is missing, getBundle throws
    * MissingResourceException at that point.
    */
   private ResourceBundle res = ResourceBundle.getBundle(Res.class.getName());

   /**
    * Set by failing calls and cleared by getLastError; each new failure overwrites the previous
    * message.
    */
   private String sLastError = null;

   /*---------------------------------------------------------------------*
    * queryRepository
    *
    * Return preferences used to configure repo.
    *---------------------------------------------------------------------*/
   public RepositoryConfiguration queryRepository()
   {
      return (config);
   }

   /*---------------------------------------------------------------------*
    * postData
    *
    * Always fails and records the error.
    *---------------------------------------------------------------------*/
   public boolean postData(Udl newData)
   {
      sLastError = res.getString("MQnoConfig");
      return (false);
   }

   /*---------------------------------------------------------------------*
    * executeQuery
    *
    * Always fails and records the error.
    *---------------------------------------------------------------------*/
   public Udl executeQuery(RepositoryQuery query)
   {
      sLastError = res.getString("MQnoConfig");
      return (null);
   }

   /*---------------------------------------------------------------------*
    * setupRepository
    *
    * Configures repository; fails if "FailAll" is set.
    *---------------------------------------------------------------------*/
   public boolean setupRepository(RepositoryConfiguration config)
   {
      if (config == null)
      {
         sLastError = res.getString("MQnoConfig");
         return (false);
      }

      this.config = config;

      // A missing FailAll key counts as false; a value of another type throws ClassCastException.
      Boolean chk = (Boolean) config.get("FailAll");
      if (chk == null)
      {
         chk = Boolean.FALSE;
      }
      boolean fail = (boolean) chk;
      if (fail)
      {
         // Unlike the null-config path, this failure records no error message.
         return (false);
      }

      return (true);
   }

   /*---------------------------------------------------------------------*
    * consolidate
    *
    * Not supported.
    *---------------------------------------------------------------------*/
   public boolean consolidate()
   {
      return (false);
   }

   /*---------------------------------------------------------------------*
    * getLastError
    *
    *---------------------------------------------------------------------*/
   public String getLastError()
   {
      // Reads and clears, so a second call with no new failure in between returns null.
      String err = sLastError;
      sLastError = null;
      return (err);
   }

   /*---------------------------------------------------------------------*
    * deactivate
    *
    * Does nothing.
    *---------------------------------------------------------------------*/
   public void deactivate()
   {
      return;
   }

   /*---------------------------------------------------------------------*
    * isDeactivated
    *
    *---------------------------------------------------------------------*/
   public boolean isDeactivated()
   {
      // Reports false even after deactivate, which keeps no state.
      return (false);
   }

   /*---------------------------------------------------------------------*
    * getIterator
    *
    * No iterator is available.
    *---------------------------------------------------------------------*/
   public UdlIterator getIterator(RepositoryQuery rq)
   {
      return (null);
   }

}

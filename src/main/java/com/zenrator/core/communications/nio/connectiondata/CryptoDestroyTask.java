/*
 * Timer task that, when it fires, reports its connection key as cancelled through ReportInfo,
 * unless cancelTask was called first or no ReportInfo was set. Each of the three outcomes is
 * logged at debug level 8 when the output level allows it.
 */
package com.zenrator.core.communications.nio.connectiondata;

import com.zenrator.core.communications.nio.util.ReportInfo;
import com.zenrator.util.logging.Log;

import java.util.TimerTask;

public class CryptoDestroyTask extends TimerTask implements Runnable
{
   private boolean _cancelled = false;
   private ReportInfo _reportInfo = null;
   private ConnectionsKey _key = null;
   
   public CryptoDestroyTask(ConnectionsKey key)
   {
       _key = key;
   }
   
   public void setReportInfo(ReportInfo reportInfo)
   {
      _reportInfo = reportInfo; 
   }
   
   /**
    * Only sets the flag that run checks; the task is not removed from any Timer, so it still fires
    * but does nothing.
    */
   public void cancelTask()
   {
      _cancelled = true; 
   }
   
   public String getTaskName()
   {
      return "CryptoDestroyTask";
   }
      
   @Override
   public void run()
   {
      if (!_cancelled)
      {
         if (_reportInfo != null)
         { 
            if(8 <= Log.getOutputLevel())
                Log.debug("DestroyTask", "Canceling key.", 8);
            
            _reportInfo.reportCancelledKey(_key,"DestroyTask cancelling a key");  
         }
         else if(8 <= Log.getOutputLevel())
            Log.debug("DestroyTask", "Attempted to fire but report info was null.", 8);
      }
      else if (8 <= Log.getOutputLevel())
          Log.debug("DestroyTask", "Attempted to fire but was previously canceled.", 8);
   } 
}

/*
 * Runs repository database maintenance on a background thread. launchMaintenance starts a
 * ZenraTorThread on this Runnable, and run calls doMaintenance. doMaintenance makes sure the
 * connection is live, asks the subclass for the current RTM group, and lists in _filled_tablesets
 * the other tablesets whose alertdatetimerange dates match the check date. When none match, it
 * only analyzes the current group. Otherwise it truncates eligible groups after each listed
 * tableset, analyzes the listed tablesets and three fixed tables, and then rewrites their date
 * ranges. Stopping is cooperative: stopMaintenance interrupts the thread and clears _thread, and
 * long loops poll isStopped between statements. Group numbers wrap from 32 back to 1.
 */
package com.zenrator.core.database.repository;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.logging.Log;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Package-private; a concrete subclass in this package supplies the eight abstract hooks.
 */
abstract class AbstractSQLMaintenance implements Runnable, CvsVersionInterface
{
   /**
    * Non-null only while a run is live and has not been asked to stop; run clears it in its
    * finally block and stopMaintenance clears it after interrupting, and volatile makes the change
    * visible across threads.
    */
   protected volatile ZenraTorThread _thread = null;
   /**
    * Holds the last interrupted thread so launchMaintenance can refuse a new run until that thread
    * has actually exited.
    */
   private volatile ZenraTorThread _stoppedThread = null;
   /**
    * Reused across runs. It is closed by whichever thread finds the run stopped, either
    * stopMaintenance when no thread is live or the worker itself.
    */
   protected Connection _connection = null;
   private final static String     MODULE_NAME = "AbstractSQLMaintenance";

   // Numbers of the filled tablesets, terminated by a 0 entry.
   protected int[] _filled_tablesets = new int[33];
   
   /**
    * Set at the start of each run from getCurrentRTMGroup; 0 means no current group was found.
    */
   private int _currentGroupNum = 0;
   
   /**
    * Cleared and refilled for each TRUNCATE statement in truncateTableGroup.
    */
   protected StringBuilder _workingSQLBuffer = new StringBuilder(100);
   
   protected static final String TRUNCATE_TABLE_SQL = "TRUNCATE TABLE ";
   
   public static final CvsInfo VERSION =
   new CvsInfo("$Id: AbstractSQLMaintenance.java 23873 2011-03-14 18:40:48Z jdoe $");
   
   public CvsInfo version()
   {
      return VERSION;
   }
   
   public String module()
   {
      return MODULE_NAME;
   }
   
   /**
    * getCurrentRTMGroup must return 0 when there is no current group, which ends the run after
    * doInternalErrorCurrentRTMGroupNotFound. getGroupTableList may return null, which skips the
    * group.
    */
   abstract void doInternalErrorCurrentRTMGroupNotFound();
   abstract Connection getConnection();
   abstract int getCurrentRTMGroup(Connection conn) throws SQLException;
   abstract StringBuilder[] getGroupTableList(int currentRTMgroup, Connection conn) throws SQLException;
   abstract String getAnalyzeSQL(String table);
   /**
    * A return of 0 tells purgeAlertDailyKeys that the group has no key, so it moves on to the next
    * group.
    */
   abstract long getGenericAlertMinUuid(int arrindex) throws SQLException;
   /**
    * If either time hook returns null, updateAlertDateTimeRange leaves that tableset's row
    * unchanged.
    */
   abstract Timestamp getGenericAlertMinInsTime(int arrindex) throws SQLException;
   abstract Timestamp getGenericAlertMaxInsTime(int arrindex) throws SQLException;
   
   /**
    * Returns false without starting anything while a run is live or a previously stopped thread is
    * still alive; otherwise starts a new thread on this Runnable and returns true.
    */
   public boolean launchMaintenance()
   {
      if ( _thread != null || (_stoppedThread != null && _stoppedThread.isAlive()) )
      {
         Log.err(this, "Thread is running from an earlier call");
         return false;
      }

      _thread = new ZenraTorThread(this, module());
      _thread.start();
      
      return true;
   }
   
   /**
    * When no run is live, the connection is closed here directly; otherwise the worker closes it
    * after it notices the stop.
    */
   public void stopMaintenance()
   {
      if ( Log.test(this, 6) )
      {
         Log.info(this, "Maintenance thread told to stop");
      }
      
      if ( isStopped() )
      {
         // This thread failed to start or is no longer running
         // therefore, no other thread is using this database
         // connection and it can be closed here.
         closeConnection();
      }
      else
      {
         // The worker notices the stop at its next isStopped check between statements.
         _thread.interrupt();

         // Instead of waiting for the join() to complete,
         // the 'is the thread still going' test makes use of
         // the reference to the thread, so just set it to null
         // to indicate to the other thread that it has been
         // asked to stop.
         _stoppedThread = _thread;
         _thread = null;
      }
   }
   
   /**
    * 
    * @return True if the thread is either:
    *         1) Not running; or
    *         2) Has been interrupted and is thus shutting down)
    */
   public boolean isStopped()
   {
      // Also called from the worker thread, so once stopMaintenance clears _thread the worker's
      // next check returns true.
      return (_thread == null) || _thread.isInterrupted();
   }
   
   /**
    * Always leaves _connection null, even when close fails, so the next run opens a fresh
    * connection.
    */
   public void closeConnection()
   {
      try
      {
         if ( _connection != null )
         {
            _connection.close();
            
            if ( Log.test(this, 6) )
            {
               Log.info(this, "Maintenance thread connection closed");
            }
         }
      }
      catch (SQLException sqle)
      {
         Log.err(this, "SQL Exception during close connection");
         Log.event_debug(this, sqle);
      }
      finally
      {
         _connection = null;
      }
   }

   // From java.lang.Runnable
   public void run()
   {
      try
      {
         doMaintenance();
      }
      catch (Exception ex)
      {
         Log.err(this, "Database maintenance thread failed");
         Log.event_debug(this, ex);
         closeConnection();
      }
      finally
      {
         // Set the thread reference to null to indicate that
         // the thread has stopped.
         _thread = null;
      }
   }
   
   private void doMaintenance() throws SQLException
   {
      try
      {
         if ( Log.test(this, 12) )
         {
            Log.method_debug(this, "Maintenance thread launched");
         }
         
         // First things first... make sure the repository connection is open.
         if ( _connection == null || _connection.isClosed() || ! isConnected() )
         {
            // Cleared first so that a stale connection is not kept if getConnection throws.
            _connection = null;
         
            _connection = getConnection();
            
            if ( _connection == null || _connection.isClosed() || ! isConnected() )
            {
               _connection = null;
         
               // A second failure aborts the run; run logs the exception and closes the
               // connection.
               throw new SQLException("Retry of database repository connection failed in maintenance.");
            }
            else
            {
               // Maintenance statements run with autocommit enabled.
               _connection.setAutoCommit(true);
            }
         }
      
         // For example, with current group 5, tableset 5 is left out of the list that
         // isLightMaintenanceNeeded builds next.
         _currentGroupNum = getCurrentRTMGroup(_connection);
         
         if ( _currentGroupNum == 0 )
         {
            // No current RTM group was found.
            doInternalErrorCurrentRTMGroupNotFound();
            
            return;
         }
         
         // isLightMaintenanceNeeded must run first because it fills _filled_tablesets, which every
         // phase of doHeavyMaintenance walks.
         if ( isLightMaintenanceNeeded() )
         {
            doLightMaintenance();
         }
         else
         {
            doHeavyMaintenance();
         }

         // Only a stopped run closes the connection here; a run that completes normally leaves it
         // open for reuse by the next launch.
         if ( isStopped() )
         {
            closeConnection();
            
            if ( Log.test(this, 6) )
            {
               Log.info(this, "Maintenance thread successfully aborted");
            }
         }
     }
     catch (SQLException sqle)
     {
        logMaintenanceSQLError(
           "method doMaintenance",
           sqle);
        
        // Fall thru now to rethrow the exception.
        throw sqle;
     }
     }

   
   /**
    * Shared bound for both date queries. GETFILLED keeps rows with both dates on or after it, and
    * ISCLEAR keeps rows with both dates set and at least one before it.
    */
   protected static final Date RTM_UNASSIGNED_CHECK = Date.valueOf("2030-01-01");
   
   /**
    * Both tableset bounds are exclusive; isLightMaintenanceNeeded binds (current, 33) and then (0,
    * current).
    */
   protected static final String RTM_ALERTDATETIMERANGE_GETFILLED =
         "SELECT tableset FROM alertdatetimerange WHERE " +
         "lowdate >= ? AND highdate >= ? AND tableset > ? AND tableset < ? ORDER BY tableset;";
   
   private static final String EVENT_SUMMARY_1_TABLENAME = "eventsummary_h1";
   private static final String EVENT_SUMMARY_2_TABLENAME = "eventsummary_h2";
   private static final String UNIQUE_NODE_ID_TABLENAME = "UniqueNodeIdentifier";

   /**
    * Filled with String.format rather than bound parameters, so %d accepts only integer values. If
    * no row has this tablesethigh, MAX returns NULL, the comparison matches nothing, and nothing
    * is deleted.
    */
   private static final String RTM_DELETE_ALERT_DAILY_KEYS =
      "DELETE FROM alertdailykeys WHERE alertdailykeysid <= (SELECT MAX(alertdailykeysid) FROM alertdailykeys WHERE tablesethigh = %d)";

   /**
    * Targets the row with the smallest alertdailykeysid, which after the delete is the oldest
    * remaining row.
    */
   private static final String RTM_UPDATE_ALERT_DAILY_KEYS =
      "UPDATE alertdailykeys SET tablesetlow = %d, keylow = %d WHERE alertdailykeysid = (SELECT MIN(alertdailykeysid) FROM alertdailykeys)";

   /**
    * A match means the tableset has both dates set and at least one earlier than the check date;
    * truncateAfterGroup treats that as eligible for truncation.
    */
   protected static final String RTM_ALERTDATETIMERANGE_ISCLEAR_SQL = 
      "SELECT tableset FROM alertdatetimerange WHERE tableset = ? AND lowdate IS NOT NULL AND highdate IS NOT NULL AND (lowdate < ? OR highdate < ?);";
   
   /**
    * Resets every range and uuid column of the tableset's row to NULL.
    */
   protected static final String RTM_ALERTDATETIMERANGE_CLEAR_SQL = 
      "UPDATE alertdatetimerange SET lowdate = NULL, highdate = NULL, firstuuid = NULL, lastuuid = NULL, firstentrytime = NULL, lastentrytime = NULL WHERE tableset = ?;";

   private static final String RTM_ALERTDATETIMERANGE_UPDATE_SQL = 
      "UPDATE alertdatetimerange SET lowdate = ?, highdate = ? WHERE tableset = ?;";
   
   private static final String SIMPLESELECT = "SELECT 1;"; //Simple SELECT to look for valid connection.
   
   /**
    * Builds the list in wrap-around order starting after the current group, ascending within each
    * query. For example, with current group 30 and tablesets 2 and 31 matching, the array becomes
    * 31, 2, 0 and the method returns false, which selects heavy maintenance.
    */
   private boolean isLightMaintenanceNeeded() throws SQLException
   {
      try
      {
         PreparedStatement prepstmt = _connection.prepareStatement(RTM_ALERTDATETIMERANGE_GETFILLED);
         int i = 0;
         
         // Tablesets after the current group, then those before it.
         prepstmt.setDate(1, RTM_UNASSIGNED_CHECK);
         prepstmt.setDate(2, RTM_UNASSIGNED_CHECK);
         prepstmt.setInt(3, _currentGroupNum);
         prepstmt.setInt(4, 33);
         
         ResultSet rs = prepstmt.executeQuery();
         
         while ( rs.next() )
         {
            _filled_tablesets[i++] = rs.getInt(1);
         }
         
         rs.close();
         
         // The same statement is rebound for the groups below the current one; i keeps counting so
         // those groups follow the earlier ones.
         prepstmt.setDate(1, RTM_UNASSIGNED_CHECK);
         prepstmt.setDate(2, RTM_UNASSIGNED_CHECK);
         prepstmt.setInt(3, 0);
         prepstmt.setInt(4, _currentGroupNum);
         
         rs = prepstmt.executeQuery();
         
         while ( rs.next() )
         {
            _filled_tablesets[i++] = rs.getInt(1);
         }
         
         rs.close();
         
         prepstmt.close();
         
         // The terminator bounds every walk over the array, so entries left from an earlier,
         // longer run are ignored.
         _filled_tablesets[i] = 0;
         
         // True means no other tableset matched.
         return (i == 0);
      }
      catch (SQLException sqle)
      {
         logMaintenanceSQLError(
            "method isLightMaintenanceNeeded",
            sqle);
         
         // Fall thru now to rethrow the exception.
         throw sqle;
      }
   }
   
   /**
    * Analyzes only the current group's tables. Elapsed minutes come from integer division, so
    * 150000 ms is reported as 2.
    */
   private void doLightMaintenance() throws SQLException
   {
      try
      {
         long startTime = 0;
         
         if ( Log.test(this, 12) )
         {
            Log.method_debug(this, "Light DB Maintenance started");
            
            startTime = System.currentTimeMillis();
         }

         if ( isStopped() )
         {
            return;
         }
         
         analyzeGroup(_currentGroupNum);
         
         if ( Log.test(this, 12) )
         {
            long elapsedTimeMinutes = (System.currentTimeMillis() - startTime) / 60000;
            
            Log.method_debug(this, "Light DB Maintenance completed in " + elapsedTimeMinutes + " minutes");
         }
      }
      catch (SQLException sqle)
      {
         logMaintenanceSQLError(
            "method doLightMaintenance",
            sqle);
         
         // Fall thru now to rethrow the exception.
         throw sqle;
      }
   }
   
   
   private void doHeavyMaintenance() throws SQLException
   {
      try
      {
         long startTime = 0;
         
         if ( Log.test(this, 6) )
         {
            Log.info(this, "Heavy DB Maintenance started");
            
            startTime = System.currentTimeMillis();
         }

         // Truncate the groups following each filled tableset.
         int i = 0;
         
         // For example, entries 31, 2, 0 truncate after 31 (checking 32, 1, 2) and then after 2
         // (checking 3, 4, 5).
         while ( _filled_tablesets[i] != 0 )
         {
            truncateAfterGroup(_filled_tablesets[i++]);
         }
         
         // Stop checks sit between phases; within truncation, only truncateTableGroup polls.
         if ( isStopped() )
         {
            return;
         }
         
         // Next, analyze each filled tableset....
         i = 0;
         
         while ( _filled_tablesets[i] != 0 )
         {
            analyzeGroup(_filled_tablesets[i++]);
         }
         
         if ( isStopped() )
         {
            return;
         }
         
         // ... followed by the tables that are not in the alert
         // groups: eventsummary_h1, eventsummary_h2
         // and UniqueNodeIdentifier.
         Statement st = _connection.createStatement();
         String sql_update = getAnalyzeSQL(EVENT_SUMMARY_1_TABLENAME);
         st.executeUpdate(sql_update);
         
         sql_update = getAnalyzeSQL(EVENT_SUMMARY_2_TABLENAME);
         st.executeUpdate(sql_update);
         
         sql_update = getAnalyzeSQL(UNIQUE_NODE_ID_TABLENAME);
         st.executeUpdate(sql_update);
         
         st.close();

         // Finally, update alertdatetimerange for the filled tablesets.
         i = 0;
         
         // Each listed tableset gets its range from the insertion times currently held by the
         // subclass hooks.
         while ( _filled_tablesets[i] != 0 )
         {
            updateAlertDateTimeRange(_filled_tablesets[i++]);
         }
         
         if ( Log.test(this, 6) )
         {
           long elapsedTimeMinutes = (System.currentTimeMillis() - startTime) / 60000;
           
           Log.info(this, "Heavy DB Maintenance completed in " + elapsedTimeMinutes + " minute(s)");
         }
      }
      catch (SQLException sqle)
      {
         logMaintenanceSQLError(
            "method doHeavyMaintenance",
            sqle);
         
         // Fall thru now to rethrow the exception.
         throw sqle;
      }
   }

   /**
    * Runs the subclass's analyze SQL on each table in the group and polls isStopped after each
    * one; a null table list skips the group.
    */
   private void analyzeGroup(int groupNum) throws SQLException
   {
      try
      {
         if ( Log.test(this, 12) )
         {
            Log.method_debug(this, "Analyzing table group");
         }

         StringBuilder[] groupTableList = getGroupTableList(groupNum, _connection);
         
         if ( groupTableList == null )
         {
            return;
         }
            
         if ( isStopped() )
         {
            return;
         }
            
         String sql_update = null;
         Statement st = _connection.createStatement();
         int len = groupTableList.length;
         
         for ( int i = 0 ; i < len ; ++i )
         {
            sql_update = getAnalyzeSQL(groupTableList[i].toString());
            st.executeUpdate(sql_update);
            
            if ( isStopped() )
            {
               st.close();
               
               return;
            }
         }
            
         st.close();
     }
     catch (SQLException sqle)
     {
        logMaintenanceSQLError(
           "method analyzeGroup",
           sqle);
        
        // Fall thru now to rethrow the exception.
        throw sqle;
     }
   }
   
   
   /**
    * For example, groupNum 32 deletes keys up to the last row with tablesethigh 32, then probes
    * groups 1, 2, and so on up to 31. The first nonzero minimum uuid found, with its group number,
    * is written into the oldest remaining row. If all 31 probes return 0, nothing is updated.
    */
   protected void purgeAlertDailyKeys(int groupNum) throws SQLException
   {
      // Created outside the try so that the finally always has a statement to close.
      Statement st = _connection.createStatement();
      
      try
      {
         // Delete the alertdailykeys records up to the one for this group,
         // then set the new low key from the next group that has values.
         String sql_update = String.format(RTM_DELETE_ALERT_DAILY_KEYS, groupNum);
         st.executeUpdate(sql_update);
         
         // Wraps from 32 to 1, so the loop stops after probing every other group once.
         int nextGroupNum = (groupNum < 32 ? (groupNum + 1) : 1);
         
         while ( nextGroupNum != groupNum )
         {
            long lowUuuid = getGenericAlertMinUuid(nextGroupNum);
            
            if ( lowUuuid != 0 )
            {
               sql_update = String.format(RTM_UPDATE_ALERT_DAILY_KEYS, nextGroupNum, lowUuuid);
               
               st.executeUpdate(sql_update);
               
               break;
            }
            
            nextGroupNum = (nextGroupNum < 32 ? (nextGroupNum + 1) : 1);
         }
      }
      finally
      {
         st.close();
      }  
   }
      
   
   /**
    * Checks the three groups after groupNum and keeps those that match ISCLEAR. Daily keys are
    * purged up to the last eligible group before any table is truncated. For example, for groupNum
    * 31 the method checks 32, 1 and 2; if 32 and 2 qualify, truncateGroups becomes {32, 2, 0},
    * keys are purged for group 2, and groups 32 and 2 are truncated while group 1 is skipped.
    */
   protected void truncateAfterGroup(int groupNum) throws SQLException
   {
      try
      {
         int nextGroup = (groupNum < 32 ? (groupNum + 1) : 1);

         // 0 denotes "not found".
         int[] truncateGroups = { 0, 0, 0 };
         
         int lastGroupIdx = -1;
         
         // Check the next three groups for dates that make them eligible
         // for truncation.
         for ( int i = 0 ; i < 3 ; i++ )
         {
            // A new statement is prepared for each group and closed before the next iteration.
            PreparedStatement prepstmt = _connection.prepareStatement(RTM_ALERTDATETIMERANGE_ISCLEAR_SQL);
            prepstmt.setInt(1, nextGroup);

            prepstmt.setDate(2, RTM_UNASSIGNED_CHECK);
            prepstmt.setDate(3, RTM_UNASSIGNED_CHECK);
            
            ResultSet rs = prepstmt.executeQuery();
            
            boolean groupTruncationLegitimate = rs.next();
            
            rs.close();
            prepstmt.close();
            
            if ( groupTruncationLegitimate )
            {
               // Eligible groups are packed from index 0, so the first 0 marks the end of the
               // list.
               truncateGroups[++lastGroupIdx] = nextGroup;
            }
            
            nextGroup = (nextGroup < 32 ? (nextGroup + 1) : 1);
         }
         
         if ( lastGroupIdx == -1 )
         {
            // None of the next three groups were legitimate to be truncated.
            return;
         }

         // Purge the daily keys up to the last group to be truncated.
         purgeAlertDailyKeys(truncateGroups[lastGroupIdx]);

         for ( int i = 0 ; i < 3 ; i++ )
         {
            // Stops at the first empty slot.
            if ( truncateGroups[i] == 0 )
            {
               break;
            }
            
            truncateTableGroup(truncateGroups[i]);
         }
      }
      catch (SQLException sqle)
      {
         logMaintenanceSQLError(
            "method truncateAfterGroup",
            sqle);
         
         // Fall thru now to rethrow the exception.
         throw sqle;
      }
   }
   
   /**
    * Truncates every table in the group, then clears the group's alertdatetimerange row. Exactly
    * one row must change, or an SQLException is thrown. A stop during the loop returns early and
    * leaves the date row untouched.
    */
   private void truncateTableGroup(int groupNum) throws SQLException
   {
      try
      {
         if ( Log.test(this, 12) )
         {
            Log.method_debug(this, "Truncating group " + groupNum);
         }
                  
         StringBuilder[] groupTableList = getGroupTableList(groupNum, _connection);
         
         if ( groupTableList == null )
         {
            return;
         }
            
         if ( isStopped() )
         {
            return;
         }
            
         String sql_update = null;
         Statement st = _connection.createStatement();
         int len = groupTableList.length;
         
         for ( int i = 0 ; i < len ; ++i )
         { 
            // Reuse one buffer to build each TRUNCATE TABLE statement.
            _workingSQLBuffer.setLength(0);
            _workingSQLBuffer.append(TRUNCATE_TABLE_SQL);            
            _workingSQLBuffer.append(groupTableList[i]);
            
            sql_update  = _workingSQLBuffer.toString();
            st.executeUpdate(sql_update);
            
            if ( isStopped() )
            {
               st.close();
               
               return;
            }
        }
            
        st.close();
        
        // Clear the date range for the tableset out.
        PreparedStatement prepstmt = _connection.prepareStatement(RTM_ALERTDATETIMERANGE_CLEAR_SQL);
        prepstmt.setInt(1, groupNum);
            
        int rowsUpdated = prepstmt.executeUpdate();
            
        prepstmt.close();
        
        // Zero rows means the tableset has no range row, and more than one means it has
        // duplicates; either case aborts the run.
        if ( rowsUpdated != 1 )
        {
           throw new SQLException(
                 String.format(
                       "UPDATE alertdatetimerange failure (clearing dates to NULL) %d records modified",
                       rowsUpdated));
        }
     }
     catch (SQLException sqle)
     {
        logMaintenanceSQLError(
           "method truncateTableGroup",
           sqle);
        
        // Fall thru now to rethrow the exception.
        throw sqle;
     }
   }
   
   /**
    * Writes the group's minimum and maximum generic alert insertion times as its lowdate and
    * highdate. Nothing is written when either is null, and any row count other than 1 raises an
    * SQLException.
    */
   private void updateAlertDateTimeRange(int groupNum) throws SQLException
   {
      try
      {
         if ( Log.test(this, 12) )
         {
            Log.method_debug(this, "Updating alertdatetimerange on group " + groupNum);
         }
            
         // Set the tableset's date range from the generic alert insertion times.
         Timestamp minInsertionTime = getGenericAlertMinInsTime(groupNum);
            
         Timestamp maxInsertionTime = getGenericAlertMaxInsTime(groupNum);
            
         if ( minInsertionTime == null || maxInsertionTime == null )
         {
            return;
         }
            
         PreparedStatement prepstmt = _connection.prepareStatement(RTM_ALERTDATETIMERANGE_UPDATE_SQL);
         prepstmt.setTimestamp(1, minInsertionTime);
         prepstmt.setTimestamp(2, maxInsertionTime);
         prepstmt.setInt(3, groupNum);
            
         int rowsUpdated = prepstmt.executeUpdate();
         
         if ( rowsUpdated != 1 )
         {
            throw new SQLException(
                  String.format(
                        "UPDATE alertdatetimerange failure (setting date ranges) %d records modified",
                        rowsUpdated));
         }
            
         prepstmt.close();
     }
     catch (SQLException sqle)
     {
        logMaintenanceSQLError(
           "method updateAlertDateTimeRange",
           sqle);
        
        // Fall thru now to rethrow the exception.
        throw sqle;
     }
   }
   
   /**
    * Probes with SELECT 1 and treats any SQLException as disconnected; callers must make sure
    * _connection is not null.
    */
   private boolean isConnected()
   {
      try
      {
         Statement st = _connection.createStatement();
         ResultSet rs = st.executeQuery(SIMPLESELECT);
         
         rs.close();
         st.close();
         
         return true;
      }
      catch (SQLException sqle)
      {
         return false;
      }
   }
   
   /**
    * Joins desc with the message of each exception in the getNextException chain, one per line,
    * and logs the result as a single error. For example, it yields "method doMaintenance", a
    * newline, then each message in turn. It always returns false.
    */
   protected boolean logMaintenanceSQLError(String desc, SQLException sqlex)
   {
      SQLException e = sqlex;
      String locError = desc;

      do
      {
         locError += ("\n" + e.getMessage());
         e = e.getNextException();
      
      } while ( e != null );
      
      Log.err(this, locError);
      
      return false;
   }
}

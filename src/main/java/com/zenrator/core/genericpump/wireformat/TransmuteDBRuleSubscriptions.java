/*
 * Serializes a DBRuleSubscriptions to a byte array and rebuilds it. The layout is an int count of
 * added user/rule pairs, each pair as two longs, then the same for removed pairs, then one
 * truncate byte. getBytes writes this with a DataOutputStream, and getData reads it back with a
 * ByteBuffer in the same order. Both are big-endian, so any layout change must be made in both
 * methods.
 */
package com.zenrator.core.genericpump.wireformat;

import com.zenrator.core.datacenter.DBRuleSubscriptions;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.List;

public class TransmuteDBRuleSubscriptions implements CvsVersionInterface {

   /**
    * The interface for identifying this version of this module.
    */
   public static final CvsInfo VERSION = new CvsInfo(
         "$Id: TransmuteDBRuleSubscriptions.java 23873 2011-03-14 18:40:48Z devuser $");

   public CvsInfo version() {
      return VERSION;
   }

   public String module() {
      return "TransmuteDBRuleSubscriptions";
   }

   private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

   /**
    * Converts an array of bytes back into an DBRuleSubscription object.
    * 
    * @param databytes
    * @return the DBRuleSubscription relation set
    */
   public static DBRuleSubscriptions getData(byte[] databytes) {
      // The result is filled as the buffer is read, so entries are replayed through add and remove
      // in wire order.
      DBRuleSubscriptions subscription = new DBRuleSubscriptions();
      try {
         ByteBuffer bb = ByteBuffer.wrap(databytes);
         // A zero or negative count skips the loop. Each entry needs 16 more bytes, and running
         // past the end throws BufferUnderflowException, which is caught below.
         int addListSize=bb.getInt();
         for (int i=0; i<addListSize; i++) {
            long username = bb.getLong();
            long rulename = bb.getLong();
            subscription.add(username, rulename);
         }
         int removeListSize=bb.getInt();
         for (int i=0; i<removeListSize; i++) {
            long username = bb.getLong();
            long rulename = bb.getLong();
            subscription.remove(username, rulename);
         }
         // Only a flag byte of exactly 1 sets truncate; 0 or any other value leaves it unset.
         byte truncate=bb.get();
         if (truncate==1) {
            subscription.setTruncate();
         }

         return subscription;
      } catch (BufferUnderflowException bue) {
         bue.printStackTrace();
         return null;
      }
   } // end getData()


  /**
    * Converts a DBRuleSubscription object into an array of bytes.
    * 
    * @param data
    * @return The bytes.
    */
   public static byte[] getBytes(DBRuleSubscriptions data) {
      // A null argument gives null instead of an encoding.
      if (data == null) {
         return null;
      }
      byte[] subscriptionBytes = null;
      
      // The add lists are used as parallel lists: user i pairs with rule i, and only the user
      // list's size decides how many pairs are written.
      List<Long> addUser = data.getAddUserList();
      List<Long> addRule = data.getAddRuleList();
      List<Long> removeUser = data.getRemoveUserList();
      List<Long> removeRule = data.getRemoveRuleList();
      ByteArrayOutputStream wireStream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(wireStream);
 
      try {
         int dataSizeSoFar;
         if (addUser != null && addUser.size() > 0) {
            int size = addUser.size();
            dataStream.writeInt(size);
            for (int i = 0; i < size; i++) {
               long user = addUser.get(i);
               long rule = addRule.get(i);
               dataSizeSoFar = dataStream.size();
               // If size() plus the 16 bytes of the next pair turns negative, the int byte count
               // has wrapped past Integer.MAX_VALUE, so encoding stops with null before writing.
               if (dataSizeSoFar + 8 + 8 < 0) {
                  Log.warning(VERSION, TransmuteDBRuleSubscriptions.class, "DBRuleSubscription wireformat became too large while converting to bytes.");
                  return null;
               }
               dataStream.writeLong(user);
               dataStream.writeLong(rule);
            }
         } else {                 // empty list; write 0.
            // A null or empty list is encoded as a count of 0, which getData reads as no entries.
            dataStream.writeInt(0);
         }
         if (removeUser != null && removeUser.size() > 0) {
            int size = removeUser.size();
            dataStream.writeInt(size);
            for (int i = 0; i < size; i++) {
               long user = removeUser.get(i);
               long rule = removeRule.get(i);
               dataSizeSoFar = dataStream.size();
               if (dataSizeSoFar + 8 + 8 < 0) {
                  Log.warning(VERSION, TransmuteDBRuleSubscriptions.class, "DBRuleSubscription wireformat became too large while converting to bytes.");
                  return null;
               }
               dataStream.writeLong(user);
               dataStream.writeLong(rule);
            }
         } else {                 // empty list; write 0.
            dataStream.writeInt(0);
         }
         // Applies the same wrap test before the single flag byte is added.
         if (dataStream.size() + 1 < 0) {
            Log.warning(VERSION, TransmuteRuleModification.class, "RuleModification wireformat became too large while converting to bytes.");
            return null;
         }
         if (data.getTruncate()) {
            dataStream.write(new byte[] {1});
         } else {
            dataStream.write(new byte[] {0});
         }
         // For example, one added pair, no removals and truncate false give 4 + 16 + 4 + 1 = 25
         // bytes.
         subscriptionBytes = wireStream.toByteArray();
      } catch (IOException ioe) {
         Log.warning(VERSION, TransmuteDBRuleSubscriptions.class, "IOException converting data to bytes.");
         return null;
      } // end of try - catch 
      return subscriptionBytes;
   }
}

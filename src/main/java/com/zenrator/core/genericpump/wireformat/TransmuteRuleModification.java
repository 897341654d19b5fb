/*
 * Serializes a RuleModification to a byte array and rebuilds it. The layout is an int count of
 * added entries, each a long uid, an int name length and the name bytes, then the same for removed
 * entries, then one truncate byte. getBytes writes with a DataOutputStream, and getData reads the
 * same order with a ByteBuffer; both are big-endian. Names are encoded with String.getBytes() and
 * decoded with new String(byte[]), both in the platform default charset, so both ends need the
 * same default for names to come back unchanged.
 */
package com.zenrator.core.genericpump.wireformat;

import com.zenrator.core.datacenter.RuleModification;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.List;

public class TransmuteRuleModification implements CvsVersionInterface {

   /**
    * The interface for identifying this version of this module.
    */
   public static final CvsInfo VERSION = new CvsInfo(
         "$Id: TransmuteRuleModification.java 23873 2011-03-14 18:40:48Z devuser $");

   public CvsInfo version() {
      return VERSION;
   }

   public String module() {
      return "TransmuteRuleModification";
   }

   private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

   /**
    * Converts an array of bytes back into an RuleModification object.
    * 
    * @param databytes
    * @return the rulemod
    */
   public static RuleModification getData(byte[] databytes) {
      // Entries are replayed through add and remove in wire order, so the decoded object is built
      // by the same calls a caller would make.
      RuleModification rulemod = new RuleModification();
      try {
         ByteBuffer bb = ByteBuffer.wrap(databytes);
         // A zero or negative count skips the loop. A count larger than the data runs out of bytes
         // and ends in the catch below.
         int addListSize=bb.getInt();
         for (int i=0; i<addListSize; i++) {
            long uid = bb.getLong();
            // readLength bounds the name length before the array is allocated, so a corrupt length
            // fails as underflow instead of as a negative size or a huge allocation.
            byte[] rulename = new byte[readLength(bb)];
            bb.get(rulename);
            rulemod.add(uid, new String(rulename));
         }
         int removeListSize=bb.getInt();
         for (int i=0; i<removeListSize; i++) {
            long uid = bb.getLong();
            byte[] rulename = new byte[readLength(bb)];
            bb.get(rulename);
            rulemod.remove(uid, new String(rulename));
         }
         // Only a flag byte of exactly 1 sets truncate; any other byte leaves it unset.
         byte truncate=bb.get();
         if (truncate==1) {
            rulemod.setTruncate();
         }
         return rulemod;
      } catch (BufferUnderflowException bue) {
         bue.printStackTrace();
         // Truncated or malformed input gives null, never a partly filled object.
         return null;
      }
   } // end getData()

   /**
    * Reads an int length and accepts it only if it lies in 0..remaining bytes. Otherwise it throws
    * BufferUnderflowException, so callers handle it like a short buffer.
    */
   private static int readLength(ByteBuffer bb) {
      int length = bb.getInt();
      if (length < 0 || length > bb.remaining()) {
         throw new BufferUnderflowException();
      }
      return length;
   }


  /**
    * Converts an RuleModification object into an array of bytes.
    * 
    * @param data
    * @return The bytes.
    */
   public static byte[] getBytes(RuleModification data) {
      if (data == null) {
         return null;
      }
      byte[] subscriptionBytes = null;
      
      // uid i pairs with name i, and the uid list's size alone decides how many entries are
      // written.
      List<Long> addUid = data.getAddUidsList();
      List<String> addNames = data.getAddNamesList();
      List<Long> removeUid = data.getRemoveUidsList();
      List<String> removeNames = data.getRemoveNamesList();
      ByteArrayOutputStream wireStream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(wireStream);
 
      try {
         int dataSizeSoFar;
         if (addUid != null && addUid.size() > 0) {
            int size = addUid.size();
            dataStream.writeInt(size);
            for (int i = 0; i < size; i++) {
               long uid = addUid.get(i);
               String name = addNames.get(i);
               byte [] namebytes = name.getBytes();
               dataSizeSoFar = dataStream.size();
               // Checks that the next entry, 8 + 4 + name length bytes, would not wrap the int
               // byte count past Integer.MAX_VALUE; if it would, encoding stops with null.
               if (dataSizeSoFar + 8 + 4 + namebytes.length < 0) {
                  Log.warning(VERSION, TransmuteRuleModification.class, "RuleModification wireformat became too large while converting to bytes.");
                  return null;
               }               
               dataStream.writeLong(uid);
               dataStream.writeInt(namebytes.length);
               dataStream.write(namebytes);
            }
         } else {                 // empty list; write 0.
            // A null or empty list is encoded as a count of 0.
            dataStream.writeInt(0);
         }
         if (removeUid != null && removeUid.size() > 0) {
            int size = removeUid.size();
            dataStream.writeInt(size);
            for (int i = 0; i < size; i++) {
               long uid = removeUid.get(i);
               String name = removeNames.get(i);
               byte [] namebytes = name.getBytes();
               dataSizeSoFar = dataStream.size();
               if (dataSizeSoFar + 8 + 4 + namebytes.length < 0) {
                  Log.warning(VERSION, TransmuteRuleModification.class, "RuleModification wireformat became too large while converting to bytes.");
                  return null;
               }               
               dataStream.writeLong(uid);
               dataStream.writeInt(namebytes.length);
               dataStream.write(namebytes);
            }
         } else {                 // empty list; write 0.
            dataStream.writeInt(0);
         }
         if (dataStream.size() + 1 < 0) {
            Log.warning(VERSION, TransmuteRuleModification.class, "RuleModification wireformat became too large while converting to bytes.");
            return null;
         }
         if (data.getTruncate()) {
            dataStream.write(new byte[] {1});
         } else {
            dataStream.write(new byte[] {0});
         }
         // For example, adding uid 7 with name "ab", with nothing removed and truncate set, gives
         // 4 + (8 + 4 + 2) + 4 + 1 = 23 bytes, ending in byte 1.
         subscriptionBytes = wireStream.toByteArray();
      } catch (IOException ioe) {
         Log.warning(VERSION, TransmuteRuleModification.class, "IOException converting data to bytes.");
         return null;
      } // end of try - catch 
      return subscriptionBytes;
   }
}

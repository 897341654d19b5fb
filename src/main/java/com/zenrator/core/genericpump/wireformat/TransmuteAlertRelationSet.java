package com.zenrator.core.genericpump.wireformat;

import com.zenrator.core.datacenter.AlertRelationSet;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * Wire layout: int manager length, manager bytes, long uuid_c, int parent count, count pairs of
 * (int length, bytes), long insertion time.
 */
public class TransmuteAlertRelationSet implements CvsVersionInterface {

   /**
    * The interface for identifying this version of this module.
    */
   public static final CvsInfo VERSION =
      new CvsInfo("$Id: TransmuteAlertRelationSet.java 23873 2011-03-14 18:40:48Z devuser $");

   public CvsInfo version() {
      return VERSION;
   }

   public String module() {
      return "TransmuteAlertRelationSet";
   }

   private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

   /**
    * Converts an array of bytes back into an AlertRelationSet object.
    *
    * @param databytes
    * @return the alert relation set
    */
   public static AlertRelationSet getData(byte[] databytes) {
      // Any truncated or inconsistent input ends in the catch below and yields null, not an
      // exception.
      ByteBuffer bb = ByteBuffer.wrap(databytes);
      try {
         int managerLength = readLength(bb);
         byte[] managerBytes = new byte[managerLength];
         bb.get(managerBytes);
         long uuid_cValue = bb.getLong();
         int parentsLength = bb.getInt();
         // Each parent needs at least its 4-byte length, so a larger count cannot fit in what
         // remains.
         if (parentsLength < 0 || parentsLength > bb.remaining() / 4) {
            throw new BufferUnderflowException();
         }
         // Always a Vector here, empty when the count is zero, even if the encoder saw a null
         // list.
         Vector<String> parents = new Vector<String>(parentsLength);
         for (int i = 0; i < parentsLength; i++) {
            int parentLength = readLength(bb);
            byte[] parent = new byte[parentLength];
            bb.get(parent);
            parents.add(new String(parent));
         }
         long insertionTimeValue = bb.getLong();

         AlertRelationSet alertRelations = new AlertRelationSet();
         alertRelations.setManager(new String(managerBytes));
         alertRelations.setUuid_c(uuid_cValue);
         alertRelations.setParentVector(parents);
         // The long is milliseconds since the epoch, as written by getTime() in getBytes.
         alertRelations.setInsertionTime(new Timestamp(insertionTimeValue));

         return alertRelations;
      } catch (BufferUnderflowException bue) {
         bue.printStackTrace();
         return null;
      }
   } // end getData()

   private static int readLength(ByteBuffer bb) {
      int length = bb.getInt();
      if (length < 0 || length > bb.remaining()) {
         throw new BufferUnderflowException();
      }
      return length;
   }


  /**
    * Converts an AlertRelationSet object into an array of bytes.
    *
    * @param data
    * @return The bytes.
    */
   public static byte[] getBytes(AlertRelationSet data) {
      byte[] alertRelationSet = null;
      int managerLength = 0;
      // A null manager is sent as length 0 and read back as an empty string, not null.
      byte[] managerBytes = EMPTY_BYTE_ARRAY;

      if (data.getManager() != null) {
         managerBytes = data.getManager().getBytes();
         managerLength = managerBytes.length;
      } // end of if (data.getManager() != null)
      long uuid_c = data.getUuid_c();
      Vector<String> parents = data.getParentVector();
      // getInsertionTime() must be non-null or this throws NullPointerException; getBytes does not
      // check data for null either.
      long insertionTime = data.getInsertionTime().getTime();

      ByteArrayOutputStream wireStream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(wireStream);
      try {
         dataStream.writeInt(managerLength);
         dataStream.write(managerBytes);
         dataStream.writeLong(uuid_c);

         // Null and empty parent lists are both written as a zero count.
         if (parents != null && parents.size() > 0) {
            int parentsLength = parents.size();
            dataStream.writeInt(parentsLength);
            for (int i = 0; i < parentsLength; i++) {
               String parent = parents.get(i);
               byte [] parentBytes = parent.getBytes();
               dataStream.writeInt(parentBytes.length);
               dataStream.write(parentBytes);
            } // end of for (int i= 0; i<parentsLength; i++)
         } // end of if (parents != null && parents.size() > 0)
         else { // empty vector; write a zero count to symbolize that.
            dataStream.writeInt(0);
         } // end of if-else (parents == null)

         dataStream.writeLong(insertionTime);
         alertRelationSet = wireStream.toByteArray();
      } // end of try
      catch (IOException ioe) {
         Log.warning(VERSION, TransmuteAlertRelationSet.class, "IOException converting data to bytes.");
         return null;
      } // end of try - catch (IOException ioe)

      return alertRelationSet;
   }
}

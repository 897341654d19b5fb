package com.zenrator.core.genericpump.wireformat;

import com.zenrator.core.datacenter.DBAlertRelations;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.sql.Timestamp;

/**
 * Fixed layout after the manager: int manager length, manager bytes, then three longs: uuid_c,
 * uuid_p, insertion time.
 */
public class TransmuteDBAlertRelations implements CvsVersionInterface {

   /**
    * The interface for identifying this version of this module.
    */
   public static final CvsInfo VERSION =
            new CvsInfo("$Id: TransmuteDBAlertRelations.java 23873 2011-03-14 18:40:48Z devuser $");

   public CvsInfo version() {
      return VERSION;
   }

   public String module() {
      return "TransmuteDBAlertRelations";
   }

   private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

   /**
    * Converts an array of bytes back into a DBAlertRelations object.
    *
    * @param databytes
    * @return the alert relations
    */
   public static DBAlertRelations getData(byte[] databytes) {
      ByteBuffer bb = ByteBuffer.wrap(databytes);
      try {
         int managerLength = bb.getInt();
         // Rejects negative or oversize lengths before allocating; the throw is caught below and
         // turns into null.
         if (managerLength < 0 || managerLength > bb.remaining()) {
            throw new BufferUnderflowException();
         }
         byte[] managerBytes = new byte[managerLength];
         bb.get(managerBytes);
         long uuid_cValue = bb.getLong();
         long uuid_pValue = bb.getLong();
         // Read order must match the write order in getBytes; swapping any two longs silently
         // changes the fields.
         long insertionTimeValue = bb.getLong();

         DBAlertRelations alertRelations = new DBAlertRelations();
         alertRelations.setManager(new String(managerBytes));
         alertRelations.setUuid_c(uuid_cValue);
         alertRelations.setUuid_p(uuid_pValue);
         alertRelations.setInsertionTime(new Timestamp(insertionTimeValue));

         return alertRelations;
      } catch (BufferUnderflowException bue) {
         bue.printStackTrace();
         return null;
      }
   } // end getData()


  /**
    * Converts a DBAlertRelations object into an array of bytes.
    *
    * @param data
    * @return The bytes.
    */
   public static byte[] getBytes(DBAlertRelations data) {
      int managerLength = 0;
      byte[] managerBytes = EMPTY_BYTE_ARRAY;

      // A null manager is encoded as length 0 and decodes to an empty string.
      if (data.getManager() != null) {
         managerBytes = data.getManager().getBytes();
         managerLength = managerBytes.length;
      } // end of if (data.getManager() != null)
      long uuid_c = data.getUuid_c();
      long uuid_p = data.getUuid_p();
      long insertionTime = data.getInsertionTime().getTime();

      /*
       * then, we're going to convert that to a byte array
       */
      int sum = 8 + 8 + 8 + managerLength + 4;
      // Three longs plus the length int give 28 fixed bytes, e.g. a 10-byte manager makes sum 38.
      if (sum < Integer.MAX_VALUE) {
         /*
          * here's an array at the right size
          */
         byte[] bytes = new byte[sum];
         /*
          * a ByteBuffer lays out the fields in wire order
          */
         ByteBuffer bb = ByteBuffer.allocate(sum);
         bb.putInt(managerLength);
         bb.put(managerBytes);
         bb.putLong(uuid_c);
         bb.putLong(uuid_p);
         bb.putLong(insertionTime);
         // flip() rewinds to position 0 with the limit at sum so get() copies the whole layout.
         bb.flip();
         bb.get(bytes);

         return bytes;
      }
      else {
         return (byte[]) null;
      }
   }
}

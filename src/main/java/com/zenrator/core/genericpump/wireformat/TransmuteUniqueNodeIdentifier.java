package com.zenrator.core.genericpump.wireformat;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.UniqueNodeIdentifier;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Wire layout: three (int length, bytes) strings for name, unique id and manager, then a long
 * uuid.
 */
public class TransmuteUniqueNodeIdentifier implements CvsVersionInterface {

   /**
    * The interface for identifying this version of this module.
    */
   public static final CvsInfo VERSION = new CvsInfo(
         "$Id: TransmuteUniqueNodeIdentifier.java 23873 2011-03-14 18:40:48Z devuser $");

   public CvsInfo version() {
      return VERSION;
   }

   public String module() {
      return "TransmuteUniqueNodeIdentifier";
   }

   private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

   /**
    * Converts an array of bytes back into an UniqueNodeIdentifier object.
    * 
    * @param databytes
    * @return an object with the node name, unique id, manager,
    * and the uuid for the node.
    */
   public static UniqueNodeIdentifier getData(byte[] databytes) {
      ByteBuffer bb = ByteBuffer.wrap(databytes);
      // A bad length or a short buffer throws BufferUnderflowException and the method returns
      // null.
      try {
         int nameLength = readLength(bb);
         byte[] nameBytes = new byte[nameLength];
         bb.get(nameBytes);
         int uniqueIdLength = readLength(bb);
         byte[] uniqueIdBytes = new byte[uniqueIdLength];
         bb.get(uniqueIdBytes);
         int managerLength = readLength(bb);
         byte[] managerBytes = new byte[managerLength];
         bb.get(managerBytes);
         // The uuid must be the last 8 bytes; any bytes after it are ignored.
         long uuid = bb.getLong();
         
         UniqueNodeIdentifier uni = new UniqueNodeIdentifier(new String(nameBytes),  new String(uniqueIdBytes), new String(managerBytes), uuid);
         return uni;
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
    * Converts a UniqueNodeIdentifier object into an array of bytes.
    * 
    * @param data
    * @return The bytes.
    */
   public static byte[] getBytes(UniqueNodeIdentifier data) {
      int nameLength = 0;
      int uniqueIdLength = 0;
      int managerLength = 0;
      byte[] nameBytes = EMPTY_BYTE_ARRAY;
      byte[] uniqueIdBytes = EMPTY_BYTE_ARRAY;
      byte[] managerBytes = EMPTY_BYTE_ARRAY;
      // Each null string is written as length 0 and decoded as an empty string, not null.
      if (data.getName() != null) {
         nameBytes = data.getName().getBytes();
         nameLength = nameBytes.length;
      } 
      if (data.getUniqueId() != null) {
         uniqueIdBytes = data.getUniqueId().getBytes();
         uniqueIdLength = uniqueIdBytes.length;
      }
      if (data.getManager() != null) {
         managerBytes = data.getManager().getBytes();
         managerLength = managerBytes.length;
      }
      long uuid = data.getUuid();

      /*
       * then, we're going to convert that to a byte array
       */
      int sum = 4 + nameLength + 4 + uniqueIdLength + 4 + managerLength + 8;
      // 20 fixed bytes plus the three strings, e.g. name 4, id 6, manager 2 gives sum 32.
      if (sum < Integer.MAX_VALUE) {
         /*
          * here's an array at the right size
          */
         byte[] bytes = new byte[sum];
         /*
          * a ByteBuffer lays out the fields in wire order
          */
         ByteBuffer bb = ByteBuffer.allocate(sum);
         bb.putInt(nameLength);
         bb.put(nameBytes);
         bb.putInt(uniqueIdLength);
         bb.put(uniqueIdBytes);
         bb.putInt(managerLength);
         bb.put(managerBytes);
         bb.putLong(uuid);
         // flip() sets the limit to sum and position to 0 so get() copies every written byte.
         bb.flip();
         bb.get(bytes);
         return bytes;
      }
      else {
         return (byte[]) null;
      }
   }
}

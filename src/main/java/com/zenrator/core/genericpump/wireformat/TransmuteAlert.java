package com.zenrator.core.genericpump.wireformat;

import com.zenrator.puma.alerts.Alert;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Vector;

/**
 *   Converts an alert object to a wire format byte array and back.
 */
public class TransmuteAlert implements CvsVersionInterface {

   public static final CvsInfo VERSION = new CvsInfo("$Id: TransmuteAlert.java 23873 2011-03-14 18:40:48Z devuser $");

   public CvsInfo version() {
      return VERSION;
   }

   /*
    * (non-Javadoc)
    * @see com.zenrator.util.CvsVersionInterface#module()
    */
   public String module() {
      return MODULE;
   }

   private static final String MODULE = "TransmuteAlert";

   /**
    * Converts an array of bytes back into an Alert object.
    *
    * @param databytes
    * @return The alert.
    */
   public static Alert getData(byte databytes[]) {
      // Stays null when the count is zero or negative, so an alert that had no associations comes
      // back with a null association, not an empty one.
      Vector<String> association = null;
      ByteBuffer bb = ByteBuffer.wrap(databytes);

      // Wire layout: int count, then count pairs of (int length, bytes), then the alert's own wire
      // format filling the rest of the buffer.
      int associationsVectorSize = bb.getInt();
      // Each entry needs at least a 4-byte length, so a count above remaining/4 cannot fit;
      // rejecting it here avoids sizing the Vector from a corrupt count.
      if (associationsVectorSize > bb.remaining() / 4) {
         throw new BufferUnderflowException();
      }
      if (associationsVectorSize > 0) {
         association = new Vector<String>(associationsVectorSize);
         for (int i = 0; i < associationsVectorSize; i++) {
            // Guards the allocation below: a negative length or one longer than the bytes left
            // throws instead of allocating.
            int associationLength = readLength(bb);
            byte[] thisString = new byte[associationLength];
            bb.get(thisString);
            // Decoded with the platform default charset, matching getBytes() in the encoder; both
            // ends must share that charset.
            association.add(new String(thisString));
         } // end of for (int i=0; i<associationsVectorSize; i++)
      } // end of if-else (associationsVectorSize > 0)

      // Everything after the associations belongs to the alert, so no length prefix is written or
      // read for it.
      byte[] alertWireFormat = new byte[bb.remaining()];
      bb.get(alertWireFormat);
      
      Alert alert = new Alert(alertWireFormat);     // create the alert object
      alert.setAssociation(association);            // set the association
      
      return alert;
   }

   /**
    * Throws BufferUnderflowException for a negative length or one past the end; getData does not
    * catch it, so it reaches the caller.
    */
   private static int readLength(ByteBuffer bb) {
      int length = bb.getInt();
      if (length < 0 || length > bb.remaining()) {
         throw new BufferUnderflowException();
      }
      return length;
   }

  /**
    * Converts an alert object into an array of bytes.
    *
    * @param alert
    * @return The converted alert.
    */
   public static byte[] getBytes(Alert alert) {
      if (alert == null) {
         return null;
      }
      byte[] associationBytes = null;
      List<String> association = alert.getAssociation();
      ByteArrayOutputStream wireStream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(wireStream);
      try {
         // Null and empty lists are both written as a zero count, so the reader cannot tell them
         // apart.
         if (association != null && association.size() > 0) {
            int numAssociations = association.size();
            dataStream.writeInt(numAssociations);
            for (int i = 0; i < numAssociations; i++) {
               String assoc = association.get(i);
               byte [] assocbytes = assoc.getBytes();
               int dataSizeSoFar = dataStream.size();
               // The int sum wraps negative once the stream would pass Integer.MAX_VALUE, so a
               // negative result marks overflow.
               if (dataSizeSoFar + 4 + assocbytes.length < 0) {
                  Log.warning(VERSION, TransmuteAlert.class, "Alert association wireformat became too large while converting alert to bytes.");
                  return null;
               }
               dataStream.writeInt(assocbytes.length);
               dataStream.write(assocbytes);
            } // end of for (int i= 0; i<numAssociations; i++)
         } // end of if (association != null && association.size() > 0)
         else { // empty vector; write a zero count to symbolize that.
            dataStream.writeInt(0);
         } // end of if-else (association == null)
         associationBytes = wireStream.toByteArray();
      } // end of try
      catch (IOException ioe) {
         Log.warning(VERSION, TransmuteAlert.class, "IOException converting alert to bytes.");
         return null;
      } // end of try - catch (IOException ioe)

      byte completeBytes[] = null;
      byte[] databytes = alert.toWireFormat();
      // Same wraparound test for the final array, e.g. two arrays of 1.5 GB each sum to a negative
      // int.
      if (associationBytes.length + databytes.length < 0) {
         Log.warning(VERSION, TransmuteAlert.class, "Final alert wireformat became too large while converting alert to bytes.");
         return null;
      }

      completeBytes = new byte[associationBytes.length + databytes.length];
      System.arraycopy(associationBytes, 0, completeBytes, 0, associationBytes.length);
      System.arraycopy(databytes, 0, completeBytes, associationBytes.length, databytes.length);

      return completeBytes;
   }
}

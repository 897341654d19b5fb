package com.zenrator.core.genericpump.wireformat;

import com.zenrator.core.users.UserUIDChange;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Converts a UserUIDChange to and from its wire bytes. The layout is a big-endian int count of
 * added entries, each a long uid, an int name length and the name bytes, then the same for removed
 * entries, then one truncate byte.
 */
public class TransmuteUserUIDChange
implements CvsVersionInterface {

  public static final CvsInfo VERSION = new CvsInfo("$Id: TransmuteUserUIDChange.java 23873 2011-03-14 18:40:48Z builder $");

  /**
   * Module
   *
   * @return String the name of the module
   */
  public String module() {
    return "TransmuteUserUIDChange";
  }

  /**
   * The CVS version id to keep track of changes.
   *
   *
   * @return -- CvsInfo with the CVS version
   */
  public CvsInfo version() {
    return VERSION;
  }


 private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

  /**
   * Reads a count from the buffer and checks that the remaining bytes can
   * hold that many entries of at least the given size.
   */
  private static int readCount(ByteBuffer bb, int minBytesPerEntry) {
    int count = bb.getInt();
    // The divide guards against a count the remaining bytes cannot hold, and a negative count,
    // before any array is sized by it. For example, with 30 bytes left and 12 bytes per entry, any
    // count above 2 is rejected.
    if (count < 0 || count > bb.remaining() / minBytesPerEntry) {
      throw new BufferUnderflowException();
    }//end if
    return count;
  }//end readCount


  public TransmuteUserUIDChange() {
  } // end TransmuteUserUIDChange


  /**
   * Given a passed-in databytes, turn those bytes into a UserUIDChange object.
   *
   * @param databytes -- databytes to be transformed into a UserUIDChange class.
   *
   * @return UserUIDChange -- output UserUIDChange computed from the databytes
   */
  public static UserUIDChange getData(byte[] databytes) {
    UserUIDChange usermod = new UserUIDChange();
    try{
      ByteBuffer bb = ByteBuffer.wrap(databytes);

      // Twelve is the smallest entry size, an 8-byte uid plus a 4-byte length with an empty name.
      int addListSize = readCount(bb, 12);
      long[] addUids = new long[addListSize];
      String[] addNames = new String[addListSize];

      for(int i = 0; i < addListSize; i++){
        long uid = bb.getLong();
        // Each name length is checked against the bytes left, one byte per character, before its
        // array is allocated.
        byte[] username = new byte[readCount(bb, 1)];
        bb.get(username);
        addUids[i] = uid;
        // Decoding uses the platform default charset, the same one getBytes uses when encoding.
        // Both ends must share it or names will differ.
        addNames[i] = new String(username);
      }//end for

      usermod.addUids = addUids;
      usermod.addNames = addNames;

      int removeListSize = readCount(bb, 12);
      long[] removeUids = new long[removeListSize];
      String[] removeNames = new String[removeListSize];

      for(int i = 0; i < removeListSize; i++){
        long uid = bb.getLong();

        byte[] username = new byte[readCount(bb, 1)];
        bb.get(username);
        removeUids[i] = uid;
        removeNames[i] = new String(username);
      }//end for

      usermod.removeUids = removeUids;
      usermod.removeNames = removeNames;

      // Any value other than 1 leaves truncate at its default.
      byte truncate = bb.get();
      if(truncate == 1){
        usermod.truncate = true;
      }//end if
    }catch (BufferUnderflowException bue){
      bue.printStackTrace();
      return null;
    }//end t/c
    return usermod;
  }//end getData



  /**
   * Given a passed-in UserUIDChange object, turn those bytes into an
   * array of bytes that can be stored, e.g., as a file or in the
   * database.
   *
   * @param data -- object to be transformed into an array of bytes.
   *
   * @return byte[] -- output byte[] computed from the UserUIDChange class
   */
  public static byte[] getBytes(UserUIDChange data) {
    if (data == null) { return null; }

    byte[] subscriptionBytes = null;

    long[] addUids = data.addUids;
    String[] addNames = data.addNames;

    long[] removeUids = data.removeUids;
    String[] removeNames = data.removeNames;

    ByteArrayOutputStream wireStream = new ByteArrayOutputStream();
    DataOutputStream dataStream = new DataOutputStream(wireStream);

    try {

      // A null or empty uid array is written as a zero count. The decoder then returns empty
      // arrays, not null.
      if(addUids != null && addUids.length > 0){
         int size = addUids.length;
         dataStream.writeInt(size);
        for(int i = 0; i < size; i++){
          long uid = addUids[i];
          // Names are indexed by uid position, so addNames must be at least as long as addUids and
          // hold no nulls.
          String name = addNames[i];
          byte[] namebytes = name.getBytes();
          int dataSizeSoFar = dataStream.size();
          // DataOutputStream.size() is an int, so an overflowing sum goes negative. The check
          // catches a stream that would pass Integer.MAX_VALUE before this entry is written.
          if (dataSizeSoFar + 12 + namebytes.length < 0) {
            Log.warning(VERSION, TransmuteUserUIDChange.class,
                    "UserUIDChange wireformat became too large while converting to bytes.");
            return null;
          }//end if
          dataStream.writeLong(uid);
          dataStream.writeInt(namebytes.length);
          dataStream.write(namebytes);
        }//end for
      }else{
        dataStream.writeInt(0);
      }//end if

      if(removeUids != null && removeUids.length > 0){
         int size = removeUids.length;
         dataStream.writeInt(size);
        for(int i = 0; i < size; i++){
          long uid = removeUids[i];
          // Names are indexed by uid position, so removeNames must be at least as long as
          // removeUids and hold no nulls.
          String name = removeNames[i];

          byte[] namebytes = name.getBytes();

          int dataSizeSoFar = dataStream.size();
          if (dataSizeSoFar + 12 + namebytes.length < 0) {
            Log.warning(VERSION, TransmuteUserUIDChange.class,
                    "UserUIDChange wireformat became too large while converting to bytes.");
            return null;
          }//end if
          dataStream.writeLong(uid);
          dataStream.writeInt(namebytes.length);
          dataStream.write(namebytes);
        }//end for
      }else{
        dataStream.writeInt(0);
      }//end if
      // This leaves room for the final truncate byte without overflowing the size counter.
      if (dataStream.size() + 1 < 0) {
        Log.warning(VERSION, TransmuteRuleModification.class,
                    "RuleModification wireformat became too large while converting to bytes.");
        return null;
      }//end if becomes too large

      if(data.truncate){
        // The truncate flag is always written as exactly one byte, 1 or 0.
        dataStream.write(new byte[]{1});
      }else{
        dataStream.write(new byte[]{0});
      }//end if

      subscriptionBytes = wireStream.toByteArray();
    } catch (IOException ioe) {
      Log.warning(VERSION, TransmuteUserUIDChange.class,
                     "IOException converting data to bytes.");
      return null;
    }//end t/c



    return subscriptionBytes;
  }//end getBytes


}//end class

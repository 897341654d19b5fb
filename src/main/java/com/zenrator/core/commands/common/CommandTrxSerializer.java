/*
 * Converts a CommandTransaction to and from a flat binary layout in a ByteBuffer. The layout is
 * three ints for structure version, id and command code, then a counted list of length-prefixed
 * strings, then a length-prefixed byte payload. getTrxSize mirrors the writer step by step so the
 * one-shot serialize can allocate an exact buffer, and the two must change together. Reading
 * rejects a different version and checks counts and lengths against the bytes left, throwing
 * IllegalArgumentException. A null array or payload and an empty one both travel as a zero count
 * and come back as null.
 */
package com.zenrator.core.commands.common;

import com.zenrator.util.CvsInfo;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class CommandTrxSerializer
{
   public static final CvsInfo VERSION = new CvsInfo("$Id");
   public static final String MODULE = "CommandTrxSerializer";
   
   /**
    * ISO-8859-1 maps each char to exactly one byte, which lets the size computation and the length
    * prefixes use String.length() as the byte count.
    */
   private static final String ISO_8859_1 = "8859_1";
   
   public CvsInfo version() { return VERSION; }
   public String module() { return MODULE; }
   
   public static final Charset CHARSET = Charset.forName(ISO_8859_1);
   private static final CharsetEncoder encoder = CHARSET.newEncoder();
   
   private static final char SEPARATOR_CHAR = '*';
   
   public static ByteBuffer serialize(CommandTransaction trx)
   {
      int allocSize = getTrxSize(trx);
      // The buffer is big-endian, so ints are written most significant byte first. On return its
      // position sits after the last byte written, so a caller must flip it before reading or
      // sending.
      ByteBuffer bb = ByteBuffer.allocate(allocSize);
      serialize(bb, trx);
      return bb;
   }
   
   /**
    * Writes from the buffer's current position and returns the number of bytes written. The buffer
    * needs getTrxSize(trx) bytes of room or the puts throw BufferOverflowException.
    */
   public static int serialize(ByteBuffer bb, CommandTransaction trx)
   {
      int start = bb.position();
      bb.putInt(trx.STRUCTURE_VERSION);
      bb.putInt(trx.getId());
      Command c = trx.getCommand();
      // A missing command is written as the NOOP code 0, so it reads back as NOOP rather than
      // null.
      if(c == null) {
         bb.putInt(Command.NOOP.getValue());
      } else {
         bb.putInt(c.getValue());
      }
      serializeStringArray(trx.getParams(), bb);
      serializeByteArray(trx.getData(), bb);
      return bb.position() - start;
   }
   
   public static int getTrxSize(CommandTransaction trx)
   {
      int size = 0;
      // Four fixed ints: structure version, id, command code and the parameter count, which is
      // written even when params is null.
      size += 4;
      size += 4;
      size += 4;
      size += 4;
      // Each string costs a four-byte length plus one byte per char. For example, params {"ab",
      // null} add 6 + 4 = 10 bytes, and with no data the total is 16 + 10 + 4 = 30.
      String[] params = trx.getParams();
      if(params != null)
      {
         for (String param : params)
         {
            // a null param is still written as a zero length int
            if (param == null)
               size += 4;
            else
               size += 4 + (param.length()); 
         }   
      }     
      // Length prefix of the payload, present even when data is null.
      size += 4;
      byte[] data = trx.getData(); 
      if(data != null)
         size += data.length;
      
      return size;
   }
   
   public static CommandTransaction deserialize(ByteBuffer bb) 
   throws IllegalArgumentException 
   {
      CommandTransaction trx = new CommandTransaction();
      deserialize(bb, trx);
      return trx;
   }
   
   public static void deserialize(ByteBuffer bb, CommandTransaction trx) 
   throws IllegalArgumentException
   {
      // Reading starts at the buffer's current position, so a freshly serialized buffer must be
      // flipped first.
      int x = bb.getInt();
      if(x != trx.STRUCTURE_VERSION) {
         throw new IllegalArgumentException("Unable to deserialize. " +
               "Unknown CommandTransaction version.");
      }
         
      trx.setId(bb.getInt());
      trx.setCommand(Command.getEnumValue(bb.getInt()));
      trx.setParams(deserializeStringArray(bb));
      trx.setData(deserializeByteArray(bb));
   }
   
   
   private static void serializeStringArray(String[] strings, ByteBuffer bb)
   {
      if(strings == null) {
         bb.putInt(0);
         return;
      }
      bb.putInt(strings.length);
      for(String s : strings)
      {
         if(s == null)
            bb.putInt(0);
         else 
            bb.putInt(s.length());
         // Null and empty strings leave only their zero length prefix. Because a zero length reads
         // back as "", null entries come back as empty strings.
         if((s == null) || (s.length() == 0)) {
            continue;
         }
         try {
            bb.put(s.getBytes(ISO_8859_1));
         }
         catch (UnsupportedEncodingException uee) {
            bb.put(s.getBytes());
         } 
      }  
   }
   
   private static String[] deserializeStringArray(ByteBuffer bb)
   {
      // A zero count, written for both a null and an empty array, returns null.
      int numberOfStrings = bb.getInt();
      if(numberOfStrings == 0)
         return null;
      // every string is preceded by a four byte length
      if(numberOfStrings < 0 || numberOfStrings > bb.remaining() / 4) {
         // Every string needs at least its four-byte length, so with 10 bytes left at most 10/4 =
         // 2 strings fit and a count of 3 ends here.
         throw new IllegalArgumentException("Unable to deserialize. " +
               "Invalid number of parameters.");
      }
      String[] params= new String[numberOfStrings]; 
      for (int i = 0; i < numberOfStrings; ++i)
      {
         int size = bb.getInt();
         // A zero or negative length yields an empty string and consumes only the four-byte
         // prefix.
         if(size <= 0) {
            params[i] = "";
            continue;
         }   
         if(size > bb.remaining()) {
            throw new IllegalArgumentException("Unable to deserialize. " +
                  "Invalid parameter length.");
         }
         String s;
         try {
            // Decodes straight from the backing array, adding arrayOffset so a buffer that wraps
            // part of a larger array reads the right bytes. This needs a heap buffer that is not
            // read-only. No relative get is used, so the position is advanced by hand below.
            s = new String(bb.array(), bb.arrayOffset() + bb.position(), 
               size, ISO_8859_1);
         }
         catch (UnsupportedEncodingException uee) {
            s = new String(bb.array(), bb.position(), size);
         }
              
         params[i] = s;
         int newPos = bb.position() + size;
         bb.position(newPos);
      }
      return params;
   }
   
   private static void serializeByteArray(byte[] bytes, ByteBuffer bb)
   {
      if(bytes == null) {
         bb.putInt(0);
      } 
      else {
         bb.putInt(bytes.length); 
         bb.put(bytes);
      }
   }
   
   private static byte[] deserializeByteArray(ByteBuffer bb)
   {
      int size = bb.getInt();
      // As with strings, a zero length returns null, so an empty payload reads back as null.
      if(size == 0)
         return null;
      if(size < 0 || size > bb.remaining()) {
         throw new IllegalArgumentException("Unable to deserialize. " +
               "Invalid data length.");
      }
      byte[] bytes = new byte[size];
      bb.get(bytes);
      return bytes;
   }
}

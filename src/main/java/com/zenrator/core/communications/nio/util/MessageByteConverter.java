/*
 * Converts a Message to and from one byte layout: a version byte, messageType, hops and size as
 * ints, the timestamp as a long, priority as a short, the destination bytes, a zero byte, the
 * source bytes, a zero byte, then the payload. Both getBytes overloads write that layout.
 * getMessage reads the version byte and hands the rest to getDefaultMessageVersion, which uses
 * locateString to split the two zero-terminated strings from the payload. Strings are encoded and
 * decoded with the platform default charset, so both ends must share it.
 */
package com.zenrator.core.communications.nio.util;

import com.zenrator.puma.communications.common.Message;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class MessageByteConverter implements CvsVersionInterface
{
    /**
     * The single zero byte written after the destination and after the source. The decoder splits
     * on it, so a destination or source whose bytes contain a zero would be cut at the wrong
     * place.
     */
    private static byte [] _spacer = { '\0' };
    /**
     * The only version getMessage can decode, and the one determineVersion always returns.
     */
    private static final byte DEFAULT_MESSAGE_VERSION = 1;
	public static final CvsInfo VERSION=new CvsInfo("$Id: MessageByteConverter.java 23908 2011-03-18 00:02:34Z jdoe $");

	public CvsInfo version()
	{
		return(VERSION);
	}

	public String module()
	{
		return("MessageByteConverter");
	}

    /**
     *
     * @param message - the message to convert to bytes
     * @param bb - the bytebuffer to add the bytes to.
     */
    public static void getBytes(Message message, ByteBuffer bb)
    {
        if(null == message)
        {
            return;
        }

		int messageType = message.messageType;

        int hops = message.hops;

		int size = message.size;

        long timeStamp = message.timeStamp;

        short priority = message.priority;

        String destination = message.destination;

		String source = message.source;

		byte []data = message.data;


		byte messageVersion = determineVersion( message );

        // A null destination or source is written as no bytes before its zero byte, so it decodes
        // as an empty string, not null.
        byte []dstBytes = new byte[0];
        byte []srcBytes = new byte[0];

        if(null != destination)
        {
            dstBytes = destination.getBytes();
        }
        if(null != source)
        {
            srcBytes = source.getBytes();
        }

        // A null payload is written as zero bytes, so it decodes back as an empty array rather
        // than null.
        if(null == data)
            data = new byte[0];

        // three ints, a long, a short, the version byte and two spacers
        int sum = (Integer.SIZE / 8) * 3 + (Long.SIZE / 8) + (Short.SIZE / 8) + 1 + 2;
        sum += (dstBytes.length + srcBytes.length);


        if (Integer.MAX_VALUE - data.length > 0)
        {
            sum += data.length;

            // Writes into the caller's buffer from its current position. The buffer needs room for
            // the whole message, or put throws BufferOverflowException after the earlier fields
            // are already written.
            bb.put(messageVersion);

            bb.putInt(messageType);

            bb.putInt(hops);

            bb.putInt(size);

            bb.putLong(timeStamp);

            bb.putShort(priority);

            bb.put(dstBytes);

            bb.put(_spacer);

            bb.put(srcBytes);

            bb.put(_spacer);

            bb.put(data);

        }

    }

    /**
     *
     * @param message - the message to convert to bytes
     * @return byte array form of the message, null indicates error occured
     */
    public static byte []getBytes(Message message)
    {
        byte[] bytes  = null;
        if(null == message)
        {
            return bytes;
        }

		int messageType = message.messageType;

        int hops = message.hops;

		int size = message.size;

        long timeStamp = message.timeStamp;

        short priority = message.priority;

        String destination = message.destination;

		String source = message.source;

		byte []data = message.data;


		byte messageVersion = determineVersion( message );

        byte []dstBytes = new byte[0];
        byte []srcBytes = new byte[0];

        if(null != destination)
        {
            dstBytes = destination.getBytes();
        }
        if(null != source)
        {
            srcBytes = source.getBytes();
        }

        if(null == data)
            data = new byte[0];

        // three ints, a long, a short, the version byte and two spacers
        int sum = (Integer.SIZE / 8) * 3 + (Long.SIZE / 8) + (Short.SIZE / 8) + 1 + 2;
        // Example: destination "ab", source "c" and a 3-byte payload give 25 + 2 + 1 + 3 = 31
        // bytes.
        sum += (dstBytes.length + srcBytes.length);


        if (Integer.MAX_VALUE - data.length > 0)
        {
            sum += data.length;

            // The buffer is sized exactly to sum, so a matching write fills it and array() returns
            // exactly the encoded message.
            ByteBuffer bb = ByteBuffer.allocate(sum);
            bb.put(messageVersion);

            bb.putInt(messageType);

            bb.putInt(hops);

            bb.putInt(size);

            bb.putLong(timeStamp);

            bb.putShort(priority);

            bb.put(dstBytes);

            bb.put(_spacer);

            bb.put(srcBytes);

            bb.put(_spacer);

            bb.put(data);

            // Leftover room would mean the size count and the writes disagree. It is only logged,
            // and the array is still returned.
            if(0 != bb.remaining())
            {

                if(Log.test(MessageByteConverter.class, 7))
                {
                    Log.debug(VERSION.toString(), "Unable to convert message to bytes properly.", 4);
                }
            }

            bytes = bb.array();
        }

        return bytes;
    }

	/**
	 * Determines the data version of a message.  Currently every message is written
	 * with the default version (1).
	 * @param message - The message to determine a version for.
	 * @return The message version
	 */
	public static byte determineVersion( Message message )
	{
        // The message argument is not consulted, so every message gets the default version.
        byte messageVersion;
        messageVersion = DEFAULT_MESSAGE_VERSION;
        return(messageVersion);
	}

    /**
     *
     * @param bytes - The bytes to convert to a message
     * @return Message that was in the bytes or null if the message cannot be determined
     */
    public static Message getMessage(byte [] bytes)
    {
        Message message = null;

        if(null == bytes)
        {
            if(Log.test(MessageByteConverter.class, 7))
            {
                Log.debug(VERSION.toString(), "Bytes are null.", 4);
            }
            return (message);
        }

        // An empty array yields null. So does any array shorter than the 23-byte fixed header (the
        // version byte plus 22), because the underflow exception below is caught and message stays
        // null.
        if(bytes.length > 0)
        {
            ByteBuffer bb = ByteBuffer.wrap(bytes);

            byte messageVersion;
            try
            {
                messageVersion = bb.get();

                // Only the default version is decoded; any other first byte is logged and null is
                // returned.
                switch(messageVersion)
                {
                    case DEFAULT_MESSAGE_VERSION:
                    {
                        message = getDefaultMessageVersion(bb);
                        break;
                    }
                    default:
                    {
                        if(Log.test(MessageByteConverter.class, 7))
                        {
                            Log.debug(VERSION.toString(), "Unable to determine message version: " + messageVersion, 4);
                        }
                    }
                }
            }
            catch( BufferUnderflowException bue )
            {
                if(Log.test(MessageByteConverter.class, 7))
                {
                    Log.debug(VERSION.toString(), "Unable to get message from bytes.", 4);
                }
                StringWriter sw = new StringWriter();
				bue.printStackTrace(new PrintWriter(sw));

                if(Log.test(MessageByteConverter.class, 7))
                    Log.debug(VERSION.toString(), sw.toString(), 8);
            }
        }
        else
        {
            if(Log.test(MessageByteConverter.class, 7))
            {
                Log.debug(VERSION.toString(), "Unable to get message from bytes, bytes are empty.", 4);
            }
        }

        return(message);
    }

    /**
     * Reads the 22 header bytes after the version byte, then splits what remains into destination,
     * source and payload. Returns null if either string has no zero terminator.
     */
    private static Message getDefaultMessageVersion(ByteBuffer bb)
    {
        Message message = null;

        int messageType = 0;

        int hops = 0;

        int size = 0;

        long timeStamp = 0;

        short priority = 0;
        byte [] remaining = null;
        messageType = bb.getInt();
        hops = bb.getInt();
        size = bb.getInt();
        timeStamp = bb.getLong();
        priority = bb.getShort();

        remaining = new byte [bb.remaining()];
        bb.get(remaining);

        int stringSize = locateString(remaining, 0);

        if(-1 == stringSize)
        {
            if(Log.test(MessageByteConverter.class, 7))
            {
                Log.debug(VERSION.toString(), "Destination string of the message is not filled out.", 4);
            }
            return(message);

        }

        byte [] dest = new byte[stringSize];

        System.arraycopy(remaining, 0, dest, 0, stringSize);

        String destination = new String(dest);

        // Example: remaining "ab\0c\0xyz" (8 bytes) gives a destination of length 2 and newstart
        // 3. The source has length 1, so the payload starts at 3+1+1=5 and has 8-5=3 bytes.
        int newstart= stringSize + 1;

        stringSize = locateString( remaining, newstart);

        if(-1 == stringSize)
        {
            if(Log.test(MessageByteConverter.class, 7))
            {
                Log.debug(VERSION.toString(), "Source string of the message is not filled out.", 4);
            }
            return(message);

        }

        byte [] src = new byte[stringSize];

        System.arraycopy(remaining, newstart, src, 0, stringSize);

        String source = new String(src);

        int dataSize = remaining.length - (newstart+stringSize+1);

        byte [] data = new byte[dataSize];

        System.arraycopy(remaining, newstart+stringSize+1, data, 0, dataSize);

        message = new Message();

        message.messageType = messageType;
        message.hops = hops;
        message.size = size;
        message.timeStamp = timeStamp;
        message.priority = priority;
        message.destination = destination;
        message.source = source;
        message.data = data;

        return(message);
    }

    /**
     *
     * @param remaining
     * @param begin - the place to begin the search
     *
     * @return -1 to indicate that a string end could not be located, else returns the size of the string that was in the byte array
     */
    public static int locateString(byte [] remaining, int begin)
    {
        // Counts the bytes from begin up to the first zero byte. For {'a','b',0,'c',0}, begin 0
        // gives 2 and begin 3 gives 1. When no zero byte follows begin, the index begin+offset
        // runs past the array end and the caught exception leaves -1. A null array or a begin
        // beyond the length also gives -1, while an empty array with begin 0 gives 0.
        int retVal = -1;
        int offset = 0;
        if(null != remaining && begin <= remaining.length)
        {
            try
            {
                while(offset < remaining.length && remaining[begin+offset] != '\0')
                {
                    offset++;
                }
                retVal = offset;
            }
            catch(ArrayIndexOutOfBoundsException aioobe)
            {
            }
        }
        return(retVal);
    }
}

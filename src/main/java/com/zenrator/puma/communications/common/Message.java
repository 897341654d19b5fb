/*
 * Serializable message with public fields for type, payload, timing, priority, routing and hop
 * count. The five-argument constructor sets type, timestamp, priority, destination and source. It
 * leaves size at zero, hops at zero and data null.
 */
package com.zenrator.puma.communications.common;

import java.io.Serializable;

public class Message implements Serializable
{
    public	int		messageType;
    public	int		size;
    public	byte[]		data;
    public	long		timeStamp;
    public	short		priority;
    public	String		destination;
    public	String		source;
    public	int		hops;


    public Message()
    {
    }

    public Message (int		messageTypeIn,
                    long		timeStampIn,
                    short             priorityIn,
                    String            destinationIn,
                    String            sourceIn)
    {

        messageType = messageTypeIn;
        timeStamp = timeStampIn;
        priority = priorityIn;
        destination = destinationIn;
        source = sourceIn;

    }
}

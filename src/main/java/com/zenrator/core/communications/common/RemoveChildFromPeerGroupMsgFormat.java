package com.zenrator.core.communications.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *  <code>RemoveChildFromPeerGroupMsgFormat</code> is a data structure that
 *  notifies a Child that it is removed from a Peer Group. It carries the
 *  name of the Peer Group and the Unique Identifier of the Child.
 *
 */
public class RemoveChildFromPeerGroupMsgFormat extends CommandMessageFormat 
    implements MessageParsingConstants
{
    protected String groupName = "";

    protected int childUniqueId;

    public RemoveChildFromPeerGroupMsgFormat()
    {
        msgFormatId = 11;
    }

    /**
     * Instantiates a <code>RemoveChildFromPeerGroupMsgFormat</code>
     * object.
     *
     * @param   groupName  a <code>String</code> representing the Name used
     *          to identify this Peer Group. Must not be null.
     * @param   childUniqueId an <code>int</code> value representing the
     *          Unique Identifier of the Child.
     */
    public RemoveChildFromPeerGroupMsgFormat (String groupName,
        int childUniqueId)
    {
        // A null name is rejected here, while setGroupName stores null as an empty String.
        if (groupName == null) {
            throw new NullPointerException();
        }
        msgFormatId = 11;
        this.groupName = groupName;
        this.childUniqueId = childUniqueId;
    }

    /**
     * Sets the Name of the Peer Group to which this Child belongs. A
     * null String is stored as an empty String.
     *
     * @param groupName  <code>String</code> representing the Name
     *                        used to identify this Peer Group.
     *
     */
    public void setGroupName(String groupName) 
    {
        if (groupName == null)
        {
            this.groupName = "";
            return;
        }
        this.groupName = groupName;
    }

    /**
     * Accessor to the group name.
     *
     * @return  A <code>String</code> representing the Group Name.
     *          May be an empty String.
     */
    public String getGroupName()
    {
        return groupName;
    }

    /**
     * Sets the Unique Identifier of the Child to be removed from this
     * Peer Group.
     *
     * @param   childUniqueId   an <code>int</code> value representing the
     *                          Unique Identifier of the Child.
     */
    public void setChildUniqueId(int childUniqueId) 
    {
        this.childUniqueId = childUniqueId;
    }

    /**
     * Accessor to the unique Id of the Child.
     *
     * @return  An <code> int</code> value representing the Unique ID of the
     *          Child. Default value is 0.
     */
    public int getChildUniqueId()
    {
        return childUniqueId;
    }

    /**
     * Returns the byte array representing this 
     * <code>RemoveChildFromPeerGroupMsgFormat</code>.
     *
     * The return byte array will be of the format below: <br>
     *
     * (1 byte for the message ID) <br>
     * (the name of the Peer Group)<br> 
     * 1 byte containing the <code>String</code> PIPE character to indicate
     * the end of the Peer Group Name. <br>
     * (4 bytes representing the Child Unique Identifier) <br><br>
     *
     * @return  A <code>byte</code> array representing the encoded 
     *          <code>RemoveChildFromPeerGroupMsgFormat</code>.
     *          May be null if anything goes wrong.
     */
    public byte[] encodeCommandMessage()
    {
        try {
            if (groupName == null)
            {
               return null;
            }
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.write((byte) msgFormatId);
            // getBytes uses the platform default charset, and decoding uses new String with the
            // same default, so both ends must share that default.
            dos.write(groupName.getBytes());
            // The separator must follow the name directly because the decoder finds the name's end
            // by searching for this byte.
            dos.write('|');
            // The ID goes last as 4 big-endian bytes, read back with readInt after the separator.
            dos.writeInt(childUniqueId);
            return baos.toByteArray();
        } catch (IOException io_e) {
            io_e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This method is used to create a <code>
     * RemoveChildFromPeerGroupMsgFormat</code> object from a Message.
     *
     * @param  message  A <code>byte[]</code> or byte array representing
     *         a <code>RemoveChildFromPeerGroupMsgFormat</code> message.
     *
     * @return  A <code>RemoveChildFromPeerGroupMsgFormat</code> object
     *          may be null if anything goes wrong.
     *
     */
    public CommandMessageFormat decodeCommandMessage(byte[] message)
        throws InvalidMessageCodeException
    {
        try {
            // There is no minimum length check, so an empty array fails on message[0] and is
            // caught as a general exception, returning null.
            if (message == null) { 
                return null;
            }
            
            if (message[0] != (byte)msgFormatId) {
                throw new InvalidMessageCodeException
                    (" Invalid Message Code for RemoveChildFromPeerGroupMsgFormat: Received "+
                     "code " + message[0] + " Expected code " +msgFormatId);
            }
            
            int index = 0;
            // The scan starts at index 0, which holds the message ID, and stops at the first '|'
            // byte; a group name that itself contains '|' is cut short at that byte.
            while(message[index] != '|')
                index++;

            // The name spans bytes 1 to index-1; for "ab" the separator is at index 3, giving
            // offset 1 and length 2.
            setGroupName(new String(message,1,index-1)); // -1 to be
            // adjusted as message[0] contains MessageID.

            ByteArrayInputStream bais = new ByteArrayInputStream(message,index+1,message.length - index - 1);
            DataInputStream dis = new DataInputStream(bais);
            setChildUniqueId(dis.readInt());
            dis.close();
            bais.close();
            return this;

        } catch (IOException io_e) {
            io_e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}

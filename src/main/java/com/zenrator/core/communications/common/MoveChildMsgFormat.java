package com.zenrator.core.communications.common;

import com.zenrator.util.IpAddressByteArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * <code>MoveChildMsgFormat</code> carries the parameters of a new Parent:
 * its secure port, its IP address and its certificate chain.
 * 
 * 1 octet for the Message Identifier, 4 octets for the secure port number, 
 * 4 octets for the parent's IP address, followed by 
 * variable length bytes for the certificate chain.
 *
 */
public class MoveChildMsgFormat extends CommandMessageFormat 
    implements MessageParsingConstants
{
    protected int parentSecurePort;
    protected String parentIp = "";
    protected CertificateChainImpl parentCertificateChain = null;

    public MoveChildMsgFormat()
    {
        msgFormatId = 2;
        // The chain is created up front so the add methods and decoding can use it without a null
        // check.
        parentCertificateChain = new CertificateChainImpl();
    }

    /**
     * Sets the secure port number of the new Parent for an Elect Node Child.
     *
     * @param parentSecurePort Port Number for the socket connection,
     *                         so as to allow secure communication between
     *                         this Peer Group's child and its new parent.
     *
     */
    public void setParentSecurePort(int parentSecurePort)
    {
        this.parentSecurePort = parentSecurePort;
    }

    /**
     * Returns the secure parent port value.
     *
     * @return  An <code>int</code> value representing the secure parent port.
     */
    public int getParentSecurePort()
    {
        return parentSecurePort;
    }

    /**
     * Sets the IP address of the new Parent for an Elect Node Child.
     *
     * @param IPAddress      the parent's IP address as a dotted string;
     *                       null is stored as an empty String.
     *
     */
    public void setParentIP(String IPAddress) 
    {
        if (IPAddress == null)
        {
            parentIp = "";
            return;
        }
        parentIp = IPAddress;
    }

    /**
     * Sets the IP address of the new Parent for an Elect Node Child.
     *
     * @param parentIp      null is stored as an empty String.
     *
     */
    public void setParentIp(String parentIp) 
    {
        if (parentIp == null)
        {
            this.parentIp = "";
            return;
        }
        this.parentIp = parentIp;
    }

    /**
     * Returns the parent IP address of this <code>MoveChildMsgFormat</code>
     *
     * @return  A <code>String</code> representing Parent IP. May be
     *          an empty String.
     */
    public String getParentIP()
    {
        return parentIp;
    }

    /**
     * Returns the parent IP address of this <code>MoveChildMsgFormat</code>
     *
     * @return  A <code>String</code> representing Parent IP. May be
     *          an empty String.
     */
    public String getParentIp()
    {
        return parentIp;
    }

    /**
     * Adds a certificate to the chain.
     *
     * @param  in  Input stream from which the Certificate object is read.
     * @throws CertificateException if an error has occured while filling in
     *         the X509Certificate object
     */
    public void addCertificateToChain(InputStream in) 
        throws CertificateException
    {
        // A null stream is ignored, leaving the chain unchanged.
        if (in == null) {
            return;
        }
        parentCertificateChain.addCertificate(in);
    }

    /**
     * Adds a certificate to the chain.
     *
     * @param  x509cert  Certificate to be added to the chain.
     */
    public void addCertificateToChain(X509Certificate x509cert)
    {
        if (x509cert == null) {
            return;
        }
        parentCertificateChain.addCertificate(x509cert);
    }

    /**
     * @return an array containing all the X509Certificates of the chain
     */
    public X509Certificate[] getCertificateChain()
    {
        return parentCertificateChain.getCertificateChain();
    }

    /**
     * Returns the byte array representing this <code>MoveChildMsgFormat</code> 
     * object. 
     *
     * The return byte array will be of the format below - <br> 
     *
     * (1 byte for the message ID) <br>
     * (4 bytes for the secure port number) <br>
     * (4 bytes for the IP) <br> 
     * (rest of stream to hold certificate chain) <br> <br>
     *
     * @return  A <code>byte</code> array representing the encoded 
     *          <code>MoveChildMsgFormat</code>.
     *          May be null if anything goes wrong.
     */
    public byte[] encodeCommandMessage()
    {
        try { 
            // parentIp is never null through the setters and the chain is created in the
            // constructor, so this guard only catches direct field changes by subclasses.
            if (parentIp == null ||
                parentCertificateChain == null) { 
                return null;
            }
           
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Field order must match decodeCommandMessage exactly: ID byte, 4-byte big-endian
            // port, 4 IP bytes, then the encoded chain.
            dos.write((byte) msgFormatId);
            dos.writeInt(parentSecurePort);
            IpAddressByteArray ipAddrByteArray = new IpAddressByteArray();
            // The decoder always reads exactly 4 IP bytes, so this conversion must produce 4 bytes
            // for the layout to stay aligned.
            dos.write(ipAddrByteArray.toByteArray(parentIp));
            dos.write(parentCertificateChain.getEncoded());
        
            return baos.toByteArray();
        } catch (IOException io_e) {
            io_e.printStackTrace();
            return null;
        } catch (CertificateEncodingException cee_e) {
            cee_e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the input byte arrray into this MoveChildMsgFormat.
     * 
     * @param   message byte array to be converted into the data members of
     *          this MoveChildMsgFormat.
     * @return  reference to this MoveChildMsgFormat object or null if
     *          unsuccessful.
     */
    public CommandMessageFormat decodeCommandMessage(byte[] message)
        throws InvalidMessageCodeException
    {
        try {
            // The fixed header is 1 ID byte, 4 port bytes and 4 IP bytes, so 9 bytes; anything
            // shorter is rejected with null rather than an exception.
            final int INIT_LENGTH = 9;
            // msg type (1b) + secure port (4b) + ip(4b).
    
            if (message == null || message.length < INIT_LENGTH) { 
                return null;
            }
            
            // The ID is compared as a byte because it is written as one byte on encode, so only
            // the low 8 bits of msgFormatId take part.
            if (message[0] != (byte)msgFormatId) {
                throw new InvalidMessageCodeException
                    (" Invalid Message Code for MoveChildMsgFormat: Received "+
                     "code " + message[0] + " Expected code " +msgFormatId);
            }
            final int IP_OFFSET = 5;
            ByteArrayInputStream bais = new ByteArrayInputStream(message);
            DataInputStream dis = new DataInputStream(bais);
            // The port and IP are both taken from fixed offsets: the port through the stream after
            // skipping the ID byte, and the IP copied straight from message[5..8], so the stream
            // position past the port is never used.
            dis.skip(1); // read one byte for message Id.

            setParentSecurePort(dis.readInt());
    
            // get ip
            byte ipByte[] = new byte[4];
            System.arraycopy(message, IP_OFFSET, ipByte,0,4);
            IpAddressByteArray iab = new IpAddressByteArray(ipByte); 
            setParentIp(iab.getStringValue());

            // copy the trailing bytes into this one for decoding cert chain.
            byte tempByte[] = new byte[message.length - INIT_LENGTH]; 
            System.arraycopy(message,INIT_LENGTH,tempByte,0,message.length - INIT_LENGTH);
            if (parentCertificateChain.getDecoded(tempByte) == null) {
                return null;
            }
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

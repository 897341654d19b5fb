package com.zenrator.core.communications.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * <code>SignReplyMsgFormat</code> is the data structure used to reply to
 * the signing request of a Child.
 *
 * The message Reply will contain the Unique Identifier of the Child, and
 * its Certificate.
 */

public class SignReplyMsgFormat extends CommandMessageFormat 
    implements MessageParsingConstants
{

    protected int childUniqueId;
    protected X509Certificate certificateReply = null;

    public SignReplyMsgFormat()
    {
        msgFormatId = 8;
    }

    /**
     * Instantiates a <code>SignReplyMsgFormat</code> object represented by
     * an <code>int</code> Supernode's Child Unique Identifier and a Public
     * Key Certificate.
     *
     * @param  childUniqueId  a <code>int</code> representing a Supernode's
     *         Child Unique ID.
     * @param  certificateReply an <code>X509Certificate</code> to be used
     *         to verify the Identity of a Supernode's Child.
     * @throws NullPointerException If the certificate is null.
     */
    public SignReplyMsgFormat(int childUniqueId,
                              X509Certificate certificateReply)
    {
        msgFormatId = 8;
        // A null certificate is refused at construction, while setCertificateReply with null keeps
        // the current value.
        if (certificateReply == null) {
            throw new NullPointerException();
        }
        this.childUniqueId = childUniqueId;
        this.certificateReply = certificateReply;
    }

    /**
     * Sets the Unique Identifier of the Supernode's Child whose public key
     * Certificate is carried by this message Reply.
     *
     * @param  childUniqueId  an <code>int</code> representing a Supernode's
     *                        Child Unique ID.
     */
    public void setChildUniqueId(int childUniqueId) 
    {
            this.childUniqueId = childUniqueId;
    }

    /**
     * Returns this Supernode's Child Unique Identifier that is contained
     * in this <code>SignReplyMsgFormat</code>.
     *
     * @return  An <code>int</code> value representing that Child Node's
     *          Unique Identifier. 
     */
    public int getChildUniqueId()
    {
        return childUniqueId;
    }

    /**
     * Sets the Supernode's Child Node X509 Certificate object associated with
     * this <code>SignReplyMsgFormat</code> object. If the certificate is 
     * null, the current value is kept.
     *
     * @param   certificateReply  an <code>X509Certificate</code> object
     *          containing the certificate information of the Supernode's
     *          Child.
     */
    public void setCertificateReply(X509Certificate certificateReply)
    {
        if (certificateReply == null) 
        {
            return;
        }
        this.certificateReply = certificateReply; 
    }

    /**
     * Sets the Reply Certificate object associated with this Node.
     * @param  in  Input stream from which the X509 Certificate object
     *             is read
     * @throws CertificateException  if an error has occured while filling
     *         in the X509Certificate object
     */
    public void setCertificateReply(InputStream in) 
        throws CertificateException
    {
        // A null stream leaves the current certificate unchanged.
        if (in == null) {
            return;
        }
        CertificateFactory factory = null;
        // A new X.509 factory is obtained on every call; generateCertificate reads one certificate
        // from the stream.
        factory = CertificateFactory.getInstance("X.509");
        certificateReply = 
            (X509Certificate)factory.generateCertificate(in);
    }

    /**
     * Returns this Supernode's Child Node X509 Certificate that is 
     * contained in this <code>SignReplyMsgFormat</code> object.
     *
     * @return  An <code>X509Certificate</code> object containing the
     *          certificate information of the this Supernode's Child.
     */
    public X509Certificate getCertificateReply()
    {
        return certificateReply;
    }

    /**
     * Returns the byte array representing this <code>SignReplyMsgFormat</code>.
     *
     * The return byte array will be of the format below: <br>
     *
     * (1 byte for the message ID) <br>
     * (4 bytes for the Child's Unique Identifier) <br>
     * (rest of the message will be the Certificate). <br><br>
     *
     * @return  A <code>byte</code> array representing the encoded 
     *          <code>SignReplyMsgFormat</code>.
     *          May be null if anything goes wrong.
     */
    public byte[] encodeCommandMessage()
    {
        try { 
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.write((byte) msgFormatId);
            // The ID is written as 4 big-endian bytes right after the ID byte, matching readInt in
            // the decoder.
            dos.writeInt(childUniqueId);
            // There is no null check on certificateReply here; an object built with the
            // no-argument constructor and no certificate fails at this call and returns null.
            byte[] certificateReplyBytes = certificateReply.getEncoded();
            dos.write(certificateReplyBytes);
            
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
     * Decodes the input byte arrray into this SignReplyMsgFormat.
     * 
     * @param   message byte array to be converted into the data members of
     *          this SignReplyMsgFormat.
     * @return  reference to this SignReplyMsgFormat object or null if
     *          unsuccessful.
     */
    public CommandMessageFormat decodeCommandMessage(byte[] message)
        throws InvalidMessageCodeException
    {
        try { 
            // The header is 1 ID byte and 4 ID bytes; a 5-byte message passes this check but
            // leaves an empty certificate stream, which makes the certificate parse fail and
            // return null.
            final int INIT_LENGTH = 5;
            if (message == null || message.length < INIT_LENGTH) { 
                return null;
            }        

            ByteArrayInputStream bais = new ByteArrayInputStream(message);
            DataInputStream dis = new DataInputStream(bais);
            // The stream is created before the ID check, but that check throws
            // InvalidMessageCodeException to the caller rather than returning null.
            if (message[0] != (byte)msgFormatId) {
               throw new InvalidMessageCodeException
                    (" Invalid Message Code for SignReplyMsgFormat: Received "+
                     "code " + message[0] + " Expected code " +msgFormatId);        
            }
            dis.skipBytes(1);
            setChildUniqueId(dis.readInt());
            dis.close();
            bais.close();
            
            // The certificate is parsed from byte 5 to the end of the message, so no bytes may
            // follow it.
            ByteArrayInputStream certReplyStream = 
                new ByteArrayInputStream(message, INIT_LENGTH,
                                         message.length - INIT_LENGTH);
            // On a parse failure the child ID has already been set, so this object is partly
            // updated even though null is returned.
            setCertificateReply(certReplyStream);

            return this;
        } catch (IOException io_e) {
            io_e.printStackTrace();
            return null;
        } catch (CertificateException ce_e) {
            ce_e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null; 
        }
    }
}

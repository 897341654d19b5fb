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
 * <code>SignRequestMsgFormat</code> is the data structure used to request
 * the signing of the certificate of a Child.
 *
 * The message Request will contain the Unique Identifier of the Child, and
 * the Certificate to be signed.
 */

public class SignRequestMsgFormat extends CommandMessageFormat implements 
    MessageParsingConstants
{

    protected int childUniqueId;
    protected X509Certificate certificateRequest = null;

    public SignRequestMsgFormat()
    {
        msgFormatId = 7;
    }

    /**
     * Instantiates a <code>SignRequestMsgFormat</code> object represented by
     * an <code>int</code> Supernode's Child Unique Identifier and a Public
     * Key Certificate.
     *
     * @param  childUniqueId  a <code>int</code> representing a Supernode's
     *         Child Unique ID.
     * @param  certificateRequest an <code>X509Certificate</code> to be used
     *         to authenticate the Identity of an Elect Node Child.
     */
    public SignRequestMsgFormat(int childUniqueId,
        X509Certificate certificateRequest)
    {
        // A null certificate is refused at construction, while setCertificateRequest with null
        // keeps the current value.
        if (certificateRequest == null) {
            throw new NullPointerException();
        }
        msgFormatId = 7;
        this.childUniqueId = childUniqueId;
        this.certificateRequest = certificateRequest;
    }

    /**
     * Sets the Unique Identifier of the Child.
     *
     * @param  childUniqueId  an <code>int</code> representing a 
     *                        Supernode's Child Unique ID.
     */
    public void setChildUniqueId(int childUniqueId) 
    {
        this.childUniqueId = childUniqueId;
    }

    /**
     * Returns the Unique Identifier of the Supernode's Child.
     *
     * @return  an <code>int</code> representing the Child's Unique ID.
     */
    public int getChildUniqueId()
    {
        return childUniqueId;
    }

    /**
     * Sets the Supernode's Child Node X509 Certificate object associated with
     * this <code>SignRequestMsgFormat</code> object. If the certificate is 
     * null, the current value is kept.
     *
     * @param   certificateRequest  an <code>X509Certificate</code> object
     *          containing the certificate information of the Supernode's
     *          Child.
     */
    public void setCertificateRequest(X509Certificate certificateRequest)
    {
        if (certificateRequest == null) 
        {
            return;
        }
        this.certificateRequest = certificateRequest; 
    }

    /**
     * Sets the Request Certificate object associated with this Node.
     * @param  in  Input stream from which the X509 Certificate object
     *             is read
     * @throws CertificateException  if an error has occured while filling
     *         in the X509Certificate object
     */
    public void setCertificateRequest(InputStream in) 
        throws CertificateException
    {
        // A null stream leaves the current certificate unchanged.
        if (in == null) {
            return;
        }
        CertificateFactory factory = null;
        // generateCertificate reads a single certificate from the stream; the result is cast to
        // X509Certificate.
        factory = CertificateFactory.getInstance("X.509");
        certificateRequest = 
            (X509Certificate)factory.generateCertificate(in);
    }

    /**
     * Returns this <code>SignRequestMsgFormat</code> Child Node X509
     * Certificate object.
     *
     * @return  An <code>X509Certificate</code> object containing the
     *          certificate information of this Supernode's Child.
     */
    public X509Certificate getCertificateRequest()
    {
        return certificateRequest;
    }

    /**
     * Returns the byte array representing this <code>SignRequestMsgFormat
     * </code>.
     *
     * The return byte array will be of the format below: <br>
     *
     * (1 byte for the message ID) <br>
     * (4 bytes for the Unique Identifier of the Child Node requesting sign)<br> 
     * (rest of the message will be the X.509 Certificate). <br><br>
     *
     * @return  A <code>byte</code> array representing the encoded 
     *          <code>SignRequestMsgFormat</code>.
     *          May be null if anything goes wrong.
     */
    public byte[] encodeCommandMessage()
    {
        try { 
            // Without a certificate nothing is encoded, because the decoder needs certificate
            // bytes after the 5-byte header.
            if (certificateRequest == null) {
                return null;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The order must match decodeCommandMessage: ID byte, big-endian child ID, then the
            // DER certificate bytes from getEncoded.
            dos.write((byte) msgFormatId);
            dos.writeInt(childUniqueId);
            byte[] certificateRequestBytes = certificateRequest.getEncoded();
            dos.write(certificateRequestBytes);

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
     * Decodes the input byte arrray into this SignRequestMsgFormat.
     * 
     * @param   message byte array to be converted into the data members of
     *          this SignRequestMsgFormat.
     * @return  reference to this SignRequestMsgFormat object or null if
     *          unsuccessful.
     */
    public CommandMessageFormat decodeCommandMessage(byte[] message)
        throws InvalidMessageCodeException
    {
        try { 
            // 1 ID byte plus the 4-byte child ID; shorter input returns null, and the certificate
            // is expected in the bytes after these 5.
            final int INIT_LENGTH = 5;
            if (message == null || message.length < INIT_LENGTH) { 
                return null;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(message);
            DataInputStream dis = new DataInputStream(bais);
            // A wrong ID byte is thrown to the caller as InvalidMessageCodeException, unlike the
            // other failures, which return null.
            if (message[0] != (byte)msgFormatId) {
               throw new InvalidMessageCodeException
                    (" Invalid Message Code for SignRequestMsgFormat: Received "+
                     "code " + message[0] + " Expected code " +msgFormatId);        
            }
            dis.skipBytes(1);
            setChildUniqueId(dis.readInt());
            dis.close();
            bais.close();
            // The certificate is read from offset 5 through the end of the message; a message of
            // exactly 5 bytes gives an empty stream and a parse failure.
            ByteArrayInputStream certRequestStream = 
                new ByteArrayInputStream(message, INIT_LENGTH,message.length - INIT_LENGTH);
            // If parsing fails, the child ID set above remains even though the method returns
            // null.
            setCertificateRequest(certRequestStream);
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

/*
 * Builds and parses the reply to an add request, with format code 4. The message is one code byte,
 * the parent's unique id as a big-endian int, then one X.509 certificate in DER form filling the
 * rest of the message. Encoding returns null when no certificate is set. Decoding fills this
 * object and returns it, or returns null on short input or any failure.
 */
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

public class AddReplyMsgFormat extends CommandMessageFormat implements MessageParsingConstants
{
     
   protected int parentUniqueId;
   protected X509Certificate certificateReply = null;
   
   
   public AddReplyMsgFormat()
   {
      super();
      msgFormatId = 4;
   }
   
   /**
    * Rejects a null certificate up front with NullPointerException; the id may be any int.
    */
   public AddReplyMsgFormat( int parentUniqueId, X509Certificate certificateReply )
   {
      if ( certificateReply == null )
         throw new NullPointerException();
      
      msgFormatId = 4;
      this.parentUniqueId = parentUniqueId;
      this.certificateReply = certificateReply;
   }
   
   public void setParentUniqueId( int parentUniqueId )
   {
      this.parentUniqueId = parentUniqueId;
   }
   
   public int getParentUniqueId()
   {
      return parentUniqueId;
   }
      
   /**
    * Parses one certificate with an X.509 CertificateFactory and replaces the current one. A null
    * stream leaves it unchanged, and malformed bytes throw CertificateException.
    */
   public void setCertificateReply(InputStream in) throws CertificateException
   { 
      if (in == null )
         return;

      CertificateFactory factory = CertificateFactory.getInstance("X.509");      
      certificateReply = (X509Certificate)factory.generateCertificate (in);    
   }

   /**
    * A null argument is ignored, so once set the certificate cannot be cleared through the
    * setters.
    */
   public void setCertificateReply(X509Certificate certificateReply)
   {
      if (certificateReply == null)
         return;
      
      this.certificateReply = certificateReply;
   }
   
   public X509Certificate getCertificateReply()
   {
      return certificateReply;
   }
      
   
   @Override
   public byte[] encodeCommandMessage()
   {
      try
      {
         if (certificateReply == null)
            return null;

         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream (baos);
         
         dos.write((byte)msgFormatId);
         // These are the four bytes right after the code byte; decode's INIT_LENGTH of 5 counts
         // them plus the code.
         dos.writeInt(parentUniqueId);
         // The certificate has no length prefix and runs to the end of the message, so it must
         // stay the last field.
         dos.write(certificateReply.getEncoded());
                  
         return baos.toByteArray();
      }
      catch (IOException io_e)
      {
         io_e.printStackTrace();
         return null;
      }
      catch (CertificateEncodingException cee_e)
      {
         cee_e.printStackTrace();
         return null;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return null;
      }
   }
   
   @Override
   public CommandMessageFormat decodeCommandMessage (byte []message) throws InvalidMessageCodeException
   {
      try
      {
         // Code byte plus the four-byte id. Anything shorter returns null before the code is even
         // checked.
         int INIT_LENGTH = 5;
         
         if ( message == null || message.length < INIT_LENGTH)
            return null;

         
         if (message[0] != (byte)msgFormatId )
               throw new InvalidMessageCodeException(" Invalid Message Code for AddReplyMsgFormat: Received code " + message[0] + " Expected code " + msgFormatId);
         
         ByteArrayInputStream bais = new ByteArrayInputStream (message);
         DataInputStream dis = new DataInputStream (bais);

         // Skips the code byte already checked above.
         dis.skipBytes(1);
         setParentUniqueId (dis.readInt());

         dis.close();
         bais.close();
         
         // Everything from byte 5 on goes to the certificate factory. For example, a 900-byte
         // message hands it bytes 5 to 899, 895 in all.
         ByteArrayInputStream certReplyStream = new ByteArrayInputStream (message, INIT_LENGTH, message.length -INIT_LENGTH);
         // A bad certificate ends in the CertificateException catch after the id has already been
         // stored on this object.
         setCertificateReply(certReplyStream);
         
         return this;
      }
      catch (IOException io_e)
      {
         io_e.printStackTrace();
         return null;
      }
      catch (CertificateException ce_e)
      {
         ce_e.printStackTrace();
         return null;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return null;
      }
   }
}

/*
 * Builds and parses the request to add a child, with format code 3. The message is one code byte,
 * the child's unique id as a big-endian int, the child's name ended by '|', then one X.509
 * certificate in DER form running to the end. Decoding fills this object and returns it. It
 * returns null, printing the stack trace, on short input, a missing separator or a bad
 * certificate.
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

public class AddRequestMsgFormat extends CommandMessageFormat implements MessageParsingConstants
{
     
   protected int childUniqueId;
   protected String childName = "";
   protected X509Certificate certificateRequest = null;
   
   
   public AddRequestMsgFormat()
   {
      super();
      msgFormatId = 3;
   }
   
   /**
    * Requires a name and a certificate and throws NullPointerException without either; the id may
    * be any int.
    */
   public AddRequestMsgFormat( int childUniqueId, String childName, X509Certificate certificateRequest )
   {
      if (childName == null || certificateRequest == null)
         throw new NullPointerException();
      
      msgFormatId = 3;
      this.childName = childName;
      this.childUniqueId = childUniqueId;
      this.certificateRequest = certificateRequest;
   }
   
   public void setChildUniqueId (int childUniqueId)
   {
      this.childUniqueId      = childUniqueId;
   }
   
   public int getChildUniqueId()
   {
      return childUniqueId;
   }
   
   /**
    * Null becomes the empty string, so encode can always call getBytes on the name.
    */
   public void setChildName( String childName)
   {
      if (childName == null)
         this.childName = "";
      else
         this.childName = childName;
   }
 
   public String getChildName()
   {
      return childName;
   }
   
   /**
    * A null stream leaves the certificate unchanged. Otherwise one certificate parsed by an X.509
    * CertificateFactory replaces it, and malformed bytes throw CertificateException.
    */
   public void setCertificateRequest(InputStream in) throws CertificateException
   { 
      if (in == null )
         return;

      CertificateFactory factory = CertificateFactory.getInstance("X.509");      
      certificateRequest = (X509Certificate)factory.generateCertificate (in);
   }
   
   public void setCertificateRequest(X509Certificate certificateRequest)
   {
      if (certificateRequest == null)
         return;
      
      this.certificateRequest = certificateRequest;
   }
   
   public X509Certificate getCertificateRequest()
   {
      return certificateRequest;
   }
      
   
   @Override
   public byte[] encodeCommandMessage()
   {
      try
      {
         if (certificateRequest == null)
            return null;

         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream (baos);
         
         dos.write((byte)msgFormatId);
         dos.writeInt(childUniqueId);
         // Name bytes use the platform default charset and end at '|'. The name must not contain
         // '|', because decode stops at the first one.
         dos.write(childName.getBytes());
         dos.write('|');
 
         // The certificate has no length prefix, so it must remain the last field.
         dos.write(certificateRequest.getEncoded());
                  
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
         // Code byte plus the four-byte id; shorter input returns null.
         int INIT_LENGTH = 5;
         
         if ( message == null || message.length < INIT_LENGTH)
            return null;

         
         if (message[0] != (byte)msgFormatId )
               throw new InvalidMessageCodeException(" Invalid Message Code for AddRequestMsgFormat: Received code " + message[0] + " Expected code " + msgFormatId);
         
         // Limits this stream to bytes 1 to 4 so readInt takes only the id.
         ByteArrayInputStream bais = new ByteArrayInputStream (message, 1, (INIT_LENGTH - 1));
         DataInputStream dis = new DataInputStream (bais);

         setChildUniqueId (dis.readInt());
         
         int index = INIT_LENGTH;
         
         // Scans from byte 5 for the first '|'. With none, the index runs past the end and the
         // general catch returns null.
         while (message[index] != '|')
         {
            index++;
         }
         
         setChildName(new String (message, INIT_LENGTH, (index - INIT_LENGTH)));
         
         // ByteArrayInputStream caps offset plus length at the array's end, so this stream covers
         // exactly the bytes after '|'. For name "ab" the '|' is at 7, and the certificate is read
         // from byte 8 to the end.
         bais = new ByteArrayInputStream (message, index + 1, (message.length - (index - INIT_LENGTH) - 1));
         
         // A CertificateException here returns null after the id and name have already been stored
         // on this object.
         setCertificateRequest(bais);
         
         dis.close();
         bais.close();
         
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

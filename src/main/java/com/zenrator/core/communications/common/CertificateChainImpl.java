/*
 * Keeps an ordered list of X.509 certificates and converts it to bytes and back. The encoding is
 * one count byte, then for each certificate a two-byte big-endian length and its DER bytes. The
 * list is wrapped with Collections.synchronizedList, so each single add or get is synchronized,
 * but the copy and encode loops read size and elements in separate calls. getDecoded appends
 * parsed certificates to the current list and returns an array copy of the whole list.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CertificateChainImpl implements MessageParsingConstants
{
   protected List certificateChain;
   
   public CertificateChainImpl()
   {
      certificateChain = Collections.synchronizedList(new ArrayList());
   }
   
   public void addCertificate(InputStream in) throws CertificateException
   { 
      CertificateFactory factory = CertificateFactory.getInstance("X.509");      
      X509Certificate x509cert = (X509Certificate)factory.generateCertificate (in);
    
      certificateChain.add(x509cert);
   }
   
   public void addCertificate( X509Certificate x509cert)
   {
      if ( x509cert == null )
         return;
      
      certificateChain.add(x509cert);
   }

   /**
    * Returns null for a negative index or one above size; other out-of-range indexes surface from
    * the list's get as IndexOutOfBoundsException.
    */
   public X509Certificate getCertificate(int index) throws IndexOutOfBoundsException
   {
      if ( (index < 0) || (index > (certificateChain.size()))  )
         return null;
      
      return (X509Certificate)(certificateChain.get(index));
   }
   
   
   /**
    * Copies the list into a new array in list order, so later changes to the array do not touch
    * the chain.
    */
   public X509Certificate[] getCertificateChain()
   {
      X509Certificate []x509cert =  new X509Certificate[certificateChain.size()];
      
      for (int i = 0; i < certificateChain.size(); i++)
         x509cert[i] = getCertificate(i);
      
      return (x509cert);
   }
   
   public byte[] getEncoded() throws IOException, CertificateEncodingException
   {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos =new DataOutputStream(baos);
      
      // Decode reads the count as a signed byte and each length with readShort. A round trip
      // therefore needs at most 127 certificates, each encoding under 32768 bytes. Two
      // certificates of 800 and 900 bytes encode as 1 + 2 + 800 + 2 + 900 = 1705 bytes.
      dos.write((byte)certificateChain.size());
      for (int i = 0; i < certificateChain.size(); i++)
      {
         byte []tempBytes = getCertificate(i).getEncoded();
         dos.writeShort(tempBytes.length);
         dos.write(tempBytes);
      }
      
      return baos.toByteArray();
   }   
   
   public X509Certificate[] getDecoded(byte []message) throws CertificateException 
   {
      try
      {
         if (message == null)
            return null;
         
         int numOfCertificates = 0;
         int index = 1;
         ByteArrayInputStream bais = new ByteArrayInputStream (message);
         DataInputStream dis = new DataInputStream (bais);

         // Reads the count as a signed Java byte, so a count byte above 127 gives a negative
         // number and the loop does not run.
         numOfCertificates = message[0];
         
         dis.skip(1);
         
         for (int i = 0; i < numOfCertificates; i++)
         {
            // dis and index advance together: dis reads each length and skips the body, while
            // index tracks the same offset to slice the certificate out of message. With an
            // 800-byte first certificate, index goes from 1 to 3, the slice covers bytes 3 to 802,
            // and the next length is read at 803.
            int certificateLength = dis.readShort();
            dis.skip(certificateLength);
            index = index + 2;
            ByteArrayInputStream tempStream = new ByteArrayInputStream (message, index, certificateLength);
            index = index + certificateLength;
            addCertificate (tempStream);
         }
         
         return getCertificateChain();
      }
      catch (IOException io_e)
      {
         io_e.printStackTrace();
         return null;
      }
      catch (CertificateException ce)
      {
         // Certificate parse failures propagate to the caller, while other failures print and
         // return null. Certificates parsed before the failure stay in the list.
         throw ce;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return null;
      }
   }
}

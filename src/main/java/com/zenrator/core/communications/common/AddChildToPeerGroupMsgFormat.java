/*
 * Builds and parses the binary message with format code 10 that adds a child to a named peer
 * group. The message is one code byte, the group name ended by '|', the child's id and port as
 * big-endian ints, the child's IP address, then the child's certificate chain as
 * CertificateChainImpl encodes it. Setters turn null strings into empty ones. Decoding fills this
 * same object and returns it, or returns null after printing the stack trace on a parse or
 * certificate failure.
 */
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



public class AddChildToPeerGroupMsgFormat extends CommandMessageFormat implements MessageParsingConstants
{
     
   protected String groupName            = "";
   protected int childUniqueId;
   protected int childPort;
   protected String childIp         = "";
   protected CertificateChainImpl childCertificateChain       = null;
   
   
   public AddChildToPeerGroupMsgFormat()
   {
      super();
      // This code byte opens each encoded message of this type and is the only field decode checks
      // before parsing.
      msgFormatId = 10;
      // The chain starts empty and gathers certificates from the add methods or from decoding.
      childCertificateChain = new CertificateChainImpl();
   }
   
 
   public void setGroupName( String groupName)
   {
      if (groupName == null)
         this.groupName = "";
      else
         this.groupName = groupName;
   }
 
   public String getGroupName()
   {
      return groupName;
   }
 
   
   public void setChildUniqueId (int childUniqueId)
   {
      this.childUniqueId      = childUniqueId;
   }
   
   public int getChildUniqueId()
   {
      return childUniqueId;
   }
   
   public void setChildPort(int portId)
   {
      this.childPort          = portId;
   }
   
   public int getChildPort()
   {
      return childPort;
   }
   
   /**
    * Both spellings of the IP setter write the one childIp field and apply the same null-to-empty
    * rule.
    */
   public void setChildIP(String childIp)
   {
      if (childIp == null)
         this.childIp = "";
      else
         this.childIp            = childIp;
   }
   
   public void setChildIp(String childIp)
   {
      if (childIp == null)
         this.childIp = "";
      else
         this.childIp            = childIp;
   }
   
   public String getChildIP()
   {
      return (childIp);
   }
   
   public String getChildIp()
   {
      return (childIp);
   }
      
   /**
    * A null stream is ignored. Otherwise one X.509 certificate is parsed from the stream and
    * appended, and a parse failure propagates as CertificateException.
    */
   public void addCertificateToChain(InputStream in) throws CertificateException
   { 
      if (in == null )
         return;

      childCertificateChain.addCertificate (in );
   }
   
   public void addCertificateToChain( X509Certificate x509cert)
   {
      if ( x509cert == null )
         return;
      
      childCertificateChain.addCertificate (x509cert);
   }
   
   public X509Certificate[] getCertificateChain()
   {
      return childCertificateChain.getCertificateChain();
   }
      
   
   @Override
   public byte[] encodeCommandMessage()
   {
      try
      {
         if (childIp == null || childCertificateChain == null)
            return null;
   
         
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream (baos);
         
         dos.write((byte)msgFormatId);
         
         // The name is encoded with the platform default charset and ended only by '|'. It must
         // not contain '|', because decode takes the first one as the end of the name.
         dos.write(groupName.getBytes());
         dos.write('|');
         dos.writeInt(childUniqueId);
         dos.writeInt(childPort);
               
         IpAddressByteArray iab = new IpAddressByteArray();
         // Decode reads exactly four address bytes here, so this array must be four bytes long for
         // the chain to start where decode expects it.
         dos.write(iab.toByteArray(childIp));
         dos.write(childCertificateChain.getEncoded());
                  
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
         if (message == null)
            return null;
         
         if (message[0] != (byte)msgFormatId )
               throw new InvalidMessageCodeException(" Invalid Message Code for AddChildToPeerGroupMsgFormat: Received code " + message[0] + " Expected code " + msgFormatId);
      
         int index = 0;
         // These are offsets past the '|' at index: id at +1, port at +5, IP at +9 and the
         // certificate chain at +13. For group name "g1" the '|' is at index 3, so the IP is read
         // from bytes 12 to 15 and the chain from byte 16.
         int IP_OFFSET = 9;
         int INIT_LENGTH = 13;
         
         // Scans from the code byte for the first '|'. A message without one runs past the end,
         // and the general catch returns null.
         while (message[index] != '|')
         {
            index++;
         }
         
         // Uses the platform default charset, matching the encoder's getBytes, and excludes both
         // the code byte and the '|'.
         setGroupName(new String (message, 1, index-1));
         
         ByteArrayInputStream bais = new ByteArrayInputStream (message);
         DataInputStream dis = new DataInputStream (bais);
         
         // Moves the stream past the code byte, the name and the '|' so the two readInt calls take
         // the id and the port.
         dis.skip(index+1);
         setChildUniqueId (dis.readInt());
         setChildPort (dis.readInt());

         byte []ipByte =  new byte[4];
         
         System.arraycopy(message, index + IP_OFFSET, ipByte, 0, 4);
         IpAddressByteArray iab = new IpAddressByteArray (ipByte);
         
         setChildIp ( iab.getStringValue());
         
         index = index + INIT_LENGTH;
         byte []tempByte = new byte[message.length - index];
                  
         System.arraycopy(message, index, tempByte, 0, tempByte.length);
         // Decoded certificates are appended to whatever chain this object already holds.
         if (childCertificateChain.getDecoded(tempByte) == null)
            return null;
         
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

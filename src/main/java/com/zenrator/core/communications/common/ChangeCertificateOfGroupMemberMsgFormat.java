package com.zenrator.core.communications.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class ChangeCertificateOfGroupMemberMsgFormat extends CommandMessageFormat
	implements MessageParsingConstants {

	/**
	 * This the name of the group/node this message refers to.
	 */
	protected java.lang.String groupName = "";
	/**
	 * this represents a unique private group identifier 
	 */
	protected int childUniqueId;

	protected CertificateChainImpl childCertificateChain = null;
	
	public ChangeCertificateOfGroupMemberMsgFormat() {
		super();
		// The identifier 12 is written as the first byte when encoding and must match the first
		// byte when decoding.
		super.msgFormatId = 12;
		childCertificateChain = new CertificateChainImpl();
	}
	
	public void setGroupName(java.lang.String groupName) {
		if (groupName == null) {
			// Null is stored as an empty string, so encoding never sees a null name.
			this.groupName = "";
		} else {
			this.groupName = groupName;
		}
	}
	
	public java.lang.String getGroupName() {
		return groupName;
	}
	public void setChildUniqueId(int childUniqueId) {
		this.childUniqueId = childUniqueId;
	}
	public int getChildUniqueId() {
		return this.childUniqueId;
	}
	
	public void addCertificateToChain(InputStream in) throws CertificateException {
		if (in == null) {
			return;
		}
		
		childCertificateChain.addCertificate(in);
	}
	public void addCertificateToChain(X509Certificate x509cert) {
		if (x509cert == null) {
			return;
		}
		
		childCertificateChain.addCertificate(x509cert);
	}
	
	/**
	 * This method returns the X509 certificates that have been set on this message.
	 * @return array of X509 certificates representing the certificate chain
	 */
	public java.security.cert.X509Certificate[] getCertificateChain() {
		return childCertificateChain.getCertificateChain();
	}
	
	
	@Override
	public byte[] encodeCommandMessage() {
		try {
			
			if (childCertificateChain == null || 
					groupName == null) {
				return null;
			} 		
			
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			java.io.DataOutputStream dos = new java.io.DataOutputStream(baos);
			dos.write((byte)super.msgFormatId);
			// The platform default charset is used here and also when decoding, so both ends must
			// share it.
			dos.write(groupName.getBytes());
			//write a separator for parsing
			dos.write('|');
			// Layout: identifier, name, '|', 4-byte big-endian id, chain. For the name "ab":
			// 1+2+1+4 = 8 bytes come before the chain.
			dos.writeInt(childUniqueId);
			dos.write(childCertificateChain.getEncoded());
			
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

	@Override
	public CommandMessageFormat decodeCommandMessage(byte[] message) throws InvalidMessageCodeException {
		try {
		
			if (message == null) {
				return null;
			} else if (message[0] != (byte)super.msgFormatId) {
				//This is not the command we are looking for
				throw new InvalidMessageCodeException(" Invalid Message Code for ChangeCertificateOfGroupMemberMsgFormat:" +  
						" Received code " + message[0] +
						" Expected code " + super.msgFormatId);
			}
			
			int index = 0;
			// This finds the first separator; if there is none, the index runs past the end and
			// the catch returns null.
			while (message[index] != '|') {
				++(index);
			}
			//the first byte is the message identifier. It should be ignored
			this.setGroupName(new java.lang.String(message, 1, index - 1));
			
			java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(message);
			java.io.DataInputStream dis = new java.io.DataInputStream(bais);
			// Skipping index + 1 bytes places the stream just after the separator, at the start of
			// the id.
			dis.skip(index + 1);
			this.setChildUniqueId(dis.readInt());
			//keep track of the next index where we have not looked in the message
			index += 5;
			
			
			byte tempByte[] = new byte[message.length - index];
			System.arraycopy(message, index, tempByte, 0, message.length - index);
			if (childCertificateChain.getDecoded(tempByte) == null) {
				return null;
			}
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

package com.zenrator.core.communications.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * This class specifies the format for a command message containing the certificate chain 
 * of a parent group.
 *
 */
public class ChangeCertificateMsgFormat extends CommandMessageFormat implements MessageParsingConstants {

	/**
	 * This is the X509 certificate chain carried by this message
	 */
	CertificateChainImpl parentCertificateChain = null;
	
	public ChangeCertificateMsgFormat() {
		super();
		// The identifier 6 is written as the first byte when encoding and must match the first
		// byte when decoding.
		super.msgFormatId = 6;
		parentCertificateChain = new CertificateChainImpl();
	}
	
	public void addCertificateToChain(InputStream in) throws CertificateException {
		if (in == null) {
			return;
		}
		
		// A null stream is ignored, so the chain is left unchanged.
		parentCertificateChain.addCertificate(in);
	}
	public void addCertificateToChain(X509Certificate x509cert) {
		if (x509cert == null) {
			return;
		}
		
		parentCertificateChain.addCertificate(x509cert);
	}
	
	/**
	 * This method returns the X509 certificates that have been set on this message.
	 * @return array of X509 certificates representing the certificate chain
	 */
	public java.security.cert.X509Certificate[] getCertificateChain() {
		return parentCertificateChain.getCertificateChain();
	}
	
	
	@Override
	public byte[] encodeCommandMessage() {
		try {
			
			// The chain is created in the constructor, so this only returns null if the field has
			// been cleared later.
			if (parentCertificateChain == null) {
				return null;
			} 		
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Layout: one identifier byte followed by the encoded chain, with no length field.
			baos.write((byte)super.msgFormatId);
			baos.write(parentCertificateChain.getEncoded());
			
			return baos.toByteArray();
			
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

	@Override
	public CommandMessageFormat decodeCommandMessage(byte[] message) throws InvalidMessageCodeException {
		try {
		
			// An empty array is not checked here; reading its first byte throws, and the catch
			// below turns that into null.
			if (message == null) {
				return null;
			} else if (message[0] != (byte)super.msgFormatId) {
				//This is not the command we are looking for
				throw new InvalidMessageCodeException(" Invalid Message Code for ChangeCertifcateMsgFormat:" +  
						" Received code " + message[0] +
						" Expected code " + super.msgFormatId);
			}
			
			// Everything after the identifier byte is the encoded chain, so a one-byte message
			// gives an empty array.
			byte tempByte[] = new byte[message.length - 1];
			//the first byte is the command identifier and should be ignored
			System.arraycopy(message, 1, tempByte, 0, message.length - 1);
			// The decoded certificates go into this object's own chain, and it is returned instead
			// of a new instance.
			if (parentCertificateChain.getDecoded(tempByte) == null) {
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

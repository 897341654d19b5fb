/*
 * Builds and parses the install reply a parent sends a child: the parent's id and secure port, the
 * id given to the child, and a certificate chain. Setters fill the fields before
 * encodeCommandMessage turns them into bytes. decodeCommandMessage fills the same fields and the
 * chain from bytes and returns this object. Both methods report any failure by printing the stack
 * trace and returning null.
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
import java.security.cert.X509Certificate;

/**
 * Msg format for the Install Reply message between two nodes (parent and child)
 */
public class InstallReplyMsgFormat extends CommandMessageFormat
													 implements MessageParsingConstants
{

	/**
	 * Stays -1 until setChildUniqueId is called, so an unset id is written as four 0xFF bytes.
	 */
	protected int _childUniqueId = -1;

	protected int parentUniqueId;
	protected int parentSecurePort;

	/**
	 * Filled by addCertificateToChain before encoding, or by getDecoded while decoding.
	 */
	protected CertificateChainImpl newCertificateChain = null;

		public InstallReplyMsgFormat()
		{
				msgFormatId = 1;
				newCertificateChain = new CertificateChainImpl();

		}

		public void setChildUniqueId(int childUniqueId)
		{
			_childUniqueId = childUniqueId;
		}

		public int getChildUniqueId()
		{
			return _childUniqueId;
		}


		public void setParentUniqueId (int uniqueId)
		{
				parentUniqueId = uniqueId;
		}

		public int getParentUniqueId ()
		{
				return parentUniqueId;
		}

		public void setParentSecurePort (int port)
		{
				parentSecurePort = port;
		}

		public int getParentSecurePort ()
		{
				return parentSecurePort;
		}

		/**
		 * A null stream is ignored. Otherwise the stream is handed to the chain to append a
		 * certificate, and any CertificateException passes to the caller.
		 */
		public void addCertificateToChain (InputStream in)
						throws java.security.cert.CertificateException
		{
				if (in == null)
					return;

				newCertificateChain.addCertificate (in);
		}

		public void addCertificateToChain (X509Certificate x509cert)
		{
				if (x509cert == null)
					return;



				newCertificateChain.addCertificate (x509cert);
		}

		public X509Certificate[] getCertificateChain()
		{
				return newCertificateChain.getCertificateChain();
		}

		/**
		 * Layout is code byte 1, then parentUniqueId (4 bytes), then parentSecurePort (4 bytes),
		 * then the child id (4 bytes), then the encoded chain. Any failure returns null.
		 */
		public byte[] encodeCommandMessage()
		{
				try
				{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream (baos);

						// Example: parent id 7, port 443 and child id 9 give 01 00000007 000001BB
						// 00000009, followed by the chain's encoded bytes.
						dos.write ((byte)msgFormatId);
				dos.writeInt (parentUniqueId);
				dos.writeInt (parentSecurePort);
						dos.writeInt ( _childUniqueId );
						dos.write (newCertificateChain.getEncoded ());

						return baos.toByteArray ();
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


		public CommandMessageFormat decodeCommandMessage (byte message[])
						throws InvalidMessageCodeException
		{

						// 13 bytes: the code byte plus three 4-byte ints; anything shorter decodes
						// to null.
						final int INIT_LENGTH = 4 + 4 + 4 + 1;
				try
				{
						if (message == null || message.length < INIT_LENGTH)
								return null;

						// InvalidMessageCodeException is an IOException, so the catch below turns
						// a wrong code into a printed trace and a null return instead of letting
						// it reach the caller.
						if (message[0] != (byte)msgFormatId)
								throw new InvalidMessageCodeException (
								" Invalid Message Code for InstallReplyMsgFormat: " +
								"Received code " + message[0] + " Expected code " +
								msgFormatId);



						ByteArrayInputStream bais = new ByteArrayInputStream (message);
						DataInputStream dis = new DataInputStream (bais);

						// Skips the code byte checked above, so the three ints are read from
						// offsets 1, 5 and 9.
						dis.skip (1);

						setParentUniqueId (dis.readInt ());
						setParentSecurePort (dis.readInt ());
			setChildUniqueId( dis.readInt() );


				// Everything after the 13th byte goes to the chain decoder; a null result from it
				// makes the whole decode null.
				byte tempByte[] = new byte [message.length - INIT_LENGTH];
				System.arraycopy (message, INIT_LENGTH, tempByte, 0, message.length - INIT_LENGTH);

			if (newCertificateChain.getDecoded (tempByte) == null)
				return null;

					return this;
				}
				catch (IOException io_e)
				{
			io_e.printStackTrace();
						return null;
				}
				catch (java.security.cert.CertificateException ce_e)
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

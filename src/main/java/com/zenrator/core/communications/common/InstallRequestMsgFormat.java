/*
 * Builds and parses the install request a child sends its parent: the child's id, its name and an
 * X.509 certificate. The fields are set by a constructor or setters. encodeCommandMessage writes
 * code byte 0, a 4-byte id, the name bytes, a '|' byte and the encoded certificate, and
 * decodeCommandMessage reads that layout back into this object. Failures on either side print a
 * stack trace and return null.
 */
package com.zenrator.core.communications.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class InstallRequestMsgFormat extends CommandMessageFormat
													 implements MessageParsingConstants
{

		protected int childUniqueId = 0;
		protected String childName = "";
	protected X509Certificate certificateRequest = null;

		public InstallRequestMsgFormat()
		{
				msgFormatId = 0;
		}

		/**
		 * Both arguments are required; if either is null, NullPointerException is thrown before
		 * any field is set.
		 */
		public InstallRequestMsgFormat (String childName,
																		X509Certificate certificateRequest)
		{
				if (childName == null || certificateRequest == null)
						throw new NullPointerException ();

				msgFormatId = 0;
			this.childName = childName;
			this.certificateRequest = certificateRequest;
		}

		public void setChildUniqueId (int uniqueId)
		{
				childUniqueId = uniqueId;
		}

		public int getChildUniqueId ()
		{
				return childUniqueId;
		}

		public void setChildName (String childName)
		{
			if (childName == null)
				this.childName = "";
			else
				this.childName = childName;
		}

		public String getChildName ()
		{
				return childName;
		}

		public void setCertificateRequest (X509Certificate x509cert)
		{
				if (x509cert == null)
					certificateRequest = null;

				certificateRequest = x509cert;

		}

		/**
		 * A null stream leaves the current certificate unchanged. Otherwise one X.509 certificate
		 * is parsed from the stream and replaces it.
		 */
		public void setCertificateRequest (InputStream in)
						throws CertificateException
		{
				if (in == null)
					return;

				CertificateFactory factory = CertificateFactory.getInstance("X.509");
				certificateRequest = (X509Certificate)factory.generateCertificate (in);

		}

		public X509Certificate getCertificateRequest ()
		{
				return certificateRequest;
		}


		public byte[] encodeCommandMessage()
		{
				try
				{
						// With no certificate set, no message is built and null is returned.
						if (certificateRequest == null)
								return null;

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream (baos);


						dos.write ((byte)msgFormatId);
					dos.writeInt (childUniqueId);
					// The name is written in the platform default charset, which is also what the
					// decoder uses. It must not contain the '|' byte (0x7C), because the decoder
					// ends the name at the first one.
					dos.write (childName.getBytes());
					dos.write (0x7C);
					dos.write (certificateRequest.getEncoded ());

						return baos.toByteArray ();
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


		public CommandMessageFormat decodeCommandMessage (byte message[])
						throws InvalidMessageCodeException
		{

			final int INIT_LENGTH = 4 + 1;
				try
				{
						if (message == null || message.length < INIT_LENGTH)
							return null;


						// A wrong code byte is an IOException too, so it is caught below and comes
						// back as null.
						if (message[0] != (byte)msgFormatId)
								throw new InvalidMessageCodeException (
								" Invalid Message Code for InstallRequestMsgFormat: " +
								"Received code " + message[0] + " Expected code " +
								msgFormatId);


						ByteArrayInputStream bais = new ByteArrayInputStream (message,
							1, 4);
				DataInputStream dis = new DataInputStream (bais);

				setChildUniqueId ( dis.readInt( ) );

						dis.close ();

				int index;
				// Example: id 7 and name "ab" give 00 00000007 61 62 7C and then the certificate.
				// The scan stops at index 7, so the name is bytes 5 and 6 and the certificate
				// starts at index 8. With no '|' the scan runs off the array, and that exception
				// is caught and returns null.
				for (index = 5; message[index] != 0x7C; index++);

					setChildName (new String (message, 5,  index - 5));

					bais = new ByteArrayInputStream (message, index + 1,
					message.length - (index - 5) - 1);

					setCertificateRequest (bais);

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

			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}

		}
}

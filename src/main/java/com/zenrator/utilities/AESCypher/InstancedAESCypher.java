package com.zenrator.utilities.AESCypher;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC cipher wrapper that keeps one encrypting and one decrypting Cipher instance.
 */
public class InstancedAESCypher implements CvsVersionInterface
{
	public static final CvsInfo VERSION = new CvsInfo("$Id: InstancedAESCypher.java 23861 2011-03-11 01:23:07Z jdoe $");
	public static String MODULE="InstancedAESCypher";
	
	///----------------------------- Cipher values ----------------------------------------
	private static final String DEFAULT_ENCRYPTION_ALGORITHM = "AES";
	/**
	 * CBC with PKCS5 padding always yields whole 16-byte blocks and adds a full padding block to
	 * aligned input. For example, 32 bytes of input encrypt to 48.
	 */
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static final int DEFAULT_AES_KEY_256_LOWER = 5213;
	private static final int DEFAULT_AES_KEY_256_UPPER = 7319;
	private static final int DEFAULT_AES_KEY_128 = 2405;
	private static final int DEFAULT_BLOCK_CIPHER_INITIAL_VECTOR_LOWER = 8021;
	private static final int DEFAULT_BLOCK_CIPHER_INITIAL_VECTOR_UPPER = 9425;
	/**
	 * Both ciphers use this key and are initialized once. Each doFinal resets a cipher to its
	 * initialized state, so every call starts from the same IV, which lets the separate decrypt
	 * cipher undo the encrypt cipher.
	 */
	private final SecretKeySpec skeySpec;
	private final Cipher cipherForEncrypt;
	private final Cipher cipherForDecrypt;
	
	@Override
	public String module() { return MODULE; }
	@Override
	public CvsInfo version() { return VERSION; }

	public InstancedAESCypher() throws Exception
	{
		this(DEFAULT_AES_KEY_128,DEFAULT_ENCRYPTION_ALGORITHM);
	}
	
	public InstancedAESCypher(int key, String encryptionAlgorithm) throws Exception
	{
		// Uses the first 16 bytes of what KeyFactory.retrieve returns, giving an AES-128 key. A
		// shorter array makes SecretKeySpec throw.
		skeySpec = new SecretKeySpec(KeyFactory.retrieve(DEFAULT_AES_KEY_128), 0, 16, DEFAULT_ENCRYPTION_ALGORITHM);
		cipherForEncrypt = createCipher(Cipher.ENCRYPT_MODE,DEFAULT_BLOCK_CIPHER_INITIAL_VECTOR_LOWER);
		cipherForDecrypt = createCipher(Cipher.DECRYPT_MODE,DEFAULT_BLOCK_CIPHER_INITIAL_VECTOR_LOWER);
	}
	
	/**
	 * For AES/CBC, init throws unless the IV is exactly 16 bytes. The failure is logged and
	 * rethrown, so construction fails.
	 */
	private Cipher createCipher(int mode, int blockCipherInitialVector) throws Exception {
		try
		{
			IvParameterSpec ivs=new IvParameterSpec(KeyFactory.retrieve(blockCipherInitialVector));
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, skeySpec, ivs);
			return cipher;
		}catch(Exception e){ Log.err(this, "Cipher create/init failure: ", e); throw e; }
	}
	

	public boolean isCryptionOutOfSync() { return !KeyFactory.SYNCHRONIZED; }

	///------------------------------------------------------------------------------------

	protected int encryptStream( InputStream is, OutputStream os, int dataLength )
	{
		// Reads exactly dataLength bytes up front. If the stream ends early, the rest of the
		// buffer stays zero and is encrypted too. A null result from cipherEncrypt fails in the
		// try block and returns 0.
		int written = 0;
		if( is != null && os != null )
		{
			try
			{
				ByteBuffer out = null;
				// Using input stream get length and data
				int totalLength = dataLength;
				byte[] data = new byte[totalLength];
				is.readNBytes(data, 0, dataLength);
				// Encrypt
				out = cipherEncrypt( ByteBuffer.wrap(data) );
				os.write(out.array());
				written += out.array().length;
			} catch( Exception e ) { Log.err(this, "Failed encrypt: ", e.getMessage()); }
		}
		return written;
	}

	protected int decryptStream( InputStream is, OutputStream os, int length )
	{
		// Expects length to be whole ciphertext blocks. A failure is logged and 0 is returned.
		int written = 0;
		if( is != null && os != null )
		{
			try
			{
				byte[] data = null;
				int len = length;

				data = new byte[len];
				is.readNBytes(data, 0, len);

				ByteBuffer out =null;
				out = cipherDecrypt(ByteBuffer.wrap(data), 0, len);
				byte[] outba = out.array();

				os.write(outba);
				written = outba.length;

			}catch(Exception e){ Log.err(this,"AES File Decoding failed ", e.getMessage() ); }
		}
		return written;
	}

	/**
	 * Encrypts the entire backing array and ignores position and limit. A buffer without an
	 * accessible array makes array() throw, and null is returned. Null input or any failure also
	 * returns null.
	 */
	public ByteBuffer cipherEncrypt( ByteBuffer data )
	{
		if( data == null )
		{
			return null;
		}

		ByteBuffer out_data=null;
	
		try {
			byte[] input = data.array();
			int outputSize = cipherForEncrypt.getOutputSize(input.length);
			byte[] output = new byte[outputSize];
			int bytes = cipherForEncrypt.doFinal(input,0,input.length,output);
			// getOutputSize can overestimate, so a shorter result is copied into an exactly sized
			// buffer and array() then holds only ciphertext.
			if(bytes != outputSize)
			{
				out_data = ByteBuffer.allocate(bytes);
				out_data.put(output, 0, bytes);
				out_data.position(0);
			}
			else out_data = ByteBuffer.wrap(output);
		} 
	    catch( IllegalBlockSizeException ibse )
	    {
	    	String solution = "To Solve: Verify accurate check-sum of cryption library and certificates.";
	    	Log.err(this,"Encryption Error: ",ibse.getMessage(),": ",solution);
	    }
		catch( Exception e )
		{ 
			Log.err(this,"AES Cyphering Failed: ",e.getMessage());
		}
		return out_data;
	}

	/**
	 * @return A newly allocated ByteBuffer.
	 */
	public ByteBuffer cipherDecrypt( ByteBuffer data, int offset, int length )
	{
		// Unlike cipherEncrypt, this decrypts only length bytes from offset. A wrong key or
		// corrupted input usually ends in BadPaddingException and a null result.
		if( data == null )
		{
			return null;
		}
	
		ByteBuffer out_data=null;
		try {
			byte[] input = data.array();
			int outputSize=cipherForDecrypt.getOutputSize(length);
			byte[] output = new byte[outputSize];
			int bytes=cipherForDecrypt.doFinal(input, offset, length, output);
			if(bytes != outputSize)
			{
				out_data = ByteBuffer.allocate(bytes);
				out_data.put(output,0,bytes);
				out_data.position(0);
			}
			else out_data = ByteBuffer.wrap(output);
		}
		catch(BadPaddingException bpe)
		{
			String solution = "To Solve: Reset username/password fields in config files then restart the application.";
            Log.err(this,"Decryption Error: ", solution, bpe);
		}
		catch( Exception e )
		{
			Log.err(this,"AES Cyphering Failed: ",e);
		}
		return out_data;
	}

	/**
	 * NIO Encryption
	 *
	 * @param src - The bytes to encrypt.  Read from src's current position.
	 * @param dest - The container of the encrypted bytes.  Cleared before use, or allocated when null.
	 * @return The buffer that now contains the encrypted bytes.
	 */
	public ByteBuffer cipherEncryptWithDestinationRegrow( ByteBuffer src, ByteBuffer dest )
	{
		// The first attempt uses the given or freshly sized buffer. Only a ShortBufferException
		// leads to a larger buffer and a repeated doFinal, which Cipher allows after that
		// exception.
		ByteBuffer retval=null;
		if( dest == null ) {
			int outputSize=cipherForEncrypt.getOutputSize(src.remaining());
			dest=ByteBuffer.allocate(outputSize);
		} else dest.clear();
		boolean longEnough=true;
		try {
			if(cipherEncrypt(src,dest))
				retval=dest;
		} catch(ShortBufferException sbe) { longEnough=false; }
		if(!longEnough) {
			try {
				int outputSize=cipherForEncrypt.getOutputSize(src.remaining());
				// getOutputSize is an upper bound, so that much room is enough for the second
				// attempt. If dest already had that room, nothing is retried and null is returned.
				if(outputSize>dest.remaining()) {
					dest=ByteBuffer.allocate(outputSize);
					if(cipherEncrypt(src,dest))
						retval=dest;
				}
			} catch (Exception e) {
				Log.err(this,"Encryption Error: ",e);
			}
		}
		return retval;
	}

	/**
	 * NIO Encryption
	 *
	 * @param src - The bytes to encrypt.  Read from src's current position into a byte array and encrypted.
	 * @param dest - The container of the encrypted bytes.  Written from the dest's current position.
	 * @return true if successful
	 * @throws ShortBufferException if dest is too small for the result
	 */
	public boolean cipherEncrypt( ByteBuffer src, ByteBuffer dest ) throws ShortBufferException
	{
		// Advances src to its limit and dest by the bytes written, without flipping dest. A short
		// buffer is passed on so the regrow methods can retry. Other errors are logged and give
		// false.
		boolean retval=false;
		try {
			cipherForEncrypt.doFinal(src,dest);
			retval=true;
		} catch(ShortBufferException sbe) {
			throw sbe;
		} catch(BadPaddingException bpe) {
			Log.err(this,"Encryption Error: ",bpe);
		}
		catch( Exception e )
		{
			Log.err(this,"AES Cyphering Failed: ",e);
		}
		return retval;
	}

	/**
	 * NIO Decryption
	 * 
	 * @param src - The buffer of bytes to decrypt.  Read from src's current position to the limit of src.
	 * @param dest - The buffer that will contain the decrypted results.  Cleared before use, or allocated when null.
	 * @return  The decrypted results buffer.
	 */
	public ByteBuffer cipherDecryptWithDestinationRegrow( ByteBuffer src, ByteBuffer dest )
	{
		// Same regrow sequence as the encrypt variant, using the decrypting cipher.
		ByteBuffer retval=null;
		if( dest == null ) {
			int outputSize=cipherForDecrypt.getOutputSize(src.remaining());
			dest=ByteBuffer.allocate(outputSize);
		} else dest.clear();
		boolean longEnough=true;
		try {
			if(cipherDecrypt(src,dest))
				retval=dest;
		} catch(ShortBufferException sbe) { longEnough=false; }
		if(!longEnough) {
			try {
				int outputSize=cipherForDecrypt.getOutputSize(src.remaining());
				if(outputSize>dest.remaining()) {
					dest=ByteBuffer.allocate(outputSize);
					if(cipherDecrypt(src,dest))
						retval=dest;
				}
			} catch (Exception e) {
				Log.err(this,"Decryption Error: ",e);
			}
		}
		return retval;
	}

	/**
	 * NIO Decryption
	 *
	 * @param src - The buffer of bytes to decrypt.  Read from src's current position to the limit of src into a temporary byte array.
	 * @param dest - The buffer that will contain the decrypted results.  The results with be written at dest's current position.
	 * @return true if successful
	 */
	public boolean cipherDecrypt( ByteBuffer src, ByteBuffer dest ) throws ShortBufferException
	{
		// Same buffer handling as the encrypt variant. A bad key or corrupted input shows up as
		// BadPaddingException and gives false.
		boolean retval=false;
		try {
			cipherForDecrypt.doFinal(src,dest);
			retval=true;
		} catch(ShortBufferException sbe) {
			throw sbe;
		} catch(BadPaddingException bpe) {
			Log.err(this,"Decryption Error: ",bpe);
		}
		catch( Exception e )
		{
			Log.err(this,"AES Cyphering Failed: ",e);
		}
		return retval;
	}
}

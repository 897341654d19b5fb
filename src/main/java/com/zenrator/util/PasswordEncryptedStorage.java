/*
 * Stores a password in encrypted form and then checks the result. main takes the password from its
 * single argument or from two masked console prompts, and deletes any existing key store and
 * password files. It then generates a fresh DESede key, saves it in a JCEKS key store, and writes
 * the encrypted password bytes to a separate file. Finally it reloads the key store from disk,
 * decrypts the file and compares the result with the input, exiting with status 1 on a mismatch.
 * readPassword masks typing by running an EraserThread beside the blocking console read.
 */
package com.zenrator.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Utility class for hiding user-input passwords.
 */
public class PasswordEncryptedStorage
{
	/**
	 * Path of the file that receives the encrypted password bytes; main deletes and rewrites it on
	 * each run.
	 */
	private static String _inDPassFile = "/usr/local/contego/run/indepthAdmin";
	/**
	 * Path of the key store holding the generated secret key; the password file cannot be
	 * decrypted without it.
	 */
	private static String _inDAdmPwdFile = "/usr/local/contego/run/indepthAdminKey";
	/**
	 * Alias under which the secret key entry is stored and later looked up, so both uses must
	 * agree.
	 */
	private static String _inDAdmEntry = "indepthAdminUser";
	/**
	 * Password for the key store file as a whole, passed to both store and load.
	 */
	private static char[] _inDFilePass = "CHANGE_ME_KEYSTORE_PASSWORD".toCharArray();
	/**
	 * Separate password protecting the single key entry, passed on setEntry and on getEntry.
	 */
	private static char[] _inDAdmEntryPass = "CHANGE_ME_ENTRY_PASSWORD".toCharArray();

	/**
	 * Algorithm name shared by the Cipher and the KeyGenerator, so the generated key fits the
	 * cipher.
	 */
	private static String _inDCipher = "DESede";

	private static String _adminPassProp = "InDepthAdminPwd";

	/**
	 * A JCEKS store from the SunJCE provider can hold secret-key entries, which this class needs.
	 */
	private static String KEYSTORETYPE = "jceks";
	private static String KEYSTOREPROVIDER = "SunJCE";

	/**
	 * execute for manual input of a password
	 */
	public static void main (String[] args)
	throws Exception
	{
		String password;
		// With exactly one argument the password is taken from it without prompting; otherwise it
		// is typed twice and the two entries must be equal.
		if (args.length == 1) {
			password = args[0];
		}
		else {
			String pass1 = null;
			pass1 = readPassword("Enter password: ");
			String pass2 = readPassword("Enter password again: ");
			if (!pass1.equals(pass2)) {
				System.out.println("ERROR: Password entered do not match. Exiting.");
				System.exit(1);
			}
			password = pass1;
		}

		// Both old files are removed first, so a new key never sits beside a password encrypted
		// under an older key.
		File passfile = new File(_inDAdmPwdFile);
		if (passfile.exists())
		{
			System.out.println ("WARNING: indepth Secret Key store file exists.");
			System.out.println ("WARNING: Removing it to generate new one.");
			passfile.delete();
		}

		passfile = new File(_inDPassFile);
		if (passfile.exists())
		{
			System.out.println ("WARNING: indepth password file exists.");
			System.out.println ("WARNING: Removing it to generate new one.");
			passfile.delete();
		}

		Cipher cipher = Cipher.getInstance(_inDCipher);

		KeyStore keystore =
			KeyStore.getInstance(KEYSTORETYPE, KEYSTOREPROVIDER);

		// Opening the stream truncates the key store file; load(null, null) only initialises an
		// empty in-memory store, and nothing is written until store is called.
		FileOutputStream fos = new FileOutputStream(_inDAdmPwdFile);
		keystore.load(null, null);

		KeyGenerator keygen = KeyGenerator.getInstance(_inDCipher);

		/* Generate a new random key for this password */
		SecretKey seckey = keygen.generateKey();

		KeyStore.SecretKeyEntry ske = new KeyStore.SecretKeyEntry (seckey);

		keystore.setEntry(_inDAdmEntry, ske,
			new KeyStore.PasswordProtection(_inDAdmEntryPass));

		keystore.store(fos, _inDFilePass);

		fos.close();

		// The key object that was just stored encrypts the password; the password's bytes use the
		// platform default charset, as does new String when the result is compared.
		cipher.init (Cipher.ENCRYPT_MODE, seckey);

		/* Encrypt the given password */
		byte [] inputBytes = password.getBytes();
		byte [] encryptedPassword = cipher.doFinal(inputBytes);

		FileOutputStream fos_pwd = new FileOutputStream(_inDPassFile);

		fos_pwd.write(encryptedPassword);

		fos_pwd.close();

		passfile = new File(_inDPassFile);
		if (passfile.exists())
		{
			System.out.println ("SUCCESS: InDepth admin password stored.");
		}
		else
		{
			System.out.println("SUCCESS: InDepth admin password NOT stored. Exiting.");
			System.exit(1);
		}

		passfile = new File(_inDAdmPwdFile);
		if (passfile.exists())
		{
			System.out.println ("SUCCESS: indepth Secret Key store file exists.");
		}
		else
		{
			System.out.println ("ERROR: indepth Secret Key store file does not exists.");
		}

		// The check reads everything back from disk rather than reusing in-memory objects, so it
		// tests what was actually written.
		FileInputStream fis_pwd = new FileInputStream(_inDPassFile);
		byte[] fis_bpwd = new byte[fis_pwd.available()];
		fis_pwd.read(fis_bpwd);

		KeyStore keystore2 =
			KeyStore.getInstance(KEYSTORETYPE, KEYSTOREPROVIDER);
		FileInputStream fis = new FileInputStream(_inDAdmPwdFile);

		keystore2.load(fis, _inDFilePass);
		fis.close();

		KeyStore.SecretKeyEntry skEntry = (KeyStore.SecretKeyEntry)
			keystore2.getEntry(_inDAdmEntry, new
				KeyStore.PasswordProtection(_inDAdmEntryPass));

		SecretKey seckey2 = skEntry.getSecretKey();
		Cipher.getInstance(_inDCipher);

		cipher.init(Cipher.DECRYPT_MODE, seckey2);

		/* Decrypt logic here */
		byte[] plainPwd = {0};
		// A decryption failure, such as a padding error, ends the run with status 1 instead of
		// propagating.
		try
		{
			plainPwd = cipher.doFinal(fis_bpwd);
		}
		catch (Exception e)
		{
			System.out.println (" -- ERROR: Test of decryption failed. -- ");
			System.exit(1);
		}

		if (password.equals (new String(plainPwd)))
		{
			System.out.println("SUCCESS: Password successfully encrypted and decrypted.");
		}
		else
		{
			System.out.println("ERROR: Entered password did not match decrypted password.");
			System.exit(1);
		}
	}


	/**
	 * Prints the prompt, starts masking on its own thread, then blocks on one console line;
	 * masking stops only after readLine returns. On IOException the stack trace is printed and the
	 * empty string is returned.
	 */
	public static String readPassword (String prompt)
	{
		EraserThread et = new EraserThread (prompt);
		ZenraTorThread mask = new ZenraTorThread(et, "InDepthInfo");
		mask.start();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String password = "";
		try {
			password = in.readLine();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		// stop masking
		et.stopMasking();
		// return the password entered by the user
		return password;
	}

	/**
	 * Runnable that keeps overwriting the terminal's last character with an asterisk while the
	 * user types; the constructor prints the prompt on the caller's thread.
	 */
	static class EraserThread implements Runnable
	{
		/**
		 * volatile so the write made by stopMasking on the reading thread is seen promptly by the
		 * loop; true means keep masking.
		 */
		private volatile boolean stop = true;

		/**
		 *@param prompt The prompt to display to the user
		 */
		public EraserThread(String prompt)
		{
			System.out.print(prompt);
			return;
		}

		/**
		 * Begin masking...display asterisks (*)
		 */
		public void run ()
		{
			// The flag is set when the object is created, so a stopMasking call made
			// before run begins is kept.
			while (stop)
			{
				// The octal escape is a backspace, so each pass replaces the character just echoed
				// with an asterisk; the 1 ms sleep sets how often this repeats.
				System.out.print("\010*");
				try
				{
					Thread.currentThread().sleep(1);
				}
				catch(InterruptedException ie)
				{
					ie.printStackTrace();
				}
			}
			return;

		}

		/**
		 * Instruct the thread to stop masking
		 */
		public void stopMasking()
		{
			// The loop ends after at most one more pass; run then returns and the thread finishes.
			this.stop = false;
		}
	}

}

/*
 * Encrypts and decrypts text and byte streams with AES in CBC mode with PKCS5 padding. One key and
 * one initialization vector come from KeyFactory when the class loads, and they are shared by two
 * static Cipher objects, one for each direction. The text helpers turn strings into ISO-8859-1
 * bytes, pass them through cipherEncrypt or cipherDecrypt, and write the result as Base64 or
 * uppercase hex. On the way back, isBase64 or isHexadecimal first decides whether the input looks
 * encrypted, and input that doesn't is returned unchanged. The stream helpers read a byte count
 * given by the caller. They can add an 8-character hex checksum before encrypting and a four-byte
 * marker ahead of the ciphertext, and they remove both when decrypting. Cryptography and I/O
 * errors are caught inside the methods, which then return null or a byte count instead of
 * throwing.
 */
package com.zenrator.utilities.AESCypher;

import java.util.Base64;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES File and Stream Encryption
 *
 * This class will support both encrypting and deciphering in an AES format.
 * 
 * The Crypted Output will be either Hex string or base64. In order to determine
 * if the incoming data is encrypted, the data itself can be examined.
 */
public class AESCryption {
    
    /**
     * Passed as the first argument to every Log.err call in this class.
     */
    public static final CvsInfo VERSION = new CvsInfo(
        "$Id: AESCryption.java 23861 2011-03-11 01:23:07Z jdoe $");
    /**
     * Passed to Log.err along with VERSION. It is public and not final, so any code can reassign
     * it.
     */
    public static String MODULE = "AESCryption";

    /** Used with AES Crypted files */
    private static final byte[] FILE_PREFIX = {(byte)0xDE, (byte)0xAD, (byte)0xBE, (byte)0xEF};
    /**
     * Used only by generateKey; the ciphers themselves are built from TRANSFORMATION.
     */
    private static final String ENCRYPTION_ALGORITHM = "AES";
    /**
     * With PKCS5 padding, ciphertext is always a whole number of 16-byte blocks and always longer
     * than the plaintext. For example, 0 to 15 bytes give 16 bytes of ciphertext, and exactly 16
     * bytes give 32.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * The Java literal holds four characters, a backslash and an equals sign twice. This is how
     * the Base64 padding looks after each '=' has been escaped.
     */
    private static final String ESCAPED_EQUAL = "\\=\\=";
    private static final String PADDING = "==";
    private static final char PLUS_SIGN = '+';
    private static final char SLASH_SIGN = '/';
    /**
     * ISO-8859-1 maps each character from 0 to 255 to a single byte and back, so such text
     * round-trips byte for byte. getBytes turns characters above 255 into '?'.
     */
    private static final String INPUT_CHARSET = "ISO-8859-1";
    
    private AESCryption() {
    }
    
    /**
     * Returns the inverse of KeyFactory.SYNCHRONIZED.
     */
    public static boolean isCryptionOutOfSync() {
        return !KeyFactory.SYNCHRONIZED;
    }
    
    /**
     * Accepts a string only if it ends in "==", in the escaped form of "==", or in a single '=' at
     * a length that is 44 mod 64, and all characters before the padding are letters, digits, '+'
     * or '/'. For example, 16 cipher bytes encode to 24 characters ending in "==", which passes.
     */
    public static boolean isBase64(CharSequence data) {
        // Null input and strings shorter than 3 characters are rejected here.
        if (data == null || (data.length()-3 < 0)) return false;
        
        boolean result = false;

        // An escaped tail is rewritten to plain padding before the checks below. For example,
        // "QUJD\=\=" (8 characters) becomes "QUJD==" (6 characters).
        if (data.length() >= 4) {
            String str = data.toString();
            String cmp = str.substring(str.length()-4);
            
            if (ESCAPED_EQUAL.equals(cmp)) {
                //Have escaped padding so fix padding
                data = str.substring(0, str.length()-4) + PADDING;
            }
        }
        
        // last points at the first of the two final characters. The loop below checks only indices
        // before last, so the padding itself is never tested as a Base64 character.
        int last = data.length() - 2;
        CharSequence pad = data.subSequence(last, last + 2);
        // one '=' ends the Base64 of 32, 80, 128... cipher bytes: 44, 108, 172... characters
        if (data.length() % 64 == 44 && data.charAt(last) != '=' && data.charAt(last + 1) == '=') {
            // Moving last forward one place lets the single character before the '=' be checked as
            // ordinary Base64 data.
            ++last;
            pad = PADDING;
        }
        
        // last > 0 requires at least one character ahead of the padding; for example, "a=="
        // passes.
        if (last > 0 && PADDING.equals(pad.toString())) {
            result = true;
            // The loop does not stop early, but once result is false nothing sets it back to true.
            // Character.isUpperCase and isLowerCase also accept letters outside A-Z and a-z.
            for (int index = 0; index < last; ++index) {
                char ch = data.charAt(index);
                if (!Character.isUpperCase(ch) 
                    && !Character.isLowerCase(ch)
                    && !Character.isDigit(ch) 
                    && ch != PLUS_SIGN 
                    && ch != SLASH_SIGN) {
                    result = false;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Returns true when every character is 0-9 or A-F, ignoring case. An empty string returns true
     * because the loop never runs, and the length is not checked for being even.
     */
    public static boolean isHexadecimal(CharSequence data) {
        if (data == null) return false;
        boolean result = true;

        // Having result in the loop condition stops the scan at the first character that is not
        // hex.
        for (int index = 0; result && index < data.length(); ++index) {
            char ch = Character.toUpperCase(data.charAt(index));
            if ((ch != '0' && ch != '1' && ch != '2' && ch != '3')
                && (ch != '4' && ch != '5' && ch != '6' && ch != '7')
                && (ch != '8' && ch != '9' && ch != 'A' && ch != 'B')
                && (ch != 'C' && ch != 'D' && ch != 'E' && ch != 'F')) {
                result = false;
            }
        }
        
        return result;
    }
    
    /**
     * Check for AES File
     * 
     * @param file
     * @return boolean true if file is a an AES crypted file.
     */
    public static boolean isAESEncodedFile(File file) {
        boolean result = false;
        
        if (file != null) {
            try {
                int length = FILE_PREFIX.length;
                byte[] test = new byte[length];
                // Reads up to four bytes. If the file is shorter, the unread slots in test stay
                // zero, so the prefix comparison fails.
                FileInputStream fis = new FileInputStream(file);

                fis.read(test, 0, length);
                fis.close();
                result = checkPrefix(test);
            } 
            catch (Exception e) {
                // A missing or unreadable file prints its message and leaves the result false.
                System.out.println(e.getMessage());
            }
        }
        
        return result;
    }
    
    /**
     * Compares the bytes one by one against FILE_PREFIX. A null array or an array of the wrong
     * length returns false.
     */
    private static boolean checkPrefix(byte[] check) {
        boolean result = false;
        
        if (check != null && check.length == FILE_PREFIX.length) {
            result = true;
            for (int index = 0; index < FILE_PREFIX.length; ++index) {
                if (FILE_PREFIX[index] != check[index]) {
                    result = false;
                    break;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Perform Java Checksum on byte array
     * 
     * @param b
     * @param off start of array to check
     * @param len end of array to check
     * @return int checksum
     */
    private static int calcChecksum(byte[] b, int off, int len) {
        int retval = 0;

        // A len of zero or less gives a checksum of 0.
        if ( len > 0 ) {
            // len is used as an exclusive end index, not as a count from off. Every caller passes
            // off = 0, so the two meanings agree.
            for ( int i = off; i < len; i++ ) {
                // Bytes are signed, so values 0x80 to 0xFF add -128 to -1. For example, {0x01,
                // 0xFF} sums to 0. Large sums wrap around in int.
                retval += b[i];
            }
        }

        return( retval );
    }

    /**
     * Convert integer to four byte array
     * 
     * @param value
     * @return
     */
    private static final byte[] intToByteArray(int value) {
        // Big-endian order: 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}. The unsigned shifts keep
        // the sign bit from spreading into the lower bytes.
        return new byte[] {
                (byte)(value >>> 24),
                (byte)(value >>> 16),
                (byte)(value >>> 8),
                (byte)value};
    }

    /**
     * Encrypt CharSequence String and return as Base64 String.
     * 
     * @param raw_data
     * @return String secure data
     */
    public static String encrypt64(CharSequence raw_data) {
        String result = null;
        byte[] data = null;
        
        try {
            if (raw_data != null ) {
                // Input that isBase64 accepts is treated as already encrypted and returned as it
                // is, so encrypting a stored value a second time leaves it alone.
                if (!isBase64(raw_data)) {
                    String input = raw_data.toString();
                    // If cipherEncrypt fails it returns null, and array() then throws. That
                    // exception is caught below, leaving the result null.
                    data = cipherEncrypt(ByteBuffer.wrap(
                        input.getBytes(INPUT_CHARSET))).array();
                    // For example, 5 characters become 5 bytes, then 16 cipher bytes, then 24
                    // Base64 characters ending in "==".
                    result = Base64.getEncoder().encodeToString(data);
                }
                else {
                    //Data is already Base64
                    result = raw_data.toString();
                }
                // Base64 output has no surrounding whitespace, so trim only affects input that was
                // passed through unchanged.
                result = result.trim();
            }
        }
        catch (Exception e) {
        }

        return result;        
    }

    /**
     * Encrypt CharSequence String and return as Hex String value
     * 
     * @param raw_data
     * @return String secure data
     */
    public static String encryptHex(CharSequence raw_data) {
        String result = null;
        
        try {
            // Unlike encrypt64, this never checks whether the input is already encoded, so every
            // call encrypts.
            if (raw_data != null) {
                String input = raw_data.toString();
                StringBuilder sb = new StringBuilder();
                byte[] data = cipherEncrypt(ByteBuffer.wrap(
                    input.getBytes(INPUT_CHARSET))).array();

                for (byte b : data) {
                    // Masking before the shift keeps the byte's sign from spreading. For example,
                    // byte -1 gives high = 15 and low = 15, which becomes "FF".
                    int high = (b & 0xF0) >> 4;
                    int low = b & 0x0F;
                    sb.append(getHexValue(high));
                    sb.append(getHexValue(low));
                }
                
                result = sb.toString();
            }
        }
        catch (Exception e) {
            
        }

        return result;
    }

    public static int encryptStream(InputStream is, OutputStream os, int length) {
        return encryptStream(is, os, length, false, false);
    }

    public static int encryptStreamWithChecksum(InputStream is, OutputStream os, int length) {
        return encryptStream(is, os, length, false, true);
    }

    public static int encryptStreamWithPrefix(InputStream is, OutputStream os, int length) {
        return encryptStream(is, os, length, true, false);
    }

    /**
     * The whole input is held in memory and encrypted in one doFinal call. The return value counts
     * the bytes written, including the prefix.
     */
    protected static int encryptStream(InputStream is, OutputStream os, int dataLength, 
        boolean usePrefix, boolean useChecksum) {
        int written = 0;
        
        if (is != null && os != null) {
            try {
                ByteBuffer out = null;
                byte[] b = null, data = null;
                // Setup data to read.
                int totalLength = (useChecksum) ? 
                    dataLength+8 : dataLength;
                // Eight extra bytes at the end make room for the checksum text, which is encrypted
                // along with the data.
                data = new byte[totalLength];
                // readNBytes blocks until dataLength bytes have arrived or the stream ends. Its
                // returned count is ignored, so a short stream leaves zeros at the end of the
                // buffer.
                is.readNBytes(data, 0, dataLength);
                //Calculate checksum if requested
                if (useChecksum) {
                    int checksum = calcChecksum(data, 0, dataLength);
                    // %08X always gives 8 uppercase hex digits and shows negative sums in two's
                    // complement. For example, 300 becomes "0000012C" and -1 becomes "FFFFFFFF".
                    String checksumStr = String.format("%08X", checksum);
                    b = checksumStr.getBytes(INPUT_CHARSET);
                    for (int i=0;i<8;i++) {
                        // The eight ASCII digit bytes fill the reserved tail, after the data
                        // bytes.
                        data[dataLength+i] = b[i];
                    }
                }
                // For example, 20 data bytes plus the checksum make 28 bytes, which encrypt to 32.
                out = cipherEncrypt(ByteBuffer.wrap(data));
                //Write Prefix if requested
                if (usePrefix) {
                    // The marker is written in clear ahead of the ciphertext, so isAESEncodedFile
                    // and decryptStream can detect it.
                    os.write(FILE_PREFIX);
                    written += FILE_PREFIX.length;
                }
                os.write(out.array());
                // With the prefix, 20 input bytes report 4 + 32 = 36 bytes written.
                written += out.array().length;
            }
            catch (Exception e) {
                // written includes only the writes that finished before the failure. For example,
                // it is 4 if the prefix was written and the ciphertext was not.
                System.out.println(e.getMessage());
            }
        }
        
        return written;
    }

    /**
     * Decrypt Base64 String and return as CharSequence String.
     * 
     * @param secure_data
     * @return String raw data
     */
    public static String decrypt64(CharSequence secure_data) {
        String result = null;
        byte[] input = null;
        byte[] raw_data = null;
        
        try {
            if (secure_data != null) {
                // This turns an escaped "==" tail back into plain padding, which the standard
                // Base64 decoder needs.
                if (secure_data.length() >= 4) {
                    String data = secure_data.toString();
                    String cmp = data.substring(data.length()-4);

                    if (ESCAPED_EQUAL.equals(cmp)) {
                        //Have escaped padding so fix padding
                        secure_data = data.substring(0, data.length()-4) + PADDING;
                    }
                    else {
                        secure_data = data;
                    }
                }
                // Text that doesn't look like Base64 is returned as it is, so plain values pass
                // through without change.
                if (isBase64(secure_data)) {
                    // The decoder throws IllegalArgumentException for characters outside the
                    // Base64 alphabet. It is caught below, and the result stays null.
                    input = Base64.getDecoder().decode(secure_data.toString());
                    raw_data = cipherDecrypt(ByteBuffer.wrap(input)).array();
                    // trim also strips leading and trailing spaces and control characters that
                    // were part of the original plaintext.
                    result = new String(raw_data, INPUT_CHARSET).trim();
                }
                else {
                    //Data is already raw
                    result = secure_data.toString();
                }
            }
        }
        catch (Exception e) {
        }
        
        return result;
    }

    /**
     * Decrypt Hex String and return as CharSequence String.
     * 
     * @param secure_data
     * @return String raw data
     */
    public static String decryptHex(CharSequence secure_data) {
        String result = null;
        
        try {
            if (secure_data != null) {
                // Non-hex input is returned unchanged from the else branch.
                if (isHexadecimal(secure_data)) {
                    // Two hex characters make one byte. With an odd length, charAt(i + 1) runs
                    // past the end on the last pass, and that exception is caught, giving null.
                    byte[] data = new byte[secure_data.length()/2];
                    byte[] raw = null;
                    byte value = 0;
                    //Convert Hex String to byte array
                    for (int i = 0; i < secure_data.length(); i+=2) {
                        value = 0;
                        // For example, "3F" gives (3 << 4) | 0xF = 0x3F. For "FF", the compound
                        // assignment narrows 0xFF to byte -1.
                        value |= (readHexValue(secure_data.charAt(i)) << 4);
                        value |= readHexValue(secure_data.charAt(i+1));
                        data[i/2] = value;
                    }
                    //Decode the byte array
                    raw = cipherDecrypt(ByteBuffer.wrap(data)).array();
                    
                    // Unlike decrypt64, the decrypted text is not trimmed.
                    result = new String(raw, INPUT_CHARSET);
                }
                else {
                    result = secure_data.toString();
                }
            }
        }
        catch (Exception e) {
        }

        return result;
    }

    public static int decryptStream(InputStream is, OutputStream os, int length) {
        return decryptStream(is, os, length, false, false);
    }

    public static int decryptStreamWithChecksum(InputStream is, OutputStream os, int length) {
        return decryptStream(is, os, length, false, true);
    }

    public static int decryptStreamWithPrefix(InputStream is, OutputStream os, int length) {
        return decryptStream(is, os, length, true, false);
    }

    /**
     * length is the total number of bytes to read from the stream, including the four prefix bytes
     * when usePrefix is set.
     */
    protected static int decryptStream(InputStream is, OutputStream os, int length, 
        boolean usePrefix, boolean useChecksum) {
        int len, written = 0;
        
        if (is != null && os != null) {
            try {
                ByteBuffer out = null;
                byte[] outba = null, prefix = null, data = null;
                // Setup data to read.
                len = length;
                // The prefix is read first, so len is reduced by its size to leave only the
                // ciphertext length.
                if (usePrefix) {
                    len -= FILE_PREFIX.length;
                    prefix = new byte[FILE_PREFIX.length];
                    is.readNBytes(prefix, 0, FILE_PREFIX.length);
                    //Verify prefix
                    if (!checkPrefix(prefix)) {
                        // A bad prefix is only logged, and decryption goes on with the bytes that
                        // follow.
                        Log.err(VERSION, MODULE, AESCryption.class, 
                            new Object[] {"AES File Decoding failed: ", "Bad Prefix"});
                    }
                }
                data = new byte[len];
                is.readNBytes(data, 0, len);
                // After the prefix, the ciphertext length must be a multiple of 16. Otherwise
                // cipherDecrypt returns null, and array() throws into the catch below.
                out = cipherDecrypt(ByteBuffer.wrap(data));
                outba = out.array();
                if (useChecksum) {
                    int outLen = outba.length;
                    //Calculate checksum and compare to what's been written
                    String checksumStr;
                    int checksumValue;
                    // Anything shorter than 8 bytes cannot hold the checksum text.
                    if (outLen < 8) {
                        throw new Exception("File checksum failure");
                    }
                    checksumStr = new String(outba, outLen-8, 8, INPUT_CHARSET);
                    // The value is parsed as a long and then cast to int, so "FFFFFFFF"
                    // (4294967295) becomes -1 and matches a negative signed sum.
                    checksumValue = (int) Long.parseLong(checksumStr, 16);
                    // The checksum is recomputed over everything except the trailing 8 digit bytes
                    // and must equal the stored value.
                    if (checksumValue != calcChecksum(outba, 0, outLen-8)) {
                        throw new Exception("File checksum failure");
                    }
                    // Only the payload is written; the checksum digits are dropped.
                    os.write(outba, 0, outLen-8);
                    written = outba.length;
                }
                else {
                    os.write(outba);
                    written = outba.length;
                }
            }
            catch (Exception e) {
                // written is set only after a write succeeds, so a failure anywhere in this block
                // returns 0.
                Log.err(VERSION, MODULE, AESCryption.class, 
                    new Object[] {"AES File Decoding failed: ", e});
            }
        }
        
        return written;
    }

    /**
     * A character that is not hex falls through to default and gives 0.
     */
    private static byte readHexValue(char value) {
        byte b = 0;
        
        switch (Character.toUpperCase(value)) {
            case '0':
                b = 0x0;
                break;
            case '1':
                b = 0x1;
                break;
            case '2':
                b = 0x2;
                break;
            case '3':
                b = 0x3;
                break;
            case '4':
                b = 0x4;
                break;
            case '5':
                b = 0x5;
                break;
            case '6':
                b = 0x6;
                break;
            case '7':
                b = 0x7;
                break;
            case '8':
                b = 0x8;
                break;
            case '9':
                b = 0x9;
                break;
            case 'A':
                b = 0xA;
                break;
            case 'B':
                b = 0xB;
                break;
            case 'C':
                b = 0xC;
                break;
            case 'D':
                b = 0xD;
                break;
            case 'E':
                b = 0xE;
                break;
            case 'F':
                b = 0xF;
                break;
            default:
        }

        return b;
    }

    /**
     * Values outside 0 to 15 give '0'. encryptHex only ever passes 4-bit values.
     */
    private static char getHexValue(int value) {
        char c = '0';
        
        switch (value) {
            case 0x0:
                c = '0';
                break;
            case 0x1:
                c = '1';
                break;
            case 0x2:
                c = '2';
                break;
            case 0x3:
                c = '3';
                break;
            case 0x4:
                c = '4';
                break;
            case 0x5:
                c = '5';
                break;
            case 0x6:
                c = '6';
                break;
            case 0x7:
                c = '7';
                break;
            case 0x8:
                c = '8';
                break;
            case 0x9:
                c = '9';
                break;
            case 0xA:
                c = 'A';
                break;
            case 0xB:
                c = 'B';
                break;
            case 0xC:
                c = 'C';
                break;
            case 0xD:
                c = 'D';
                break;
            case 0xE:
                c = 'E';
                break;
            case 0xF:
                c = 'F';
                break;
            default:
        }
        
        return c;
    }
    
    private static final Boolean BLOCK_CIPHER = true;
    /**
     * Used by generateKey as the key size in bits.
     */
    private static final Integer BLOCK_SIZE = 128;
    private static final int AES_KEY_256_LOWER = 5213;
    private static final int AES_KEY_256_UPPER = 7319;
    /**
     * This id, like BLOCK_CIPHER_INITIAL_VECTOR, is passed to KeyFactory.retrieve to choose which
     * key material to use.
     */
    private static final int AES_KEY_128 = 2405;
    private static final int BLOCK_CIPHER_INITIAL_VECTOR = 8021;
    /**
     * The first 16 bytes of the retrieved material form a 128-bit key. The constructor throws if
     * fewer than 16 bytes are available, and class initialization then fails.
     */
    private static final SecretKeySpec skeySpec = new SecretKeySpec(KeyFactory.retrieve(AES_KEY_128), 0, 16, "AES");
    /**
     * Static fields are initialized in the order they appear, so skeySpec must come before these
     * lines, because createCipher reads it. doFinal returns each Cipher to its initialized state,
     * so every call reuses the same key and IV. Cipher keeps state during an operation, so
     * overlapping calls from several threads need outside coordination.
     */
    private static final Cipher cipherForEncrypt = createCipher(Cipher.ENCRYPT_MODE);
    private static final Cipher cipherForDecrypt = createCipher(Cipher.DECRYPT_MODE);

    /**
     * Create or recreate the Cipher object and initialize.
     * 
     * @param mode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     * @return Cipher requested
     */
    private static Cipher createCipher(int mode) {
        Cipher cipher = null;
        
        try {
            // CBC needs a 16-byte IV. If init rejects it, the exception is logged and null is
            // returned, and later cipher calls then fail inside their own catch blocks.
            IvParameterSpec ivs = new IvParameterSpec(KeyFactory.retrieve(BLOCK_CIPHER_INITIAL_VECTOR));
            cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, skeySpec, ivs);
        }
        catch (Exception e) {
            Log.err(VERSION, MODULE, AESCryption.class, 
                new Object[] {"Cipher create/init failure: ", e});
        }

        return cipher;
    }
    
    /**
     * Returns 16 fresh random bytes for a 128-bit AES key, or null if the provider offers no AES
     * key generator.
     */
    public static byte[] generateKey() {
        byte[] raw = null;
        
        try {
            KeyGenerator kgen = KeyGenerator.getInstance(ENCRYPTION_ALGORITHM);
            kgen.init(BLOCK_SIZE);
            SecretKey skey = kgen.generateKey();
            raw = skey.getEncoded();
        }
        catch (NoSuchAlgorithmException e) {
        }
        
        return raw;
    }

    private static ByteBuffer cipherEncrypt(ByteBuffer data) {
        if (data == null) return null;
        
        ByteBuffer out_data = null;
        
        try {
            // array() returns the whole backing array and ignores the buffer's position and limit.
            // Every caller wraps a fresh array of exactly the right size.
            byte[] input = data.array();
            // getOutputSize is an upper bound. doFinal reports the real count, and the branch
            // below shrinks the buffer when the two differ.
            int outputSize = cipherForEncrypt.getOutputSize(input.length);
            byte[] output = new byte[outputSize];
            int bytes = cipherForEncrypt.doFinal(input, 0, input.length, output);
            
            // allocate(bytes) creates a backing array exactly bytes long, so callers that use
            // array() get only real output. position(0) rewinds the buffer after put.
            if (bytes != outputSize) {
                out_data = ByteBuffer.allocate(bytes);
                out_data.put(output, 0, bytes);
                out_data.position(0);
            }
            else {
                out_data = ByteBuffer.wrap(output);
            }
        }
        catch (IllegalBlockSizeException ibse) {
            // This exception comes from input whose length is not a whole number of blocks; the
            // message is logged along with it.
            String solution = "To Solve: Verify accurate check-sum of cryption library "
                + "and certificates.";
            Log.err(VERSION, MODULE, AESCryption.class, 
                new Object[] {"Encryption Error: ", solution, ibse});
        }
        catch (Exception e) {
            Log.err(VERSION, MODULE, AESCryption.class, 
                new Object[] {"AES Cyphering Failed: ", e});
        }
        
        return out_data;
    }
    
    private static ByteBuffer cipherDecrypt(ByteBuffer data) {
        if (data == null) return null;
        
        ByteBuffer out_data = null;
        
        try {
            byte[] input = data.array();
            int outputSize = cipherForDecrypt.getOutputSize(input.length);
            byte[] output = new byte[outputSize];
            int bytes = cipherForDecrypt.doFinal(input, 0, input.length, output);
            
            // When decrypting, this branch is the usual one. For example, 32 cipher bytes may be
            // given an output size of 32, but only 20 bytes remain after padding is removed, and
            // those 20 are copied out.
            if (bytes != outputSize) {
                out_data = ByteBuffer.allocate(bytes);
                out_data.put(output, 0, bytes);
                out_data.position(0);
            }
            else {
                out_data = ByteBuffer.wrap(output);
            }
        }
        catch (BadPaddingException bpe) {
            // Bad padding usually means a different key or ciphertext that is damaged or cut
            // short. null is returned after logging.
            String solution = "To Solve: Reset username/password fields in config files "
                + "then restart the application.";

            Log.err(VERSION, MODULE, AESCryption.class, 
                new Object[] {"Decryption Error: ", solution, bpe});
        }
        catch (Exception e) {
            Log.err(VERSION, MODULE, AESCryption.class, 
                new Object[] {"AES Cyphering Failed: ", e});
        }
        
        return out_data;
    }
}

package com.zenrator.utilities.AESCypher;

import com.zenrator.util.core.PumaProperties;
import com.zenrator.util.properties.DynamicProperties;
import com.zenrator.util.udl.Udl;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers that store properties and Udl attributes encrypted through AESCryption and read
 * them back as plain text.
 */
public class Tacle {

    /**
     * Get a ciphered property
     * @param props the properties object
     * @param key the key of the property 
     * @return the unciphered value of the property
     */
    public static String getCypheredProperty(PumaProperties props,String key) {
        // A value that is not Base64 is taken as plain text. It is returned as is and written back
        // encrypted, so the next read decrypts it. Plain text that happens to pass isBase64 is
        // decrypted instead.
        String value = props.getProperty(key);
        if(value!=null) {
            if(AESCryption.isBase64(value)) {
                value = AESCryption.decrypt64(value);
            } else {
                setCypheredProperty(props, key, value);
            }
        }
        return value;
    }
    
    /**
     * Set a ciphered property
     * @param props the properties object
     * @param key the key of the property
     * @param value the value set as a ciphered value
     * @return the previous value of the property
     */
    public static Object setCypheredProperty(PumaProperties props,String key,String value) {
        Object obj = null;
        if(key!=null) {
            // A null key stores nothing and returns null.
            obj = props.setProperty(key, AESCryption.encrypt64(value));
        }
        return obj;
    }
    
    /**
     * Get a ciphered property
     * @param props the properties object
     * @param key the key of the property 
     * @return the unciphered value of the property
     */
        public static String getCypheredProperty(DynamicProperties props,String key) {
        // Same rule as the PumaProperties overload: plain text is stored back encrypted when read.
        String value = props.getProperty(key);
        if(value!=null) {
            if(AESCryption.isBase64(value)) {
                value = AESCryption.decrypt64(value);
            } else {
                setCypheredProperty(props, key, value);
            }
        }
        return value;
    }

    /**
     * Get a ciphered property
     * @param props the properties object
     * @param key the key of the property
     * @param defaultValue the default value for the property
     * @return the unciphered value of the property
     */
    public static String getCypheredProperty(DynamicProperties props,String key,String defaultValue) {
        String value = props.getProperty(key);
        if(value!=null) {
            if(AESCryption.isBase64(value)) {
                value = AESCryption.decrypt64(value);
            } else {
                setCypheredProperty(props, key, value);
            }
        } else {
            // When the key is absent the default is used. An already encrypted default is
            // decrypted first so the stored value is encrypted only once, and the key is written
            // either way.
            value = defaultValue;
            if(AESCryption.isBase64(value)) {
                value = AESCryption.decrypt64(value);
            }
            setCypheredProperty(props, key, value);
        }
        return value;
    }
    
    /**
     * Set a ciphered property
     * @param props the properties object
     * @param key the key of the property
     * @param value the value set as a ciphered value
     * @return the previous value of the property
     */
    public static Object setCypheredProperty(DynamicProperties props,String key,String value) {
        Object obj = null;
        if(key!=null) {
            obj = props.setProperty(key, AESCryption.encrypt64(value));
        }
        return obj;
    }
    
    /**
     * Get a ciphered attribute
     * @param udl the udl object
     * @param field the field of the udl attribute 
     * @return the unciphered value of the attribute
     */
    public static String getCypheredAttribute(Udl udl,String field) {
        String value = null;
        // A null field returns null without reading udl. Otherwise a plain-text attribute is added
        // back encrypted, as with properties.
        if(field!=null) {
            value = udl.getAttribute(field).getDataAsString();
            if(AESCryption.isBase64(value)) {
                value = AESCryption.decrypt64(value);
            } else {
                setCypheredAttribute(udl, field, value);
            }
        }
        return value;
    }
    
    /**
     * Set a ciphered attribute
     * @param udl the udl object
     * @param n the field of the udl attribute
     * @param value the value set as a ciphered value
     */
    public static void setCypheredAttribute(Udl udl,String n,String value) {
        if(n!=null) {
            udl.addAttribute(n, AESCryption.encrypt64(value));
        }
    }

    /**
     * Decrypt Base64 encoded data if it is a valid Base64 stream
     *
     * @param data The data string being decoded
     * @return The decrypted data, or the data unchanged if it is not Base64
     */
    public static String decrypt64(String data) {
        // Non-Base64 input is returned unchanged; unlike getCypheredProperty, nothing is written
        // back.
        if(AESCryption.isBase64(data)) {
            return AESCryption.decrypt64(data);
        } 
        return data;
    }

    /**
     * Encrypt Data in a Base64 decodable format
     *
     * @param data The data string that should be encoded
     * @return A Base64 encoded encrypted data
     */
    public static String encrypt64(String data) {
        return AESCryption.encrypt64(data);
    }

    /**
     * Determine if a data is Base64 encoded
     *
     * @param data The data that should be tested
     * @return boolean indicating whether the data is Base64
     */
    public static boolean isBase64Encoded(String data) {
        if (AESCryption.isBase64(data)) {
            return true;
        }
        return false;
    }

    /**
     * Decrypt a data stream in Streams Cryption format
     *
     * @param in The data that should be decrypted
     * @param out The OutputStream decrypted data is passed into
     * @param length The number of bytes to decrypt
     * @return The number of bytes written after cryption
     */
    public static int decryptStream(InputStream in, OutputStream out, int length) {
        // Passed straight to AESCryption, as are the other stream methods, so length and return
        // value follow its rules.
        return AESCryption.decryptStream(in, out, length);
    }

    /**
     * Encrypt a data stream in Streams Cryption format
     *
     * @param in The data that should be encoded
     * @param out The OutputStream encrypted data is passed into
     * @param length The number of bytes to encrypt
     * @return The number of bytes written after cryption
     */
    public static int encryptStream(InputStream in, OutputStream out, int length) {
        return AESCryption.encryptStream(in, out, length);
    }

    /**
     * Change a stream into a checksum encoded stream
     *
     * @param in The data that should be encoded
     * @param out The OutputStream encrypted data is passed into
     * @param length The number of bytes to encrypt
     * @return The number of bytes written after encryption
     */
    public static int encryptStreamWithChecksum(InputStream in, OutputStream out, int length) {
        return AESCryption.encryptStreamWithChecksum(in, out, length);
    }
    
    
}

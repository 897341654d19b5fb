package com.zenrator.util.users;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Constants defined in one place for project compile-time
 */
public class UsersConstants {
   public static final boolean DEBUG = true ;

   public static final String DEFAULT_PASSWORD = "CHANGE_ME" ;

   public static final String UDL_TAG_NAME = "user-context" ;

   /**
    * Standard MessageDigest name for SHA-1.
    */
   public static final String HASH_ALGORITHM = "SHA" ;

   private UsersConstants() {

   }

   /**
    * Make a hash from a string with an algorithm.
    */
   public static byte[] toHash( String phrase, String algorithm ) throws NoSuchAlgorithmException {
      // getBytes uses the platform default charset, so the same phrase can hash differently under
      // another default encoding.
      return toHash( phrase.getBytes(), algorithm ) ;
   }

   /**
    * Make a hash from a string with an algorithm.
    */
   public static byte[] toHash( char[] phrase, String algorithm ) throws NoSuchAlgorithmException {
      return toHash( new String( phrase ), algorithm ) ;
   }

   /**
    * Make a hash from bytes with an algorithm. Returns null if either argument is null.
    */
   public static byte[] toHash( byte[] phraseBytes, String algorithm ) throws NoSuchAlgorithmException {
      byte[] hashBytes ;

      // Null phrase or algorithm gives null. An unknown algorithm name throws
      // NoSuchAlgorithmException. Each call makes its own MessageDigest, so no state is shared.
      if ( ( phraseBytes == null ) || ( algorithm == null ) ) {
         return null ;
      }

      final MessageDigest digest = MessageDigest.getInstance( algorithm ) ;

      hashBytes = digest.digest( phraseBytes ) ;

      return hashBytes ;
   }

   /**
    * Make a hash from a string with an algorithm. pseudoSalt is prepended to phrase before computing the hash.
    */
   public static byte[] toHash( String pseudoSalt, String phraseStr, String algorithm ) throws NoSuchAlgorithmException {
      return toHash( pseudoSalt, phraseStr.getBytes(), algorithm ) ;
   }

   /**
    * Make a hash from a string with an algorithm. pseudoSalt is prepended to phrase before computing the hash.
    */
   public static byte[] toHash( String pseudoSalt, char[] phraseCharArr, String algorithm ) throws NoSuchAlgorithmException {
      return toHash( pseudoSalt, new String( phraseCharArr ), algorithm ) ;
   }

   /**
    * Make a hash from bytes with an algorithm. pseudoSalt is prepended to phrase before computing the hash.
    */
   public static byte[] toHash( String pseudoSalt, byte[] phraseBytes, String algorithm ) throws NoSuchAlgorithmException {
      byte[] saltedBytes, hash ;
      ByteArrayOutputStream baos ;

      if ( ( pseudoSalt == null ) || ( phraseBytes == null ) || ( algorithm == null ) ) {
         return null ;
      }

      baos = new ByteArrayOutputStream() ;

      baos.write( pseudoSalt.getBytes(), 0, pseudoSalt.length() ) ;
      baos.write( phraseBytes, 0, phraseBytes.length ) ;

      saltedBytes = baos.toByteArray() ;

      hash = toHash( saltedBytes, algorithm ) ;

      return hash ;
   }
}

package com.zenrator.utilities.AESCypher;

import java.util.Base64;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;

/**
 * Factory class that generates keys
 */
public class KeyFactory implements CvsVersionInterface {

    public static String MODULE = "KeyFactory";

    /**
     * Return the module name
     *
     * @return The MODULE
     */                                      
    @Override
    public String module() {
        return MODULE;
    }

    public static final CvsInfo VERSION =
            new CvsInfo("$Id: KeyFactory.java 23861 2011-03-11 01:23:07Z jdoe $");

    /**
     * The module CVS version
     *
     * @return A version information instance
     */
    @Override
    public CvsInfo version() {
        return VERSION;
    }

    /**
     * Records the status of KEY generation
     */
    public static boolean SYNCHRONIZED = false;

    /**
     * The assembled keys
     */
    private static ByteBuffer[] KEYS = null;
    /**
     * Each segment of certificate information
     */
    private static ByteBuffer[] SEQUENCES = new ByteBuffer[19];

    /**
     * Return a specific key
     *
     * @param keyNum The key index number
     * @return The key byte array
     */
    public static byte[] retrieve(int keyNum) {
        byte[] data = null;
        // Keys are built on the first lookup and reused afterwards; a failed assembly leaves KEYS
        // null, so the next lookup assembles again.
        if (KEYS == null) {
            assembleKeys();
        }

        // Valid numbers are 1001 plus a multiple of 234. For example, 1001 maps to KEYS[0], 1235
        // to KEYS[1] and 9659 to KEYS[37]. Any other number gives null.
        int loc = (keyNum - 1001) / 234;
        int key = ((keyNum - 1001) % 234 == 0) ? loc : -1;
        if (key >= 0 && key < KEYS.length) {
            // This is the buffer's backing array, not a copy, so changing it changes the cached
            // key.
            data = KEYS[key].array();
        }

        return data;
    }

    /**
     * Generate a key from two based upon their assigned values
     *
     * @param keyNumLower The lower of the two values
     * @param keyNumUpper The upper of the two values
     * @return The generated key, or null if either value is not a valid key number
     */
    public static byte[] retrieve(int keyNumLower, int keyNumUpper) {
        ByteBuffer bb = null;

        byte[] lower = retrieve(keyNumLower);
        byte[] upper = retrieve(keyNumUpper);

        if (lower != null && upper != null) {
            // Each key from xor is 16 bytes, so the lower key fills bytes 0 to 15 and the upper
            // fills 16 to 31.
            bb = ByteBuffer.allocate(32);
            bb.put(lower);
            bb.put(upper);
        }

        return bb == null ? null : bb.array();
    }

    /**
     * Assemble the keys into an array
     */
    public static void assembleKeys() {
        // Set first so that loading, decoding or masking can clear it; it is checked only after
        // all 38 keys are built.
        SYNCHRONIZED = true;
        // SEQUENCES must be filled before the loop, because xor reads them.
        generateSequences(loadCerts("codex.txt"));

        KEYS = new ByteBuffer[38];
        for (int index = 1; index <= 38; index++) {
            // The mask index stays within 8 to 18. An odd index gives 11+r-3 and an even one
            // 11+r+3, with r in 0 to 4. For example, index 1 gives 9, index 2 gives 16 and index
            // 38 gives 14.
            int mask = (int) (11 + ((index + index / 19) % 5) + 3.0 * Math.pow(-1.0, index));
            // Stored in reverse: index 38 (mask 14, sequence 0) lands in KEYS[0] and index 1 (mask
            // 9, sequence 1) in KEYS[37].
            KEYS[38 - index] = ByteBuffer.wrap(xor(mask, index % 19));
        }

        // Any failure discards every key rather than keeping a partial set.
        if (!SYNCHRONIZED) {
            KEYS = null;
            Log.err(VERSION, MODULE, KeyFactory.class, "Cryptography Library Failed to Initialize");
        } else {
            Log.info(VERSION, MODULE, KeyFactory.class, "Cryptography Library Successfully Initialized");
        }
    }

    /**
     * Generate a byte sequence for each of the character sequences
     *
     * @param xforms An array of encoded information
     */
    private static final void generateSequences(String[] xforms) {
        byte[] data;
        String certificate;

        // Expects at least 19 entries; loadCerts always returns 19.
        for (int k = 0; k < 19; k++) {
            certificate = b64Adjust(xforms[k]);
            data = null;
            try {
                data = Base64.getDecoder().decode(certificate);
            } catch (Exception e) {
                SYNCHRONIZED = false;
                Log.debug(VERSION, MODULE, KeyFactory.class, "Failed decoding character sequences");
            }

            if (data != null) {
                SEQUENCES[k] = ByteBuffer.wrap(data);
            } else {
                // A failed decode leaves the slot null, which xor later reports by clearing
                // SYNCHRONIZED.
                SEQUENCES[k] = null;
            }
        }
    }

    /**
     * Adjust a segment of the certificate data into that suitable for Base64
     * decoding <p> Tailor the received data to standard Base64 data
     * requirements
     *
     * @param xlser The ciphered, binary KEY data
     * @return The adjusted data, padded for Base64 decoding
     */
    private static final String b64Adjust(String xlser) {
        if (xlser == null) {
            return null;
        }
        // These Base64 characters have their low four bits zero. With two padding characters, only
        // the top two bits of the last character carry data.
        char[] terminal = {'A', 'Q', 'g', 'w'};
        char[] seq = xlser.toCharArray();

        for (int index = 0; index < seq.length; index++) {
            // The steps run in order and each can feed the next. For example, a space (32) becomes
            // 96, which the third step moves to 102, 'f'. '/' (47), '+' and digits pass through.
            if ((seq[index] < 47) && (!('+' == seq[index]))) {
                seq[index] = (char) (seq[index] | 64);
            }

            // Characters 58 to 64 move to 106 to 112, lowercase letters.
            if (seq[index] > 57 && seq[index] < 65) {
                seq[index] += 48;
            }

            if (seq[index] > 90 && seq[index] < 97) {
                seq[index] += 6;
            }

            if (123 <= seq[index]) {
                seq[index] = ((seq[index] % 2) == 0) ? '+' : '/';
            }

            if (1 + index == seq.length) {
                boolean adj_end = true;
                for (int i = 0; i < 4; i++) {
                    if (seq[index] == terminal[i]) {
                        adj_end = false;
                    }
                }
                if (adj_end) {
                    seq[index] = terminal[(int) (seq[index] % 4)];
                }
            }
        }

        // Two padding characters are always added, so decoding succeeds only when the adjusted
        // length leaves remainder 2 when divided by 4. A 16-byte sequence needs 22 characters.
        return (new String(seq) + '=') + '=';
    }

    /**
     * Load a certificate file, from the Jar or else from the run directory
     *
     * @param filename The name of the certificate file
     * @return The raw contextual data from the certificate file
     */
    private static final String[] loadCerts(String filename) {
        // Leading character of each of the 19 segments
        int[] entry = {'R', '9', 'p', '/', 'v', 'n', '+', '7',
            'g', '2', 'j', 'H', 'x', 'Q', 's', '0',
            '/', '/', '/'};

        // Each segment is its leading character, then its Segments.CRUX entry, then one line of
        // the file.
        String[] xforms = new String[entry.length];
        BufferedReader reader = null;

        try {
            // A relative name resolves against this class's package; only if that fails is the run
            // directory tried.
            InputStream in = KeyFactory.class.getResourceAsStream(filename);
            if (in == null) {
                throw new FileNotFoundException("Certificates could not be read from the Jar, checking run directory...");
            }
            reader = new BufferedReader(new InputStreamReader(in));
        } catch (FileNotFoundException e) {
            Log.warning(VERSION, MODULE, KeyFactory.class, e.getMessage());
            try {
                File file = new File(filename);
                reader = new BufferedReader(new FileReader(file));
            } catch (FileNotFoundException x) {
                // Without the file each segment is only 7 characters, which decode to at most 5
                // bytes, too few for a key.
                SYNCHRONIZED = false;
                Log.err(VERSION, MODULE, KeyFactory.class, "Certificates files was not loaded, Cription will be Out-Of-Sync.");
            }
        }
        try {
            String line;
            for (int i = 0; i < entry.length; i++) {
                xforms[i] = String.valueOf((char) entry[i]);
                // Append the hardcoded segment, then the next line of the certificates
                xforms[i] += Segments.CRUX[i];
                if (reader != null) {
                    // A file with fewer than 19 lines leaves the remaining segments with their
                    // hardcoded parts only.
                    if ((line = reader.readLine()) != null) {
                        xforms[i] += line;
                    }
                }
            }

            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            Log.err(VERSION, MODULE, KeyFactory.class, "Error Generating Certificates: " + e.getMessage());
        }

        return xforms;
    }

    /**
     * Bitwise XOR data
     *
     * @param xask Integer used to determine the mask
     * @param mindex Integer used to determine the mask offset
     * @return The key representation in byte array format
     */
    private static final byte[] xor(int xask, int mindex) {
        int length = 16;
        ByteBuffer bb = ByteBuffer.allocate(length);

        try {
            if (SEQUENCES[mindex] == null || SEQUENCES[xask] == null) {
                throw new DataFormatException("Sequences not generated properly");
            } else if (length != SEQUENCES[mindex].capacity()
                    && length != SEQUENCES[xask].capacity()) {
                throw new DataFormatException("Improper size of sequences");
            }

            // A sequence shorter than 16 bytes that passes the check fails here and is caught
            // below. Only the first 16 bytes of a longer one are used.
            for (int i = 0; i < length; i++) {
                bb.put((byte) (SEQUENCES[mindex].array()[i] ^ SEQUENCES[xask].array()[i]));
            }

        } catch (DataFormatException e) {
            SYNCHRONIZED = false;
            Log.debug(VERSION, MODULE, KeyFactory.class, "Failed applying mask to sequences");
        } catch (Exception e) {
            SYNCHRONIZED = false;
            Log.debug(VERSION, MODULE, KeyFactory.class, e.getMessage());
        }

        // Always 16 bytes, even after a failure; only SYNCHRONIZED tells whether they are valid.
        return bb.array();
    }
}

/*
 * Supplies the fixed English error messages that the repository classes in this package fetch with
 * ResourceBundle.getString, each key prefixed by a short tag for the repository that uses it.
 */
package com.zenrator.core.database.repository;

import java.util.ListResourceBundle;

public class Res extends ListResourceBundle {

    /**
     * Each row is a key and its message; the key's prefix (MQ, FF, AFF, PEFF, KEFF) is repeated at
     * the start of the message, so logged text shows which repository raised it. A key missing
     * from this table makes getString throw MissingResourceException rather than return null.
     */
    static final Object[][] contents = new String[][]{
            {"MQbadData", "MQ: Attempted to post Null"},
            {"MQnoConfig", "MQ: No configuration object present"},
            {"MQnoName", "MQ: The repository has no Name"},

            {"FFbadData", "FFR: Cannot post NULL"},
            {"FFnoConfig", "FFR: No configuration object present"},
            {"FFnoFile", "FFR: File could not be found"},
            {"FFioError", "FFR: IO Error"},
            {"FFudlEx", "FFR: UdlException"},
            {"FFnoFilename", "FFR: no filename given for local storage"},
            {"FFsetConfigNull", "FFR: cannot setup a repository with a null config"},

            {"AFFnoData", "AFF: No data was passed in"},
            {"AFFnoConfig", "AFF: No configuration object"},
            {"AFFnoFilename", "AFF: No filename found"},
            {"AFFnullUdl", "AFF: Udl is null"},
            {"AFFioError", "AFF: I/O error"},
            {"AFFudlEx", "AFF: UDL exception"},
            {"AFFnoKey", "AFF: No key found"},

            {"PEFFnullData", "PEFF: No data was passed in"},
            {"PEFFnoConfig", "PEFF: No configuration object is present"},
            {"PEFFnoPwd", "PEFF: No password in the config object"},
            {"PEFFnoKeyGeneration", "PEFF: Could not generate a key from getPwdKey"},
            {"PEFFcipherError", "PEFF: Problem in the Cipher or KeyGenerator class"},

            {"KEFFnullData", "KEFF: No data was passed in"},
            {"KEFFnoKeyGenerated", "KEFF: No key was generated from getKey()"},
            {"KEFFcipherError", "KEFF: Problem in the Cipher class"},
            {"KEFFnoConfig", "KEFF: No connfiguration object is present"},
            {"KEFFnoKey", "KEFF: No key was passed into the config object"},
    };

    /**
     * Returns the contents of the resource bundle.
     *
     * @return The key and message pairs of this bundle.
     */

    protected Object[][] getContents() {
        // The shared array itself is handed to ListResourceBundle, which builds its key lookup
        // from it.
        return contents;
    }

}

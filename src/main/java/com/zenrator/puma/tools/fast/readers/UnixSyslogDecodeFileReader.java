package com.zenrator.puma.tools.fast.readers;

import com.zenrator.util.logging.Log;

import java.net.URLDecoder;

/**
 * Syslog file reader that URL-decodes each line before sending it,
 * turning '&'-separated name=value pairs into tab-separated ones.
 */

public class UnixSyslogDecodeFileReader
extends  UnixSyslogFileReader
{

    /**
     * Trims the line, replaces '&' with tabs and URL-decodes it
     * before passing it on.
     *
     * @param s the data to send to our FastCenter.
     */
    public void sendData(String s) {
        // Nothing is decoded or sent when the line is null or alerts are off.
        if( s != null && _sendAlert){

            try {
                s = s.trim(); // in case an EOL exists
                // Replacing '&' before decoding means an encoded "%26" becomes a literal '&'
                // rather than a separator.
                s = s.replace( '&', '\t'); // will break up name=value from others
                s = URLDecoder.decode( s, "UTF-8");
            } catch (Exception e) {
                // On a decode failure the partly processed line is still sent.
                Log.err( this, e);
            }
            super.sendData( s);
        }
    }	
}

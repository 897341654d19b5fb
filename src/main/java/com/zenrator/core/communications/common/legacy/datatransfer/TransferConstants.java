/*
 * Numeric codes and text used by the data transfer protocols: peer states, message type numbers
 * with their display names, and error reasons. It also holds helpers that pack and unpack lists of
 * null-terminated strings carried in message data.
 */
package com.zenrator.core.communications.common.legacy.datatransfer;

import java.util.Vector;

/**
 * Constants for data transfer.
 */
public class TransferConstants {

    private TransferConstants() {
    }

    public static class STATE {

        /**
         * Handshake handlers compare the low byte of the message length with these values.
         */
        public static final byte ERROR = -3;
        public static final byte SHUTDOWN = -2;
        public static final byte IDLE = -1;
        /**
         * RESET is an alias, so toString(RESET) yields "Idle", and a switch cannot list both as
         * cases.
         */
        public static final byte RESET = IDLE;
        public static final byte OK = 0;
        public static final byte XFER = 1;
        public static final byte RECV = 2;

        private STATE() {
        }

        public static final String toString(int state) {

            switch (state) {
                // Case labels widen the byte constants; any other value prints as its number, e.g.
                // 7 gives "7".
                case (int) ERROR:
                    return "Error";
                case (int) SHUTDOWN:
                    return "Shutdown";
                case (int) IDLE:
                    return "Idle";
                case (int) OK:
                    return "Ok";
                case (int) XFER:
                    return "Xfer";
                case (int) RECV:
                    return "Recv";
                default:
                    return String.valueOf(state);
            }

        }
    }

    public static class MESSAGE {

        /**
         * Bounds are inclusive and equal to the first and last codes: peer messages span 600 to
         * 605, controller messages 606 to 607.
         */
        public static final int FTP_PEER_MIN = 600; 
        public static final int FILE_HANDSHK = 600;
        public static final int FILE_HEADER = 601;
        public static final int FILE_PACKET = 602;
        public static final int FILE_ACK = 603;
        public static final int FILE_REQ = 604;
        public static final int FILE_GET = 605;
        public static final int FTP_PEER_MAX = 605; 
        public static final int FTP_CONTROLLER_MIN = 606;
        public static final int PEER_CREATE = 606;
        public static final int PEER_DESTROY = 607;
        public static final int FTP_CONTROLLER_MAX = 607;
        
        

        private MESSAGE() {
        }

        public static final String toString(int messageType) {

            // Codes without a name, such as 610, come back as their decimal text.
            switch (messageType) {
                case FILE_HANDSHK:
                    return MESSAGE_TYPE_NAMES.FILE_HANDSHK;
                case FILE_HEADER:
                    return MESSAGE_TYPE_NAMES.FILE_HEADER;
                case FILE_PACKET:
                    return MESSAGE_TYPE_NAMES.FILE_PACKET;
                case FILE_ACK:
                    return MESSAGE_TYPE_NAMES.FILE_ACK;
                case FILE_REQ:
                    return MESSAGE_TYPE_NAMES.FILE_REQ;
                case FILE_GET:
                    return MESSAGE_TYPE_NAMES.FILE_GET;
                case PEER_CREATE:
                    return MESSAGE_TYPE_NAMES.PEER_CREATE;
                case PEER_DESTROY:
                    return MESSAGE_TYPE_NAMES.PEER_DESTROY;
                default:
                    return String.valueOf(messageType);
            }
        }
    }

    public static class MESSAGE_TYPE_NAMES {

        public static final String FILE_HANDSHK = "FileHandshk";
        public static final String FILE_HEADER = "FileHeader";
        public static final String FILE_PACKET = "FilePacket";
        public static final String FILE_ACK = "FileAck";
        public static final String FILE_REQ = "FileReq";
        public static final String FILE_GET = "FileGet";
        public static final String PEER_CREATE = "PeerCreate";
        public static final String PEER_DESTROY = "PeerDestroy";
        public static final String UNKNOWN_MESSAGE = "UnknownMessage";
        public static final String TRANSFER_COMPLETE = "Transfer complete";
        public static final String RESET_ECHO = "Reset Echo";
        /**
         * These STATE_ strings match the text that STATE.toString returns for each state.
         */
        public static final String STATE_ERROR = "Error";
        public static final String STATE_SHUTDOWN = "Shutdown";
        public static final String STATE_IDLE = "Idle";
        public static final String STATE_OK = "Ok";
        public static final String STATE_XFER = "Xfer";
        public static final String STATE_RECV = "Recv";

        private MESSAGE_TYPE_NAMES() {
        }
    }

   public static class ERROR_STRINGS {

        /**
         * ERROR_MOOP and ERROR_UKS serve as resetSig reasons, and ERROR_MIF as an error log title,
         * in the protocol classes.
         */
        public static final String ERROR_MOOP = "Error: Message out of place";
        public static final String ERROR_MIF = "Error: Message has incorrect format";
        public static final String ERROR_UKS = "Error: Unknown state";
        public static final String ERROR_IOE = "Error: IOException on peer";
        public static final String ERROR_RUNTIME = "Error: RuntimeException on peer";
        public static final String ERROR_EXCEPTION = "Error: Unknown Exception on peer";

        private ERROR_STRINGS() {
        }
    }

    /**
     * Splits null-terminated strings out of the data.
     * @param data
     */
    public static final String[] getCStrings(byte[] data) {

        // Null and empty input both give an empty array, never null.
        if (data == null || data.length < 1) {
            return new String[0];
        }

        Vector<String> v = new Vector<String>();
        int start = 0;

        // Each zero byte ends a string decoded with the platform charset. Bytes after the last
        // zero are dropped, and adjacent zeros give empty strings. Example: a, 0, 0, b gives ["a",
        // ""], losing "b".
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0) {
                v.add(new String(data, start, i - start));
                start = i + 1;
            }
        }
        return v.toArray(new String[v.size()]);
    }

    /**
     * Joins the strings into null-terminated byte data; null entries become empty strings.
     * @param strs
     */
    public static final byte[] makeCStrings(String[] strs) {

        // Unlike getCStrings, null or empty input returns null rather than an empty array.
        if (strs == null || strs.length < 1) {
            return null;
        }

        byte[][] v = new byte[strs.length][];
        int start = 0;
        int len = 0;

        for (int i = 0; i < strs.length; i++) {
            // Counts one terminator per entry plus its encoded bytes. Example: ["ab", null] gives
            // len 1 + 2 + 1 = 4.
            len++;

            if (strs[i] == null) {
                v[i] = new byte[0];
            } else {
                v[i] = strs[i].getBytes();
                len += v[i].length;
            }
        }

        byte[] data = new byte[len];

        int off = 0;

        for (int i = 0; i < v.length; i++) {

            // Null and empty strings both become a lone zero, so ["ab", null] encodes as a, b, 0,
            // 0 and decodes back as ["ab", ""].
            if (v[i].length < 1) {
                data[off] = 0;
                off++;
            } else {
                System.arraycopy(v[i], 0, data, off, v[i].length);
                off += v[i].length;
                // The terminator follows the copied bytes, so the array fills exactly to the len
                // counted above.
                data[off] = 0;
                off++;
            }
        }

        return data;
    }
}

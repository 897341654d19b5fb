/*
 * Unchecked exception with a description and/or cause, thrown by UdlParse when reading or writing
 * UDL fails.
 */
package com.zenrator.util.udl;

public class UdlException extends RuntimeException {

    public UdlException (String desc) {
        super(desc);
    }

    public UdlException (String desc, Throwable cause) {
        super(desc, cause);
    }

    public UdlException(Throwable cause) {
        super(cause);
    }
}

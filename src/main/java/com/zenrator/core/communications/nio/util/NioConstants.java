/*
 * Integer codes for channel kinds and message versions; CHANNEL_DEFAULT and CHANNEL_DATA share the
 * value 2.
 */
package com.zenrator.core.communications.nio.util;

public class NioConstants
{
    public static final int CHANNEL_PRIORITY = 1;

    public static final int CHANNEL_DEFAULT = 2;

    public static final int CHANNEL_DATA = 2;

    
    public static final int LEGACY_MESSAGE_VERSION_1 = 1;
    public static final int PRIORITY_MESSAGE_VERSION_1 = -1;

}

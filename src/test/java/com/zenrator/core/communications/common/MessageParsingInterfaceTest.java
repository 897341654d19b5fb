package com.zenrator.core.communications.common;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** Decoding of received command messages that carry a certificate chain. */
class MessageParsingInterfaceTest
{
    /**
     * Both inputs must come back as null rather than throw, so a broken certificate chain drops
     * the whole message.
     */
    @Test
    void brokenCertificateChainIsNotDecoded() throws Exception
    {
        // change certificate: one certificate of three bytes that are no certificate
        assertNull(MessageParsingInterface.decodeMessage(new byte[] { 6, 1, 0, 3, 1, 2, 3 }));
        // install reply: the header, then a chain of one certificate that is cut off
        assertNull(MessageParsingInterface.decodeMessage(new byte[] { 1, 0, 0, 0, 9, 0, 0, 0, 7, 0, 0, 0, 5, 1 }));
    }
}

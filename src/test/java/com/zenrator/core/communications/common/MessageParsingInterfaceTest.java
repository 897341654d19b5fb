/*
 * Checks how MessageParsingInterface handles certificate chains in both directions. decodeMessage
 * must return null when the bytes hold a chain it cannot read. An install reply built in memory
 * and passed through encodeMessage must decode to the same ids and the same chain. The certificate
 * is made afresh from a generated DSA key pair on each run, so no key material is kept with the
 * test.
 */
package com.zenrator.core.communications.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zenrator.manager.StandInManager;
import com.zenrator.puma.communications.common.ComConstants;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.Test;

/** Decoding of received command messages that carry a certificate chain. */
class MessageParsingInterfaceTest
{
    /**
     * Each array is complete enough to name its message type, so the null has to come from the
     * chain part and not from an unknown type.
     */
    @Test
    void brokenCertificateChainIsNotDecoded() throws Exception
    {
        // change certificate: one certificate of three bytes that are no certificate
        assertNull(MessageParsingInterface.decodeMessage(new byte[] { 6, 1, 0, 3, 1, 2, 3 }));
        // install reply: the header, then a chain of one certificate that is cut off
        assertNull(MessageParsingInterface.decodeMessage(new byte[] { 1, 0, 0, 0, 9, 0, 0, 0, 7, 0, 0, 0, 5, 1 }));
    }

    @Test
    void installReplyWithoutAChildIdDecodesAsEncoded() throws Exception
    {
        KeyPair pair = KeyPairGenerator.getInstance("DSA").generateKeyPair();
        X500Principal name = new X500Principal("CN=manager");
        long now = System.currentTimeMillis();
        // The same name serves as subject and issuer and the pair's own private key signs, so the
        // certificate is self-signed; it is valid from now until 86400000 ms (one day) later.
        X509Certificate cert = StandInManager.certificate(name, pair.getPublic(), BigInteger.ONE, new Date(now),
                new Date(now + 86400000L), name, pair.getPrivate(), "SHA256withDSA");
        InstallReplyMsgFormat reply = new InstallReplyMsgFormat();
        reply.setParentUniqueId(9);
        reply.setParentSecurePort(7);
        reply.addCertificateToChain(cert);

        // The type passed to encodeMessage decides the encoded form, and the cast succeeds only if
        // decodeMessage rebuilds an InstallReplyMsgFormat from that type.
        InstallReplyMsgFormat decoded = (InstallReplyMsgFormat) MessageParsingInterface.decodeMessage(
                MessageParsingInterface.encodeMessage(reply, ComConstants.MSG_INSTALL_REPLY));
        assertEquals(9, decoded.getParentUniqueId());
        assertEquals(7, decoded.getParentSecurePort());
        // setChildUniqueId is never called, so -1 is the value the decoder must report for an
        // absent child id.
        assertEquals(-1, decoded.getChildUniqueId());
        assertArrayEquals(new X509Certificate[] { cert }, decoded.getCertificateChain());
    }
}

/*
 * Tests Verifier.instance().checkCertificateTrust with a chain of two certificates, leaf then CA,
 * joined into one byte array alongside an array of each certificate's length. The CA store
 * provider is installed before each test so it is in place before any call. The cases cover a
 * matching host, the host name rules, an untrusted chain, and null or empty arguments.
 */
package com.soldelin.core.sslverifier;

import androidcastore.AndroidCAStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VerifierTest {

    /**
     * The leaf's DER bytes are followed directly by the CA's, with no separator; for example, a
     * 900-byte leaf and a 1100-byte CA give 2000 bytes, and the CA starts at offset 900.
     */
    private byte[] chain;
    /**
     * Holds the byte count of each certificate, in the same order as in chain, so the counts add
     * up to chain.length.
     */
    private int[] lengths;

    @Before
    public void loadChain() throws Exception {
        // Adds the provider only when it is absent, so calling this before every test still leaves
        // a single copy.
        AndroidCAStoreProvider.install();
        byte[] leaf = read("certs/leaf.der");
        byte[] ca = read("castore/ca.der");
        chain = new byte[leaf.length + ca.length];
        System.arraycopy(leaf, 0, chain, 0, leaf.length);
        System.arraycopy(ca, 0, chain, leaf.length, ca.length);
        lengths = new int[]{leaf.length, ca.length};
    }

    private boolean check(String host) {
        return Verifier.instance().checkCertificateTrust(chain, lengths, host);
    }

    @Test
    public void trustsAChainFromTheDeviceStoreForItsHost() {
        assertTrue(check("game.example.com"));
    }

    @Test
    public void hostNameRules() {
        // The expected results describe three rules: a wildcard covers exactly one label left of
        // cdn.example.com and not the bare name; an IP address must match exactly; and names match
        // regardless of case and of a trailing dot.
        assertTrue(check("a.cdn.example.com"));
        assertFalse(check("a.b.cdn.example.com"));
        assertFalse(check("cdn.example.com"));
        assertTrue(check("192.0.2.10"));
        assertFalse(check("192.0.2.1"));
        assertTrue(check("GAME.Example.COM."));
        assertFalse(check("other.example.com"));
    }

    @Test
    public void rejectsUntrustedChainsAndMissingArguments() throws Exception {
        byte[] untrusted = read("certs/untrusted.der");
        assertFalse(Verifier.instance().checkCertificateTrust(untrusted, new int[]{untrusted.length}, "game.example.com"));

        assertFalse(Verifier.instance().checkCertificateTrust(null, lengths, "game.example.com"));
        assertFalse(Verifier.instance().checkCertificateTrust(chain, null, "game.example.com"));
        // An empty lengths array is expected to count as no chain at all, just as a null one does.
        assertFalse(Verifier.instance().checkCertificateTrust(chain, new int[0], "game.example.com"));
        assertFalse(check(null));
        assertFalse(check(""));
    }

    private static byte[] read(String resource) throws Exception {
        // A missing resource makes getResource return null, so the test fails with a
        // NullPointerException rather than with an assertion.
        return Files.readAllBytes(Paths.get(VerifierTest.class.getClassLoader().getResource(resource).toURI()));
    }
}

/*
 * Tests `CertificateUtils` and `MetadataMapFactory` against PEM test resources. Loading the same
 * certificate from a string, by name and from a stream must give equal certificates. DN and CN
 * must be extracted for subject and issuer, signatures checked against the right issuer, and the
 * metadata map parsed, including keys without values.
 */
package com.atlassian.plugin.licensing.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Map;

import org.junit.jupiter.api.Test;

// ca.pem signed leaf.pem (with [PLM] metadata); other.pem is self-signed, without metadata.
// Made with openssl; the private keys were thrown away.
class CertificateSupportTest {

    private static X509Certificate load(String name) throws Exception {
        // Every test loads its certificates through this name-based lookup.
        return CertificateUtils.getCertificateFromFilename(name);
    }

    @Test
    void readsTheSameCertificateFromStringStreamAndClasspath() throws Exception {
        String pem;
        // try-with-resources closes the resource stream once the text is read.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("leaf.pem")) {
            // PEM is base64 text with ASCII headers, so US-ASCII decodes it fully.
            pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
        X509Certificate fromString = CertificateUtils.getCertificateFromString(pem);
        assertEquals(fromString, load("leaf.pem"));
        assertEquals(fromString, CertificateUtils.getCertificateFromStream(getClass().getClassLoader().getResourceAsStream("leaf.pem")));
    }

    @Test
    void namesSubjectAndIssuer() throws Exception {
        X509Certificate leaf = load("leaf.pem");
        // The full DN lists CN before O, and the CN getter returns only the CN value.
        assertEquals("CN=Test Licensee, O=devtools", CertificateUtils.getCertificateSubjectDN(leaf));
        assertEquals("Test Licensee", CertificateUtils.getCertificateSubjectCN(leaf));
        assertEquals("CN=Test CA, O=devtools", CertificateUtils.getCertificateIssuerDN(leaf));
        assertEquals("Test CA", CertificateUtils.getCertificateIssuerCN(leaf));
    }

    @Test
    void tellsWhetherOneCertificateSignedAnother() throws Exception {
        assertTrue(CertificateUtils.isCertificateSigned(load("leaf.pem"), load("ca.pem")));
        // other.pem was not made with the CA's key, so the signature check fails rather than
        // throwing.
        assertFalse(CertificateUtils.isCertificateSigned(load("leaf.pem"), load("other.pem")));
    }

    @Test
    void readsTheMetadataMap() throws Exception {
        Map<String, String> map = MetadataMapFactory.parseCertificate(load("leaf.pem"));
        assertEquals("countdown", map.get(Metadata.APPLICATION.key));
        assertEquals("10", map.get(Metadata.APP_LICENSED_USERS.key));
        // A key present without a value is kept in the map with a null value, not dropped. That is
        // why the map holds three entries.
        assertTrue(map.containsKey(Metadata.PRODUCT_FAMILY.key));
        assertNull(map.get(Metadata.PRODUCT_FAMILY.key));
        assertEquals(3, map.size());
        // A certificate with no metadata gives an empty map, not null.
        assertTrue(MetadataMapFactory.parseCertificate(load("other.pem")).isEmpty());
        // renewal.pem (self-signed) carries a value holding "=".
        assertEquals("https://renew.test/r?id=7", MetadataMapFactory.parseCertificate(load("renewal.pem")).get(Metadata.RENEWAL_URL.key));
    }

    @Test
    void rootCertificateIsNotShipped() {
        // No root certificate resource exists in the test classpath, so the lookup throws
        // `IllegalArgumentException`.
        assertThrows(IllegalArgumentException.class, CertificateUtils::getRootCertificate);
    }
}

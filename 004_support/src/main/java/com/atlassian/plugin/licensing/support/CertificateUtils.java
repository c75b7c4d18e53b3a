package com.atlassian.plugin.licensing.support;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Utility class
 */
public class CertificateUtils {

  /**
   * Only static helpers are offered, so the class cannot be instantiated.
   */
  private CertificateUtils() {
  }

  /**
   * Load an X509 v3 certificate from a string
   *
   * @param string String in PEM format
   * @return X509Certificate
   */
  public static X509Certificate getCertificateFromString(String string) throws CertificateException {

    // The bytes use the platform default charset, which is fine for ASCII PEM text but can alter
    // other characters.
    return getCertificateFromStream(new ByteArrayInputStream(string.getBytes()));
  }

  /**
   * Load an X509 v3 certificate from a classpath resource on this class's classloader
   *
   * @param filename Local classpath filename
   * @return X509Certificate
   */
  public static X509Certificate getCertificateFromFilename(String filename) throws CertificateException {

    return getCertificateFromFilename(filename, CertificateUtils.class.getClassLoader());
  }

  /**
   * Load an X509 v3 certificate from a classpath resource
   *
   * @param filename    Local classpath filename
   * @param classloader Classloader to read filename from
   * @return X509Certificate
   */
  public static X509Certificate getCertificateFromFilename(String filename, ClassLoader classloader) throws CertificateException {

    // A missing resource gives null, not an exception, so it is checked before parsing.
    InputStream is = classloader.getResourceAsStream(filename);
    if (is == null) {
      // A missing resource is a caller error, so this is unchecked rather than a
      // CertificateException.
      throw new IllegalArgumentException("Filename " + filename + " does not exist");
    }
    return getCertificateFromStream(is);
  }

  /**
   * Load an X509 v3 certificate from a InputStream
   *
   * @param is InputStream to load, will always be closed
   * @return X509Certificate
   */
  public static X509Certificate getCertificateFromStream(InputStream is) throws CertificateException {

    // The stream is closed whether parsing succeeds or throws, so callers never close it
    // themselves.
    try {
      // A new factory is fetched on every call, so no factory instance is shared between threads.
      final CertificateFactory factory = CertificateFactory.getInstance("X.509");
      // Only the first certificate in the stream is read, and the cast assumes the X.509 factory
      // returns an X509Certificate.
      return (X509Certificate) factory.generateCertificate(is);
    } finally {
      try {
        is.close();
      } catch (IOException e) {
        // ignored, the certificate has already been read
      }
    }
  }

  /**
   * Load the default CA certificate
   *
   * @return Parsed X509Certificate
   */
  public static X509Certificate getRootCertificate() throws CertificateException {

    // This is resolved through this class's own classloader, not the caller's.
    return getCertificateFromFilename("atlassian-ca.pem");
  }

  /**
   * Helper method to get the subject DN from a certificate
   *
   * @param cert Certificate to parse
   * @return Extracted subject DN
   */
  public static String getCertificateSubjectDN(X509Certificate cert) {

    return cert.getSubjectX500Principal().toString();
  }

  /**
   * Helper method to get the subject CN from a certificate
   *
   * @param cert Certificate to parse
   * @return Extracted subject CN
   */
  public static String getCertificateSubjectCN(X509Certificate cert) {

    // Because the leading ".*" is greedy, the last "CN=" in the DN wins. If there is no CN, the
    // full DN is returned unchanged, and a comma escaped inside the CN value cuts it short.
    return getCertificateSubjectDN(cert).replaceAll(".*CN=([^,]+).*", "$1");
  }

  /**
   * Helper method to get the issuer DN from a certificate
   *
   * @param cert Certificate to parse
   * @return Extracted issuer DN
   */
  public static String getCertificateIssuerDN(X509Certificate cert) {

    return cert.getIssuerX500Principal().toString();
  }

  /**
   * Helper method to get the issuer CN from a certificate
   *
   * @param cert Certificate to parse
   * @return Extracted issuer CN
   */
  public static String getCertificateIssuerCN(X509Certificate cert) {

    // This has the same greedy last-CN matching as the subject CN, and likewise returns the whole
    // DN when there is no CN.
    return getCertificateIssuerDN(cert).replaceAll(".*CN=([^,]+).*", "$1");
  }

  /**
   * Helper method to check if a X509v3Certificate was signed by another
   *
   * @param targetCertificate  The signed certificate
   * @param signingCertificate The signing certificate
   * @return true if this certificate was signed by the signingCertificate,
   * false otherwise
   */
  public static boolean isCertificateSigned(X509Certificate targetCertificate,
                                            X509Certificate signingCertificate) {

    try {
      // Any verification failure, including a wrong key, bad signature or unsupported algorithm,
      // yields false. Null certificates still throw.
      targetCertificate.verify(signingCertificate.getPublicKey());
      return true;
    } catch (GeneralSecurityException e) {
      return false;
    }
  }
}

package com.atlassian.plugin.licensing.support;

import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Transforms a certificate into a Map of metadata strings.
 */
public class MetadataMapFactory {

  public static final String PREFIX = "[PLM]:";
  public static final String METADATA_EXT_KEY = "2.16.840.1.113730.1.13";

  private MetadataMapFactory() {
  }

  /**
   * Reads the "key=value|key=value" metadata that follows {@link #PREFIX} in the
   * certificate extension {@link #METADATA_EXT_KEY}.
   *
   * @param certificate Certificate to read the metadata from
   * @return Unmodifiable map of metadata keys (see {@link Metadata#key}) to values,
   *         empty if the certificate carries no metadata
   */
  public static Map<String, String> parseCertificate(X509Certificate certificate) {

    final byte[] ext = certificate.getExtensionValue(METADATA_EXT_KEY);
    if (ext == null) {
      return Collections.emptyMap();
    }
    // The raw extension bytes still carry their DER wrapper and are decoded with the default
    // charset. Any framing bytes before PREFIX are dropped in generateMap.
    final String metadataString = new String(ext);
    if (!metadataString.contains(PREFIX)) {
      return Collections.emptyMap();
    }
    final Map<String, String> map = generateMap(metadataString);
    return Collections.unmodifiableMap(map);
  }

  private static Map<String, String> generateMap(String metadataString) {

    final Map<String, String> map = new HashMap<>();
    // Only text after the first PREFIX is kept, so for "xx[PLM]:a=1|b" the result is "a=1|b".
    String currentString = metadataString.substring(metadataString.indexOf(PREFIX) + PREFIX.length());
    if (currentString.length() > 0) {
      String[] pairs = (currentString.indexOf("|") == -1) ? new String[] { currentString } : currentString.split("\\|");
      for (String p : pairs) {
        // An entry without "=" or ending in "=" maps to null. For "a=b=c", "a" maps to "b=c",
        // and a later duplicate key overwrites an earlier one.
        String[] pair = (p.indexOf("=") != -1 && p.indexOf("=") != p.length() - 1) ? p.split("=", 2) : new String[] { p, null };
        map.put(pair[0], pair[1]);
      }
    }
    return map;
  }
}

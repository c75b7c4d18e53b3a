/*
 * Pairs each metadata field with the string key its value is stored under, so callers look values
 * up by constant rather than by a literal key.
 */
package com.atlassian.plugin.licensing.support;

/**
 * The various certificate metadata fields the plugin might need
 */
public enum Metadata {
  APPLICATION("plmApplication"),
  APP_LICENSED_USERS("plmLicensedUsers"),
  APP_LICENSED_ORGANISATION("plmLicensedOrg"),
  APP_LICENSE_TYPE("plmLicenseType"),
  APP_SERVER_ID("plmServerId"),
  APP_COMMON_NAME("plmCommonName"),
  APP_COUNTRY_CODE("plmCountryCode"),
  APP_EMAIL_ADDRESS("plmEmailAddress"),
  PRODUCT_NAME("plmProductName"),
  GRACE_DAYS("plmGraceDays"),
  EXPIRY_WARN_DAYS("plmExpiryWarnDays"),
  RENEWAL_URL("plmRenewalUrl"),
  PRODUCT_FAMILY("plmFamily"),
  VENDOR_PRODUCT_ID("vndProductId"),
  VENDOR_CUSTOMER_ID("vndCustomerId");

  /**
   * Matches the keys of the map MetadataMapFactory.parseCertificate returns, so look values up
   * with this string and not the constant's name().
   */
  public final String key;

  Metadata(String key) {

    this.key = key;
  }
}

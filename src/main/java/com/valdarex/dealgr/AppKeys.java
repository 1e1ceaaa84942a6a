/*
 * Holds static strings for a billing key, two product identifiers and an ad unit identifier.
 */
package com.valdarex.dealgr;

public class AppKeys {
    public static String APP_ID = "YOUR_BILLING_PUBLIC_KEY";
    public static String PRODUCT1_ID = "product_remove_pop_ups_ads";
    public static String PRODUCT2_ID = "product_remove_all_ads";
    public static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
}

/*
 * Ad formats. Each waterfall and its line items have one.
 */
package by.pellevan.med;

public enum AdType {
    Banner,
    Interstitial,
    Rewarded
}

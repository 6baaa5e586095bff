/*
 * The places a banner layout can put its banner.
 */
package by.pellevan.med;

public enum BannerPosition {
    TopLeft,
    TopCenter,
    TopRight,
    BottomLeft,
    BottomCenter,
    BottomRight,
    Centered
}

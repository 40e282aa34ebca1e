package com.google.android.gms.ads;

/**
 * Stand-in for the ads service's banner sizes.
 */
public class AdSize {
    /**
     * This BANNER carries no width or height, unlike the library's, which has a fixed size.
     */
    public static final AdSize BANNER = new AdSize();
}

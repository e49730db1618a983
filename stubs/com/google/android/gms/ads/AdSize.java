/*
 * Stand-in for the ad SDK's banner size, which no registry here serves.
 */
package com.google.android.gms.ads;

public class AdSize {

    /** A banner as wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}

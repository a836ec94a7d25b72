package com.lornerex.g;

/**
 * Stand-in for the ad networks' clean-up on exit: no ad network runs here, so there is nothing to
 * release.
 */
public class AdReleaser {

    public static void release() {
    }
}

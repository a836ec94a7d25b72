package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad error. Nothing reads its details here, so it carries none.
 */
public class AdError {
}

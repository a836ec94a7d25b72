package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's load error: the ad error a load reports when no ad was loaded.
 */
public class LoadAdError extends AdError {
}

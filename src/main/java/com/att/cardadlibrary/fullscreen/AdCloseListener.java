package com.att.cardadlibrary.fullscreen;

/**
 * Told when the interstitial's screen finishes, by the close button, back or any other way.
 */
public interface AdCloseListener {
    void onAdClosed();
}

/*
 * Single-method callback: implementers supply onClose, which takes no arguments and returns
 * nothing.
 */
package com.lornerex.datamodel;

public interface OnAdsCloseListener {
    void onClose();
}

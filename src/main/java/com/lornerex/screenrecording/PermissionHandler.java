package com.lornerex.screenrecording;

/**
 * Receives a permission answer: the request code, the permissions asked for and, per permission,
 * 0 for granted or -1 for denied.
 */
public interface PermissionHandler {
    void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults);
}

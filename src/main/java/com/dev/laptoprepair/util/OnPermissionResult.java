/*
 * Receives whether every permission checkPermission needs was already granted.
 */
package com.dev.laptoprepair.util;

public interface OnPermissionResult {
    void onPermissionResult(boolean isGranted);
}

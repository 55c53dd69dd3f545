package com.dev.laptoprepair.util;

public interface OnPermissonResult {
    void onPermissionResult(boolean isGranted);
}

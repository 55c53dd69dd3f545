package com.dev.laptoprepair.util;

/**
 * Marker interface implemented by the screens; it declares no constants.
 */
public interface AppConstants {
}

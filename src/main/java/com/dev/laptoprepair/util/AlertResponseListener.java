/*
 * Single-method callback receiving one boolean answer.
 */
package com.dev.laptoprepair.util;

public interface AlertResponseListener {
    void isOk(boolean isOk);
}

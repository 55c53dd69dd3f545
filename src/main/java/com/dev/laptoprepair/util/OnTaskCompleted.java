/*
 * Single callback through which HttpRequestHandler hands back each reply, success or failure.
 */
package com.dev.laptoprepair.util;

/**
 * Receives the body of a server reply (an error reply's body, or "" when there is none).
 */
public interface OnTaskCompleted {
    void onTaskCompleted(String response);
}

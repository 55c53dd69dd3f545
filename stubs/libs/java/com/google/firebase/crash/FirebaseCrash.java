// Stand-in for the discontinued, unserved Firebase Crash Reporting (com.google.firebase.crash): messages go to the Android log.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    private FirebaseCrash() {
    }

    public static void log(String message) {
        // The library's log only added the message to the next crash report.
        Log.i("FirebaseCrash", message);
    }
}

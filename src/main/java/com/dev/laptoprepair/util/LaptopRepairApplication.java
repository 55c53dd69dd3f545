/*
 * Application subclass that holds one mutable flag for the life of the process.
 */
package com.dev.laptoprepair.util;

import android.app.Application;

public class LaptopRepairApplication extends Application {
    // One-shot flag, set for each new process: the first dashboard or welcome screen shows the wish dialog.
    public boolean showWishDialog = true;
}

package com.dev.laptoprepair.util;

import android.app.Application;

public class LaptopRepairApplication extends Application {
    // One-shot flag: when set, the next dashboard or welcome screen shows the wish dialog.
    public boolean isshowads;
}

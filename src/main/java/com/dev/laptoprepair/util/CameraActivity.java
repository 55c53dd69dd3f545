/*
 * Makes a new file in the app's pictures folder, or its cache folder if that is unavailable. It
 * hands the file to the camera app as a FileProvider content URI and waits for the result. The
 * file path is saved in instance state, so after the activity is recreated the result still refers
 * to the same file. On failure, the empty or partial file is deleted before finishing.
 */
package com.dev.laptoprepair.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes one photo with the camera app into a new file of this app. On success it finishes with
 * result code 2 and the file path in the "image" extra; otherwise with RESULT_CANCELED.
 */
public class CameraActivity extends Activity {
    /**
     * Request code used to recognise the camera's result.
     */
    private static final int CAPTURE = 1;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the camera is already running, so only the path is restored and no second
        // capture starts.
        if (savedInstanceState != null) {
            file = new File(savedInstanceState.getString("file"));
            return;
        }
        // This can be null when external storage is unavailable, hence the cache fallback.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getCacheDir();
        }
        dir.mkdirs();
        // The current time in milliseconds keeps each name new, so earlier photos are not
        // overwritten.
        file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority must match a provider declared as the package name plus ".provider",
            // or getUriForFile throws.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", file));
            // Lets the camera app write to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, CAPTURE);
        } catch (RuntimeException e) {
            // No camera app, or the file provider cannot share the file.
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("file", file.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE) {
            return;
        }
        // An OK result that left the file empty is treated as a failure.
        if (resultCode == RESULT_OK && file.length() > 0) {
            // The result code is 2, not RESULT_OK, so callers must check for 2.
            setResult(2, new Intent().putExtra("image", file.getAbsolutePath()));
        } else {
            file.delete();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

/*
 * Gathers helpers used across screens: alert dialogs, input checks, the greeting, device and app
 * identifiers, permission requests and image file handling. Instances come only from getInstance,
 * which makes a new one on each call around the given context and weakly remembers the latest
 * Activity for the static hideKeyboard. The dialog methods take their own context argument,
 * separate from the instance's context, which checkError and the device methods use.
 * getCountryDialCode resolves a country code and looks it up in the DIAL_CODES text.
 */
package com.dev.laptoprepair.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dialogs, checks and device facts shared by the screens. Each instance works with the context it
 * was made for; the last Activity handed to getInstance is kept for hideKeyboard.
 */
public class Utilities {
    // ISO country code followed by its international dialling code.
    private static final String DIAL_CODES = "AD376 AE971 AF93 AG1 AI1 AL355 AM374 AO244 AR54 AS1 AT43 AU61 AW297 "
            + "AX358 AZ994 BA387 BB1 BD880 BE32 BF226 BG359 BH973 BI257 BJ229 BL590 BM1 BN673 BO591 BQ599 "
            + "BR55 BS1 BT975 BW267 BY375 BZ501 CA1 CC61 CD243 CF236 CG242 CH41 CI225 CK682 CL56 CM237 CN86 "
            + "CO57 CR506 CU53 CV238 CW599 CX61 CY357 CZ420 DE49 DJ253 DK45 DM1 DO1 DZ213 EC593 EE372 EG20 "
            + "EH212 ER291 ES34 ET251 FI358 FJ679 FK500 FM691 FO298 FR33 GA241 GB44 GD1 GE995 GF594 GG44 "
            + "GH233 GI350 GL299 GM220 GN224 GP590 GQ240 GR30 GT502 GU1 GW245 GY592 HK852 HN504 HR385 HT509 "
            + "HU36 ID62 IE353 IL972 IM44 IN91 IO246 IQ964 IR98 IS354 IT39 JE44 JM1 JO962 JP81 KE254 KG996 "
            + "KH855 KI686 KM269 KN1 KP850 KR82 KW965 KY1 KZ7 LA856 LB961 LC1 LI423 LK94 LR231 LS266 LT370 "
            + "LU352 LV371 LY218 MA212 MC377 MD373 ME382 MF590 MG261 MH692 MK389 ML223 MM95 MN976 MO853 MP1 "
            + "MQ596 MR222 MS1 MT356 MU230 MV960 MW265 MX52 MY60 MZ258 NA264 NC687 NE227 NF672 NG234 NI505 "
            + "NL31 NO47 NP977 NR674 NU683 NZ64 OM968 PA507 PE51 PF689 PG675 PH63 PK92 PL48 PM508 PR1 PS970 "
            + "PT351 PW680 PY595 QA974 RE262 RO40 RS381 RU7 RW250 SA966 SB677 SC248 SD249 SE46 SG65 SH290 "
            + "SI386 SJ47 SK421 SL232 SM378 SN221 SO252 SR597 SS211 ST239 SV503 SX1 SY963 SZ268 TC1 TD235 "
            + "TG228 TH66 TJ992 TK690 TL670 TM993 TN216 TO676 TR90 TT1 TV688 TW886 TZ255 UA380 UG256 US1 "
            + "UY598 UZ998 VA39 VC1 VG1 VI1 VN84 VU678 WF681 WS685 XK383 YE967 YT262 ZA27 ZM260 ZW263";
    /**
     * Held weakly so a closed screen can still be collected; hideKeyboard then does nothing.
     */
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    private final Context context;

    private Utilities(Context context) {
        this.context = context;
    }

    /**
     * Only an Activity replaces the remembered one, so a call with an application context leaves
     * the last Activity in place.
     */
    public static Utilities getInstance(Context context) {
        if (context instanceof Activity) {
            activity = new WeakReference<>((Activity) context);
        }
        return new Utilities(context);
    }

    public static void hideKeyboard() {
        Activity current = activity.get();
        if (current == null) {
            return;
        }
        // With nothing focused, the decor view supplies the window token, which belongs to the
        // same window.
        View view = current.getCurrentFocus();
        if (view == null) {
            view = current.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) current.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showGPSDisabledAlertToUser(final Context context) {
        // Not cancelable, so it closes only through Settings or Cancel; Settings opens the system
        // location settings screen.
        new AlertDialog.Builder(context)
                .setMessage("GPS is disabled on your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Settings", (dialog, which) ->
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                .show();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network gives false; otherwise the result is
        // whether the active network reports a connection.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A message with one button; finish closes the Activity the dialog belongs to on the button.
     */
    public void dialogOK(Context context, String title, String message, String buttonText, boolean finish) {
        showOk(context, title, message, buttonText, finish, true);
    }

    /**
     * As dialogOK, but the dialog can only be closed with its button.
     */
    public void dialogOK2(Context context, String title, String message, String buttonText, boolean finish) {
        showOk(context, title, message, buttonText, finish, false);
    }

    private void showOk(final Context context, String title, String message, String buttonText,
                        final boolean finish, boolean cancelable) {
        // A finishing Activity gets no dialog because its window is going away; the call returns
        // silently.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(buttonText, (dialog, which) -> {
                    dialog.dismiss();
                    // finish is ignored when the context is not an Activity.
                    if (finish && context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                })
                .show();
    }

    /**
     * Tells a guest to log in; the button leaves for the sign-in screens.
     */
    public void dialogLogin(final Context context, String message, String buttonText) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(buttonText, (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(context, SplashActivity.class);
                    // NEW_TASK with CLEAR_TASK drops every screen of the task, so Back from the
                    // splash screen cannot return to the screen that asked for login.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                })
                .show();
    }

    /**
     * A yes/no question; the listener gets true for yes and false for no.
     */
    public void dialogAlert(Context context, String title, String message, final AlertResponseListener listener) {
        // Not cancelable, so the dialog ends only through a button and the listener always gets an
        // answer.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.yes), (dialog, which) -> listener.isOk(true))
                .setNegativeButton(context.getString(R.string.no), (dialog, which) -> listener.isOk(false))
                .show();
    }

    /**
     * Shows the message of a failed server reply.
     */
    public void checkError(String response) throws JSONException {
        // Throws JSONException and shows no dialog when the response is not a JSON object or has
        // no message field, leaving the caller to handle it.
        JSONObject object = new JSONObject(response);
        dialogOK(context, "", object.getString("message"), context.getString(R.string.ok), false);
    }

    public String getMessage(JSONObject object) {
        // Gives "" when the field is missing instead of throwing.
        return object.optString("message");
    }

    /**
     * The greeting for the time of day.
     */
    public String getMessage() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Uses the device clock: hour 11 gives Good Morning, hours 12 to 16 Good Afternoon, and 17
        // or later Good Evening.
        if (hour < 12) {
            return "Good Morning";
        } else if (hour < 17) {
            return "Good Afternoon";
        }
        return "Good Evening";
    }

    public String getUpperCaseFirstChar(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first character changes, using the default locale: "laptop" becomes "Laptop";
        // null and empty text pass through unchanged.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public boolean checkEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isMobileNoValid(String mobile) {
        // Only 10 to 14 plain digits pass: "9000000000" is valid, while a leading plus, a space or
        // a dash makes the number fail.
        return mobile != null && mobile.matches("[0-9]{10,14}");
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMEIorDeviceId() {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // Without READ_PHONE_STATE, or from Android 10 on, the IMEI is not readable.
        }
        // An empty or unreadable device id falls back to ANDROID_ID, and "" is returned only when
        // both are missing.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    /**
     * The version code of the installed app, as text.
     */
    public String getAppVersion() {
        try {
            // Gives the numeric versionCode, not the version name, and "" when the package cannot
            // be found.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * "+" and the dialling code of the SIM's country, else the network's, else the locale's.
     */
    public String getCountryDialCode() {
        String iso = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // The SIM's country wins; the network's is used only when the SIM gives an empty
            // value.
            iso = TextUtils.isEmpty(tm.getSimCountryIso()) ? tm.getNetworkCountryIso() : tm.getSimCountryIso();
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        // The word boundaries make the code match a whole entry: for ISO "gb" the pattern
        // \bGB(\d+)\b finds the entry that starts with GB, and the digits after it become the
        // result with a "+" in front; when no entry is found the result is "".
        Matcher m = Pattern.compile("\\b" + iso.toUpperCase(Locale.US) + "(\\d+)\\b").matcher(DIAL_CODES);
        return m.find() ? "+" + m.group(1) : "";
    }

    /**
     * Calls back true when camera and location (and, before Android 10, phone state and storage)
     * are granted. Otherwise it asks for the missing ones and calls back false; the user repeats
     * the action after granting.
     */
    public void checkPermission(Activity activity, OnPermissionResult result) {
        List<String> needed = new ArrayList<>();
        needed.add(Manifest.permission.CAMERA);
        needed.add(Manifest.permission.ACCESS_FINE_LOCATION);
        needed.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Below Android 10 (Q), phone state and storage are required as well.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            needed.add(Manifest.permission.READ_PHONE_STATE);
            needed.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            result.onPermissionResult(true);
        } else {
            // Uses request code 100; the system's answer goes to the Activity's permission result
            // handler, not to this callback, which has already been given false.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 100);
            result.onPermissionResult(false);
        }
    }

    /**
     * A file named fileName in the folder dir of external storage; the folder is created.
     */
    public File getNewFile(String dir, String fileName) {
        // dir is appended as text, so it needs its own leading separator: "/Repair" gives a Repair
        // folder at the storage root.
        File folder = new File(Environment.getExternalStorageDirectory() + dir);
        folder.mkdirs();
        return new File(folder, fileName);
    }

    /**
     * The file path behind a media content uri, or null when it has none.
     */
    public String getAbsolutePath(Uri uri) {
        // Reads the DATA column of the first row; an empty cursor, a failed query or a uri the
        // query rejects gives null.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the image at a power-of-two scale that keeps it at least maxWidth x maxHeight.
     */
    public static Bitmap decodeFile(File file, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int scale = 1;
        // Doubles the scale while halving once more still keeps both sides at or above the limits:
        // a 4000x3000 image with limits 1000x1000 stops at scale 2, since 3000/4 = 750 is below
        // 1000, and decodes at about 2000x1500.
        while (options.outWidth / (scale * 2) >= maxWidth && options.outHeight / (scale * 2) >= maxHeight) {
            scale *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Saves the bitmap as a JPEG in the cache folder, named like path, and returns the new path;
     * path itself is returned when there is nothing to save or saving fails.
     */
    public static String getFilePath(Bitmap bitmap, Context context, String path) {
        if (bitmap == null) {
            return path;
        }
        // Only the last name in path is kept, so saving twice with the same name overwrites the
        // earlier cache file; the content is JPEG at quality 90 whatever the name's extension.
        File file = new File(context.getCacheDir(), new File(path).getName());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
    }
}

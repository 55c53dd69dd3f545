/*
 * Keeps the app's stored values in one private SharedPreferences file, opened through the
 * application context so every AppSession instance shares it. Each getter reads one key with a
 * fixed default. Each setter writes through apply(), which updates memory at once and writes to
 * disk in the background, so a get right after a set sees the new value. User and URL objects are
 * stored as JSON and parsed anew on every get. Each call therefore returns a fresh object, and
 * changes to it are kept only if passed back to the setter.
 */
package com.dev.laptoprepair.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dev.laptoprepair.dto.UrlDto;
import com.dev.laptoprepair.dto.UserDTO;
import com.google.gson.Gson;

import java.util.Locale;

/**
 * The app's stored state, kept in one SharedPreferences file. Objects are stored as Gson JSON.
 */
public class AppSession {
    /**
     * Renaming this file name leaves all earlier stored values behind.
     */
    private static final String PREFS = "laptop_repair_session";
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public AppSession(Context context) {
        // Using the application context means no Activity is held by the session.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String get(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * Putting a null string removes the key, so setUser(null) or setUrls(null) makes the matching
     * getter return null.
     */
    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getUserType() {
        // Returns "" when nothing is stored, never null.
        return get("user_type", "");
    }

    public void setUserType(String userType) {
        put("user_type", userType);
    }

    public boolean isLogin() {
        return prefs.getBoolean("is_login", false);
    }

    public void setLogin(boolean login) {
        putBoolean("is_login", login);
    }

    public boolean isLoginUser() {
        return prefs.getBoolean("is_login_user", false);
    }

    public void setLoginUser(boolean loginUser) {
        putBoolean("is_login_user", loginUser);
    }

    public UserDTO getUser() {
        String json = get("user", null);
        // Returns null when no user was ever saved or it was cleared.
        return json == null ? null : gson.fromJson(json, UserDTO.class);
    }

    public void setUser(UserDTO user) {
        put("user", user == null ? null : gson.toJson(user));
    }

    public UrlDto getUrls() {
        String json = get("urls", null);
        // Returns null before any URLs are saved, so getUrls().getResult() needs them stored
        // first.
        return json == null ? null : gson.fromJson(json, UrlDto.class);
    }

    public void setUrls(UrlDto urls) {
        put("urls", urls == null ? null : gson.toJson(urls));
    }

    public String getFCMToken() {
        return get("fcm_token", "");
    }

    public void setFCMToken(String token) {
        put("fcm_token", token);
    }

    public boolean isRememberMe() {
        return prefs.getBoolean("remember_me", false);
    }

    public void setRememberMe(boolean rememberMe) {
        putBoolean("remember_me", rememberMe);
    }

    public String getLoginId() {
        return get("login_id", "");
    }

    public void setLoginId(String loginId) {
        put("login_id", loginId);
    }

    public String getPassword() {
        return get("password", "");
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public String getCartCount() {
        // The count is kept as text, defaulting to "0", so callers parse it to do arithmetic.
        return get("cart_count", "0");
    }

    public void setCartCount(String cartCount) {
        put("cart_count", cartCount);
    }

    public String getLanguage() {
        // Falls back to the device's current language code, such as "en", when nothing is stored.
        return get("language", Locale.getDefault().getLanguage());
    }

    public String getCropImagePath() {
        return get("crop_image_path", "");
    }

    public void setCropImagePath(String path) {
        put("crop_image_path", path);
    }

    public String getImagePath() {
        return get("image_path", "");
    }

    public void setImagePath(String path) {
        put("image_path", path);
    }

    public Uri getImageUri() {
        String uri = get("image_uri", null);
        // A missing key gives null rather than an empty Uri.
        return uri == null ? null : Uri.parse(uri);
    }

    public void setImageUri(Uri uri) {
        put("image_uri", uri == null ? null : uri.toString());
    }
}

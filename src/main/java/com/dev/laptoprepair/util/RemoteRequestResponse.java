/*
 * Opens one HttpURLConnection per call and blocks the calling thread until the reply is read or
 * the 30 second connect or read timeout passes, then returns the body as UTF-8 text. Failures are
 * logged and turned into null rather than thrown.
 */
package com.dev.laptoprepair.util;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking GET for background threads; the params become the query string.
 */
public class RemoteRequestResponse {

    /**
     * Returns the reply body, or null when the call fails or the status is not 2xx. The last two
     * arguments are accepted for the callers' form and not sent.
     */
    public String doGetAndExecute(String url, ArrayList<HashMap<String, String>> params, String unused1, String unused2) {
        HttpURLConnection connection = null;
        try {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if (params != null) {
                // Every map in the list is appended in order, and a key repeated across maps
                // becomes a repeated query parameter.
                for (HashMap<String, String> map : params) {
                    for (Map.Entry<String, String> e : map.entrySet()) {
                        builder.appendQueryParameter(e.getKey(), e.getValue());
                    }
                }
            }
            connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // getResponseCode sends the request; integer division keeps only the hundreds digit,
            // so 204 passes while 304 or 404 return null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Log.e(RemoteRequestResponse.class.getName(), "GET failed " + url, e);
            return null;
        } finally {
            // The connection is released on every path, including the early null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

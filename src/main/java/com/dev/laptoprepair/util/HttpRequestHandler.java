/*
 * Builds one Volley StringRequest per call and queues it on a process-wide queue tied to the
 * application context. makeServerRequest copies the params, moves them into the query string for
 * GET, adds a bearer header from the stored user's token, and can show a progress dialog. The
 * success and error callbacks both dismiss that dialog and then pass a body string to the
 * listener, so callers see errors as text. Uploads replace the form body with a multipart body
 * built by multipart and write.
 */
package com.dev.laptoprepair.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.laptoprepair.dto.UserDTO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's server calls through one Volley queue and hands each reply body to the listener.
 */
public class HttpRequestHandler {
    /**
     * The same value goes into the Content-Type header and into every part delimiter, so the two
     * always match.
     */
    private static final String BOUNDARY = "----LaptopRepairBoundary";
    private static RequestQueue queue;
    private static Context queueContext;

    public void makeServerRequest(int method, Context context, String url, OnTaskCompleted listener,
                                  Map<String, String> params, boolean showProgress) {
        makeServerRequest(method, context, url, listener, params, null, showProgress);
    }

    /**
     * With fileParams (field name to local file path) the body is multipart/form-data; files that
     * do not exist are left out. Otherwise params go form-encoded, or in the query string for GET.
     */
    public void makeServerRequest(int method, Context context, String url, final OnTaskCompleted listener,
                                  Map<String, String> params, final Map<String, String> fileParams, boolean showProgress) {
        // Null values become "" so that each field has a string both in the query string and in
        // the form body.
        final Map<String, String> fields = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                fields.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        // For GET the fields travel in the URL, encoded by Uri.Builder.
        if (method == Request.Method.GET && !fields.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
            url = builder.build().toString();
        }
        final Map<String, String> headers = new HashMap<>();
        // The token is read once, when the request is built, so a token stored later does not
        // reach this request.
        UserDTO user = new AppSession(context).getUser();
        if (user != null && user.getToken() != null) {
            headers.put("Authorization", "Bearer " + user.getToken());
        }
        // The dialog needs a live Activity window; for any other context, or a finishing Activity,
        // no dialog is made and dismiss skips the null.
        final ProgressDialog progress = showProgress && context instanceof Activity
                && !((Activity) context).isFinishing()
                ? ProgressDialog.show(context, "", "Please wait...", true, false) : null;
        Log.i(HttpRequestHandler.class.getName(), "request " + method + " " + url + " " + fields.keySet());

        StringRequest request = new StringRequest(method, url,
                response -> {
                    dismiss(progress);
                    listener.onTaskCompleted(response);
                },
                error -> {
                    dismiss(progress);
                    Log.e(HttpRequestHandler.class.getName(), "request failed " + error);
                    // A failure with no server reply, such as a timeout, reaches the listener as
                    // ""; an error status that has a body passes that body, decoded as UTF-8.
                    listener.onTaskCompleted(error.networkResponse != null && error.networkResponse.data != null
                            ? new String(error.networkResponse.data, StandardCharsets.UTF_8) : "");
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return fields;
            }

            @Override
            public String getBodyContentType() {
                // Without files Volley's own form encoding is used; with files the boundary here
                // matches the one multipart writes.
                return fileParams == null ? super.getBodyContentType() : "multipart/form-data; boundary=" + BOUNDARY;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                if (fileParams == null) {
                    return super.getBody();
                }
                try {
                    return multipart(fields, fileParams);
                } catch (IOException e) {
                    // getBody may only throw AuthFailureError, so a file read failure is wrapped
                    // in it and surfaces as a Volley error through the error listener.
                    throw new AuthFailureError("could not read upload", e);
                }
            }
        };
        // A 30 second timeout with no retries and a backoff multiplier of 1, so a slow server is
        // never sent the same request twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        request.setShouldCache(false);
        getQueue(context).add(request);
    }

    private static synchronized RequestQueue getQueue(Context context) {
        Context app = context.getApplicationContext();
        // A new queue is made when none exists or the application context changed; the old queue
        // is stopped first so its threads end.
        if (queue == null || queueContext != app) {
            if (queue != null) {
                queue.stop();
            }
            queueContext = app;
            queue = Volley.newRequestQueue(app);
        }
        return queue;
    }

    /**
     * Catches anything, since the dialog's window may already be gone by the time a reply arrives.
     */
    private static void dismiss(ProgressDialog progress) {
        try {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every text field as its own part, then each existing file as a part with its field
     * name, filename and guessed type, then the closing delimiter; the whole upload is held in
     * memory.
     */
    private static byte[] multipart(Map<String, String> fields, Map<String, String> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                    + e.getValue() + "\r\n");
        }
        for (Map.Entry<String, String> e : files.entrySet()) {
            File file = e.getValue() == null ? null : new File(e.getValue());
            // A null path, or one that is not a regular file, is skipped without error and the
            // upload goes ahead without it.
            if (file == null || !file.isFile()) {
                continue;
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                    + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            write(out, "\r\n");
        }
        write(out, "--" + BOUNDARY + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}

/*
 * Shared helpers that start the app, sign in, move the main looper, find and click views by their
 * text, watch dialogs and send raw server calls. Waiting works by polling: await idles the main
 * looper and sleeps in short steps until a condition holds or 15 seconds pass, so answers from
 * network threads can land. pass moves looper time forward for posted delays. settle repeats await
 * until no ProgressDialog has shown for five checks in a row. Session data is read from a new
 * AppSession over the application on each use, and server() is meant to run before every test.
 */
package com.dev.laptoprepair;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.dev.laptoprepair.util.AppSession;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test helpers: the server replacement, the main looper, started activities and screen text. */
final class Screens {
    private Screens() {
    }

    /** Starts the server replacement (once) and reloads its store; forgets FileProvider's folders, which the host makes new for each test. */
    static void server() {
        StubServer.reset();
        try {
            // Reflection reaches FileProvider's private static root cache; if the field is
            // missing, the AssertionError fails the test at once.
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static AppSession session() {
        // A new AppSession on each call, so every read reflects what the app has stored by then.
        return new AppSession(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds; Volley answers arrive from other threads. */
    static void await(String what, BooleanSupplier condition) {
        // The fifteen-second limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // idle runs every task already due on the main looper, including callbacks posted from
            // network threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                // The short sleep gives background threads time to post their answers.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets posted delays (e.g. the splash's 3 s) run out. */
    static void pass(long millis) {
        // idleFor moves the looper clock forward and runs what comes due, so a 3 s delay takes no
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the app as the launcher does and waits until base_url is stored and the splash has routed. */
    static SplashActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for base_url, then 3100 ms moves past the splash's 3 s delay so it routes.
        await("base_url", () -> session().getUrls() != null);
        pass(3100);
        return splash;
    }

    /** Builds the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails on no start or a different class; the intent is taken off the queue either way.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // Built with the started intent itself, so its extras reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Fragment fragment(FragmentActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /** All texts shown under a view, joined by new lines. */
    static String texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return String.join("\n", out);
    }

    private static void collect(View v, List<String> out) {
        // Hidden or gone views are skipped together with all their children, and empty texts are
        // left out.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Signs a customer in through Welcome and the Login screen; returns the dashboard that opens. */
    static DashboardActivity signIn(String login, String password) {
        return next(logIn(R.id.linlayout_user, login, password), DashboardActivity.class);
    }

    /** Signs the seed engineer in through Welcome and Login (GPS on) and builds StaffHome. */
    static com.dev.laptoprepair.staff.StaffHome engineer() {
        // GPS is turned on before sign-in, so it is already on when StaffHome is built.
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        return next(logIn(R.id.linlayout_staff, "engineer@example.com", "engineer123"), com.dev.laptoprepair.staff.StaffHome.class);
    }

    private static SplashActivity logIn(int role, String login, String password) {
        SplashActivity splash = start();
        splash.findViewById(role).performClick();
        await("login", () -> fragment(splash, R.id.container) instanceof Login);
        // Moves looper time 1100 ms forward once Login is shown, before its fields are filled.
        pass(1100);
        // Permissions are granted ahead, so no permission prompt stands in the way after sign-in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        ((TextView) splash.findViewById(R.id.et_email)).setText(login);
        ((TextView) splash.findViewById(R.id.et_password)).setText(password);
        splash.findViewById(R.id.b_email_sign_in).performClick();
        // Done once the splash has started an activity; peek leaves it queued for next() to take.
        await("signed in", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    /** Clicks the nearest clickable view holding the shown text under root (e.g. a list row). */
    static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) fail("no view shows " + text + " in:\n" + texts(root));
        // Only the first match is used, so the text should be unique under root.
        View v = found.get(0);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** Sends one server call the way the app does (HttpRequestHandler, the session's token); returns the answer. */
    static org.json.JSONObject call(int method, String endpoint, String... keysAndValues) throws Exception {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        // Arguments pair up as key then value; an odd count throws on the missing value, and a
        // repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        java.util.concurrent.atomic.AtomicReference<String> answer = new java.util.concurrent.atomic.AtomicReference<>();
        // The callback stores the raw answer text, and await polls for it on the main looper.
        new com.dev.laptoprepair.util.HttpRequestHandler().makeServerRequest(method, RuntimeEnvironment.getApplication(),
                session().getUrls().getResult().getWebServiceDirectory() + endpoint, answer::set, params, false);
        await(endpoint, () -> answer.get() != null);
        return new org.json.JSONObject(answer.get());
    }

    /** True when a shown dialog holds the text. */
    static boolean dialogShows(String text) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, and any substring of their window's texts matches.
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return true;
        }
        return false;
    }

    /** Waits until no server call is under way: the app shows a progress dialog for each one until its answer is handled. */
    static void settle() {
        // quiet counts checks in a row with no showing ProgressDialog, about 30 ms apart. Any
        // sighting resets it to zero, so a call started from an earlier answer's handler is also
        // waited for.
        for (int quiet = 0; quiet < 5; ) {
            await("answers", () -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                    .noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
            quiet++;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                    .anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing())) quiet = 0;
        }
    }
}

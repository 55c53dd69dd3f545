package com.dev.laptoprepair;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

    /** Starts the server replacement (once) and reloads its store. */
    static void server() {
        StubServer.reset();
    }

    static AppSession session() {
        return new AppSession(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds; Volley answers arrive from other threads. */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets posted delays (e.g. the splash's 3 s) run out. */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the app as the launcher does and waits until base_url is stored and the splash has routed. */
    static SplashActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await("base_url", () -> session().getUrls() != null);
        pass(3100);
        return splash;
    }

    /** Builds the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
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
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Signs the seed customer in as a user would (Welcome, customer, Login); returns the dashboard it opens. */
    static DashboardActivity signInCustomer() {
        SplashActivity splash = start();
        splash.findViewById(R.id.linlayout_user).performClick();
        await("login", () -> fragment(splash, R.id.container) instanceof Login);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ((EditText) splash.findViewById(R.id.et_email)).setText("customer@example.com");
        ((EditText) splash.findViewById(R.id.et_password)).setText("customer123");
        splash.findViewById(R.id.b_email_sign_in).performClick();
        await("sign-in", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return next(splash, DashboardActivity.class);
    }
}

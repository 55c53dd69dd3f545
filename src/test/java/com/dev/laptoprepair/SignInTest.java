/*
 * Exercises the splash activity's sign-in flows under Robolectric: customer and engineer login,
 * remembered login ids, refusals, guest entry, password reset with a code sent to the phone, and
 * keeping the install referrer. Shared static helpers do the steps. login starts the app and opens
 * Login for a role, and signIn types both fields and taps the button. gps switches the GPS
 * provider, and message waits for the next message dialog, closes it and returns its text. Session
 * state is read back through Screens.session(), and two preference files are inspected to show the
 * password is not kept.
 */
package com.dev.laptoprepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dev.laptoprepair.staff.StaffHome;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J3 log in, J4 guest, J8 forgot/reset password, J10 install referrer. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        // Every test starts from this setup. Camera and location permissions are granted up front
        // so no permission request interrupts a flow.
        Screens.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the app and opens Login from Welcome for the customer or the engineer. */
    static SplashActivity login(int role) {
        SplashActivity splash = Screens.start();
        // role is the view id of a Welcome choice, the customer or the engineer layout.
        splash.findViewById(role).performClick();
        Screens.await("login", () -> Screens.fragment(splash, R.id.container) instanceof Login);
        return splash;
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void signIn(SplashActivity splash, String id, String password) {
        // Both fields are looked up inside the container, so the fields typed into are those of
        // the fragment currently shown there.
        type(splash.findViewById(R.id.container), R.id.et_email, id);
        type(splash.findViewById(R.id.container), R.id.et_password, password);
        splash.findViewById(R.id.b_email_sign_in).performClick();
    }

    static void gps(boolean on) {
        // Switches the GPS provider on the location manager's shadow; the engineer tests set it
        // first.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Waits for a message dialog (not a progress one), returns its text and closes it. */
    static String message() {
        Screens.await("a message", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Progress dialogs are skipped so a request still running is not taken for its answer.
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissing the dialog means the next call waits for a newly shown one instead of
        // returning this one again.
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void customerLogsInByEmailAndIsRememberedThenByMobile() {
        SplashActivity splash = login(R.id.linlayout_user);
        ((CheckBox) splash.findViewById(R.id.cb_RememMe)).setChecked(true);
        signIn(splash, "customer@example.com", "customer123");
        // The splash finishing marks the move to the dashboard.
        Screens.await("dashboard", splash::isFinishing);
        DashboardActivity dashboard = Screens.next(splash, DashboardActivity.class);
        assertTrue(Screens.session().isLoginUser());
        assertEquals("Asha", ((TextView) ((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.tv_user_name)).getText().toString());

        // Clearing the logged-in flag makes the next login() go through Welcome again, while the
        // remembered id stays.
        Screens.session().setLoginUser(false);
        splash = login(R.id.linlayout_user);
        assertEquals("customer@example.com", ((EditText) splash.findViewById(R.id.et_email)).getText().toString());
        notStored(splash, "customer123");
        // The mobile number signs in to the same account as the email did.
        signIn(splash, "9000000002", "customer123");
        Screens.await("dashboard", splash::isFinishing);
        assertEquals("customer@example.com", Screens.session().getUser().getEmail());
    }

    @Test
    public void engineerLogsInWithGpsOnAndIsRemembered() {
        gps(true);
        SplashActivity splash = login(R.id.linlayout_staff);
        // The engineer login has no guest option.
        assertFalse(splash.findViewById(R.id.b_guest_sign_in).isShown());
        ((CheckBox) splash.findViewById(R.id.cb_RememMe)).setChecked(true);
        signIn(splash, "engineer@example.com", "engineer123");
        // Waits until StaffHome has been started, then checks that the splash is finishing.
        Screens.await("staff home", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Screens.next(splash, StaffHome.class);
        assertTrue(splash.isFinishing()); // so the exit dialog's Yes leaves the app
        assertTrue(Screens.session().isLogin());
        assertEquals("staff_member", Screens.session().getUser().getUserType());

        // Engineers use a separate login flag, isLogin, while customers use isLoginUser.
        Screens.session().setLogin(false);
        SplashActivity again = login(R.id.linlayout_staff);
        assertEquals("engineer@example.com", ((EditText) again.findViewById(R.id.et_email)).getText().toString());
        notStored(again, "engineer123");
    }

    /** Remember me keeps the login id only: the password is in no stored preference, nor filled in. */
    static void notStored(SplashActivity login, String password) {
        // The full contents of both preference files are searched for the password text.
        for (String file : new String[]{"User_logintime", "laptop_repair_session"}) {
            assertFalse(file, RuntimeEnvironment.getApplication().getSharedPreferences(file, 0).getAll().toString().contains(password));
        }
        assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void loginRefusalsAreShownAndSendNothingOrNoSession() {
        SplashActivity splash = login(R.id.linlayout_user);
        signIn(splash, "", "x");
        // The first three refusals use string resources; the literal messages that follow are the
        // server's answers.
        assertEquals(splash.getString(R.string.please_enter_your_email_mob_number), message());
        signIn(splash, "12345", "x");
        assertEquals(splash.getString(R.string.please_enter_valid_email_mob_number), message());
        signIn(splash, "customer@example.com", "");
        assertEquals(splash.getString(R.string.please_enter_password), message());
        signIn(splash, "customer@example.com", "wrong-password");
        assertEquals("Invalid email/mobile number or password", message());
        signIn(splash, "engineer@example.com", "engineer123");
        // An engineer account used on the customer login is refused. No session is kept and the
        // splash stays open.
        assertEquals("This is an engineer account. Please log in as an engineer", message());
        assertFalse(Screens.session().isLoginUser());
        assertFalse(splash.isFinishing());

        // An engineer with GPS off is asked to turn it on, and nothing is sent.
        gps(false);
        SplashActivity staff = login(R.id.linlayout_staff);
        signIn(staff, "engineer@example.com", "engineer123");
        assertTrue(message().startsWith("GPS is disabled"));
        // Some clock passes first, to show that nothing starts later either.
        Screens.pass(500);
        assertTrue(shadowOf(staff).peekNextStartedActivity() == null && Screens.session().getUser() == null);
    }

    @Test
    public void guestEntersTheDashboardWithoutMemberItemsAndStartsAtWelcomeNextTime() {
        SplashActivity splash = login(R.id.linlayout_user);
        splash.findViewById(R.id.b_guest_sign_in).performClick();
        // Guest entry finishes the splash at once, without a request.
        assertTrue(splash.isFinishing());
        DashboardActivity dashboard = Screens.next(splash, DashboardActivity.class);
        assertEquals("guest", Screens.session().getUserType());
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_myorder).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_my_requests).isVisible());
        // For a guest, the logout item reads Login instead.
        assertEquals("Login", nav.getMenu().findItem(R.id.nav_logOut).getTitle().toString());
        assertEquals("Guest", ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_user_name)).getText().toString());

        SplashActivity next = Screens.start();
        // A guest is not remembered, so the next start shows Welcome again.
        assertTrue(Screens.fragment(next, R.id.container) instanceof Welcome);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSentCode() {
        SplashActivity splash = login(R.id.linlayout_user);
        splash.findViewById(R.id.tv_ForgotPass).performClick();
        Screens.await("forgot password", () -> Screens.fragment(splash, R.id.container) instanceof ForgotPassword);
        type(splash.findViewById(R.id.container), R.id.et_countrycode_forgotpwd, "+44");
        type(splash.findViewById(R.id.container), R.id.et_mobileNo_forgotpwd, "9000000002");
        splash.findViewById(R.id.b_forgotpwd).performClick();
        Screens.await("reset password", () -> Screens.fragment(splash, R.id.container) instanceof ResetPassword);
        View reset = splash.findViewById(R.id.container);
        // The code is never shown on screen.
        assertEquals(View.GONE, reset.findViewById(R.id.tv_otp).getVisibility());
        // The code reaches only the phone, at the number with the typed country code.
        assertEquals("", ((TextView) reset.findViewById(R.id.tv_otp)).getText().toString());
        // The code was sent to the typed country code followed by the number.
        String code = stubserver.StubServer.sentCode("+449000000002");
        type(reset, R.id.et_password_resetpwd, "newpass77");
        type(reset, R.id.et_confirm_password_resetpwd, "newpass77");
        type(reset, R.id.et_enter_otp, code);
        reset.findViewById(R.id.b_submit).performClick();
        assertEquals("Your password has been changed. Please log in", message());
        // Confirming the success dialog returns to Login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.await("login", () -> Screens.fragment(splash, R.id.container) instanceof Login);

        signIn(splash, "9000000002", "customer123");
        // After the reset the old password is refused, and the new one works.
        assertEquals("Invalid email/mobile number or password", message());
        signIn(splash, "9000000002", "newpass77");
        Screens.await("dashboard", splash::isFinishing);
    }

    @Test
    public void passwordResetRefusals() {
        SplashActivity splash = login(R.id.linlayout_user);
        splash.findViewById(R.id.tv_ForgotPass).performClick();
        Screens.await("forgot password", () -> Screens.fragment(splash, R.id.container) instanceof ForgotPassword);
        splash.findViewById(R.id.b_forgotpwd).performClick();
        assertEquals(splash.getString(R.string.please_enter_mobile), message());
        type(splash.findViewById(R.id.container), R.id.et_mobileNo_forgotpwd, "9999999999");
        splash.findViewById(R.id.b_forgotpwd).performClick();
        // An unknown number is refused by the server, and the screen stays on ForgotPassword.
        assertEquals("No account with this mobile number", message());

        type(splash.findViewById(R.id.container), R.id.et_mobileNo_forgotpwd, "9000000002");
        splash.findViewById(R.id.b_forgotpwd).performClick();
        Screens.await("reset password", () -> Screens.fragment(splash, R.id.container) instanceof ResetPassword);
        View reset = splash.findViewById(R.id.container);
        type(reset, R.id.et_password_resetpwd, "newpass77");
        type(reset, R.id.et_confirm_password_resetpwd, "newpass78");
        reset.findViewById(R.id.b_submit).performClick();
        // Mismatched passwords are caught before the missing code is; a wrong code comes back as
        // the server's refusal.
        assertEquals(splash.getString(R.string.your_password_and_confirm_password_do_not_match), message());
        type(reset, R.id.et_confirm_password_resetpwd, "newpass77");
        reset.findViewById(R.id.b_submit).performClick();
        assertEquals(splash.getString(R.string.please_enter_otp), message());
        type(reset, R.id.et_enter_otp, "0000");
        reset.findViewById(R.id.b_submit).performClick();
        assertEquals("Invalid verification code", message());
        // None of these refusals leaves the reset screen.
        assertTrue(Screens.fragment(splash, R.id.container) instanceof ResetPassword);
    }

    @Test
    public void installReferrerIsKept() {
        // Addressed to the app's own package, with the install-referrer action and a referrer
        // extra.
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", "utm_source=friend");
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        Screens.pass(10);
        // The receiver keeps the referrer in Tracker's static field after 10 ms of clock.
        assertEquals("utm_source=friend", Tracker.referrer);
    }
}

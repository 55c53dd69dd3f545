/*
 * Drives account creation through Robolectric against the server that Screens.server sets up
 * before each test. A test opens Registration from Login, fills the form, may attach a picture
 * through CameraActivity, signs up, and then checks two things: the app session, and the server's
 * record fetched over plain HTTP. The helpers must run in a fixed order, because each one waits
 * for the fragment the step before it opens: registration, then fill, pick and photo, then signUp,
 * then sentCode and code. Refusal checks tap the sign-up button directly, because signUp waits for
 * a verification screen that never appears.
 */
package com.dev.laptoprepair;

import static com.dev.laptoprepair.SignInTest.login;
import static com.dev.laptoprepair.SignInTest.message;
import static com.dev.laptoprepair.SignInTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dev.laptoprepair.dto.UserDTO;
import com.dev.laptoprepair.util.CameraActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** J5 customer sign-up, J6 engineer sign-up, J7 mobile verification. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() {
        Screens.server();
        // Granting camera and location up front means the app's permission checks pass for the
        // photo capture and the engineer's location lookup, without a system prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // FileProvider keeps its roots in a static cache, which outlives each test's own storage folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Opens Registration from Login for the customer or the engineer. */
    static SplashActivity registration(int role) {
        // login comes from SignInTest and leaves the Splash activity on its Login screen for the
        // chosen role row, where the sign-up link lives.
        SplashActivity splash = login(role);
        splash.findViewById(R.id.tv_signup).performClick();
        // Callers go straight to the form fields, so this waits until the container really holds
        // Registration.
        Screens.await("registration", () -> Screens.fragment(splash, R.id.container) instanceof Registration);
        return splash;
    }

    /**
     * Fills the five fields that both roles share. The refusal test calls it again with one value
     * changed each time, so that each validation message appears in turn.
     */
    static void fill(SplashActivity splash, String name, String mobile, String email, String password, String confirm) {
        View form = splash.findViewById(R.id.container);
        type(form, R.id.et_firstName, name);
        type(form, R.id.et_mobileno, mobile);
        type(form, R.id.et_email_registr, email);
        type(form, R.id.et_password_registr, password);
        type(form, R.id.et_confirmpassword, confirm);
    }

    /** Taps the image view; CameraActivity opens the camera app, which saves a picture, and its path comes back. */
    static byte[] photo(SplashActivity splash, int view) throws Exception {
        splash.findViewById(view).performClick();
        // The image view's click starts CameraActivity for a result. Its intent is kept because
        // the reply must be delivered against that same request.
        Intent toCamera = shadowOf(splash).getNextStartedActivityForResult().intent;
        // setup runs CameraActivity's lifecycle, which makes it launch the camera capture intent
        // read on the next line.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG made in memory plays the captured picture. Its bytes are returned so callers
        // can compare them with what the server stored.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The app expects the capture at the EXTRA_OUTPUT URI. The test writes the file itself in
        // CameraActivity's external Pictures folder, under that URI's last path segment.
        String name = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        try (OutputStream out = new FileOutputStream(new File(camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name))) {
            out.write(png.toByteArray());
        }
        // Delivering RESULT_OK to CameraActivity makes it finish with its own result for the form.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // CameraActivity answers with result code 2, not Activity.RESULT_OK. The same code is
        // passed on below.
        assertEquals(2, shadowOf(camera).getResultCode());
        // Hands CameraActivity's reply to the splash activity as the result of the first request,
        // which is how the form receives the image path.
        shadowOf(splash).receiveResult(toCamera, 2, shadowOf(camera).getResultIntent());
        return png.toByteArray();
    }

    static void signUp(SplashActivity splash) {
        splash.findViewById(R.id.b_sign_Up).performClick();
        // Returns only after MobileVerification is shown, so use this only for sign-ups expected
        // to succeed.
        Screens.await("verification", () -> Screens.fragment(splash, R.id.container) instanceof MobileVerification);
    }

    /**
     * Reads a whole URL into memory, so uploaded files can be compared byte for byte.
     */
    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Logs in through the server's own login call, as another device would, and returns the account it answers. */
    static JsonObject account(String mobile, String password, String userType) throws Exception {
        // The server is called apart from the app, so the answer reflects what was stored, not
        // what the app keeps in its session.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/api/login").openConnection();
        c.setDoOutput(true);
        // The form body is joined without URL encoding, so the values must not contain & or =.
        c.getOutputStream().write(("mobile_number=" + mobile + "&password=" + password + "&user_type=" + userType).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            // Only the "result" object of the login reply is returned. An error status makes
            // getInputStream throw, which fails the test.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("result");
        }
    }

    /** Types the 4-digit code into the verification boxes and taps the view. */
    static void code(SplashActivity splash, String code, int tap) {
        View screen = splash.findViewById(R.id.container);
        // The code must have at least four characters. Each of the four boxes gets one character,
        // in order.
        int[] boxes = {R.id.et_one, R.id.et_two, R.id.et_three, R.id.et_four};
        for (int i = 0; i < 4; i++) type(screen, boxes[i], code.substring(i, i + 1));
        // The tapped view is either the verify button or the change-number link; the change-number
        // link also reads the boxes.
        screen.findViewById(tap).performClick();
    }

    static String sentCode(SplashActivity splash) {
        // The verification screen shows the code it expects in tv_set_otp. Tests read it from
        // there instead of from the server.
        return ((TextView) splash.findViewById(R.id.tv_set_otp)).getText().toString();
    }

    static void pick(SplashActivity splash, int spinner, String name) {
        Screens.settle();
        // Waits until the spinner has more than one entry and no progress dialog is showing. A
        // spinner whose list is still loading would otherwise be searched too early.
        Screens.await(name, () -> ((Spinner) splash.findViewById(spinner)).getAdapter() != null
                && ((Spinner) splash.findViewById(spinner)).getAdapter().getCount() > 1 && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        Spinner s = splash.findViewById(spinner);
        // Selects the entry whose text matches. If none matches, the selection stays as it was;
        // with duplicates, the last match wins.
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).toString().equals(name)) s.setSelection(i);
        }
        // Time to run, plus settle, lets the selection's listener load the next spinner's list,
        // for example states after a country is picked.
        Screens.pass(10);
        Screens.settle();
    }

    @Test
    public void customerSignsUpWithAPhotoAfterReadingTheTerms() throws Exception {
        SplashActivity splash = registration(R.id.linlayout_user);
        TextView terms = splash.findViewById(R.id.cb_tc);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = ((TextView) dialog.findViewById(R.id.txt_terms_and_conditions_text)).getText().toString();
        // The dialog shows the user terms from the session's URL data word for word. The length
        // check rules out an empty or placeholder text.
        assertEquals(Screens.session().getUrls().getUserTerms().getDescription(), shown);
        assertTrue(shown.length() > 20);
        dialog.findViewById(R.id.img_cancel).performClick();
        assertTrue(!dialog.isShowing());

        fill(splash, "Meera", "9000000101", "meera@example.com", "meera123", "meera123");
        byte[] picture = photo(splash, R.id.iv_profilePicture);
        signUp(splash);
        UserDTO user = Screens.session().getUser();
        // A fresh account is NotVerified until the code is entered. The verification heading names
        // the number it was sent to.
        assertEquals("NotVerified", user.getMobile_verification_status());
        assertEquals("meera@example.com", user.getEmail());
        assertTrue(((TextView) splash.findViewById(R.id.tv_heading_verification)).getText().toString().endsWith("9000000101"));
        // The stored picture is fetched from the user upload base in the session URLs plus the
        // file name the server assigned, and must match the PNG sent.
        assertArrayEquals(picture, get(Screens.session().getUrls().getResult().getUser() + user.getProfilePicture()));
    }

    @Test
    public void engineerSignsUpWithPlacePhotoIdAndGeocodedAddressThenLogsInAfterVerifying() throws Exception {
        // Location is switched on first; the engineer's coordinates are checked below.
        SignInTest.gps(true);
        SplashActivity splash = registration(R.id.linlayout_staff);
        fill(splash, "Kiran", "9000000202", "kiran@example.com", "kiran123", "kiran123");
        View form = splash.findViewById(R.id.container);
        type(form, R.id.et_photoidtype, "Passport");
        type(form, R.id.et_photoidnumber, "P1234567");
        type(form, R.id.et_address_l1, "14 Vijay Nagar Main Road");
        pick(splash, R.id.spinner_country, "India");
        pick(splash, R.id.spinner_state, "Madhya Pradesh");
        pick(splash, R.id.spinner_city, "Bhopal");
        byte[] photoId = photo(splash, R.id.iv_upload_image_submitprob);
        signUp(splash);

        // The account is read as the server holds it, through a login with the staff_member user
        // type.
        JsonObject account = account("9000000202", "kiran123", "staff_member");
        // The photo ID type and number are stored as one value joined with " - ".
        assertEquals("Passport - P1234567", account.get("photo_id_number").getAsString());
        // These ids are those of the state and city picked above, in the server's data.
        assertEquals(1, account.get("state_id").getAsInt());
        assertEquals(2, account.get("city_id").getAsInt());
        // The coordinates come from the address and chosen place. They are stored as text and
        // compared as strings.
        assertEquals("23.2599", account.get("latitude").getAsString());
        assertEquals("77.4126", account.get("longitude").getAsString());
        assertArrayEquals(photoId, get("http://api.example/uploads/user/" + account.get("photo_id").getAsString()));

        code(splash, sentCode(splash), R.id.b_verifyMobile);
        // After verifying, an engineer is not logged in. The splash activity finishes, starts
        // itself again and clears the session user.
        Screens.await("back to the start", splash::isFinishing);
        assertEquals(SplashActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(Screens.session().getUser());
        // The server marks the number as Verified even though the app went back to the start.
        assertEquals("Verified", account("9000000202", "kiran123", "staff_member").get("mobile_verification_status").getAsString());
    }

    @Test
    public void returningCustomerVerifiesAfterAWrongCodeAndAResend() {
        SplashActivity splash = registration(R.id.linlayout_user);
        fill(splash, "Nisha", "9000000303", "nisha@example.com", "nisha123", "nisha123");
        signUp(splash);
        String first = sentCode(splash);

        // The app is opened again later: logging in with the unverified account leads to verification.
        SplashActivity again = login(R.id.linlayout_user);
        SignInTest.signIn(again, "nisha@example.com", "nisha123");
        Screens.await("verification", () -> Screens.fragment(again, R.id.container) instanceof MobileVerification);
        // Logging in again shows the same code that sign-up sent, not a new one.
        assertEquals(first, sentCode(again));
        // The wrong code always differs from the real one: it is "1000" unless the real code is
        // "1000", in which case it is "1001".
        code(again, first.equals("1000") ? "1001" : "1000", R.id.b_verifyMobile);
        assertEquals("Invalid verification code", message());
        again.findViewById(R.id.b_resend).performClick();
        assertEquals("A new verification code has been sent to your mobile number", message());
        // The resent code is not read from the screen. It is looked up on the server by the full
        // number, with the app's country dial code prefixed.
        String second = stubserver.StubServer.sentCode(com.dev.laptoprepair.util.Utilities.getInstance(again).getCountryDialCode() + "9000000303");
        code(again, second, R.id.b_verifyMobile);
        // A customer who verifies goes straight to DashboardActivity and stays logged in, unlike
        // the engineer path above.
        Screens.await("dashboard", again::isFinishing);
        Screens.next(again, DashboardActivity.class);
        assertTrue(Screens.session().isLoginUser());
        assertEquals("Verified", Screens.session().getUser().getMobile_verification_status());
    }

    static void newNumber(String mobile) {
        // The change-number dialog is the latest dialog shown. Its userInput field takes the new
        // number, and the positive button submits it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userInput)).setText(mobile);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void changingTheNumberVerifiesTheNewOne() throws Exception {
        SplashActivity splash = registration(R.id.linlayout_user);
        fill(splash, "Ravi", "9000000404", "ravi@example.com", "ravi1234", "ravi1234");
        signUp(splash);
        splash.findViewById(R.id.tv_change_mobileNo).performClick();
        // Tapping the change-number link with the boxes empty is refused: the code must be entered
        // before the number can change.
        assertEquals(splash.getString(R.string.please_enter_otp), message());
        code(splash, sentCode(splash), R.id.tv_change_mobileNo);
        // This number belongs to an existing account, so the server refuses it (the refusal test
        // below gets "already registered" for it).
        newNumber("9000000002");
        assertEquals("This mobile number cannot be used", message());

        // After a refusal the code is entered again before the next try.
        code(splash, sentCode(splash), R.id.tv_change_mobileNo);
        newNumber("9000000405");
        Screens.await("dashboard", splash::isFinishing);
        // Once the change succeeds, the session user and the server both hold the new number. The
        // server already counts it as Verified, without another code.
        assertEquals("9000000405", Screens.session().getUser().getMobileNumber());
        assertEquals("Verified", account("9000000405", "ravi1234", "user").get("mobile_verification_status").getAsString());
    }

    @Test
    public void signUpRefusalsAreShownAndSendNothing() {
        SplashActivity splash = registration(R.id.linlayout_user);
        // The app checks name, email format and password match before anything is sent. The
        // session user is therefore still null after these three.
        fill(splash, "", "9000000505", "asha@example.com", "asha1234", "asha1234");
        splash.findViewById(R.id.b_sign_Up).performClick();
        assertEquals(splash.getString(R.string.please_enter_full_name), message());
        fill(splash, "Asha", "9000000505", "asha@example", "asha1234", "asha1234");
        splash.findViewById(R.id.b_sign_Up).performClick();
        assertEquals(splash.getString(R.string.please_enter_valid_email), message());
        fill(splash, "Asha", "9000000505", "asha@example.com", "asha1234", "asha1235");
        splash.findViewById(R.id.b_sign_Up).performClick();
        assertEquals(splash.getString(R.string.your_password_and_confirm_password_do_not_match), message());
        assertNull(Screens.session().getUser());
        // A number that is already taken passes the app's checks and is refused by the server. The
        // form stays open.
        fill(splash, "Asha", "9000000002", "asha@example.com", "asha1234", "asha1234");
        splash.findViewById(R.id.b_sign_Up).performClick();
        assertEquals("This mobile number is already registered", message());
        assertTrue(Screens.fragment(splash, R.id.container) instanceof Registration);

        SignInTest.gps(true);
        SplashActivity staff = registration(R.id.linlayout_staff);
        fill(staff, "Kiran", "9000000606", "kiran@example.com", "kiran123", "kiran123");
        View form = staff.findViewById(R.id.container);
        // Engineer checks run in order: photo ID type, then country, then a complete address, then
        // the photo ID image. Each one is reached only after the one before it passes.
        staff.findViewById(R.id.b_sign_Up).performClick();
        assertEquals(staff.getString(R.string.please_enter_valid_photo_id_type), message());
        type(form, R.id.et_photoidtype, "Passport");
        type(form, R.id.et_photoidnumber, "P1234567");
        staff.findViewById(R.id.b_sign_Up).performClick();
        assertEquals("please select country", message());
        pick(staff, R.id.spinner_country, "India");
        pick(staff, R.id.spinner_state, "Maharashtra");
        pick(staff, R.id.spinner_city, "Pune");
        // A one-word address is refused as incomplete.
        type(form, R.id.et_address_l1, "Camp");
        staff.findViewById(R.id.b_sign_Up).performClick();
        assertEquals("Please enter complete address", message());
        type(form, R.id.et_address_l1, "22 East Street, Camp");
        staff.findViewById(R.id.b_sign_Up).performClick();
        assertEquals("Please select photo id image", message());
        assertNull(Screens.session().getUser());
    }
}

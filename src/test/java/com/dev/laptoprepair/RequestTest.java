/*
 * End-to-end tests of the customer side of the app. They create a repair request through the
 * category, brand and service screens, with a date, times and a gallery or camera photo. They page
 * through and cancel in My Requests, complete an invoiced request by cash or online payment, and
 * check the order of validation messages on the Submit Problem form. Each test signs in through
 * Screens against the stub server, drives real views and dialogs, and then checks the server's
 * stored view of the request with direct calls. The static helpers are shared steps and expect a
 * dashboard that is already signed in.
 */
package com.dev.laptoprepair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.dev.laptoprepair.dto.UserDTO;
import com.google.gson.Gson;
import com.razorpay.Checkout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;

/** J14 ask for a repair, J15 my requests, J16 request detail and payment. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /**
     * Each test starts from a fresh stub store; the ids asserted below (2, 3, 12) rely on it
     * holding one seeded request for the customer.
     */
    @Before
    public void setUp() {
        Screens.server();
    }

    /**
     * Selects the first spinner entry whose text contains the given text, not only an exact match.
     * It keeps retrying until the adapter is filled, which may happen only after a server answer.
     */
    static void pick(DashboardActivity d, int spinner, String text) {
        // Lets earlier calls finish first, so an adapter arriving late cannot replace the list
        // after the choice is made.
        Screens.settle();
        Screens.await(text, () -> {
            Spinner s = d.findViewById(spinner);
            // The null check covers a spinner whose adapter is not set yet; the loop then ends at
            // once and await tries again.
            for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) {
                if (String.valueOf(s.getAdapter().getItem(i)).contains(text)) {
                    s.setSelection(i);
                    return true;
                }
            }
            return false;
        });
        // Runs the selection listener's posted work, then settles again, because a choice here may
        // start another server call, such as loading states for a country.
        Screens.pass(100);
        Screens.settle();
    }

    /** Home, Laptop Repair, Dell, the service: the Submit Problem screen. */
    static void openSubmitProblem(DashboardActivity d, String service) {
        // Each step waits for its text before clicking, since every list on these screens comes
        // from the server.
        Screens.await("categories", () -> Screens.texts(d.findViewById(R.id.containerdashboard)).contains("Laptop Repair"));
        Screens.click(d.findViewById(R.id.containerdashboard), "Laptop Repair");
        Screens.await("brands", () -> Screens.texts(d.findViewById(R.id.containerdashboard)).contains("Dell"));
        Screens.click(d.findViewById(R.id.containerdashboard), "Dell");
        Screens.await("services", () -> Screens.texts(d.findViewById(R.id.containerdashboard)).contains(service));
        Screens.click(d.findViewById(R.id.containerdashboard), service);
        // Done only once the Submit Problem fragment holds the dashboard container.
        Screens.await("form", () -> Screens.fragment(d, R.id.containerdashboard) instanceof SubmitProblem);
    }

    /** The problem "Cracked screen" with this description, at 7 Race Course Road, Indore. */
    static void fillIn(DashboardActivity d, String description) {
        // Order matters: the state list exists only after a country is picked, and the city list
        // only after a state.
        pick(d, R.id.spin_sel_prob, "Cracked screen");
        ((TextView) d.findViewById(R.id.et_submitprob)).setText(description);
        pick(d, R.id.spinner_country, "India");
        pick(d, R.id.spinner_state, "Madhya Pradesh");
        pick(d, R.id.spinner_city, "Indore");
        ((TextView) d.findViewById(R.id.et_address)).setText("7 Race Course Road");
    }

    @Test
    public void customerAsksForARepairWithAPhotoAndSeesItInMyRequests() throws Exception {
        DashboardActivity d = Screens.signIn("customer@example.com", "customer123");
        openSubmitProblem(d, "Screen Replacement");
        fillIn(d, "Black lines across the screen");

        // The month argument is zero-based, so 0 gives January and the field reads 2099-01-15.
        d.findViewById(R.id.tv_pickdate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2099, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.pass(10);
        d.findViewById(R.id.tv_pick_fromtime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Each dialog is confirmed with its positive button, and pass runs whatever the click
        // posted before the next field is opened.
        time.updateTime(10, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.pass(10);
        d.findViewById(R.id.tv_pick_totime).performClick();
        time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 13:30 is set in 24-hour form; the field must show it as 01:30 PM, and the server must
        // later store from_time as 10:00 AM and to_time as 01:30 PM.
        time.updateTime(13, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.pass(10);
        assertEquals("2099-01-15", ((TextView) d.findViewById(R.id.tv_pickdate)).getText().toString());
        assertEquals("01:30 PM", ((TextView) d.findViewById(R.id.tv_pick_totime)).getText().toString());

        // Tapping the image: Gallery, the pick, then the crop, which writes its output file.
        d.findViewById(R.id.iv_upload_image_submitprob).performClick();
        // The chooser dialog's Gallery entry starts an activity for result; its intent is needed
        // to hand the pick back.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        Intent gallery = shadowOf(d).getNextStartedActivityForResult().intent;
        // A real 40x30 JPEG is written, so the app gets an image it can decode and pass on to
        // crop.
        File photo = new File(d.getCacheDir(), "laptop.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(d).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The gallery result must lead to a crop request, whose EXTRA_OUTPUT names the file the
        // app reads back afterwards.
        Intent crop = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acts as the crop app: the photo is copied to the output path before the OK result is
        // delivered.
        java.nio.file.Files.copy(photo.toPath(), new File(output.getPath()).toPath());
        shadowOf(d).receiveResult(crop, Activity.RESULT_OK, new Intent());

        d.findViewById(R.id.b_send_submitprob).performClick();
        // Success shows the confirmation dialog, and the dashboard then goes back to the Service
        // fragment.
        Screens.await("created", () -> Screens.dialogShows("Your request has been submitted"));
        Screens.await("back", () -> Screens.fragment(d, R.id.containerdashboard) instanceof Service);

        myRequests(d);
        // The new request gets ID 2 and heads the list, newest first; each row's text starts with
        // its swipe action, Cancel.
        Screens.await("my requests", () -> Screens.texts(d.findViewById(R.id.recyclerView_myrequest)).startsWith("Cancel\nID - 2\nPending\nCracked screen"));
        // Reads the stored request back: the problem, description, date, both times, latitude and
        // longitude must all match these values.
        JSONObject sent = Screens.call(1, "request-detail", "request_id", "2").getJSONObject("result");
        assertEquals("Cracked screen|Black lines across the screen|2099-01-15|10:00 AM|01:30 PM|22.7196|75.8577", String.join("|",
                sent.getString("problem"), sent.getString("description"), sent.getString("request_date"), sent.getString("from_time"),
                sent.getString("to_time"), sent.getString("latitude"), sent.getString("longitude")));
        // The uploaded photo is stored under a .jpg name.
        assertTrue(sent.getString("request_image").endsWith(".jpg"));

        // Again with the chooser's Camera: the photo taken is shown and sent as it is.
        ((NavigationView) d.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        openSubmitProblem(d, "Screen Replacement");
        fillIn(d, "Hinge broke");
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent resolves and the
        // Camera entry can start it.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.app";
        cameraApp.activityInfo.name = "camera.app.Capture";
        shadowOf(d.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath()); // as on a device
        // The capture file is expected under DCIM/Camera, and the folder must exist beforehand.
        File shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        shots.mkdirs();
        ImageView thumbnail = d.findViewById(R.id.iv_upload_image_submitprob);
        // The drawable shown before the capture is kept to prove that the thumbnail is replaced.
        Drawable before = thumbnail.getDrawable();
        thumbnail.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        Intent capture = shadowOf(d).getNextStartedActivityForResult().intent;
        byte[] taken = java.nio.file.Files.readAllBytes(photo.toPath());
        // After Camera is tapped, the only file in the folder is the one the app created for
        // EXTRA_OUTPUT, so index 0 is its target.
        java.nio.file.Files.write(shots.listFiles()[0].toPath(), taken); // the camera app writes where EXTRA_OUTPUT points
        // A null data intent is delivered, since the picture was written to EXTRA_OUTPUT and not
        // returned in the result.
        shadowOf(d).receiveResult(capture, Activity.RESULT_OK, null);
        assertNotSame(before, thumbnail.getDrawable());
        d.findViewById(R.id.b_send_submitprob).performClick();
        Screens.await("sent", () -> Screens.fragment(d, R.id.containerdashboard) instanceof Service);
        // Request 3 is this second submission. The bytes served at the request URL plus the stored
        // name must equal the bytes written, so the photo is uploaded unaltered.
        String image = Screens.call(1, "request-detail", "request_id", "3").getJSONObject("result").getString("request_image");
        assertArrayEquals(taken, new URL(Screens.session().getUrls().getResult().getRequest() + image).openStream().readAllBytes());
    }

    /**
     * Opens My Requests from the drawer, waits until the list has an adapter, and returns the
     * recycler view shown now.
     */
    static RecyclerView myRequests(DashboardActivity d) {
        ((NavigationView) d.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_requests, 0);
        Screens.await("my requests", () -> ((RecyclerView) d.findViewById(R.id.recyclerView_myrequest)).getAdapter() != null);
        return d.findViewById(R.id.recyclerView_myrequest);
    }

    @Test
    public void myRequestsLoadTheNextPageAndCancelWithARemark() throws Exception {
        DashboardActivity d = Screens.signIn("customer@example.com", "customer123");
        // Requests 2 to 12 plus the seeded one make twelve, more than a first page of ten.
        for (int i = 2; i <= 12; i++) {
            Screens.call(1, "create-request", "problem", "Fan noise " + i, "address", "7 Race Course Road", "mobile_number", "9000000002");
        }
        RecyclerView list = myRequests(d);
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling to the last loaded row must fetch page 2, which takes the count from 10 to 12.
        list.scrollToPosition(9);
        Screens.await("page 2", () -> list.getAdapter().getItemCount() == 12);

        list.scrollToPosition(0);
        Screens.pass(100);
        // Row 0 is the newest request, number 12.
        SwipeLayout row = (SwipeLayout) list.getLayoutManager().findViewByPosition(0);
        assertTrue(Screens.texts(row).contains("Fan noise 12"));
        // The cancel action sits under the swipe, so the row is opened first.
        row.open();
        row.findViewById(R.id.tv_cancel_request).performClick();
        // A yes on the confirm dialog opens the remark dialog. Tapping yes with an empty remark
        // shows a message and leaves that dialog open for input.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        remark.findViewById(R.id.tv_yes).performClick();
        assertTrue(Screens.dialogShows("Please add remark."));
        ((TextView) remark.findViewById(R.id.et_add_remark)).setText("Fixed it myself");
        remark.findViewById(R.id.tv_yes).performClick();
        // On success the row is removed from the loaded list (12 to 11) and a toast is shown.
        Screens.await("canceled", () -> list.getAdapter().getItemCount() == 11);
        assertEquals("Your request has been canceled", ShadowToast.getTextOfLatestToast());
        assertFalse(Screens.texts(list).contains("Fan noise 12"));
        // On the server, request 12 now has status canceled.
        assertEquals("canceled", Screens.call(1, "request-detail", "request_id", "12").getJSONObject("result").getString("request_status"));

        // A row gone stale: the engineer has completed request 1 meanwhile, so the server refuses.
        engineerInvoices("1");
        // Of the eleven rows left, position 10 is the oldest, request 1, which was just completed
        // on the server.
        list.scrollToPosition(10);
        Screens.pass(100);
        SwipeLayout stale = (SwipeLayout) list.getLayoutManager().findViewByPosition(10);
        stale.open();
        stale.findViewById(R.id.tv_cancel_request).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        remark = ShadowDialog.getLatestDialog();
        ((TextView) remark.findViewById(R.id.et_add_remark)).setText("Too late");
        remark.findViewById(R.id.tv_yes).performClick();
        Screens.await("refused", () -> "This request can no longer be canceled".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal leaves the loaded list as it was.
        assertEquals(11, list.getAdapter().getItemCount());

        // Reopened, My Requests leaves the canceled request out.
        ((NavigationView) d.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_requests, 0);
        // A new RecyclerView is required, so the count comes from a fresh load: ten rows for the
        // first page, with request 12 left out.
        Screens.await("reopened", () -> d.findViewById(R.id.recyclerView_myrequest) != list
                && StaffRequestTest.count(d.findViewById(R.id.recyclerView_myrequest)) == 10);
        assertFalse(Screens.texts(d.findViewById(R.id.recyclerView_myrequest)).contains("Fan noise 12"));
    }

    /** The engineer's own calls, as the staff screens send them: accept, invoice, complete. */
    static void engineerInvoices(String requestId) throws Exception {
        // The customer's session user is saved and restored at the end, because call() sends the
        // session's token.
        UserDTO customer = Screens.session().getUser();
        JSONObject login = Screens.call(1, "login", "email", "engineer@example.com", "password", "engineer123", "user_type", "staff_member");
        // Storing the engineer as the session user makes the following calls carry the engineer's
        // token.
        Screens.session().setUser(new Gson().fromJson(login.getString("result"), UserDTO.class));
        // Status moves to inprocess, the items are added, and then the request is set to
        // completed_by_staff.
        Screens.call(1, "staff/change-request-status", "request_id", requestId, "status", "inprocess");
        // Two items of 3500 and 500 give the 4000.00 total that complete() waits for.
        Screens.call(1, "add-request-item", "request_id", requestId,
                "item_detail", "[{\"itemname\":\"Screen panel\",\"amount\":\"3500\"},{\"itemname\":\"Labour\",\"amount\":\"500\"}]");
        assertEquals("true", Screens.call(1, "staff/change-request-status", "request_id", requestId, "status", "completed_by_staff").getString("success"));
        Screens.session().setUser(customer);
    }

    /** Opens the request's detail from My Requests and gives the rating and feedback in the completion dialog. */
    static Dialog complete(DashboardActivity d, String requestId, int button) {
        // Opens the row whose text holds the request ID, then waits for the invoice lines and
        // total to show.
        RecyclerView list = myRequests(d);
        Screens.click(list, "ID - " + requestId);
        Screens.await("detail", () -> Screens.texts(d.findViewById(R.id.containerdashboard)).contains("Screen panel\n3500\nLabour\n500\nTotal (Rs.)\n4000.00"));
        d.findViewById(button).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        // The first tap, with no rating, must be refused with please_give_rating.
        feedback.findViewById(R.id.tv_give_feedback).performClick();
        assertTrue(Screens.dialogShows(d.getString(R.string.please_give_rating)));
        View stars = feedback.findViewById(R.id.ratingBar1);
        // Runs pending layout so the rating bar has a width to touch.
        Screens.pass(100);
        // A down and an up at 70% of the bar's width set a non-zero rating; the 5 px y lies inside
        // the bar.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.7f, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, stars.getWidth() * 0.7f, 5, 0));
        feedback.findViewById(R.id.tv_give_feedback).performClick();
        // With a rating set but no text, the refusal becomes please_enter_feedback.
        assertTrue(Screens.dialogShows(d.getString(R.string.please_enter_feedback)));
        ((TextView) feedback.findViewById(R.id.et_feedback)).setText("Quick and tidy");
        feedback.findViewById(R.id.tv_give_feedback).performClick();
        Screens.pass(100);
        return feedback;
    }

    @Test
    public void invoicedRequestIsCompletedByCashOrOnlineOnlyWhenPaid() throws Exception {
        DashboardActivity d = Screens.signIn("customer@example.com", "customer123");
        Screens.call(1, "create-request", "problem", "Fan noise", "address", "7 Race Course Road", "mobile_number", "9000000002");
        // Requests 1 and 2 are both invoiced at 4000 and completed by staff.
        engineerInvoices("1");
        engineerInvoices("2");

        // Cash path: completing returns to the Request list, which now shows the request as
        // Completed.
        complete(d, "1", R.id.b_complete);
        Screens.await("back", () -> Screens.fragment(d, R.id.containerdashboard) instanceof Request);
        Screens.await("completed", () -> Screens.texts(d.findViewById(R.id.recyclerView_myrequest)).contains("Completed\n"));

        // Online path with no successful payment: the failure dialog shows, the detail screen
        // stays and the server status is unchanged.
        complete(d, "2", R.id.b_complete_by_online);
        Screens.await("unpaid", () -> Screens.dialogShows("Payment not completed"));
        // The checkout options logged under tag Checkout carry 400000, the 4000.00 total in
        // hundredths.
        assertTrue(ShadowLog.getLogsForTag("Checkout").get(0).msg.contains("\"amount\":\"400000\"}"));
        assertTrue(Screens.fragment(d, R.id.containerdashboard) instanceof RequestDetail);
        assertEquals("completed_by_staff", Screens.call(1, "request-detail", "request_id", "2").getJSONObject("result").getString("request_status"));
        // Its view made again, the detail loads once more and the total stays the invoice's.
        Fragment detail = Screens.fragment(d, R.id.containerdashboard);
        // Detaching and attaching recreates the fragment's view, so its view setup and detail load
        // run again.
        d.getSupportFragmentManager().beginTransaction().detach(detail).commitNow();
        d.getSupportFragmentManager().beginTransaction().attach(detail).commitNow();
        Screens.await("detail again", () -> Screens.texts(detail.getView()).contains("Labour\n500\nTotal (Rs.)\n"));
        assertTrue(Screens.texts(detail.getView()).contains("Total (Rs.)\n4000.00"));
        // Sets a successful result with id pay_42 for the next checkout attempt.
        Checkout.setTestResult(true, "pay_42");
        d.findViewById(R.id.b_complete_by_online).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((TextView) feedback.findViewById(R.id.et_feedback)).setText("Paid online");
        feedback.findViewById(R.id.tv_give_feedback).performClick();
        Screens.await("paid", () -> Screens.fragment(d, R.id.containerdashboard) instanceof Request);
        List<ShadowLog.LogItem> gateway = ShadowLog.getLogsForTag("Checkout");
        // The last checkout log must still carry 400000, so the reloaded detail has not changed
        // the amount charged.
        assertTrue(gateway.get(gateway.size() - 1).msg.contains("\"amount\":\"400000\"}"));
        // Request 2 heads the list and is now Completed.
        Screens.await("completed", () -> Screens.texts(d.findViewById(R.id.recyclerView_myrequest)).startsWith("Cancel\nID - 2\nCompleted\n"));
    }

    @Test
    public void missingFieldsAreRefusedBeforeAnythingIsSent() throws Exception {
        DashboardActivity d = Screens.signIn("customer@example.com", "customer123");
        openSubmitProblem(d, "Screen Replacement");
        Screens.settle(); // the problem list is loaded, so "Select Problem" is picked
        // Gives the form's posted work time to run before the first Send.
        Screens.pass(500);
        TextView mobile = d.findViewById(R.id.et_mobile_number), address = d.findViewById(R.id.et_address);
        // steps[i] fixes the field refused in round i, so each Send must show the next message in
        // refusals. The mobile value 12345 is refused as invalid, and "Short" is refused as an
        // incomplete address.
        Runnable[] steps = {
                () -> pick(d, R.id.spin_sel_prob, "Cracked screen"),
                () -> ((TextView) d.findViewById(R.id.et_submitprob)).setText("Black lines"),
                () -> mobile.setText("12345"),
                () -> mobile.setText("9000000002"),
                () -> pick(d, R.id.spinner_country, "India"),
                () -> pick(d, R.id.spinner_state, "Maharashtra"),
                () -> pick(d, R.id.spinner_city, "Pune"),
                () -> address.setText("Short"),
                () -> {
                    address.setText("7 Race Course Road");
                    // Choosing Other makes a problem name required, which gives the final refusal.
                    pick(d, R.id.spin_sel_prob, "Other");
                }};
        // Ten messages against nine steps: the last round checks its refusal and runs no further
        // step.
        String[] refusals = {"Please select a problem.", "Please describe the problem.", "Please enter your mobile number.",
                "Please enter a valid mobile number.", "please select country", "please select state", "please select city",
                "Please enter your address.", "Please enter complete address", "Please enter problem name"};
        // The mobile field starts empty, so its "enter your mobile number" case is reached in
        // round 2.
        mobile.setText("");
        for (int i = 0; i < refusals.length; i++) {
            d.findViewById(R.id.b_send_submitprob).performClick();
            Screens.pass(100);
            // The expected text doubles as the failure message, so a failure names the round that
            // broke.
            assertTrue(refusals[i], Screens.dialogShows(refusals[i]));
            // Dismissed, so the next round's dialogShows cannot match an older dialog.
            ShadowDialog.getLatestDialog().dismiss();
            if (i < steps.length) steps[i].run();
        }
        // Page 1 still holds only the seeded request: no refused attempt reached the server.
        assertEquals(1, Screens.call(1, "requests", "page", "1").getJSONArray("result").length());

    }
}

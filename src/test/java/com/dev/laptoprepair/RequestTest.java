package com.dev.laptoprepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/** J14 ask for a repair, J15 my requests, J16 request detail and payment. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @Before
    public void setUp() {
        Screens.server();
    }

    static void pick(DashboardActivity d, int spinner, String text) {
        Screens.await(text, () -> {
            Spinner s = d.findViewById(spinner);
            for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) {
                if (String.valueOf(s.getAdapter().getItem(i)).contains(text)) {
                    s.setSelection(i);
                    return true;
                }
            }
            return false;
        });
        Screens.pass(100);
    }

    /** Home, Laptop Repair, Dell, the service: the Submit Problem screen. */
    static void openSubmitProblem(DashboardActivity d, String service) {
        Screens.await("categories", () -> Screens.texts(d.findViewById(R.id.containerdashboard)).contains("Laptop Repair"));
        Screens.click(d.findViewById(R.id.containerdashboard), "Laptop Repair");
        Screens.await("brands", () -> Screens.texts(d.findViewById(R.id.containerdashboard)).contains("Dell"));
        Screens.click(d.findViewById(R.id.containerdashboard), "Dell");
        Screens.await("services", () -> Screens.texts(d.findViewById(R.id.containerdashboard)).contains(service));
        Screens.click(d.findViewById(R.id.containerdashboard), service);
        Screens.await("form", () -> Screens.fragment(d, R.id.containerdashboard) instanceof SubmitProblem);
    }

    @Test
    public void customerAsksForARepairWithAPhotoAndSeesItInMyRequests() throws Exception {
        DashboardActivity d = Screens.signIn("customer@example.com", "customer123");
        openSubmitProblem(d, "Screen Replacement");
        pick(d, R.id.spin_sel_prob, "Cracked screen");
        ((TextView) d.findViewById(R.id.et_submitprob)).setText("Black lines across the screen");
        pick(d, R.id.spinner_country, "India");
        pick(d, R.id.spinner_state, "Madhya Pradesh");
        pick(d, R.id.spinner_city, "Indore");
        ((TextView) d.findViewById(R.id.et_address)).setText("7 Race Course Road");

        d.findViewById(R.id.tv_pickdate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2099, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.pass(10);
        d.findViewById(R.id.tv_pick_fromtime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.pass(10);
        d.findViewById(R.id.tv_pick_totime).performClick();
        time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(13, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.pass(10);
        assertEquals("2099-01-15", ((TextView) d.findViewById(R.id.tv_pickdate)).getText().toString());
        assertEquals("01:30 PM", ((TextView) d.findViewById(R.id.tv_pick_totime)).getText().toString());

        // Tapping the image: Gallery, the pick, then the crop, which writes its output file.
        d.findViewById(R.id.iv_upload_image_submitprob).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        Intent gallery = shadowOf(d).getNextStartedActivityForResult().intent;
        File photo = new File(d.getCacheDir(), "laptop.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(d).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.copy(photo.toPath(), new File(output.getPath()).toPath());
        shadowOf(d).receiveResult(crop, Activity.RESULT_OK, new Intent());

        d.findViewById(R.id.b_send_submitprob).performClick();
        Screens.await("created", () -> Screens.dialogShows("Your request has been submitted"));
        Screens.await("back", () -> Screens.fragment(d, R.id.containerdashboard) instanceof Service);

        myRequests(d);
        Screens.await("my requests", () -> Screens.texts(d.findViewById(R.id.recyclerView_myrequest)).startsWith("Cancel\nID - 2\nPending\nCracked screen"));
        JSONObject sent = Screens.call(1, "request-detail", "request_id", "2").getJSONObject("result");
        assertEquals("Cracked screen|Black lines across the screen|2099-01-15|10:00 AM|01:30 PM|22.7196|75.8577", String.join("|",
                sent.getString("problem"), sent.getString("description"), sent.getString("request_date"), sent.getString("from_time"),
                sent.getString("to_time"), sent.getString("latitude"), sent.getString("longitude")));
        assertTrue(sent.getString("request_image").endsWith(".jpg"));
    }

    static RecyclerView myRequests(DashboardActivity d) {
        ((NavigationView) d.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_requests, 0);
        Screens.await("my requests", () -> ((RecyclerView) d.findViewById(R.id.recyclerView_myrequest)).getAdapter() != null);
        return d.findViewById(R.id.recyclerView_myrequest);
    }

    @Test
    public void myRequestsLoadTheNextPageAndCancelWithARemark() throws Exception {
        DashboardActivity d = Screens.signIn("customer@example.com", "customer123");
        for (int i = 2; i <= 12; i++) {
            Screens.call(1, "create-request", "problem", "Fan noise " + i, "address", "7 Race Course Road", "mobile_number", "9000000002");
        }
        RecyclerView list = myRequests(d);
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(9);
        Screens.await("page 2", () -> list.getAdapter().getItemCount() == 12);

        list.scrollToPosition(0);
        Screens.pass(100);
        SwipeLayout row = (SwipeLayout) list.getLayoutManager().findViewByPosition(0);
        assertTrue(Screens.texts(row).contains("Fan noise 12"));
        row.open();
        row.findViewById(R.id.tv_cancel_request).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        remark.findViewById(R.id.tv_yes).performClick();
        assertTrue(Screens.dialogShows("Please add remark."));
        ((TextView) remark.findViewById(R.id.et_add_remark)).setText("Fixed it myself");
        remark.findViewById(R.id.tv_yes).performClick();
        Screens.await("canceled", () -> list.getAdapter().getItemCount() == 11);
        assertEquals("Your request has been canceled", ShadowToast.getTextOfLatestToast());
        assertFalse(Screens.texts(list).contains("Fan noise 12"));
        JSONObject canceled = Screens.call(1, "requests", "page", "1").getJSONArray("result").getJSONObject(0);
        assertEquals("canceled", canceled.getString("request_status"));
    }
}

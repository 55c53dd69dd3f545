/*
 * Exercises the engineer's side of the app: StaffHome with its drawer badges, location service and
 * log-out, then the task list, notification list and profile screens. Each test starts from
 * Screens.engineer, a logged-in StaffHome, and moves between screens with drawer, which returns
 * the RecyclerView the opened screen fills. Row, count, text, date and dialog helpers come from
 * StaffRequestTest. Some tests change StubServer's store tables directly, to feed the app rows
 * with empty fields. One test logs the token out on the server to see how screens react to a
 * refused session.
 */
package com.dev.laptoprepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dev.laptoprepair.StaffRequestTest.count;
import static com.dev.laptoprepair.StaffRequestTest.row;
import static com.dev.laptoprepair.StaffRequestTest.text;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dev.laptoprepair.service.SelfLocationUpdate2;
import com.dev.laptoprepair.staff.StaffHome;
import com.dev.laptoprepair.staff.StaffRequestDetail;
import com.dev.laptoprepair.staff.StaffRequestList;
import com.dev.laptoprepair.staff.StaffEditProfile;
import com.dev.laptoprepair.staff.StaffNotificationList;
import com.dev.laptoprepair.staff.StaffProfile;
import com.dev.laptoprepair.staff.StaffTaskDetail;
import com.dev.laptoprepair.staff.StaffTaskList;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import stubserver.StubServer;

/** J22 staff home (drawer, badges, location service, log out), J25 tasks, J26 notifications, J27 staff profile. */
@RunWith(RobolectricTestRunner.class)
public class StaffHomeTest {

    @Before
    public void setUp() {
        // Every test starts from the server that Screens.server sets up, which holds one pending
        // request and two tasks for the engineer.
        Screens.server();
    }

    @Test
    public void engineerHomeShowsBadgesPostsThePositionAndLogsOut() {
        StaffHome home = Screens.engineer();
        // StaffHome opens on the request list, and the drawer header shows the engineer's name.
        assertTrue(Screens.fragment(home, R.id.container) instanceof StaffRequestList);
        assertEquals("Ravi", ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString());
        ListView menu = home.findViewById(R.id.lv_menu_list);
        // one pending request; the two tasks of the data file give two unread notifications
        Screens.await("badges", () -> Screens.texts(menu).equals("My Requests\n1\nNotifications\n2\nTasks\nLog out"));
        assertNotNull(((ImageView) menu.getChildAt(0).findViewById(R.id.iv_menu_item_img)).getImageTintList()); // the white arrow shows on the white row

        Application app = RuntimeEnvironment.getApplication();
        Intent service; // the first started service intent that names a class
        // Services started without a named class are skipped. The first one with a class must be
        // SelfLocationUpdate2.
        do service = shadowOf(app).getNextStartedService();
        while (service.getComponent() == null);
        assertEquals(SelfLocationUpdate2.class.getName(), service.getComponent().getClassName());
        // The service is built from the app's own intent and started with flags 0 and start id 1,
        // as the system would.
        ServiceController<SelfLocationUpdate2> tracker = Robolectric.buildService(SelfLocationUpdate2.class, service).create().startCommand(0, 1);
        // Running pending work lets the service register its location listener before the fix
        // arrives.
        Screens.pass(0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.75);
        fix.setLongitude(75.89);
        // The fix carries the current time, so the service sees a recent position.
        fix.setTime(System.currentTimeMillis());
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.simulateLocation(fix);
        // The service logs "location update" when it sends the position, so the test waits for
        // that log line.
        Screens.await("position posted", () -> ShadowLog.getLogs().stream().anyMatch(l -> "location update".equals(l.msg)));
        // Stopped, the service no longer listens for fixes.
        int listening = locations.getLocationUpdateListeners().size();
        tracker.destroy();
        // Destroying the service removes exactly one listener, the one it registered.
        assertEquals(listening - 1, locations.getLocationUpdateListeners().size());

        // Row 3 is Log out. Logging out stops the location service, clears the session and returns
        // to SplashActivity.
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        Screens.await("logged out", home::isFinishing);
        assertEquals(SelfLocationUpdate2.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(Screens.session().isLogin());
        assertNull(Screens.session().getUser());
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tasksStartCompleteCancelFilterAndShowTheirDetail() {
        StaffHome home = Screens.engineer();
        // Drawer row 2 opens the task list. Its two tasks come from the server data.
        RecyclerView list = drawer(home, 2);
        Screens.await("tasks", () -> count(list) == 2);
        assertEquals("Collect spare parts\nHigh\nPending", text(list, 0, R.id.tv_task) + "\n" + text(list, 0, R.id.tv_priority) + "\n" + text(list, 0, R.id.tv_status));
        assertNotNull(((ImageView) row(list, 0).findViewById(R.id.iv_right)).getImageTintList());
        // On a pending task, the start link moves it to "In process". On an "In process" task the
        // same link completes it (see below).
        row(list, 0).findViewById(R.id.tv_start).performClick();
        Screens.await("started", () -> "In process".equals(text(list, 0, R.id.tv_status)));
        row(list, 1).findViewById(R.id.ll_top).performClick();
        Screens.await("detail", () -> Screens.fragment(home, R.id.container) instanceof StaffTaskDetail
                && Screens.texts(Screens.fragment(home, R.id.container).getView()).contains("Office visit"));
        View detail = Screens.fragment(home, R.id.container).getView();
        // The detail lists name, two dates, priority and description, then Complete and Cancel.
        assertTrue(Screens.texts(detail), Screens.texts(detail).startsWith("Office visit\n2024-05-03\n2024-05-03\nMedium\nCheck five desktops at the client's office.\nComplete\nCancel"));
        detail.findViewById(R.id.b_cancel).performClick();
        // Cancel asks for confirmation first, then for a remark.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        remark.findViewById(R.id.tv_yes).performClick();
        // An empty remark is refused, and the dialog stays open for the text.
        assertNotNull(StaffRequestTest.shown("Please add remark."));
        ((TextView) remark.findViewById(R.id.et_add_remark)).setText("Client postponed");
        remark.findViewById(R.id.tv_yes).performClick();
        Screens.await("back to the tasks", () -> Screens.fragment(home, R.id.container) instanceof StaffTaskList);
        RecyclerView list2 = home.findViewById(R.id.recyclerView_myrequest);
        // The canceled task drops out of the list, leaving only the started one.
        Screens.await("canceled", () -> count(list2) == 1 && "In process".equals(text(list2, 0, R.id.tv_status)));
        row(list2, 0).findViewById(R.id.tv_start).performClick();
        Screens.await("completed", () -> "Completed".equals(text(list2, 0, R.id.tv_status)));

        ((Spinner) home.findViewById(R.id.sp_status_filter)).setSelection(1, false);
        Screens.await("no pending task", () -> home.findViewById(R.id.tv_no_record).getVisibility() == View.VISIBLE);
        ((Spinner) home.findViewById(R.id.sp_status_filter)).setSelection(3, false);
        Screens.await("completed task", () -> count(list2) == 1 && list2.getVisibility() == View.VISIBLE);
        // pickDate's month argument is zero-based, as in DatePicker. Setting the end date before
        // the task started leaves nothing to show.
        StaffRequestTest.pickDate(home, R.id.tv_to_date, 2024, 4, 1);
        Screens.await("none from today to 1 May 2024", () -> home.findViewById(R.id.tv_no_record).getVisibility() == View.VISIBLE);
        StaffRequestTest.pickDate(home, R.id.tv_from_date, 2024, 3, 1);
        // Setting the start date triggers no change, so the test waits a fixed time and then
        // checks that the list is still empty.
        Screens.pass(500);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_record).getVisibility());
        // Moving the end date one day later brings the task back: the range includes the day the
        // task started.
        StaffRequestTest.pickDate(home, R.id.tv_to_date, 2024, 4, 2);
        Screens.await("started on 2 May 2024", () -> count(list2) == 1 && list2.getVisibility() == View.VISIBLE);

        // Tasks without a name or priority still show.
        for (Map<String, Object> task : StubServer.store().table("tasks")) {
            task.put("task_name", "");
            task.put("priority", "");
        }
        ((Spinner) home.findViewById(R.id.sp_status_filter)).setSelection(0, false);
        // Filter 0 shows every task. The row keeps empty texts instead of dropping out.
        Screens.await("all tasks", () -> count(list2) == 1 && "".equals(text(list2, 0, R.id.tv_task)));
        assertEquals("", text(list2, 0, R.id.tv_priority));

        // With no stored service URLs the task list fetches them again.
        drawer(home, 0);
        Screens.settle();
        // Leaving the task list and clearing the session URLs makes the task list fetch them again
        // when reopened.
        Screens.session().setUrls(null);
        drawer(home, 2);
        Screens.await("service URLs", () -> Screens.session().getUrls() != null);
        assertEquals("http://api.example/api/", Screens.session().getUrls().getResult().getWebServiceDirectory());
    }

    @Test
    public void notificationsOpenTheirRequestOrTaskAndGetRead() throws Exception {
        // A customer request made before the engineer logs in adds a third notification to the two
        // task notifications.
        StaffRequestTest.post("create-request", StaffRequestTest.token("customer@example.com", "customer123"),
                "problem", "Keyboard", "address", "Street 2", "mobile_number", "9000000002");
        StaffHome home = Screens.engineer();
        RecyclerView list = drawer(home, 1);
        Screens.await("notifications", () -> count(list) == 3);
        assertEquals("Task assign: Office visit", text(list, 0, R.id.tv_notification_title));
        assertEquals("Request #2: Keyboard", text(list, 2, R.id.tv_notification_title));
        // The background color of an unread row is kept, for comparison after reading.
        int unread = ((ColorDrawable) row(list, 2).findViewById(R.id.ll_bg).getBackground()).getColor();
        row(list, 2).performClick();
        Screens.await("request", () -> Screens.fragment(home, R.id.container) instanceof StaffRequestDetail
                && Screens.texts(Screens.fragment(home, R.id.container).getView()).contains("Keyboard"));
        // Back returns to the notification list. The opened notification now shows the app_gray_
        // color, while the task notification keeps the unread color.
        home.onBackPressed();
        Screens.await("read", () -> Screens.fragment(home, R.id.container) instanceof StaffNotificationList && count(home.findViewById(R.id.recyclerView_myrequest)) == 3);
        RecyclerView list2 = home.findViewById(R.id.recyclerView_myrequest);
        assertEquals(home.getColor(R.color.app_gray_), ((ColorDrawable) row(list2, 2).findViewById(R.id.ll_bg).getBackground()).getColor());
        assertEquals(unread, ((ColorDrawable) row(list2, 0).findViewById(R.id.ll_bg).getBackground()).getColor());
        row(list2, 0).performClick();
        Screens.await("task", () -> Screens.fragment(home, R.id.container) instanceof StaffTaskDetail
                && Screens.texts(Screens.fragment(home, R.id.container).getView()).startsWith("Office visit"));

        // 11 notifications: Back shows the first 10, the end of the list adds the 11th once.
        String customer = StaffRequestTest.token("customer@example.com", "customer123");
        // Eight more requests bring the total to 11 notifications, one more than a page.
        for (int i = 3; i <= 10; i++) StaffRequestTest.post("create-request", customer, "problem", "Fan noise " + i, "address", "Street 2", "mobile_number", "9000000002");
        home.onBackPressed();
        // Back reloads the list with only the first 10.
        Screens.await("first page", () -> Screens.fragment(home, R.id.container) instanceof StaffNotificationList && count(home.findViewById(R.id.recyclerView_myrequest)) == 10);
        RecyclerView list3 = home.findViewById(R.id.recyclerView_myrequest);
        // Reaching the last row loads the next page, which holds the 11th notification.
        list3.scrollToPosition(9);
        Screens.await("second page", () -> count(list3) == 11);
        // Scrolling to the end again loads nothing more; the count stays 11 and the list stays
        // visible.
        list3.scrollToPosition(10);
        Screens.settle();
        assertEquals(11, count(list3));
        assertEquals(View.VISIBLE, list3.getVisibility());

        // Notifications without a description still show.
        for (Map<String, Object> n : StubServer.store().table("notifications")) n.put("description", "");
        drawer(home, 0);
        Screens.settle();
        RecyclerView list4 = drawer(home, 1);
        Screens.await("notifications again", () -> count(list4) == 10);
        assertEquals("", text(list4, 0, R.id.tv_notification_title));
    }

    @Test
    public void profileShowsTheEngineerAndEditingChangesNameEmailAddressAndPictures() throws Exception {
        StaffHome home = Screens.engineer();
        // The header's profile area opens StaffProfile, which lists name, number, email and
        // address first.
        home.findViewById(R.id.ll_profile).performClick();
        Screens.await("profile", () -> Screens.fragment(home, R.id.container) instanceof StaffProfile
                && Screens.texts(Screens.fragment(home, R.id.container).getView()).startsWith("Ravi\n9000000001\nengineer@example.com\n12 MG Road, Indore\n"));
        shadowOf(home).clickMenuItem(R.id.edit_profile_staff);
        Screens.await("edit", () -> Screens.fragment(home, R.id.container) instanceof StaffEditProfile
                && Screens.texts(Screens.fragment(home, R.id.container).getView()).contains("12 MG Road, Indore"));
        View edit = Screens.fragment(home, R.id.container).getView();
        File picture = File.createTempFile("face", ".png"), card = File.createTempFile("card", ".png");
        // The two files differ in length (3 and 4 bytes), so the server's copies show which
        // picture went where.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Files.write(card.toPath(), new byte[]{4, 5, 6, 7});
        edit.findViewById(R.id.iv_edit_profile).performClick();
        // Picking an image is answered like CameraActivity does: result code 2 with the file path
        // in the "image" extra.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), 2, new Intent().putExtra("image", picture.getPath()));
        edit.findViewById(R.id.btn_photo_id).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), 2, new Intent().putExtra("image", card.getPath()));
        ((TextView) edit.findViewById(R.id.et_firstName)).setText("Ravi Shankar");
        ((TextView) edit.findViewById(R.id.et_email_registr)).setText("ravi@example.com");
        // A one-word address is refused as incomplete, and an address that cannot be placed as
        // invalid. Each message is dismissed so the next lookup finds the new one.
        for (String[] refused : new String[][]{{"Indore", "Please enter complete address"}, {"1 Unknown Lane, Atlantis", "Please enter valid address"}}) {
            ((TextView) edit.findViewById(R.id.et_address_l1)).setText(refused[0]);
            edit.findViewById(R.id.b_update).performClick();
            Screens.await(refused[1], () -> StaffRequestTest.shown(refused[1]) != null);
            StaffRequestTest.shown(refused[1]).dismiss();
        }
        ((TextView) edit.findViewById(R.id.et_address_l1)).setText("45 Vijay Nagar, Bhopal");
        edit.findViewById(R.id.b_update).performClick();
        Screens.await("profile again", () -> Screens.fragment(home, R.id.container) instanceof StaffProfile
                && Screens.texts(Screens.fragment(home, R.id.container).getView()).startsWith("Ravi Shankar\n9000000001\nravi@example.com\n45 Vijay Nagar, Bhopal\n"));
        // Saving also updates the drawer header name, not only the profile screen.
        assertEquals("Ravi Shankar", ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString());
        // The profile is read back from the server with the session token, to check the uploads.
        JsonObject profile = StaffRequestTest.post("profile", (String) Screens.session().getUser().getToken()).getAsJsonObject("result");
        assertEquals(3, new URL("http://api.example/uploads/user/" + profile.get("profile_picture").getAsString()).openStream().readAllBytes().length);
        // The photo ID is checked through its thumbnail path. It still has the card's length of 4
        // bytes.
        assertEquals(4, new URL("http://api.example/uploads/photo_id/thumbnail/" + profile.get("photo_id").getAsString()).openStream().readAllBytes().length);

        // The session ended elsewhere: the profile never loads, yet an update is sent and refused.
        StaffRequestTest.post("logout", (String) Screens.session().getUser().getToken());
        home.findViewById(R.id.ll_profile).performClick();
        Screens.await("profile refused", () -> StaffRequestTest.shown("Please log in") != null);
        StaffRequestTest.shown("Please log in").dismiss();
        shadowOf(home).clickMenuItem(R.id.edit_profile_staff);
        // The edit screen opens even without a loaded profile, so the fields are filled by hand.
        Screens.await("edit", () -> Screens.fragment(home, R.id.container) instanceof StaffEditProfile);
        Screens.settle();
        View stale = Screens.fragment(home, R.id.container).getView();
        ((TextView) stale.findViewById(R.id.et_firstName)).setText("Ravi");
        ((TextView) stale.findViewById(R.id.et_address_l1)).setText("45 Vijay Nagar, Bhopal");
        // All dialogs are closed first, so only the update's own refusal can satisfy the wait
        // below.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        stale.findViewById(R.id.b_update).performClick();
        Screens.await("update refused", () -> StaffRequestTest.shown("Please log in") != null);
    }

    /** Taps a drawer row and returns the list of the screen it opens. */
    private static RecyclerView drawer(StaffHome home, int position) {
        // Rows are found by child position, so this works only while the wanted row is laid out.
        ListView menu = home.findViewById(R.id.lv_menu_list);
        menu.performItemClick(menu.getChildAt(position), position, position);
        // Pending work runs once so the new screen is in place. Its list may still be empty, so
        // callers wait for the count they expect.
        Screens.pass(0);
        return home.findViewById(R.id.recyclerView_myrequest);
    }
}

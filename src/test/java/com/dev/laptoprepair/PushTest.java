/*
 * Drives the messaging service's onMessageReceived directly with data bundles and checks three
 * things: the notification each push posts, what tapping it opens, and the broadcasts sent so open
 * lists refresh. The stub server and a signed-in engineer's StaffHome provide a live request list.
 * So a request created on the server must show up in that list after a staff push arrives. The
 * push helper is called in sequence on one service instance, and looper time moves between
 * messages so no notification replaces another.
 */
package com.dev.laptoprepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.dev.laptoprepair.fcm.MyFirebaseMessagingService;
import com.dev.laptoprepair.staff.StaffHome;
import com.dev.laptoprepair.staff.StaffRequestList;
import com.dev.laptoprepair.staff.StaffTaskList;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

/** J9 push message: the notification, where its tap leads, and the refresh broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Each test starts from the stub server's reloaded store; the engineer's list showing exactly
     * one request below depends on that.
     */
    @Before
    public void setUp() {
        Screens.server();
    }

    @Test
    public void pushMessagesNotifyOpenTheRightHomeAndRefreshTheOpenList() throws Exception {
        StaffHome home = Screens.engineer();
        RecyclerView list = home.findViewById(R.id.recyclerView_myrequest);
        // Waits for the first load, so the later jump to two rows can only come from the reload a
        // push triggers.
        Screens.await("requests", () -> StaffRequestTest.count(list) == 1);
        // The request is created on the customer's account, so the engineer's open list stays
        // stale until something reloads it.
        StaffRequestTest.post("create-request", StaffRequestTest.token("customer@example.com", "customer123"),
                "problem", "Keyboard", "address", "Street 2", "mobile_number", "9000000002");
        // One created service instance takes all four pushes, so notifications from earlier pushes
        // stay in the notification manager.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // A staff "User" push must post a notification and also make the open request list reload
        // from the server, going from one row to two.
        Intent tap = push(service, "User", "User Request", "New request");
        Screens.await("request list reloaded", () -> StaffRequestTest.count(list) == 2);
        // StaffHome launched with this tap intent must put the request list fragment in its
        // container.
        assertTrue(Screens.fragment(Robolectric.buildActivity(StaffHome.class, tap).setup().get(), R.id.container) instanceof StaffRequestList);

        tap = push(service, "Admin", "Task assign", "A task for you");
        // A task-assign push leads to the task list fragment instead.
        assertTrue(Screens.fragment(Robolectric.buildActivity(StaffHome.class, tap).setup().get(), R.id.container) instanceof StaffTaskList);

        // Lower-case "user" is handled as the customer side: the tap intent targets
        // DashboardActivity, not StaffHome.
        tap = push(service, "user", "Request accepted", "Your request was accepted");
        assertEquals(DashboardActivity.class.getName(), tap.getComponent().getClassName());
        // Gathers the actions of every broadcast sent so far; containsAll checks that all three
        // refresh actions were sent, in any order and with repeats allowed.
        List<String> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
        assertTrue(sent.toString(), sent.containsAll(List.of("request_cancel", "Task_assign", "accepted_completed")));

        // A message without user_type and type is still shown, and opens the customer's home.
        tap = push(service, null, null, "Your order is on its way");
        assertEquals(DashboardActivity.class.getName(), tap.getComponent().getClassName());
    }

    /** Hands a data message to the service and returns the intent of the notification it posts. */
    private static Intent push(MyFirebaseMessagingService service, String userType, String type, String message) {
        // Keys are left out entirely when null, so the service sees a bundle with no user_type or
        // type rather than empty values.
        Bundle data = new Bundle();
        if (userType != null) data.putString("user_type", userType);
        if (type != null) data.putString("type", type);
        data.putString("title", "Laptop Repair");
        data.putString("message", message);
        service.onMessageReceived(new RemoteMessage(data));
        Screens.pass(1);
        // the notification id is the current millisecond: one passes between messages, as on a device
        Notification last = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().filter(n -> message.equals(shadowOf(n).getContentText().toString())).findFirst().get();
        // The notification is found by its message text, not taken as the latest one, and its
        // title must be the bundle's title.
        assertEquals("Laptop Repair", shadowOf(last).getContentTitle().toString());
        // The PendingIntent's saved intent is what a tap would start.
        Intent tap = shadowOf(last.contentIntent).getSavedIntent();
        // The type extra must echo the bundle's type; for a null type String.valueOf gives the
        // text "null", so the intent must then carry exactly that string.
        assertEquals(String.valueOf(type), tap.getStringExtra("type"));
        return tap;
    }
}

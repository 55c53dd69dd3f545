package com.dev.laptoprepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.laptoprepair.service.SelfLocationUpdate2;
import com.dev.laptoprepair.staff.StaffHome;
import com.dev.laptoprepair.staff.StaffRequestList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J22 staff home: drawer, badges, location service, log out. */
@RunWith(RobolectricTestRunner.class)
public class StaffHomeTest {

    @Before
    public void setUp() {
        Screens.server();
    }

    @Test
    public void engineerHomeShowsBadgesPostsThePositionAndLogsOut() {
        StaffHome home = Screens.engineer();
        assertTrue(Screens.fragment(home, R.id.container) instanceof StaffRequestList);
        assertEquals("Ravi", ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString());
        ListView menu = home.findViewById(R.id.lv_menu_list);
        // one pending request; the two tasks of the data file give two unread notifications
        Screens.await("badges", () -> Screens.texts(menu).equals("My Requests\n1\nNotifications\n2\nTasks\nLog out"));

        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        do service = shadowOf(app).getNextStartedService();
        while (service.getComponent() == null);
        assertEquals(SelfLocationUpdate2.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(SelfLocationUpdate2.class, service).create().startCommand(0, 1);
        Screens.pass(0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.75);
        fix.setLongitude(75.89);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Screens.await("position posted", () -> ShadowLog.getLogs().stream().anyMatch(l -> "location update".equals(l.msg)));

        menu.performItemClick(menu.getChildAt(3), 3, 3);
        Screens.await("logged out", home::isFinishing);
        assertEquals(SelfLocationUpdate2.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(Screens.session().isLogin());
        assertNull(Screens.session().getUser());
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}

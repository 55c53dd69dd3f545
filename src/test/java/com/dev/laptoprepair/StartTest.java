/*
 * Drives the splash, Welcome and Login screens under Robolectric after Screens.server() runs
 * before each test. The tests check that a fresh start stores the API base URL and shows Welcome,
 * and that a stored login sends each user type to its home activity. They also check that the
 * Welcome cards record the user type and title the Login screen, and that back on the first screen
 * asks before leaving while the wish dialog shows only once per process.
 */
package com.dev.laptoprepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.dev.laptoprepair.dto.UserDTO;
import com.dev.laptoprepair.staff.StaffHome;
import com.dev.laptoprepair.util.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J1 start, J2 Welcome, J11 exit and message dialogs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Screens.server();
    }

    @Test
    public void newUserGetsBaseUrlAndWelcome() {
        SplashActivity splash = Screens.start();
        assertEquals("http://api.example/api/", Screens.session().getUrls().getResult().getWebServiceDirectory());
        assertTrue(Screens.fragment(splash, R.id.container) instanceof Welcome);
        assertEquals("WELCOME", ((TextView) splash.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void storedLoginsRouteToTheirHome() {
        AppSession session = Screens.session();
        UserDTO user = new UserDTO();
        session.setUser(user);
        session.setUserType("user");
        session.setLoginUser(true);
        SplashActivity splash = Screens.start();
        assertEquals(DashboardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The same session is reused: only the type changes, and the login flag is also set.
        session.setUserType("staff_member");
        session.setLogin(true);
        splash = Screens.start();
        assertEquals(StaffHome.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Closed before its three seconds are up, the splash routes nowhere.
        SplashActivity closed = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
        // 3100 ms moves the clock just past the three-second delay, so a pending route would have
        // fired by now.
        Screens.pass(3100);
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void welcomeStoresTheChosenUserTypeAndOpensLogin() {
        SplashActivity splash = Screens.start();
        splash.findViewById(R.id.linlayout_user).performClick();
        Screens.await("login", () -> Screens.fragment(splash, R.id.container) instanceof Login);
        assertEquals("user", Screens.session().getUserType());
        assertEquals("USER SIGN IN", ((TextView) splash.findViewById(R.id.toolbar_title)).getText().toString());

        // Back from Login returns to Welcome, so the staff card can be tried in the same activity.
        splash.onBackPressed();
        Screens.await("welcome", () -> Screens.fragment(splash, R.id.container) instanceof Welcome);
        splash.findViewById(R.id.linlayout_staff).performClick();
        Screens.await("login", () -> Screens.fragment(splash, R.id.container) instanceof Login);
        assertEquals("staff_member", Screens.session().getUserType());
        assertEquals("ENGINEER SIGN IN", ((TextView) splash.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void backOnTheFirstScreenAsksBeforeLeavingAndTheWishShowsOnce() {
        SplashActivity splash = Screens.start();
        // The wish dialog is expected within 300 ms of the start, so the clock moves that far
        // before looking for it.
        Screens.pass(300);
        Dialog wish = ShadowDialog.getLatestDialog();
        assertNotNull("wish dialog", wish);
        assertTrue(wish.isShowing());
        wish.findViewById(R.id.tv_no).performClick();
        assertFalse(wish.isShowing());

        splash.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The exit prompt must be a new dialog, not the wish dialog again.
        assertTrue(exit != wish && exit.isShowing());
        exit.findViewById(R.id.tv_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(splash.isFinishing());
        // The second back press must show the same exit dialog again, since its tv_yes is clicked
        // through the earlier reference.
        splash.onBackPressed();
        exit.findViewById(R.id.tv_yes).performClick();
        assertTrue(splash.isFinishing());

        // The flag is cleared: a second Welcome in the same process shows no wish.
        Screens.start();
        Screens.pass(300);
        // Either no dialog exists or the latest one is hidden. Both mean no wish was shown.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}

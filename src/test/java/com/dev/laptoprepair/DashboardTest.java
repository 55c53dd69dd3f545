/*
 * Robolectric tests that drive the dashboard the way a user would, against the server that Screens
 * sets up before each test. They sign in, tap drawer and menu items, wait with Screens.await for
 * screens and dialogs to load, and check which fragment fills the dashboard container and what
 * text it shows. Session state is changed directly through Screens.session to reach cases such as
 * an ended session or lost service URLs. The guest test enters through the splash screen's guest
 * sign-in instead of signing in.
 */
package com.dev.laptoprepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dev.laptoprepair.dto.UserDTO;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J12 dashboard drawer, header, cart count, log out; J13 home categories, adverts, our apps. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with its server ready.
        Screens.server();
    }

    /** Taps a drawer item and waits, as a user must, until its screen has loaded. */
    static Object open(DashboardActivity d, int item) {
        ((NavigationView) d.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // pass lets the fragment transaction run, and the await then waits for the progress dialog
        // to close, so the returned fragment already has its data.
        Screens.pass(100);
        Screens.await("loaded", () -> !Screens.dialogShows("Please wait..."));
        return Screens.fragment(d, R.id.containerdashboard);
    }

    @Test
    public void drawerOpensEveryItemAndLogOutEndsTheSession() throws Exception {
        // Clearing the count first means the await below passes only once the dashboard has
        // fetched the count again.
        Screens.session().setCartCount("");
        DashboardActivity d = Screens.signIn("customer@example.com", "customer123");
        Screens.await("cart count", () -> Screens.session().getCartCount().equals("0"));
        NavigationView nav = d.findViewById(R.id.nav_view);
        // The first line of the drawer header is the signed-in user's name.
        assertEquals("Asha", Screens.texts(nav.getHeaderView(0)).split("\n")[0]);
        assertTrue(open(d, R.id.nav_my_requests) instanceof Request);
        assertTrue(open(d, R.id.nav_contact_us) instanceof Contact);
        assertTrue(open(d, R.id.nav_feedback) instanceof ShareFeedback);
        assertTrue(open(d, R.id.nav_aboutUs) instanceof AboutUs);
        // Terms and About share the AboutUs fragment.
        assertTrue(open(d, R.id.nav_terms_and_condition) instanceof AboutUs);
        assertTrue(open(d, R.id.nav_purchse_hardware) instanceof PurchaseHardware);
        assertTrue(open(d, R.id.nav_myorder) instanceof MyOrders);
        assertTrue(open(d, R.id.nav_ourapp) instanceof OurApps);
        assertTrue(open(d, R.id.nav_home) instanceof Home);
        // Share opens a chooser wrapping an intent whose text is the app's store link.
        open(d, R.id.nav_shareApp);
        Intent share = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dev.laptoprepair",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // The header's profile row opens Profile in the same container.
        nav.getHeaderView(0).findViewById(R.id.ll_profile).performClick();
        Screens.pass(100);
        assertTrue(Screens.fragment(d, R.id.containerdashboard) instanceof Profile);

        // The user is saved so it can be put back after log out.
        UserDTO user = Screens.session().getUser();
        open(d, R.id.nav_logOut);
        // Log out finishes the dashboard and starts the splash screen.
        Screens.await("log out", d::isFinishing);
        assertEquals(SplashActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Screens.session().isLoginUser());
        // With the old user put back, the server no longer accepts its session and answers the
        // cart-count call with "Please log in".
        Screens.session().setUser(user);
        assertEquals("Please log in", Screens.call(2, "cart-count").getString("message"));
        // The session ended elsewhere: reopening the app still opens the dashboard, and the cart count is 0.
        Screens.session().setLoginUser(true);
        Screens.session().setCartCount("");
        DashboardActivity reopened = Screens.next(Screens.start(), DashboardActivity.class);
        Screens.await("cart count", () -> Screens.session().getCartCount().equals("0"));
        assertFalse(reopened.isFinishing());
    }

    @Test
    public void homeShowsCategoriesAndAdvertsAndOpensBrandsProductsAndOurApps() {
        DashboardActivity d = Screens.signIn("customer@example.com", "customer123");
        // Waits for the last category, then checks the full list and its order.
        Screens.await("categories", () -> Screens.texts(d.findViewById(R.id.recycler_view_home)).contains("Accessories"));
        assertEquals("Laptop Repair\nDesktop Repair\nLaptops\nAccessories", Screens.texts(d.findViewById(R.id.recycler_view_home)));
        // The advert flipper gets one child per advert, and two are expected.
        Screens.await("adverts", () -> ((ViewGroup) d.findViewById(R.id.view_flipper)).getChildCount() == 2);

        Screens.click(d.findViewById(R.id.recycler_view_home), "Laptop Repair");
        Screens.await("brands", () -> Screens.texts(d.findViewById(R.id.containerdashboard)).contains("HP"));
        assertTrue(Screens.fragment(d, R.id.containerdashboard) instanceof SelectBrand);
        // Laptop Repair leads to the brands, and a brand leads to its services.
        Screens.click(d.findViewById(R.id.containerdashboard), "Dell");
        Screens.await("services", () -> Screens.texts(d.findViewById(R.id.containerdashboard)).contains("General Service"));
        assertTrue(Screens.fragment(d, R.id.containerdashboard) instanceof Service);

        // Two Backs undo the service and brand steps and return to Home.
        d.onBackPressed();
        d.onBackPressed();
        Screens.await("home", () -> Screens.texts(d.findViewById(R.id.containerdashboard)).contains("Laptops"));
        Screens.click(d.findViewById(R.id.recycler_view_home), "Laptops");
        Screens.pass(100);
        assertTrue(Screens.fragment(d, R.id.containerdashboard) instanceof Product);
        d.onBackPressed();
        Screens.pass(100);
        // our_apps is in the toolbar menu, not the drawer, and opens the same OurApps screen.
        shadowOf(d).clickMenuItem(R.id.our_apps);
        Screens.pass(100);
        assertTrue(Screens.fragment(d, R.id.containerdashboard) instanceof OurApps);

        // The stored service URLs are gone: feedback still opens, and Home fetches them again.
        Screens.session().setUrls(null);
        ShareFeedback feedback = (ShareFeedback) open(d, R.id.nav_feedback);
        assertEquals("Asha", Screens.texts(feedback.getView()).split("\n")[0]);
        open(d, R.id.nav_home);
        // Home fetches the service URLs again when they are missing, and the session holds them
        // afterwards.
        Screens.await("service URLs", () -> Screens.session().getUrls() != null);
        assertEquals("http://api.example/api/", Screens.session().getUrls().getResult().getWebServiceDirectory());
    }

    @Test
    public void contactAboutTermsFeedbackAndOurApps() {
        DashboardActivity d = Screens.signIn("customer@example.com", "customer123");
        Contact contact = (Contact) open(d, R.id.nav_contact_us);
        Screens.await("contact", () -> Screens.texts(contact.getView()).contains("0731-4000000"));
        assertEquals("21 Vijay Nagar, Indore, Madhya Pradesh\nsupport@example.com\n9000000000\n0731-4000000", Screens.texts(contact.getView()));
        List<Marker> markers = new ArrayList<>();
        ((SupportMapFragment) contact.getChildFragmentManager().findFragmentById(R.id.mapp)).getMapAsync(map -> markers.addAll(map.getMarkers()));
        // The map hands over its markers asynchronously; pass lets that callback run before the
        // check.
        Screens.pass(100);
        assertEquals(22.7533, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(75.8937, markers.get(0).getPosition().longitude, 1e-6);
        // Its view made again, the screen marks the place on the new view's map.
        d.getSupportFragmentManager().beginTransaction().detach(contact).commitNow();
        d.getSupportFragmentManager().beginTransaction().attach(contact).commitNow();
        Screens.await("contact again", () -> Screens.texts(contact.getView()).contains("0731-4000000"));
        markers.clear();
        ((SupportMapFragment) contact.getChildFragmentManager().findFragmentById(R.id.mapp)).getMapAsync(map -> markers.addAll(map.getMarkers()));
        Screens.pass(100);
        // The remade view's map carries exactly one marker.
        assertEquals(1, markers.size());

        AboutUs about = (AboutUs) open(d, R.id.nav_aboutUs);
        Screens.await("about", () -> Screens.texts(about.getView()).startsWith("Laptop Repair fixes laptops"));
        AboutUs terms = (AboutUs) open(d, R.id.nav_terms_and_condition);
        assertTrue(Screens.texts(terms.getView()).startsWith("Customer terms:"));

        ShareFeedback feedback = (ShareFeedback) open(d, R.id.nav_feedback);
        assertEquals("Asha", Screens.texts(feedback.getView()).split("\n")[0]);
        // Submitting empty feedback shows the prompt instead of sending.
        d.findViewById(R.id.b_submit).performClick();
        assertTrue(Screens.dialogShows(d.getString(R.string.please_provide_feedback)));
        ((TextView) d.findViewById(R.id.et_submitprob)).setText("Very quick service");
        d.findViewById(R.id.b_submit).performClick();
        Screens.await("sent", () -> Screens.dialogShows("Feedback has been given successfully"));
        // After a successful send the dashboard returns to Home.
        assertTrue(Screens.fragment(d, R.id.containerdashboard) instanceof Home);

        open(d, R.id.nav_ourapp);
        RecyclerView apps = d.findViewById(R.id.recyclerView_myrequest);
        Screens.await("apps", () -> Screens.texts(apps).contains("Phone Repair"));
        assertEquals("Laptop Repair\nRepairs at your door.\nPhone Repair\nPhone repairs near you.", Screens.texts(apps));
        Screens.click(apps, "Phone Repair");
        // Tapping an app opens its store page through a market uri.
        assertEquals(Uri.parse("market://details?id=com.example.phonerepair"), shadowOf(d).getNextStartedActivity().getData());
    }

    @Test
    public void guestSeesNoMemberItemsAndIsAskedToLogIn() {
        // A guest goes from splash to the login screen and picks guest sign-in there.
        SplashActivity splash = Screens.start();
        splash.findViewById(R.id.linlayout_user).performClick();
        Screens.await("login", () -> Screens.fragment(splash, R.id.container) instanceof Login);
        splash.findViewById(R.id.b_guest_sign_in).performClick();
        DashboardActivity d = Screens.next(splash, DashboardActivity.class);
        Menu menu = ((NavigationView) d.findViewById(R.id.nav_view)).getMenu();
        // Member-only drawer items are hidden for a guest.
        for (int item : new int[]{R.id.nav_my_requests, R.id.nav_myorder, R.id.nav_feedback, R.id.nav_terms_and_condition}) {
            assertFalse(menu.findItem(item).isVisible());
        }
        // For a guest the log out item reads Login.
        assertEquals("Login", menu.findItem(R.id.nav_logOut).getTitle().toString());
        NavigationView nav = d.findViewById(R.id.nav_view);
        assertEquals("Guest", Screens.texts(nav.getHeaderView(0)).split("\n")[0]);
        nav.getHeaderView(0).findViewById(R.id.ll_profile).performClick();
        // Opening the profile is refused with a login prompt.
        assertTrue(Screens.dialogShows("Please login"));
        ShadowDialog.getLatestDialog().dismiss();

        // Sending a problem also asks a guest to log in.
        RequestTest.openSubmitProblem(d, "Screen Replacement");
        d.findViewById(R.id.b_send_submitprob).performClick();
        assertTrue(Screens.dialogShows("Please login"));
        // Login from the drawer finishes the dashboard at once and returns to the splash screen.
        open(d, R.id.nav_logOut);
        assertTrue(d.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }
}

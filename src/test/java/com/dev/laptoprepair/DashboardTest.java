package com.dev.laptoprepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12 dashboard drawer, header, cart count, log out; J13 home categories, adverts, our apps. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() {
        Screens.server();
    }

    private static Object open(DashboardActivity d, int item) {
        ((NavigationView) d.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Screens.pass(100);
        return Screens.fragment(d, R.id.containerdashboard);
    }

    @Test
    public void drawerOpensEveryItemAndLogOutEndsTheSession() {
        Screens.session().setCartCount("");
        DashboardActivity d = Screens.signIn("customer@example.com", "customer123");
        Screens.await("cart count", () -> Screens.session().getCartCount().equals("0"));
        NavigationView nav = d.findViewById(R.id.nav_view);
        assertEquals("Asha", Screens.texts(nav.getHeaderView(0)).split("\n")[0]);
        assertTrue(open(d, R.id.nav_my_requests) instanceof Request);
        assertTrue(open(d, R.id.nav_contact_us) instanceof Contact);
        assertTrue(open(d, R.id.nav_feedback) instanceof ShareFeedback);
        assertTrue(open(d, R.id.nav_aboutUs) instanceof AboutUs);
        assertTrue(open(d, R.id.nav_terms_and_condition) instanceof AboutUs);
        assertTrue(open(d, R.id.nav_purchse_hardware) instanceof PurchaseHardware);
        assertTrue(open(d, R.id.nav_myorder) instanceof MyOrders);
        assertTrue(open(d, R.id.nav_ourapp) instanceof OurApps);
        assertTrue(open(d, R.id.nav_home) instanceof Home);
        open(d, R.id.nav_shareApp);
        Intent share = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dev.laptoprepair",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        nav.getHeaderView(0).findViewById(R.id.ll_profile).performClick();
        Screens.pass(100);
        assertTrue(Screens.fragment(d, R.id.containerdashboard) instanceof Profile);

        open(d, R.id.nav_logOut);
        Screens.await("log out", d::isFinishing);
        assertEquals(SplashActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Screens.session().isLoginUser());
    }

    @Test
    public void homeShowsCategoriesAndAdvertsAndOpensBrandsProductsAndOurApps() {
        DashboardActivity d = Screens.signIn("customer@example.com", "customer123");
        Screens.await("categories", () -> Screens.texts(d.findViewById(R.id.recycler_view_home)).contains("Accessories"));
        assertEquals("Laptop Repair\nDesktop Repair\nLaptops\nAccessories", Screens.texts(d.findViewById(R.id.recycler_view_home)));
        Screens.await("adverts", () -> ((ViewGroup) d.findViewById(R.id.view_flipper)).getChildCount() == 2);

        Screens.click(d.findViewById(R.id.recycler_view_home), "Laptop Repair");
        Screens.await("brands", () -> Screens.texts(d.findViewById(R.id.containerdashboard)).contains("HP"));
        assertTrue(Screens.fragment(d, R.id.containerdashboard) instanceof SelectBrand);
        Screens.click(d.findViewById(R.id.containerdashboard), "Dell");
        Screens.await("services", () -> Screens.texts(d.findViewById(R.id.containerdashboard)).contains("General Service"));
        assertTrue(Screens.fragment(d, R.id.containerdashboard) instanceof Service);

        d.onBackPressed();
        d.onBackPressed();
        Screens.await("home", () -> Screens.texts(d.findViewById(R.id.containerdashboard)).contains("Laptops"));
        Screens.click(d.findViewById(R.id.recycler_view_home), "Laptops");
        Screens.pass(100);
        assertTrue(Screens.fragment(d, R.id.containerdashboard) instanceof Product);
        d.onBackPressed();
        Screens.pass(100);
        shadowOf(d).clickMenuItem(R.id.our_apps);
        Screens.pass(100);
        assertTrue(Screens.fragment(d, R.id.containerdashboard) instanceof OurApps);
    }
}

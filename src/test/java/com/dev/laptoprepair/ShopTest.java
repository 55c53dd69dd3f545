/*
 * Drives the dashboard's shopping screens under Robolectric, mostly as a signed-in customer and
 * once as a guest. Each test signs in through Screens, taps views and waits on conditions with
 * Screens.await. post() sends form requests with the session's bearer token, either to fill carts
 * and place orders without the UI or to read back what the server holds. The dashboard field is
 * set at the start of every test, and every private helper looks up views in it. Helpers build on
 * each other: openCart goes through openAccessories, and toReview goes through fillAddress, which
 * calls pick for each searchable list.
 */
package com.dev.laptoprepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dev.laptoprepair.util.CameraActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J17 products and accessories, J18 cart and order, J19 my orders, J20 profile: a signed-in customer. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * The activity that every view-finding helper searches; each test assigns it first, so no
     * helper may run before that.
     */
    private DashboardActivity dashboard;

    @Before
    public void setUp() {
        // Runs before every test, ahead of any sign-in or request.
        Screens.server();
    }

    @Test
    public void productsAndAccessoriesSearchNarrowsThemAndAddsTheTappedOneDetailsToo() throws Exception {
        dashboard = Screens.signIn("customer@example.com", "customer123");
        openCategory();
        // Each product row gives three lines (name, price, button text), so the two laptops give
        // six.
        assertEquals("Dell Inspiron 15\nRs. 45000.0\nAdd to cart\nHP Pavilion 14\nRs. 52000.0\nAdd to cart", shown());
        search("HP");
        assertEquals("HP Pavilion 14\nRs. 52000.0\nAdd to cart", shown());
        row(R.id.recyclerView_product, 0).findViewById(R.id.b_addtocart).performClick();
        // The badge counts products added: 1 here, 2 after the details screen's add, 3 after the
        // charger.
        Screens.await("badge", () -> "1".equals(text(R.id.hotlist_hot)));
        assertEquals("Product added to your cart", lastMessage());
        // A term that matches nothing empties the list and shows the no-record view in place of
        // the grid.
        search("zz");
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.tv_no_record).getVisibility());
        // Search also matches the price text, so 45000 keeps only the Dell row, which row 0 refers
        // to below.
        search("45000");
        assertEquals("Dell Inspiron 15\nRs. 45000.0\nAdd to cart", shown());

        // Tapping the row itself, not its button, opens the details. The description arrives
        // later, so the wait is on its content.
        row(R.id.recyclerView_product, 0).performClick();
        Screens.await("details", () -> text(R.id.tv_desc_pdet).contains("Intel"));
        assertEquals("Dell Inspiron 15", text(R.id.tv_name_pdet));
        assertEquals("Rs. 45000.0", text(R.id.tv_rate_pdet));
        assertEquals("Laptops", text(R.id.tv_nameManu_pdet));
        dashboard.findViewById(R.id.tv_add_to_cart).performClick();
        Screens.await("badge", () -> "2".equals(text(R.id.hotlist_hot)));
        // A category without a name: the details show none.
        StubServer.store().find("categories", "id", 3).put("name", "");
        // Back returns to the product list; the emptied category name is read again when the
        // details reopen.
        dashboard.onBackPressed();
        Screens.pass(100);
        row(R.id.recyclerView_product, 0).performClick();
        Screens.await("details again", () -> text(R.id.tv_desc_pdet).contains("Intel"));
        // The blank category name leaves the manufacturer field empty rather than keeping the
        // earlier name.
        assertEquals("", text(R.id.tv_nameManu_pdet));

        openAccessories();
        assertEquals("Wireless Mouse\nRs. 650.0\nAdd to cart\nLaptop Charger 65W\nRs. 1800.0\nAdd to cart", shown());
        // Upper-case CHARGER still finds the charger row, so the match ignores case.
        search("CHARGER");
        row(R.id.recyclerView_product, 0).findViewById(R.id.b_addtocart).performClick();
        Screens.await("badge", () -> "3".equals(text(R.id.hotlist_hot)));
        // The server's cart list holds the three items in the order they were added: HP, then
        // Dell, then the charger.
        assertTrue(post("cart-item-list", "").matches(".*HP Pavilion.*Dell Inspiron.*Laptop Charger.*"));
    }

    @Test
    public void cartChangesQuantitiesDeletesAndPlacesTheOrder() throws Exception {
        dashboard = Screens.signIn("customer@example.com", "customer123");
        // Fills the cart over the API: one laptop at 45000 and two mice at 650 each.
        post("add-to-cart", "product_id=1&quantity=1");
        post("add-to-cart", "product_id=3&quantity=2");
        openCart();
        // The first total is 45000 × 1 + 650 × 2 = 46300, once the cart has loaded.
        Screens.await("cart", () -> text(R.id.tv_amount_payable).equals("Amount Payable : 46300 Rs."));
        assertEquals("Dell Inspiron 15\nRs. 45000\n1\nWireless Mouse\nRs. 650\n2", Screens.texts(list(R.id.rv_card)));

        // Plus on the laptop makes its quantity 2: 90000 + 1300 = 91300.
        row(R.id.rv_card, 0).findViewById(R.id.iv_plus).performClick();
        Screens.await("plus", () -> text(R.id.tv_amount_payable).equals("Amount Payable : 91300 Rs."));
        // Minus on the mouse row makes its quantity 1: 90000 + 650 = 90650.
        row(R.id.rv_card, 1).findViewById(R.id.iv_minus).performClick();
        Screens.await("minus", () -> text(R.id.tv_amount_payable).equals("Amount Payable : 90650 Rs."));
        // Delete asks for confirmation first. Only the positive button removes the mouse row,
        // leaving 90000.
        row(R.id.rv_card, 1).findViewById(R.id.iv_delete_image).performClick();
        assertEquals("Are you sure want to delete?", lastMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await("delete", () -> text(R.id.tv_amount_payable).equals("Amount Payable : 90000 Rs."));
        assertEquals("Dell Inspiron 15\nRs. 45000\n2", Screens.texts(list(R.id.rv_card)));

        toReview("90000");
        // The review shows the name, address and mobile that fillAddress typed, in the views with
        // these ids.
        assertEquals("Asha Verma 12 Race Course Road 9000000002", text(R.id.tv_firstName) + " " + text(R.id.tv_emails_) + " " + text(R.id.tv_mobile_));
        assertEquals("Dell Inspiron 15\nRs. 45000\nQty - 2", Screens.texts(list(R.id.rv_card)));
        // Placing the order moves the container to PurchaseHardware and resets the badge to 0.
        dashboard.findViewById(R.id.b_checkout).performClick();
        Screens.await("order placed", () -> Screens.fragment(dashboard, R.id.containerdashboard) instanceof PurchaseHardware);
        Screens.await("badge", () -> "0".equals(text(R.id.hotlist_hot)));

        nav(R.id.nav_myorder);
        Screens.await("my orders", () -> list(R.id.recyclerView_myrequest) != null && list(R.id.recyclerView_myrequest).getChildCount() == 1);
        // One row per order: the id, the name, a date line matched loosely, then the status.
        assertTrue(Screens.texts(list(R.id.recyclerView_myrequest)).matches("ID - 1\nAsha Verma\n.*\nPending"));

        // The order is sent and the user steps back before its answer: the order is still placed.
        post("add-to-cart", "product_id=3&quantity=1");
        openCart();
        Screens.await("cart", () -> text(R.id.tv_amount_payable).equals("Amount Payable : 650 Rs."));
        toReview("650");
        dashboard.findViewById(R.id.b_checkout).performClick();
        // Back is pressed right after the tap. The request still completes, the session's cart
        // count drops to 0, and only the review is popped.
        dashboard.onBackPressed();
        Screens.await("second order", () -> Screens.session().getCartCount().equals("0"));
        Screens.settle();
        // The back press removed the review, so the address form is what remains in the container.
        assertTrue(Screens.fragment(dashboard, R.id.containerdashboard) instanceof CartNext);
        // The server holds a second order even though its answer came after the user left.
        assertTrue(post("my-orders", "page=1").contains("\"order_id\":2"));
    }

    @Test
    public void myOrdersListsTheOrderWhoseDetailCancelsItAfterConfirming() throws Exception {
        dashboard = Screens.signIn("customer@example.com", "customer123");
        post("add-to-cart", "product_id=3&quantity=2");
        // cart_ids carries the URL-encoded list [1]. The comment field becomes the instruction
        // that the order detail shows.
        post("create-order", "cart_ids=%5B1%5D&name=Asha&mobile_number=9000000002&address=12+Race+Course+Road&comment=Ring+twice");
        nav(R.id.nav_myorder);
        View order = row(R.id.recyclerView_myrequest, 0);
        // The date line is the day, a month word, a comma and a 20xx year, followed by a trailing
        // space.
        assertTrue(Screens.texts(order).matches("ID - 1\nAsha\n\\d\\d \\w+,20\\d\\d \nPending"));
        assertImageLoaded(order.findViewById(R.id.iv_requestpic));

        order.performClick();
        // The subtotal is 2 × 650 = 1300.
        Screens.await("detail", () -> text(R.id.tv_subtotal).equals("Amount Payable : 1300 Rs."));
        assertEquals("1 Pending Ring twice", text(R.id.tv_order_id) + " " + text(R.id.tv_status) + " " + text(R.id.tv_instruction));
        assertEquals("Wireless Mouse\n650\n2", Screens.texts(row(R.id.rv_item_order, 0)));
        assertImageLoaded(row(R.id.rv_item_order, 0).findViewById(R.id.iv_product_image));
        dashboard.findViewById(R.id.b_cancel).performClick();
        // The confirmation is a custom-layout Dialog, not an AlertDialog, so its message and Yes
        // button are found by id.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to cancel order?", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
        confirm.findViewById(R.id.btn_yes).performClick();
        Screens.await("back to my orders", () -> Screens.fragment(dashboard, R.id.containerdashboard) instanceof MyOrders);
        // Cancelling returns to My Orders, where the same first row now ends with Canceled.
        Screens.await("canceled", () -> Screens.texts(row(R.id.recyclerView_myrequest, 0)).endsWith("Canceled"));
        assertEquals("Your order has been canceled", ShadowToast.getTextOfLatestToast());

        // 21 orders: the end of the list brings the second page, then the third.
        for (int i = 2; i <= 21; i++) {
            // Each pass adds one mouse and orders it, taking the account to 21 orders in all.
            post("add-to-cart", "product_id=3&quantity=1");
            post("create-order", "cart_ids=%5B1%5D&name=Asha&mobile_number=9000000002&address=12+Race+Course+Road&comment=");
        }
        nav(R.id.nav_myorder);
        // Pages hold 10 orders. The first load gives 10, reaching row 9 gives 20, reaching row 19
        // gives 21.
        Screens.await("first page", () -> list(R.id.recyclerView_myrequest).getAdapter() != null && list(R.id.recyclerView_myrequest).getAdapter().getItemCount() == 10);
        RecyclerView orders = list(R.id.recyclerView_myrequest);
        orders.scrollToPosition(9);
        Screens.await("second page", () -> orders.getAdapter().getItemCount() == 20);
        orders.scrollToPosition(19);
        Screens.await("third page", () -> orders.getAdapter().getItemCount() == 21);
        // Scrolling to the last row after the short third page must not add any rows.
        orders.scrollToPosition(20);
        Screens.settle();
        assertEquals(21, orders.getAdapter().getItemCount());
        // The list is newest first, so order 1, the oldest, is the last row at position 20.
        assertTrue(Screens.texts(orders.getLayoutManager().findViewByPosition(20)).startsWith("ID - 1\n"));
    }

    @Test
    public void profileShowsTheAccountAndEditChangesNameEmailAddressAndPicture() throws Exception {
        dashboard = Screens.signIn("customer@example.com", "customer123");
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.ll_profile).performClick();
        // The profile opens from the drawer header. Its fields come from the server, hence the
        // wait on the name.
        Screens.await("profile", () -> text(R.id.tv_firstName).equals("Asha"));
        assertEquals("9000000002 customer@example.com 5 Palasia Square, Indore",
                text(R.id.tv_mobile_profile) + " " + text(R.id.tv_email_profile) + " " + text(R.id.tv_address_profile));
        assertImageLoaded(dashboard.findViewById(R.id.iv_profile));

        ((Toolbar) dashboard.findViewById(R.id.toolbar_dashboard)).getMenu().performIdentifierAction(R.id.edit_profile, 0);
        // Edit Profile opens from the toolbar menu, prefilled with the same values the profile
        // showed.
        Screens.await("edit profile", () -> text(R.id.et_firstName).equals("Asha"));
        assertEquals("9000000002 customer@example.com 5 Palasia Square, Indore",
                text(R.id.tv_mobile_edtprofile) + " " + text(R.id.et_email_registr) + " " + text(R.id.et_address_l1));
        ((EditText) dashboard.findViewById(R.id.et_firstName)).setText("Asha Rao");
        ((EditText) dashboard.findViewById(R.id.et_email_registr)).setText("asha.rao@example.com");
        ((EditText) dashboard.findViewById(R.id.et_address_l1)).setText("7 Vijay Nagar, Indore");
        // Sets a new picture through the camera flow before saving, so the update also carries an
        // image.
        takePhoto(R.id.iv_edit_profile);
        dashboard.findViewById(R.id.b_update).performClick();
        // Saving returns to the profile, which now shows the edited values.
        Screens.await("profile again", () -> text(R.id.tv_firstName).equals("Asha Rao"));
        assertEquals("asha.rao@example.com 7 Vijay Nagar, Indore", text(R.id.tv_email_profile) + " " + text(R.id.tv_address_profile));
        // The drawer header's name follows the update as well.
        assertEquals("Asha Rao", text(R.id.tv_user_name));
        // Geocoding the new address gives the latitude 22.7196, which ends up in the session's
        // user.
        assertEquals("22.7196", Screens.session().getUser().getLat()); // the new address, geocoded
        // The stored picture name shows an uploaded photo under a generated name ending in .jpg.
        assertTrue(post("profile", "").matches(".*\"profile_picture\":\"up\\d+_IMG_\\d+\\.jpg\".*"));
        assertImageLoaded(dashboard.findViewById(R.id.iv_profile));
    }

    @Test
    public void editProfileRefusesAnEmptyNameAMalformedEmailAndAnotherAccountsEmail() throws Exception {
        dashboard = Screens.signIn("customer@example.com", "customer123");
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.ll_profile).performClick();
        Screens.await("profile", () -> text(R.id.tv_firstName).equals("Asha"));
        ((Toolbar) dashboard.findViewById(R.id.toolbar_dashboard)).getMenu().performIdentifierAction(R.id.edit_profile, 0);
        Screens.await("edit profile", () -> text(R.id.et_firstName).equals("Asha"));
        ((EditText) dashboard.findViewById(R.id.et_firstName)).setText("");
        // An empty name is refused locally: update() reads the dialog right after the tap, without
        // waiting.
        assertEquals("Please enter your full name.", update());
        ((EditText) dashboard.findViewById(R.id.et_firstName)).setText("Asha");
        ((EditText) dashboard.findViewById(R.id.et_email_registr)).setText("asha@");
        // An email with nothing after the @ is refused the same way, before any request.
        assertEquals("Please enter a valid email address.", update());
        ((EditText) dashboard.findViewById(R.id.et_email_registr)).setText("engineer@example.com");
        dashboard.findViewById(R.id.b_update).performClick();
        // Another account's email passes the local checks and is refused by the server, so this
        // check waits. The screen stays on Edit Profile.
        Screens.await("refusal", () -> lastMessage().equals("This email is already registered"));
        assertTrue(Screens.fragment(dashboard, R.id.containerdashboard) instanceof EditProfile);

        // The session ended elsewhere: the profile never loads, yet Edit Profile opens and its update is refused.
        Screens.call(1, "logout");
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.ll_profile).performClick();
        // With the session ended on the server, loading the profile is refused with the login
        // message.
        Screens.await("profile refused", () -> lastMessage().equals("Please log in"));
        ((Toolbar) dashboard.findViewById(R.id.toolbar_dashboard)).getMenu().performIdentifierAction(R.id.edit_profile, 0);
        // Edit Profile still opens, even though the profile never loaded.
        Screens.await("edit profile", () -> Screens.fragment(dashboard, R.id.containerdashboard) instanceof EditProfile);
        Screens.settle();
        ((EditText) dashboard.findViewById(R.id.et_firstName)).setText("Asha");
        ((EditText) dashboard.findViewById(R.id.et_email_registr)).setText("");
        // Dismissing the earlier refusal means the await below can only pass on a dialog shown
        // after this tap.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        dashboard.findViewById(R.id.b_update).performClick();
        Screens.await("update refused", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && lastMessage().equals("Please log in"));
    }

    @Test
    public void checkoutRefusesMissingNameBadMobileNoPlaceAndShortAddress() throws Exception {
        dashboard = Screens.signIn("customer@example.com", "customer123");
        post("add-to-cart", "product_id=3&quantity=1");
        openCart();
        dashboard.findViewById(R.id.b_checkout).performClick();
        Screens.await("address form", () -> Screens.fragment(dashboard, R.id.containerdashboard) instanceof CartNext);
        // Every refusal in this test is on screen immediately after the tap, so these checks all
        // run before any request.
        assertEquals("Please enter your name.", checkout());
        ((EditText) dashboard.findViewById(R.id.et_name)).setText("Asha");
        ((EditText) dashboard.findViewById(R.id.et_mobile_number)).setText("12345");
        assertEquals("Please enter a valid mobile number.", checkout());
        // fillAddress sets a valid name, mobile number and places, so only the address is left to
        // be wrong.
        fillAddress("");
        ((EditText) dashboard.findViewById(R.id.et_address)).setText("");
        assertEquals("Please enter your address.", checkout());
        ((EditText) dashboard.findViewById(R.id.et_address)).setText("12 Main St");
        // A bare street line is refused as incomplete.
        assertEquals("Please enter complete address", checkout());
        // Choosing a list's placeholder entry counts as no choice, and checkout refuses it.
        pick(R.id.spinner_city, "Select City");
        assertEquals("please select city", checkout());
        pick(R.id.spinner_country, "Select Country");
        assertEquals("please select country", checkout());
        // None of the refusals leaves the address form.
        assertTrue(Screens.fragment(dashboard, R.id.containerdashboard) instanceof CartNext);
    }

    @Test
    public void aGuestIsAskedToLogInToBuy() {
        // Starts at the splash screen without any stored session.
        SplashActivity splash = Screens.start();
        splash.findViewById(R.id.linlayout_user).performClick();
        Screens.await("login", () -> Screens.fragment(splash, R.id.container) instanceof Login);
        // The guest button leads straight to the dashboard, with no credentials.
        splash.findViewById(R.id.b_guest_sign_in).performClick();
        dashboard = Screens.next(splash, DashboardActivity.class);
        openCategory();
        row(R.id.recyclerView_product, 0).findViewById(R.id.b_addtocart).performClick();
        // Adding to cart as a guest is refused with a dialog that is read at once, with no wait
        // for a server.
        assertEquals("Please login", lastMessage());
        ((View) dashboard.findViewById(R.id.hotlist_hot).getParent()).performClick();
        // The cart badge is refused the same way, and the product list stays in place.
        assertEquals("Please login", lastMessage());
        assertTrue(Screens.fragment(dashboard, R.id.containerdashboard) instanceof Product);
    }

    /** From the cart through the address form to the review of the order, which shows the amount. */
    private void toReview(String amount) {
        // The first tap leaves the cart. The second tap, after the form is filled, submits the
        // form and opens the review. Callers pass the amount without the "Rs." suffix.
        dashboard.findViewById(R.id.b_checkout).performClick();
        Screens.await("address form", () -> Screens.fragment(dashboard, R.id.containerdashboard) instanceof CartNext);
        fillAddress("12 Race Course Road");
        dashboard.findViewById(R.id.b_checkout).performClick();
        Screens.await("review", () -> text(R.id.tv_amount_payable).equals("Amount Payable : " + amount + " Rs."));
    }

    private String update() {
        // Suits local refusals only: the message is read straight after the tap, before any server
        // answer could arrive.
        dashboard.findViewById(R.id.b_update).performClick();
        return lastMessage();
    }

    /** Taps the picture, and the camera app (answered here) saves a photo where CameraActivity asks. */
    private void takePhoto(int picture) throws Exception {
        // Tapping the picture starts CameraActivity. Its intent is taken from the dashboard and
        // used to build that activity here.
        dashboard.findViewById(picture).performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        // CameraActivity in turn starts a capture intent whose EXTRA_OUTPUT names the file it
        // expects.
        Intent capture = shadowOf(camera).getNextStartedActivity();
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An 8×8 PNG is written under the Uri's last segment in the app's external Pictures
        // directory, before any result is delivered, so CameraActivity finds a file when RESULT_OK
        // arrives.
        try (OutputStream out = new FileOutputStream(new File(camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getLastPathSegment()))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // CameraActivity's own result code and intent are relayed to the dashboard as the answer
        // to the intent it started.
        shadowOf(dashboard).receiveResult(open, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    private static void assertImageLoaded(ImageView image) {
        Screens.await("image", () -> {
            Screens.pass(50); // Picasso batches its results 200 ms (of the paused clock) apart
            // Loaded means a drawable is set and it is not the placeholder logo bitmap. The
            // assertion after the wait also requires Picasso's drawable class.
            return image.getDrawable() != null && !(image.getDrawable() instanceof BitmapDrawable && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.logo3x);
        });
        assertEquals("PicassoDrawable", image.getDrawable().getClass().getSimpleName());
    }

    private String checkout() {
        dashboard.findViewById(R.id.b_checkout).performClick();
        return lastMessage();
    }

    private void openAccessories() {
        nav(R.id.nav_purchse_hardware);
        // Waits for exactly two accessory rows. The title is compared in upper case, so its casing
        // on screen does not matter.
        Screens.await("accessories", () -> list(R.id.recyclerView_product) != null && list(R.id.recyclerView_product).getChildCount() == 2);
        assertEquals("LAPTOP ACCESSORIES", text(R.id.toolbar_title_dashboard).toUpperCase());
    }

    /** The cart, through the badge of the accessories screen. */
    private void openCart() {
        openAccessories();
        ((View) dashboard.findViewById(R.id.hotlist_hot).getParent()).performClick();
        // The badge itself is not clickable here; its parent view opens the Cart fragment.
        Screens.await("cart", () -> Screens.fragment(dashboard, R.id.containerdashboard) instanceof Cart);
    }

    /** Home, then the "Laptops" category. */
    private void openCategory() {
        RecyclerView home = list(R.id.recycler_view_home);
        // More than three home rows means the category list has loaded; row 2 is the Laptops
        // category.
        Screens.await("categories", () -> home.getChildCount() > 3);
        row(R.id.recycler_view_home, 2).performClick();
        Screens.await("products", () -> list(R.id.recyclerView_product) != null && list(R.id.recyclerView_product).getChildCount() > 0);
        assertEquals("Laptops", text(R.id.toolbar_title_dashboard));
    }

    /** Fills CartNext as a user would: name, mobile, India / Madhya Pradesh / Indore from the searchable lists, address. */
    private void fillAddress(String address) {
        ((EditText) dashboard.findViewById(R.id.et_name)).setText("Asha Verma");
        ((EditText) dashboard.findViewById(R.id.et_mobile_number)).setText("9000000002");
        // Country, state and city are picked in that order, since each list is loaded from the one
        // above it.
        pick(R.id.spinner_country, "India");
        pick(R.id.spinner_state, "Madhya Pradesh");
        pick(R.id.spinner_city, "Indore");
        ((EditText) dashboard.findViewById(R.id.et_address)).setText(address);
    }

    /** Picks from a searchable list at a user's pace: a selection may be told twice, and the list below it loaded twice. */
    private void pick(int spinner, String name) {
        Screens.settle();
        // Waits until the spinner is visible and its click is handled; that click opens the list
        // dialog.
        Screens.await("list", () -> dashboard.findViewById(spinner).getVisibility() == View.VISIBLE
                && dashboard.findViewById(spinner).performClick());
        // The list sits somewhere in the dialog's view tree, so listView searches the whole decor
        // view for it.
        ListView items = listView(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        // Clicks every entry whose text equals the name, using the position as the id. A name that
        // is absent clicks nothing.
        for (int i = 0; i < items.getCount(); i++) if (items.getItemAtPosition(i).toString().equals(name)) items.performItemClick(null, i, i);
        Screens.pass(100); // the spinner tells its listener after a layout pass
        Screens.settle();
    }

    private static ListView listView(View v) {
        if (v instanceof ListView) return (ListView) v;
        // Depth-first: the first ListView found is returned. Views that are not ViewGroups skip
        // the loop, and null comes back when no descendant is a ListView.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listView(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private void nav(int item) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Lets 10 ms of clock pass after the menu action, before callers look for the new screen's
        // views.
        Screens.pass(10);
    }

    /** What the customer's own client would send: a form POST with the signed-in token. */
    private static String post(String endpoint, String form) throws Exception {
        // Talks to the API directly, outside the app's UI, to set up data or read it back.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/api/" + endpoint).openConnection();
        c.setDoOutput(true);
        // Needs a signed-in session, because the token is read from the session's user.
        c.setRequestProperty("Authorization", "Bearer " + Screens.session().getUser().getToken());
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Success is the string "true" inside the JSON answer. On failure, the whole answer
        // becomes the assertion message.
        assertTrue(answer, answer.contains("\"success\":\"true\""));
        return answer;
    }

    private void search(String text) {
        ((EditText) dashboard.findViewById(R.id.et_search)).setText(text);
        RecyclerView grid = list(R.id.recyclerView_product);
        Screens.await("search", () -> {
            Screens.pass(20);
            int rows = grid.getAdapter().getItemCount();
            // The search has settled when either no rows match and the grid is gone, or every
            // matching row has a child view and the grid is visible.
            return rows == 0 ? grid.getVisibility() == View.GONE : rows == grid.getChildCount() && grid.getVisibility() == View.VISIBLE;
        });
    }

    private RecyclerView list(int id) {
        return dashboard.findViewById(id);
    }

    /** The row at a position, once laid out. */
    private View row(int listId, int position) {
        // Advances the clock between checks until a view holder is bound at the position; until
        // layout it is null.
        Screens.await("row", () -> {
            Screens.pass(20);
            return list(listId).findViewHolderForAdapterPosition(position) != null;
        });
        return list(listId).findViewHolderForAdapterPosition(position).itemView;
    }

    private String shown() {
        // Gives the list 10 ms to rebind before its rows' texts are joined.
        Screens.pass(10);
        return Screens.texts(list(R.id.recyclerView_product));
    }

    private String text(int id) {
        TextView view = dashboard.findViewById(id);
        // A view that is not present yet reads as empty, so await conditions can poll before the
        // screen appears.
        return view == null ? "" : view.getText().toString();
    }

    private static String lastMessage() {
        // Static and screen-independent: reads the message of the latest AlertDialog of the whole
        // run, whichever screen raised it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}

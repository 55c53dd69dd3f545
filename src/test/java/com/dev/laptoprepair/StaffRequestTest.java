package com.dev.laptoprepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dev.laptoprepair.staff.StaffHome;
import com.dev.laptoprepair.staff.StaffPrepareInvoice;
import com.dev.laptoprepair.staff.StaffRequestDetail;
import com.dev.laptoprepair.staff.StaffRequestList;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J23 request list, J24 request detail and invoice, and the refusals they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StaffRequestTest {

    @Before
    public void setUp() {
        Screens.server();
    }

    @Test
    public void requestListFiltersPagesAcceptsAndCancelsWithARemark() throws Exception {
        // Requests 2 to 12 are added to the one request already present, giving 12: a first page
        // of 10 and a second page of 2.
        String customer = token("customer@example.com", "customer123");
        for (int i = 2; i <= 12; i++) post("create-request", customer, "problem", "Problem " + i, "address", "Street " + i, "mobile_number", "9000000002");
        StaffHome home = Screens.engineer();
        RecyclerView list = home.findViewById(R.id.recyclerView_myrequest);
        // Only 10 arrive at first, so the page size is 10.
        Screens.await("first page", () -> count(list) == 10);
        // Scrolling far past the end makes the list ask for the next page.
        list.scrollBy(0, 100000);
        Screens.await("second page", () -> count(list) == 12);

        // Row 0 is the newest request, Street 12, as the in-process filter below confirms after it
        // is accepted here.
        assertEquals("Pending", text(list, 0, R.id.tv_status));
        row(list, 0).findViewById(R.id.tv_complete).performClick();
        Screens.await("accepted", () -> "In process".equals(text(list, 0, R.id.tv_status)));

        row(list, 1).findViewById(R.id.tv_cancel).performClick();
        // Cancel first asks to confirm with btn_yes, then opens a second dialog for the remark.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        // An empty remark is refused with a message, and the request stays.
        remark.findViewById(R.id.tv_yes).performClick();
        assertNotNull(shown("Please add remark."));
        ((TextView) remark.findViewById(R.id.et_add_remark)).setText("Customer not reachable");
        remark.findViewById(R.id.tv_yes).performClick();
        // A canceled request leaves the list, so 12 becomes 11.
        Screens.await("canceled", () -> count(list) == 11);

        ((Spinner) home.findViewById(R.id.sp_status_filter)).setSelection(2, false);
        // Filter position 2 keeps only in-process requests, which is just the one accepted above.
        Screens.await("in process only", () -> count(list) == 1);
        assertEquals("Street 12", text(list, 0, R.id.tv_address));

        ((Spinner) home.findViewById(R.id.sp_status_filter)).setSelection(0, false);
        // Position 0 shows all statuses again: one page of 10 of the 11 left.
        Screens.await("all again", () -> count(list) == 10);
        // Months are zero-based here, so 4 is May.
        pickDate(home, R.id.tv_to_date, 2024, 4, 31);
        Screens.await("none from today to May 2024", () -> home.findViewById(R.id.tv_no_record).getVisibility() == View.VISIBLE);
        pickDate(home, R.id.tv_from_date, 2024, 4, 1);
        // 1 to 31 May 2024 holds only the seeded request at 5 Palasia Square, which the detail
        // test shows as dated 2024-05-03.
        Screens.await("May 2024 only", () -> count(list) == 1);
        assertEquals("5 Palasia Square", text(list, 0, R.id.tv_address));

        // Today only: the second page keeps the range.
        for (int i = 13; i <= 14; i++) post("create-request", customer, "problem", "Problem " + i, "address", "Street " + i, "mobile_number", "9000000002");
        // Today now holds 12 requests: the 10 left from this test after the cancel plus the 2 just
        // added. The seeded May request falls outside.
        java.util.Calendar today = java.util.Calendar.getInstance();
        pickDate(home, R.id.tv_from_date, today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DAY_OF_MONTH));
        // Lets the reload from the first date finish before the second date starts another.
        Screens.settle();
        pickDate(home, R.id.tv_to_date, today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DAY_OF_MONTH));
        Screens.await("today's first page", () -> count(list) == 10);
        list.scrollBy(0, 100000);
        Screens.await("today's second page", () -> count(list) == 12);
        // Waiting once more checks that no late load from an earlier range adds or replaces rows.
        Screens.settle();
        assertEquals(12, count(list));
        // The May request would show up here if the second page were fetched without the date
        // range.
        assertFalse(Screens.texts(list).contains("5 Palasia Square"));
    }

    @Test
    public void requestDetailAcceptsLocatesAndCompletesWithAnInvoice() throws Exception {
        StaffHome home = Screens.engineer();
        // A fixed GPS fix is fed to the LocationManager, so the start point of the map link is
        // known.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.75);
        here.setLongitude(75.89);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        RecyclerView list = home.findViewById(R.id.recyclerView_myrequest);
        // Only the seeded request exists in this test.
        Screens.await("list", () -> count(list) == 1);

        View detail = openDetail(home, list);
        // The detail's texts, joined by newlines, must begin with name, mobile, address, date,
        // time slot, problem and description in that order.
        assertTrue(Screens.texts(detail), Screens.texts(detail).startsWith("Asha\n9000000002\n5 Palasia Square\n2024-05-03\n10:00 AM - 12:00 PM\nCracked screen\nThe screen cracked after a fall."));
        detail.findViewById(R.id.b_locate).performClick();
        Intent maps = shadowOf(home).getNextStartedActivity();
        // saddr is the simulated fix, and daddr holds the request's stored coordinates.
        assertEquals("http://maps.google.com/maps?saddr=22.75,75.89&daddr=22.7196,75.8577", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());

        // While the request is pending, b_accept accepts it and returns to the list.
        detail.findViewById(R.id.b_accept).performClick();
        Screens.await("back to the list", () -> Screens.fragment(home, R.id.container) instanceof StaffRequestList);
        RecyclerView list2 = home.findViewById(R.id.recyclerView_myrequest);
        Screens.await("in process", () -> count(list2) == 1 && "In process".equals(text(list2, 0, R.id.tv_status)));

        detail = openDetail(home, list2);
        // Once the request is in process, the same button reads Complete and leads to the invoice.
        assertEquals("Complete", ((TextView) detail.findViewById(R.id.b_accept)).getText().toString());
        detail.findViewById(R.id.b_accept).performClick();
        Screens.await("invoice", () -> Screens.fragment(home, R.id.container) instanceof StaffPrepareInvoice);
        View invoice = Screens.fragment(home, R.id.container).getView();
        // Continuing with no item rows is refused with a message.
        invoice.findViewById(R.id.b_continue).performClick();
        assertNotNull(shown("Please add a Item."));
        TextView total = invoice.findViewById(R.id.tv_total);
        addItem(invoice, "Screen", "1500");
        addItem(invoice, "Battery", "249.5");
        // 1500 + 249.5 gives 1749.50, shown with two decimals and the Rs. suffix.
        assertEquals("1749.50  Rs.", total.getText().toString());
        ((android.view.ViewGroup) invoice.findViewById(R.id.ll_input)).getChildAt(1).findViewById(R.id.iv_remove).performClick();
        // Removing the second row, Battery 249.5, leaves 1500.00.
        assertEquals("1500.00  Rs.", total.getText().toString());
        // An amount of "." counts as nothing: after Battery 250 is added the total is 1750.00, not
        // more.
        addItem(invoice, "Labour", ".");
        addItem(invoice, "Battery", "250");
        assertEquals("1750.00  Rs.", total.getText().toString());
        invoice.findViewById(R.id.b_continue).performClick();
        // Submitting the invoice marks the request completed by engineer and returns to the list.
        Screens.await("back to the list", () -> Screens.fragment(home, R.id.container) instanceof StaffRequestList);
        RecyclerView list3 = home.findViewById(R.id.recyclerView_myrequest);
        Screens.await("completed", () -> count(list3) == 1 && "Completed by engineer".equals(text(list3, 0, R.id.tv_status)));

        detail = openDetail(home, list3);
        // A completed request's detail shows the invoice card with the stored total.
        Screens.await("invoice card", () -> Screens.fragment(home, R.id.container).getView().findViewById(R.id.card_view).getVisibility() == View.VISIBLE);
        assertEquals("1750.00", ((TextView) Screens.fragment(home, R.id.container).getView().findViewById(R.id.tv_invoce_total)).getText().toString());
        // Reads the request as the customer to see what was stored: only the two valid items, with
        // amounts as sent, and not the Labour row whose amount was a dot.
        String seen = post("request-detail", token("customer@example.com", "customer123"), "request_id", "1").get("result").toString();
        assertTrue(seen, seen.contains("\"item_name\":\"Screen\",\"amount\":\"1500\"") && seen.contains("\"item_name\":\"Battery\",\"amount\":\"250\"")
                && !seen.contains("Labour"));

        // Its view made again, the detail loads once more and the total stays the invoice's.
        androidx.fragment.app.Fragment shown = Screens.fragment(home, R.id.container);
        // Detaching and then attaching with commitNow destroys and rebuilds the fragment's view at
        // once while keeping the same fragment.
        home.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        Screens.await("detail again", () -> ((TextView) shown.getView().findViewById(R.id.tv_name)).length() > 0);
        // Waiting past the reload checks that nothing finishing later resets the total.
        Screens.settle();
        assertEquals("1750.00", ((TextView) shown.getView().findViewById(R.id.tv_invoce_total)).getText().toString());

        // Accepting a new request, then tapping the completed one's action, sends nothing for it.
        post("create-request", token("customer@example.com", "customer123"), "problem", "Keyboard", "address", "Street 2", "mobile_number", "9000000002");
        // Back leaves the detail, and the reloaded list has the new pending request on top.
        home.onBackPressed();
        Screens.await("both", () -> Screens.fragment(home, R.id.container) instanceof StaffRequestList && count(home.findViewById(R.id.recyclerView_myrequest)) == 2);
        RecyclerView list4 = home.findViewById(R.id.recyclerView_myrequest);
        row(list4, 0).findViewById(R.id.tv_complete).performClick();
        Screens.await("accepted", () -> "In process".equals(text(list4, 0, R.id.tv_status)));
        // Row 1 is the completed request. Its tv_complete must send no status change, so no
        // refusal naming completed_by_staff may appear.
        row(list4, 1).findViewById(R.id.tv_complete).performClick();
        Screens.settle();
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("A completed_by_staff request cannot"));
    }

    @Test
    public void aRequestTakenByAnotherEngineerIsRefusedAndTheDetailCancelsWithARemark() throws Exception {
        // With the seeded request the list holds two: the new one at row 0 and request 1 at row 1.
        post("create-request", token("customer@example.com", "customer123"), "problem", "Keyboard", "address", "Street 2", "mobile_number", "9000000002");
        StaffHome home = Screens.engineer();
        RecyclerView list = home.findViewById(R.id.recyclerView_myrequest);
        Screens.await("list", () -> count(list) == 2);
        // another engineer takes request 1 while this list still shows it pending
        post("registration", null, "first_name", "Mohan", "mobile_number", "9000000003", "password", "mohan123", "user_type", "staff_member");
        post("staff/change-request-status", token("9000000003", "mohan123"), "request_id", "1", "status", "inprocess");
        // The row is still shown as pending, but the server refuses to accept it, and the row
        // keeps showing Pending.
        row(list, 1).findViewById(R.id.tv_complete).performClick();
        Screens.await("refusal", () -> "This request has been taken by another engineer".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Pending", text(list, 1, R.id.tv_status));

        // openDetail opens row 0, which is the Street 2 request.
        View detail = openDetail(home, list);
        assertTrue(Screens.texts(detail).contains("Street 2"));
        // Made without a geocoded address, it has no place to navigate to.
        detail.findViewById(R.id.b_locate).performClick();
        // Gives any activity that might start 100 ms to appear before checking that none did.
        Screens.pass(100);
        assertNull(shadowOf(home).getNextStartedActivity());
        // Reject asks to confirm and then asks for a remark, like cancel in the list.
        detail.findViewById(R.id.b_reject).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        ((TextView) remark.findViewById(R.id.et_add_remark)).setText("Duplicate");
        remark.findViewById(R.id.tv_yes).performClick();
        // Request 1 now belongs to the other engineer and the rejected one is gone, so the list is
        // expected to be empty.
        Screens.await("back to an empty list", () -> Screens.fragment(home, R.id.container) instanceof StaffRequestList
                && home.findViewById(R.id.tv_no_record).getVisibility() == View.VISIBLE);
    }

    /**
     * Opens the first row's detail and waits until the fragment is StaffRequestDetail and its name
     * has loaded, so callers never read fields that are still blank.
     */
    private static View openDetail(StaffHome home, RecyclerView list) {
        row(list, 0).findViewById(R.id.ll_top).performClick();
        Screens.await("detail", () -> Screens.fragment(home, R.id.container) instanceof StaffRequestDetail
                && ((TextView) Screens.fragment(home, R.id.container).getView().findViewById(R.id.tv_name)).length() > 0);
        return Screens.fragment(home, R.id.container).getView();
    }

    /**
     * Each b_add click appends a row to ll_input. The new row is the last child, and it gets the
     * name and amount.
     */
    private static void addItem(View invoice, String name, String amount) {
        invoice.findViewById(R.id.b_add).performClick();
        android.view.ViewGroup rows = invoice.findViewById(R.id.ll_input);
        View row = rows.getChildAt(rows.getChildCount() - 1);
        ((TextView) row.findViewById(R.id.et_itemname)).setText(name);
        ((TextView) row.findViewById(R.id.et_itemamount)).setText(amount);
    }

    /**
     * The date fields live in a dialog opened from the add_req menu item. Each call reopens that
     * dialog, picks a date and confirms with the positive button, so a test can set the from and
     * to dates in any order.
     */
    static void pickDate(StaffHome home, int field, int year, int month, int day) {
        shadowOf(home).clickMenuItem(R.id.add_req);
        ShadowDialog.getLatestDialog().findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * A list with no adapter yet counts as zero rows, so awaits can poll before the first load.
     */
    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Pending main-looper work runs first so the layout is current. A row off screen has no
     * holder, so the list is scrolled to it and laid out again. A position past the adapter's end
     * still gives null here and fails with a NullPointerException.
     */
    static View row(RecyclerView list, int position) {
        Screens.pass(0);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
            Screens.pass(0);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The showing dialog with this message, or null. */
    static Dialog shown(String message) {
        // Pending work runs first so that a dialog shown by the last click is counted. Only
        // dialogs still showing can match, by the text of android.R.id.message.
        Screens.pass(0);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            if (d.isShowing() && m != null && message.equals(m.getText().toString())) return d;
        }
        return null;
    }

    /** The token of an account, signed in through the server's own login. */
    static String token(String login, String password) throws Exception {
        // An @ marks an email, and any other login is sent as a mobile number.
        String key = login.contains("@") ? "email" : "mobile_number";
        // A refused login already fails inside post. The token is read from result.token.
        return post("login", null, key, login, "password", password).getAsJsonObject("result").get("token").getAsString();
    }

    /** Sends a form as the app does, to http://api.example/api/endpoint, and returns the answer. */
    static JsonObject post(String endpoint, String token, String... keysAndValues) throws Exception {
        // Arguments alternate key and value, so an odd count makes keysAndValues[i + 1] throw.
        // Values are URL-encoded and keys are not: "Street 2" is sent as Street+2.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(java.net.URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/api/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // A null token sends no Authorization header, as for login and registration.
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw an IOException, which fails the test before
        // any parsing.
        JsonObject answer = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        // Every call asserts that success is "true", with the whole answer as the failure message,
        // so callers never check it themselves.
        assertEquals(answer.toString(), "true", answer.get("success").getAsString());
        return answer;
    }
}

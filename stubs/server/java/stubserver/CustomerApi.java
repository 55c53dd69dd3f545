// Stand-in for the app server's customer endpoints: catalogue, repair requests, contact/about/feedback, our apps, cart count.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.str;

class CustomerApi {

    static void register(StubServer s) {
        Store db = s.db;
        s.on("cart-count", r -> {
            if (r.user != null) return ok("", Collections.singletonMap("cart_count", db.where("cart", "user_id", r.user.get("id")).size()));
            return fail("Please log in");
        });
        s.on("categories", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : db.table("categories")) {
                out.add(row("category_id", c.get("id"), "type", c.get("type"), "category_name", c.get("name"), "category_image", c.get("image")));
            }
            return out.isEmpty() ? fail("No category found") : ok("", out);
        });
        s.on("advertisements", r -> {
            String today = Store.now().substring(0, 10);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : db.table("advertisements")) {
                if (str(a.get("from_date")).compareTo(today) <= 0 && str(a.get("to_date")).compareTo(today) >= 0) out.add(a);
            }
            return out.isEmpty() ? fail("No advertisement found") : ok("", out);
        });
        s.on("brands", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> b : db.table("brands")) {
                if (!matches(b, "category_id", r.p("category_id")) || !matches(b, "id", r.p("brand_id"))) continue;
                Map<String, Object> category = db.find("categories", "id", b.get("category_id"));
                out.add(row("id", b.get("id"), "type", category == null ? "service" : category.get("type"), "category_id", b.get("category_id"),
                        "brand_name", b.get("name"), "brand_image", b.get("image")));
            }
            return out.isEmpty() ? fail("No brand found") : ok("", out);
        });
        s.on("sub-categories", r -> {
            boolean products = r.p("type").equals("product");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> x : db.table(products ? "products" : "services")) {
                if (!matches(x, "category_id", r.p("category_id")) || !matches(x, "brand_id", r.p("brand_id"))) continue;
                out.add(products ? productRow(x) : row("id", x.get("id"), "type", x.get("type"), "service_name", x.get("name"), "service_image", x.get("image")));
            }
            return out.isEmpty() ? fail(products ? "No product found" : "No service found") : ok("", out);
        });
        s.on("problems", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : db.where("problems", "service_id", r.p("service_id"))) out.add(row("id", p.get("id"), "problem", p.get("problem")));
            return out.isEmpty() ? fail("No problem found") : ok("", out);
        });
        s.on("create-request", r -> createRequest(db, r));
        s.on("requests", r -> {
            if (r.user == null) return fail("Please log in");
            List<Map<String, Object>> mine = db.where("requests", "user_id", r.user.get("id"));
            mine.removeIf(q -> "canceled".equals(q.get("request_status")));
            Collections.reverse(mine);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> q : StubServer.page(mine, r.p("page"), 10)) out.add(requestJson(q));
            return out.isEmpty() ? fail("No request found") : ok("", out);
        });
        s.on("cancel_request", r -> {
            Map<String, Object> q = own(db, r, "requests", "request_id");
            if (q == null) return fail("Request not found");
            if (!Arrays.asList("pending", "inprocess").contains(q.get("request_status"))) return fail("This request can no longer be canceled");
            setStatus(q, "canceled");
            q.put("comment", r.p("comment"));
            notifyStaff(db, q, "Request canceled", "Cancel Request");
            return ok("Your request has been canceled", null);
        });
        s.on("request-detail", r -> requestDetail(db, r));
        s.on("request-complete-user", r -> {
            Map<String, Object> q = own(db, r, "requests", "request_id");
            if (q == null) return fail("Request not found");
            if (!"completed_by_staff".equals(q.get("request_status"))) return fail("The engineer has not completed this request yet");
            setStatus(q, "completed");
            q.put("rating", r.p("rating"));
            q.put("feedback", r.p("message"));
            q.put("payment_mode", r.p("payment_mode").isEmpty() ? "Cash" : r.p("payment_mode"));
            q.put("transaction_details", r.p("transaction_details"));
            notifyStaff(db, q, "Request completed", "Request completed");
            return ok("Thank you. Your request is completed", null);
        });
        s.on("contact-here", r -> {
            Map<String, Object> c = db.table("contact").isEmpty() ? null : new LinkedHashMap<>(db.table("contact").get(0));
            if (c == null) return fail("No contact details found");
            c.remove("id");
            return ok("", c);
        });
        s.on("about-us", r -> ok("", AuthApi.text(db, "about_us")));
        s.on("send-feedback", r -> {
            if (r.p("feedback").isEmpty()) return fail("Please enter your feedback");
            db.insert("feedback", row("user_id", r.user == null ? null : r.user.get("id"), "feedback", r.p("feedback")));
            return ok("Thank you for your feedback", null);
        });
        s.on("our_apps", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : StubServer.page(db.table("our_apps"), r.p("page"), 10)) {
                out.add(row("app_name", a.get("app_name"), "description", a.get("description"), "image", a.get("image"), "url", a.get("url")));
            }
            return out.isEmpty() ? fail("No apps found") : ok("", out);
        });
    }

    /** A map of alternating keys and values, in order. */
    static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** True when the filter value is empty or "0", or equals the row's value. */
    private static boolean matches(Map<String, Object> row, String key, String value) {
        return value.isEmpty() || value.equals("0") || value.equals(str(row.get(key)));
    }

    /** A products row as a ProductListDto item. */
    static Map<String, Object> productRow(Map<String, Object> p) {
        return row("id", p.get("id"), "product_name", p.get("name"), "product_price", p.get("price"), "product_image", p.get("image"));
    }

    /** A requests row as a MyRequestDto item (customer and staff lists). */
    static Map<String, Object> requestJson(Map<String, Object> q) {
        return row("id", q.get("id"), "request_id", q.get("id"), "request_status", q.get("request_status"), "name", q.get("name"),
                "address", q.get("address"), "mobile_number", q.get("mobile_number"), "problem", q.get("problem"),
                "request_type", q.get("request_type"), "request_image", q.get("request_image"), "created_at", q.get("created_at"));
    }

    static void setStatus(Map<String, Object> q, String status) {
        q.put("request_status", status);
        q.put("updated_at", Store.now());
    }

    /** A notification for the request's engineer, or for every engineer while it has none. */
    static void notifyStaff(Store db, Map<String, Object> q, String title, String type) {
        for (Map<String, Object> staff : db.where("users", "user_type", "staff_member")) {
            if (q.get("staff_member_id") != null && !str(q.get("staff_member_id")).equals(str(staff.get("id")))) continue;
            db.insert("notifications", row("user_id", staff.get("id"), "title", title,
                    "description", "Request #" + q.get("id") + ": " + q.get("problem"), "notification_type", type,
                    "request_id", q.get("id"), "task_id", null, "read_status", "0"));
        }
    }

    /** The row of the table whose id the parameter names, when it belongs to the signed-in user. */
    static Map<String, Object> own(Store db, StubServer.Req r, String table, String param) {
        Map<String, Object> q = db.find(table, "id", r.p(param));
        return r.user == null || q == null || !str(q.get("user_id")).equals(str(r.user.get("id"))) ? null : q;
    }

    private static Object createRequest(Store db, StubServer.Req r) {
        if (r.user == null) return fail("Please log in to ask for a repair");
        if (r.p("problem").isEmpty() || r.p("address").isEmpty() || r.p("mobile_number").isEmpty()) {
            return fail("Please enter the problem, your mobile number and your address");
        }
        Map<String, Object> q = row("user_id", r.user.get("id"), "staff_member_id", null,
                "name", r.p("name").isEmpty() ? r.user.get("first_name") : r.p("name"));
        for (String key : new String[]{"email", "mobile_number", "problem", "request_type", "address", "request_date", "from_time",
                "to_time", "description"}) q.put(key, r.p(key));
        for (String key : new String[]{"problem_id", "country_id", "state_id", "city_id"}) q.put(key, Store.num(r.p(key)));
        q.put("latitude", r.p("lat"));
        q.put("longitude", r.p("long"));
        q.put("request_image", db.saveFile(r.files.get("request_image")));
        q.put("request_status", "pending");
        for (String key : new String[]{"comment", "rating", "feedback", "payment_mode", "transaction_details"}) q.put(key, "");
        notifyStaff(db, db.insert("requests", q), "New request", "User Request");
        return ok("Your request has been submitted. An engineer will contact you soon", null);
    }

    private static Object requestDetail(Store db, StubServer.Req r) {
        if (r.user == null) return fail("Please log in");
        boolean staffView = "staff_member".equals(r.user.get("user_type"));
        Map<String, Object> q = staffView ? db.find("requests", "id", r.p("request_id")) : own(db, r, "requests", "request_id");
        if (q == null) return fail("Request not found");
        Map<String, Object> person = db.find("users", "id", q.get(staffView ? "user_id" : "staff_member_id"));
        if (person == null) person = Collections.emptyMap();
        Map<String, Object> d = row("request_id", q.get("id"),
                "first_name", staffView ? str(q.get("name")) : str(person.get("first_name")),
                "last_name", str(person.get("last_name")),
                "mobile_number", staffView ? str(q.get("mobile_number")) : str(person.get("mobile_number")),
                "profile_picture", str(person.get("profile_picture")),
                "photo_id", staffView ? "" : str(person.get("photo_id")));
        for (String key : new String[]{"address", "problem", "description", "request_date", "from_time", "to_time", "request_status",
                "latitude", "longitude", "created_at", "request_type", "request_image"}) d.put(key, str(q.get(key)));
        d.put("request_item", db.where("request_items", "request_id", q.get("id")));
        return ok("", d);
    }
}

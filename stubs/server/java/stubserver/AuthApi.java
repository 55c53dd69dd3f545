// Stand-in for the app server's start and sign-in endpoints: base_url, accounts, codes, places, geocoding, logout.
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.str;

class AuthApi {

    static final String HOST = "http://api.example/";
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer s) {
        Store db = s.db;
        s.on("service/base_url", r -> baseUrl(db));
        s.on("login", r -> login(db, r));
        s.on("registration", r -> registration(db, r));
        s.on("mobile-verification", r -> {
            Map<String, Object> u = account(db, r);
            if (u == null) return fail("No account with this mobile number");
            if (!r.p("mobile_verification_code").equals(str(u.get("mobile_verification_code")))) return fail("Invalid verification code");
            u.put("mobile_verification_status", "Verified");
            return ok("Your mobile number is verified", null);
        });
        s.on("forgot-resend-code", r -> newCode(db, r, "A new verification code has been sent to your mobile number"));
        s.on("forgot-password", r -> newCode(db, r, "A verification code has been sent to your mobile number"));
        s.on("reset-forgot-password", r -> {
            Map<String, Object> u = account(db, r);
            if (u == null) return fail("No account with this mobile number");
            if (!r.p("mobile_verification_code").equals(str(u.get("mobile_verification_code")))) return fail("Invalid verification code");
            if (r.p("password").isEmpty()) return fail("Please enter a new password");
            u.put("password", r.p("password"));
            u.put("mobile_verification_code", code());
            return ok("Your password has been changed. Please log in", null);
        });
        s.on("change-mobile-number", r -> {
            if (r.user == null) return fail("Please log in again");
            if (!r.p("mobile_verification_code").equals(str(r.user.get("mobile_verification_code")))) return fail("Invalid verification code");
            Map<String, Object> other = db.find("users", "mobile_number", r.p("mobile_number"));
            if (r.p("mobile_number").isEmpty() || other != null && other != r.user) return fail("This mobile number cannot be used");
            r.user.put("mobile_number", r.p("mobile_number"));
            r.user.put("mobile_verification_status", "Verified");
            return ok("Your mobile number has been changed", null);
        });
        s.on("countries", r -> places(db, "countries", null, null, "No country found"));
        s.on("states", r -> places(db, "states", "country_id", r.p("country_id"), "No state found"));
        s.on("cities", r -> places(db, "cities", "state_id", r.p("state_id"), "No city found"));
        s.on("maps/api/geocode/json", r -> geocode(db, r.p("address")));
        s.on("logout", r -> {
            if (r.user != null) r.user.put("token", "");
            return ok("You have logged out", null);
        });
    }

    private static Object baseUrl(Store db) {
        Map<String, Object> urls = new LinkedHashMap<>();
        urls.put("web_service_directory", HOST + "api/");
        urls.put("latest_app_version", "1");
        urls.put("user", HOST + "uploads/user/");
        urls.put("product", HOST + "uploads/product");
        urls.put("service", HOST + "uploads/service/");
        urls.put("request", HOST + "uploads/request/");
        urls.put("task_thumbnail", HOST + "uploads/task/thumbnail/");
        urls.put("staff_photo_id_thumbnail", HOST + "uploads/photo_id/thumbnail/");
        urls.put("category_thumbnail", HOST + "uploads/category/thumbnail/");
        urls.put("brand_thumbnail", HOST + "uploads/brand/thumbnail/");
        urls.put("category", HOST + "uploads/category/");
        urls.put("advertisement_thumbnail", HOST + "uploads/advertisement/thumbnail/");
        Map<String, Object> answer = ok("Urls", urls);
        answer.put("user_terms", Collections.singletonMap("description", text(db, "user_terms")));
        answer.put("engineer_terms", Collections.singletonMap("description", text(db, "engineer_terms")));
        return answer;
    }

    static String text(Store db, String name) {
        Map<String, Object> row = db.find("texts", "name", name);
        return row == null ? "" : str(row.get("description"));
    }

    private static Object login(Store db, StubServer.Req r) {
        String mobile = r.p("mobile_number"), email = r.p("email").toLowerCase();
        Map<String, Object> u = !mobile.isEmpty() ? db.find("users", "mobile_number", mobile)
                : !email.isEmpty() ? db.find("users", "email", email) : null;
        if (u == null || !str(u.get("password")).equals(r.p("password"))) return fail("Invalid email/mobile number or password");
        if (!r.p("user_type").isEmpty() && !r.p("user_type").equals(u.get("user_type"))) {
            return fail("staff_member".equals(u.get("user_type")) ? "This is an engineer account. Please log in as an engineer" : "This is not an engineer account");
        }
        for (String key : new String[]{"device_id", "device_type", "app_version", "notification_id"}) u.put(key, r.p(key));
        u.put("token", UUID.randomUUID().toString());
        u.put("updated_at", Store.now());
        return ok("You have logged in", publicUser(u));
    }

    private static Object registration(Store db, StubServer.Req r) {
        String mobile = r.p("mobile_number"), email = r.p("email").toLowerCase();
        if (r.p("first_name").isEmpty() || mobile.isEmpty() || r.p("password").isEmpty()) return fail("Please enter your name, mobile number and password");
        if (db.find("users", "mobile_number", mobile) != null) return fail("This mobile number is already registered");
        if (!email.isEmpty() && db.find("users", "email", email) != null) return fail("This email is already registered");
        Map<String, Object> u = new LinkedHashMap<>();
        for (String key : new String[]{"first_name", "country_code", "password", "device_id", "device_type", "notification_id",
                "app_version", "photo_id_number", "address"}) u.put(key, r.p(key));
        u.put("last_name", "");
        u.put("email", email);
        u.put("mobile_number", mobile);
        u.put("user_type", r.p("user_type").isEmpty() ? "user" : r.p("user_type"));
        for (String key : new String[]{"country_id", "state_id", "city_id"}) u.put(key, Store.num(r.p(key)));
        u.put("latitude", r.p("lat"));
        u.put("longitude", r.p("long"));
        u.put("landmark", "");
        u.put("pin_code", "");
        u.put("profile_picture", db.saveFile(r.files.get("profile_picture")));
        u.put("photo_id", db.saveFile(r.files.get("photo_id")));
        u.put("mobile_verification_status", "NotVerified");
        u.put("mobile_verification_code", code());
        u.put("token", UUID.randomUUID().toString());
        return ok("You are registered. A verification code has been sent to your mobile number", publicUser(db.insert("users", u)));
    }

    /** The account of the mobile_number param (of user_type when sent). */
    private static Map<String, Object> account(Store db, StubServer.Req r) {
        Map<String, Object> u = db.find("users", "mobile_number", r.p("mobile_number"));
        if (u == null || !r.p("user_type").isEmpty() && !r.p("user_type").equals(u.get("user_type"))) return null;
        return u;
    }

    private static Object newCode(Store db, StubServer.Req r, String message) {
        Map<String, Object> u = account(db, r);
        if (u == null) return fail("No account with this mobile number");
        u.put("mobile_verification_code", code());
        // texted to the phone only (the outbox stands in for the SMS gateway), never answered to the caller
        db.insert("sms", CustomerApi.row("to", r.p("country_code") + u.get("mobile_number"), "text", u.get("mobile_verification_code")));
        return ok(message, null);
    }

    private static String code() {
        return String.valueOf(1000 + RANDOM.nextInt(9000));
    }

    /** A user row as answered to the app: every field but the password. */
    static Map<String, Object> publicUser(Map<String, Object> u) {
        Map<String, Object> copy = new LinkedHashMap<>(u);
        copy.remove("password");
        return copy;
    }

    private static Object places(Store db, String table, String key, String value, String none) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : key == null ? db.table(table) : db.where(table, key, value)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", row.get("id"));
            item.put("name", row.get("name"));
            out.add(item);
        }
        return out.isEmpty() ? fail(none) : ok("", out);
    }

    private static Object geocode(Store db, String address) {
        // Unlike Google's Geocoding API, whose path and answer shape this route copies, no key is
        // required and only a stored city name is matched, trying comma-separated parts from the
        // last one back: for "Main Road, Springfield, Nowhere" the Springfield row answers when
        // Nowhere is no city. formatted_address echoes the input rather than a normalised address,
        // and address_components, place_id and types are absent.
        String[] parts = address.split(",");
        for (int i = parts.length - 1; i >= 0; i--) {
            for (Map<String, Object> city : db.table("cities")) {
                if (str(city.get("name")).equalsIgnoreCase(parts[i].trim())) {
                    Map<String, Object> location = new LinkedHashMap<>();
                    location.put("lat", city.get("lat"));
                    location.put("lng", city.get("lng"));
                    Map<String, Object> result = new LinkedHashMap<>();
                    result.put("formatted_address", address);
                    result.put("geometry", Collections.singletonMap("location", location));
                    Map<String, Object> answer = new LinkedHashMap<>();
                    answer.put("results", Collections.singletonList(result));
                    answer.put("status", "OK");
                    return answer;
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("results", new ArrayList<>());
        answer.put("status", "ZERO_RESULTS");
        return answer;
    }
}

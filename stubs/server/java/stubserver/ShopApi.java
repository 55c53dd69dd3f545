// Stand-in for the app server's shop, cart, order and profile endpoints.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.CustomerApi.row;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.str;

class ShopApi {

    static void register(StubServer s) {
        Store db = s.db;
        s.on("purchage-hardware", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : db.where("products", "accessory", true)) out.add(CustomerApi.productRow(p));
            return out.isEmpty() ? fail("No product found") : ok("", out);
        });
        s.on("product-detail", r -> {
            Map<String, Object> p = db.find("products", "id", r.p("product_id"));
            if (p == null) return fail("Product not found");
            Map<String, Object> c = db.find("categories", "id", p.get("category_id"));
            return ok("", row("product_name", p.get("name"), "product_price", p.get("price"), "category_name", c == null ? "" : c.get("name"),
                    "description", str(p.get("description")), "product_image", str(p.get("image"))));
        });
        s.on("add-to-cart", r -> {
            if (r.user == null) return fail("Please log in");
            Map<String, Object> p = db.find("products", "id", r.p("product_id"));
            long quantity = Store.toLong(r.p("quantity"));
            if (p == null || quantity < 1) return fail("Product not found");
            Map<String, Object> line = null;
            for (Map<String, Object> c : cart(db, r)) if (str(c.get("product_id")).equals(str(p.get("id")))) line = c;
            if (line == null) db.insert("cart", row("user_id", r.user.get("id"), "product_id", p.get("id"), "quantity", quantity));
            else line.put("quantity", Store.toLong(line.get("quantity")) + quantity);
            return ok("Product added to your cart", String.valueOf(cart(db, r).size()));
        });
        s.on("cart-item-list", r -> {
            if (r.user == null) return fail("Please log in");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : cart(db, r)) {
                Map<String, Object> p = db.find("products", "id", c.get("product_id"));
                out.add(row("cart_id", c.get("id"), "no_of_products", c.get("quantity"), "product_name", p.get("name"),
                        "product_price", p.get("price"), "product_image", p.get("image")));
            }
            if (out.isEmpty()) return fail("Cart is empty");
            Map<String, Object> answer = ok("", out);
            answer.put("total", money(total(db, cart(db, r))));
            return answer;
        });
        s.on("edit-cart", r -> {
            Map<String, Object> c = cartLine(db, r);
            long quantity = Store.toLong(r.p("quantity"));
            if (c == null) return fail("Cart item not found");
            if (quantity < 1) return fail("Please enter a valid quantity");
            c.put("quantity", quantity);
            return ok("Cart updated", money(total(db, cart(db, r))));
        });
        s.on("remove-cart", r -> {
            Map<String, Object> c = cartLine(db, r);
            if (c == null) return fail("Cart item not found");
            db.table("cart").remove(c);
            return ok("Item removed from your cart", money(total(db, cart(db, r))));
        });
        s.on("create-order", r -> createOrder(db, r));
        s.on("my-orders", r -> {
            if (r.user == null) return fail("Please log in");
            List<Map<String, Object>> mine = db.where("orders", "user_id", r.user.get("id"));
            Collections.reverse(mine);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> o : StubServer.page(mine, r.p("page"), 10)) {
                List<Map<String, Object>> items = db.where("order_items", "order_id", o.get("id"));
                out.add(row("order_id", o.get("id"), "user_name", o.get("name"), "product_image", items.isEmpty() ? "" : items.get(0).get("product_image"),
                        "status", o.get("status"), "sub_total", str(o.get("sub_total")), "created_at", o.get("created_at")));
            }
            return out.isEmpty() ? fail("No order found") : ok("", out);
        });
        s.on("order-detail", r -> {
            Map<String, Object> o = CustomerApi.own(db, r, "orders", "order_id");
            if (o == null) return fail("Order not found");
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> i : db.where("order_items", "order_id", o.get("id"))) {
                items.add(row("product_name", i.get("product_name"), "product_price", i.get("product_price"), "quantity", i.get("quantity"),
                        "product_image", i.get("product_image")));
            }
            return ok("", row("order_id", o.get("id"), "order_status", o.get("status"), "sub_total", str(o.get("sub_total")),
                    "special_instructions", str(o.get("comment")), "created_at", o.get("created_at"), "items", items));
        });
        s.on("cancel_order", r -> {
            Map<String, Object> o = CustomerApi.own(db, r, "orders", "order_id");
            if (o == null) return fail("Order not found");
            if (!"pending".equals(o.get("status"))) return fail("Only a pending order can be canceled");
            o.put("status", "canceled");
            o.put("updated_at", Store.now());
            return ok("Your order has been canceled", null);
        });
        s.on("profile", r -> {
            if (r.user == null) return fail("Please log in");
            Map<String, Object> u = r.user;
            return ok("", row("first_name", str(u.get("first_name")), "last_name", str(u.get("last_name")), "mobile_number", str(u.get("mobile_number")),
                    "email", str(u.get("email")), "address", str(u.get("address")), "profile_picture", str(u.get("profile_picture")),
                    "photo_id", str(u.get("photo_id"))));
        });
        s.on("edit-profile", r -> editProfile(db, r));
    }

    private static List<Map<String, Object>> cart(Store db, StubServer.Req r) {
        return db.where("cart", "user_id", r.user.get("id"));
    }

    private static Map<String, Object> cartLine(Store db, StubServer.Req r) {
        Map<String, Object> c = db.find("cart", "id", r.p("cart_id"));
        return r.user == null || c == null || !str(c.get("user_id")).equals(str(r.user.get("id"))) ? null : c;
    }

    private static double total(Store db, List<Map<String, Object>> lines) {
        double sum = 0;
        for (Map<String, Object> c : lines) {
            Map<String, Object> p = db.find("products", "id", c.get("product_id"));
            sum += Double.parseDouble(str(p.get("price"))) * Store.toLong(c.get("quantity"));
        }
        return sum;
    }

    /** A whole amount as a Long (e.g. 45650), anything else as a Double. */
    private static Object money(double amount) {
        return amount == Math.rint(amount) ? (Object) (long) amount : amount;
    }

    private static Object createOrder(Store db, StubServer.Req r) {
        if (r.user == null) return fail("Please log in");
        if (r.p("name").isEmpty() || r.p("mobile_number").isEmpty() || r.p("address").isEmpty()) {
            return fail("Please enter the name, mobile number and address for delivery");
        }
        Set<String> ids = new HashSet<>();
        try {
            for (JsonElement e : JsonParser.parseString(r.p("cart_ids")).getAsJsonArray()) ids.add(e.getAsString());
        } catch (RuntimeException e) {
            return fail("Invalid cart items");
        }
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map<String, Object> c : cart(db, r)) if (ids.contains(str(c.get("id")))) lines.add(c);
        if (lines.isEmpty()) return fail("Cart is empty");
        Map<String, Object> o = row("user_id", r.user.get("id"), "name", r.p("name"), "mobile_number", r.p("mobile_number"),
                "address", r.p("address"), "comment", r.p("comment"), "country_id", Store.num(r.p("country_id")),
                "state_id", Store.num(r.p("state_id")), "city_id", Store.num(r.p("city_id")), "payment_status", r.p("payment_status"),
                "transaction_id", r.p("transaction_id"), "transaction_detail", r.p("transaction_detail"), "status", "pending",
                "sub_total", money(total(db, lines)));
        o = db.insert("orders", o);
        for (Map<String, Object> c : lines) {
            Map<String, Object> p = db.find("products", "id", c.get("product_id"));
            db.insert("order_items", row("order_id", o.get("id"), "product_id", p.get("id"), "product_name", p.get("name"),
                    "product_price", p.get("price"), "product_image", p.get("image"), "quantity", c.get("quantity")));
        }
        db.table("cart").removeAll(lines);
        return ok("Your order has been placed", null);
    }

    private static Object editProfile(Store db, StubServer.Req r) {
        Map<String, Object> u = r.user;
        if (u == null) return fail("Please log in");
        String email = r.p("email").toLowerCase();
        if (r.p("first_name").isEmpty()) return fail("Please enter your name");
        Map<String, Object> other = email.isEmpty() ? null : db.find("users", "email", email);
        if (other != null && other != u) return fail("This email is already registered");
        u.put("first_name", r.p("first_name"));
        u.put("email", email);
        u.put("address", r.p("address"));
        for (String key : new String[]{"last_name", "landmark", "pin_code"}) if (r.params.containsKey(key)) u.put(key, r.p(key));
        for (String key : new String[]{"country_id", "state_id", "city_id"}) if (r.p(key).matches("\\d+")) u.put(key, Store.num(r.p(key)));
        if (!r.p("lat").isEmpty() && !r.p("long").isEmpty()) {
            u.put("latitude", r.p("lat"));
            u.put("longitude", r.p("long"));
        }
        String picture = db.saveFile(r.files.get("profile_picture"));
        if (!picture.isEmpty()) u.put("profile_picture", picture);
        String photoId = db.saveFile(r.files.get("photo_id"));
        if (!photoId.isEmpty() && "staff_member".equals(u.get("user_type"))) u.put("photo_id", photoId);
        u.put("updated_at", Store.now());
        return ok("Your profile has been updated", null);
    }
}

// Stand-in for the app server's staff endpoints: engineer requests, invoices, tasks, notifications, location.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stubserver.CustomerApi.row;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.str;

class StaffApi {

    interface StaffHandler {
        Object handle(StubServer.Req r, Object me) throws Exception;
    }

    static void register(StubServer s) {
        Store db = s.db;
        on(s, "staff/request-count", (r, me) -> ok("", db.where("requests", "request_status", "pending").size()));
        on(s, "staff/notification-count", (r, me) -> {
            int unread = 0;
            for (Map<String, Object> n : notifications(db, me)) if ("0".equals(str(n.get("read_status")))) unread++;
            return ok("", unread);
        });
        on(s, "staff/requests", (r, me) -> {
            String status = r.p("request_status");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> q : db.table("requests")) {
                String st = str(q.get("request_status")), staff = str(q.get("staff_member_id"));
                boolean visible = st.equals("pending") && (staff.isEmpty() || staff.equals(str(me))) || staff.equals(str(me)) && !st.equals("canceled");
                boolean wanted = status.isEmpty() || status.equals("all") || st.equals(status) || status.equals("completed") && st.equals("completed_by_staff");
                if (visible && wanted && inRange(q.get("created_at"), r)) rows.add(q);
            }
            Collections.reverse(rows);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> q : StubServer.page(rows, r.p("page"), 10)) out.add(CustomerApi.requestJson(q));
            return out.isEmpty() ? fail("No request found") : ok("", out);
        });
        on(s, "staff/change-request-status", (r, me) -> changeRequest(db, r, me));
        on(s, "staff/accept_cancel_request", (r, me) -> changeRequest(db, r, me));
        on(s, "add-request-item", (r, me) -> {
            Map<String, Object> q = db.find("requests", "id", r.p("request_id"));
            if (q == null || !"inprocess".equals(q.get("request_status")) || !str(q.get("staff_member_id")).equals(str(me))) {
                return fail("Only a request in process that you accepted can be invoiced");
            }
            List<Map<String, Object>> items = new ArrayList<>();
            try {
                for (JsonElement e : JsonParser.parseString(r.p("item_detail")).getAsJsonArray()) {
                    JsonObject item = e.getAsJsonObject();
                    String name = item.get("itemname").getAsString().trim();
                    double amount = Double.parseDouble(item.get("amount").getAsString());
                    if (name.isEmpty() || amount < 0) return fail("Please enter a name and an amount for every item");
                    items.add(row("request_id", q.get("id"), "user_id", q.get("user_id"), "staff_member_id", me, "item_name", name,
                            "amount", amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(amount), "photo_id", ""));
                }
            } catch (RuntimeException e) {
                return fail("Invalid invoice items");
            }
            if (items.isEmpty()) return fail("Please add a Item.");
            db.table("request_items").removeAll(db.where("request_items", "request_id", q.get("id")));
            for (Map<String, Object> item : items) db.insert("request_items", item);
            return ok("Invoice saved", null);
        });
        on(s, "staff/tasks", (r, me) -> {
            String status = r.p("task_status");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : db.where("tasks", "staff_member_id", me)) {
                String st = str(t.get("task_status"));
                boolean wanted = status.isEmpty() || status.equals("all") ? !st.equals("canceled") : st.equals(status);
                if (wanted && inRange(t.get("start_date"), r)) out.add(t);
            }
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> t : StubServer.page(out, r.p("page"), 10)) {
                page.add(row("task_id", t.get("id"), "task_name", t.get("task_name"), "task_status", t.get("task_status"),
                        "priority", t.get("priority"), "start_date", t.get("start_date"), "created_at", t.get("created_at")));
            }
            return page.isEmpty() ? fail("No task found") : ok("", page);
        });
        on(s, "task-detail", (r, me) -> {
            Map<String, Object> t = task(db, r, me);
            if (t == null) return fail("Task not found");
            Map<String, Object> d = row("task_id", t.get("id"));
            for (String key : new String[]{"task_name", "start_date", "end_date", "priority", "description", "image", "task_status"}) d.put(key, str(t.get(key)));
            return ok("", d);
        });
        on(s, "staff/change-task-status", (r, me) -> {
            Map<String, Object> t = task(db, r, me);
            if (t == null) return fail("Task not found");
            String from = str(t.get("task_status")), to = r.p("status");
            if (!(from.equals("pending") && to.equals("inprocess") || from.equals("inprocess") && to.equals("completed"))) {
                return fail("A " + from + " task cannot be set to " + to);
            }
            setTask(db, t, to, to.equals("inprocess") ? "Task started" : "Task completed");
            return ok(to.equals("inprocess") ? "Task started" : "Task completed", null);
        });
        on(s, "cancel_task", (r, me) -> {
            Map<String, Object> t = task(db, r, me);
            if (t == null) return fail("Task not found");
            if (!r.p("status").equals("canceled") || !(t.get("task_status").equals("pending") || t.get("task_status").equals("inprocess"))) {
                return fail("This task can no longer be canceled");
            }
            t.put("comment", r.p("comment"));
            setTask(db, t, "canceled", "Task canceled");
            return ok("Task canceled", null);
        });
        on(s, "notifications", (r, me) -> {
            List<Map<String, Object>> all = notifications(db, me), out = new ArrayList<>();
            for (Map<String, Object> n : StubServer.page(all, r.p("page"), 10)) {
                out.add(row("notification_id", n.get("id"), "title", n.get("title"), "description", n.get("description"),
                        "notification_type", n.get("notification_type"), "read_status", str(n.get("read_status")),
                        "request_id", n.get("request_id"), "task_id", n.get("task_id"), "created_at", n.get("created_at")));
            }
            return out.isEmpty() ? fail("No notification found") : ok("", out);
        });
        on(s, "staff/read-notifications", (r, me) -> {
            Map<String, Object> n = db.find("notifications", "id", r.p("notification_id"));
            if (n == null || !str(n.get("user_id")).equals(str(me))) return fail("Notification not found");
            n.put("read_status", "1");
            return ok("", null);
        });
        s.on("update_lat_long", r -> {
            if (r.user == null) return fail("Please log in");
            if (!r.p("latitude").matches("-?[\\d.]+") || !r.p("longitude").matches("-?[\\d.]+")) return fail("Invalid location");
            r.user.put("latitude", r.p("latitude"));
            r.user.put("longitude", r.p("longitude"));
            r.user.put("location_updated_at", Store.now());
            return ok("Location updated", null);
        });
    }

    /** Adds an endpoint that only a signed-in engineer may use; the handler gets the engineer's id. */
    private static void on(StubServer s, String endpoint, StaffHandler h) {
        s.on(endpoint, r -> r.user == null || !"staff_member".equals(r.user.get("user_type"))
                ? fail("Please log in as an engineer") : h.handle(r, r.user.get("id")));
    }

    /** pending -> inprocess (taken by this engineer), inprocess -> completed_by_staff, pending/inprocess -> canceled (comment required). */
    private static Object changeRequest(Store db, StubServer.Req r, Object me) {
        Map<String, Object> q = db.find("requests", "id", r.p("request_id"));
        if (q == null) return fail("Request not found");
        String from = str(q.get("request_status")), to = r.p("status"), staff = str(q.get("staff_member_id"));
        boolean mine = staff.equals(str(me));
        if (!mine && !(from.equals("pending") && staff.isEmpty())) return fail("This request has been taken by another engineer");
        String title;
        if (from.equals("pending") && to.equals("inprocess")) {
            title = "Request accepted";
        } else if (from.equals("inprocess") && to.equals("completed_by_staff")) {
            if (db.where("request_items", "request_id", q.get("id")).isEmpty()) return fail("Please prepare the invoice first");
            title = "Request completed by engineer";
        } else if ((from.equals("pending") || from.equals("inprocess")) && to.equals("canceled")) {
            if (r.p("comment").isEmpty()) return fail("Please add remark.");
            q.put("comment", r.p("comment"));
            title = "Request canceled";
        } else {
            return fail("A " + from + " request cannot be set to " + to);
        }
        q.put("staff_member_id", me);
        CustomerApi.setStatus(q, to);
        CustomerApi.notifyStaff(db, q, title, title);
        return ok(title, null);
    }

    private static Map<String, Object> task(Store db, StubServer.Req r, Object me) {
        Map<String, Object> t = db.find("tasks", "id", r.p("task_id"));
        return t == null || !str(t.get("staff_member_id")).equals(str(me)) ? null : t;
    }

    private static void setTask(Store db, Map<String, Object> t, String status, String title) {
        t.put("task_status", status);
        t.put("updated_at", Store.now());
        notice(db, t, title);
    }

    private static void notice(Store db, Map<String, Object> t, String title) {
        db.insert("notifications", row("user_id", t.get("staff_member_id"), "title", title, "description", title + ": " + t.get("task_name"),
                "notification_type", title.equals("Task assign") ? "Task assign" : "Task", "request_id", null, "task_id", t.get("id"), "read_status", "0"));
    }

    /** The engineer's notifications, newest first; a task of the data file gets its "Task assign" notification on first look. */
    private static List<Map<String, Object>> notifications(Store db, Object me) {
        for (Map<String, Object> t : db.where("tasks", "staff_member_id", me)) {
            if (t.get("assigned_notice") == null) {
                t.put("assigned_notice", "1");
                notice(db, t, "Task assign");
            }
        }
        List<Map<String, Object>> mine = db.where("notifications", "user_id", me);
        Collections.reverse(mine);
        return mine;
    }

    /** True when the date part of the value is within the from_date/to_date params (yyyy-MM-dd; empty = open). */
    private static boolean inRange(Object value, StubServer.Req r) {
        String day = str(value).length() >= 10 ? str(value).substring(0, 10) : str(value);
        return (r.p("from_date").isEmpty() || day.compareTo(r.p("from_date")) >= 0) && (r.p("to_date").isEmpty() || day.compareTo(r.p("to_date")) <= 0);
    }
}

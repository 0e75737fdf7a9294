// Part of the backend stand-in (see BackendServer): the pill reminder paths. Slot-based reminders (the pill screens)
// live in "slotpillreminders" with their dose slots in "pillreminderslots"; the older form's reminders, posted to
// "pillreminder" with an APIFor, live in "pillreminders", which the home sync's GetAllPillReminders reads.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class PillRoutes {
    private PillRoutes() {
    }

    static void register(BackendServer s) {
        Store db = s.store;

        // The dashboard's fetch: the customer's reminders changed after the given tick (0: all), each with its slots.
        s.route("GetPillReminder", call -> {
            String customerId = call.str("CustomerId");
            long since = call.num("lastUpdatedTimeTicks", 0);
            JsonArray list = new JsonArray();
            for (JsonObject r : db.where("slotpillreminders", "CustomerId", customerId)) {
                if (since == 0 || Long.parseLong(BackendServer.text(r, "UpdatedTicks")) > since) {
                    list.add(withSlots(db, r));
                }
            }
            return CatalogueRoutes.syncReply("pillReminder", list, "lastUpdatedTimeTicks");
        });

        s.route("CreatePillReminder", call -> {
            JsonObject body = call.body();
            JsonObject r = new JsonObject();
            r.addProperty("Id", String.valueOf(db.nextId("slotpillreminders", "Id")));
            r.addProperty("CustomerId", call.str("CustomerId"));
            r.addProperty("CreatedOnUtc", utc(new Date()));
            copyFields(body, r);
            db.add("slotpillreminders", r);
            for (JsonElement e : BackendServer.array(BackendServer.field(body, "PillReminderSlots"))) {
                addSlot(db, r, e.getAsJsonObject());
            }
            JsonArray list = new JsonArray();
            list.add(withSlots(db, r));
            return CatalogueRoutes.syncReply("pillReminder", list, "lastUpdatedTimeTicks");
        });

        // An edit keeps the slots already passed or answered, and puts the sent slots in place of the open future ones.
        s.route("UpdatePillReminder", call -> {
            JsonObject body = call.body();
            JsonObject r = reminder(db, call.str("Id"), call.str("CustomerId"));
            if (r == null) {
                return BackendServer.fail("No such reminder");
            }
            copyFields(body, r);
            String id = r.get("Id").getAsString();
            Date now = new Date();
            db.remove("pillreminderslots", o -> id.equals(BackendServer.text(o, "PillReminderId"))
                    && !o.get("IsTaken").getAsBoolean() && !o.get("IsSkipped").getAsBoolean() && slotTime(o).after(now));
            for (JsonElement e : BackendServer.array(BackendServer.field(body, "PillReminderSlots"))) {
                JsonObject sent = e.getAsJsonObject();
                String day = day(BackendServer.text(sent, "Day"));
                String time = BackendServer.text(sent, "Time");
                boolean kept = !db.rows("pillreminderslots", o -> id.equals(BackendServer.text(o, "PillReminderId"))
                        && day.equals(BackendServer.text(o, "Day")) && String.valueOf(time).equalsIgnoreCase(BackendServer.text(o, "Time"))).isEmpty();
                if (!kept) {
                    addSlot(db, r, sent);
                }
            }
            JsonArray list = new JsonArray();
            list.add(withSlots(db, r));
            return CatalogueRoutes.syncReply("pillReminder", list, "lastUpdatedTimeTicks");
        });

        // Sent as DELETE with a JSON body; Response tells whether a reminder was removed.
        s.route("DeletePillReminder", call -> {
            JsonObject r = reminder(db, call.str("Id"), call.str("CustomerId"));
            if (r != null) {
                String id = r.get("Id").getAsString();
                db.remove("slotpillreminders", o -> o == r);
                db.remove("pillreminderslots", o -> id.equals(BackendServer.text(o, "PillReminderId")));
            }
            return BackendServer.ok(r != null);
        });

        // Taken / skipped (and a re-timed dose) from the alarm screen and the day summary; the whole slot is posted.
        s.route("UpdatePillStatus", call -> {
            JsonObject slot = db.find("pillreminderslots", "Id", call.str("Id"));
            JsonObject r = slot == null ? null : reminder(db, BackendServer.text(slot, "PillReminderId"), call.str("CustomerId"));
            if (r == null) {
                return BackendServer.fail("No such slot");
            }
            slot.addProperty("IsTaken", Boolean.parseBoolean(call.str("IsTaken", "false")));
            slot.addProperty("IsSkipped", Boolean.parseBoolean(call.str("IsSkipped", "false")));
            if (call.str("Time") != null) {
                slot.addProperty("Time", call.str("Time"));
            }
            r.addProperty("UpdatedTicks", CatalogueRoutes.ticks());
            return BackendServer.ok(true);
        });

        // The older reminder form: POST adds, PUT edits; the reply's HealthIssueId is the reminder's id.
        BackendServer.Route saveLegacy = call -> {
            JsonObject row = call.body().deepCopy();
            String id = call.str("Id");
            JsonObject old = id == null || id.isEmpty() ? null : db.find("pillreminders", "Id", id);
            if (old != null && String.valueOf(call.str("CustomerId")).equals(BackendServer.text(old, "CustomerId"))) {
                db.remove("pillreminders", o -> o == old);
            } else {
                id = String.valueOf(db.nextId("pillreminders", "Id"));
            }
            row.remove("APIFor");
            row.remove("Passwordsalt");
            row.addProperty("Id", id);
            row.addProperty("UpdatedTicks", CatalogueRoutes.ticks());
            db.add("pillreminders", row);
            JsonObject out = new JsonObject();
            out.addProperty("Status", "Success");
            out.addProperty("HealthIssueId", id);
            out.addProperty("CreatedOnUtc", utc(new Date()));
            return out;
        };
        s.route("pillreminder", "AddPillReminder", saveLegacy);
        s.route("pillreminder", "UpdatePillReminder", saveLegacy);
    }

    private static final String[] FIELDS = {"PillName", "PillType", "ShapeType", "ColorCode", "Dosage", "DoseTimes", "Image",
            "RecurringValue", "IsRecurring", "IsModulerView", "IsSelectAll", "Generic", "Brand"};

    private static void copyFields(JsonObject from, JsonObject to) {
        for (String f : FIELDS) {
            JsonElement v = BackendServer.field(from, f);
            if (v != null) {
                to.add(f, v);
            }
        }
        to.addProperty("UpdatedTicks", CatalogueRoutes.ticks());
    }

    private static JsonObject reminder(Store db, String id, String customerId) {
        JsonObject r = db.find("slotpillreminders", "Id", id);
        return r != null && String.valueOf(customerId).equals(BackendServer.text(r, "CustomerId")) ? r : null;
    }

    private static void addSlot(Store db, JsonObject reminder, JsonObject sent) {
        JsonObject slot = new JsonObject();
        slot.addProperty("Id", String.valueOf(db.nextId("pillreminderslots", "Id")));
        slot.addProperty("PillReminderId", reminder.get("Id").getAsString());
        slot.addProperty("Day", day(BackendServer.text(sent, "Day")));
        slot.addProperty("Time", BackendServer.text(sent, "Time"));
        slot.addProperty("IsTaken", false);
        slot.addProperty("IsSkipped", false);
        db.add("pillreminderslots", slot);
    }

    private static JsonObject withSlots(Store db, JsonObject r) {
        JsonObject out = r.deepCopy();
        out.remove("UpdatedTicks");
        JsonArray slots = new JsonArray();
        for (JsonObject slot : db.where("pillreminderslots", "PillReminderId", r.get("Id").getAsString())) {
            slots.add(slot.deepCopy());
        }
        out.add("PillReminderSlots", slots);
        return out;
    }

    /** A slot day as the app reads it back: "yyyy-MM-dd'T'00:00:00" (it sends "yyyy-MM-dd"). */
    static String day(String sent) {
        String d = sent == null ? "" : sent.trim();
        return (d.length() >= 10 ? d.substring(0, 10) : d) + "T00:00:00";
    }

    private static Date slotTime(JsonObject slot) {
        String text = BackendServer.text(slot, "Day").substring(0, 10) + " " + BackendServer.text(slot, "Time");
        try {
            return new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).parse(text);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /** A UTC time as "yyyy-MM-dd'T'HH:mm:ss.SSS". */
    static String utc(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }
}

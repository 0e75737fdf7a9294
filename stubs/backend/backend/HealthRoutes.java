// Part of the backend stand-in (see BackendServer): health records (the REST paths and the older "healthrecords"
// path told apart by APIFor, one table "healthrecords"), the health locator map (types and places with coordinates,
// seeded from data/health.json) and the advisor's suggested products (computed from "orders" and "products").
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class HealthRoutes {
    private HealthRoutes() {
    }

    private static final String[] FIELDS = {"Title", "Description", "HealthRecordType", "HealthRecordPatient", "HealthRecordDoctor"};

    static void register(BackendServer s) {
        Store db = s.store;

        // The records list: the customer's records changed after the given tick (0: all).
        s.route("GetAllHealthRecords", call -> {
            long since = call.num("LastUpdatedTimeTicks", 0);
            JsonArray list = new JsonArray();
            for (JsonObject r : db.where("healthrecords", "CustomerId", call.str("CustomerId"))) {
                if (CatalogueRoutes.changed(r, since)) {
                    list.add(record(r));
                }
            }
            return CatalogueRoutes.syncReply("HealthRecords", list, "LastUpdatedTimeTicks");
        });

        s.route("AddHealthRecord", call -> {
            JsonObject r = new JsonObject();
            r.addProperty("Id", String.valueOf(db.nextId("healthrecords", "Id")));
            r.addProperty("CustomerId", call.str("CustomerId"));
            r.addProperty("CreatedOn", PillRoutes.utc(new Date()));
            fill(r, call.body(), images(call.body()));
            db.add("healthrecords", r);
            return BackendServer.ok(record(r));
        });

        s.route("UpdateHealthRecord", call -> {
            JsonObject r = db.find("healthrecords", "Id", call.str("Id"));
            if (r == null || !String.valueOf(call.str("CustomerId")).equals(BackendServer.text(r, "CustomerId"))) {
                return BackendServer.fail("No such health record");
            }
            fill(r, call.body(), images(call.body()));
            return BackendServer.ok(record(r));
        });

        // DELETE DeleteHealthRecord/{id}: Response tells whether a record was removed.
        s.routePrefix("DeleteHealthRecord/", call -> {
            String id = call.path.substring(call.path.indexOf('/') + 1);
            boolean found = db.find("healthrecords", "Id", id) != null;
            db.remove("healthrecords", o -> id.equals(BackendServer.text(o, "Id")));
            return BackendServer.ok(found);
        });

        // The older screens: the same records under other field names (UserId, HealthIssueId, CreatedOnUtc).
        BackendServer.Route saveLegacy = call -> {
            String id = call.str("Id");
            JsonObject r = id == null || id.isEmpty() ? null : db.find("healthrecords", "Id", id);
            if (r == null || !String.valueOf(call.str("UserId")).equals(BackendServer.text(r, "CustomerId"))) {
                r = new JsonObject();
                r.addProperty("Id", String.valueOf(db.nextId("healthrecords", "Id")));
                r.addProperty("CustomerId", call.str("UserId"));
                r.addProperty("CreatedOn", PillRoutes.utc(new Date()));
                db.add("healthrecords", r);
            }
            JsonArray images = images(call.body());
            // PictureId carries the uploaded pictures as a JSON string of [{PictureUrl}] when the list is absent.
            if (images.size() == 0 && call.str("PictureId") != null && call.str("PictureId").trim().startsWith("[")) {
                JsonObject holder = new JsonObject();
                holder.add("HealthRecordImages", JsonParser.parseString(call.str("PictureId")));
                images = images(holder);
            }
            fill(r, call.body(), images);
            JsonObject out = new JsonObject();
            out.addProperty("Status", "Success");
            out.addProperty("HealthIssueId", BackendServer.text(r, "Id"));
            out.addProperty("CreatedOnUtc", BackendServer.text(r, "CreatedOn"));
            return out;
        };
        s.route("healthrecords", "AddHealthRecord", saveLegacy);
        s.route("healthrecords", "UpdateHealthRecord", saveLegacy);
        s.route("healthrecords", "DeleteHealthRecord", call -> {
            String id = call.str("HealthIssueId");
            String user = call.str("UserId");
            boolean found = !db.rows("healthrecords", o -> String.valueOf(id).equals(BackendServer.text(o, "Id"))
                    && String.valueOf(user).equals(BackendServer.text(o, "CustomerId"))).isEmpty();
            db.remove("healthrecords", o -> String.valueOf(id).equals(BackendServer.text(o, "Id"))
                    && String.valueOf(user).equals(BackendServer.text(o, "CustomerId")));
            return BackendServer.ok(found);
        });
        s.route("healthrecords", "GetAllHealthRecords", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject r : db.where("healthrecords", "CustomerId", call.str("UserId"))) {
                JsonObject o = new JsonObject();
                o.addProperty("UserId", BackendServer.text(r, "CustomerId"));
                o.addProperty("HealthIssueId", BackendServer.text(r, "Id"));
                for (String f : FIELDS) {
                    o.addProperty(f, BackendServer.text(r, f));
                }
                o.addProperty("CreatedOnUtc", BackendServer.text(r, "CreatedOn"));
                o.add("HealthRecordImages", r.get("HealthRecordImages").deepCopy());
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.addProperty("Status", "Success");
            out.add("healthRecordResponselist", list);
            return out;
        });

        // The locator types the map's chips are built from (the type picker stores them locally): those changed after
        // the given tick (0: all; seeded types count as changed at 0).
        s.route("GetHealthLocatorTypes", call -> {
            long since = call.num("LastUpdatedTimeTicks", 0);
            JsonArray list = new JsonArray();
            for (JsonObject t : db.rows("healthlocatortypes", o -> true)) {
                if (since == 0 || (t.has("UpdatedTicks") && t.get("UpdatedTicks").getAsLong() > since)) {
                    list.add(t.deepCopy());
                }
            }
            return CatalogueRoutes.syncReply("healthLocatorsTypes", list, "LastUpdatedTimeTicks");
        });

        // The places around the given point, nearest first, with their distance in km; selectedTypesIds (comma
        // separated, "" for all) keeps the places of those types.
        s.route("GetAllHealthLocators", call -> {
            double lat = call.dbl("latitude", 0);
            double lng = call.dbl("longitude", 0);
            Set<String> types = new HashSet<>();
            for (String t : call.str("selectedTypesIds", "").split(",")) {
                if (!t.trim().isEmpty()) {
                    types.add(t.trim());
                }
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : db.rows("healthlocators", o -> true)) {
                boolean typeMatch = types.isEmpty();
                for (JsonElement t : BackendServer.array(BackendServer.field(p, "ParentCategoyIds"))) {
                    typeMatch |= types.contains(t.getAsString());
                }
                if (typeMatch) {
                    JsonObject o = p.deepCopy();
                    double km = km(lat, lng, Double.parseDouble(BackendServer.text(p, "Latitude")), Double.parseDouble(BackendServer.text(p, "Longitude")));
                    o.addProperty("Distance", String.format(Locale.US, "%.2f", km));
                    found.add(o);
                }
            }
            found.sort(Comparator.comparingDouble(o -> Double.parseDouble(o.get("Distance").getAsString())));
            JsonArray list = new JsonArray();
            found.forEach(list::add);
            return CatalogueRoutes.syncReply("healthLocators", list, "LastUpdatedTimeTicks");
        });

        // The advisor's suggestions: products not yet ordered that share a category with the customer's past order
        // lines, best rated first; without past orders, the best rated products.
        s.route("GetSuggestedProducts", call -> {
            Set<String> ordered = new HashSet<>();
            for (JsonObject order : db.where("orders", "CustomerId", call.str("CustomerId"))) {
                for (JsonElement item : BackendServer.array(BackendServer.field(order, "OrderItems"))) {
                    String productId = CatalogueRoutes.itemProductId(item.getAsJsonObject());
                    if (productId != null) {
                        ordered.add(productId);
                    }
                }
            }
            Set<String> categories = new HashSet<>();
            for (JsonObject p : db.rows("products", o -> ordered.contains(BackendServer.text(o, "Id")))) {
                categories.addAll(categories(p));
            }
            List<JsonObject> picks = db.rows("products", o -> CatalogueRoutes.forSale(o) && !ordered.contains(BackendServer.text(o, "Id"))
                    && (categories.isEmpty() || categories(o).stream().anyMatch(categories::contains)));
            picks.sort(Comparator.comparingDouble(HealthRoutes::rating).reversed());
            return BackendServer.ok(CatalogueRoutes.items(s, CatalogueRoutes.page(picks, 0, 10)));
        });
    }

    private static void fill(JsonObject r, JsonObject body, JsonArray images) {
        for (String f : FIELDS) {
            if (BackendServer.field(body, f) != null) {
                r.addProperty(f, BackendServer.text(body, f));
            }
        }
        r.add("HealthRecordImages", images);
        r.addProperty("UpdatedTicks", CatalogueRoutes.ticks());
    }

    /** The record's pictures as sent, each with its record id filled in later by record(). */
    private static JsonArray images(JsonObject body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : BackendServer.array(BackendServer.field(body, "HealthRecordImages"))) {
            if (e.isJsonObject()) {
                JsonObject i = new JsonObject();
                i.addProperty("PictureUrl", BackendServer.text(e.getAsJsonObject(), "PictureUrl"));
                i.addProperty("PictureId", BackendServer.text(e.getAsJsonObject(), "PictureId"));
                out.add(i);
            }
        }
        return out;
    }

    private static JsonObject record(JsonObject r) {
        JsonObject o = r.deepCopy();
        o.remove("UpdatedTicks");
        for (JsonElement i : o.getAsJsonArray("HealthRecordImages")) {
            i.getAsJsonObject().addProperty("HealthRecordId", BackendServer.text(r, "Id"));
        }
        return o;
    }

    /** The product's category and health issues, as "category:<id>" and "issue:<id>". */
    private static Set<String> categories(JsonObject product) {
        Set<String> out = new HashSet<>();
        out.add("category:" + BackendServer.text(product, "CategoryId"));
        for (JsonElement e : BackendServer.array(BackendServer.field(product, "HealthIssueIds"))) {
            out.add("issue:" + e.getAsString());
        }
        return out;
    }

    private static double rating(JsonObject product) {
        try {
            return Double.parseDouble(BackendServer.text(product, "RatingSum")) * 1e6 + Double.parseDouble(BackendServer.text(product, "TotalReviews"));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

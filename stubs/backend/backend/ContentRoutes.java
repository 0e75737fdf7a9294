// Part of the backend stand-in (see BackendServer): articles and promotions. Articles live in "articles" (the home
// sync's GetArticles lists them); this class keeps their likes, dislikes, bookmarks and comments in the same rows
// (LikedBy, DislikedBy, BookmarkedBy: customer ids; Comments; LikesCount, DisLikesCount, CommentsCount), and serves
// the older "Blog" path (list, tag search, details, comments) over the same rows, plus promotions from "promotions".
// Seed rows may give "DaysAgo" instead of CreatedOnUtc, so that today's and this week's lists have entries.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

final class ContentRoutes {
    private ContentRoutes() {
    }

    static void register(BackendServer s) {
        Store db = s.store;
        for (String table : new String[]{"articles", "promotions", "surveys"}) {
            for (JsonObject row : db.rows(table, o -> o.has("DaysAgo") && !o.has("CreatedOnUtc"))) {
                row.addProperty("CreatedOnUtc", time(new Date(System.currentTimeMillis() - row.get("DaysAgo").getAsLong() * 86400000L)));
            }
        }

        // Like and bookmark toggle the customer's mark; the app flips its own flag the same way.
        s.route("LikeArticle", call -> toggle(db, call.str("ArticleId"), call.str("CustomerId"), "LikedBy"));
        s.route("BookmarkArticle", call -> toggle(db, call.str("ArticleId"), call.str("CustomerId"), "BookmarkedBy"));

        s.route("CommentArticle", call -> {
            JsonObject a = db.find("articles", "Id", call.str("HealthArticleId"));
            String text = call.str("CommentText", "").trim();
            if (a == null || text.isEmpty()) {
                return BackendServer.fail(a == null ? "No such article" : "Empty comment");
            }
            JsonObject c = comment(db, a, call.str("CustomerId"), text);
            return BackendServer.ok(c);
        });

        // The older article list screen (POST GetAllBLogs / GetTags, PUT GetBlogs) and reader (GetBlogDetails,
        // BlogComments).
        String path = "Blog";
        s.route(path, "GetAllBLogs", call -> blogs(s, db.rows("articles", o -> true)));
        s.route(path, "GetBlogs", call -> {
            String tag = call.str("Tags", "").trim();
            return blogs(s, db.rows("articles", o -> tags(db, o).stream().anyMatch(t -> t.equalsIgnoreCase(tag))));
        });
        s.route(path, "GetTags", call -> {
            String typed = call.str("Tags", "").trim().toLowerCase(Locale.ROOT);
            Set<String> found = new LinkedHashSet<>();
            for (JsonObject a : db.rows("articles", o -> true)) {
                for (String t : tags(db, a)) {
                    if (!typed.isEmpty() && t.toLowerCase(Locale.ROOT).contains(typed)
                            && found.stream().noneMatch(t::equalsIgnoreCase)) {
                        found.add(t);
                    }
                }
            }
            JsonArray list = new JsonArray();
            for (String t : found) {
                JsonObject o = new JsonObject();
                o.addProperty("Tag", t);
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.addProperty("Status", "Success");
            out.add("Tags", list);
            return out;
        });
        s.route(path, "GetBlogDetails", call -> {
            JsonObject a = blogRow(db, call.str("BlogId"));
            if (a == null) {
                return BackendServer.fail("No such blog");
            }
            String customerId = call.str("CustomerId");
            JsonObject d = blog(s, a);
            d.addProperty("Title", BackendServer.text(a, "Title"));
            d.addProperty("CommentCount", String.valueOf(BackendServer.array(a.get("Comments")).size()));
            d.addProperty("Like", marked(a, "LikedBy", customerId) ? "Like" : null);
            d.addProperty("DisLike", marked(a, "DislikedBy", customerId) ? "DisLike" : null);
            JsonArray details = new JsonArray();
            details.add(d);
            JsonArray comments = new JsonArray();
            for (JsonElement e : BackendServer.array(a.get("Comments"))) {
                JsonObject c = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("CustomerName", BackendServer.text(c, "UserName"));
                o.addProperty("CreatedOn", BackendServer.text(c, "CreatedOnUtc"));
                o.addProperty("CommentText", BackendServer.text(c, "CommentText"));
                comments.add(o);
            }
            JsonObject out = new JsonObject();
            out.addProperty("Status", "Success");
            out.add("BlogDetails", details);
            out.add("CustomerComments", comments);
            return out;
        });
        // One action per call: a comment, a like or a dislike (a like clears the customer's dislike and back).
        s.route(path, "BlogComments", call -> {
            JsonObject a = blogRow(db, call.str("BlogId"));
            String customerId = call.str("CustomerId");
            if (a == null) {
                return BackendServer.fail("No such blog");
            }
            if (!call.str("CommentText", "").trim().isEmpty()) {
                comment(db, a, customerId, call.str("CommentText").trim());
            } else if (call.str("Like") != null) {
                mark(a, "LikedBy", customerId, true);
                mark(a, "DislikedBy", customerId, false);
            } else if (call.str("DisLike") != null) {
                mark(a, "DislikedBy", customerId, true);
                mark(a, "LikedBy", customerId, false);
            }
            counts(CatalogueRoutes.touch(a));
            JsonObject out = new JsonObject();
            out.addProperty("Status", "Success");
            out.addProperty("LikesCount", BackendServer.text(a, "LikesCount"));
            out.addProperty("DisLikesCount", BackendServer.text(a, "DisLikesCount"));
            return out;
        });

        // The daily article / survey fetch: the entries published on the given day (MMddyyyy), as home cards.
        s.route("api/ActivityDesigner/GetCurrentDateArticles", call -> {
            boolean survey = "Survey".equalsIgnoreCase(call.str("ContentType"));
            String date = call.str("Date", "");
            JsonArray list = new JsonArray();
            for (JsonObject a : db.rows(survey ? "surveys" : "articles", o -> true)) {
                String created = BackendServer.text(a, "CreatedOnUtc");
                if (created == null || created.length() < 10
                        || !date.equals(created.substring(5, 7) + created.substring(8, 10) + created.substring(0, 4))) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("ActivityGuid", BackendServer.text(a, "Id"));
                o.addProperty("ActivityName", BackendServer.text(a, "Title"));
                o.addProperty("ActivityDescription", BackendServer.text(a, "Description"));
                o.addProperty("ActivityIcon", image(s, a));
                o.addProperty("Data1Name", String.join(",", tags(db, a)));
                o.addProperty("ETA", created);
                o.addProperty("StartDate", created);
                o.addProperty("OwnerName", BackendServer.text(a, "Author"));
                for (String f : new String[]{"Option1Name", "Option2Name", "Option3Name", "Option4Name", "Option5Name",
                        "RepeatingDays", "RecurringFrequency", "RepeatingHours"}) {
                    if (a.has(f)) {
                        o.add(f, a.get(f));
                    }
                }
                list.add(o);
            }
            return list;
        });
    }

    private static JsonObject toggle(Store db, String articleId, String customerId, String field) {
        JsonObject a = db.find("articles", "Id", articleId);
        if (a == null || customerId == null) {
            return BackendServer.fail("No such article");
        }
        boolean on = !marked(a, field, customerId);
        mark(a, field, customerId, on);
        counts(CatalogueRoutes.touch(a));
        JsonObject r = new JsonObject();
        r.addProperty("ArticleId", articleId);
        r.addProperty("LikedBy".equals(field) ? "HasLikedIt" : "HasBookmarkedIt", on);
        r.addProperty("LikesCount", BackendServer.text(a, "LikesCount"));
        return BackendServer.ok(r);
    }

    private static JsonObject comment(Store db, JsonObject a, String customerId, String text) {
        JsonArray comments = BackendServer.array(a.get("Comments"));
        long id = 0;
        for (JsonObject other : db.rows("articles", o -> true)) {
            for (JsonElement e : BackendServer.array(other.get("Comments"))) {
                id = Math.max(id, Long.parseLong(BackendServer.text(e.getAsJsonObject(), "Id")));
            }
        }
        String now = time(new Date());
        JsonObject c = new JsonObject();
        c.addProperty("Id", String.valueOf(id + 1));
        c.addProperty("CustomerId", customerId);
        c.addProperty("HealthArticleId", BackendServer.text(a, "Id"));
        c.addProperty("CommentText", text);
        c.addProperty("CreatedOnUtc", now);
        c.addProperty("UpdatedOnUtc", now);
        c.addProperty("UserName", userName(db, customerId));
        c.addProperty("UserImage", (String) null);
        comments.add(c);
        a.add("Comments", comments);
        counts(CatalogueRoutes.touch(a));
        return c;
    }

    private static boolean marked(JsonObject a, String field, String customerId) {
        return customerId != null && BackendServer.array(a.get(field)).contains(new JsonPrimitive(customerId));
    }

    private static void mark(JsonObject a, String field, String customerId, boolean on) {
        JsonArray ids = BackendServer.array(a.get(field));
        ids.remove(new JsonPrimitive(customerId));
        if (on) {
            ids.add(customerId);
        }
        a.add(field, ids);
    }

    /** Keeps the row's counts (strings, as the app reads them) in step with its marks and comments. */
    private static void counts(JsonObject a) {
        a.addProperty("LikesCount", String.valueOf(BackendServer.array(a.get("LikedBy")).size()));
        a.addProperty("DisLikesCount", String.valueOf(BackendServer.array(a.get("DislikedBy")).size()));
        a.addProperty("CommentsCount", String.valueOf(BackendServer.array(a.get("Comments")).size()));
    }

    private static JsonObject blogRow(Store db, String id) {
        JsonObject a = db.find("articles", "Id", id);
        a = a != null ? a : db.find("promotions", "Id", id);
        if (a != null) {
            counts(a);
        }
        return a;
    }

    private static JsonObject blogs(BackendServer s, List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        for (JsonObject a : rows) {
            list.add(blog(s, a));
        }
        JsonObject out = new JsonObject();
        out.addProperty("Status", "Success");
        out.add("BlogsList", list);
        return out;
    }

    /** An article row in the older Blog shape. */
    private static JsonObject blog(BackendServer s, JsonObject a) {
        counts(a);
        JsonObject o = new JsonObject();
        o.addProperty("BlogId", BackendServer.text(a, "Id"));
        o.addProperty("BlogTitle", BackendServer.text(a, "Title"));
        o.addProperty("Body", BackendServer.text(a, "Description"));
        o.addProperty("BodyOverview", BackendServer.text(a, "BodyOverview"));
        o.addProperty("ImagePath", image(s, a));
        o.addProperty("Tags", String.join(",", tags(s.store, a)));
        o.addProperty("CreatedOnUtc", BackendServer.text(a, "CreatedOnUtc"));
        o.addProperty("Author", BackendServer.text(a, "Author"));
        o.addProperty("AllowComments", BackendServer.text(a, "AllowComments"));
        o.addProperty("MetaTitle", BackendServer.text(a, "MetaTitle"));
        o.addProperty("MetaKeywords", BackendServer.text(a, "MetaKeywords"));
        o.addProperty("MetaDescription", BackendServer.text(a, "MetaDescription"));
        o.addProperty("LikesCount", BackendServer.text(a, "LikesCount"));
        o.addProperty("DisLikesCount", BackendServer.text(a, "DisLikesCount"));
        return o;
    }

    /** The article's picture address: Image as stored, or its catalogue Picture served by this server. */
    private static String image(BackendServer s, JsonObject a) {
        String image = BackendServer.text(a, "Image");
        return image != null && !image.isEmpty() ? image : CatalogueRoutes.media(s, BackendServer.text(a, "Picture"));
    }

    /** An article's tags: its own Tags (comma separated or a list) and the names of its health issues (CategoryIds). */
    private static Set<String> tags(Store db, JsonObject a) {
        Set<String> out = new LinkedHashSet<>();
        JsonElement v = BackendServer.field(a, "Tags");
        if (v != null && v.isJsonArray()) {
            v.getAsJsonArray().forEach(t -> out.add(t.getAsString().trim()));
        } else if (v != null && !v.isJsonNull()) {
            for (String t : v.getAsString().split(",")) {
                if (!t.trim().isEmpty()) {
                    out.add(t.trim());
                }
            }
        }
        for (JsonElement id : BackendServer.array(BackendServer.field(a, "CategoryIds"))) {
            JsonObject issue = db.find("healthissues", "Id", id.getAsString());
            if (issue != null) {
                out.add(BackendServer.text(issue, "Name"));
            }
        }
        return out;
    }

    /** A customer's display name from the account or step tables; "" when unknown. */
    static String userName(Store db, String customerId) {
        for (String table : new String[]{"users", "stepusers"}) {
            JsonObject u = db.find(table, "CustomerId", customerId);
            u = u != null ? u : db.find(table, "Id", customerId);
            for (String f : new String[]{"Nickname", "Username", "UserName", "FirstName", "Name"}) {
                String v = u == null ? null : BackendServer.text(u, f);
                if (v != null && !v.isEmpty()) {
                    return v;
                }
            }
        }
        return "";
    }

    /** A UTC time as "yyyy-MM-dd'T'HH:mm:ss" (the article screens' format). */
    static String time(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }
}

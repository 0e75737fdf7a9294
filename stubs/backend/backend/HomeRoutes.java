// Part of the backend stand-in (see BackendServer): what the home screen's and the sign-in's sync read, over the
// tables the later areas share: "addresses", "orders", "carts" (cart lines type "1", wish-list lines type "2"),
// "articles", "pillreminders" (the older reminder form), "feedbacks", plus the catalogue's "banners" and "discounts".
// Customer rows are keyed by CustomerId. Sync marks are .NET ticks; a row's "UpdatedTicks" is when it last changed.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(BackendServer s) {
        Store db = s.store;

        // The customer's saved addresses. Always the whole list: the sign-in sync replaces its local list with the
        // reply, so a list of changes only would drop the rest. The PUT form (HomeScreen's older task) reads Address
        // at the top level.
        s.route("GetCustomerAddress", call -> {
            JsonArray list = rows(db, "addresses", call.str("CustomerId"), 0);
            JsonObject o = CatalogueRoutes.syncReply("Address", list, "LastUpdatedTimeTicks");
            if ("PUT".equalsIgnoreCase(call.method)) {
                o.add("Address", list);
            }
            return o;
        });

        // VersionHandler's older full address list: Address at the top level.
        s.route("address", "GetAllAddress", call -> {
            JsonObject o = new JsonObject();
            o.addProperty("Status", "Success");
            o.add("Address", rows(db, "addresses", call.str("CustomerId"), 0));
            return o;
        });

        // The customer's orders changed after the mark.
        s.route("GetAllOrder", call -> CatalogueRoutes.syncReply("Orders",
                rows(db, "orders", call.str("CustomerId"), call.num("LastUpdatedTimeTicks", 0)), "LastUpdatedTimeTicks"));

        // VersionHandler's older order fetch (PUT orders, APIFor GetOrders): all the customer's orders.
        s.route("orders", "GetOrders", call -> {
            JsonObject response = new JsonObject();
            response.add("Orders", rows(db, "orders", call.str("CustomerId"), 0));
            return BackendServer.ok(response);
        });

        // The home slider: the running banners of a position in display order. Always all of them, since the home
        // screen replaces its slider with the reply.
        s.route("GetBanners", call -> {
            String position = call.str("BannerPosition", "Top");
            JsonArray list = new JsonArray();
            for (JsonObject b : banners(db, "BannerPosition", position)) {
                JsonObject o = new JsonObject();
                o.addProperty("NavigationId", BackendServer.text(b, "NavigationId"));
                o.addProperty("BannerPosition", BackendServer.text(b, "BannerPosition"));
                o.addProperty("BannerType", BackendServer.text(b, "BannerType"));
                o.addProperty("PageHeader", BackendServer.text(b, "PageHeader"));
                o.addProperty("ImageUrl", CatalogueRoutes.media(s, BackendServer.text(b, "Picture")));
                o.addProperty("PictureId", BackendServer.text(b, "Picture"));
                o.addProperty("IsActive", "true");
                o.addProperty("DisplayOrder", BackendServer.text(b, "DisplayOrder"));
                list.add(o);
            }
            return CatalogueRoutes.syncReply("bannerDtos", list, "LastUpdatedTimeTicks");
        });

        // The home pop-up ad: the running banners of a type (Sliders).
        s.route("Banner/GetBanners", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject b : banners(db, "BannerType", call.str("BannerType", "BannerHomePopUp"))) {
                JsonObject o = new JsonObject();
                o.addProperty("Id", Integer.parseInt(BackendServer.text(b, "Id")));
                o.addProperty("IsActive", true);
                o.addProperty("Type", BackendServer.text(b, "BannerType"));
                o.addProperty("FromDate", BackendServer.text(b, "FromDate"));
                o.addProperty("ToDate", BackendServer.text(b, "ToDate"));
                o.addProperty("DisplayOrder", Integer.parseInt(BackendServer.text(b, "DisplayOrder")));
                o.addProperty("RedirectUrl", BackendServer.text(b, "RedirectUrl"));
                o.addProperty("ImageUrl", CatalogueRoutes.media(s, BackendServer.text(b, "Picture")));
                list.add(o);
            }
            return BackendServer.ok(list);
        });

        // Running public offers and coupons changed after the mark. The callers read lastUpdatedTimeTicks in lower case.
        s.route("GetDiscounts", call -> {
            long mark = call.num("LastUpdatedTimeTicks", 0);
            JsonArray list = new JsonArray();
            for (JsonObject d : db.rows("discounts", d -> CatalogueRoutes.isActive(d) && CatalogueRoutes.changed(d, mark)
                    && (!d.has("IsPublic") || d.get("IsPublic").getAsBoolean()))) {
                JsonObject o = CatalogueRoutes.out(d);
                o.remove("Picture");
                o.addProperty("PictureUrl", CatalogueRoutes.media(s, BackendServer.text(d, "Picture")));
                list.add(o);
            }
            return CatalogueRoutes.syncReply("Discounts", list, "lastUpdatedTimeTicks");
        });

        // The customer's cart and wish-list lines, each with its product as a card.
        s.route("GetCartItems", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject line : db.where("carts", "CustomerId", call.str("CustomerId", ""))) {
                JsonObject p = db.find("products", "Id", BackendServer.text(line, "ProductId"));
                if (p != null) {
                    JsonObject o = CatalogueRoutes.out(line);
                    JsonObject product = CatalogueRoutes.item(s, p);
                    product.addProperty("Quantity", BackendServer.text(line, "Quantity"));
                    // A cart line's Discount is what a coupon takes off that line (OrderConfirmation subtracts it);
                    // the offers are already in PriceValue.
                    product.addProperty("Discount", "0");
                    // and its Price is the line's: quantity x PriceValue, as the app stores a cart line.
                    product.addProperty("Price", String.valueOf(Math.round(CartRoutes.number(BackendServer.text(product, "PriceValue"))
                            * CartRoutes.number(BackendServer.text(line, "Quantity")))));
                    product.addProperty("ShoppingCartTypeId", BackendServer.text(line, "ShoppingCartTypeId"));
                    o.add("Product", product);
                    list.add(o);
                }
            }
            return BackendServer.ok(list);
        });

        // Cart type "1": the lines sent become the customer's cart (the app always sends its whole cart). Any other
        // type (wish list "2"): each product sent is added, or its quantity set when already there.
        s.route("AddToCart", call -> {
            String customerId = call.str("CustomerId", "");
            JsonArray lines = BackendServer.array(BackendServer.field(call.body(), "OrderItems"));
            if (customerId.isEmpty()) {
                return BackendServer.fail("No customer");
            }
            for (JsonElement e : lines) {
                if (db.find("products", "Id", BackendServer.text(e.getAsJsonObject(), "ProductId")) == null) {
                    return BackendServer.fail("No such product: " + BackendServer.text(e.getAsJsonObject(), "ProductId"));
                }
            }
            boolean wholeCart = lines.size() == 0;
            for (JsonElement e : lines) {
                wholeCart |= "1".equals(type(e.getAsJsonObject()));
            }
            if (wholeCart) {
                db.remove("carts", c -> customerId.equals(BackendServer.text(c, "CustomerId"))
                        && "1".equals(BackendServer.text(c, "ShoppingCartTypeId")));
            }
            for (JsonElement e : lines) {
                JsonObject sent = e.getAsJsonObject();
                String productId = BackendServer.text(sent, "ProductId");
                String type = type(sent);
                List<JsonObject> same = db.rows("carts", c -> customerId.equals(BackendServer.text(c, "CustomerId"))
                        && type.equals(BackendServer.text(c, "ShoppingCartTypeId"))
                        && productId.equals(BackendServer.text(c, "ProductId")));
                JsonObject line = same.isEmpty() ? new JsonObject() : same.get(0);
                if (same.isEmpty()) {
                    line.addProperty("Id", String.valueOf(db.nextId("carts", "Id")));
                    line.addProperty("CustomerId", customerId);
                    line.addProperty("ProductId", productId);
                    line.addProperty("ShoppingCartTypeId", type);
                    line.addProperty("CreatedOnUtc", CatalogueRoutes.utc(new Date()));
                    db.add("carts", line);
                }
                line.addProperty("StoreId", call.str("StoreId", "1"));
                String quantity = BackendServer.text(sent, "Quantity");
                line.addProperty("Quantity", CatalogueRoutes.blank(quantity) ? "1" : quantity);
                CatalogueRoutes.touch(line);
            }
            return BackendServer.ok(true);
        });

        // Removes one cart or wish-list line by its id.
        s.route("DeleteCartItem", call -> {
            String customerId = call.str("CustomerId", "");
            String id = call.str("Id", "");
            Predicate<JsonObject> line = c -> id.equals(BackendServer.text(c, "Id"))
                    && customerId.equals(BackendServer.text(c, "CustomerId"));
            if (db.rows("carts", line).isEmpty()) {
                return AccountRoutes.failWith("No such item");
            }
            db.remove("carts", line);
            return AccountRoutes.okWith(call.str("ProductName", "Item") + " removed");
        });

        // Articles changed after the mark (one article when ArticleId is given, or one health issue's with CategoryId),
        // newest first, with the asking customer's like and bookmark.
        s.route("GetArticles", call -> {
            long mark = call.num("LastUpdatedTimeTicks", 0);
            String articleId = call.str("ArticleId", "0");
            String categoryId = call.str("CategoryId", "0");
            JsonPrimitive customer = new JsonPrimitive(call.str("CustomerId", ""));
            List<JsonObject> found = db.rows("articles", a -> CatalogueRoutes.changed(a, mark)
                    && (articleId.equals("0") || articleId.equals(BackendServer.text(a, "Id")))
                    && (categoryId.equals("0")
                    || BackendServer.array(a.get("CategoryIds")).contains(new JsonPrimitive(categoryId))));
            found.sort(Comparator.comparing((JsonObject a) -> String.valueOf(BackendServer.text(a, "CreatedOnUtc"))).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject a : found) {
                JsonObject o = new JsonObject();
                o.addProperty("Id", BackendServer.text(a, "Id"));
                o.addProperty("Title", BackendServer.text(a, "Title"));
                o.addProperty("Description", BackendServer.text(a, "Description"));
                String image = BackendServer.text(a, "Image");
                o.addProperty("Image", CatalogueRoutes.media(s, CatalogueRoutes.blank(image) ? BackendServer.text(a, "Picture") : image));
                o.addProperty("CreatedOnUtc", BackendServer.text(a, "CreatedOnUtc"));
                o.add("CategoryIds", BackendServer.array(a.get("CategoryIds")));
                JsonArray likes = BackendServer.array(a.get("LikedBy"));
                JsonArray comments = BackendServer.array(a.get("Comments"));
                o.addProperty("LikesCount", String.valueOf(likes.size()));
                o.addProperty("CommentsCount", String.valueOf(comments.size()));
                o.addProperty("HasLikedIt", likes.contains(customer));
                o.addProperty("HasBookmarkedIt", BackendServer.array(a.get("BookmarkedBy")).contains(customer));
                o.add("Comments", comments);
                list.add(o);
            }
            return CatalogueRoutes.syncReply("articles", list, "LastUpdatedTimeTicks");
        });

        // The older reminder form's reminders of the customer, as a bare array.
        s.route("pillreminder", "GetAllPillReminders", call -> rows(db, "pillreminders", call.str("CustomerId"), 0));

        // An order's rating from the bottom sheet or the rating dialog; the order then counts as rated.
        s.route("feedback", call -> {
            String customerId = call.str("CustomerId", "");
            String orderId = call.str("ActivityId", "");
            JsonObject row = new JsonObject();
            row.addProperty("Id", String.valueOf(db.nextId("feedbacks", "Id")));
            row.addProperty("CustomerId", customerId);
            row.addProperty("ActivityId", orderId);
            row.addProperty("ActivityType", call.str("ActivityType"));
            row.addProperty("Rating", call.num("Rating", 0));
            row.addProperty("Comment", call.str("Comment"));
            row.addProperty("CreatedOnUtc", CatalogueRoutes.utc(new Date()));
            db.add("feedbacks", row);
            for (JsonObject order : db.rows("orders", o -> orderId.equals(BackendServer.text(o, "OrderId"))
                    && customerId.equals(BackendServer.text(o, "CustomerId")))) {
                order.addProperty("IsFeedback", true);
                CatalogueRoutes.touch(order);
            }
            return AccountRoutes.okWith("Thank you for your feedback");
        });
    }

    /** A customer's rows of a table changed after the mark, as replied. */
    private static JsonArray rows(Store db, String table, String customerId, long mark) {
        JsonArray list = new JsonArray();
        for (JsonObject r : db.where(table, "CustomerId", customerId == null ? "" : customerId)) {
            if (CatalogueRoutes.changed(r, mark)) {
                list.add(CatalogueRoutes.out(r));
            }
        }
        return list;
    }

    private static List<JsonObject> banners(Store db, String field, String value) {
        List<JsonObject> list = db.rows("banners", b -> CatalogueRoutes.isActive(b)
                && value.equalsIgnoreCase(BackendServer.text(b, field)));
        list.sort(Comparator.comparingInt(b -> Integer.parseInt(BackendServer.text(b, "DisplayOrder"))));
        return list;
    }

    private static String type(JsonObject line) {
        String t = BackendServer.text(line, "ShoppingCartTypeId");
        return CatalogueRoutes.blank(t) ? "1" : t;
    }
}

// Part of the backend stand-in (see BackendServer): choosing a pharmacy and checking out, over the seed table
// "pharmacies" of data/pharmacies.json and the shared "carts" (type "1" lines are the cart), "addresses", "discounts"
// and "orders" tables, plus "appliedcoupons" (the coupon a customer has applied to the cart, one per customer).
// Rules:
// - Nearest pharmacies: those whose delivery radius (metres) reaches the given point, nearest first; Distance in km.
// - Order totals are computed here from the cart and the current prices: subtotal = sum of quantity x price;
//   delivery = the pharmacy's DeliveryCost while the subtotal is below its MinOrder; plus its ServiceCharge; less the
//   applied coupon. The address must lie within the pharmacy's delivery radius.
// - Coupons (the catalogue's discounts with a CouponCode): running between their dates; type 1 on the order subtotal
//   once it reaches MinOrderTotal; types 2, 5 and 6 on the cart lines of their products, categories or brands; a
//   percentage capped by MaximumDiscountAmount, or a fixed amount, never more than what it applies to.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class CartRoutes {
    private CartRoutes() {
    }

    static void register(BackendServer s) {
        Store db = s.store;
        // Seed pharmacies were last active some minutes before the server started.
        for (JsonObject p : db.rows("pharmacies", p -> p.has("LastActiveMinutesAgo"))) {
            long minutes = p.remove("LastActiveMinutesAgo").getAsLong();
            p.addProperty("LastActivity", CatalogueRoutes.utc(new Date(System.currentTimeMillis() - minutes * 60000L)));
        }

        // The pharmacies that deliver to the point, nearest first.
        s.route("GetNearestPharmacies", call -> {
            double lat = call.dbl("Latitude", 0), lng = call.dbl("Longitude", 0);
            List<JsonObject> near = new ArrayList<>();
            for (JsonObject p : db.rows("pharmacies", p -> true)) {
                double km = km(lat, lng, p);
                if (km * 1000 <= number(BackendServer.text(p, "DeliveryRadius"))) {
                    JsonObject o = CatalogueRoutes.out(p);
                    o.remove("Picture");
                    o.addProperty("ProfilePicture", CatalogueRoutes.media(s, BackendServer.text(p, "Picture")));
                    o.addProperty("Distance", Math.round(km * 1000) / 1000.0);
                    near.add(o);
                }
            }
            near.sort(Comparator.comparingDouble(o -> o.get("Distance").getAsDouble()));
            JsonArray list = new JsonArray();
            near.forEach(list::add);
            return BackendServer.ok(list);
        });

        // The coupons a customer can use: the running discounts that have a CouponCode.
        s.route("Discount/GetCustomerCoupons", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : db.rows("discounts", d -> CatalogueRoutes.isActive(d) && !CatalogueRoutes.blank(BackendServer.text(d, "CouponCode")))) {
                list.add(CatalogueRoutes.out(d));
            }
            JsonObject response = new JsonObject();
            response.add("Discounts", list);
            return BackendServer.ok(response);
        });

        // Applies a coupon to the customer's cart, replacing any coupon applied before.
        s.route("ApplyDiscountCoupon", call -> {
            String customerId = call.str("CustomerId", "");
            String code = call.str("CouponCode", "").trim();
            List<JsonObject> coupons = db.rows("discounts", d -> !CatalogueRoutes.blank(BackendServer.text(d, "CouponCode"))
                    && code.equalsIgnoreCase(BackendServer.text(d, "CouponCode")));
            if (coupons.isEmpty()) {
                return AccountRoutes.failWith("Invalid coupon code " + code);
            }
            JsonObject coupon = coupons.get(0);
            Totals t = new Totals(s, cart(db, customerId), null, coupon);
            if (t.couponRefusal != null) {
                return AccountRoutes.failWith(t.couponRefusal);
            }
            db.remove("appliedcoupons", a -> customerId.equals(BackendServer.text(a, "CustomerId")));
            JsonObject applied = new JsonObject();
            applied.addProperty("CustomerId", customerId);
            applied.addProperty("DiscountId", BackendServer.text(coupon, "Id"));
            applied.addProperty("CouponCode", BackendServer.text(coupon, "CouponCode"));
            db.add("appliedcoupons", applied);
            return totalsReply(t, "Coupon " + BackendServer.text(coupon, "CouponCode") + " applied: you save "
                    + money(t.discount));
        });

        // Takes the customer's coupon off the cart.
        s.route("RemoveDiscountCoupon", call -> {
            String customerId = call.str("CustomerId", "");
            if (db.rows("appliedcoupons", a -> customerId.equals(BackendServer.text(a, "CustomerId"))).isEmpty()) {
                return AccountRoutes.failWith("No coupon is applied");
            }
            db.remove("appliedcoupons", a -> customerId.equals(BackendServer.text(a, "CustomerId")));
            return totalsReply(new Totals(s, cart(db, customerId), null, null), "Coupon removed");
        });

        // OrderConfirmation's order (to the chosen address) and the pharmacy list's direct order (PlaceOrderActivity).
        s.route("CreateOrder", call -> placeOrder(s, call, true));
        s.route("orders", "PlaceOrder", call -> placeOrder(s, call, false));
    }

    /** The customer's cart lines (type "1") whose product exists. */
    static List<JsonObject> cart(Store db, String customerId) {
        return db.rows("carts", c -> customerId.equals(BackendServer.text(c, "CustomerId"))
                && "1".equals(BackendServer.text(c, "ShoppingCartTypeId"))
                && db.find("products", "Id", BackendServer.text(c, "ProductId")) != null);
    }

    /** A cart's bill at one pharmacy (null: none chosen yet, so no fees) with one coupon (null: none). */
    static final class Totals {
        final JsonArray items = new JsonArray();
        double subtotal, delivery, service, discount;
        String couponRefusal;

        Totals(BackendServer s, List<JsonObject> lines, JsonObject pharmacy, JsonObject coupon) {
            Store db = s.store;
            double couponBase = 0;
            for (JsonObject line : lines) {
                JsonObject p = db.find("products", "Id", BackendServer.text(line, "ProductId"));
                JsonObject product = CatalogueRoutes.item(s, p);
                long quantity = Math.max(1, (long) number(BackendServer.text(line, "Quantity")));
                double unit = number(BackendServer.text(product, "PriceValue"));
                double price = unit * quantity;
                subtotal += price;
                if (coupon != null && CatalogueRoutes.appliesTo(db, coupon, p)) {
                    couponBase += price;
                }
                JsonObject item = new JsonObject();
                item.addProperty("ProductId", BackendServer.text(p, "Id"));
                item.addProperty("Quantity", String.valueOf(quantity));
                item.addProperty("UnitPrice", money(unit));
                item.addProperty("Price", money(price));
                product.addProperty("Quantity", String.valueOf(quantity));
                product.addProperty("Discount", "0");
                item.add("Product", product);
                items.add(item);
            }
            if (pharmacy != null) {
                delivery = subtotal < number(BackendServer.text(pharmacy, "MinOrder")) ? number(BackendServer.text(pharmacy, "DeliveryCost")) : 0;
                service = number(BackendServer.text(pharmacy, "ServiceCharge"));
            }
            if (coupon != null) {
                couponRefusal = refusal(coupon, lines, pharmacy, couponBase);
                if (couponRefusal == null) {
                    int type = coupon.get("DiscountTypeId").getAsInt();
                    discount = Math.round(CatalogueRoutes.amountOff(coupon, type == 1 ? subtotal : couponBase));
                }
            }
        }

        private String refusal(JsonObject coupon, List<JsonObject> lines, JsonObject pharmacy, double couponBase) {
            String code = BackendServer.text(coupon, "CouponCode");
            if (!CatalogueRoutes.isActive(coupon)) {
                return "Coupon " + code + " is not valid now";
            }
            if (lines.isEmpty()) {
                return "Add items to your cart to use coupon " + code;
            }
            double minimum = number(BackendServer.text(coupon, "MinOrderTotal"));
            if (subtotal < minimum) {
                return "Coupon " + code + " needs an order of " + money(minimum) + " or more";
            }
            if (coupon.get("DiscountTypeId").getAsInt() != 1 && couponBase <= 0) {
                return "Coupon " + code + " does not apply to the items in your cart";
            }
            JsonArray only = BackendServer.array(coupon.get("PharmacyList"));
            if (pharmacy != null && only.size() > 0) {
                boolean listed = false;
                for (JsonElement e : only) {
                    listed |= BackendServer.text(pharmacy, "Id").equals(BackendServer.text(e.getAsJsonObject(), "PharmacyId"));
                }
                if (!listed) {
                    return "Coupon " + code + " is not valid at " + BackendServer.text(pharmacy, "PharmacyName");
                }
            }
            return null;
        }

        double total() {
            return Math.max(0, subtotal + delivery + service - discount);
        }
    }

    private static JsonObject totalsReply(Totals t, String message) {
        JsonObject totals = new JsonObject();
        totals.addProperty("SubTotal", money(t.subtotal));
        totals.addProperty("SubTotalDiscount", money(t.discount));
        totals.addProperty("OrderTotalDiscount", money(t.discount));
        totals.addProperty("ServiceCharge", money(t.service));
        totals.addProperty("OrderTotal", money(t.total()));
        JsonObject response = new JsonObject();
        response.addProperty("Message", message);
        response.add("OrderTotalsModel", totals);
        return BackendServer.ok(response);
    }

    /**
     * Turns the customer's cart into an order at the pharmacy (StoreId): the totals are computed here, whatever the
     * app sent; the cart and the applied coupon are used up. withAddress: the order goes to one of the customer's
     * addresses (addressid), which the pharmacy must deliver to. A cart may be empty only when a prescription comes
     * with the order.
     */
    private static JsonObject placeOrder(BackendServer s, BackendServer.Call call, boolean withAddress) {
        Store db = s.store;
        // A refill order carries no customer id (the app's order table keeps none), only the customer's token.
        JsonObject byToken = db.find("users", "PasswordSalt", call.str("PasswordSalt", null));
        String customerId = call.str("customerid", call.str("CustomerId", byToken == null ? "" : BackendServer.text(byToken, "CustomerId")));
        if (db.find("users", "CustomerId", customerId) == null) {
            return BackendServer.fail("Customer does not exist");
        }
        JsonObject pharmacy = db.find("pharmacies", "Id", call.str("StoreId"));
        if (pharmacy == null) {
            return BackendServer.fail("Choose a pharmacy");
        }
        if (!pharmacy.get("IsActive").getAsBoolean()) {
            return BackendServer.fail(BackendServer.text(pharmacy, "PharmacyName") + " is not taking orders");
        }
        List<JsonObject> lines = cart(db, customerId);
        boolean prescription = "true".equalsIgnoreCase(call.str("HasPrescription")) || !CatalogueRoutes.blank(call.str("PrescriptionUrl"));
        if (lines.isEmpty() && !prescription) {
            return BackendServer.fail("Your cart is empty");
        }
        JsonObject address = null;
        if (withAddress) {
            String addressId = call.str("addressid", "");
            for (JsonObject a : db.where("addresses", "AddressId", addressId)) {
                address = customerId.equals(BackendServer.text(a, "CustomerId")) ? a : address;
            }
            if (address == null) {
                return BackendServer.fail("Choose a delivery address");
            }
            double km = km(number(BackendServer.text(address, "Latitude")), number(BackendServer.text(address, "Longitude")), pharmacy);
            if (km * 1000 > number(BackendServer.text(pharmacy, "DeliveryRadius"))) {
                return BackendServer.fail(BackendServer.text(pharmacy, "PharmacyName") + " does not deliver to this address");
            }
        }
        JsonObject applied = db.find("appliedcoupons", "CustomerId", customerId);
        JsonObject coupon = applied == null ? null : db.find("discounts", "Id", BackendServer.text(applied, "DiscountId"));
        Totals t = new Totals(s, lines, pharmacy, coupon);
        if (t.couponRefusal != null) {
            // A coupon that no longer fits the cart or the pharmacy is dropped, not charged.
            coupon = null;
            t = new Totals(s, lines, pharmacy, null);
        }

        String orderId = String.valueOf(db.nextId("orders", "OrderId"));
        String now = CatalogueRoutes.utc(new Date());
        JsonObject order = new JsonObject();
        order.addProperty("OrderId", orderId);
        order.addProperty("CustomerId", customerId);
        order.addProperty("StoreId", BackendServer.text(pharmacy, "Id"));
        order.addProperty("VendorName", BackendServer.text(pharmacy, "PharmacyName"));
        order.addProperty("OrderStatus", "Pending");
        order.addProperty("OrderStatusId", 10);
        JsonObject log = new JsonObject();
        log.addProperty("OrderId", orderId);
        log.addProperty("OrderStatusId", "10");
        log.addProperty("ChangedBy", "Customer");
        log.addProperty("CreatedOnUtc", now);
        JsonArray logs = new JsonArray();
        logs.add(log);
        order.add("OrderStatusLogs", logs);
        for (JsonElement e : t.items) {
            e.getAsJsonObject().addProperty("OrderId", orderId);
        }
        order.add("OrderItems", t.items);
        order.addProperty("OrderSubtotal", money(t.subtotal));
        order.addProperty("DeliveryFee", money(t.delivery));
        order.addProperty("ServiceCharge", money(t.service));
        order.addProperty("OrderDiscount", money(t.discount));
        order.addProperty("DiscountId", coupon == null ? null : BackendServer.text(coupon, "Id"));
        order.addProperty("CouponCode", coupon == null ? null : BackendServer.text(coupon, "CouponCode"));
        order.addProperty("OrderTotal", money(t.total()));
        order.addProperty("OrdeTotal", money(t.total()));
        if (address != null) {
            order.addProperty("AddressId", BackendServer.text(address, "AddressId"));
            for (String f : new String[]{"Address1", "Address2", "City", "ZipPostalCode", "AddressCategory", "Latitude", "Longitude"}) {
                order.addProperty(f, BackendServer.text(address, f));
            }
        }
        for (String f : new String[]{"PhoneNumber", "Note", "DoctorName", "PatientName", "PrescriptionUrl", "PictureId"}) {
            order.addProperty(f, call.str(f));
        }
        order.addProperty("HasPrescription", prescription);
        order.addProperty("BillRequired", "true".equalsIgnoreCase(call.str("BillRequired")));
        order.addProperty("IsFeedback", false);
        order.addProperty("CreatedOnUtc", now);
        order.addProperty("CurrentTimeStamp", now);
        order.addProperty("LastActivityTimestamp", now);
        db.add("orders", CatalogueRoutes.touch(order));
        db.remove("carts", c -> lines.contains(c));
        db.remove("appliedcoupons", a -> customerId.equals(BackendServer.text(a, "CustomerId")));

        JsonObject response = new JsonObject();
        response.addProperty("OrderId", orderId);
        response.addProperty("OrderTotal", money(t.total()));
        JsonObject reply = BackendServer.ok(response);
        reply.addProperty("Id", orderId);
        return reply;
    }

    /** Kilometres from the point to the pharmacy (haversine). */
    static double km(double lat, double lng, JsonObject pharmacy) {
        double lat2 = number(BackendServer.text(pharmacy, "Latitude")), lng2 = number(BackendServer.text(pharmacy, "Longitude"));
        double dLat = Math.toRadians(lat2 - lat), dLng = Math.toRadians(lng2 - lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.sqrt(h));
    }

    /** The number in a text ("200.00", "Rs.45"); 0 when there is none. */
    static double number(String text) {
        try {
            return CatalogueRoutes.blank(text) ? 0 : Double.parseDouble(text.replaceAll("[^0-9.\\-]", "").replaceAll("^\\.+", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%d", Math.round(amount));
    }
}

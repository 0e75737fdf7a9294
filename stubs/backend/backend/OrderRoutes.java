// Part of the backend stand-in (see BackendServer): what the order details and the saved addresses change, over the
// tables the home sync reads. An order ("orders", keyed by CustomerId and OrderId) carries its status as text
// (OrderStatus) and id (OrderStatusId: Pending 10 ... Complete 70, Cancelled 80) and its history in OrderStatusLogs
// [{OrderId, OrderStatusId, ChangedBy, CreatedOnUtc}]; an address ("addresses", keyed by CustomerId and AddressId)
// keeps its coordinates. Changed rows are stamped, so GetAllOrder and GetCustomerAddress hand them on.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;

final class OrderRoutes {
    private OrderRoutes() {
    }

    static final String[] STATUS = {"Pending", "Awaiting", "Confirmed", "Processing", "Dispatched", "Delivered", "Complete", "Cancelled"};

    /** The address fields a customer sends and the server keeps. */
    private static final String[] ADDRESS = {"Address1", "Address2", "City", "Country", "ZipPostalCode", "PhoneNumber",
            "Email", "Landmark", "LocationName", "AddressCategory", "Latitude", "Longitude", "StateProvinceId", "Company"};

    static void register(BackendServer s) {
        Store db = s.store;

        // The customer cancels from the order details (OrderStatusId 80, the reasons in Comment).
        s.route("UpdateOrderStatus", call -> {
            JsonObject order = order(db, call.str("UserId", call.str("CustomerId")), call.str("OrderId"));
            if (order == null) {
                return AccountRoutes.failWith("No such order");
            }
            String refused = changeStatus(order, (int) call.num("OrderStatusId", 0), call.str("ChangedBy", "Customer"));
            if (refused != null) {
                return AccountRoutes.failWith(refused);
            }
            String comment = call.str("Comment", call.str("Comments"));
            if (comment != null) {
                order.addProperty("Comments", comment);
            }
            return AccountRoutes.okWith("Order " + BackendServer.text(order, "OrderId") + " is " + BackendServer.text(order, "OrderStatus"));
        });

        // An order update from the app: a prescription uploaded later (PrescriptionUrl), or the customer completing a
        // delivered order (OrderStatusId 70, or the older OrderStatus "Complete").
        s.route("orders", "UpdateOrder", call -> {
            JsonObject order = order(db, call.str("customerid"), call.str("OrderId", call.str("ActivityId")));
            if (order == null) {
                return AccountRoutes.failWith("No such order");
            }
            int statusId = (int) call.num("OrderStatusId", statusId(call.str("OrderStatus")));
            if (statusId > 0) {
                String refused = changeStatus(order, statusId, "Customer");
                if (refused != null) {
                    return AccountRoutes.failWith(refused);
                }
            }
            String prescription = call.str("PrescriptionUrl");
            if (!CatalogueRoutes.blank(prescription)) {
                order.addProperty("PrescriptionUrl", prescription);
                order.addProperty("HasPrescription", true);
                CatalogueRoutes.touch(order);
            }
            return AccountRoutes.okWith("Order " + BackendServer.text(order, "OrderId") + " updated");
        });

        // A new address: the reply is its id alone, which the app stores as AddressId.
        s.route("address", "AddAddress", call -> {
            String customerId = call.str("CustomerId", "");
            if (db.find("users", "CustomerId", customerId) == null) {
                throw new IllegalArgumentException("Customer does not exist");
            }
            if (CatalogueRoutes.blank(call.str("Address1"))) {
                throw new IllegalArgumentException("Enter the address");
            }
            JsonObject a = new JsonObject();
            a.addProperty("AddressId", String.valueOf(db.nextId("addresses", "AddressId")));
            a.addProperty("CustomerId", customerId);
            a.addProperty("CreatedOnUtc", CatalogueRoutes.utc(new Date()));
            copy(call.body(), a);
            db.add("addresses", CatalogueRoutes.touch(a));
            return BackendServer.text(a, "AddressId");
        });

        // An edit of one of the customer's addresses; the reply is its id, as for a new one.
        s.route("address", "EditAddress", call -> {
            JsonObject a = address(db, call.str("CustomerId"), call.str("AddressId"));
            if (a == null) {
                throw new IllegalArgumentException("No such address");
            }
            copy(call.body(), a);
            CatalogueRoutes.touch(a);
            return BackendServer.text(a, "AddressId");
        });

        // The saved-address list's delete, and the older PUT form of it.
        BackendServer.Route delete = call -> {
            String customerId = call.str("CustomerId", "");
            String addressId = call.str("AddressId", "");
            if (address(db, customerId, addressId) == null) {
                return AccountRoutes.failWith("No such address");
            }
            db.remove("addresses", a -> addressId.equals(BackendServer.text(a, "AddressId"))
                    && customerId.equals(BackendServer.text(a, "CustomerId")));
            return AccountRoutes.okWith("Address deleted");
        };
        s.route("DeleteCustomerAddress", delete);
        s.route("address", "DeleteAddress", delete);
    }

    /**
     * Moves the order to the status and logs it; the reason when the move is not the customer's to make (these paths
     * serve the customer's app): cancelling is open until the order is complete or cancelled, completing only once it
     * is delivered, and every other step is the pharmacy's.
     */
    static String changeStatus(JsonObject order, int statusId, String changedBy) {
        int current = statusId(BackendServer.text(order, "OrderStatus"));
        String text = statusId >= 10 && statusId <= 80 && statusId % 10 == 0 ? STATUS[statusId / 10 - 1] : null;
        if (text == null) {
            return "No such order status: " + statusId;
        }
        if (statusId == 80 && current >= 70) {
            return "A " + STATUS[current / 10 - 1].toLowerCase() + " order can't be cancelled";
        }
        if (statusId == 70 && current != 60) {
            return "Only a delivered order can be completed";
        }
        if (statusId != 70 && statusId != 80) {
            return "The pharmacy moves an order to " + text;
        }
        String now = CatalogueRoutes.utc(new Date());
        JsonObject log = new JsonObject();
        log.addProperty("OrderId", BackendServer.text(order, "OrderId"));
        log.addProperty("OrderStatusId", String.valueOf(statusId));
        log.addProperty("ChangedBy", changedBy);
        log.addProperty("CreatedOnUtc", now);
        JsonArray logs = BackendServer.array(order.get("OrderStatusLogs"));
        logs.add(log);
        order.add("OrderStatusLogs", logs);
        order.addProperty("OrderStatus", text);
        order.addProperty("OrderStatusId", statusId);
        order.addProperty("LastActivityTimestamp", now);
        CatalogueRoutes.touch(order);
        return null;
    }

    /** Pending 10 ... Cancelled 80 from the status text; 0 when unknown. */
    static int statusId(String text) {
        for (int i = 0; i < STATUS.length; i++) {
            if (STATUS[i].equalsIgnoreCase(text)) {
                return (i + 1) * 10;
            }
        }
        return 0;
    }

    private static JsonObject order(Store db, String customerId, String orderId) {
        for (JsonObject o : db.where("orders", "OrderId", orderId == null ? "" : orderId)) {
            if (String.valueOf(customerId).equals(BackendServer.text(o, "CustomerId"))) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject address(Store db, String customerId, String addressId) {
        for (JsonObject a : db.where("addresses", "AddressId", addressId == null ? "" : addressId)) {
            if (String.valueOf(customerId).equals(BackendServer.text(a, "CustomerId"))) {
                return a;
            }
        }
        return null;
    }

    private static void copy(JsonObject from, JsonObject to) {
        for (String f : ADDRESS) {
            JsonElement v = BackendServer.field(from, f);
            if (v != null && !v.isJsonNull()) {
                to.add(f, v);
            }
        }
    }
}

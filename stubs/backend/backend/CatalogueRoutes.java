// Part of the backend stand-in (see BackendServer): the catalogue and browse paths, over the seed tables of
// data/catalogue.json ("categories", "healthissues", "manufacturers", "products", "discounts", "banners", "articles").
// Prices are computed here: an active offer without a coupon code (discount types 2 products, 5 categories,
// 6 manufacturers) lowers a product's price. Pictures are served by this server under pictures/<name>.png.
// Also the sync helpers the other areas use: .NET ticks, row change marks ("UpdatedTicks"), paging.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class CatalogueRoutes {
    private CatalogueRoutes() {
    }

    private static final String[] SEED_TABLES = {"categories", "healthissues", "manufacturers", "products", "discounts",
            "banners", "articles", "users", "addresses", "orders", "carts", "pillreminders"};

    static void register(BackendServer s) {
        Store db = s.store;
        // Seed rows count as changed when the server started; articles get their dates relative to that start.
        long started = ticks();
        for (String table : SEED_TABLES) {
            for (JsonObject row : db.rows(table, r -> !r.has("UpdatedTicks"))) {
                row.addProperty("UpdatedTicks", started);
                JsonElement daysAgo = row.remove("DaysAgo");
                if (daysAgo != null && !row.has("CreatedOnUtc")) {
                    row.addProperty("CreatedOnUtc", utc(new Date(System.currentTimeMillis() - daysAgo.getAsLong() * 86400000L)));
                }
            }
        }

        // The catalogue's pictures: a small generated PNG per picture name.
        s.routePrefix("pictures/", call -> {
            String name = call.path.substring(call.path.lastIndexOf('/') + 1);
            return name.toLowerCase(Locale.ROOT).endsWith(".png") ? png(name.substring(0, name.length() - 4))
                    : BackendServer.fail("No such picture");
        });

        // Health issues changed after the mark, as home tiles.
        s.route("GetHealthIssues", call -> tiles(s, call, "healthissues", "HealthIssuesType", "HealthIssueId", "Id"));

        // Categories and subcategories changed after the mark (GET, the mark in the query).
        s.route("GetCategories", call -> tiles(s, call, "categories", "CategoryType", "ParentCategoryId", "ParentCategoryId"));

        // Brands in display order, one page (PageNumber from 1); with a mark, only those changed after it.
        s.route("GetManufacturers", call -> {
            long mark = call.num("LastUpdatedTimeTicks", 0);
            JsonArray list = new JsonArray();
            for (JsonObject m : page(sorted(db.rows("manufacturers", r -> changed(r, mark))), call.num("PageNumber", 1) - 1,
                    call.num("PageSize", 0))) {
                JsonObject o = new JsonObject();
                o.addProperty("Id", BackendServer.text(m, "Id"));
                o.addProperty("Name", BackendServer.text(m, "Name"));
                o.addProperty("Description", BackendServer.text(m, "Description"));
                o.addProperty("DisplayOrder", BackendServer.text(m, "DisplayOrder"));
                o.addProperty("PictureId", BackendServer.text(m, "Picture"));
                o.add("Image", image(s, m));
                list.add(o);
            }
            return syncReply("manufacturerModels", list, "lastUpdatedTimeTicks");
        });

        // The best sellers: the seed's sales plus the quantities in every stored order.
        s.route("GetTopSellerProducts", call -> {
            List<JsonObject> products = db.rows("products", CatalogueRoutes::forSale);
            products.sort(Comparator.comparingLong((JsonObject p) -> sold(db, p)).reversed());
            return BackendServer.ok(items(s, page(products, 0, 10)));
        });

        // Newest products first, one page (PageNumber from 1).
        s.route("GetNewlyAddedProducts", call -> {
            List<JsonObject> products = db.rows("products", CatalogueRoutes::forSale);
            products.sort(Comparator.comparing((JsonObject p) -> String.valueOf(BackendServer.text(p, "CreatedOnUtc"))).reversed());
            JsonObject response = new JsonObject();
            response.add("productModels", items(s, page(products, call.num("PageNumber", 1) - 1, call.num("PageSize", 0))));
            return BackendServer.ok(response);
        });

        s.route("GetManufacturerProducts", call -> {
            String id = call.str("ManufacturerId", "");
            List<JsonObject> products = db.rows("products", p -> id.equals(BackendServer.text(p, "ManufacturerId")));
            return BackendServer.ok(items(s, page(products, call.num("PageNumber", 1) - 1, call.num("PageSize", 0))));
        });

        // The products an offer applies to (DiscountProductsActivity), one page.
        s.route("GetProductsWithAppliedDiscount", call -> {
            JsonObject d = db.find("discounts", "Id", call.str("discountId"));
            List<JsonObject> products = d == null ? new ArrayList<>() : db.rows("products", p -> appliesTo(db, d, p));
            return BackendServer.ok(items(s, page(products, call.num("PageNumber", 1) - 1, call.num("PageSize", 0))));
        });

        // Medicine search by name, generic, brand, category or tag. PrescriptionMedicine's older task reads
        // productModel, the others Response. The product tab asks for one page (Page from 0, Limit a page).
        s.route("SerachMedicine", call -> searchReply(s, call.str("Keywords", ""), 0, 0));
        s.route("products", "ProductSearch", call -> searchReply(s, call.str("ProductName", ""),
                call.num("Page", 0), call.num("Limit", 0)));

        // One product's details, a bare object (GetMedicineDescriptionsFromAzure, ProductDetailsActivity).
        s.route("products", "ProductDetails", call -> {
            JsonObject p = db.find("products", "Id", call.str("ProductId", call.str("Id")));
            return p == null ? BackendServer.fail("No such product") : details(s, p);
        });

        // The search tabs' suggestions: categories, brands or health issues by name, then generic names.
        s.route("SearchMedicines", call -> {
            String type = call.str("Type", "").toLowerCase(Locale.ROOT);
            String table = type.equals("manufacturer") ? "manufacturers" : type.equals("healthissue") ? "healthissues"
                    : type.equals("category") ? "categories" : null;
            String name = call.str("Name", "");
            List<JsonObject> found = new ArrayList<>();
            if (table != null) {
                for (JsonObject r : sorted(db.rows(table, r -> matches(BackendServer.text(r, "Name"), name)))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("Id", BackendServer.text(r, "Id"));
                    o.addProperty("Name", BackendServer.text(r, "Name"));
                    o.addProperty("Type", type);
                    found.add(o);
                }
                Set<String> generics = new LinkedHashSet<>();
                for (JsonObject p : db.rows("products", p -> matches(BackendServer.text(p, "GenericName"), name))) {
                    if (generics.add(BackendServer.text(p, "GenericCode"))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("Id", BackendServer.text(p, "GenericCode"));
                        o.addProperty("Name", BackendServer.text(p, "GenericName"));
                        o.addProperty("Type", "genericmaster");
                        o.addProperty("GenericCode", BackendServer.text(p, "GenericCode"));
                        found.add(o);
                    }
                }
            }
            JsonArray list = new JsonArray();
            page(found, call.num("Page", 0), call.num("Limit", 0)).forEach(list::add);
            return BackendServer.ok(list);
        });

        // Products of a category (with its subcategories), health issue, brand or generic; Page counts from 0.
        s.route("GetAllProducts", call -> {
            String type = call.str("Type", "").toLowerCase(Locale.ROOT);
            String id = call.str("Id", "");
            String generic = call.str("GenericCode", id);
            List<JsonObject> products = db.rows("products", p -> {
                switch (type) {
                    case "category":
                        return inCategory(db, p, id);
                    case "healthissue":
                        return has(p, "HealthIssueIds", id);
                    case "manufacturer":
                        return id.equals(BackendServer.text(p, "ManufacturerId"));
                    case "genericmaster":
                        return generic.equalsIgnoreCase(BackendServer.text(p, "GenericCode"));
                    default:
                        return false;
                }
            });
            return BackendServer.ok(items(s, page(products, call.num("Page", 0), call.num("Limit", 0))));
        });
    }

    // ---------------------------------------------------------------- products as the app reads them

    /** A product as a list card / cart line (OrderItemEntity, and the fields of SearchMedicineEntity). */
    static JsonObject item(BackendServer s, JsonObject p) {
        Store db = s.store;
        JsonObject o = new JsonObject();
        String id = BackendServer.text(p, "Id");
        JsonObject category = db.find("categories", "Id", BackendServer.text(p, "CategoryId"));
        JsonObject maker = db.find("manufacturers", "Id", BackendServer.text(p, "ManufacturerId"));
        String categoryName = category == null ? "" : BackendServer.text(category, "Name");
        o.addProperty("Id", id);
        o.addProperty("ProductId", id);
        o.addProperty("Name", BackendServer.text(p, "Name"));
        o.addProperty("Sku", BackendServer.text(p, "Sku"));
        o.addProperty("ShortDescription", BackendServer.text(p, "ShortDescription"));
        o.addProperty("FullDescription", BackendServer.text(p, "FullDescription"));
        o.addProperty("ManufacturerId", BackendServer.text(p, "ManufacturerId"));
        o.addProperty("ManufacturerName", maker == null ? "" : BackendServer.text(maker, "Name"));
        o.addProperty("ManufactureName", maker == null ? "" : BackendServer.text(maker, "Name"));
        o.addProperty("CategoryId", BackendServer.text(p, "CategoryId"));
        o.addProperty("CategoryName", categoryName);
        o.addProperty("Category", categoryName);
        JsonObject parent = category == null ? null : db.find("categories", "Id", BackendServer.text(category, "ParentCategoryId"));
        o.addProperty("ParentCategory", parent == null ? categoryName : BackendServer.text(parent, "Name"));
        // The search list reads the first entry as the category and the second as the dosage form.
        JsonArray categories = new JsonArray();
        categories.add(named("CategoryName", categoryName));
        String form = BackendServer.text(p, "Form");
        if (form != null && !form.isEmpty()) {
            categories.add(named("CategoryName", form));
        }
        o.add("categories", categories);
        prices(db, p, o);
        o.addProperty("ColorCode", colour(p));
        o.addProperty("RatingSum", BackendServer.text(p, "RatingSum"));
        o.addProperty("TotalReviews", BackendServer.text(p, "TotalReviews"));
        o.addProperty("GenericName", BackendServer.text(p, "GenericName"));
        o.addProperty("Tag", BackendServer.text(p, "Tag"));
        o.addProperty("AdminComment", BackendServer.text(p, "AdminComment"));
        JsonArray images = new JsonArray();
        images.add(image(s, p));
        o.add("Images", images);
        o.addProperty("ImagePath", media(s, BackendServer.text(p, "Picture")));
        return o;
    }

    /** A product's details page (MedicinePriceDetails). */
    static JsonObject details(BackendServer s, JsonObject p) {
        Store db = s.store;
        JsonObject card = item(s, p);
        JsonObject o = new JsonObject();
        for (String f : new String[]{"Id", "Name", "ShortDescription", "FullDescription", "PriceValue", "OldPrice",
                "PriceWithDiscount", "Discount", "ColorCode", "CategoryId", "Category", "AdminComment", "ManufactureName",
                "ManufacturerId", "Images", "ImagePath"}) {
            o.add(f, card.get(f));
        }
        o.addProperty("MRP", BackendServer.text(p, "Price"));
        o.addProperty("Mrp", BackendServer.text(p, "Price"));
        o.addProperty("ProductImageUrl", BackendServer.text(card, "ImagePath"));
        JsonArray categories = new JsonArray();
        for (JsonObject c = db.find("categories", "Id", BackendServer.text(p, "CategoryId")); c != null;
             c = db.find("categories", "Id", BackendServer.text(c, "ParentCategoryId"))) {
            JsonObject e = named("Id", BackendServer.text(c, "Id"));
            e.addProperty("CategoryId", BackendServer.text(c, "Id"));
            e.addProperty("Name", BackendServer.text(c, "Name"));
            e.addProperty("Category", BackendServer.text(c, "Name"));
            categories.add(e);
        }
        o.add("CategoryList", categories);
        JsonArray makers = new JsonArray();
        JsonObject maker = db.find("manufacturers", "Id", BackendServer.text(p, "ManufacturerId"));
        if (maker != null) {
            JsonObject e = named("Id", BackendServer.text(maker, "Id"));
            e.addProperty("ManufacturerId", BackendServer.text(maker, "Id"));
            e.addProperty("Name", BackendServer.text(maker, "Name"));
            e.addProperty("ManufactureName", BackendServer.text(maker, "Name"));
            makers.add(e);
        }
        o.add("ManufacturerList", makers);
        // Related: the other products of the same category.
        String id = BackendServer.text(p, "Id");
        o.add("RelatedProducts", items(s, page(db.rows("products", r -> !id.equals(BackendServer.text(r, "Id"))
                && String.valueOf(BackendServer.text(p, "CategoryId")).equals(BackendServer.text(r, "CategoryId"))), 0, 6)));
        return o;
    }

    static JsonArray items(BackendServer s, List<JsonObject> products) {
        JsonArray list = new JsonArray();
        for (JsonObject p : products) {
            list.add(item(s, p));
        }
        return list;
    }

    /**
     * PriceValue is what the customer pays: the price less the best active offer without a coupon code. When an offer
     * applies, OldPrice holds the price before it and PriceWithDiscount the price after; Discount is the amount off.
     */
    private static void prices(Store db, JsonObject p, JsonObject o) {
        double price = p.get("Price").getAsDouble();
        double off = 0;
        for (JsonObject d : db.rows("discounts", d -> isActive(d) && blank(BackendServer.text(d, "CouponCode")) && appliesTo(db, d, p))) {
            off = Math.max(off, amountOff(d, price));
        }
        String now = money(price - off);
        o.addProperty("PriceValue", now);
        o.addProperty("Price", now);
        o.addProperty("UnitPrice", now);
        o.addProperty("OriginalProductCost", money(price));
        o.addProperty("OldPrice", off > 0 ? money(price) : null);
        o.addProperty("PriceWithDiscount", off > 0 ? now : null);
        o.addProperty("Discount", money(off));
    }

    /** The amount an offer takes off a price: a percentage (capped by MaximumDiscountAmount) or a fixed amount. */
    static double amountOff(JsonObject d, double price) {
        double off = d.get("UsePercentage").getAsBoolean()
                ? price * Double.parseDouble(BackendServer.text(d, "DiscountPercentage")) / 100
                : Double.parseDouble(BackendServer.text(d, "DiscountAmount"));
        double max = Double.parseDouble(BackendServer.text(d, "MaximumDiscountAmount"));
        return Math.min(price, max > 0 ? Math.min(off, max) : off);
    }

    /** Whether an offer covers a product: type 2 by product, 5 by category (and subcategories), 6 by brand. */
    static boolean appliesTo(Store db, JsonObject d, JsonObject p) {
        int type = d.get("DiscountTypeId").getAsInt();
        String key = type == 2 ? "ProductId" : type == 5 ? "CategoryId" : type == 6 ? "ManufacturerId" : null;
        String list = type == 2 ? "ProductList" : type == 5 ? "CategoryList" : type == 6 ? "ManufacturerList" : null;
        if (key == null) {
            return false;
        }
        for (JsonElement e : BackendServer.array(d.get(list))) {
            String id = BackendServer.text(e.getAsJsonObject(), key);
            boolean hit = type == 2 ? id.equals(BackendServer.text(p, "Id"))
                    : type == 6 ? id.equals(BackendServer.text(p, "ManufacturerId"))
                    : d.get("AppliedToSubCategories").getAsBoolean() ? inCategory(db, p, id) : id.equals(BackendServer.text(p, "CategoryId"));
            if (hit) {
                return true;
            }
        }
        return false;
    }

    /** Whether an offer runs now (IsActive when present, start and end dates). */
    static boolean isActive(JsonObject row) {
        String now = utc(new Date());
        String from = BackendServer.text(row, row.has("StartDateUtc") ? "StartDateUtc" : "FromDate");
        String to = BackendServer.text(row, row.has("EndDateUtc") ? "EndDateUtc" : "ToDate");
        return (!row.has("IsActive") || row.get("IsActive").getAsBoolean())
                && (blank(from) || from.compareTo(now) <= 0) && (blank(to) || to.compareTo(now) >= 0);
    }

    static boolean inCategory(Store db, JsonObject p, String categoryId) {
        JsonObject c = db.find("categories", "Id", BackendServer.text(p, "CategoryId"));
        for (; c != null; c = db.find("categories", "Id", BackendServer.text(c, "ParentCategoryId"))) {
            if (categoryId.equals(BackendServer.text(c, "Id"))) {
                return true;
            }
        }
        return false;
    }

    /** The product id of an order or cart line, whichever field the writer used. */
    static String itemProductId(JsonObject line) {
        String id = BackendServer.text(line, "ProductId");
        JsonElement product = BackendServer.field(line, "Product");
        if (blank(id) && product != null && product.isJsonObject()) {
            id = BackendServer.text(product.getAsJsonObject(), "Id");
        }
        return blank(id) ? BackendServer.text(line, "Id") : id;
    }

    private static long sold(Store db, JsonObject p) {
        long n = p.get("SoldCount").getAsLong();
        String id = BackendServer.text(p, "Id");
        for (JsonObject order : db.rows("orders", o -> true)) {
            for (JsonElement e : BackendServer.array(BackendServer.field(order, "OrderItems"))) {
                if (id.equals(itemProductId(e.getAsJsonObject()))) {
                    try {
                        n += (long) Double.parseDouble(String.valueOf(BackendServer.text(e.getAsJsonObject(), "Quantity")));
                    } catch (NumberFormatException notCounted) {
                        n += 1;
                    }
                }
            }
        }
        return n;
    }

    /**
     * Search by words: every word must appear in the name, generic, brand, category or tag; names that start with the
     * text come first.
     */
    private static JsonObject searchReply(BackendServer s, String text, long pageIndex, long pageSize) {
        Store db = s.store;
        List<JsonObject> found = db.rows("products", p -> {
            if (!forSale(p)) {
                return false;
            }
            JsonObject maker = db.find("manufacturers", "Id", BackendServer.text(p, "ManufacturerId"));
            JsonObject category = db.find("categories", "Id", BackendServer.text(p, "CategoryId"));
            return matches(BackendServer.text(p, "Name") + " " + BackendServer.text(p, "GenericName") + " "
                    + BackendServer.text(p, "Tag") + " " + (maker == null ? "" : BackendServer.text(maker, "Name")) + " "
                    + (category == null ? "" : BackendServer.text(category, "Name")), text);
        });
        String t = text.trim().toLowerCase(Locale.ROOT);
        found.sort(Comparator.comparing((JsonObject p) -> !BackendServer.text(p, "Name").toLowerCase(Locale.ROOT).startsWith(t))
                .thenComparing(p -> BackendServer.text(p, "Name")));
        JsonArray list = t.isEmpty() ? new JsonArray() : items(s, page(found, pageIndex, pageSize));
        JsonObject o = BackendServer.ok(list);
        o.add("productModel", list);
        return o;
    }

    /** Every product but the prescription line (product 1), which only carries a prescription into a cart. */
    static boolean forSale(JsonObject p) {
        return !p.has("PrescriptionLine");
    }

    private static boolean matches(String haystack, String text) {
        String h = String.valueOf(haystack).toLowerCase(Locale.ROOT);
        for (String word : text.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!h.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static boolean has(JsonObject row, String arrayField, String value) {
        for (JsonElement e : BackendServer.array(row.get(arrayField))) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject tile(BackendServer s, JsonObject row, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", BackendServer.text(row, "Id"));
        o.addProperty("Name", BackendServer.text(row, "Name"));
        o.addProperty("Description", BackendServer.text(row, "Description"));
        o.addProperty("DisplayOrder", BackendServer.text(row, "DisplayOrder"));
        o.addProperty("ImageUrl", media(s, BackendServer.text(row, "Picture")));
        o.addProperty("CategoryType", type);
        o.addProperty("Published", true);
        o.addProperty("Deleted", false);
        return o;
    }

    /** A tile table's rows changed after the call's mark, as tiles, each with its own id field copied from idSource. */
    private static JsonObject tiles(BackendServer s, BackendServer.Call call, String table, String type, String idField,
                                    String idSource) {
        long mark = call.num("LastUpdatedTimeTicks", 0);
        JsonArray list = new JsonArray();
        for (JsonObject r : sorted(s.store.rows(table, row -> changed(row, mark)))) {
            JsonObject o = tile(s, r, type);
            o.addProperty(idField, BackendServer.text(r, idSource));
            list.add(o);
        }
        return syncReply("categories", list, "LastUpdatedTimeTicks");
    }

    private static List<JsonObject> sorted(List<JsonObject> rows) {
        rows.sort(Comparator.comparingInt(r -> Integer.parseInt(BackendServer.text(r, "DisplayOrder"))));
        return rows;
    }

    private static String colour(JsonObject p) {
        // The app marks prescription medicines by these red colour codes.
        return p.get("Prescription").getAsBoolean() ? "#ff0000" : "#00a651";
    }

    private static JsonObject named(String field, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(field, value);
        return o;
    }

    private static JsonObject image(BackendServer s, JsonObject row) {
        JsonObject o = new JsonObject();
        o.addProperty("id", BackendServer.text(row, "Id"));
        o.addProperty("picture_id", BackendServer.text(row, "Picture"));
        o.addProperty("position", "1");
        o.addProperty("src", media(s, BackendServer.text(row, "Picture")));
        return o;
    }

    private static String money(double amount) {
        return String.valueOf(Math.round(amount));
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---------------------------------------------------------------- sync and paging helpers

    private static long lastTicks;

    /** Now in .NET ticks (100 ns since 0001-01-01), the unit of the app's LastUpdatedTimeTicks marks; never repeats. */
    static synchronized long ticks() {
        lastTicks = Math.max(lastTicks + 1, System.currentTimeMillis() * 10000L + 621355968000000000L);
        return lastTicks;
    }

    /** A sync reply: the list under its name and a new mark under markName (callers disagree on its case). */
    static JsonObject syncReply(String listName, JsonElement list, String markName) {
        JsonObject response = new JsonObject();
        response.add(listName, list);
        response.addProperty(markName, ticks());
        return BackendServer.ok(response);
    }

    /** Marks a row as changed now. */
    static JsonObject touch(JsonObject row) {
        row.addProperty("UpdatedTicks", ticks());
        return row;
    }

    /** Whether a row changed after a sync mark (0: every row; a row without a mark counts as changed). */
    static boolean changed(JsonObject row, long mark) {
        String t = BackendServer.text(row, "UpdatedTicks");
        return mark <= 0 || t == null || Long.parseLong(t) > mark;
    }

    /** A row as replied: a copy without the server's own fields. */
    static JsonObject out(JsonObject row) {
        JsonObject o = row.deepCopy();
        o.remove("UpdatedTicks");
        o.remove("PasswordHash");
        return o;
    }

    /** One page of a list: page index from 0; size 0 or less means everything. */
    static <T> List<T> page(List<T> list, long index, long size) {
        if (size <= 0) {
            return list;
        }
        int from = (int) Math.min(list.size(), Math.max(0, index) * size);
        return new ArrayList<>(list.subList(from, (int) Math.min(list.size(), from + size)));
    }

    /** A UTC time as the app writes dates: "yyyy-MM-dd'T'HH:mm:ss". */
    static String utc(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    // ---------------------------------------------------------------- pictures

    /** The address this server serves a catalogue picture at; blank when the row has none. */
    static String media(BackendServer s, String picture) {
        return blank(picture) ? "" : picture.startsWith("http") ? picture : s.apiBase() + "pictures/" + picture + ".png";
    }

    /** A small square PNG in a colour taken from the picture's name, standing in for the catalogue's photos. */
    static byte[] png(String name) {
        int size = 48;
        int rgb = name.hashCode();
        byte r = (byte) (0x60 | (rgb >> 16) & 0x9f), g = (byte) (0x60 | (rgb >> 8) & 0x9f), b = (byte) (0x60 | rgb & 0x9f);
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0; // no filter
            for (int x = 0; x < size; x++) {
                boolean edge = x < 3 || y < 3 || x >= size - 3 || y >= size - 3;
                raw[i++] = edge ? (byte) 0xff : r;
                raw[i++] = edge ? (byte) 0xff : g;
                raw[i++] = edge ? (byte) 0xff : b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

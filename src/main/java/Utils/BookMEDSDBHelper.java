/*
 * Maps the app's entities to database rows and back. Each write builds ContentValues and stores
 * them in one of three ways: updateOrInsert (update by key, insert when nothing matched),
 * insertWithOnConflict or replace (a key clash swaps the row), or delete followed by insert. Each
 * read passes a RowReader lambda to rows or first, which query every column, read each row through
 * str and close the cursor in a finally block. A true isHomeScreen argument caps a list at
 * HOME_SCREEN_LIMIT rows. Challenges, rewards, promotions and order cards share the
 * homescreenactivities table and are told apart by ActivityType.
 */
package Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.RalriMex.model.ArticleEntityModel;
import com.RalriMex.model.CategoryEntity;
import com.RalriMex.model.CategoryHomeScreenEntity;
import com.RalriMex.model.ChatEntity;
import com.RalriMex.model.ChatMessageEntity;
import com.RalriMex.model.CouponCodeEntity;
import com.RalriMex.model.CouponEntity;
import com.RalriMex.model.CreateCalendarEvent;
import com.RalriMex.model.CreateHealthRecordEntity;
import com.RalriMex.model.GetGroupsEntity;
import com.RalriMex.model.HealthLocatorTypeModel;
import com.RalriMex.model.HealthRecordEntity;
import com.RalriMex.model.HealthRecordImageEntity;
import com.RalriMex.model.ManufacturersModel;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.PillReminderEntitiy;
import com.RalriMex.model.PillReminderSlot;
import com.RalriMex.model.ProductImageModel;
import com.RalriMex.model.SearchMedicineEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.ChallengeEntity;
import com.RalriMex.pedeometer.StepEntity;
import com.RalriMex.pedeometer.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes the local database whose tables BookMEDSDBHandler defines. Every method opens
 * the database itself, so a helper stays usable after close().
 *
 * The five product tables (cart, top sellers, suggested, newly added, wish list) share one layout;
 * a product row maps OrderItemEntity as: Id, Images (JSON in ProductImage), ActivityGuid,
 * Category (MedicineType), ShortDescription (ActivityDescription), Name (MedicineName),
 * ManufacturerName, ColorCode, PriceValue, Quantity (ProductQuantity), Discount, CategoryName,
 * UnitPrice, OldPrice (ProductOriginalCost), ManufacturerId, CategoryId and IsBackendPersistance
 * ("true"/"false" in IsActivityPersistanceRequired). The step counter keeps the steps counted
 * since boot in the row dated -1.
 */
public class BookMEDSDBHelper extends BookMEDSDBHandler {

    // Rows returned when a list is asked for a home-screen section (the boolean argument true).
    private static final int HOME_SCREEN_LIMIT = 10;
    /**
     * Real days are positive local-midnight times, and the day queries filter on date > 0. This
     * row is therefore left out of totals, day counts and unsynced checks.
     */
    private static final long CURRENT_STEPS_DATE = -1;

    /**
     * One Gson instance serves every JSON column: product images, article categories, record
     * images, order products, participants, ranks and coupons.
     */
    private final Gson gson = new Gson();

    public BookMEDSDBHelper(Context context) {
        super(context);
    }

    // ---------------------------------------------------------------- user

    /**
     * The user row, never null. IsUser tells whether a row exists; without one every field is null.
     */
    public UserKeyDetails getTokenFromDB() {
        // Orders by the table id with limit 1, so with several rows the lowest id wins.
        // addUpdateUserDetails picks the same row to update.
        return first(TABLE_USER_KEY_INFORMATION, null, null, KEY_USER_TABLE_ID, new UserKeyDetails(), c -> userFromCursor(c));
    }

    private UserKeyDetails userFromCursor(Cursor c) {
        UserKeyDetails details = new UserKeyDetails();
        // This is the only place IsUser becomes true; the blank entity returned when no row exists
        // keeps its default.
        details.IsUser = true;
        details.setUserid(str(c, KEY_USER_ID_TRIMMED));
        details.setPasswordSalt(str(c, KEY_PASSWORD_SALT));
        details.setNickname(str(c, KEY_NICK_NAME));
        details.setPhoneNumber(str(c, KEY_PHONE_NUMBER));
        details.setprofilePicture(str(c, KEY_USER_PROFILE_PICTURE));
        details.setDeviceid(str(c, KEY_DEVICE_ID));
        details.setDeviceuniqueid(str(c, KEY_DEVICE_UNIQUE_ID));
        details.setemailadress(str(c, KEY_EMAIL_ADDRESS));
        details.setGender(str(c, KEY_USER_GENDER));
        details.setDob(str(c, KEY_USER_DOB));
        details.setBmiheight(str(c, KEY_USER_BMI_HEIGHT));
        details.setBmiweight(str(c, KEY_USER_BMI_WEIGHT));
        details.setBloodGroup(str(c, KEY_USER_BLOOD_GROUP));
        details.setBloodPressure(str(c, KEY_USER_BLOOD_PRESSURE));
        details.setSystolic(str(c, KEY_USER_SYSTOLIC));
        details.setDyastolic(str(c, KEY_USER_DIASTOLIC));
        details.setCountry(str(c, KEY_USER_COUNTRY));
        details.setLandmark(str(c, KEY_USER_LANDMARK));
        details.setPinCode(str(c, KEY_USER_PINCODE));
        details.setprofileadress(str(c, KEY_PROFILE_ADDRESS));
        details.setprofilecity(str(c, KEY_PROFILE_CITY));
        details.setprofilestate(str(c, KEY_PROFILE_STATE));
        details.setSharedsecretkey(str(c, KEY_SHARED_SECRET));
        details.setHealthIssues(str(c, KEY_USER_HEALTHISSUS));
        return details;
    }

    /**
     * Partial update of the single user row: only the fields whose setter was called on details
     * are written, null included. Inserts the row when the table has none. Latitude and longitude
     * have no column and are not stored.
     */
    public void addUpdateUserDetails(UserKeyDetails details) {
        ContentValues values = new ContentValues();
        // Each call passes a field name to details.isSet together with the column and value. The
        // column is written only when isSet answers true for that name.
        putIfSet(values, details, "Userid", KEY_USER_ID_TRIMMED, details.getUserid());
        putIfSet(values, details, "PasswordSalt", KEY_PASSWORD_SALT, details.getPasswordSalt());
        putIfSet(values, details, "Nickname", KEY_NICK_NAME, details.getNickname());
        putIfSet(values, details, "PhoneNumber", KEY_PHONE_NUMBER, details.getPhoneNumber());
        putIfSet(values, details, "profilePicture", KEY_USER_PROFILE_PICTURE, details.getprofilePicture());
        putIfSet(values, details, "Deviceid", KEY_DEVICE_ID, details.getDeviceid());
        putIfSet(values, details, "Deviceuniqueid", KEY_DEVICE_UNIQUE_ID, details.getDeviceuniqueid());
        putIfSet(values, details, "emailadress", KEY_EMAIL_ADDRESS, details.getemailadress());
        putIfSet(values, details, "Gender", KEY_USER_GENDER, details.getGender());
        putIfSet(values, details, "Dob", KEY_USER_DOB, details.getDob());
        putIfSet(values, details, "Bmiheight", KEY_USER_BMI_HEIGHT, details.getBmiheight());
        putIfSet(values, details, "Bmiweight", KEY_USER_BMI_WEIGHT, details.getBmiweight());
        putIfSet(values, details, "BloodGroup", KEY_USER_BLOOD_GROUP, details.getBloodGroup());
        putIfSet(values, details, "BloodPressure", KEY_USER_BLOOD_PRESSURE, details.getBloodPressure());
        putIfSet(values, details, "Systolic", KEY_USER_SYSTOLIC, details.getSystolic());
        putIfSet(values, details, "Dyastolic", KEY_USER_DIASTOLIC, details.getDyastolic());
        putIfSet(values, details, "Country", KEY_USER_COUNTRY, details.getCountry());
        putIfSet(values, details, "Landmark", KEY_USER_LANDMARK, details.getLandmark());
        putIfSet(values, details, "PinCode", KEY_USER_PINCODE, details.getPinCode());
        putIfSet(values, details, "profileadress", KEY_PROFILE_ADDRESS, details.getprofileadress());
        putIfSet(values, details, "profilecity", KEY_PROFILE_CITY, details.getprofilecity());
        putIfSet(values, details, "profilestate", KEY_PROFILE_STATE, details.getprofilestate());
        putIfSet(values, details, "Sharedsecretkey", KEY_SHARED_SECRET, details.getSharedsecretkey());
        putIfSet(values, details, "HealthIssues", KEY_USER_HEALTHISSUS, details.getHealthIssues());
        // When nothing was set, the database is not touched at all and no empty row is inserted.
        if (values.size() == 0) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // Picks the lowest-id row, matching getTokenFromDB, so reads and writes agree on which row
        // is the user.
        Cursor c = db.query(TABLE_USER_KEY_INFORMATION, new String[]{KEY_USER_TABLE_ID}, null, null, null, null, KEY_USER_TABLE_ID, "1");
        try {
            if (c.moveToFirst()) {
                db.update(TABLE_USER_KEY_INFORMATION, values, KEY_USER_TABLE_ID + " = ?", new String[]{c.getString(0)});
            } else {
                // A first insert carries only the set columns; the others are NULL. Example: a
                // first call that sets only Userid and Deviceid creates a row holding just those
                // two values.
                db.insert(TABLE_USER_KEY_INFORMATION, null, values);
            }
        } finally {
            c.close();
        }
    }

    private static void putIfSet(ContentValues values, UserKeyDetails details, String field, String column, String value) {
        // A field set to null is still written, which clears that column.
        if (details.isSet(field)) {
            values.put(column, value);
        }
    }

    /**
     * Removes every saved address; callers then store the list the server returned.
     */
    public void removeAddressFromDb() {
        getWritableDatabase().delete(TABLE_NEW_ADDRESS, null, null);
    }

    // ---------------------------------------------------------------- products, cart, wish list

    /**
     * Stores a server cart item in the cart, replacing the row of the same product.
     */
    public void AdditemstoCart(OrderItemEntity product) {
        // The cart is keyed on the product Id: adding a product already in the cart rewrites its
        // row in place, quantity included.
        upsertProduct(TABLE_CART, product);
    }

    public void deleteCartItems() {
        getWritableDatabase().delete(TABLE_CART, null, null);
    }

    public boolean isProuctExistinCart(String productId) {
        return count(TABLE_CART, KEY_PRODUCT_ID + " = ?", new String[]{productId}) > 0;
    }

    /**
     * Removes the product from the cart and, when orderGuid is given, from that order's items.
     */
    public void deleteorderItemsFromLocaclStorage(Context context, String productId, String orderGuid) {
        SQLiteDatabase db = getWritableDatabase();
        // With a null orderGuid, only the cart row goes and the order's item rows stay.
        db.delete(TABLE_CART, KEY_PRODUCT_ID + " = ?", new String[]{productId});
        if (orderGuid != null) {
            db.delete(TABLE_ORDER_ITEMS, KEY_PRODUCT_ID + " = ? AND " + KEY_PARENT_ACTIVITY_ID + " = ?", new String[]{productId, orderGuid});
        }
    }

    public void AddUpdateTopSellerProducts(ArrayList<OrderItemEntity> products) {
        // Rows for products missing from the list are kept; this only updates and appends.
        upsertProducts(TABLE_TO_SELLER_PRODUCTS, products);
    }

    public ArrayList<OrderItemEntity> getTopSellingProducts(boolean isHomeScreen) {
        // Rows come back in rowid order. An updated product keeps its original place because its
        // row is rewritten in place.
        return getProducts(TABLE_TO_SELLER_PRODUCTS, null, null, isHomeScreen);
    }

    public void AddUpdateNewlyAddedProducts(ArrayList<OrderItemEntity> products) {
        upsertProducts(TABLE_NEWLY_PRODUCTS, products);
    }

    public void deleteNewlyAddedProducts() {
        getWritableDatabase().delete(TABLE_NEWLY_PRODUCTS, null, null);
    }

    public ArrayList<OrderItemEntity> getNewlyAddedProducts(boolean isHomeScreen) {
        return getProducts(TABLE_NEWLY_PRODUCTS, null, null, isHomeScreen);
    }

    public void AddUpdateSuggestedProducts(ArrayList<OrderItemEntity> products) {
        upsertProducts(TABLE_SUGGESTED_PRODUCTS, products);
    }

    public void deleteSuggestedProducts() {
        getWritableDatabase().delete(TABLE_SUGGESTED_PRODUCTS, null, null);
    }

    public ArrayList<OrderItemEntity> getSuggestedProducts(boolean isHomeScreen) {
        return getProducts(TABLE_SUGGESTED_PRODUCTS, null, null, isHomeScreen);
    }

    /**
     * Stores wish-list products. The server's wish-list item id is kept as the row's ActivityGuid,
     * which is what the wish-list screen sends back to delete the item and what RemoveWishlist
     * matches.
     */
    public void AddUpdateWishlistProducts(ArrayList<OrderItemEntity> products, String wishListItemId) {
        for (OrderItemEntity product : products) {
            // Every product in the call gets the same wishListItemId, and the passed entities are
            // changed as well. The upsert still matches on product Id, so a product already listed
            // takes the new ActivityGuid.
            product.ActivityGuid = wishListItemId;
            upsertProduct(TABLE_WISHLIST_PRODUCTS, product);
        }
    }

    public void RemoveWishlist(String wishListItemId) {
        // Removes every wish-list row carrying that ActivityGuid, which can be several products
        // stored in one call.
        getWritableDatabase().delete(TABLE_WISHLIST_PRODUCTS, KEY_ACTIVITY_ID + " = ?", new String[]{wishListItemId});
    }

    public ArrayList<OrderItemEntity> getWishlistProducts(boolean isHomeScreen) {
        return getProducts(TABLE_WISHLIST_PRODUCTS, null, null, isHomeScreen);
    }

    /**
     * Items of the orders stored in orderTable, newest first, each with ProductId and Product set.
     * Product is the stored OrderProduct JSON, or is built from the item's columns without it.
     */
    public ArrayList<OrderItemEntity> getOrderedProductIds(boolean isHomeScreen) {
        // The subquery keeps only items whose parent order still has a row in orderTable. rowid
        // DESC lists the latest stored items first, and the limit cuts home-screen lists to 10.
        return rows(TABLE_ORDER_ITEMS, KEY_PARENT_ACTIVITY_ID + " IN (SELECT " + KEY_ORDER_ID + " FROM " + TABLE_ORDERS + ")",
                null, "rowid DESC", homeScreenLimit(isHomeScreen), c -> orderedProductFromCursor(c));
    }

    private OrderItemEntity orderedProductFromCursor(Cursor c) {
        OrderItemEntity item = productFromCursor(c);
        item.ParentActivityGuid = str(c, KEY_PARENT_ACTIVITY_ID);
        item.ProductId = item.Id;
        String productJson = str(c, KEY_ORDER_PRODUCT);
        // The stored OrderProduct is used only when it looks like a JSON object (first non-blank
        // character '{'). A NULL or non-JSON value falls back to the item's own columns.
        if (productJson != null && productJson.trim().startsWith("{")) {
            item.Product = gson.fromJson(productJson, SearchMedicineEntity.class);
        } else {
            SearchMedicineEntity product = new SearchMedicineEntity();
            product.Id = item.Id;
            product.Name = item.Name;
            product.PriceValue = item.PriceValue;
            product.OldPrice = item.OldPrice;
            product.ShortDescription = item.ShortDescription;
            product.ManufacturerName = item.ManufacturerName;
            product.ColorCode = item.ColorCode;
            // Category here takes the item's CategoryName, not the MedicineType column that
            // productFromCursor puts in item.Category.
            product.Category = item.CategoryName;
            item.Product = product;
        }
        return item;
    }

    /**
     * Records a product the user looked at. An earlier entry for the same product is replaced,
     * so each product is listed once, at its latest position.
     */
    public void addUpdateRecentSearch(OrderItemEntity product) {
        SQLiteDatabase db = getWritableDatabase();
        // The earlier entry is matched by product Id when there is one, otherwise by name. With
        // both null, nothing is removed and a new entry is added.
        if (product.Id != null) {
            db.delete(TABLE_RECENT_SEARCH, KEY_RECENTSEARCH_PRODUCT_ID + " = ?", new String[]{product.Id});
        } else if (product.Name != null) {
            db.delete(TABLE_RECENT_SEARCH, KEY_RECENT_SEARCH + " = ?", new String[]{product.Name});
        }
        // Deleting and inserting, rather than updating, gives the product a fresh row. That fresh
        // row is what puts it first in the DESC order of the readers.
        ContentValues values = new ContentValues();
        values.put(KEY_RECENTSEARCH_PRODUCT_ID, product.Id);
        values.put(KEY_RECENT_SEARCH, product.Name);
        values.put(KEY_RECENTSEARCH_MEDTYPE, product.CategoryName);
        values.put(KEY_MEDTYPE, product.ParentCategory);
        values.put(KEY_RECENTSEARCH_MED_MANUFACTURE, product.ManufacturerName);
        values.put(KEY_RECENTSEARCH_MED_OLD_PRICE, product.OldPrice);
        // PriceValue goes into the discount-price column, and both readers load that column back
        // into PriceValue.
        values.put(KEY_RECENTSEARCH_MED_PRICE_DISCOUNT, product.PriceValue);
        // Description fills in when ShortDescription is null.
        values.put(KEY_RECENTSEARCH_MED_SHORT_DESCRIPTION, product.ShortDescription != null ? product.ShortDescription : product.Description);
        db.insert(TABLE_RECENT_SEARCH, null, values);
    }

    /**
     * Recent searches, latest first, as search rows.
     */
    public ArrayList<SearchMedicineEntity> getRecentSearchs(Context context) {
        return rows(TABLE_RECENT_SEARCH, null, null, KEY_RECENTSEARCH_ID + " DESC", null, c -> recentSearchFromCursor(c));
    }

    private SearchMedicineEntity recentSearchFromCursor(Cursor c) {
        SearchMedicineEntity entity = new SearchMedicineEntity();
        // Id doubles as ProductId so screens can use either. The category column lands in Category
        // here but in CategoryName in recentSearchItemFromCursor.
        entity.Id = str(c, KEY_RECENTSEARCH_PRODUCT_ID);
        entity.ProductId = entity.Id;
        entity.Name = str(c, KEY_RECENT_SEARCH);
        entity.Category = str(c, KEY_RECENTSEARCH_MEDTYPE);
        entity.ParentCategory = str(c, KEY_MEDTYPE);
        entity.ManufacturerName = str(c, KEY_RECENTSEARCH_MED_MANUFACTURE);
        entity.OldPrice = str(c, KEY_RECENTSEARCH_MED_OLD_PRICE);
        entity.PriceValue = str(c, KEY_RECENTSEARCH_MED_PRICE_DISCOUNT);
        entity.ShortDescription = str(c, KEY_RECENTSEARCH_MED_SHORT_DESCRIPTION);
        return entity;
    }

    /**
     * Recent searches, latest first, as product cards.
     */
    public ArrayList<OrderItemEntity> getRecentSearchOrderItemEntity(boolean isHomeScreen) {
        return rows(TABLE_RECENT_SEARCH, null, null, KEY_RECENTSEARCH_ID + " DESC", homeScreenLimit(isHomeScreen), c -> recentSearchItemFromCursor(c));
    }

    private OrderItemEntity recentSearchItemFromCursor(Cursor c) {
        OrderItemEntity item = new OrderItemEntity();
        item.Id = str(c, KEY_RECENTSEARCH_PRODUCT_ID);
        item.ProductId = item.Id;
        item.Name = str(c, KEY_RECENT_SEARCH);
        item.CategoryName = str(c, KEY_RECENTSEARCH_MEDTYPE);
        item.ParentCategory = str(c, KEY_MEDTYPE);
        item.ManufacturerName = str(c, KEY_RECENTSEARCH_MED_MANUFACTURE);
        item.OldPrice = str(c, KEY_RECENTSEARCH_MED_OLD_PRICE);
        item.PriceValue = str(c, KEY_RECENTSEARCH_MED_PRICE_DISCOUNT);
        item.ShortDescription = str(c, KEY_RECENTSEARCH_MED_SHORT_DESCRIPTION);
        return item;
    }

    private void upsertProducts(String table, ArrayList<OrderItemEntity> products) {
        for (OrderItemEntity product : products) {
            upsertProduct(table, product);
        }
    }

    // Updates the row of the same product Id in place, or appends one.
    private void upsertProduct(String table, OrderItemEntity product) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCT_ID, product.Id);
        // Images are stored as a JSON array; a null list is stored as NULL.
        values.put(KEY_PRODUCT_IMAGE, product.Images != null ? gson.toJson(product.Images) : null);
        values.put(KEY_ACTIVITY_ID, product.ActivityGuid);
        values.put(KEY_MEDTYPE, product.Category);
        values.put(KEY_ACTIVITY_DESCRIPTION, product.ShortDescription);
        values.put(KEY_MEDICINE_NAME, product.Name);
        values.put(KEY_MANUFACTURER_NAME, product.ManufacturerName);
        values.put(KEY_COLOR_CODE, product.ColorCode);
        values.put(KEY_PRODUCT_PRICE, product.PriceValue);
        values.put(KEY_PRODUCT_QUANTITY, product.Quantity);
        values.put(KEY_DISCOUNT, product.Discount);
        values.put(KEY_PRODUCT_CATEGORY_NAME, product.CategoryName);
        values.put(KEY_PRODUCT_UNIT_PRICE, product.UnitPrice);
        values.put(KEY_ORIGINAL_PRODUCT_COST, product.OldPrice);
        values.put(KEY_PRODUCT_MANUFACTURER_ID, product.ManufacturerId);
        values.put(KEY_PRODUCT_CATEGORY_ID, product.CategoryId);
        // String.valueOf gives "true" or "false", and productFromCursor reads it back with
        // equalsIgnoreCase.
        values.put(KEY_ACTIVITY_IS_BACKEND_PERSISTANCE_REQUIRED, String.valueOf(product.IsBackendPersistance));
        // A product with a null Id is always appended as a new row, because updateOrInsert cannot
        // match it.
        updateOrInsert(db, table, values, KEY_PRODUCT_ID, product.Id);
    }

    private ArrayList<OrderItemEntity> getProducts(String table, String selection, String[] args, boolean isHomeScreen) {
        return rows(table, selection, args, "rowid", homeScreenLimit(isHomeScreen), c -> productFromCursor(c));
    }

    // Reads a product row; also used for orderitemsTable, which has no ProductImage column.
    private OrderItemEntity productFromCursor(Cursor c) {
        OrderItemEntity item = new OrderItemEntity();
        item.Id = str(c, KEY_PRODUCT_ID);
        // getColumnIndex returns -1 for a missing column instead of throwing, so tables without
        // ProductImage can be read. A NULL image leaves Images as the entity sets it.
        int imageIndex = c.getColumnIndex(KEY_PRODUCT_IMAGE);
        if (imageIndex >= 0 && !c.isNull(imageIndex)) {
            // The TypeToken keeps the element type, so Gson builds ProductImageModel objects
            // rather than generic maps.
            Type type = new TypeToken<ArrayList<ProductImageModel>>() {
            }.getType();
            item.Images = gson.fromJson(c.getString(imageIndex), type);
        }
        item.ActivityGuid = str(c, KEY_ACTIVITY_ID);
        item.Category = str(c, KEY_MEDTYPE);
        item.ShortDescription = str(c, KEY_ACTIVITY_DESCRIPTION);
        item.Name = str(c, KEY_MEDICINE_NAME);
        item.ManufacturerName = str(c, KEY_MANUFACTURER_NAME);
        item.ColorCode = str(c, KEY_COLOR_CODE);
        item.PriceValue = str(c, KEY_PRODUCT_PRICE);
        item.Quantity = str(c, KEY_PRODUCT_QUANTITY);
        item.Discount = str(c, KEY_DISCOUNT);
        item.CategoryName = str(c, KEY_PRODUCT_CATEGORY_NAME);
        item.UnitPrice = str(c, KEY_PRODUCT_UNIT_PRICE);
        item.OldPrice = str(c, KEY_ORIGINAL_PRODUCT_COST);
        item.ManufacturerId = str(c, KEY_PRODUCT_MANUFACTURER_ID);
        item.CategoryId = str(c, KEY_PRODUCT_CATEGORY_ID);
        // Any other value, NULL included, reads as false.
        item.IsBackendPersistance = "true".equalsIgnoreCase(str(c, KEY_ACTIVITY_IS_BACKEND_PERSISTANCE_REQUIRED));
        return item;
    }

    // ---------------------------------------------------------------- orders

    /**
     * Records the order's status id (10 pending ... 70 complete, 80 cancelled) in orderTable.
     */
    public void addStatusToActivityDetailsDb(String orderId, int statusId) {
        ContentValues values = new ContentValues();
        // Stored as text. An orderId with no row changes nothing.
        values.put(KEY_ORDER_STATUS_ID, String.valueOf(statusId));
        getWritableDatabase().update(TABLE_ORDERS, values, KEY_ORDER_ID + " = ?", new String[]{orderId});
    }

    /**
     * Shows or hides the order's card on the home screen (DisplayOnHomeScreen of its
     * homescreenactivities row).
     */
    public void updateOrderActiveStatusDb(String orderId, boolean isActive) {
        ContentValues values = new ContentValues();
        // Written as 1 or 0 on the row whose ActivityGuid is the order id.
        values.put(KEY_DISPLAY_HOME_SCREEN, isActive ? 1 : 0);
        getWritableDatabase().update(TABLE_USER_HOME_SCREEN_ACTIVITIES, values, KEY_ACTIVITY_ID + " = ?", new String[]{orderId});
    }

    /**
     * Whether the stored order has a prescription; false for an order not stored.
     */
    public boolean getIsPrescriptive(String orderGuid) {
        Cursor c = getReadableDatabase().query(TABLE_ORDERS, new String[]{KEY_HAS_PRESCRIPTION}, KEY_ORDER_ID + " = ?",
                new String[]{orderGuid}, null, null, null);
        try {
            // False when no row matches or the flag holds anything other than 1.
            return c.moveToFirst() && c.getInt(0) == 1;
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- home screen data

    public void AddUpdateDiscountCoupons(ArrayList<CouponCodeEntity> discounts) {
        SQLiteDatabase db = getWritableDatabase();
        // Called on every write so the PictureUrl column exists before values that include it are
        // inserted.
        addDiscountPictureColumn(db);
        for (CouponCodeEntity discount : discounts) {
            ContentValues values = new ContentValues();
            values.put(KEY_HOME_DISCOUNT_ID, discount.Id);
            values.put(KEY_HOME_DISCOUNT_AMOUNT, discount.DiscountAmount);
            values.put(KEY_HOME_DISCOUNT_COUPON_CODE, discount.CouponCode);
            values.put(KEY_HOME_DISCOUNT_CREATED_DATE, discount.CreatedOnUtc);
            values.put(KEY_HOME_DISCOUNT_DESCRIPTION, discount.Description);
            values.put(KEY_HOME_DISCOUNT_END_DATE, discount.EndDateUtc);
            values.put(KEY_HOME_DISCOUNT_NAME, discount.Name);
            values.put(KEY_HOME_DISCOUNT_PERCENTAGE, discount.DiscountPercentage);
            values.put(KEY_HOME_DISCOUNT_START_DATE, discount.StartDateUtc);
            // Stored as text and read back with getInt in discountFromCursor.
            values.put(KEY_HOME_DISCOUNT_TYPE_ID, String.valueOf(discount.DiscountTypeId));
            values.put(KEY_HOME_MAX_DISCOUNT_AMOUNT, discount.MaximumDiscountAmount);
            values.put(KEY_DISCOUNT_PICTURE_URL, discount.PictureUrl);
            // Matched on the discount Id. Discounts no longer offered are not removed here.
            updateOrInsert(db, TABLE_DISCOUNTS, values, KEY_HOME_DISCOUNT_ID, discount.Id);
        }
    }

    public ArrayList<CouponCodeEntity> getCouponDiscounts(boolean isHomeScreen) {
        return rows(TABLE_DISCOUNTS, null, null, "rowid", homeScreenLimit(isHomeScreen), c -> discountFromCursor(c));
    }

    private CouponCodeEntity discountFromCursor(Cursor c) {
        CouponCodeEntity discount = new CouponCodeEntity();
        discount.Id = str(c, KEY_HOME_DISCOUNT_ID);
        discount.DiscountAmount = str(c, KEY_HOME_DISCOUNT_AMOUNT);
        discount.CouponCode = str(c, KEY_HOME_DISCOUNT_COUPON_CODE);
        discount.CreatedOnUtc = str(c, KEY_HOME_DISCOUNT_CREATED_DATE);
        discount.Description = str(c, KEY_HOME_DISCOUNT_DESCRIPTION);
        discount.EndDateUtc = str(c, KEY_HOME_DISCOUNT_END_DATE);
        discount.Name = str(c, KEY_HOME_DISCOUNT_NAME);
        discount.DiscountPercentage = str(c, KEY_HOME_DISCOUNT_PERCENTAGE);
        discount.StartDateUtc = str(c, KEY_HOME_DISCOUNT_START_DATE);
        discount.DiscountTypeId = c.getInt(c.getColumnIndexOrThrow(KEY_HOME_DISCOUNT_TYPE_ID));
        discount.MaximumDiscountAmount = str(c, KEY_HOME_MAX_DISCOUNT_AMOUNT);
        // The column exists only after the first AddUpdateDiscountCoupons call. Until then
        // getColumnIndex gives -1 and PictureUrl is null.
        int picture = c.getColumnIndex(KEY_DISCOUNT_PICTURE_URL);
        discount.PictureUrl = picture >= 0 ? c.getString(picture) : null;
        return discount;
    }

    // TableDiscounts has no column for the offer's banner, which the offer lists show; it is added on first use.
    private static final String KEY_DISCOUNT_PICTURE_URL = "PictureUrl";

    private void addDiscountPictureColumn(SQLiteDatabase db) {
        // LIMIT 0 returns no rows, but the cursor still reports the table's column names. That is
        // enough to test for the column without reading data.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_DISCOUNTS + " LIMIT 0", null);
        boolean missing = c.getColumnIndex(KEY_DISCOUNT_PICTURE_URL) < 0;
        c.close();
        if (missing) {
            // Added as a nullable TEXT column; rows already stored get NULL. Once added, the check
            // finds it and skips this step.
            db.execSQL("ALTER TABLE " + TABLE_DISCOUNTS + " ADD COLUMN " + KEY_DISCOUNT_PICTURE_URL + " TEXT");
        }
    }

    public void addUpdateHomeManufacturersToDb(ArrayList<ManufacturersModel> manufacturers) {
        SQLiteDatabase db = getWritableDatabase();
        for (ManufacturersModel manufacturer : manufacturers) {
            ContentValues values = new ContentValues();
            values.put(KEY_HOME_MANUFACTURER_ID, manufacturer.Id);
            // A manufacturer without an image stores NULL.
            values.put(KEY_HOME_MANUFACTURER_IMAGE, manufacturer.Image != null ? manufacturer.Image.src : null);
            values.put(KEY_HOME_MANUFACTURER_NAME, manufacturer.Name);
            values.put(KEY_HOME_MANUFACTURER_DISPLAY_ORDER, manufacturer.DisplayOrder);
            updateOrInsert(db, TABLE_MANUFACTURERS, values, KEY_HOME_MANUFACTURER_ID, manufacturer.Id);
        }
    }

    /**
     * Stored manufacturers in display order.
     */
    public ArrayList<ManufacturersModel> getManufacturesHomeScreen(boolean isHomeScreen) {
        // Casting makes display order numeric. Stored as text, "10" would sort before "2"; as
        // integers, 2 comes before 10.
        return rows(TABLE_MANUFACTURERS, null, null, "CAST(" + KEY_HOME_MANUFACTURER_DISPLAY_ORDER + " AS INTEGER)",
                homeScreenLimit(isHomeScreen), c -> manufacturerFromCursor(c));
    }

    private ManufacturersModel manufacturerFromCursor(Cursor c) {
        ManufacturersModel manufacturer = new ManufacturersModel();
        manufacturer.Id = str(c, KEY_HOME_MANUFACTURER_ID);
        manufacturer.Name = str(c, KEY_HOME_MANUFACTURER_NAME);
        manufacturer.DisplayOrder = str(c, KEY_HOME_MANUFACTURER_DISPLAY_ORDER);
        // Image is always a non-null object, even when its src is NULL.
        manufacturer.Image = new ProductImageModel();
        manufacturer.Image.src = str(c, KEY_HOME_MANUFACTURER_IMAGE);
        return manufacturer;
    }

    public String getManufactureName(String manufacturerId) {
        // Null when no stored manufacturer has that id.
        return single(TABLE_MANUFACTURERS, KEY_HOME_MANUFACTURER_NAME, KEY_HOME_MANUFACTURER_ID + " = ?", new String[]{manufacturerId});
    }

    /**
     * Stores categories (keyed by Id) under the given type.
     */
    public void addUpdateCategoriesHomeToDb(ArrayList<CategoryHomeScreenEntity> categories, String type) {
        for (CategoryHomeScreenEntity category : categories) {
            // The type is stored but none of the category readers filter on it.
            replaceCategory(TABLE_HOME_CATEGORIES, category.Id, category, type);
        }
    }

    /**
     * Stores health issues (keyed by HealthIssueId) under the given type.
     */
    public void addUpdateHealthissuesHomeToDb(ArrayList<CategoryHomeScreenEntity> healthIssues, String type) {
        for (CategoryHomeScreenEntity healthIssue : healthIssues) {
            // HealthIssueId is preferred as the key; Id is used only when HealthIssueId is null.
            replaceCategory(TABLE_HOME_HEALTH_ISSUES, healthIssue.HealthIssueId != null ? healthIssue.HealthIssueId : healthIssue.Id, healthIssue, type);
        }
    }

    /**
     * Top-level categories (no parent) in display order.
     */
    public ArrayList<CategoryHomeScreenEntity> getHomeTopCategories(boolean isHomeScreen) {
        // A parent of NULL, '' or '0' counts as none. getAvailableSubCategories selects exactly
        // the other values, so every non-deleted category lands in one list or the other.
        return getCategories(TABLE_HOME_CATEGORIES, "(" + KEY_CATEGORY_HOME_PARENTID + " IS NULL OR " + KEY_CATEGORY_HOME_PARENTID
                + " = '' OR " + KEY_CATEGORY_HOME_PARENTID + " = '0')", null, isHomeScreen);
    }

    /**
     * Categories that have a parent, in display order.
     */
    public ArrayList<CategoryHomeScreenEntity> getAvailableSubCategories(boolean isHomeScreen) {
        return getCategories(TABLE_HOME_CATEGORIES, KEY_CATEGORY_HOME_PARENTID + " IS NOT NULL AND " + KEY_CATEGORY_HOME_PARENTID
                + " != '' AND " + KEY_CATEGORY_HOME_PARENTID + " != '0'", null, isHomeScreen);
    }

    /**
     * The sub categories of one category.
     */
    public ArrayList<CategoryHomeScreenEntity> getCategoriesById(String parentCategoryId) {
        // No home-screen limit here; the children come in display order.
        return getCategories(TABLE_HOME_CATEGORIES, KEY_CATEGORY_HOME_PARENTID + " = ?", new String[]{parentCategoryId}, false);
    }

    /**
     * Health issues of the given type in display order; Id and HealthIssueId both hold the id.
     */
    public ArrayList<CategoryHomeScreenEntity> getHomeTopHealthIssues(boolean isHomeScreen, String type) {
        // The type must match exactly. Health issues stored under another type are left out.
        return getCategories(TABLE_HOME_HEALTH_ISSUES, KEY_CATEGORY_HOME_TYPE + " = ?", new String[]{type}, isHomeScreen);
    }

    public String getHealthIssueName(String healthIssueId) {
        // Null when the id is not stored.
        return single(TABLE_HOME_HEALTH_ISSUES, KEY_CATEGORY_HOME_NAME, KEY_CATEGORY_HOME_ID + " = ?", new String[]{healthIssueId});
    }

    /**
     * A stored health issue as an article tag, or null when it is not stored.
     */
    public CategoryEntity getHealthIssuesNew(String healthIssueId) {
        return first(TABLE_HOME_HEALTH_ISSUES, KEY_CATEGORY_HOME_ID + " = ?", new String[]{healthIssueId}, null, null, c -> healthIssueTagFromCursor(c));
    }

    private CategoryEntity healthIssueTagFromCursor(Cursor c) {
        CategoryEntity category = new CategoryEntity();
        category.id = str(c, KEY_CATEGORY_HOME_ID);
        category.name = str(c, KEY_CATEGORY_HOME_NAME);
        category.image = str(c, KEY_CATEGORY_HOME_IMAGE);
        category.parentCategoryId = str(c, KEY_CATEGORY_HOME_PARENTID);
        category.createdDate = str(c, KEY_CATEGORY_HOME_CREATED_DATE);
        // isActive is the inverse of the Deleted flag; the Published flag is not read.
        category.isActive = c.getInt(c.getColumnIndexOrThrow(KEY_CATEGORY_HOME_ISDELETED)) == 0;
        return category;
    }

    private void replaceCategory(String table, String id, CategoryHomeScreenEntity category, String type) {
        ContentValues values = new ContentValues();
        // The row is replaced wholesale on a key clash, so a field that is null on the entity
        // clears its column.
        values.put(KEY_CATEGORY_HOME_ID, id);
        values.put(KEY_CATEGORY_HOME_DESCRIPTION, category.Description);
        values.put(KEY_CATEGORY_HOME_NAME, category.Name);
        values.put(KEY_CATEGORY_HOME_DISPLAYORDER, category.DisplayOrder);
        values.put(KEY_CATEGORY_HOME_IMAGE, category.ImageUrl);
        values.put(KEY_CATEGORY_HOME_ISDELETED, category.Deleted ? 1 : 0);
        values.put(KEY_CATEGORY_HOME_ISPUBLISHED, category.Published ? 1 : 0);
        values.put(KEY_CATEGORY_HOME_TYPE, type);
        values.put(KEY_CATEGORY_HOME_PARENTID, category.ParentCategoryId);
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // Rows flagged deleted are left out.
    private ArrayList<CategoryHomeScreenEntity> getCategories(String table, String selection, String[] args, boolean isHomeScreen) {
        // The top-level selection is wrapped in parentheses because it contains OR. Without them,
        // "Deleted = 0 AND a OR b OR c" would let deleted rows with '' or '0' parents through.
        return rows(table, KEY_CATEGORY_HOME_ISDELETED + " = 0 AND " + selection, args, "CAST(" + KEY_CATEGORY_HOME_DISPLAYORDER + " AS INTEGER)",
                homeScreenLimit(isHomeScreen), c -> categoryFromCursor(c));
    }

    private CategoryHomeScreenEntity categoryFromCursor(Cursor c) {
        CategoryHomeScreenEntity category = new CategoryHomeScreenEntity();
        category.Id = str(c, KEY_CATEGORY_HOME_ID);
        // Health-issue screens read HealthIssueId and category screens read Id; both receive the
        // same value.
        category.HealthIssueId = category.Id;
        category.Name = str(c, KEY_CATEGORY_HOME_NAME);
        category.Description = str(c, KEY_CATEGORY_HOME_DESCRIPTION);
        category.DisplayOrder = str(c, KEY_CATEGORY_HOME_DISPLAYORDER);
        category.ImageUrl = str(c, KEY_CATEGORY_HOME_IMAGE);
        category.Deleted = c.getInt(c.getColumnIndexOrThrow(KEY_CATEGORY_HOME_ISDELETED)) == 1;
        category.Published = c.getInt(c.getColumnIndexOrThrow(KEY_CATEGORY_HOME_ISPUBLISHED)) == 1;
        category.CategoryType = str(c, KEY_CATEGORY_HOME_TYPE);
        category.ParentCategoryId = str(c, KEY_CATEGORY_HOME_PARENTID);
        return category;
    }

    /**
     * Removes a promotion card from the home screen.
     */
    public void deletePromotionFromdb(String activityGuid) {
        // Only a PromotionActivity row with that guid is removed; other activity types sharing the
        // guid stay.
        getWritableDatabase().delete(TABLE_USER_HOME_SCREEN_ACTIVITIES, KEY_ACTIVITY_ID + " = ? AND " + KEY_ACTIVITY_TYPE + " = ?",
                new String[]{activityGuid, "PromotionActivity"});
    }

    // ---------------------------------------------------------------- articles

    public void addUpdateArticlesToDb(ArticleEntityModel article) {
        ContentValues values = new ContentValues();
        values.put(KEY_ARTICLE_ID, article.Id);
        values.put(KEY_ARTICLE_TITLE, article.Title);
        values.put(KEY_ARTICLE_DESCRIPTION, article.Description);
        values.put(KEY_ARTICLE_BOOKMARKED, article.HasBookmarkedIt ? 1 : 0);
        values.put(KEY_ARTICLE_LIKED, article.HasLikedIt ? 1 : 0);
        values.put(KEY_ARTICLE_COMMENTS_COUNT, article.CommentsCount);
        values.put(KEY_ARTICLE_LIKES_COUNT, article.LikesCount);
        values.put(KEY_ARTICLE_IMAGE, article.Image);
        // CategoryIds is stored as a JSON array, [] when null, so articleFromCursor always has
        // JSON to parse.
        values.put(KEY_ARTICLE_CATEGORIES, gson.toJson(article.CategoryIds != null ? article.CategoryIds : new ArrayList<String>()));
        values.put(KEY_ARTICLE_CREATED_DATE, article.CreatedOnUtc);
        // An article already stored is replaced on a key clash with its fresh like, bookmark and
        // count values.
        getWritableDatabase().insertWithOnConflict(TABLE_ARTICLES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stored articles, newest first. filter: "all", "today" and "week" (created today or in the
     * six days before, local time), or "bookmark".
     */
    public ArrayList<ArticleEntityModel> getArticles(String filter) {
        ArrayList<ArticleEntityModel> list = new ArrayList<>();
        // Only the bookmark filter runs in SQL. The date filters run below in Java because
        // CreatedOnUtc is text. Any unrecognised filter behaves like "all".
        String selection = "bookmark".equalsIgnoreCase(filter) ? KEY_ARTICLE_BOOKMARKED + " = 1" : null;
        // Long.MIN_VALUE marks "no date limit"; the loop below checks for it.
        long from = Long.MIN_VALUE;
        if ("today".equalsIgnoreCase(filter)) {
            from = Util.getToday();
        } else if ("week".equalsIgnoreCase(filter)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Util.getToday());
            // Going back six days from today's midnight covers seven days in all, today included.
            // Calendar.add keeps the wall-clock midnight across daylight-saving changes.
            calendar.add(Calendar.DAY_OF_MONTH, -6);
            from = calendar.getTimeInMillis();
        }
        for (ArticleEntityModel article : rows(TABLE_ARTICLES, selection, null, KEY_ARTICLE_CREATED_DATE + " DESC", null, c -> articleFromCursor(c))) {
            // Unreadable dates become 0, so such articles drop out of "today" and "week" but
            // remain in "all" and "bookmark".
            if (from == Long.MIN_VALUE || utcToMillis(article.CreatedOnUtc) >= from) {
                list.add(article);
            }
        }
        return list;
    }

    /**
     * The stored article, or null when it is not stored. Comments are not stored.
     */
    public ArticleEntityModel getArticleDetails(String articleId) {
        return first(TABLE_ARTICLES, KEY_ARTICLE_ID + " = ?", new String[]{articleId}, null, null, c -> articleFromCursor(c));
    }

    public boolean isArticleBookmarked(String articleId) {
        // False both for an article that is not stored and for one stored without the flag.
        return count(TABLE_ARTICLES, KEY_ARTICLE_ID + " = ? AND " + KEY_ARTICLE_BOOKMARKED + " = 1", new String[]{articleId}) > 0;
    }

    public boolean isArticleLiked(String articleId) {
        return count(TABLE_ARTICLES, KEY_ARTICLE_ID + " = ? AND " + KEY_ARTICLE_LIKED + " = 1", new String[]{articleId}) > 0;
    }

    private ArticleEntityModel articleFromCursor(Cursor c) {
        ArticleEntityModel article = new ArticleEntityModel();
        article.Id = str(c, KEY_ARTICLE_ID);
        article.Title = str(c, KEY_ARTICLE_TITLE);
        article.Description = str(c, KEY_ARTICLE_DESCRIPTION);
        article.HasBookmarkedIt = c.getInt(c.getColumnIndexOrThrow(KEY_ARTICLE_BOOKMARKED)) == 1;
        article.HasLikedIt = c.getInt(c.getColumnIndexOrThrow(KEY_ARTICLE_LIKED)) == 1;
        article.CommentsCount = str(c, KEY_ARTICLE_COMMENTS_COUNT);
        article.LikesCount = str(c, KEY_ARTICLE_LIKES_COUNT);
        article.Image = str(c, KEY_ARTICLE_IMAGE);
        String categories = str(c, KEY_ARTICLE_CATEGORIES);
        // CategoryIds is never null after a read; a NULL column gives an empty list.
        article.CategoryIds = categories != null
                ? gson.<ArrayList<String>>fromJson(categories, new TypeToken<ArrayList<String>>() {
                }.getType())
                : new ArrayList<String>();
        article.CreatedOnUtc = str(c, KEY_ARTICLE_CREATED_DATE);
        return article;
    }

    // A UTC "yyyy-MM-ddTHH:mm:ss..." time in milliseconds; 0 when it cannot be read.
    private static long utcToMillis(String utc) {
        // The 19 characters cover "yyyy-MM-ddTHH:mm:ss". Anything after them, such as fractional
        // seconds or a "Z", is cut off, and the time is always read as UTC.
        if (utc == null || utc.length() < 19) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(utc.substring(0, 19)).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- health records and locators

    /**
     * Upserts records by Id into the records table.
     */
    public void addUpdateNewHealthRecordsToDb(ArrayList<HealthRecordEntity> records) {
        SQLiteDatabase db = getWritableDatabase();
        for (HealthRecordEntity record : records) {
            ContentValues values = new ContentValues();
            values.put(KEY_NEW_HEALTH_RECORD_ID, record.Id);
            values.put(KEY_NEW_HEALTH_RECORD_TITLE, record.Title);
            values.put(KEY_NEW_HEALTH_RECORD_DESCRIPTION, record.Description);
            values.put(KEY_NEW_HEALTH_RECORD_CREATED_ON, record.CreatedOn);
            values.put(KEY_NEW_HEALTH_RECORD_TYPE, record.HealthRecordType);
            values.put(KEY_NEW_HEALTH_RECORD_DOCTOR, record.HealthRecordDoctor);
            values.put(KEY_NEW_HEALTH_RECORD_PATIENT, record.HealthRecordPatient);
            // Images are stored as a JSON array, [] when null.
            values.put(KEY_NEW_HEALTH_RECORD_IMAGES, gson.toJson(record.HealthRecordImages != null
                    ? record.HealthRecordImages : new ArrayList<HealthRecordImageEntity>()));
            // A record whose Id clashes with a stored one replaces it entirely.
            db.insertWithOnConflict(TABLE_HEALTH_RECORD_NEW, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * The record with the given id, or all records, newest first, when the id is "".
     */
    public ArrayList<HealthRecordEntity> getHealthRecordsNew(String recordId) {
        // null and "" both select every record.
        boolean all = recordId == null || recordId.equals("");
        return rows(TABLE_HEALTH_RECORD_NEW, all ? null : KEY_NEW_HEALTH_RECORD_ID + " = ?", all ? null : new String[]{recordId},
                KEY_NEW_HEALTH_RECORD_CREATED_ON + " DESC", null, c -> healthRecordFromCursor(c));
    }

    private HealthRecordEntity healthRecordFromCursor(Cursor c) {
        Type imagesType = new TypeToken<ArrayList<HealthRecordImageEntity>>() {
        }.getType();
        HealthRecordEntity record = new HealthRecordEntity();
        record.Id = str(c, KEY_NEW_HEALTH_RECORD_ID);
        record.Title = str(c, KEY_NEW_HEALTH_RECORD_TITLE);
        record.Description = str(c, KEY_NEW_HEALTH_RECORD_DESCRIPTION);
        record.CreatedOn = str(c, KEY_NEW_HEALTH_RECORD_CREATED_ON);
        record.HealthRecordType = str(c, KEY_NEW_HEALTH_RECORD_TYPE);
        record.HealthRecordDoctor = str(c, KEY_NEW_HEALTH_RECORD_DOCTOR);
        record.HealthRecordPatient = str(c, KEY_NEW_HEALTH_RECORD_PATIENT);
        String images = str(c, KEY_NEW_HEALTH_RECORD_IMAGES);
        record.HealthRecordImages = images != null ? gson.<ArrayList<HealthRecordImageEntity>>fromJson(images, imagesType) : null;
        // HealthRecordImages is never null after a read, even when the column is NULL or parses to
        // null.
        if (record.HealthRecordImages == null) {
            record.HealthRecordImages = new ArrayList<>();
        }
        return record;
    }

    public void deleteHealthRecord(String recordId) {
        getWritableDatabase().delete(TABLE_HEALTH_RECORD_NEW, KEY_NEW_HEALTH_RECORD_ID + " = ?", new String[]{recordId});
    }

    /**
     * Stores a record of the older health-record screens in the healthrecord table. Its id column
     * is an integer key: a record with an id replaces the stored one, and one without an id gets
     * the next number.
     */
    public void addHealthRecord(CreateHealthRecordEntity record) {
        ContentValues values = new ContentValues();
        if (record.HealthRecordId != null) {
            values.put(KEY_HEALTHRECORD_ID, record.HealthRecordId);
        }
        values.put(KEY_TITLE, record.Title);
        values.put(KEY_DESCRIPTION, record.Description);
        values.put(KEY_HEALTHRECORD_TYPE, record.HealthRecordType);
        values.put(KEY_HEALTHRECORD_DOCTOR, record.HealthRecordDoctor);
        values.put(KEY_HEALTHRECORD_PATIENT, record.HealthRecordPatient);
        values.put(KEY_USERID, record.UserId);
        values.put(KEY_HEALTHRECORD_TIME, record.HealthRecordTime);
        values.put(KEY_PICTUREID, record.PictureId);
        // replace runs as INSERT OR REPLACE, so every column of a replaced record is rewritten
        // from this entity.
        getWritableDatabase().replace(TABLE_HEALTH_RECORD, null, values);
    }

    public ArrayList<HealthLocatorTypeModel> getHealthLocatorTypes() {
        // Types come back in the order they were stored.
        return rows(TABLE_HEALTH_LOCATOR_TYPES, null, null, "rowid", null, c -> locatorTypeFromCursor(c));
    }

    private HealthLocatorTypeModel locatorTypeFromCursor(Cursor c) {
        HealthLocatorTypeModel type = new HealthLocatorTypeModel();
        type.Id = str(c, KEY_HEALTH_LOCATOR_ID);
        type.Name = str(c, KEY_HEALTH_LOCATOR_NAME);
        type.IconImage = str(c, KEY_HEALTH_LOCATOR_IMAGE);
        return type;
    }

    // ---------------------------------------------------------------- pill reminders

    public void addUpdatePillRemindersToDb(ArrayList<PillReminderEntitiy> reminders) {
        SQLiteDatabase db = getWritableDatabase();
        for (PillReminderEntitiy reminder : reminders) {
            ContentValues values = new ContentValues();
            values.put(KEY_PILL_REMINDER_ID, reminder.Id);
            values.put(KEY_PILL_NAME, reminder.PillName);
            values.put(KEY_PILL_TYPE, reminder.PillType);
            values.put(KEY_PILL_SHAPE_TYPE, reminder.ShapeType);
            values.put(KEY_PILL_COLOR_CODE, reminder.ColorCode);
            values.put(KEY_PILL_DOSAGE, reminder.Dosage);
            values.put(KEY_PILL_DOSAGE_TIMES, reminder.DoseTimes);
            values.put(KEY_PILL_IMAGE, reminder.Image);
            values.put(KEY_PILL_CREATED_DATE, reminder.CreatedOnUtc);
            values.put(KEY_PILL_RECURRING_VALUE, reminder.RecurringValue);
            // Booleans are stored as 1 or 0 and read back by comparing with 1.
            values.put(KEY_PILL_IS_MODULAR_VIEW, reminder.IsModulerView ? 1 : 0);
            values.put(KEY_PILL_IS_RECURRING, reminder.IsRecurring ? 1 : 0);
            values.put(KEY_PILL_IS_SELECT_ALL, reminder.IsSelectAll ? 1 : 0);
            values.put(KEY_PILL_ALARM, reminder.alaram);
            values.put(KEY_PILL_OPTION1, reminder.Generic);
            values.put(KEY_PILL_OPTION2, reminder.Brand);
            values.put(KEY_PILL_OPTION3, reminder.CustomerId);
            // A reminder whose key clashes is replaced whole. Its slots live in another table and
            // are untouched.
            db.insertWithOnConflict(TABLE_PILL_REMINDER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Upserts slots by Id. isSync marks them as agreeing with the server (true) or as changed
     * locally and not yet sent (false).
     */
    public void addUpdatePillReminderSlotsToDb(ArrayList<PillReminderSlot> slots, boolean isSync) {
        SQLiteDatabase db = getWritableDatabase();
        for (PillReminderSlot slot : slots) {
            ContentValues values = new ContentValues();
            values.put(KEY_PILL_REMINDER_SLOT_ID, slot.Id);
            values.put(KEY_PILL_REMINDER_SLOT_DAY, slot.Day);
            values.put(KEY_PILL_REMINDER_SLOT_TIME, slot.Time);
            values.put(KEY_PILL_REMINDER_SLOT_PARENT_ID, slot.PillReminderId);
            // The flag comes from the isSync argument, not from the slot, so one call marks every
            // slot alike.
            values.put(KEY_PILL_REMINDER_SLOT_IS_SYNC, isSync ? 1 : 0);
            values.put(KEY_PILL_REMINDER_SLOT_IS_SKIPPED, slot.IsSkipped ? 1 : 0);
            values.put(KEY_PILL_REMINDER_SLOT_IS_TAKEN, slot.IsTaken ? 1 : 0);
            values.put(KEY_PILL_REMINDER_SLOT_OPTION1, slot.CustomerId);
            db.insertWithOnConflict(TABLE_PILL_REMINDER_SLOTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * The reminder with the given id, or all reminders, newest first, when the id is "".
     */
    public ArrayList<PillReminderEntitiy> getPillReminders(String reminderId) {
        boolean all = reminderId == null || reminderId.equals("");
        // Ordered by the creation text, descending.
        return rows(TABLE_PILL_REMINDER, all ? null : KEY_PILL_REMINDER_ID + " = ?", all ? null : new String[]{reminderId},
                KEY_PILL_CREATED_DATE + " DESC", null, c -> reminderFromCursor(c));
    }

    /**
     * The reminder a slot belongs to (its name, type, dose and image), or null when not stored.
     */
    public PillReminderEntitiy getNextPillMedicineName(String reminderId) {
        // A null or "" id selects every reminder, so the newest stored one is returned rather than
        // null.
        ArrayList<PillReminderEntitiy> reminders = getPillReminders(reminderId);
        return reminders.size() > 0 ? reminders.get(0) : null;
    }

    public PillReminderSlot getPillReminderSlotsById(String slotId) {
        ArrayList<PillReminderSlot> slots = getSlots(KEY_PILL_REMINDER_SLOT_ID + " = ?", new String[]{slotId});
        return slots.size() > 0 ? slots.get(0) : null;
    }

    public ArrayList<PillReminderSlot> getPillReminderSlotsByParentId(String reminderId) {
        // Slots come back in day order via getSlots.
        return getSlots(KEY_PILL_REMINDER_SLOT_PARENT_ID + " = ?", new String[]{reminderId});
    }

    /**
     * The reminder's slots whose day and time are still to come.
     */
    public ArrayList<PillReminderSlot> getPillReminderFutureSlots(String reminderId) {
        ArrayList<PillReminderSlot> future = new ArrayList<>();
        Date now = new Date();
        // Day supplies the date and Time supplies the clock time. For fields parsed twice, the
        // later hh:mm aa overrides the earlier HH:mm, while the seconds come from Day. Example: a
        // Day ending "T00:00:00" with Time "08:30 PM" gives 20:30:00 that day, read in the
        // device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss hh:mm aa", Locale.ENGLISH);
        for (PillReminderSlot slot : getPillReminderSlotsByParentId(reminderId)) {
            try {
                // Only slots strictly after now count. A slot that fails to parse is logged and
                // left out.
                if (format.parse(slot.Day + " " + slot.Time).after(now)) {
                    future.add(slot);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return future;
    }

    public void deletePillReminder(String reminderId) {
        // Only the reminder row is removed; its slots go through deletePillReminderSlot or
        // deletePillReminderFutureSlot.
        getWritableDatabase().delete(TABLE_PILL_REMINDER, KEY_PILL_REMINDER_ID + " = ?", new String[]{reminderId});
    }

    /**
     * Deletes every slot of the reminder.
     */
    public void deletePillReminderSlot(String reminderId) {
        getWritableDatabase().delete(TABLE_PILL_REMINDER_SLOTS, KEY_PILL_REMINDER_SLOT_PARENT_ID + " = ?", new String[]{reminderId});
    }

    /**
     * Deletes the reminder's slots that are still to come; past slots keep their taken/skipped
     * history.
     */
    public void deletePillReminderFutureSlot(String reminderId) {
        SQLiteDatabase db = getWritableDatabase();
        // The future slots are found first through getPillReminderFutureSlots and then deleted one
        // by one by slot Id.
        for (PillReminderSlot slot : getPillReminderFutureSlots(reminderId)) {
            db.delete(TABLE_PILL_REMINDER_SLOTS, KEY_PILL_REMINDER_SLOT_ID + " = ?", new String[]{slot.Id});
        }
    }

    /**
     * Stores a report alarm and returns its row id, which callers use as the alarm's request code.
     */
    public int addAlarmReminderToDB(String medicineName, String startDate, long reminderTimeInMillis, int counter, CreateCalendarEvent calendarEvent) {
        ContentValues values = new ContentValues();
        values.put(KEY_MEDICINE_REMINDER_ID, calendarEvent.MedicineId);
        // The medicine-id flag is 1 only when an id is given. The time and counter flags are
        // always 1 on a new row.
        values.put(KEY_IS_MEDICINE_REMINDER_ID_UPDATED, calendarEvent.MedicineId != null ? 1 : 0);
        values.put(KEY_MEDICINE_NAME, medicineName);
        values.put(KEY_IS_MEDICINE_NAME_UPDATED, calendarEvent.IsMedicineNameUpdated ? 1 : 0);
        values.put(KEY_START_DATE, startDate);
        values.put(KEY_IS_START_DATE_UPDATED, calendarEvent.IsStartDateUpdated ? 1 : 0);
        values.put(KEY_MEDICINE_REMINDER_TIME_LONG, String.valueOf(reminderTimeInMillis));
        values.put(KEY_IS_MEDICINE_REMINDER_TIME_LONG_UPDATED, 1);
        values.put(KEY_ALARM_REMINDER_COUNTER, counter);
        values.put(KEY_IS_ALARM_REMINDER_COUNTER_UPDATED, 1);
        // insert returns the new row id, or -1 when the insert fails, and the result is narrowed
        // to int.
        return (int) getWritableDatabase().insert(TABLE_USER_ALARM_REMINDERS, null, values);
    }

    private PillReminderEntitiy reminderFromCursor(Cursor c) {
        PillReminderEntitiy reminder = new PillReminderEntitiy();
        reminder.Id = str(c, KEY_PILL_REMINDER_ID);
        reminder.PillName = str(c, KEY_PILL_NAME);
        reminder.PillType = str(c, KEY_PILL_TYPE);
        reminder.ShapeType = str(c, KEY_PILL_SHAPE_TYPE);
        reminder.ColorCode = str(c, KEY_PILL_COLOR_CODE);
        reminder.Dosage = str(c, KEY_PILL_DOSAGE);
        reminder.DoseTimes = str(c, KEY_PILL_DOSAGE_TIMES);
        reminder.Image = str(c, KEY_PILL_IMAGE);
        reminder.CreatedOnUtc = str(c, KEY_PILL_CREATED_DATE);
        reminder.RecurringValue = str(c, KEY_PILL_RECURRING_VALUE);
        reminder.IsModulerView = c.getInt(c.getColumnIndexOrThrow(KEY_PILL_IS_MODULAR_VIEW)) == 1;
        reminder.IsRecurring = c.getInt(c.getColumnIndexOrThrow(KEY_PILL_IS_RECURRING)) == 1;
        reminder.IsSelectAll = c.getInt(c.getColumnIndexOrThrow(KEY_PILL_IS_SELECT_ALL)) == 1;
        reminder.alaram = str(c, KEY_PILL_ALARM);
        reminder.Generic = str(c, KEY_PILL_OPTION1);
        reminder.Brand = str(c, KEY_PILL_OPTION2);
        reminder.CustomerId = str(c, KEY_PILL_OPTION3);
        return reminder;
    }

    // Slots in day order.
    private ArrayList<PillReminderSlot> getSlots(String selection, String[] args) {
        // Day is text, and rowid keeps slots of the same day in the order they were stored.
        return rows(TABLE_PILL_REMINDER_SLOTS, selection, args, KEY_PILL_REMINDER_SLOT_DAY + ", rowid", null, c -> slotFromCursor(c));
    }

    private PillReminderSlot slotFromCursor(Cursor c) {
        PillReminderSlot slot = new PillReminderSlot();
        slot.Id = str(c, KEY_PILL_REMINDER_SLOT_ID);
        slot.Day = str(c, KEY_PILL_REMINDER_SLOT_DAY);
        slot.Time = str(c, KEY_PILL_REMINDER_SLOT_TIME);
        slot.PillReminderId = str(c, KEY_PILL_REMINDER_SLOT_PARENT_ID);
        slot.isSync = c.getInt(c.getColumnIndexOrThrow(KEY_PILL_REMINDER_SLOT_IS_SYNC)) == 1;
        slot.IsSkipped = c.getInt(c.getColumnIndexOrThrow(KEY_PILL_REMINDER_SLOT_IS_SKIPPED)) == 1;
        slot.IsTaken = c.getInt(c.getColumnIndexOrThrow(KEY_PILL_REMINDER_SLOT_IS_TAKEN)) == 1;
        slot.CustomerId = str(c, KEY_PILL_REMINDER_SLOT_OPTION1);
        return slot;
    }

    // ---------------------------------------------------------------- chat

    /**
     * The number of messages stored for the activity.
     */
    public int activitymessgeSize(Context context, String activityGuid) {
        // Counts every stored message of the activity, whatever its notification flag.
        return count(TABLE_ACTIVITY_MESSAGES, KEY_MESSAGE_ACTIVITY_ID + " = ?", new String[]{activityGuid});
    }

    /**
     * Messages of the activity that arrived as push notifications and were not yet seen
     * (IsNotificationMessage "true"); the count is the chat badge.
     */
    public ArrayList<ChatMessageEntity> GetChatActivityMessageNotification(String activityGuid) {
        // The SQL matches the exact text "true", while chatMessageFromCursor accepts any case.
        return rows(TABLE_ACTIVITY_MESSAGES, KEY_MESSAGE_ACTIVITY_ID + " = ? AND " + KEY_IS_NOTIFICATION_MESSAGE + " = ?",
                new String[]{activityGuid, "true"}, "rowid", null, c -> chatMessageFromCursor(c));
    }

    /**
     * Reads an activitymessages row; MessageTime also fills TimeStamp and CreatedOnUtc, MediaPath
     * also ImagePath.
     */
    public static ChatMessageEntity chatMessageFromCursor(Cursor c) {
        // Static so other classes can read their own activitymessages cursors with it. The cursor
        // must carry every column read here, or getColumnIndexOrThrow throws.
        ChatMessageEntity message = new ChatMessageEntity();
        message.ActivityId = str(c, KEY_MESSAGE_ACTIVITY_ID);
        message.ActivityGuid = message.ActivityId;
        message.ParentActivityGuid = str(c, KEY_PARENT_ACTIVITY_ID);
        message.MessageId = str(c, KEY_MESSAGE_ID);
        message.TimeStamp = str(c, KEY_MESSAGE_TIME);
        message.MessageTime = message.TimeStamp;
        message.CreatedOnUtc = message.TimeStamp;
        message.MessageBody = str(c, KEY_MESSAGE_BODY);
        message.SenderId = str(c, KEY_MESSAGE_SENDER_ID);
        message.ReceiverId = str(c, KEY_RECIEVER_ID);
        message.SystemGenerated = c.getInt(c.getColumnIndexOrThrow(KEY_IS_SYSTEM_GENERATED)) == 1;
        message.MessageType = str(c, KEY_MESSAGE_TYPE);
        message.SenderName = str(c, KEY_MESSAGE_SENDER_NAME);
        message.ImagePath = str(c, KEY_MEDIA_PATH);
        message.MediaPath = message.ImagePath;
        message.MediaUploadStatus = c.getInt(c.getColumnIndexOrThrow(KEY_MEDIA_UPLOAD_STATUS));
        message.chatItemPosition = c.getInt(c.getColumnIndexOrThrow(KEY_CHAT_ITEM_POSITION));
        // Mirrors the stored flag: true while the message still counts as a notification.
        message.IsNotificationMessageRead = "true".equalsIgnoreCase(str(c, KEY_IS_NOTIFICATION_MESSAGE));
        message.Option1Name = str(c, KEY_OPTION1_NAME);
        message.Option2Value = str(c, KEY_OPTION1_VALUE);
        message.IsPresistanceRequired = c.getInt(c.getColumnIndexOrThrow(KEY_IS_MESSAGE_PERSISTANCE_REQUIRED)) == 1;
        return message;
    }

    /**
     * Files the stored message under the message's ActivityGuid and marks it as seen, so it no
     * longer counts as a notification.
     */
    public void updateChatNotificationMessage(ChatMessageEntity message) {
        // Without a MessageId there is nothing to match, so nothing is written.
        if (message.MessageId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(KEY_MESSAGE_ACTIVITY_ID, message.ActivityGuid);
        values.put(KEY_IS_NOTIFICATION_MESSAGE, "false");
        getWritableDatabase().update(TABLE_ACTIVITY_MESSAGES, values, KEY_MESSAGE_ID + " = ?", new String[]{message.MessageId});
    }

    /**
     * Stores pharmacist chat messages, each keyed by its Id.
     */
    public void addChatList(ArrayList<ChatEntity> messages) {
        SQLiteDatabase db = getWritableDatabase();
        for (ChatEntity message : messages) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_CHAT_ID, message.Id);
            values.put(COLUMN_AUTHOR_ID, message.SenderId);
            values.put(COLUMN_PROFILE_ID, message.CustomerId);
            values.put(COLUMN_CHAT_MESSAGE, message.MessageBody);
            values.put(COLUMN_CHAT_MESSAGE_TYPE, message.MessageType);
            // Booleans go in as "true"/"false" text, and chatFromCursor reads them back with
            // equalsIgnoreCase.
            values.put(COLUMN_CHAT_READ, String.valueOf(message.isChatRead));
            values.put(COLUMN_IS_ADMIN_CHAT, message.isAdmin);
            values.put(COLUMN_CHAT_PARENT_ID, message.parentChatId);
            values.put(COLUMN_CHAT_PARENT_DATA, message.parentChatData);
            values.put(COLUMN_IS_USER_CHAT, String.valueOf(message.isFrom));
            // Matched on the chat Id. A message with a null Id is always appended.
            updateOrInsert(db, TABLE_CHAT, values, COLUMN_CHAT_ID, message.Id);
        }
    }

    /**
     * Stored pharmacist chat messages in the order received; those of one customer when
     * customerId is given, all of them when it is null.
     */
    public ArrayList<ChatEntity> getChatList(String customerId) {
        return rows(TABLE_CHAT, customerId != null ? COLUMN_PROFILE_ID + " = ?" : null, customerId != null ? new String[]{customerId} : null,
                "rowid", null, c -> chatFromCursor(c));
    }

    private ChatEntity chatFromCursor(Cursor c) {
        ChatEntity message = new ChatEntity();
        message.Id = str(c, COLUMN_CHAT_ID);
        message.SenderId = str(c, COLUMN_AUTHOR_ID);
        message.CustomerId = str(c, COLUMN_PROFILE_ID);
        message.MessageBody = str(c, COLUMN_CHAT_MESSAGE);
        message.MessageType = str(c, COLUMN_CHAT_MESSAGE_TYPE);
        message.isChatRead = "true".equalsIgnoreCase(str(c, COLUMN_CHAT_READ));
        message.isAdmin = str(c, COLUMN_IS_ADMIN_CHAT);
        message.parentChatId = str(c, COLUMN_CHAT_PARENT_ID);
        message.parentChatData = str(c, COLUMN_CHAT_PARENT_DATA);
        message.isFrom = "true".equalsIgnoreCase(str(c, COLUMN_IS_USER_CHAT));
        return message;
    }

    // ---------------------------------------------------------------- step counter

    /**
     * Steps of the day starting at date (midnight, see Util.getToday), 0 when the day has no row.
     */
    public int getSteps(long date) {
        // Reads KEY_STEPS of the row whose date equals exactly this value, so date must be the
        // same midnight time used when the row was written.
        return stepColumn(date, KEY_STEPS);
    }

    public int getTodayCount(long today) {
        return getSteps(today);
    }

    /**
     * Steps of the day not yet sent to the server.
     */
    public int getUnsyncedSteps(long date) {
        return stepColumn(date, KEY_STEPS_TO_SYNC);
    }

    /**
     * The step count since boot saved by saveCurrentSteps.
     */
    public int getCurrentSteps() {
        return getSteps(CURRENT_STEPS_DATE);
    }

    public void saveCurrentSteps(int steps) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_STEPS, steps);
        // update returns the number of rows changed. Zero means the since-boot row does not exist
        // yet and is inserted.
        if (db.update(TABLE_STEP_COUNTER, values, KEY_DATE + " = ?", new String[]{String.valueOf(CURRENT_STEPS_DATE)}) == 0) {
            values.put(KEY_DATE, CURRENT_STEPS_DATE);
            // The since-boot row is created as synced with nothing to send; the date > 0 filters
            // keep it out of sync work anyway.
            values.put(KEY_ISSTEPSYNCED, 1);
            values.put(KEY_STEPS_TO_SYNC, 0);
            db.insert(TABLE_STEP_COUNTER, null, values);
        }
    }

    /**
     * Sets the day's steps, synced flag and unsynced count, adding a row for a day not stored yet.
     * Returns true when it added a row.
     */
    public boolean insertDayFromBackup(long date, int steps, boolean isSynced, int stepsToSync) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_STEPS, steps);
        values.put(KEY_ISSTEPSYNCED, isSynced ? 1 : 0);
        values.put(KEY_STEPS_TO_SYNC, stepsToSync);
        // An existing day is overwritten and reported as false. Only a missing day falls through
        // to the insert below.
        if (db.update(TABLE_STEP_COUNTER, values, KEY_DATE + " = ?", new String[]{String.valueOf(date)}) > 0) {
            return false;
        }
        values.put(KEY_DATE, date);
        db.insert(TABLE_STEP_COUNTER, null, values);
        return true;
    }

    /**
     * True while the day has no row yet, i.e. on the first count of a new day.
     */
    public boolean checkNewDay(long today) {
        return count(TABLE_STEP_COUNTER, KEY_DATE + " = ?", new String[]{String.valueOf(today)}) == 0;
    }

    public boolean checkIfUnsyncedData() {
        // Ignores the since-boot row (date -1) through date > 0.
        return count(TABLE_STEP_COUNTER, KEY_DATE + " > 0 AND " + KEY_ISSTEPSYNCED + " = 0", null) > 0;
    }

    /**
     * The days not yet synced, oldest first, as {Day "dd-MMM-yyyy", StepsCount = the day's total}.
     * Today is left out while its total is not above lastUploadedToday, the total sent last.
     */
    public ArrayList<StepEntity> getStepsWithDate(int lastUploadedToday) {
        ArrayList<StepEntity> list = new ArrayList<>();
        long today = Util.getToday();
        Cursor c = getReadableDatabase().query(TABLE_STEP_COUNTER, new String[]{KEY_DATE, KEY_STEPS},
                KEY_DATE + " > 0 AND " + KEY_ISSTEPSYNCED + " = 0", null, null, null, KEY_DATE);
        try {
            while (c.moveToNext()) {
                long date = c.getLong(0);
                int steps = c.getInt(1);
                // Example with lastUploadedToday 5000: a today row at 5000 is skipped, while one
                // at 5200 is sent as 5200, the full total rather than the 200 difference. Earlier
                // days are always included.
                if (date == today && steps <= lastUploadedToday) {
                    continue;
                }
                StepEntity entity = new StepEntity();
                entity.Day = Util.getdateFromMillisTime(String.valueOf(date), "dd-MMM-yyyy");
                entity.StepsCount = String.valueOf(steps);
                list.add(entity);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * One entry per day for the last days days, today first: (short day name, steps).
     */
    public ArrayList<Pair<String, Integer>> getSevenDaysEntries(int days) {
        ArrayList<Pair<String, Integer>> list = new ArrayList<>();
        // "E" in English gives short day names such as "Mon".
        SimpleDateFormat format = new SimpleDateFormat("E", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Util.getToday());
        for (int i = 0; i < days; i++) {
            list.add(new Pair<String, Integer>(format.format(calendar.getTime()), getSteps(calendar.getTimeInMillis())));
            // Calendar.add moves back one calendar day and keeps the time at midnight across
            // daylight-saving changes. Subtracting a fixed 24 hours would land beside the midnight
            // key and find no row.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return list;
    }

    public int getTotalWithoutToday() {
        // Excludes the since-boot row (date > 0), today, and days with no steps. SUM returns a
        // single row even when nothing matches.
        return firstInt(getReadableDatabase().rawQuery("SELECT SUM(" + KEY_STEPS + ") FROM " + TABLE_STEP_COUNTER + " WHERE "
                + KEY_DATE + " > 0 AND " + KEY_DATE + " < ? AND " + KEY_STEPS + " > 0", new String[]{String.valueOf(Util.getToday())}));
    }

    /**
     * Days with steps, today included.
     */
    public int getDays() {
        // Rows with 0 steps are not counted, and the since-boot row is skipped through date > 0.
        return count(TABLE_STEP_COUNTER, KEY_DATE + " > 0 AND " + KEY_STEPS + " > 0", null);
    }

    public int getDaysWithoutToday() {
        return count(TABLE_STEP_COUNTER, KEY_DATE + " > 0 AND " + KEY_DATE + " < ? AND " + KEY_STEPS + " > 0",
                new String[]{String.valueOf(Util.getToday())});
    }

    /**
     * Gives the first matching row's value, or 0 when the day has no row.
     */
    private int stepColumn(long date, String column) {
        return firstInt(getReadableDatabase().query(TABLE_STEP_COUNTER, new String[]{column}, KEY_DATE + " = ?",
                new String[]{String.valueOf(date)}, null, null, null));
    }

    // ---------------------------------------------------------------- challenges and rewards
    // Challenges and rewards are homescreenactivities rows (ActivityType ChallengeActivity,
    // RewardActivity, ManufactureRewardActivity) laid out by the screens that store them:
    // Option1Name target, Option2Name reached steps, Option3Name challenge type, Option4Name
    // participants (groups for SCHOOLBATTLE) as JSON, Option5Name my rank as JSON, Option1Value
    // display order (admin flag for SCHOOLBATTLE), Option2..5Value participant, reached, active
    // and left flags.

    /**
     * Challenges of the type (any type when null) that are active, or not yet active (pending).
     */
    public ArrayList<ChallengeEntity> getChallenges(boolean isActive, String challengeType) {
        // IFNULL counts a NULL Option4Value as pending. A plain "!= 1" would drop those rows,
        // because in SQL NULL != 1 is not true.
        String selection = KEY_ACTIVITY_TYPE + " = ? AND " + (isActive ? KEY_OPTION4_VALUE + " = 1" : "IFNULL(" + KEY_OPTION4_VALUE + ", 0) != 1");
        String[] args = new String[]{"ChallengeActivity"};
        // A second placeholder needs a second argument, so the array is rebuilt with the type
        // appended.
        if (challengeType != null) {
            selection += " AND " + KEY_OPTION3_NAME + " = ?";
            args = new String[]{"ChallengeActivity", challengeType};
        }
        return getChallengeRows(selection, args, null);
    }

    public ChallengeEntity getCHallengeDetails(String challengeId) {
        ArrayList<ChallengeEntity> list = getChallengeRows(KEY_ACTIVITY_TYPE + " = ? AND " + KEY_ACTIVITY_ID + " = ?",
                new String[]{"ChallengeActivity", challengeId}, null);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The active national challenge first in display order; an empty entity when there is none.
     */
    public ChallengeEntity getChallengeOfTheMonth() {
        // Ordered by Option1Value and then rowid with limit 1. When nothing matches, an empty
        // entity is returned, so callers never receive null.
        ArrayList<ChallengeEntity> list = getChallengeRows(KEY_ACTIVITY_TYPE + " = ? AND " + KEY_OPTION3_NAME + " = ? AND "
                + KEY_OPTION4_VALUE + " = 1", new String[]{"ChallengeActivity", "NATIONALCHALLENGE"}, "1");
        return list.size() > 0 ? list.get(0) : new ChallengeEntity();
    }

    public void deleteAllChallenge(String challengeType) {
        // Removes every challenge of that type, active or pending. Rewards and other activity
        // types stay.
        getWritableDatabase().delete(TABLE_USER_HOME_SCREEN_ACTIVITIES, KEY_ACTIVITY_TYPE + " = ? AND " + KEY_OPTION3_NAME + " = ?",
                new String[]{"ChallengeActivity", challengeType});
    }

    /**
     * Rewards won in challenges: ChallengeId, Reward, RewardNote and DiscountId.
     */
    public ArrayList<ChallengeEntity> getAllRewards() {
        return rows(TABLE_USER_HOME_SCREEN_ACTIVITIES, KEY_ACTIVITY_TYPE + " = ?", new String[]{"RewardActivity"}, "rowid", null, c -> rewardFromCursor(c));
    }

    private ChallengeEntity rewardFromCursor(Cursor c) {
        ChallengeEntity reward = new ChallengeEntity();
        reward.ChallengeId = str(c, KEY_ACTIVITY_ID);
        reward.Reward = str(c, KEY_ACTIVITY_NAME);
        reward.RewardNote = str(c, KEY_ACTIVITY_DESCRIPTION);
        // The reward's discount id is kept in Option1Name.
        reward.DiscountId = str(c, KEY_OPTION1_NAME);
        return reward;
    }

    /**
     * Manufacturer step rewards: ManufactureId, ManufactureName, ManufacureImage and Coupons.
     */
    public ArrayList<ChallengeEntity> getAllManufactureRewards() {
        return rows(TABLE_USER_HOME_SCREEN_ACTIVITIES, KEY_ACTIVITY_TYPE + " = ?", new String[]{"ManufactureRewardActivity"}, "rowid", null,
                c -> manufactureRewardFromCursor(c));
    }

    private ChallengeEntity manufactureRewardFromCursor(Cursor c) {
        Type couponsType = new TypeToken<ArrayList<CouponEntity>>() {
        }.getType();
        ChallengeEntity reward = new ChallengeEntity();
        reward.ManufactureId = str(c, KEY_ACTIVITY_ID);
        reward.ManufactureName = str(c, KEY_ACTIVITY_NAME);
        reward.ManufacureImage = str(c, KEY_ACTIVITY_DESCRIPTION);
        String coupons = str(c, KEY_OPTION1_NAME);
        // Coupons are null when the column is NULL.
        reward.Coupons = coupons != null ? gson.<ArrayList<CouponEntity>>fromJson(coupons, couponsType) : null;
        return reward;
    }

    // Challenges in display order.
    private ArrayList<ChallengeEntity> getChallengeRows(String selection, String[] args, String limit) {
        // Ordered by Option1Value and then rowid, which keeps the stored order among equal values.
        return rows(TABLE_USER_HOME_SCREEN_ACTIVITIES, selection, args, KEY_OPTION1_VALUE + ", rowid", limit, c -> challengeFromCursor(c));
    }

    private ChallengeEntity challengeFromCursor(Cursor c) {
        Type participantsType = new TypeToken<ArrayList<ChallengeEntity>>() {
        }.getType();
        Type groupsType = new TypeToken<ArrayList<GetGroupsEntity>>() {
        }.getType();
        ChallengeEntity challenge = new ChallengeEntity();
        challenge.ChallengeId = str(c, KEY_ACTIVITY_ID);
        challenge.ChallengeName = str(c, KEY_ACTIVITY_NAME);
        challenge.Description = str(c, KEY_ACTIVITY_DESCRIPTION);
        challenge.PictureUrl = str(c, KEY_ACTIVITY_ICON);
        challenge.TargetSteps = str(c, KEY_OPTION1_NAME);
        challenge.ReachedStepsCount = str(c, KEY_OPTION2_NAME);
        challenge.ChallengeType = str(c, KEY_OPTION3_NAME);
        String participants = str(c, KEY_OPTION4_NAME);
        // Parsed only when the column holds a JSON array. "SCHOOLBATTLE", in any case, fills
        // ChallengeGroups; every other type fills Participants.
        if (participants != null && participants.trim().startsWith("[")) {
            if ("SCHOOLBATTLE".equalsIgnoreCase(challenge.ChallengeType)) {
                challenge.ChallengeGroups = gson.fromJson(participants, groupsType);
            } else {
                challenge.Participants = gson.fromJson(participants, participantsType);
            }
        }
        String myRank = str(c, KEY_OPTION5_NAME);
        // MyRank is parsed only when the column holds a JSON object; otherwise it keeps the
        // entity's default.
        if (myRank != null && myRank.trim().startsWith("{")) {
            challenge.MyRank = gson.fromJson(myRank, ChallengeEntity.class);
        }
        challenge.CreatedBy = str(c, KEY_ACTIVITY_OWNER_NAME);
        challenge.StartDate = str(c, KEY_START_DATE);
        challenge.EndDate = str(c, KEY_END_DATE);
        challenge.ParticipantCount = c.getInt(c.getColumnIndexOrThrow(KEY_PARTICIPANT_COUNT));
        int option1Value = c.getInt(c.getColumnIndexOrThrow(KEY_OPTION1_VALUE));
        challenge.DisplayOrder = option1Value;
        // DisplayOrder always takes Option1Value. IsAdmin is true only for a SCHOOLBATTLE row
        // whose value is 1.
        challenge.IsAdmin = "SCHOOLBATTLE".equalsIgnoreCase(challenge.ChallengeType) && option1Value == 1;
        challenge.IsParticipant = c.getInt(c.getColumnIndexOrThrow(KEY_OPTION2_VALUE)) == 1;
        challenge.IsChallengeReached = c.getInt(c.getColumnIndexOrThrow(KEY_OPTION3_VALUE)) == 1;
        challenge.IsActive = c.getInt(c.getColumnIndexOrThrow(KEY_OPTION4_VALUE)) == 1;
        challenge.IsUserLeft = c.getInt(c.getColumnIndexOrThrow(KEY_OPTION5_VALUE)) == 1;
        return challenge;
    }

    // ---------------------------------------------------------------- shared

    private static String str(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column. The readers
        // therefore rely on rows querying every column.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * Reads the cursor's current row into an entity.
     */
    private interface RowReader<T> {
        /**
         * Implemented by the *FromCursor methods, each reading only the cursor's current row.
         */
        T read(Cursor c);
    }

    // Every matching row (at most limit; all when null), each read by the reader.
    private <T> ArrayList<T> rows(String table, String selection, String[] args, String orderBy, String limit, RowReader<T> reader) {
        ArrayList<T> list = new ArrayList<>();
        // A null projection selects every column. limit goes into SQL as a LIMIT clause, and null
        // means no limit.
        Cursor c = getReadableDatabase().query(table, null, selection, args, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                list.add(reader.read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    // The first matching row read by the reader, or blank when none matches.
    private <T> T first(String table, String selection, String[] args, String orderBy, T blank, RowReader<T> reader) {
        // Limit "1" fetches a single row; the ordering argument decides which one.
        ArrayList<T> list = rows(table, selection, args, orderBy, "1", reader);
        return list.size() > 0 ? list.get(0) : blank;
    }

    // The row limit of a home-screen section (isHomeScreen true); null for the whole list.
    private static String homeScreenLimit(boolean isHomeScreen) {
        // Returns "10" for home-screen sections and null, meaning no limit, otherwise.
        return isHomeScreen ? String.valueOf(HOME_SCREEN_LIMIT) : null;
    }

    // Updates the row whose keyColumn equals key, or inserts the values when there is none (or no key).
    private static void updateOrInsert(SQLiteDatabase db, String table, ContentValues values, String keyColumn, String key) {
        // Example: key "P1" with a stored row updates it (1 row changed) and inserts nothing. A
        // key with no row, or a null key, inserts. Several rows sharing the key would all be
        // updated.
        int updated = key == null ? 0 : db.update(table, values, keyColumn + " = ?", new String[]{key});
        if (updated == 0) {
            db.insert(table, null, values);
        }
    }

    private int count(String table, String selection, String[] args) {
        // COUNT(*) always returns one row, so firstInt reads the count itself, 0 when nothing
        // matches.
        return firstInt(getReadableDatabase().query(table, new String[]{"COUNT(*)"}, selection, args, null, null, null));
    }

    // The first column of the first row as a number, 0 when there is no row; closes the cursor.
    private static int firstInt(Cursor c) {
        try {
            // Reads column 0 of the first row; without a row the answer is 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    // The column of the first matching row, or null.
    private String single(String table, String column, String selection, String[] args) {
        // Limit 1 reads only the first matching row; null when none matches.
        Cursor c = getReadableDatabase().query(table, new String[]{column}, selection, args, null, null, null, "1");
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}

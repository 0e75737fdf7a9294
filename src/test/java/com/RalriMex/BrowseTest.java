package com.RalriMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.model.CategoryHomeScreenEntity;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import Utils.BookMEDSDBHelper;
import backend.BackendServer;

/** Browsing, search, product details and the wish list, each from the screen the app opens for it. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private BackendServer server;
    private BookMEDSDBHelper db;
    private MedicineMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppRun.boot();
        Context app = AppRun.app();
        db = new BookMEDSDBHelper(app);
        main = new MedicineMainActivity();
        UserKeyDetails user = new UserKeyDetails();
        user.setUserid("1001");
        AppRun.signIn(user);
        SharedPreferencesActivity.getInstance(app).setUpdateDb(8);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---------------------------------------------------------------- categories, health issues

    @Test
    public void categoryToSubcategoryToProductsAndAddToCart() throws Exception {
        homeSync();
        Activity categories = AppRun.launch(new Intent(AppRun.app(), CategoriesActivity.class)
                .putExtra("OrderId", UUID.randomUUID().toString()), 500);
        String seen = AppRun.screen(categories);
        assertTrue(seen, seen.contains("Medicines") && seen.contains("Antibiotics"));

        Intent sub = tap(categories, R.id.grid, 0);
        assertEquals(SubCategoriesActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("1", sub.getStringExtra("CategoryId"));
        Activity subScreen = AppRun.launch(sub, 500);
        seen = AppRun.screen(subScreen);
        assertTrue(seen, seen.contains("Pain Relief") && seen.contains("Cold & Allergy") && !seen.contains("Multivitamins"));

        Intent list = tap(subScreen, R.id.grid, 0);
        assertEquals(CategoryListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("11", list.getStringExtra("CategoryId"));
        Activity products = AppRun.launch(list, 200);
        assertTrue(AppRun.runUntil(() -> AppRun.screen(products).contains("Paracetamol 500 mg Tablet (10s)"), 10000));
        BackendServer.Call call = server.calls("GetAllProducts").get(0);
        assertEquals("category", call.str("Type"));
        assertEquals("11", call.str("Id"));
        assertEquals(4, adapterCount(products, R.id.rvNumbers));

        cardView(products, R.id.rvNumbers, 0, R.id.cart_layout).performClick();
        AppRun.run(200);
        List<OrderItemEntity> cart = main.getAllCartMedicine(AppRun.app());
        assertEquals(1, cart.size());
        assertEquals("1", cart.get(0).Quantity);
        assertEquals("1", text(products, R.id.txtViewCount));
    }

    @Test
    public void healthIssueToItsProducts() throws Exception {
        homeSync();
        Activity issues = AppRun.launch(new Intent(AppRun.app(), HealthIssuesActivity.class)
                .putExtra("OrderId", UUID.randomUUID().toString()), 500);
        assertTrue(AppRun.screen(issues).contains("Fever"));

        Intent list = tap(issues, R.id.grid, 0);
        assertEquals(HelathIssuesListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("101", list.getStringExtra("CategoryId"));
        assertEquals("Fever", list.getStringExtra("CategoryName"));
        Activity products = AppRun.launch(list, 200);
        assertTrue(AppRun.runUntil(() -> AppRun.screen(products).contains("Paracetamol 500 mg Tablet (10s)"), 10000));
        BackendServer.Call call = server.calls("GetAllProducts").get(0);
        assertEquals("healthissue", call.str("Type"));
        assertEquals("101", call.str("Id"));
        assertEquals(server.store.rows("products", p -> p.get("HealthIssueIds").toString().contains("\"101\"")).size(),
                adapterCount(products, R.id.rvNumbers));
    }

    @Test
    public void searchesFilterAndPagingStopsOnAShortPage() throws Exception {
        homeSync();
        addProducts("11", 8);
        int total = server.store.where("products", "CategoryId", "11").size();

        // The category search covers top categories and subcategories; a subcategory opens its product list.
        Activity categories = AppRun.launch(new Intent(AppRun.app(), CategoriesActivity.class), 300);
        categories.findViewById(R.id.SearchIcon).performClick();
        ((EditText) categories.findViewById(R.id.search_field_editT)).setText("pain");
        AppRun.run(100);
        assertEquals(1, adapterCount(categories, R.id.search_grid));
        Intent open = tap(categories, R.id.search_grid, 0);
        assertEquals(CategoryListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("11", open.getStringExtra("CategoryId"));

        Activity products = AppRun.launch(open, 200);
        assertTrue(AppRun.runUntil(() -> adapterCount(products, R.id.rvNumbers) == 9, 10000));
        RecyclerView grid = products.findViewById(R.id.rvNumbers);
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        assertTrue(AppRun.runUntil(() -> adapterCount(products, R.id.rvNumbers) == total, 10000));
        assertEquals("1", server.calls("GetAllProducts").get(1).str("Page"));
        // A page shorter than 9 was the last: reaching the end again asks for nothing.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        AppRun.run(1500);
        assertEquals(2, server.calls("GetAllProducts").size());
        assertEquals(total, new java.util.HashSet<>(names(products, R.id.rvNumbers)).size());

        // The toolbar filter narrows the loaded products by name; cancelling brings them all back.
        products.findViewById(R.id.SearchIcon).performClick();
        ((EditText) products.findViewById(R.id.search_field_editT)).setText("paracetamol");
        AppRun.run(100);
        assertEquals(2, adapterCount(products, R.id.rvNumbers));
        products.findViewById(R.id.cancelSearch).performClick();
        AppRun.run(100);
        assertEquals(total, adapterCount(products, R.id.rvNumbers));
    }

    // ---------------------------------------------------------------- manufacturers

    @Test
    public void manufacturerToItsProductsPagedWithoutLosingRows() throws Exception {
        Activity makers = AppRun.launch(new Intent(AppRun.app(), ManufacturesListActivity.class), 200);
        assertTrue(AppRun.runUntil(() -> AppRun.screen(makers).contains("MediCore"), 10000));
        assertEquals(6, adapterCount(makers, R.id.rvNumbers));
        assertEquals("1", server.calls("GetManufacturers").get(0).str("PageNumber"));
        assertEquals(6, db.getManufacturesHomeScreen(false).size());

        // MediCore gets more products than one page of 9 holds.
        for (JsonObject p : addProducts("11", 5)) {
            p.addProperty("ManufacturerId", "203");
        }
        int total = server.store.where("products", "ManufacturerId", "203").size();

        Intent open = tap(makers, R.id.rvNumbers, 2, R.id.main_rel);
        assertEquals(ManufacturerProductsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("203", open.getStringExtra("manufactureId"));
        assertEquals("MediCore", open.getStringExtra("manufactureName"));
        Activity products = AppRun.launch(open, 200);
        assertTrue(AppRun.runUntil(() -> adapterCount(products, R.id.rvNumbers) >= 9, 10000));

        RecyclerView grid = products.findViewById(R.id.rvNumbers);
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        assertTrue(AppRun.runUntil(() -> server.calls("GetManufacturerProducts").size() >= 2, 10000));
        assertEquals("2", server.calls("GetManufacturerProducts").get(1).str("PageNumber"));
        assertTrue(AppRun.runUntil(() -> names(products, R.id.rvNumbers).size() == total, 10000));
        List<String> names = names(products, R.id.rvNumbers);
        for (JsonObject p : server.store.where("products", "ManufacturerId", "203")) {
            assertTrue(names + " lacks " + p.get("Name"), names.contains(p.get("Name").getAsString()));
        }

        // The next page comes back empty: paging stops there, with no loading row left at the end.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        assertTrue(AppRun.runUntil(() -> server.calls("GetManufacturerProducts").size() >= 3
                && grid.getAdapter().getItemCount() == total, 10000));
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        assertFalse(AppRun.runUntil(() -> server.calls("GetManufacturerProducts").size() > 3, 3000));
    }

    // ---------------------------------------------------------------- top sellers, advisors' lists, discover more

    @Test
    public void topSellersFromTheServerWithTheCartBadgeSetOnOpen() throws Exception {
        main.savetoCart(AppRun.app(), products("GetManufacturerProducts", "{\"ManufacturerId\":\"201\"}").get(0));
        String best = products("GetTopSellerProducts", null).get(0).Name;

        Activity top = AppRun.launch(new Intent(AppRun.app(), TopSellingProductsActivity.class).putExtra("From", "TopSelling"), 200);
        assertTrue(AppRun.runUntil(() -> adapterCount(top, R.id.rvNumbers) == 10, 10000));
        assertEquals("GET", server.calls("GetTopSellerProducts").get(0).method);
        assertEquals(best, names(top, R.id.rvNumbers).get(0));
        assertEquals("1", text(top, R.id.txtViewCount));

        // Offline the top sellers the home screen stored are shown.
        db.AddUpdateTopSellerProducts(new ArrayList<>(products("GetTopSellerProducts", null)));
        offline();
        Activity cached = AppRun.launch(new Intent(AppRun.app(), TopSellingProductsActivity.class).putExtra("From", "TopSelling"), 300);
        assertEquals(10, adapterCount(cached, R.id.rvNumbers));
        assertEquals(View.GONE, cached.findViewById(R.id.noInternetLayout).getVisibility());
    }

    @Test
    public void theAdvisorsListsComeFromTheLocalDatabase() throws Exception {
        List<OrderItemEntity> catalogue = products("GetAllProducts", "{\"Type\":\"category\",\"Id\":\"1\"}");
        // Two orders of the same product list it once.
        for (String orderId : new String[]{"ORD-1", "ORD-2"}) {
            com.RalriMex.model.OrderEntity order = new com.RalriMex.model.OrderEntity();
            order.OrderId = orderId;
            main.saveOrderActivityToDb(AppRun.app(), order);
            main.saveOrderItemsToLocalDb(AppRun.app(), catalogue.get(0), orderId);
        }
        db.addUpdateRecentSearch(catalogue.get(1));
        ArrayList<OrderItemEntity> suggested = new ArrayList<>(catalogue.subList(2, 4));
        db.AddUpdateSuggestedProducts(suggested);

        String[][] cases = {{"PreviouslyPurchased", "Purchased products", catalogue.get(0).Name, "1"},
                {"RecentlySearched", "Recent Searched products", catalogue.get(1).Name, "1"},
                {"SuggestedProducts", "Suggested Products", catalogue.get(2).Name, "2"}};
        for (String[] c : cases) {
            Activity list = AppRun.launch(new Intent(AppRun.app(), TopSellingProductsActivity.class).putExtra("From", c[0]), 300);
            assertEquals(c[1], text(list, R.id.toolbar_title));
            assertEquals(c[0], Integer.parseInt(c[3]), adapterCount(list, R.id.rvNumbers));
            assertEquals(c[2], names(list, R.id.rvNumbers).get(0));
        }
        assertTrue(server.calls("GetTopSellerProducts").isEmpty());
    }

    @Test
    public void discoverMoreShowsNewestAndKeepsThemForOffline() throws Exception {
        Activity more = AppRun.launch(new Intent(AppRun.app(), DiscoverMoreProductsActivity.class), 200);
        assertTrue(AppRun.runUntil(() -> adapterCount(more, R.id.rvNumbers) > 0, 10000));
        BackendServer.Call call = server.calls("GetNewlyAddedProducts").get(0);
        assertEquals("1", call.str("PageNumber"));
        assertEquals("30", call.str("PageSize"));
        String newest = com.google.gson.JsonParser.parseString(http("POST", "GetNewlyAddedProducts", "{\"PageNumber\":1,\"PageSize\":1}"))
                .getAsJsonObject().getAsJsonObject("Response").getAsJsonArray("productModels").get(0).getAsJsonObject().get("Name").getAsString();
        assertEquals(newest, names(more, R.id.rvNumbers).get(0));
        assertEquals(30, db.getNewlyAddedProducts(false).size());

        // Offline the stored list is shown, not the no-internet page.
        int asked = server.calls("GetNewlyAddedProducts").size();
        offline();
        Activity cached = AppRun.launch(new Intent(AppRun.app(), DiscoverMoreProductsActivity.class), 300);
        assertEquals(30, adapterCount(cached, R.id.rvNumbers));
        assertEquals(View.GONE, cached.findViewById(R.id.noInternetLayout).getVisibility());
        assertEquals(asked, server.calls("GetNewlyAddedProducts").size());
    }

    // ---------------------------------------------------------------- discounts

    @Test
    public void offersWithoutCodesLeadToTheirProducts() throws Exception {
        Activity offers = AppRun.launch(new Intent(AppRun.app(), DiscountsAllActivity.class), 200);
        assertTrue(AppRun.runUntil(() -> adapterCount(offers, R.id.grid) > 0, 10000));
        assertEquals("1001", server.calls("GetDiscounts").get(0).str("CustomerId"));
        // Active public offers without a coupon code: Vitamin Week, MediCore Brand Days, Fever Care Saver.
        assertEquals(3, adapterCount(offers, R.id.grid));
        assertTrue(AppRun.runUntil(() -> !server.calls("pictures/offer-1.png").isEmpty(), 10000));

        Intent open = tap(offers, R.id.grid, 0);
        assertEquals(DiscountProductsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("5", open.getStringExtra("discountTypeId"));
        assertEquals("1", open.getStringExtra("discountId"));
        assertEquals("Vitamin Week", open.getStringExtra("DiscountName"));
        Activity products = AppRun.launch(open, 200);
        assertTrue(AppRun.runUntil(() -> adapterCount(products, R.id.rvNumbers) > 0, 10000));
        BackendServer.Call call = server.calls("GetProductsWithAppliedDiscount").get(0);
        assertEquals("1", call.str("discountId"));
        assertEquals("9", call.str("PageSize"));
        // Category "Vitamins & Supplements" and its subcategories.
        List<String> names = names(products, R.id.rvNumbers);
        assertEquals(server.store.rows("products", p -> {
            String c = p.get("CategoryId").getAsString();
            return c.equals("2") || c.equals("21") || c.equals("22");
        }).size(), names.size());
        assertEquals("Vitamin Week", text(products, R.id.toolbar_title));
    }

    // ---------------------------------------------------------------- wish list

    @Test
    public void wishListShowsTheServersListAndRemovesByItsItemId() throws Exception {
        String first = wish("3");
        String second = wish("7");
        Activity list = AppRun.launch(new Intent(AppRun.app(), WishListActivity.class), 200);
        assertTrue(AppRun.runUntil(() -> adapterCount(list, R.id.rvNumbers) == 2, 10000));
        assertEquals("1001", server.calls("GetCartItems").get(0).str("customerid"));
        assertEquals(2, db.getWishlistProducts(false).size());
        String name = names(list, R.id.rvNumbers).get(0);
        assertEquals(server.store.find("products", "Id", "3").get("Name").getAsString(), name);

        tap(list, R.id.rvNumbers, 0, R.id.remove_layout, false);
        assertTrue(AppRun.runUntil(() -> adapterCount(list, R.id.rvNumbers) == 1, 10000));
        BackendServer.Call delete = server.calls("DeleteCartItem").get(0);
        assertEquals(first, delete.str("Id"));
        assertEquals("1001", delete.str("CustomerId"));
        assertEquals(null, server.store.find("carts", "Id", first));
        assertNotNull(server.store.find("carts", "Id", second));
        assertEquals(1, db.getWishlistProducts(false).size());
        assertFalse(names(list, R.id.rvNumbers).contains(name));
    }

    // ---------------------------------------------------------------- product details

    @Test
    public void productDetailsFromACardToCartAndWishList() throws Exception {
        Activity category = AppRun.launch(new Intent(AppRun.app(), CategoryListActivity.class)
                .putExtra("CategoryId", "11").putExtra("CategoryName", "Pain Relief"), 200);
        assertTrue(AppRun.runUntil(() -> adapterCount(category, R.id.rvNumbers) > 0, 10000));
        Intent open = tap(category, R.id.rvNumbers, 0, R.id.rel_layout);
        assertEquals(ProductDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("32", open.getStringExtra("productId"));

        Activity details = AppRun.launch(open, 200);
        assertTrue(AppRun.runUntil(() -> AppRun.screen(details).contains("Sehat Farma"), 10000));
        String seen = AppRun.screen(details);
        assertTrue(seen, seen.contains("Paracetamol 500 mg Tablet (10s)") && seen.contains("Pain Relief"));
        assertEquals("ProductDetails", server.calls("products").get(0).str("APIFor"));

        for (int i = 0; i < 3; i++) {
            details.findViewById(R.id.imgbtn_plus).performClick();
        }
        details.findViewById(R.id.btn_add_to_cart).performClick();
        OrderItemEntity line = main.getAllCartMedicine(AppRun.app()).get(0);
        assertEquals("32", line.Id);
        assertEquals("4", line.Quantity);
        assertEquals("1", text(details, R.id.txtViewCount));
        assertEquals(details.getString(R.string.goToCart), text(details, R.id.btn_add_to_cart));
        details.findViewById(R.id.btn_add_to_cart).performClick();
        Intent cart = AppRun.nextStarted();
        assertEquals(CartDetails.class.getName(), cart.getComponent().getClassName());
        assertTrue(cart.getBooleanExtra("IsFromHomeScreen", false));

        details.findViewById(R.id.btn_add_wishlist).performClick();
        assertTrue(AppRun.runUntil(() -> db.getWishlistProducts(false).size() == 1, 10000));
        JsonObject wished = server.store.rows("carts", c -> "2".equals(c.get("ShoppingCartTypeId").getAsString())).get(0);
        assertEquals("32", wished.get("ProductId").getAsString());
        assertEquals("1001", wished.get("CustomerId").getAsString());
        assertEquals(wished.get("Id").getAsString(), db.getWishlistProducts(false).get(0).ActivityGuid);
        AppRun.run(200);
        assertEquals(details.getString(R.string.product_details_in_wishlist), text(details, R.id.btn_add_wishlist));
        assertEquals("1", text(details, R.id.txtViewWishlistCount));
    }

    @Test
    public void quantityStaysWithin1To999AndACardAtOneAsksBeforeLeavingTheCart() throws Exception {
        Activity details = AppRun.launch(new Intent(AppRun.app(), ProductDetailsActivity.class).putExtra("productId", "2"), 200);
        assertTrue(AppRun.runUntil(() -> text(details, R.id.txt_quantity).equals("1"), 10000));
        details.findViewById(R.id.imgbtn_minus).performClick();
        assertEquals("1", text(details, R.id.txt_quantity));
        for (int i = 0; i < 1000; i++) {
            details.findViewById(R.id.imgbtn_plus).performClick();
        }
        assertEquals("999", text(details, R.id.txt_quantity));
        assertEquals(details.getString(R.string.maxStripsCount), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        Activity category = AppRun.launch(new Intent(AppRun.app(), CategoryListActivity.class)
                .putExtra("CategoryId", "12").putExtra("CategoryName", "Cold & Allergy"), 200);
        assertTrue(AppRun.runUntil(() -> adapterCount(category, R.id.rvNumbers) > 0, 10000));
        cardView(category, R.id.rvNumbers, 0, R.id.cart_layout).performClick();
        assertEquals(View.VISIBLE, cardView(category, R.id.rvNumbers, 0, R.id.quantityLayout).getVisibility());
        cardView(category, R.id.rvNumbers, 0, R.id.imgbtn_plus).performClick();
        assertEquals("2", main.getAllCartMedicine(AppRun.app()).get(0).Quantity);
        cardView(category, R.id.rvNumbers, 0, R.id.imgbtn_minus).performClick();
        assertEquals("1", main.getAllCartMedicine(AppRun.app()).get(0).Quantity);

        cardView(category, R.id.rvNumbers, 0, R.id.imgbtn_minus).performClick();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("no confirmation", ask.isShowing());
        assertEquals(1, main.getAllCartMedicine(AppRun.app()).size());
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(100);
        assertTrue(main.getAllCartMedicine(AppRun.app()).isEmpty());
        assertEquals(View.VISIBLE, cardView(category, R.id.rvNumbers, 0, R.id.cart_layout).getVisibility());
        assertEquals("", text(category, R.id.txtViewCount));
    }

    // ---------------------------------------------------------------- medicine search for a reminder

    @Test
    public void medicineSearchHandsTheMedicineToTheReminderForm() throws Exception {
        Activity search = AppRun.launch(new Intent(AppRun.app(), SearchActivity.class), 300);
        android.app.Dialog open = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("a dialog covers the empty search", open == null || !open.isShowing());

        ((EditText) search.findViewById(R.id.search_field_editT)).setText("para");
        android.widget.ListView list = search.findViewById(R.id.list_view);
        assertTrue(AppRun.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        assertEquals("para", server.calls("SerachMedicine").get(0).str("Keywords"));

        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        Intent form = AppRun.nextStarted();
        assertEquals(PillReminder.class.getName(), form.getComponent().getClassName());
        assertEquals("Paracetamol 500 mg Tablet (10s)", form.getStringExtra(search.getString(R.string.pillName)));
        assertEquals("Sehat Farma", form.getStringExtra("PillManufacturer"));
    }

    @Test
    public void searchWithNoMatchOffersOnlyTheTypedName() throws Exception {
        Activity search = AppRun.launch(new Intent(AppRun.app(), SearchActivity.class), 300);
        ((EditText) search.findViewById(R.id.search_field_editT)).setText("zzqx");
        android.widget.ListView list = search.findViewById(R.id.list_view);
        assertTrue(AppRun.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        assertEquals(2, list.getAdapter().getCount());

        // The "no medicine found" row opens nothing; the typed name goes to the form as it is.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(null, AppRun.nextStarted());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("zzqx", AppRun.nextStarted().getStringExtra(search.getString(R.string.pillName)));
    }

    // ---------------------------------------------------------------- search tabs

    @Test
    public void buyProductOnHomeOpensTheSearchTabs() throws Exception {
        Activity home = AppRun.launch(new Intent(AppRun.app(), HomeScreen.class), 100);
        while (AppRun.nextStarted() != null) {
            // what the home screen started on its own
        }
        home.findViewById(R.id.card_buy_product).performClick();
        Intent tabs = AppRun.nextStarted();
        assertEquals(FlipTabLayoutActivity.class.getName(), tabs.getComponent().getClassName());
        assertTrue(tabs.getBooleanExtra("fromHomeScreen", false));
    }

    @Test
    public void productTabPagesSearchesAndOrdersIntoTheTabsOrder() throws Exception {
        Activity tabs = AppRun.launch(new Intent(AppRun.app(), FlipTabLayoutActivity.class).putExtra("fromHomeScreen", true), 300);
        String order = FlipTabLayoutActivity.orderGuid;
        assertNotNull(order);
        View product = fragmentView(tabs, com.RalriMex.fragments.ProductSearchFragment.class);
        ((EditText) product.findViewById(R.id.search_field_editT)).setText("mg");
        android.widget.GridView grid = product.findViewById(R.id.list_view);
        // 12 products match; pages of 10 are asked for as the grid reaches its end, until an empty page.
        assertTrue(AppRun.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 10, 10000));
        for (int i = 0; i < 3 && server.calls("products").size() < 3; i++) {
            grid.setSelection(grid.getAdapter().getCount() - 1);
            AppRun.runUntil(() -> false, 1500);
        }
        List<BackendServer.Call> pages = server.calls("products");
        assertEquals("ProductSearch", pages.get(0).str("APIFor"));
        assertEquals("0", pages.get(0).str("Page"));
        assertEquals("1", pages.get(1).str("Page"));
        assertEquals(3, pages.size());
        assertEquals("2", pages.get(2).str("Page"));
        assertEquals(12, grid.getAdapter().getCount());
        java.util.Set<String> distinct = new java.util.HashSet<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            distinct.add(((com.RalriMex.model.SearchMedicineEntity) grid.getAdapter().getItem(i)).Name);
        }
        assertEquals(12, distinct.size());

        // Picking a product shows its card; it is kept as a recent search.
        int at = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("Ibuprofen 400 mg Tablet (10s)".equals(((com.RalriMex.model.SearchMedicineEntity) grid.getAdapter().getItem(i)).Name)) {
                at = i;
            }
        }
        grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
        AppRun.runUntil(() -> AppRun.screen(tabs).contains("MediCore"), 10000);
        assertTrue(AppRun.screen(tabs), AppRun.screen(tabs).contains("MediCore"));
        assertEquals("2", db.getRecentSearchs(AppRun.app()).get(0).ProductId);

        // The bar's button, not the one inside the product card (both carry the id addtocart).
        android.widget.TextView addToCart = (android.widget.TextView) ownChild(product, R.id.addtocart);
        addToCart.performClick();
        AppRun.run(100);
        OrderItemEntity line = main.getAllMedicines(AppRun.app(), order).get(0);
        assertEquals("2", line.Id);
        assertEquals("1", text(tabs, R.id.txtViewCount));
        assertEquals(tabs.getString(R.string.goToCart), addToCart.getText().toString());
        addToCart.performClick();
        Intent cart = AppRun.nextStarted();
        assertEquals(CartDetails.class.getName(), cart.getComponent().getClassName());
        assertEquals(order, cart.getStringExtra("OrderId"));

        // Opened again, the product tab lists the recent search.
        Activity again = AppRun.launch(new Intent(AppRun.app(), FlipTabLayoutActivity.class).putExtra("fromHomeScreen", true), 300);
        android.widget.ListView recent = fragmentView(again, com.RalriMex.fragments.ProductSearchFragment.class).findViewById(R.id.search_list_view);
        assertEquals(View.VISIBLE, recent.getVisibility());
        assertEquals(1, recent.getAdapter().getCount());
    }

    @Test
    public void manufacturerTabFindsTheBrandThenItsProducts() throws Exception {
        Activity tabs = AppRun.launch(new Intent(AppRun.app(), FlipTabLayoutActivity.class).putExtra("fromHomeScreen", true), 300);
        ((androidx.viewpager.widget.ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(2);
        AppRun.run(300);
        View maker = fragmentView(tabs, com.RalriMex.fragments.ManufacturerSearchFragment.class);
        assertEquals("Search manufacturers..", ((EditText) maker.findViewById(R.id.search_field_editT)).getHint().toString());
        ((EditText) maker.findViewById(R.id.search_field_editT)).setText("medi");
        android.widget.ListView groups = maker.findViewById(R.id.search_list_view_first);
        assertTrue(AppRun.runUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() > 0, 10000));
        BackendServer.Call find = server.calls("SearchMedicines").get(0);
        assertEquals("manufacturer", find.str("Type"));
        assertEquals("medi", find.str("Name"));

        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        android.widget.GridView grid = maker.findViewById(R.id.list_view);
        assertTrue(AppRun.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 10000));
        BackendServer.Call list = server.calls("GetAllProducts").get(0);
        assertEquals("manufacturer", list.str("Type"));
        assertEquals("203", list.str("Id"));
        assertEquals("0", list.str("Page"));
        assertEquals(server.store.where("products", "ManufacturerId", "203").size(), grid.getAdapter().getCount());
    }

    // ---------------------------------------------------------------- helpers

    /** Products as a catalogue path replies them (the cards' OrderItemEntity). */
    private List<OrderItemEntity> products(String path, String body) throws Exception {
        com.RalriMex.model.CategoriesResponseEntity reply = new Gson().fromJson(
                http(body == null ? "GET" : "POST", path, body), com.RalriMex.model.CategoriesResponseEntity.class);
        return reply.Response;
    }

    /** A wish-list line of the signed-in user on the server, as ProductDetails' add leaves it; returns its id. */
    private String wish(String productId) throws Exception {
        http("POST", "AddToCart", "{\"CustomerId\":\"1001\",\"StoreId\":\"1\",\"OrderItems\":[{\"Id\":\"0\",\"ProductId\":\""
                + productId + "\",\"Quantity\":\"1\",\"ShoppingCartTypeId\":\"2\"}]}");
        return server.store.rows("carts", c -> productId.equals(c.get("ProductId").getAsString())).get(0).get("Id").getAsString();
    }

    /** More products in a category of the server's catalogue, copies of product 32 under new ids and names. */
    private List<JsonObject> addProducts(String categoryId, int count) {
        List<JsonObject> added = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JsonObject p = server.store.find("products", "Id", "32").deepCopy();
            p.addProperty("Id", String.valueOf(900 + i));
            p.addProperty("Name", "Extra Product " + i);
            p.addProperty("CategoryId", categoryId);
            server.store.add("products", p);
            added.add(p);
        }
        return added;
    }

    /** The device loses its network. */
    private static void offline() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The direct child of a layout with the given id. */
    private static View ownChild(View root, int id) {
        android.view.ViewGroup group = (android.view.ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getId() == id) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no child " + id);
    }

    /** The view of the first fragment of the given class that the screen holds. */
    private static View fragmentView(Activity a, Class<?> type) {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** What HomeScreen's sync stores before its category and health-issue tiles open these screens. */
    private void homeSync() throws Exception {
        CategoryHomeScreenEntity categories = new Gson().fromJson(http("GET", "GetCategories?LastUpdatedTimeTicks=0", null),
                CategoryHomeScreenEntity.class);
        db.addUpdateCategoriesHomeToDb(categories.Response.categories, "CategoryType");
        CategoryHomeScreenEntity issues = new Gson().fromJson(http("POST", "GetHealthIssues", "{\"LastUpdatedTimeTicks\":0}"),
                CategoryHomeScreenEntity.class);
        db.addUpdateHealthissuesHomeToDb(issues.Response.categories, "HealthIssuesType");
    }

    private String http(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiBase() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString(StandardCharsets.UTF_8);
        }
    }

    /** Taps the item at the position of a list and returns the screen it asked to open. */
    private static Intent tap(Activity a, int listId, int position) {
        return tap(a, listId, position, 0);
    }

    /** Taps a view of the row (0: the row itself) and returns the screen it asked to open. */
    private static Intent tap(Activity a, int listId, int position, int viewId) {
        return tap(a, listId, position, viewId, true);
    }

    private static Intent tap(Activity a, int listId, int position, int viewId, boolean opens) {
        View row = holder(a, listId, position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        AppRun.run(100);
        Intent next = AppRun.nextStarted();
        assertTrue("the tap opened " + next, opens == (next != null));
        return next;
    }

    private static RecyclerView.ViewHolder holder(Activity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        list.scrollToPosition(position);
        AppRun.run(100);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, h);
        return h;
    }

    private static View cardView(Activity a, int listId, int position, int viewId) {
        return holder(a, listId, position).itemView.findViewById(viewId);
    }

    /** The rows of a list that are items, not the loading footer (view type 0 in every adapter here). */
    private static int adapterCount(Activity a, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(listId)).getAdapter();
        int items = 0;
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            items += adapter.getItemViewType(i) == 0 ? 1 : 0;
        }
        return items;
    }

    /**
     * The names the product cards of a grid show, row by row. The loading footer is passed over unread: a page
     * that arrives while the rows are read removes it.
     */
    private static List<String> names(Activity a, int listId) {
        RecyclerView list = a.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) != 0) {
                continue;
            }
            View name = holder(a, listId, i).itemView.findViewById(R.id.product_name);
            if (name != null) {
                out.add(((android.widget.TextView) name).getText().toString());
            }
        }
        return out;
    }

    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((android.widget.TextView) v).getText().toString() : "";
    }
}

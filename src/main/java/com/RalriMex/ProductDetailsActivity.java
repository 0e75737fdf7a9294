/*
 * Shows one product loaded by id and lets the user put it in the local cart or the server wish
 * list. onCreate binds the views and listeners. When online, getProductDetails runs
 * GetMedicineDescriptionsFromAzure, and showDetails parses its result into productDetails. The
 * cart, wish-list and related-product actions all read that field. A wish-list add posts AddToCart
 * through postJson, then getWishListFromServer reads GetCartItems back to refresh the local wish
 * list and its counter. onResume refreshes both toolbar counters each time the screen returns.
 */
package com.RalriMex;

import Operations.GetMedicineDescriptionsFromAzure;
import Utils.BookMEDSDBHelper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.adapter.ItemClickSupport;
import com.RalriMex.adapter.SearchRecyclerViewAdapter;
import com.RalriMex.model.CartItemModel;
import com.RalriMex.model.CommonModel;
import com.RalriMex.model.MedicinePriceDetails;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.SearchMedicineEntity;
import com.RalriMex.model.UserKeyDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's details from the products endpoint (GetMedicineDescriptionsFromAzure): image,
 * name, manufacturer, category, colour class, prices, descriptions and related products. The
 * quantity (1..999) goes to the local cart with "Add to Cart", whose label then turns to "Go to
 * Cart". "Add to Wish List" adds the product to the server cart as a wish-list line
 * (ShoppingCartTypeId "2") and stores the server's wish list locally. ShowPharmacyList marks the
 * order flow of an already chosen pharmacy: there "Go to Cart" returns to the search screen that
 * holds that order.
 */
public class ProductDetailsActivity extends AppCompatActivity {

    /**
     * Used for MedicineMainActivity's helper methods: token lookup, number and price parsing, the
     * cart lookup and save, and analytics.
     */
    MedicineMainActivity mainActivity;
    BookMEDSDBHelper helper;
    /**
     * Read once in onCreate; its user id is the customer id in both wish-list requests.
     */
    UserKeyDetails userKeyDetails;
    Gson gson;
    /**
     * Taken from the "productId" extra and handed to the details task.
     */
    String productId;
    /**
     * Decides where "Go to Cart" leads and is passed on unchanged to related-product screens.
     */
    boolean ShowPharmacyList;
    /**
     * Null until showDetails parses a reply with a non-blank Name.
     */
    MedicinePriceDetails productDetails;
    ProgressDialog progressDialog;

    TextView titleTextV, txtViewCount, txtViewWishlistCount, tv_no_product;
    TextView productName, productManufacturer, productCategory, productPrice, productOldPrice, productDiscount;
    TextView productDescription, productFullDescription, txt_quantity, dot, dotText;
    ImageView productImage, cartIcon, wishlistIcon;
    Button btnPlus, btnMinus, addToCartButton, addWishlistButton;
    LinearLayout colorCodeLayout, relatedProductLayout, bottomBarLayout;
    RelativeLayout cart_layout, wishlist_layout;
    ScrollView detailsScroll;
    RecyclerView relatedProductList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_product_details);

            Toolbar toolbar = findViewById(R.id.toolbar);
            titleTextV = findViewById(R.id.toolbar_title);
            txtViewCount = findViewById(R.id.txtViewCount);
            txtViewWishlistCount = findViewById(R.id.txtViewWishlistCount);
            cart_layout = findViewById(R.id.cart_layout);
            wishlist_layout = findViewById(R.id.wishlist_layout);
            cartIcon = findViewById(R.id.cart_icon);
            wishlistIcon = findViewById(R.id.wishlist_icon);
            tv_no_product = findViewById(R.id.tv_no_product);
            detailsScroll = findViewById(R.id.details_scroll);
            productImage = findViewById(R.id.product_image);
            productName = findViewById(R.id.product_name);
            productManufacturer = findViewById(R.id.product_manufacturer);
            productCategory = findViewById(R.id.product_category);
            colorCodeLayout = findViewById(R.id.colorCodeLayout);
            dot = findViewById(R.id.dot);
            dotText = findViewById(R.id.dotText);
            productPrice = findViewById(R.id.product_price);
            productOldPrice = findViewById(R.id.product_old_price);
            productDiscount = findViewById(R.id.product_discount);
            btnMinus = findViewById(R.id.imgbtn_minus);
            btnPlus = findViewById(R.id.imgbtn_plus);
            txt_quantity = findViewById(R.id.txt_quantity);
            productDescription = findViewById(R.id.product_description);
            productFullDescription = findViewById(R.id.product_full_description);
            relatedProductLayout = findViewById(R.id.relatedProductLayout);
            relatedProductList = findViewById(R.id.rcv_relatedProduct);
            bottomBarLayout = findViewById(R.id.bottomBarLayout);
            addWishlistButton = findViewById(R.id.btn_add_wishlist);
            addToCartButton = findViewById(R.id.btn_add_to_cart);

            setSupportActionBar(toolbar);
            // The title goes in titleTextV instead of the action bar's own title, so the product
            // name can be set there.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            cartIcon.setImageResource(R.drawable.ic_cart_bottom);
            wishlistIcon.setImageResource(R.drawable.ic_bookmark_border_black_24dp);

            mainActivity = new MedicineMainActivity();
            helper = new BookMEDSDBHelper(getApplicationContext());
            // userKeyDetails comes from the locally stored token.
            userKeyDetails = mainActivity.getTokenFromDb(ProductDetailsActivity.this);
            gson = new Gson();

            productId = getIntent().getStringExtra("productId");
            ShowPharmacyList = getIntent().getBooleanExtra("ShowPharmacyList", false);

            // Wires the toolbar cart and wish-list icons. The "Go to Cart" branch below relies on
            // this wiring through cart_layout.performClick.
            MedicineMainActivity.openCartAndWishlistOnClick(this, cart_layout, wishlist_layout);


            btnPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count is read back from the label each tap, so the label is the only
                    // store of the quantity. For example, at 999 a tap shows the maxStripsCount
                    // toast instead of 1000.
                    int quantity = mainActivity.getIntValue(txt_quantity.getText().toString());
                    if (quantity < 999) {
                        txt_quantity.setText(String.valueOf(quantity + 1));
                    } else {
                        Toast.makeText(ProductDetailsActivity.this, getResources().getString(R.string.maxStripsCount), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            btnMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int quantity = mainActivity.getIntValue(txt_quantity.getText().toString());
                    // The quantity never goes below 1; a tap at 1 does nothing.
                    if (quantity > 1) {
                        txt_quantity.setText(String.valueOf(quantity - 1));
                    }
                }
            });

            // The label is the state: once saved, the button opens the cart.
            addToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label is compared case-insensitively with the goToCart string to pick
                    // the branch.
                    if (addToCartButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.goToCart))) {
                        if (ShowPharmacyList) {
                            // In the pharmacy flow, finishing drops back to the screen that
                            // started this one instead of opening the cart.
                            finish();
                        } else {
                            cart_layout.performClick();
                        }
                    } else {
                        saveToCart();
                        // After this, the next tap takes the branch above.
                        addToCartButton.setText(getResources().getString(R.string.goToCart));
                    }
                }
            });

            addWishlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addToWishList();
                }
            });

            ItemClickSupport.addTo(relatedProductList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // The clicked position indexes the same RelatedProducts list that fed the
                    // adapter in showDetails.
                    SearchMedicineEntity related = productDetails.RelatedProducts.get(position);
                    Intent intent = new Intent(ProductDetailsActivity.this, ProductDetailsActivity.class);
                    // ProductId is preferred, with Id used when it is blank. The related item
                    // opens in a new instance of this screen.
                    intent.putExtra("productId", !StringUtils.isBlank(related.ProductId) ? related.ProductId : related.Id);
                    // Passing the flag on keeps a chain of related products inside the same flow.
                    intent.putExtra("ShowPharmacyList", ShowPharmacyList);
                    startActivity(intent);
                }
            });

            if (MedicineMainActivity.isInternetConnected(this)) {
                getProductDetails();
            } else {
                // When offline, the message replaces the details and nothing is fetched.
                showNoProduct(getResources().getString(R.string.checkInternetCon));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counters are refreshed here so changes made in the cart or wish list screens show on
        // return.
        setcartCount();
        setWishlistCount();
    }

    private void getProductDetails() {
        // The dialog is not cancelable, so the screen stays blocked until the task's onPostExecute
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.gettingProductDetails));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new GetMedicineDescriptionsFromAzure(ProductDetailsActivity.this, productId) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The dialog is checked before dismissing because it may already be gone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // This runs on the main thread after the task, so showDetails can update views
                // directly.
                showDetails(result);
            }
        }.execute();
    }

    private void showNoProduct(String message) {
        // Hiding the bottom bar also removes the cart and wish-list buttons, so no action can run
        // without loaded details.
        detailsScroll.setVisibility(View.GONE);
        bottomBarLayout.setVisibility(View.GONE);
        tv_no_product.setVisibility(View.VISIBLE);
        tv_no_product.setText(message);
    }

    private void showDetails(String result) {
        try {
            // An empty or blank reply counts as "not found".
            if (StringUtils.isBlank(result)) {
                showNoProduct(getResources().getString(R.string.product_details_not_found));
                return;
            }
            productDetails = new GsonBuilder().disableHtmlEscaping().create().fromJson(result, MedicinePriceDetails.class);
            // A reply that parses but has no Name is treated the same as no reply.
            if (productDetails == null || StringUtils.isBlank(productDetails.Name)) {
                showNoProduct(getResources().getString(R.string.product_details_not_found));
                return;
            }

            titleTextV.setText(productDetails.Name);
            productName.setText(productDetails.Name);
            productManufacturer.setText(productDetails.ManufactureName);
            productCategory.setText(productDetails.Category);

            if (!StringUtils.isBlank(productDetails.PriceValue)) {
                // The price is what getActualPrice derives from PriceValue, formatted as a
                // currency string. When PriceValue is blank the field keeps its layout text.
                productPrice.setText(getResources().getString(R.string.currency) + mainActivity.getCurrencyfromBigDec(BigDecimal.valueOf(mainActivity.getActualPrice(this, productDetails.PriceValue))));
            }
            if (!StringUtils.isBlank(productDetails.OldPrice)) {
                productOldPrice.setVisibility(View.VISIBLE);
                // The old price is shown as the raw string, with a strike-through.
                productOldPrice.setText(getResources().getString(R.string.currency) + productDetails.OldPrice);
                productOldPrice.setPaintFlags(productOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // A discount of "0" is treated as none and stays hidden.
            if (!StringUtils.isBlank(productDetails.Discount) && !productDetails.Discount.equalsIgnoreCase("0")) {
                productDiscount.setVisibility(View.VISIBLE);
                productDiscount.setText(productDetails.Discount);
            }

            if (!StringUtils.isBlank(productDetails.ShortDescription)) {
                // Descriptions can carry HTML markup, which Html.fromHtml renders as styled text.
                productDescription.setText(Html.fromHtml(productDetails.ShortDescription));
            }
            if (!StringUtils.isBlank(productDetails.FullDescription)) {
                productFullDescription.setText(Html.fromHtml(productDetails.FullDescription));
            }

            // Colour class, as on the search cards.
            if (!StringUtils.isBlank(productDetails.ColorCode)) {
                String colorCode = productDetails.ColorCode;
                String label = null;
                // Each class accepts two codes, compared case-insensitively. Any other code leaves
                // colorCodeLayout in its layout state.
                if (colorCode.equalsIgnoreCase("#ff0000") || colorCode.equalsIgnoreCase("#b20000")) {
                    label = getString(R.string.redColorText);
                } else if (colorCode.equalsIgnoreCase("#0000ff") || colorCode.equalsIgnoreCase("#0400ae")) {
                    label = getString(R.string.blueColorText);
                } else if (colorCode.equalsIgnoreCase("#00ff00") || colorCode.equalsIgnoreCase("#058f15")) {
                    label = getString(R.string.greenColorText);
                }
                if (label != null) {
                    colorCodeLayout.setVisibility(View.VISIBLE);
                    // The dot is painted in the product's own code, so the exact shade varies
                    // within a class.
                    dot.setTextColor(Color.parseColor(colorCode));
                    dotText.setText("(" + label + ")");
                }
            }

            // The image source is chosen in order: the first Images entry with a src, then
            // ProductImageUrl, then the base64 bytes, then the ic_pills placeholder.
            if (productDetails.Images != null && productDetails.Images.size() > 0 && !StringUtils.isBlank(productDetails.Images.get(0).src)) {
                // Glide shows ic_pills if the URL fails to load and caches the image on disk.
                Glide.with(this).load(productDetails.Images.get(0).src).error(R.drawable.ic_pills).diskCacheStrategy(DiskCacheStrategy.ALL).into(productImage);
            } else if (!StringUtils.isBlank(productDetails.ProductImageUrl)) {
                Glide.with(this).load(productDetails.ProductImageUrl).error(R.drawable.ic_pills).diskCacheStrategy(DiskCacheStrategy.ALL).into(productImage);
            } else if (!StringUtils.isBlank(productDetails.ProductBase64)) {
                // The base64 text is decoded to bytes and then to a bitmap.
                byte[] imageBytes = Base64.decode(productDetails.ProductBase64, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                productImage.setImageBitmap(bitmap);
            } else {
                productImage.setImageResource(R.drawable.ic_pills);
            }

            // The counter starts at the quantity already in the cart.
            OrderItemEntity existing = mainActivity.getExistingMedicineStatus(this, null, productDetails.Name);
            int quantity = 1;
            // The cart is searched by product name. For example, an entry marked IsRepeatActivity
            // with Quantity "3" starts the counter at 3; otherwise it starts at 1.
            if (existing.IsRepeatActivity && existing.Quantity != null) {
                quantity = mainActivity.getIntValue(existing.Quantity);
            }
            txt_quantity.setText(String.valueOf(quantity));

            // Related products are shown in a horizontal list using the same adapter as the search
            // results.
            if (productDetails.RelatedProducts != null && productDetails.RelatedProducts.size() > 0) {
                relatedProductLayout.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                relatedProductList.setLayoutManager(layoutManager);
                relatedProductList.setAdapter(new SearchRecyclerViewAdapter(this, productDetails.RelatedProducts));
            }

            // When the product is already in the local wish list, the button is disabled and
            // relabelled instead of offering a second add.
            if (isInWishList()) {
                addWishlistButton.setText(getResources().getString(R.string.product_details_in_wishlist));
                addWishlistButton.setEnabled(false);
            }

            // The details become visible only here, after every field is filled; any exception
            // above ends in the not-found message instead.
            tv_no_product.setVisibility(View.GONE);
            detailsScroll.setVisibility(View.VISIBLE);
            bottomBarLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            // A parse or binding failure shows the same message as an empty reply.
            showNoProduct(getResources().getString(R.string.product_details_not_found));
        }
    }

    /**
     * Saves the product with the chosen quantity to the local cart, reusing the cart entry of the
     * same product when there is one.
     */
    private void saveToCart() {
        try {
            // Red codes give parent category "1" and everything else "0". The codes tested are the
            // same pair the colour label uses.
            String parentCategory = "0";
            if (productDetails.ColorCode != null)
                if (productDetails.ColorCode.equalsIgnoreCase("#ff0000") || productDetails.ColorCode.equalsIgnoreCase("#b20000"))
                    parentCategory = "1";

            OrderItemEntity currentEntity = mainActivity.getExistingMedicineStatus(this, null, productDetails.Name);
            // A fresh UUID is used only when the cart has no entry for this product name, so a
            // repeat save replaces the quantity instead of adding a second line.
            String uniqueId = currentEntity.ActivityGuid != null ? currentEntity.ActivityGuid : UUID.randomUUID().toString();
            // Passing the label through getIntValue and back normalises the quantity string before
            // it is stored.
            String quantity = String.valueOf(mainActivity.getIntValue(txt_quantity.getText().toString()));
            // itemPrice is the unit price from the same getActualPrice call used for the displayed
            // price.
            double itemPrice = mainActivity.getActualPrice(this, productDetails.PriceValue);

            OrderItemEntity orderItemEntity = new OrderItemEntity();
            orderItemEntity.OrderItemId = uniqueId;
            orderItemEntity.Id = productDetails.Id;
            if (!StringUtils.isBlank(productDetails.PriceValue)) {
                // Price holds the line total. For example, quantity 3 at 12.5 gives "37.5". It
                // stays unset when PriceValue is blank.
                orderItemEntity.Price = String.valueOf(Double.valueOf(quantity) * itemPrice);
            }
            // PriceValue keeps the unit price beside the total.
            orderItemEntity.PriceValue = String.valueOf(itemPrice);
            orderItemEntity.ParentCategory = parentCategory;
            orderItemEntity.Quantity = quantity;
            orderItemEntity.Discount = productDetails.Discount;
            orderItemEntity.IsBackendPersistance = true;
            orderItemEntity.Name = productDetails.Name;
            orderItemEntity.Description = productDetails.ShortDescription;
            orderItemEntity.ColorCode = productDetails.ColorCode;
            orderItemEntity.CategoryName = productDetails.Category;
            orderItemEntity.ManufacturerName = productDetails.ManufactureName;
            orderItemEntity.ProductBase64 = productDetails.ProductBase64;
            orderItemEntity.Images = productDetails.Images;
            // As the other cart adds: the lists are kept as JSON text.
            orderItemEntity.ManufacturerId = gson.toJson(productDetails.ManufacturerList);
            orderItemEntity.CategoryId = gson.toJson(productDetails.CategoryList);
            mainActivity.savetoCart(this, orderItemEntity);
            // The analytics event is sent only after savetoCart returns without throwing.
            mainActivity.appsFlyerEvents(this, getResources().getString(R.string.event_Add_to_cart));
            Toast.makeText(this, getResources().getString(R.string.itemAddedToCart), Toast.LENGTH_SHORT).show();
            // The counter is refreshed at once so the toolbar shows the new line without waiting
            // for onResume.
            setcartCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isInWishList() {
        try {
            // Membership is checked against the local copy, which getWishListFromServer fills.
            List<OrderItemEntity> wishlist = helper.getWishlistProducts(false);
            for (int i = 0; i < wishlist.size(); i++) {
                // Ids are matched case-insensitively. A product with a null Id never matches.
                if (productDetails.Id != null && productDetails.Id.equalsIgnoreCase(wishlist.get(i).Id)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The wish list is a server cart of type "2"; after the add the server's wish list is read back
     * so each line is stored with its server id, which removing it later sends.
     */
    private void addToWishList() {
        try {
            // Without a connection only a toast is shown and nothing is sent.
            if (!MedicineMainActivity.isInternetConnected(this)) {
                Toast.makeText(this, getResources().getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<OrderItemEntity> items = new ArrayList<>();
            OrderItemEntity item = new OrderItemEntity();
            item.Id = "0";
            item.ProductId = productDetails.Id;
            item.Quantity = "1";
            // A line of quantity 1 with cart type "2", which getWishListFromServer later filters
            // on.
            item.ShoppingCartTypeId = "2";
            items.add(item);

            CartItemModel cartItemModel = new CartItemModel();
            // The customer id comes from the stored token read in onCreate.
            cartItemModel.CustomerId = userKeyDetails.getUserid();
            cartItemModel.StoreId = "1";
            cartItemModel.OrderItems = items;

            postJson("AddToCart", cartItemModel, new Observer<JSONObject>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(JSONObject response) {
                    try {
                        CommonModel commonModel = gson.fromJson(response.toString(), CommonModel.class);
                        // The button is disabled only when Status says Success, so after a failure
                        // the user can tap it again.
                        if (commonModel.Status.equalsIgnoreCase("Success")) {
                            addWishlistButton.setText(getResources().getString(R.string.product_details_in_wishlist));
                            addWishlistButton.setEnabled(false);
                            Toast.makeText(ProductDetailsActivity.this, getResources().getString(R.string.product_details_added_wishlist), Toast.LENGTH_SHORT).show();
                            // The local list is refreshed from the server so isInWishList and the
                            // counter reflect this add.
                            getWishListFromServer();
                        } else {
                            Toast.makeText(ProductDetailsActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Network or HTTP errors show a toast; the button stays enabled.
                    Toast.makeText(ProductDetailsActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getWishListFromServer() {
        try {
            // The request body is {"customerid": <user id>}.
            Hashtable<String, String> request = new Hashtable<>();
            request.put("customerid", userKeyDetails.getUserid());
            postJson("GetCartItems", request, new Observer<JSONObject>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(JSONObject jsonObject) {
                    try {
                        CartItemModel cartItems = gson.fromJson(jsonObject.toString(), CartItemModel.class);
                        if (cartItems.Status.equalsIgnoreCase("Success")) {
                            for (int i = 0; i < cartItems.Response.size(); i++) {
                                // GetCartItems returns every cart line. Only lines of type "2" are
                                // stored, one call each, with the line's Id from the server.
                                if ("2".equalsIgnoreCase(cartItems.Response.get(i).ShoppingCartTypeId)) {
                                    ArrayList<OrderItemEntity> wishListItemEntity = new ArrayList<>();
                                    wishListItemEntity.add(cartItems.Response.get(i).Product);
                                    helper.AddUpdateWishlistProducts(wishListItemEntity, cartItems.Response.get(i).Id);
                                }
                            }
                            // The counter is refreshed once, after all wish-list lines are stored.
                            setWishlistCount();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the request as JSON to the endpoint; the observer gets the reply on the main thread.
     */
    private void postJson(String endpoint, Object request, Observer<JSONObject> observer) throws JSONException {
        // The URL is TEST_API plus the endpoint name. The request object is turned into JSON by
        // Gson, then into a JSONObject for the body. The call runs on the io scheduler and the
        // observer is called on the main thread, so its callbacks can touch views.
        Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + endpoint)
                .addJSONObjectBody(new JSONObject(gson.toJson(request)))
                .addHeaders("Content-type", "application/json")
                .build()
                .getJSONObjectObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void setcartCount() {
        // Both counters are filled by MedicineMainActivity's static helpers from the application
        // context.
        MedicineMainActivity.showCartCount(getApplicationContext(), txtViewCount);
    }

    public void setWishlistCount() {
        MedicineMainActivity.showWishlistCount(getApplicationContext(), txtViewWishlistCount);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

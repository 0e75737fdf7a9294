/*
 * Builds a profile-and-shopping summary screen from the stored user record: photo, name, phone, an
 * age computed from a dd/MM/yyyy birth date, gender, and a BMI value with its category. Below that
 * are three strips of product cards: previously purchased, recently searched and suggested. Each
 * strip inflates one shared card layout per product, and each card can open product details or add
 * the item to the cart. The first two strips come from the local helper. Suggested products are
 * fetched from the backend when online, stored through the helper and then read back; offline, the
 * stored copy is shown. onResume refreshes the cart and wishlist badges, and onDestroy disposes
 * the network subscription held in a shared field.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.RalriMex.model.CategoriesResponseEntity;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.SearchMedicineEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.CircleTransformGlide;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.GsonBuilder;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.squareup.picasso.Picasso;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class AIHealthAdvisorActivity extends AppCompatActivity {
    /**
     * The _layout containers are whole sections whose visibility is switched on or off; the
     * _linear containers are the rows that receive one inflated card per product.
     */
    LinearLayout previous_purchase_layout, previous_purchase_linear, recent_search_layout, suggested_product_layout,birthday_layout,gender_layout,bmi_layout
            ,searched_products_linear,suggested_product_linear;
    /**
     * Every strip, badge count and in-cart check reads through this helper; onCreate builds it on
     * the application context and onResume replaces it.
     */
    BookMEDSDBHelper dbHelper;
    RelativeLayout cart_layout, wish_list_layout, back_layout;
    /**
     * Created with new rather than started as an activity, and used only for helper calls that
     * take a Context argument: loading the token, reading the cart and saving to it.
     */
    MedicineMainActivity mainActivity;
    TextView user_name, user_birthday, user_gender, user_bmi_text, user_bmi_value,user_phone_number;
    ImageView user_image;
    UserKeyDetails userKeyDetails;
    SharedPreferencesActivity preferencesActivity;

    /**
     * These stay 0.0 when the profile has no height or weight, and calculatebmi then gets 0, NaN
     * or infinity, which hides the BMI row.
     */
    private double valueheight;
    private double valueweight;

    /**
     * Boxed Double, so calculatebmi can call the isNaN and isInfinite instance methods on it.
     */
    Double bmi = 0.0;
    RelativeLayout view_all_previous_purchase,view_all_searched_products,view_all_suggested_product;
    private RelativeLayout cart_bottomLayout;
    private TextView txtViewCount,txtViewWishlistCount;
    /**
     * Assigned in onSubscribe on the AsyncTask's background thread, because subscribing happens
     * there, and read on the main thread in onDestroy; volatile makes that write visible across
     * the threads.
     */
    private volatile Disposable suggestedDisposable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One try covers the whole setup, so any exception prints and skips every step after it,
        // leaving the remaining sections in their layout defaults.
        try {
            setContentView(R.layout.activity_aihealth_advisor);
            previous_purchase_layout = findViewById(R.id.previous_purchase_layout);
            previous_purchase_linear = findViewById(R.id.previous_purchase_linear);
            recent_search_layout = findViewById(R.id.recent_search_layout);
            cart_layout = findViewById(R.id.cart_layout);
            wish_list_layout = findViewById(R.id.wish_list_layout);
            searched_products_linear = findViewById(R.id.searched_products_linear);
            suggested_product_layout = findViewById(R.id.suggested_product_layout);
            suggested_product_linear = findViewById(R.id.suggested_product_linear);
            view_all_previous_purchase = findViewById(R.id.view_all_previous_purchase);
            cart_bottomLayout = findViewById(R.id.cart_bottomLayout);
            txtViewCount = findViewById(R.id.txtViewCount);
            txtViewWishlistCount = findViewById(R.id.txtViewWishlistCount);
            view_all_searched_products= findViewById(R.id.view_all_searched_products);
            view_all_suggested_product= findViewById(R.id.view_all_suggested_product);
            bmi_layout= findViewById(R.id.bmi_layout);

            user_image = findViewById(R.id.user_image);
            user_name = findViewById(R.id.user_name);
            user_phone_number= findViewById(R.id.user_phone_number);
            user_birthday = findViewById(R.id.user_birthday);
            user_gender = findViewById(R.id.user_gender);
            birthday_layout = findViewById(R.id.birthday_layout);
            gender_layout = findViewById(R.id.gender_layout);
            user_bmi_text = findViewById(R.id.user_bmi_text);
            user_bmi_value = findViewById(R.id.user_bmi_value);


            dbHelper = new BookMEDSDBHelper(AIHealthAdvisorActivity.this.getApplicationContext());
            back_layout = findViewById(R.id.back_layout);
            mainActivity = new MedicineMainActivity();

            // Every profile field below, the suggested-products request body and calculatebmi read
            // from this object.
            userKeyDetails = mainActivity.getTokenFromDb(getApplicationContext());

            // The three view-all buttons open the same list activity and differ only in the "From"
            // extra: PreviouslyPurchased, RecentlySearched or SuggestedProducts.
            view_all_previous_purchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AIHealthAdvisorActivity.this.getApplicationContext(), TopSellingProductsActivity.class);
                    intent.putExtra("From", "PreviouslyPurchased");
                    startActivity(intent);
                }
            });
            cart_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AIHealthAdvisorActivity.this.getApplicationContext(), CartDetails.class);
                    startActivity(intent);
                }
            });
            wish_list_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AIHealthAdvisorActivity.this.getApplicationContext(), WishListActivity.class);
                    startActivity(intent);
                }
            });

            view_all_searched_products.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AIHealthAdvisorActivity.this.getApplicationContext(), TopSellingProductsActivity.class);
                    intent.putExtra("From", "RecentlySearched");
                    startActivity(intent);
                }
            });

            view_all_suggested_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AIHealthAdvisorActivity.this.getApplicationContext(), TopSellingProductsActivity.class);
                    intent.putExtra("From", "SuggestedProducts");
                    startActivity(intent);
                }
            });

            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            if (userKeyDetails.getprofilePicture() != null && !userKeyDetails.getprofilePicture().equalsIgnoreCase("")) {
                // The image is cropped by the circle transform, replaced by default_image if
                // loading fails, and cached on disk in both original and transformed form.
                Glide.with(getApplicationContext()).load(userKeyDetails.getprofilePicture()).transform(new CircleTransformGlide(getApplicationContext())).error(R.drawable.default_image).diskCacheStrategy(DiskCacheStrategy.ALL).into(user_image);
            }

            // A blank nickname or phone number leaves the layout's own text in place, whereas a
            // blank birth date or gender hides its whole row below.
            if (!StringUtils.isBlank(userKeyDetails.getNickname())) {
                user_name.setText(userKeyDetails.getNickname());
            }

            if (!StringUtils.isBlank(userKeyDetails.getPhoneNumber())) {
                user_phone_number.setText(userKeyDetails.getPhoneNumber());
            }

            if (!StringUtils.isBlank(userKeyDetails.getDob())) {
                try {

                    int age = getAge(userKeyDetails.getDob());
                    user_birthday.setText(age + " years");
                } catch (Exception e) {
                    user_birthday.setText(userKeyDetails.getDob());

                    e.printStackTrace();
                }

            }
            else {
                birthday_layout.setVisibility(View.GONE);
            }
            if (!StringUtils.isBlank(userKeyDetails.getGender())) {
                user_gender.setText(userKeyDetails.getGender());
            }
            else {
                gender_layout.setVisibility(View.GONE);
            }

            // The two local strips are filled first; the suggested strip then comes either from
            // the network callback later or straight from the helper.
            setPreviousProductsData();
            setRecentSearchData();
            // Online, the task starts the request and returns at once; the network result, or its
            // error fallback, fills the strip later on the main thread.
            if(MedicineMainActivity.isInternetConnected(getApplicationContext())) {
                GetDataFromBackend getDataFromBackend = new GetDataFromBackend();
                getDataFromBackend.execute();
            }
            else {
                // Offline, the strip shows whatever suggested products were last stored by a
                // successful request.
                ArrayList<OrderItemEntity> list=dbHelper.getSuggestedProducts(true);
                setSuggestedDataLayout(list);
            }
            calculatebmi();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Parses dd/MM/yyyy and returns whole years of age. Unparseable text returns 0, so the caller
     * shows "0 years" rather than the raw date. Example: born 15/08/1990 and checked on
     * 10/03/2024: 2024 - 1990 = 34, and the birthday has not been reached yet this year, so
     * 33.
     */
    private int getAge(String dobstring) {
        // The pattern uses the default locale, and the formatter is lenient by default, so
        // out-of-range values roll over; for example 31/02/1990 parses as 03/03/1990.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = sdf.parse(dobstring);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date == null) return 0;

        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        dob.setTime(date);

        dob.set(dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DATE));
        // Example with the birthday reached: born 10/03/1990 and checked on 10/03/2024 gives 34,
        // because the day-of-month test below needs today to be strictly earlier.
        int year = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // Compares month and then day of month, so it subtracts a year when this year's
        // birthday is still ahead.
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            year--;
        }
        return year;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both helpers are rebuilt on each resume, and the badges re-read, so counts changed in
        // the cart or wishlist screens opened from here show on return. onResume also runs right
        // after onCreate, so the badges are set on first display.
        mainActivity=new MedicineMainActivity();
        dbHelper = new BookMEDSDBHelper(AIHealthAdvisorActivity.this);
        setcartCount();
        setWishlistCount();
    }

    @Override
    protected void onDestroy() {
        // The field is null when no request was made, for example offline. Disposing stops a late
        // response from calling back into this destroyed screen.
        if (suggestedDisposable != null) {
            suggestedDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * The badge shows how many rows getWishlistProducts(false) returns; zero hides it. Any
     * exception prints and leaves the badge as it was.
     */
    public void setWishlistCount() {
        try {
            ArrayList<OrderItemEntity> list = dbHelper.getWishlistProducts(false);
            int size = list.size();
            if (size > 0) {
                txtViewWishlistCount.setVisibility(View.VISIBLE);
                txtViewWishlistCount.setText(String.valueOf(size));
            } else {
                txtViewWishlistCount.setVisibility(View.GONE);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Counts the cart through the helper activity instead of the database helper; the add-to-cart
     * listeners call this method again after every save.
     */
    public void setcartCount() {
        try {
            ArrayList<OrderItemEntity> list= mainActivity.getAllCartMedicine(getApplicationContext());
            int size = list.size();
            if (size > 0) {
                txtViewCount.setVisibility(View.VISIBLE);
                txtViewCount.setText(String.valueOf(size));
            } else {
                txtViewCount.setVisibility(View.GONE);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The background method only builds and subscribes the request. The call itself runs on the Rx
     * io scheduler and its result arrives on the main thread, so the task returns null almost at
     * once and has no post-execute step.
     */
    public class GetDataFromBackend extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {

                    getSuggestedProductsFromServer();

            }
            catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Cards are appended without clearing the row first, so callers that refresh the strip call
     * removeAllViews before this. Each added card makes the section visible, and an empty list
     * hides it.
     */
    public void setSuggestedDataLayout(ArrayList<OrderItemEntity> list){
        for (int i = 0; i < list.size(); i++) {
            final OrderItemEntity order_medicineProducts = list.get(i);
            // Inflating with a null parent means the card root's layout_ attributes are not
            // applied to it.
            View view = LayoutInflater.from(AIHealthAdvisorActivity.this.getApplicationContext()).inflate(R.layout.discover_more_in_layout, null);
            ImageView product_image = view.findViewById(R.id.product_image);
            TextView product_name = view.findViewById(R.id.product_name);
            TextView product_desc = view.findViewById(R.id.product_desc);
            TextView old_price_value = view.findViewById(R.id.old_price_value);
            TextView price1 = view.findViewById(R.id.price1);
            final ImageView cart_image = view.findViewById(R.id.cart_image);
            RelativeLayout old_price_layout=view.findViewById(R.id.old_price_layout);
            final RelativeLayout cart_layout = view.findViewById(R.id.cart_layout);
            RelativeLayout product_layout=view.findViewById(R.id.product_layout);
            TextView rating_count=view.findViewById(R.id.rating_count);
            RatingBar ratingBar = view.findViewById(R.id.rating_bar);

            if (!StringUtils.isBlank(order_medicineProducts.RatingSum)) {
                ratingBar.setRating(Float.parseFloat(order_medicineProducts.RatingSum));
            }
            if (!StringUtils.isBlank(order_medicineProducts.TotalReviews)) {
                // Only this strip writes the review count; the other two strips leave rating_count
                // as inflated.
                rating_count.setText("(" + order_medicineProducts.TotalReviews + ")");
            }

            if (order_medicineProducts.Images != null && order_medicineProducts.Images.size() > 0) {
                Picasso.with(getApplicationContext()).load(order_medicineProducts.Images.get(0).src).into(product_image);
            }
            // Cart membership is checked once, when the card is built. The listener reads the copy
            // made below, because an anonymous class can only capture effectively final locals.
            boolean isProductExist=false;
            if(dbHelper.isProuctExistinCart(order_medicineProducts.Id)){
                isProductExist=true;
                cart_image.setImageResource(R.drawable.ic_check_black_24dp);
            }
            product_name.setText("" + order_medicineProducts.Name);
            if(!StringUtils.isBlank(order_medicineProducts.ManufacturerName)){
                product_desc.setText(""+order_medicineProducts.ManufacturerName);
            }
            // Visibility depends on PriceWithDiscount while the text shown is OldPrice, so both
            // fields must be filled for the row to make sense.
            if (!StringUtils.isBlank(order_medicineProducts.PriceWithDiscount)) {
                old_price_layout.setVisibility(View.VISIBLE);
                old_price_value.setText(""+order_medicineProducts.OldPrice);
            }
            else {
                old_price_layout.setVisibility(View.GONE);
            }
            // A blank price still renders as the currency string followed by 0 rather than leaving
            // the field empty.
            if (!StringUtils.isBlank(order_medicineProducts.PriceValue)) {
                price1.setText(getResources().getString(R.string.Rs)+" "+order_medicineProducts.PriceValue);
            }
            else {
                price1.setText(getResources().getString(R.string.Rs)+" "+"0");
            }

            product_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(AIHealthAdvisorActivity.this.getApplicationContext(), ProductDetailsActivity.class);
                        intent.putExtra("productId", order_medicineProducts.Id);
                        startActivity(intent);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
            boolean finalIsProductExist = isProductExist;
            cart_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalIsProductExist) {
                        Toast.makeText(AIHealthAdvisorActivity.this, "Item already added to cart", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Unlike the other two strips, which copy six fields into a new entity,
                        // this one hands the list's own entity to savetoCart; item is the same
                        // object.
                        OrderItemEntity item = order_medicineProducts;
                        item.Name = order_medicineProducts.Name;
                        mainActivity.savetoCart(getApplicationContext(), order_medicineProducts);
                        // The check icon and the cart badge update right away, but the captured
                        // flag stays false for this card.
                        cart_image.setImageResource(R.drawable.ic_check_black_24dp);
                        Toast.makeText(AIHealthAdvisorActivity.this, "Item added to cart", Toast.LENGTH_SHORT).show();
                        setcartCount();
                    }
                }
            });
            suggested_product_linear.addView(view);
            suggested_product_layout.setVisibility(View.VISIBLE);

        }

        // Reached with a non-empty list only after the loop has already made the section visible,
        // so only the empty case needs handling here.
        if (list.size() <= 0) {
            suggested_product_layout.setVisibility(View.GONE);
        }
    }

    private void calculatebmi() {
        try {

            if (!StringUtils.isBlank(userKeyDetails.getBmiheight())) {
                // A non-numeric height or weight throws NumberFormatException, and the catch below
                // hides the BMI row.
                valueheight = Double.parseDouble(userKeyDetails.getBmiheight());
            }
            if (!StringUtils.isBlank(userKeyDetails.getBmiweight())) {
                valueweight = Double.parseDouble(userKeyDetails.getBmiweight());
            }

            // height is in centimetres
            bmi = (valueweight * 10000)/(valueheight * valueheight);

            String chkBmi=String.valueOf(bmi);
            if(chkBmi.contains(","))
            {
                chkBmi = chkBmi.replace(",", ".");

            }

            // Rounds to one decimal. For 70 kg and 175 cm, 700000 / 30625 = 22.857..., which
            // formats as 22.9, or 22,9 in locales with a decimal comma.
            String one_dec=String.format("%.1f", Double.parseDouble(chkBmi));

            // The comma replacement turns a locale's decimal comma back into a point, which
            // parseDouble needs.
            if(one_dec.contains(","))
            {
                one_dec = one_dec.replace(",", ".");

            }
            bmi = Double.parseDouble(one_dec);

            // Zero, NaN and infinity all hide the row. With both values missing, 0/0 is NaN; with
            // only height missing, weight × 10000 / 0 is infinity.
            if(bmi != 0.0 && !bmi.isNaN() && !bmi.isInfinite())
            {
                user_bmi_value.setText(Double.toString(bmi) + " bmi");
                // Since the value is rounded to one decimal, the bands leave no gaps: for example
                // 24.9 is normal and 25.0 is overweight. Exactly 18.5 counts as underweight
                // because this first test uses <=.
                if (bmi <= 18.5) {
                    user_bmi_text.setText("("+getResources().getString(R.string.underweight)+")");
                } else if (bmi >= 18.5 && bmi <= 24.9) {
                    user_bmi_text.setText("("+getResources().getString(R.string.normal)+")");
                } else if (bmi >= 25 && bmi <= 29.9) {
                    user_bmi_text.setText("("+getResources().getString(R.string.overweight)+")");
                } else if (bmi >= 30 && bmi <= 39.9) {
                    user_bmi_text.setText("(Obese)");
                } else if (bmi >= 40) {
                    user_bmi_text.setText("(Extreme Obese)");

                }
            }
            else {
                bmi_layout.setVisibility(View.GONE);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            bmi_layout.setVisibility(View.GONE);
        }
    }

    public void setRecentSearchData(){
        // The row is cleared before rebuilding, so calling this again replaces the cards instead
        // of adding duplicates.
        ArrayList<OrderItemEntity> recent_Search_orderitemEntities = dbHelper.getRecentSearchOrderItemEntity(true);
        searched_products_linear.removeAllViews();
        for (int i = 0; i < recent_Search_orderitemEntities.size(); i++) {
            final OrderItemEntity order_medicineProducts = recent_Search_orderitemEntities.get(i);
            View view = LayoutInflater.from(AIHealthAdvisorActivity.this.getApplicationContext()).inflate(R.layout.discover_more_in_layout, null);
            ImageView product_image = view.findViewById(R.id.product_image);
            TextView product_name = view.findViewById(R.id.product_name);
            TextView product_desc = view.findViewById(R.id.product_desc);
            TextView old_price_value = view.findViewById(R.id.old_price_value);
            TextView price1 = view.findViewById(R.id.price1);
            final ImageView cart_image = view.findViewById(R.id.cart_image);
            RelativeLayout old_price_layout=view.findViewById(R.id.old_price_layout);
            final RelativeLayout cart_layout = view.findViewById(R.id.cart_layout);
            RelativeLayout product_layout=view.findViewById(R.id.product_layout);
            TextView rating_count=view.findViewById(R.id.rating_count);
            RatingBar ratingBar = view.findViewById(R.id.rating_bar);

            if (!StringUtils.isBlank(order_medicineProducts.RatingSum)) {
                ratingBar.setRating(Float.parseFloat(order_medicineProducts.RatingSum));
            }

            if (order_medicineProducts.Images != null && order_medicineProducts.Images.size() > 0) {
                Picasso.with(getApplicationContext()).load(order_medicineProducts.Images.get(0).src).into(product_image);
            }
            boolean isProductExist=false;
            if(dbHelper.isProuctExistinCart(order_medicineProducts.Id)){
                isProductExist=true;
                cart_image.setImageResource(R.drawable.ic_check_black_24dp);
            }
            product_name.setText("" + order_medicineProducts.Name);
            if(!StringUtils.isBlank(order_medicineProducts.ManufacturerName)){
                product_desc.setText(""+order_medicineProducts.ManufacturerName);
            }
            else if (!StringUtils.isBlank(order_medicineProducts.ShortDescription)) {
                product_desc.setText(""+order_medicineProducts.ShortDescription);
            }
            else {
                product_desc.setVisibility(View.INVISIBLE);
            }
            if (!StringUtils.isBlank(order_medicineProducts.PriceWithDiscount)) {
                old_price_layout.setVisibility(View.VISIBLE);
                old_price_value.setText(""+order_medicineProducts.OldPrice);
            }
            else {
                old_price_layout.setVisibility(View.GONE);
            }
            if (!StringUtils.isBlank(order_medicineProducts.PriceValue)) {
                price1.setText(getResources().getString(R.string.Rs)+" "+order_medicineProducts.PriceValue);
            }
            else {
                price1.setText(getResources().getString(R.string.Rs)+" "+"0");
            }

            product_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(AIHealthAdvisorActivity.this.getApplicationContext(), ProductDetailsActivity.class);
                        intent.putExtra("productId", order_medicineProducts.Id);
                        startActivity(intent);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
            boolean finalIsProductExist = isProductExist;
            cart_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalIsProductExist) {
                        Toast.makeText(AIHealthAdvisorActivity.this, "Item already added to cart", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // A fresh entity gets only Id, Name, OldPrice, Images, PriceValue and
                        // ShortDescription, so other fields such as rating and manufacturer are
                        // not saved to the cart.
                        OrderItemEntity item=new OrderItemEntity();
                        item.Id=order_medicineProducts.Id;
                        item.Name=order_medicineProducts.Name;
                        item.OldPrice=order_medicineProducts.OldPrice;
                        item.Images=order_medicineProducts.Images;
                        item.PriceValue=order_medicineProducts.PriceValue;
                        item.ShortDescription=order_medicineProducts.ShortDescription;
                        mainActivity.savetoCart(getApplicationContext(), item);
                        cart_image.setImageResource(R.drawable.ic_check_black_24dp);
                        Toast.makeText(AIHealthAdvisorActivity.this, "Item added to cart", Toast.LENGTH_SHORT).show();
                        setcartCount();
                    }
                }
            });
            searched_products_linear.addView(view);
            recent_search_layout.setVisibility(View.VISIBLE);
        }
        if (recent_Search_orderitemEntities.size() <= 0) {
            recent_search_layout.setVisibility(View.GONE);
        }
    }

    private void setPreviousProductsData() {
        // Order rows are first deduplicated by ProductId and then mapped to their embedded
        // Product, so each card here is a SearchMedicineEntity rather than an order row.
        ArrayList<OrderItemEntity> previously_purchased_list = removeDuplicates(dbHelper.getOrderedProductIds(true));
        ArrayList<SearchMedicineEntity> matchedList = new ArrayList<>();
        for (int i = 0; i < previously_purchased_list.size(); i++) {
            matchedList.add(previously_purchased_list.get(i).Product);
        }
        previous_purchase_linear.removeAllViews();
        // Added elements to Set
        Set<SearchMedicineEntity> set = new LinkedHashSet<SearchMedicineEntity>();
        // A LinkedHashSet drops repeats as judged by SearchMedicineEntity's equals and hashCode,
        // and keeps the order in which products were first seen.
        set.addAll(matchedList);
        matchedList.clear();
        matchedList.addAll(set);
        for (int i = 0; i < matchedList.size(); i++) {
            final SearchMedicineEntity order_medicineProducts = matchedList.get(i);
            View view = LayoutInflater.from(AIHealthAdvisorActivity.this.getApplicationContext()).inflate(R.layout.discover_more_in_layout, null);
            ImageView product_image = view.findViewById(R.id.product_image);
            TextView product_name = view.findViewById(R.id.product_name);
            TextView product_desc = view.findViewById(R.id.product_desc);
            TextView old_price_value = view.findViewById(R.id.old_price_value);
            TextView price1 = view.findViewById(R.id.price1);
            final ImageView cart_image = view.findViewById(R.id.cart_image);
            RelativeLayout old_price_layout=view.findViewById(R.id.old_price_layout);
            final RelativeLayout cart_layout = view.findViewById(R.id.cart_layout);
            RelativeLayout product_layout=view.findViewById(R.id.product_layout);
            TextView rating_count=view.findViewById(R.id.rating_count);
            RatingBar ratingBar = view.findViewById(R.id.rating_bar);

            if (!StringUtils.isBlank(order_medicineProducts.RatingSum)) {
                ratingBar.setRating(Float.parseFloat(order_medicineProducts.RatingSum));
            }
            if (order_medicineProducts.Images != null && order_medicineProducts.Images.size() > 0) {
                Picasso.with(getApplicationContext()).load(order_medicineProducts.Images.get(0).src).into(product_image);
            }
            boolean isProductExist=false;
            if(dbHelper.isProuctExistinCart(order_medicineProducts.Id)){
                isProductExist=true;
                cart_image.setImageResource(R.drawable.ic_check_black_24dp);
            }
            product_name.setText("" + order_medicineProducts.Name);
            // This entity type spells the field ManufactureName, unlike OrderItemEntity's
            // ManufacturerName in the other strips.
            if(!StringUtils.isBlank(order_medicineProducts.ManufactureName)){
                product_desc.setText(""+order_medicineProducts.ManufactureName);
            }
            else if (!StringUtils.isBlank(order_medicineProducts.ShortDescription)) {
                product_desc.setText(""+order_medicineProducts.ShortDescription);
            }
            else {
                product_desc.setVisibility(View.INVISIBLE);
            }
            if (!StringUtils.isBlank(order_medicineProducts.PriceWithDiscount)) {
                old_price_layout.setVisibility(View.VISIBLE);
                old_price_value.setText(""+order_medicineProducts.OldPrice);
            }
            else {
                old_price_layout.setVisibility(View.GONE);
            }
            if (!StringUtils.isBlank(order_medicineProducts.PriceValue)) {
                price1.setText(getResources().getString(R.string.Rs)+" "+order_medicineProducts.PriceValue);
            }
            else {
                price1.setText(getResources().getString(R.string.Rs)+" "+"0");
            }

            product_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(AIHealthAdvisorActivity.this.getApplicationContext(), ProductDetailsActivity.class);
                        intent.putExtra("productId", order_medicineProducts.Id);
                        startActivity(intent);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
            boolean finalIsProductExist = isProductExist;
            cart_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalIsProductExist) {
                        Toast.makeText(AIHealthAdvisorActivity.this, "Item already added to cart", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The same six fields are copied here as in the recent-search strip,
                        // turning the product into an OrderItemEntity for savetoCart.
                        OrderItemEntity item=new OrderItemEntity();
                        item.Id=order_medicineProducts.Id;
                        item.Name=order_medicineProducts.Name;
                        item.OldPrice=order_medicineProducts.OldPrice;
                        item.Images=order_medicineProducts.Images;
                        item.PriceValue=order_medicineProducts.PriceValue;
                        item.ShortDescription=order_medicineProducts.ShortDescription;
                        mainActivity.savetoCart(getApplicationContext(), item);
                        cart_image.setImageResource(R.drawable.ic_check_black_24dp);
                        Toast.makeText(AIHealthAdvisorActivity.this, "Item added to cart", Toast.LENGTH_SHORT).show();
                        setcartCount();
                    }
                }
            });
            previous_purchase_linear.addView(view);
            previous_purchase_layout.setVisibility(View.VISIBLE);
        }
        // matchedList holds the deduplicated products at this point, so an empty result hides the
        // whole section.
        if (matchedList.size() <= 0) {
            previous_purchase_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Elements whose ProductId matches, ignoring case, the ProductId of an earlier element are
     * dropped, so the earlier one stays. The result keeps the input order. A null ProductId
     * throws a NullPointerException.
     */
    public ArrayList<OrderItemEntity> removeDuplicates(ArrayList<OrderItemEntity> list) {
        // Keep the first element for each ProductId, ignoring case
        Set<String> seenIds = new HashSet<String>();
        // Example: ProductIds "A1", "a1", "B2" lower-case to a1, a1, b2; the second add to seenIds
        // returns false, so the first and third items are kept.
        ArrayList<OrderItemEntity> unique = new ArrayList<>();
        for (OrderItemEntity item : list) {
            // Locale.ROOT makes the lower-casing the same on every device, whatever language the
            // device uses.
            if (seenIds.add(item.ProductId.toLowerCase(Locale.ROOT))) {
                unique.add(item);
            }
        }
        // add the elements
        // with no duplicates to the list
        list = new ArrayList<>(unique);
        // return the list
        return list;
    }

    public void getSuggestedProductsFromServer() {
        try {
            // Hashtable.put throws NullPointerException for a null value, so a missing user id
            // lands in the catch at the end and no request is sent.
            Hashtable hashtable=new Hashtable();
            hashtable.put("CustomerId",userKeyDetails.getUserid());
            // The body is a single JSON object with CustomerId as its only key.
            String json = new GsonBuilder().disableHtmlEscaping().create().toJson(hashtable);
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetSuggestedProducts")
                    .addJSONObjectBody(new JSONObject(json))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable() // the return type is Observable<JSONObject>
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Stored so onDestroy can cancel the request.
                            suggestedDisposable = d;

                        }

                        @Override
                        public void onNext(JSONObject response) {
                            if (response != null) {
                                // Gson maps the response into Status and a Response list. The
                                // strip is rebuilt only when Status equals Success, ignoring case.
                                CategoriesResponseEntity responseEntity = new GsonBuilder().disableHtmlEscaping().create().fromJson(response.toString(), CategoriesResponseEntity.class);

                                if (!StringUtils.isBlank(response.toString()) && responseEntity.Status.equalsIgnoreCase("Success")) {
                                    suggested_product_linear.removeAllViews();
                                    // Stored suggestions are deleted only when the new list has
                                    // items, so an empty successful response keeps the old cache,
                                    // and the read-back below shows it again.
                                    if(responseEntity.Response!=null && responseEntity.Response.size()>0) {
                                        dbHelper.deleteSuggestedProducts();
                                    }
                                    dbHelper.AddUpdateSuggestedProducts(responseEntity.Response);
                                    // The strip shows what the helper returns after storing, not
                                    // the raw response, so online and offline displays come from
                                    // the same source.
                                    ArrayList<OrderItemEntity> list= dbHelper.getSuggestedProducts(true);
                                    setSuggestedDataLayout(list);
                                }
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.getMessage();
                            // On any network or parsing error, the strip is cleared and refilled
                            // from stored suggestions, the same source as the offline path.
                            suggested_product_linear.removeAllViews();
                            setSuggestedDataLayout(dbHelper.getSuggestedProducts(true));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

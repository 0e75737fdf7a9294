package com.RalriMex;

import Utils.BookMEDSDBHelper;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.RalriMex.model.ArticleResponse;
import com.RalriMex.model.CategoriesResponseEntity;
import com.RalriMex.model.CategoryHomeScreenEntity;
import com.RalriMex.model.DiscoverMoreModel;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.squareup.picasso.Picasso;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Home screen activity. Its content is fetched from the backend, stored through dbHelper, and
 * shown from the stored rows.
 */
public class HomeScreen extends  AppCompatActivity implements SensorEventListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{

    Intent intent;

    LinearLayout discover_more_layout;
    RelativeLayout cart_layout;

    LinearLayout most_wanted_brands_layout;

    /**
     * Loop counters in the response handlers declare their own i, so this static field is not
     * touched there.
     */
    static int i = 0;

    ProgressDialog progressDialog;
    /**
     * Every response handler writes through this helper before it builds views. It must be set
     * before GetDataFromBackend runs.
     */
    private BookMEDSDBHelper dbHelper;
    Gson gson ;

    LinearLayout discover_more_linear;
    LinearLayout most_wanted_brands_linear;

    /**
     * Starts as null and must be assigned before the task runs. Otherwise getUserid() throws, the
     * catch after the articles block swallows it, and no articles request is sent.
     */
    UserKeyDetails userKeyDetails = null;
    /**
     * Used only from the cart click handlers in this code. If it is still null when a card is
     * tapped, savetoCart throws outside any catch.
     */
    MedicineMainActivity mainActivity;

    /**
     * Holds the last-updated ticks per data set. Each request sends the stored ticks, and each
     * successful response replaces them with the server's value.
     */
    SharedPreferencesActivity preferencesActivity;

    // Fetches articles, health issues, categories, top seller and newly added products,
    // then triggers loading of the remaining home screen content.
    private class GetDataFromBackend extends AsyncTask
    {


        /**
         * Each block below only subscribes. Network work runs on the io scheduler and results
         * arrive later on the main thread, so this method returns null long before any response is
         * handled. loadManufacturers() and the calls after it therefore start without waiting for
         * these five requests.
         */
        @Override
        protected Object doInBackground(Object[] params)
        {
            // Each request has its own try/catch, so a failure while building one request does not
            // stop the next requests or the load calls at the end.
            try
            {
                // Hashtable rejects null values. A null user id or null ticks makes put throw, and
                // this request is skipped.
                Hashtable parameters = new Hashtable();
                parameters.put("customerid",  userKeyDetails.getUserid());
                parameters.put("LastUpdatedTimeTicks", preferencesActivity.getArticleLastTimeTicks());
                parameters.put("ArticleId" , 0);
                parameters.put("CategoryId" , 0);
                // The table is serialised with Gson and reparsed into a JSONObject for the request
                // body. Numbers and strings keep their JSON types.
                String jsonString = gson.toJson(parameters);
                progressDialog.setMessage("Setting up Articles...");
                Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API  + "GetArticles")
                        .addJSONObjectBody(new JSONObject(jsonString))
                        .addHeaders("Content-type" ,  "application/json")
                        .build()
                        .getJSONObjectObservable()
                        .subscribeOn(Schedulers.io()) // designate worker thread for network access
                        .debounce(1300, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JSONObject>()
                        {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(JSONObject response) {

                                // The article handler is the only one that checks the response
                                // object itself for null before use.
                                ArticleResponse loginResponse= null;
                                if(response != null){
                                    try {
                                        loginResponse = gson.fromJson(response.toString(),ArticleResponse.class);
                                        if(loginResponse.Status.equalsIgnoreCase("Success")){
                                            // The new ticks are stored before the articles are
                                            // written, so the next request only asks for changes
                                            // after this response.
                                            preferencesActivity.setArticleLastTimeTicks(loginResponse.Response.LastUpdatedTimeTicks);

                                            for(int i=0; i< loginResponse.Response.articles.size();i++){
                                                dbHelper.addUpdateArticlesToDb(loginResponse.Response.articles.get(i));
                                            }
                                        }

                                    } catch (Exception e) { e.printStackTrace();
                                        // The dialog is dismissed here only when parsing or
                                        // storing throws. A successful response leaves it open.
                                        progressDialog.dismiss();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.getMessage();
                                // A network error dismisses the dialog. The stored ticks and
                                // articles stay as they were.
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }


            try
            {
                Hashtable parameters = new Hashtable();
                parameters.put("LastUpdatedTimeTicks", preferencesActivity.getHealthIssuesMainLastUpdatedTimeTicks());
                String jsonString = gson.toJson(parameters);
                progressDialog.setMessage("Setting up HealthIssues...");
                Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API  + "GetHealthIssues")
                        .addJSONObjectBody(new JSONObject(jsonString))
                        .addHeaders("Content-type" ,  "application/json")
                        .build()
                        .getJSONObjectObservable()
                        .subscribeOn(Schedulers.io()) // designate worker thread for network access
                        .debounce(1300, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JSONObject>()
                        {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(JSONObject response)
                            {
                                String responseDetails = response.toString();
                                if(responseDetails != null){
                                    try{
                                        // A fresh Gson is used here rather than the field; both
                                        // parse with default settings.
                                        CategoryHomeScreenEntity getCatagoryDetailsResponse = new Gson().fromJson(responseDetails,CategoryHomeScreenEntity.class);
                                        if(getCatagoryDetailsResponse.Status.equalsIgnoreCase("Success"))
                                        {
                                            preferencesActivity.setHealthIssuesMainLastUpdatedTimeTicks(getCatagoryDetailsResponse.Response.LastUpdatedTimeTicks);
                                            // Health issues are stored and shown even when the
                                            // list is empty. Categories below skip both steps when
                                            // the list is empty.
                                            dbHelper.addUpdateHealthissuesHomeToDb(getCatagoryDetailsResponse.Response.categories , "HealthIssuesType");
                                            showHealthIssues();
                                        }
                                    }
                                    catch (Exception e){e.printStackTrace();}
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.getMessage();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                progressDialog.setMessage("Setting up Categories...");
                // Categories are fetched with GET, and the ticks are passed in the query string
                // instead of a JSON body.
                Rx2AndroidNetworking.get(MedicineMainActivity.TEST_API  + "GetCategories?LastUpdatedTimeTicks=" + preferencesActivity.getCategoriesMainLastUpdatedTimeTicks())

                        .addHeaders("Content-type" ,  "application/json")
                        .build()
                        .getJSONObjectObservable()
                        .subscribeOn(Schedulers.io()) // designate worker thread for network access
                        .debounce(1300, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JSONObject>()
                        {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(JSONObject response) {
                                String responseDetails = response.toString();
                                if(responseDetails != null){
                                    try{

                                        CategoryHomeScreenEntity getCatagoryDetailsResponse = new Gson().fromJson(responseDetails,CategoryHomeScreenEntity.class);
                                        if(getCatagoryDetailsResponse.Status.equalsIgnoreCase("Success"))
                                        {
                                            preferencesActivity.setCategoriesMainLastUpdatedTimeTicks(getCatagoryDetailsResponse.Response.LastUpdatedTimeTicks);
                                            // An empty category list keeps the earlier stored
                                            // categories and the current display, but the ticks
                                            // are still advanced.
                                            if(getCatagoryDetailsResponse.Response.categories.size() >0)
                                            {
                                                dbHelper.addUpdateCategoriesHomeToDb(getCatagoryDetailsResponse.Response.categories , "CategoryType");
                                                showCatagories();
                                            }
                                        }
                                    }
                                    catch (Exception e){e.printStackTrace();}
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.getMessage();
                            }
                            @Override
                            public void onComplete() {

                            }
                        });
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                progressDialog.setMessage("Setting up TopSellerProducts...");
                // Top sellers are requested without ticks, so the full list comes back on every
                // load.
                Rx2AndroidNetworking.get(MedicineMainActivity.TEST_API  + "GetTopSellerProducts")
                        .addHeaders("Content-type" ,  "application/json")
                        .build()
                        .getJSONObjectObservable()
                        .subscribeOn(Schedulers.io()) // designate worker thread for network access
                        .debounce(1300, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JSONObject>()
                        {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(JSONObject response) {
                                String responseDetails = response.toString();
                                if(responseDetails != null){
                                    try{
                                        CategoriesResponseEntity getCatagoryDetailsResponse = new CategoriesResponseEntity();
                                        // disableHtmlEscaping only affects what Gson writes. It
                                        // has no effect on fromJson.
                                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                        getCatagoryDetailsResponse = gson.fromJson(responseDetails.toString(), CategoriesResponseEntity.class);
                                        if(!StringUtils.isBlank(responseDetails.toString()) && getCatagoryDetailsResponse.Status.equalsIgnoreCase("Success"))
                                        {
                                            // Old cards are cleared before rebuilding, so a
                                            // repeated response does not stack duplicate cards.
                                            most_wanted_brands_linear.removeAllViews();
                                            // No delete runs before this step, unlike the newly
                                            // added products. Rows stored earlier are not removed
                                            // here.
                                            dbHelper.AddUpdateTopSellerProducts(getCatagoryDetailsResponse.Response);
                                            // Cards are built from the rows read back from the
                                            // database, not straight from the response.
                                            ArrayList<OrderItemEntity> topSellerProducts = dbHelper.getTopSellingProducts(true);

                                            for (int i = 0; i < topSellerProducts.size(); i++)
                                            {
                                                final OrderItemEntity orderItemEntity = topSellerProducts.get(i);

                                                // Inflating with a null parent drops the layout_
                                                // attributes of the root view. The container's
                                                // defaults apply when addView runs.
                                                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.discover_more_in_layout, null);

                                                ImageView product_image = (ImageView) view.findViewById(R.id.product_image);
                                                TextView product_name = (TextView) view.findViewById(R.id.product_name);
                                                TextView product_desc = (TextView) view.findViewById(R.id.product_desc);
                                                TextView old_price_value = (TextView) view.findViewById(R.id.old_price_value);
                                                TextView price1 = (TextView) view.findViewById(R.id.price1);
                                                final ImageView cart_image = (ImageView) view.findViewById(R.id.cart_image);
                                                RelativeLayout old_price_layout = (RelativeLayout) view.findViewById(R.id.old_price_layout);

                                                final RelativeLayout cart_layout = (RelativeLayout) view.findViewById(R.id.cart_layout);
                                                RelativeLayout product_layout = (RelativeLayout) view.findViewById(R.id.product_layout);

                                                TextView rating_count =(TextView)view.findViewById(R.id.rating_count);
                                                RatingBar rating_bar=(RatingBar)view.findViewById(R.id.rating_bar);
                                                // A non-numeric RatingSum makes parseFloat throw.
                                                // The catch below then ends the loop, so cards
                                                // already added stay and the remaining products are
                                                // not shown.
                                                if(!StringUtils.isBlank(orderItemEntity.RatingSum)){
                                                    rating_bar.setRating(Float.parseFloat(orderItemEntity.RatingSum));
                                                }
                                                if(!StringUtils.isBlank(orderItemEntity.TotalReviews)){
                                                    rating_count.setText("(" + orderItemEntity.TotalReviews + ")");
                                                }

                                                // Only the first image is loaded. With no images,
                                                // the view keeps whatever the layout sets.
                                                if (orderItemEntity.Images != null && orderItemEntity.Images.size() > 0) {
                                                    Picasso.with(getApplicationContext()).load(orderItemEntity.Images.get(0).src).into(product_image);
                                                }

                                                // Cart state is read once, when the card is built.
                                                boolean isProductExist = false;
                                                if(dbHelper.isProuctExistinCart(orderItemEntity.Id)){
                                                    cart_image.setImageResource(R.drawable.ic_check_black_24dp);
                                                    isProductExist = true;
                                                }
                                                product_name.setText("" + orderItemEntity.Name);
                                                if (!StringUtils.isBlank(orderItemEntity.ManufacturerName)) {
                                                    product_desc.setText("" + orderItemEntity.ManufacturerName);
                                                }

                                                // A non-blank PriceWithDiscount shows the old-price
                                                // row, filled from OldPrice rather than from
                                                // PriceWithDiscount.
                                                if (!StringUtils.isBlank(orderItemEntity.PriceWithDiscount)) {
                                                    old_price_layout.setVisibility(View.VISIBLE);
                                                    old_price_value.setText("" + orderItemEntity.OldPrice);
                                                } else {
                                                    old_price_layout.setVisibility(View.GONE);
                                                }
                                                // A blank price is shown as the currency string
                                                // followed by " 0", so the field is never left with
                                                // its layout text.
                                                if (!StringUtils.isBlank(orderItemEntity.PriceValue)) {
                                                    price1.setText(getResources().getString(R.string.Rs) + " " + orderItemEntity.PriceValue);
                                                } else {
                                                    price1.setText(getResources().getString(R.string.Rs) + " 0");
                                                }
                                                product_layout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            // Only the product id is passed, so the details
                                                            // screen has to load the product itself.
                                                            Intent intent = new Intent(getApplicationContext(), ProductDetailsActivity.class);

                                                            intent.putExtra("productId", orderItemEntity.Id);
                                                            startActivity(intent);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                // The click handler captures the cart flag as it was
                                                // at build time. Adding an item through this card
                                                // does not change the captured value.
                                                final boolean finalIsProductExist = isProductExist;
                                                cart_layout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if(finalIsProductExist){
                                                            Toast.makeText(HomeScreen.this,"Item already added to cart",Toast.LENGTH_SHORT).show();
                                                        }
                                                        else{
                                                            orderItemEntity.Name = orderItemEntity.Name;
                                                            // After saving, the tick icon and the cart count
                                                            // badge are updated. The product list itself is not
                                                            // rebuilt.
                                                            mainActivity.savetoCart(getApplicationContext() , orderItemEntity);
                                                            cart_image.setImageResource(R.drawable.ic_check_black_24dp);
                                                            Toast.makeText(HomeScreen.this,"Item added to cart",Toast.LENGTH_SHORT).show();
                                                            setcartCount();
                                                        }

                                                    }
                                                });
                                                most_wanted_brands_linear.addView(view);
                                                // The section is shown once any card is added.
                                                most_wanted_brands_layout.setVisibility(View.VISIBLE);
                                            }
                                            // With no stored top sellers the section is hidden.
                                            // Since the views were cleared above, it would
                                            // otherwise show an empty header.
                                            if(topSellerProducts.size() <=0){
                                                most_wanted_brands_layout.setVisibility(View.GONE);
                                            }
                                        }

                                    }
                                    catch (Exception e){e.printStackTrace();}
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Errors leave the stored top sellers and the current cards
                                // unchanged.
                                e.getMessage();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                Hashtable parameters = new Hashtable();
                // Only the first page of 10 products is requested.
                parameters.put("PageNumber", 1);
                parameters.put("PageSize",10);
                String jsonString = gson.toJson(parameters);
                // This message text is the same as the top-seller request above.
                progressDialog.setMessage("Setting up TopSellerProducts...");
                Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API  + "GetNewlyAddedProducts")
                        .addJSONObjectBody(new JSONObject(jsonString))
                        .addHeaders("Content-type" ,  "application/json")
                        .build()
                        .getJSONObjectObservable()
                        .subscribeOn(Schedulers.io()) // designate worker thread for network access
                        .debounce(1300, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JSONObject>()
                        {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(JSONObject response) {
                                String responseDetails = response.toString();
                                if(responseDetails != null){
                                    try{
                                        DiscoverMoreModel getCatagoryDetailsResponse = new DiscoverMoreModel();
                                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                        getCatagoryDetailsResponse = gson.fromJson(responseDetails.toString(), DiscoverMoreModel.class);
                                        if(!StringUtils.isBlank(responseDetails.toString()) && getCatagoryDetailsResponse.Status.equalsIgnoreCase("Success"))
                                        {
                                            discover_more_linear.removeAllViews();
                                            // The table is cleared before storing, so it holds
                                            // only the products from this response and none from
                                            // earlier loads.
                                            dbHelper.deleteNewlyAddedProducts();
                                            dbHelper.AddUpdateNewlyAddedProducts(getCatagoryDetailsResponse.Response.productModels);
                                            // Cards come from the rows just stored, read back
                                            // through dbHelper.
                                            ArrayList<OrderItemEntity> newlyAddedProducts = dbHelper.getNewlyAddedProducts(true);

                                            for (int i = 0; i < newlyAddedProducts.size(); i++)
                                            {
                                                final OrderItemEntity orderItemEntity = newlyAddedProducts.get(i);

                                                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.discover_more_in_layout, null);

                                                ImageView product_image = (ImageView) view.findViewById(R.id.product_image);
                                                TextView product_name = (TextView) view.findViewById(R.id.product_name);
                                                TextView product_desc = (TextView) view.findViewById(R.id.product_desc);
                                                TextView old_price_value = (TextView) view.findViewById(R.id.old_price_value);
                                                TextView price1 = (TextView) view.findViewById(R.id.price1);
                                                final ImageView cart_image = (ImageView) view.findViewById(R.id.cart_image);
                                                RelativeLayout old_price_layout = (RelativeLayout) view.findViewById(R.id.old_price_layout);

                                                final RelativeLayout cart_layout = (RelativeLayout) view.findViewById(R.id.cart_layout);
                                                RelativeLayout product_layout = (RelativeLayout) view.findViewById(R.id.product_layout);

                                                TextView rating_count =(TextView)view.findViewById(R.id.rating_count);
                                                RatingBar rating_bar=(RatingBar)view.findViewById(R.id.rating_bar);
                                                // As with top sellers, a non-numeric RatingSum
                                                // throws and stops the loop, leaving a partial list.
                                                if(!StringUtils.isBlank(orderItemEntity.RatingSum)){
                                                    rating_bar.setRating(Float.parseFloat(orderItemEntity.RatingSum));
                                                }
                                                if(!StringUtils.isBlank(orderItemEntity.TotalReviews)){
                                                    rating_count.setText("(" + orderItemEntity.TotalReviews + ")");
                                                }

                                                // Only the first image is shown. A missing or empty
                                                // list leaves the view as the layout sets it.
                                                if (orderItemEntity.Images != null && orderItemEntity.Images.size() > 0) {
                                                    Picasso.with(getApplicationContext()).load(orderItemEntity.Images.get(0).src).into(product_image);
                                                }

                                                boolean isProductExist = false;
                                                if(dbHelper.isProuctExistinCart(orderItemEntity.Id)){
                                                    cart_image.setImageResource(R.drawable.ic_check_black_24dp);
                                                    isProductExist = true;
                                                }
                                                product_name.setText("" + orderItemEntity.Name);
                                                if (!StringUtils.isBlank(orderItemEntity.ManufacturerName)) {
                                                    product_desc.setText("" + orderItemEntity.ManufacturerName);
                                                }

                                                // The old-price row is driven by PriceWithDiscount
                                                // but shows OldPrice.
                                                if (!StringUtils.isBlank(orderItemEntity.PriceWithDiscount)) {
                                                    old_price_layout.setVisibility(View.VISIBLE);
                                                    old_price_value.setText("" + orderItemEntity.OldPrice);
                                                } else {
                                                    old_price_layout.setVisibility(View.GONE);
                                                }
                                                // A blank price falls back to the currency string
                                                // plus " 0".
                                                if (!StringUtils.isBlank(orderItemEntity.PriceValue)) {
                                                    price1.setText(getResources().getString(R.string.Rs) + " " + orderItemEntity.PriceValue);
                                                } else {
                                                    price1.setText(getResources().getString(R.string.Rs) + " 0");
                                                }
                                                product_layout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            Intent intent = new Intent(getApplicationContext(), ProductDetailsActivity.class);

                                                            intent.putExtra("productId", orderItemEntity.Id);
                                                            startActivity(intent);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                // Cart state is fixed when the card is built; a
                                                // later add through this card leaves the flag false.
                                                final boolean finalIsProductExist = isProductExist;
                                                cart_layout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if(finalIsProductExist){
                                                            Toast.makeText(HomeScreen.this,"Item already added to cart",Toast.LENGTH_SHORT).show();
                                                        }
                                                        else{
                                                            orderItemEntity.Name = orderItemEntity.Name;
                                                            // Saving goes through mainActivity, then the icon
                                                            // and the cart count are refreshed in place.
                                                            mainActivity.savetoCart(getApplicationContext() , orderItemEntity);
                                                            cart_image.setImageResource(R.drawable.ic_check_black_24dp);
                                                            Toast.makeText(HomeScreen.this,"Item added to cart",Toast.LENGTH_SHORT).show();
                                                            setcartCount();
                                                        }

                                                    }
                                                });
                                                discover_more_linear.addView(view);
                                                // The section is made visible as soon as one card
                                                // exists.
                                                discover_more_layout.setVisibility(View.VISIBLE);
                                            }
                                            // An empty result hides the section. The container was
                                            // already emptied above.
                                            if(newlyAddedProducts.size() <=0){
                                                discover_more_layout.setVisibility(View.GONE);
                                            }
                                        }

                                    }
                                    catch (Exception e){e.printStackTrace();}
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On error the stored products and the current cards are left as
                                // they were.
                                e.getMessage();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // These run right after the subscriptions above, without waiting for them, and each
            // runs whether or not those requests succeed.
            loadManufacturers();
            loadBanners();
            loadDiscounts();
            getAllCartItemFromServer();
            getAllAddressFromServer();
            getAllOrdersFromServer();
            // The result is always null. All data reaches the screen through the observers above.
            return null;
        }
    }

}

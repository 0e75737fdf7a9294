package com.RalriMex;

import Utils.BookMEDSDBHelper;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.model.CategoryHomeScreenEntity;
import com.RalriMex.model.CouponCodeEntity;
import com.RalriMex.model.ManufacturersModel;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.RalriMex.slidemenu.SlideSideMenuTransitionLayout;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Home screen that builds its banner, brand, product and health-issue sections from the local
 * database through BookMEDSDBHelper.
 */
public class HomeScreen extends AppCompatActivity implements SensorEventListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * The loop counters below are locals that shadow this static field.
     */
    static int i;
    SuperDialog dialog;
    SharedPreferencesActivity preferencesActivity;
    RobotoTextView today_steps, avrg_count;
    TextView tv_recordStep;
    /**
     * Both lists are replaced with fresh query results on every rebuild of their section.
     */
    ArrayList<OrderItemEntity> top_selling_products = new ArrayList<>();
    ArrayList<OrderItemEntity> newly_added_products = new ArrayList<>();
    LinearLayout discover_more_linear, discover_more_layout, best_offers_layout, best_offers_linear, most_wanted_brands_layout,
            most_wanted_brands_linear, brand_to_shop_linear, brand_to_shop_layout, home_health_issue_Layout;
    RelativeLayout cart_layout;
    private BookMEDSDBHelper dbHelper;
    MedicineMainActivity mainActivity;
    ArrayList<ManufacturersModel> manufacturersModels = new ArrayList<>();

    private void bannerImagesetup() {
        try {
            // Clearing first makes this safe to call again: each rebuild replaces the banners
            // instead of appending a second set.
            best_offers_linear.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<CouponCodeEntity> allDiscounts = dbHelper.getCouponDiscounts(true);
        ArrayList<CouponCodeEntity> finalDiscounts = new ArrayList<>();
        for (int i = 0; i < allDiscounts.size(); i++) {
            // Only discounts with a blank coupon code get a banner; discounts that need a code are
            // left out of this section.
            if (StringUtils.isBlank(allDiscounts.get(i).CouponCode))
                finalDiscounts.add(allDiscounts.get(i));
        }

        for (int i = 0; i < finalDiscounts.size(); i++) {
            CouponCodeEntity couponCodeEntity = finalDiscounts.get(i);
            LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
            View child = layoutInflater.inflate(R.layout.best_offer_in_layout, null);
            ImageView banner_image = child.findViewById(R.id.banner_image);
            if (!StringUtils.isBlank(couponCodeEntity.PictureUrl))
                Picasso.with(getApplicationContext()).load(couponCodeEntity.PictureUrl).into(banner_image);
            else
                banner_image.setImageResource(R.drawable.baby_banner);
            banner_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(getApplicationContext(), DiscountProductsActivity.class);
                        // The ids are turned into strings with "" + value, so the receiving
                        // activity has to read them as string extras.
                        intent.putExtra("discountTypeId", "" + couponCodeEntity.DiscountTypeId);
                        intent.putExtra("discountId", "" + couponCodeEntity.Id);
                        intent.putExtra("DiscountName", couponCodeEntity.Name);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            best_offers_linear.addView(child);
            // Visibility is switched on inside the loop, so the section shows as soon as one
            // banner exists; an empty list leaves the loop unrun and the check below hides it.
            best_offers_layout.setVisibility(View.VISIBLE);

        }
        // Empty branch on purpose: a non-empty list was already made visible in the loop, so only
        // the empty case needs handling.
        if (finalDiscounts.size() > 0) {
        } else
            best_offers_layout.setVisibility(View.GONE);
    }

    private void manufacturererData() {
        // Cleared before reloading so repeated calls show each brand once, not once per call.
        brand_to_shop_linear.removeAllViews();
        manufacturersModels = dbHelper.getManufacturesHomeScreen(true);
        for (int i = 0; i < manufacturersModels.size(); i++) {
            ManufacturersModel manufacturersModel = manufacturersModels.get(i);
            LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
            View child = layoutInflater.inflate(R.layout.brand_to_shop_in_layout, null);
            ImageView brand_logo = child.findViewById(R.id.brand_logo);
            TextView brand_name = child.findViewById(R.id.brand_name);
            if (!StringUtils.isBlank(manufacturersModel.Name)) {
                brand_name.setText(manufacturersModel.Name);
                brand_name.setVisibility(View.VISIBLE);
            } else
                brand_name.setVisibility(View.GONE);
            // The logo is loaded only when both the image object and its src exist; otherwise the
            // layout's default stays.
            if (manufacturersModel.Image != null && !StringUtils.isBlank(manufacturersModel.Image.src)) {
                Picasso.with(getApplicationContext()).load(manufacturersModel.Image.src).into(brand_logo);
            }
            brand_logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ManufacturerProductsActivity.class);
                    intent.putExtra("manufactureName", manufacturersModel.Name);
                    intent.putExtra("manufactureId", manufacturersModel.Id);
                    startActivity(intent);
                }
            });
            brand_to_shop_linear.addView(child);
            brand_to_shop_layout.setVisibility(View.VISIBLE);
        }
        // Hides the whole brands section when the query returns no manufacturers.
        if (manufacturersModels.size() > 0) {
        } else
            brand_to_shop_layout.setVisibility(View.GONE);
    }

    private void topsellingProucts() {
        // Top-selling products fill the container named most_wanted_brands; the names are kept as
        // they are in the layout.
        most_wanted_brands_linear.removeAllViews();
        top_selling_products = dbHelper.getTopSellingProducts(true);
        for (int i = 0; i < top_selling_products.size(); i++) {
            OrderItemEntity orderItemEntity = top_selling_products.get(i);
            LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
            View child = layoutInflater.inflate(R.layout.discover_more_in_layout, null);
            ImageView product_image = child.findViewById(R.id.product_image);
            TextView product_name = child.findViewById(R.id.product_name), product_desc = child.findViewById(R.id.product_desc), old_price = child.findViewById(R.id.old_price_value), price1 = child.findViewById(R.id.price1);
            ImageView cart_image = child.findViewById(R.id.cart_image);
            RelativeLayout old_price_layout = child.findViewById(R.id.old_price_layout), cart_layout = child.findViewById(R.id.cart_layout), product_layout = child.findViewById(R.id.product_layout);
            TextView rating_count = child.findViewById(R.id.rating_count);
            RatingBar rating_bar = child.findViewById(R.id.rating_bar);
            if (!StringUtils.isBlank(orderItemEntity.RatingSum))
                rating_bar.setRating(Float.parseFloat(orderItemEntity.RatingSum));
            if (!StringUtils.isBlank(orderItemEntity.TotalReviews))
                rating_count.setText("(" + orderItemEntity.TotalReviews + ")");
            if (orderItemEntity.Images != null && orderItemEntity.Images.size() > 0) {
                Picasso.with(getApplicationContext()).load(orderItemEntity.Images.get(0).src).into(product_image);
            }
            // Cart membership is read once, when the row is built. The check mark and the "already
            // added" branch both use this snapshot until the section is rebuilt.
            boolean isProductExist = dbHelper.isProuctExistinCart(orderItemEntity.Id);
            if (isProductExist) {
                cart_image.setImageResource(R.drawable.ic_check_black_24dp);
            }
            product_name.setText("" + orderItemEntity.Name);
            if (!StringUtils.isBlank(orderItemEntity.ManufacturerName))
                product_desc.setText("" + orderItemEntity.ManufacturerName);
            // The old price row appears only when PriceWithDiscount is non-blank, but the text it
            // shows comes from OldPrice.
            if (!StringUtils.isBlank(orderItemEntity.PriceWithDiscount)) {
                old_price_layout.setVisibility(View.VISIBLE);
                old_price.setText("" + orderItemEntity.OldPrice);
            } else
                old_price_layout.setVisibility(View.GONE);
            // With R.string.Rs as the prefix, PriceValue "120" shows as "<Rs> 120"; a blank or
            // null value shows "<Rs> 0" instead of an empty price.
            if (!StringUtils.isBlank(orderItemEntity.PriceValue))
                price1.setText(getResources().getString(R.string.Rs) + " " + orderItemEntity.PriceValue);
            else
                price1.setText(getResources().getString(R.string.Rs) + " 0");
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
            cart_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the snapshot taken when the row was built, not a fresh cart lookup.
                    if (isProductExist)
                        Toast.makeText(HomeScreen.this, "Item already added to cart", Toast.LENGTH_SHORT).show();
                    else {
                        orderItemEntity.Name = orderItemEntity.Name;
                        mainActivity.savetoCart(getApplicationContext(), orderItemEntity);
                        cart_image.setImageResource(R.drawable.ic_check_black_24dp);
                        Toast.makeText(HomeScreen.this, "Item added to cart", Toast.LENGTH_SHORT).show();
                        // Refreshes the cart badge after each successful add.
                        setcartCount();
                    }
                }
            });
            most_wanted_brands_linear.addView(child);
            most_wanted_brands_layout.setVisibility(View.VISIBLE);
        }
        if (top_selling_products.size() > 0) {
        } else
            most_wanted_brands_layout.setVisibility(View.GONE);
    }

    // Keeps the first item for each ProductId (case-insensitive), in list order.
    public ArrayList<OrderItemEntity> removeDuplicates(ArrayList<OrderItemEntity> list) {
        ArrayList<OrderItemEntity> result = new ArrayList<OrderItemEntity>();
        for (OrderItemEntity entity : list) {
            boolean duplicate = false;
            for (OrderItemEntity kept : result) {
                // The incoming item's ProductId must not be null here. A kept item with a null id
                // simply never matches.
                if (entity.ProductId.equalsIgnoreCase(kept.ProductId)) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate)
                result.add(entity);
        }
        return result;
    }

    private void discoverMoredatasetUp() {
        // Same rebuild rule as the other sections: clear, reload from the database, then hide the
        // section if nothing came back.
        discover_more_linear.removeAllViews();
        newly_added_products = dbHelper.getNewlyAddedProducts(true);
        for (int i = 0; i < newly_added_products.size(); i++) {
            OrderItemEntity orderItemEntity = newly_added_products.get(i);
            LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
            View child = layoutInflater.inflate(R.layout.discover_more_in_layout, null);
            ImageView product_image = child.findViewById(R.id.product_image);
            TextView product_name = child.findViewById(R.id.product_name), product_desc = child.findViewById(R.id.product_desc), old_price = child.findViewById(R.id.old_price_value), price1 = child.findViewById(R.id.price1);
            ImageView cart_image = child.findViewById(R.id.cart_image);
            RelativeLayout old_price_layout = child.findViewById(R.id.old_price_layout), cart_layout = child.findViewById(R.id.cart_layout), product_layout = child.findViewById(R.id.product_layout);
            TextView rating_count = child.findViewById(R.id.rating_count);
            RatingBar rating_bar = child.findViewById(R.id.rating_bar);
            if (!StringUtils.isBlank(orderItemEntity.RatingSum))
                rating_bar.setRating(Float.parseFloat(orderItemEntity.RatingSum));
            if (!StringUtils.isBlank(orderItemEntity.TotalReviews))
                rating_count.setText("(" + orderItemEntity.TotalReviews + ")");
            if (orderItemEntity.Images != null && orderItemEntity.Images.size() > 0) {
                Picasso.with(getApplicationContext()).load(orderItemEntity.Images.get(0).src).into(product_image);
            }
            // Cart state is read once here and reused by the cart click handler below.
            boolean isProductExist = dbHelper.isProuctExistinCart(orderItemEntity.Id);
            if (isProductExist) {
                cart_image.setImageResource(R.drawable.ic_check_black_24dp);
            }
            product_name.setText("" + orderItemEntity.Name);
            if (!StringUtils.isBlank(orderItemEntity.ManufacturerName))
                product_desc.setText("" + orderItemEntity.ManufacturerName);
            if (!StringUtils.isBlank(orderItemEntity.PriceWithDiscount)) {
                old_price_layout.setVisibility(View.VISIBLE);
                old_price.setText("" + orderItemEntity.OldPrice);
            } else
                old_price_layout.setVisibility(View.GONE);
            // Same price formatting as the top-selling rows: a blank value falls back to "<Rs> 0".
            if (!StringUtils.isBlank(orderItemEntity.PriceValue))
                price1.setText(getResources().getString(R.string.Rs) + " " + orderItemEntity.PriceValue);
            else
                price1.setText(getResources().getString(R.string.Rs) + " 0");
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
            cart_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isProductExist)
                        Toast.makeText(HomeScreen.this, "Item already added to cart", Toast.LENGTH_SHORT).show();
                    else {
                        orderItemEntity.Name = orderItemEntity.Name;
                        mainActivity.savetoCart(getApplicationContext(), orderItemEntity);
                        cart_image.setImageResource(R.drawable.ic_check_black_24dp);
                        Toast.makeText(HomeScreen.this, "Item added to cart", Toast.LENGTH_SHORT).show();
                        setcartCount();
                    }
                }
            });
            discover_more_linear.addView(child);
            discover_more_layout.setVisibility(View.VISIBLE);
        }
        if (newly_added_products.size() > 0) {
        } else
            discover_more_layout.setVisibility(View.GONE);
    }


    ArrayList<CategoryHomeScreenEntity> HealthIssuesHomeScreenEntities = new ArrayList<>();

    private void showHealthIssues() {
        HealthIssuesHomeScreenEntities = dbHelper.getHomeTopHealthIssues(true, "HealthIssuesType");
        // Always builds four tiles. When fewer than four health issues come back, get(i) throws
        // inside this iteration's try, so the later slots are skipped and only the tiles already
        // added stay visible.
        for (int i = 0; i < 4; i++) {
            try {
                LayoutInflater layoutInflater = LayoutInflater.from(HomeScreen.this);
                View child = layoutInflater.inflate(R.layout.category_home_screen, null);
                ImageView gridImage = child.findViewById(R.id.grid_image);  //used for image
                LinearLayout grid_layout = child.findViewById(R.id.linear_layout);
                TextView gridName = child.findViewById(R.id.grid_name); //used for name
                if (!StringUtils.isBlank(HealthIssuesHomeScreenEntities.get(i).ImageUrl)) {
                    Picasso.with(getApplicationContext()).load(HealthIssuesHomeScreenEntities.get(i).ImageUrl)
                            .into(gridImage);
                } else {
                    // The fallback icon depends only on the slot position (0 to 3), not on which
                    // health issue lands there, so reordering the query result changes which icon
                    // a blank-image issue gets.
                    try {
                        if (i == 2) {
                            gridImage.setImageResource(R.drawable.ic_helath_suppliment);
                        } else if (i == 0) {
                            gridImage.setImageResource(R.drawable.ic_sugar_blood_level);
                        } else if (i == 1) {
                            gridImage.setImageResource(R.drawable.ic_saline);
                        } else if (i == 3) {
                            gridImage.setImageResource(R.drawable.ic_first_aid_kit);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                gridName.setText("" + HealthIssuesHomeScreenEntities.get(i).Name);
                home_health_issue_Layout.addView(child);
                // The click handler looks the entry up by index when tapped, so it reads whatever
                // HealthIssuesHomeScreenEntities holds at that moment, not a copy taken at build
                // time.
                final int finalI = i;
                grid_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(getApplicationContext(), HelathIssuesListActivity.class);
                            intent.putExtra("CategoryName", HealthIssuesHomeScreenEntities.get(finalI).Name);
                            intent.putExtra("CategoryId", HealthIssuesHomeScreenEntities.get(finalI).HealthIssueId);
                            intent.putExtra("Type", "HealthIssuesType");
                            Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                            startActivity(intent, bndlanimation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private SlideSideMenuTransitionLayout mSlideSideMenu;

    public void closeMenu() {
        mSlideSideMenu.toggle();
    }

    Intent intent;

    private void showHomeAd(final String imageUrl) {
        // The flag is set before the dialog is built, so the ad counts as shown even if building
        // or showing the dialog throws below.
        preferencesActivity.sethomeAddAlreadyshown(true);
        try {
            //   here Using Custom Alert Dialog
            final Dialog dialog = new Dialog(HomeScreen.this, R.style.MyAlertDialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_image_viewer_home);
            dialog.setCanceledOnTouchOutside(true);
            ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeButton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ImageView ImageView = (ImageView) dialog.findViewById(R.id.ImageView);

            // DiskCacheStrategy.ALL keeps both the original and the resized image on disk, so a
            // repeat display of the same URL can load without the network.
            Glide.with(HomeScreen.this).load(imageUrl).placeholder(R.drawable.loadingimage).diskCacheStrategy(DiskCacheStrategy.ALL).into(ImageView);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializAppsFlyer() {
        AppsFlyerConversionListener conversionDataListener =
                new AppsFlyerConversionListener() {
                    @Override
                    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                    }

                    @Override
                    public void onInstallConversionFailure(String errorMessage) {
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> conversionData) {
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                    }
                };
        // init has to run before startTracking; the listener's callbacks are empty, so conversion
        // and attribution results are received but not used here.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this.getApplication());
    }

    /**
     * step fills the record view, stepsToday the today count and stepsAverage the average. If the
     * views are not bound yet, the exception is caught and nothing is shown.
     */
    public void setStepData(int step, int stepsToday, int stepsAverage) {
        try {
            today_steps.setText(String.valueOf(stepsToday));
            tv_recordStep.setText("" + String.valueOf(step));
            avrg_count.setText("" + String.valueOf(stepsAverage));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

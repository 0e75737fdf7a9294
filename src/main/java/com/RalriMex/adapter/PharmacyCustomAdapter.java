/*
 * Shows a list of PinCodeUserEntity pharmacies as cards and turns a tap on a card into an order
 * with that pharmacy. getView fills each recycled row, and the row's views then hold that
 * pharmacy's data: the click listeners built in MyViewHolder read their text back to build an
 * ActivityEntity or a vendor JSON. A tap goes through placeOrder, which either opens a bottom
 * sheet of choices or calls CreateVendorOrder. CreateVendorOrder serializes an OrderEntity and the
 * vendor into the shared activityJson and vendorJson fields and may then move on through
 * navigateScreen. The sheet's buttons set buyProduct, buyPrescription or itemclick and replay the
 * row click, and closing the sheet clears those flags.
 */
package com.RalriMex.adapter;

import Operations.PlaceOrderActivity;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.RalriMex.ChoosePharmacy;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.MaterialDesignIconsTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.OrderConfirmation;
import com.RalriMex.PharmacyDetails;
import com.RalriMex.PrescriptionMedicine;
import com.RalriMex.R;
import com.RalriMex.UploadPrescriptionActivity;
import com.RalriMex.model.ActivityDetails;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.PinCodeUserEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.CircleTransformGlide;
import com.RalriMex.pedeometer.Util;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class PharmacyCustomAdapter extends BaseAdapter {


    /**
     * Rows come from this list in order through getCount and getItem, and getView writes IsOnline,
     * PharmacyStatus and a trimmed Discount back into its items.
     */
    List<PinCodeUserEntity> myList = new ArrayList<>();
    AppCompatActivity activity;
    String prescriptionId;

    boolean isCartDetail = false;


    /**
     * Every alert this adapter builds is stored here, and each OK or Cancel handler dismisses
     * whichever dialog the field refers to when tapped, which is the one created last.
     */
    AlertDialog alert11 = null;
    /**
     * Static, and reassigned by every MyViewHolder constructor, so it refers to the row view
     * inflated most recently by any instance of this adapter.
     */
    public static View view11;


    String orderId;
    String medicineJson;
    LayoutInflater inflater;
    private Context con;
    String medicineQuantity;
    String userId = null;


    /**
     * Serialized order entity. It is null until CreateOrderActivity or AddVendorToOrder runs, and
     * is then put into intents, saved to preferences and returned by getJson.
     */
    String activityJson;
    String userName = null;
    String doctorName = null;
    String patientName = null;
    /**
     * Serialized vendor entity, set alongside activityJson by the same two methods.
     */
    String vendorJson;
    String ownerGuid = null;
    String ownerName = null;
    String filePath = null;
    boolean isFromUploadPresActivity;
    String prescriptionDetails = null;
    String currentDeviceLocation = null;
    String selectedLocation = null;
    String fileName = null;
    String vendorPinCode = null;
    String medicineDetailListJson = null;
    String previousOrderIdRefill = null;
    /**
     * Stored user token record, the source of userId, userName, userPhoneNumber and the
     * PasswordSalt copied into each order.
     */
    UserKeyDetails userKeyDetails = null;
    private String currentImageUri;
    private boolean isSDPresent;
    ProgressDialog pdialogue;
    boolean OnlyAddVendor;
    boolean ShowPharmacyList;
    ActivityEntity OrderEntity;
    /**
     * Created with new and used only as a holder of helper methods: token lookup, vendor storage,
     * current time, date parsing and ShowOptions. Each of these is given the real activity as an
     * argument.
     */
    MedicineMainActivity mainActivity;
    boolean isLive = false;

    boolean getIsRefillorder = false;
    boolean IsPrescriptive = false;
    Gson gson = null;
    ActivityDetails activityDetails1 = null;

    /**
     * When true, a tap on an active but offline pharmacy skips the offline warning and goes
     * straight to placeOrder.
     */
    private boolean allowPlaceOrder;
    /**
     * Cart total passed in by the caller. A value of 0.0 turns off the minimum-order delivery-cost
     * check in getView.
     */
    double totalPrice = 0.0;
    /**
     * The three flags below record the bottom-sheet choice. placeOrder reads them on the replayed
     * row click, and the sheet's dismiss listener sets all three back to false.
     */
    boolean itemclick = false;
    boolean buyProduct = false;
    boolean buyPrescription = false;
    /**
     * When true, placeOrder skips every sheet branch, and CreateOrderActivity navigates even while
     * the pharmacy list is shown.
     */
    boolean ChangeAddress = false;
    DecimalFormat twoDForm;

    //SharedPreference
    SharedPreferences app_preference = null;
    /**
     * Name of the preference file that the constructor reads CountryName from and that
     * adddataToSharedPreference writes the order context to.
     */
    public static final String MyPREFERENCES = null;
    String countryName = null;
    String userPhoneNumber = null;


    /**
     * Copies the caller's order context into fields. The only other work is reading the stored
     * user token, whose user id, nickname and phone number are copied here, so getTokenFromDb must
     * return a record or construction fails on getUserid. isLive checks connectivity once, here,
     * and is not refreshed later.
     */
    public PharmacyCustomAdapter(AppCompatActivity context, List<PinCodeUserEntity> myList1,
                                 String prescriptionId, String medicineJson, boolean isCartDetail, String orderId,
                                 String medicineQuantity, String OwnerGuid, String OwnerName,
                                 String filePath, boolean isFromUploadPresActivity, String prescriptionDetail,
                                 String currentDeviceLocation1, String selectedLocationNew,
                                 String medicineDetailsJson, String IsRefillOrderId, boolean IsRefillOrder,
                                 String doctorName, String patientName, String vendorPinCode,
                                 boolean IsPrescription, boolean onlyAddVendor, ActivityEntity orderEntity1,
                                 double totalPrice1, boolean showPharmacyList, boolean ChangeAddress) {
        this.myList = myList1;
        this.activity = context;
        this.prescriptionId = prescriptionId;
        this.orderId = orderId;
        this.isCartDetail = isCartDetail;
        this.medicineJson = medicineJson;
        this.medicineQuantity = medicineQuantity;
        this.ownerGuid = OwnerGuid;
        this.ownerName = OwnerName;
        this.filePath = filePath;
        this.getIsRefillorder = IsRefillOrder;
        this.previousOrderIdRefill = IsRefillOrderId;
        this.prescriptionDetails = prescriptionDetail;
        this.medicineDetailListJson = medicineDetailsJson;

        this.currentDeviceLocation = currentDeviceLocation1;
        this.selectedLocation = selectedLocationNew;
        this.isFromUploadPresActivity = isFromUploadPresActivity;
        mainActivity = new MedicineMainActivity();
        userKeyDetails = mainActivity.getTokenFromDb(activity);
        userId = userKeyDetails.getUserid();
        userName = userKeyDetails.getNickname();
        userPhoneNumber = userKeyDetails.getPhoneNumber();
        this.doctorName = doctorName;
        this.patientName = patientName;
        this.vendorPinCode = vendorPinCode;
        this.IsPrescriptive = IsPrescription;
        isLive = MedicineMainActivity.isInternetConnected(context);
        inflater = LayoutInflater.from(activity);
        this.OnlyAddVendor = onlyAddVendor;
        this.OrderEntity = orderEntity1;
        this.totalPrice = totalPrice1;
        this.ShowPharmacyList = showPharmacyList;
        this.ChangeAddress = ChangeAddress;
        gson = new Gson();
        twoDForm = new DecimalFormat("#.#");
        app_preference = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        countryName = app_preference.getString("CountryName", null);


    }

    /**
     * Returns the activityJson built last by CreateOrderActivity or AddVendorToOrder, or null if
     * neither has run yet.
     */
    public String getJson() {
        return activityJson;
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public PinCodeUserEntity getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the slot and not the pharmacy if the
        // list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row inflates the same layout, so the base class's single view type applies.
        return super.getItemViewType(position);
    }

    /**
     * Binds one pharmacy into a new or recycled row. Every view is cleared first because a
     * recycled row still holds the previous pharmacy's text, and the click listeners read that
     * text back, so a field left unset would leak into another pharmacy's order. Any exception
     * lands in the final catch, which leaves the row partly bound rather than failing the list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.parmacylist_new, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        try {
            // The position is kept as icon_more's tag, and the click listeners turn it back into a
            // list item to fetch its PinCode, which no view holds.
            holder.icon_more.setTag(position);
            holder.pharmacylocation.setText("");
            holder.pharmacyNumber.setText("");
            holder.discount.setText("");
            holder.pharmacyId.setText("");
            holder.pharmacyDelRadius.setText("");
            holder.pharmacyName.setText("");
            holder.pharmacyLogo.setImageBitmap(null);
            holder.discount.setText("");
            holder.peopleRated.setText("");
            holder.tv_service_charge.setText("");
            holder.deliveryFee.setText("");
            holder.pharmacystatusinfo.setText("");
            holder.pharmacystatusinfo.setVisibility(View.GONE);
            holder.minOrderlayout.setVisibility(View.GONE);
            holder.storeTimeLayout.setVisibility(View.GONE);
            holder.opetionalTime.setText("");
            holder.minOrder.setText("");
            holder.distance.setVisibility(View.GONE);
            // All five stars go back to grey on every bind.
            holder.star1.setTextColor(activity.getResources().getColor(R.color.material_grey_500));
            holder.star2.setTextColor(activity.getResources().getColor(R.color.material_grey_500));
            holder.star3.setTextColor(activity.getResources().getColor(R.color.material_grey_500));
            holder.star4.setTextColor(activity.getResources().getColor(R.color.material_grey_500));
            holder.star5.setTextColor(activity.getResources().getColor(R.color.material_grey_500));
            holder.distance.setText("");
            PinCodeUserEntity pharmacy = getItem(position);
            String pharmacyName = pharmacy.PharmacyName;
            holder.rating.setText("");
            holder.pharmacyLatLong.setText("");
            holder.convenienceFeeLayout.setVisibility(View.GONE);
            holder.isActive.setText("");
            holder.image_pharmacy_status.setBackground(null);
            holder.lastActivetime.setText("");
            holder.pharmacyName.setText(pharmacyName);
            // A null Address, Id or PhoneNumber leaves that view at the empty text set above.
            if (pharmacy.Address != null) {
                holder.pharmacylocation.setText(pharmacy.Address);
            }
            if (pharmacy.Id != null) {
                holder.pharmacyId.setText(pharmacy.Id);
            }
            if (!StringUtils.isBlank(pharmacy.LastActivity)) {
                holder.lastActivetime.setText(pharmacy.LastActivity);
            }
            double convenienceFee = 0.0;
            // Distance is rounded to two decimals with a fixed '.' separator so that
            // Double.parseDouble accepts it in any locale. For example, 3.14159 formats as "3.14"
            // and shows "3.14 KM", while 2.0 formats as "2" and shows "2.0 KM". A zero distance
            // skips rounding and shows "0.0 KM".
            if (pharmacy.Distance != 0.0) {
                holder.distance.setVisibility(View.VISIBLE);
                DecimalFormat format = new DecimalFormat("#.##");
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
                symbols.setDecimalSeparator('.');
                format.setDecimalFormatSymbols(symbols);
                double roundedDistance = Double.parseDouble(format.format(pharmacy.Distance));
                holder.distance.setText(String.valueOf(roundedDistance) + " KM");
                holder.distanceLayout.setVisibility(View.VISIBLE);
            } else {
                holder.distance.setVisibility(View.VISIBLE);
                holder.distance.setText(String.valueOf(pharmacy.Distance) + " KM");
                holder.distanceLayout.setVisibility(View.VISIBLE);
            }
            // There are three icon states: active and online gives the theme circle, active and
            // offline the grey circle, and inactive the red circle on a disabled card. IsOnline
            // here is the item's value before the store-time block further down overwrites it, so
            // a later bind of the same item shows that block's result.
            holder.image_pharmacy_status.setBackgroundResource(0);
            if (pharmacy.IsActive) {
                holder.image_pharmacy_status.setBackgroundResource(R.drawable.circle_apptheme);
                // This hidden text is the only record of activeness that the click listeners see.
                // They compare it to "True", ignoring case.
                holder.isActive.setText("True");
                if (pharmacy.IsOnline) {
                    holder.image_pharmacy_status.setBackgroundResource(R.drawable.circle_apptheme);
                } else {
                    holder.image_pharmacy_status.setBackgroundResource(R.drawable.circle_grey_white_stroke);
                }
                holder.main_cardview.setEnabled(true);
                holder.main_cardview.dispatchSetActivated(true);
            } else {
                holder.isActive.setText("False");
                holder.main_cardview.setEnabled(false);
                holder.main_cardview.dispatchSetActivated(false);
                holder.main_cardview.setActivated(false);
                holder.image_pharmacy_status.setBackground(activity.getResources()
                        .getDrawable(R.drawable.circle_red_white_stroke));
            }
            if (pharmacy.PhoneNumber != null) {
                holder.pharmacyNumber.setText(pharmacy.PhoneNumber);
            }
            // The picture URL is kept in the hidden pharmacyLogoTextv so the click listeners can
            // copy it into VendorLogo. Glide loads the URL with a circular crop and falls back to
            // ic_pill_color on error, and an OutOfMemoryError while starting the load sets that
            // fallback at once.
            if (pharmacy.ProfilePicture != null && !pharmacy.ProfilePicture.equalsIgnoreCase("")) {
                try {
                    holder.pharmacyLogoTextv.setText(pharmacy.ProfilePicture);
                    Glide.with(activity).load(pharmacy.ProfilePicture).error(R.drawable.ic_pill_color)
                            .transform(new BitmapTransformation[]{new CircleTransformGlide(activity)})
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.pharmacyLogo);
                } catch (OutOfMemoryError e) {
                    holder.pharmacyLogo.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_pill_color));
                }
            } else {
                holder.pharmacyLogoTextv.setText("");
                holder.pharmacyLogo.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_pill_color));
            }
            if (pharmacy.DeliveryCost != null) {
                holder.deliveryFee.setText(pharmacy.DeliveryCost);
            }
            if (!StringUtils.isBlank(pharmacy.ServiceCharge)) {
                holder.tv_service_charge.setText(pharmacy.ServiceCharge);
            }
            // The delivery cost is charged only when the cart total is below the pharmacy's minimum order
            if (totalPrice > 0.0 && !StringUtils.isBlank(pharmacy.MinOrder)
                    && totalPrice < Double.parseDouble(pharmacy.MinOrder) && !StringUtils.isBlank(pharmacy.DeliveryCost)) {
                // With a cart of 150, MinOrder "200" and DeliveryCost "30", the fee becomes 30.0.
                // With a cart of 250, or a totalPrice of 0, it stays 0.0. A non-numeric MinOrder
                // or DeliveryCost throws here, and the outer catch skips the rest of the row.
                convenienceFee = Double.parseDouble(pharmacy.DeliveryCost);
            }
            // Any fee below 1.0, including 0.0, shows the free-fee text and makes the fee row
            // visible. A real fee writes its value, such as "30.0", but hides the fee row and its
            // divider.
            if (convenienceFee < 1.0) {
                holder.tv_conveniencefee.setText(activity.getResources().getText(R.string.freeConvenienceFee));
                holder.convenienceFeeLayout.setVisibility(View.VISIBLE);
                holder.delivery_topView.setVisibility(View.VISIBLE);
            } else {
                holder.tv_conveniencefee.setText(String.valueOf(convenienceFee));
                holder.convenienceFeeLayout.setVisibility(View.GONE);
                holder.delivery_topView.setVisibility(View.GONE);
            }
            if (!StringUtils.isBlank(pharmacy.ServiceCharge)) {
                holder.tv_service_charge.setText(pharmacy.ServiceCharge);
            }
            // For CouponAvailable 3, the text reads "3 " followed by the CouponsAvailable string.
            if (pharmacy.CouponAvailable > 0) {
                holder.tv_couponAvailable.setText(String.valueOf(pharmacy.CouponAvailable) + " "
                        + activity.getResources().getText(R.string.CouponsAvailable));
                holder.couponLayout.setVisibility(View.VISIBLE);
            } else {
                holder.couponLayout.setVisibility(View.GONE);
            }
            if (pharmacy.Discount != null) {
                // Non-digits are stripped before the zero test. "10% Off" gives 10 and shows "10%
                // ", while "0% Off" hides the badge. A value with no digits leaves an empty
                // string, which also hides the badge.
                String discountDigits = pharmacy.Discount.replaceAll("[^0-9]", "");
                // A digit run too long for an int makes Integer.valueOf throw, and the outer catch
                // then leaves every later view of this row unbound.
                if (!discountDigits.isEmpty() && Integer.valueOf(discountDigits) != 0) {
                    // The trimmed text is written back to the list item, so later binds of this
                    // item see it already without "Off".
                    pharmacy.Discount = pharmacy.Discount.replace("Off", "");
                    holder.discount.setText(pharmacy.Discount);
                    holder.discountLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.discountLayout.setVisibility(View.GONE);
                }
            } else {
                holder.discountLayout.setVisibility(View.GONE);
            }
            // The minimum-order row and its separator appear only for a non-empty MinOrder, since
            // the reset above hid them.
            if (pharmacy.MinOrder != null && !pharmacy.MinOrder.equalsIgnoreCase("")) {
                holder.minOrderlayout.setVisibility(View.VISIBLE);
                holder.view_separater.setVisibility(View.VISIBLE);
                holder.minOrder.setText(pharmacy.MinOrder);
                holder.minOrder.setText(pharmacy.MinOrder);
            }
            try {
                if (!StringUtils.isBlank(pharmacy.StoreTime)) {
                    holder.storeTimeLayout.setVisibility(View.VISIBLE);
                    // StoreTime holds the opening and closing times joined by '^', such as "9:00
                    // AM^9:00 PM", which is shown as "9:00 AM - 9:00 PM". A value without '^'
                    // throws on storeTimings[1], and this inner catch skips the rest of the block
                    // while getView goes on.
                    String[] storeTimings = pharmacy.StoreTime.split("\\^");
                    String storeTime = storeTimings[0] + " - " + storeTimings[1];
                    // An open store is marked online and its status line is hidden. A closed one
                    // is marked offline and gets the last-active text, and the visibility of that
                    // line is what the row click later reads as the online flag.
                    if (checkPharmacyStatus(storeTimings)) {
                        pharmacy.IsOnline = true;
                        holder.pharmacystatusinfo.setVisibility(View.GONE);
                    } else {
                        pharmacy.IsOnline = false;
                        String pharmacyStatusInfo = getPharmacyStatusInfo(storeTimings, pharmacy.LastActivity);
                        pharmacy.PharmacyStatus = pharmacyStatusInfo;
                        if (StringUtils.isBlank(pharmacyStatusInfo)) {
                            holder.pharmacystatusinfo.setVisibility(View.GONE);
                        } else {
                            holder.pharmacystatusinfo.setVisibility(View.VISIBLE);
                            holder.pharmacystatusinfo.setText(pharmacyStatusInfo);
                        }
                    }
                    holder.opetionalTime.setText(storeTime);
                    holder.storeTimeLayout.setVisibility(View.GONE);
                } else {
                    holder.storeTimeLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pharmacy.DeliveryRadius != null) {
                holder.pharmacyDelRadius.setText(pharmacy.DeliveryRadius);
            }
            // Latitude and longitude are joined with '^' into one hidden text, which is later
            // copied unchanged into the vendor entity's Option1Name.
            holder.pharmacyLatLong.setText(pharmacy.Latitude + "^" + pharmacy.Longitude);
            holder.rating.setText(String.valueOf(pharmacy.Rating));
            holder.peopleRated.setText(pharmacy.PeopleRated);
            // Stars show only when the rating text is not blank.
            if (!StringUtils.isBlank(holder.rating.getText().toString())) {
                holder.starLayout.setVisibility(View.VISIBLE);
                holder.star_image.setVisibility(View.VISIBLE);
            } else {
                holder.starLayout.setVisibility(View.GONE);
                holder.star_image.setVisibility(View.GONE);
            }
            if (holder.minOrderlayout.getVisibility() == View.VISIBLE) {
                holder.storeTimeLayout.getVisibility();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Looks up the row's views once per inflated row and attaches its click listeners. The
     * listeners read the views' current text rather than a captured list item, so after recycling
     * they act on whichever pharmacy getView bound last.
     */
    private class MyViewHolder {
        TextView pharmacylocation, pharmacyNumber, pharmacyId,
                pharmacyDiscount, pharmacyLogoTextv, isActive, pharmacyDelRadius;
        ImageView pharmacyLogo;
        RobotoTextView pharmacyName, discount, opetionalTime, pharmacyLatLong,
                deliveryFee, tv_service_charge, minOrder, peopleRated, rating, distance
                , pharmacystatusinfo,tv_conveniencefee,tv_couponAvailable, lastActivetime;
        MaterialDesignIconsTextView star1, star2, star3, star4, star5;
        RelativeLayout minOrderlayout, PlaceOrderLayout, viewDetailsLayout, storeTimeLayout;
        LinearLayout starLayout, distanceLayout, discountLayout,linear_fulllayout,couponLayout,convenienceFeeLayout;
        ImageView star_image, icon_more,image_pharmacy_status;
        View view_separater,view_couponTop,delivery_topView;
        RelativeLayout icon_moreLayout;

        CardView main_cardview;


        public MyViewHolder(View item) {
            view11 = item;
            pharmacyLogoTextv = item.findViewById(R.id.vendorLogo);
            pharmacylocation = item.findViewById(R.id.pharmacyLocation);
            pharmacyLogo = item.findViewById(R.id.pharmacy_logo);
            pharmacyName = item.findViewById(R.id.pharmacyname);
            isActive = item.findViewById(R.id.isActive);
            pharmacyId = item.findViewById(R.id.pharmacyid);
            pharmacyDelRadius = item.findViewById(R.id.pharmacyDelRadius);
            pharmacyNumber = item.findViewById(R.id.pharmacynumber);
            discount = item.findViewById(R.id.discount);
            opetionalTime = item.findViewById(R.id.operatingTime);
            pharmacyLatLong = item.findViewById(R.id.pharmacyLatLong);
            deliveryFee = item.findViewById(R.id.tv_delivery_fee);
            tv_service_charge = item.findViewById(R.id.tv_service_charge);
            minOrder = item.findViewById(R.id.minOrder);
            starLayout = item.findViewById(R.id.starLayout);
            star_image = item.findViewById(R.id.star_image);
            minOrderlayout = item.findViewById(R.id.minOrderlayout);
            PlaceOrderLayout = item.findViewById(R.id.confirmButtonLayout);
            viewDetailsLayout = item.findViewById(R.id.viewDetails);
            storeTimeLayout = item.findViewById(R.id.storetimeLayout);
            star5 = item.findViewById(R.id.star5);
            star4 = item.findViewById(R.id.star4);
            star3 = item.findViewById(R.id.star3);
            star2 = item.findViewById(R.id.star2);
            star1 = item.findViewById(R.id.star1);
            peopleRated = item.findViewById(R.id.peopleRated);
            rating = item.findViewById(R.id.rating);
            distance = item.findViewById(R.id.distance);
            pharmacystatusinfo = item.findViewById(R.id.pharmacystatusinfo);
            distanceLayout = item.findViewById(R.id.distanceLayout);
            discountLayout = item.findViewById(R.id.discountLayout);
            view_separater = item.findViewById(R.id.view_separater);
            linear_fulllayout = item.findViewById(R.id.linear_fulllayout);
            tv_conveniencefee = item.findViewById(R.id.tv_conveniencefee);
            tv_couponAvailable = item.findViewById(R.id.tv_couponavailable);
            couponLayout = item.findViewById(R.id.couponLayout);
            icon_more = item.findViewById(R.id.icon_more);
            image_pharmacy_status = item.findViewById(R.id.image_pharmacy_status);
            delivery_topView = item.findViewById(R.id.delivery_topView);
            convenienceFeeLayout = item.findViewById(R.id.convenienceFeeLayout);
            icon_moreLayout = item.findViewById(R.id.icon_moreLayout);
            main_cardview = item.findViewById(R.id.main_cardview);
            lastActivetime = item.findViewById(R.id.lastActivetime);
            // The more button is hidden, yet placeOrder still reaches its listener through
            // performClick, which runs the listener whatever the view's visibility.
            icon_moreLayout.setVisibility(View.GONE);

            // An active pharmacy opens the bottom sheet, and an inactive one gets an alert
            // instead. Before the sheet opens, the row position goes onto
            // ChoosePharmacy.placeOrderLayout's tag, and a vendor JSON is built from the row's
            // views plus the item's PinCode.
            icon_moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String isAcive=isActive.getText().toString();
                    if (!StringUtils.isBlank(isAcive) && isAcive.equalsIgnoreCase("True")) {
                        ChoosePharmacy.placeOrderLayout.setTag(icon_more.getTag());
                        String vendorJsonObject = getVendorJson(
                                pharmacyName.getText().toString(),
                                pharmacyLatLong.getText().toString(),
                                pharmacyNumber.getText().toString(),
                                pharmacylocation.getText().toString(),
                                pharmacyLogoTextv.getText().toString(),
                                discount.getText().toString(),
                                rating.getText().toString(),
                                peopleRated.getText().toString(),
                                opetionalTime.getText().toString(),
                                minOrder.getText().toString(),
                                distance.getText().toString().trim(),
                                pharmacyId.getText().toString(),
                                deliveryFee.getText().toString(),
                                tv_service_charge.getText().toString(),
                                lastActivetime.getText().toString(),
                                getItem((Integer) icon_more.getTag()).PinCode);
                        // The row view is passed along so that the sheet's buttons can replay its
                        // click after setting their flag.
                        OpenBottomSheet(activityJson, vendorJsonObject, filePath, medicineJson,
                                medicineQuantity, orderId, ownerGuid, ownerName,
                                isFromUploadPresActivity, prescriptionDetails, doctorName,
                                patientName, isCartDetail, IsPrescriptive, getIsRefillorder, item);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getResources().getString(R.string.pharmacyInactive));
                        builder.setPositiveButton(activity.getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        alert11.dismiss();
                                    }
                                });

                        alert11 = builder.create();
                        alert11.show();
                        // getButton returns a button only after show(), so the colour is applied
                        // after the dialog appears.
                        alert11.getButton(AlertDialog.BUTTON_POSITIVE)
                                .setTextColor(activity.getResources().getColor(R.color.AppThemeColor));
                    }
                }
            });

            // Rebuilds an ActivityEntity from the row's views, putting each shown value into a
            // Vendor or Option field that CreateOrderActivity later reads back. For example,
            // Option4ColorCode carries the minimum order and Option3Name the delivery fee.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        boolean isOnline = false;
                        String isAcive=isActive.getText().toString();
                        ActivityEntity entity = new ActivityEntity();
                        entity.VendorGuid = pharmacyId.getText().toString();
                        // VendorAddress packs three values as "address,pincode^discount", for
                        // example "Main Rd,12345^10% ".
                        entity.VendorAddress = pharmacylocation.getText().toString() + "," + getItem((Integer) icon_more.getTag()).PinCode + "^" + discount.getText().toString();
                        entity.VendorName = pharmacyName.getText().toString();
                        entity.VendorLogo = pharmacyLogoTextv.getText().toString();
                        entity.VendorPhoneNumber = pharmacyNumber.getText().toString();
                        entity.Option1ColorCode = rating.getText().toString();
                        entity.Option2ColorCode = peopleRated.getText().toString();
                        entity.Option3ColorCode = opetionalTime.getText().toString();
                        entity.Option4ColorCode = minOrder.getText().toString();
                        entity.Option5ColorCode = distance.getText().toString().trim();
                        entity.Option3Name = deliveryFee.getText().toString().trim();
                        entity.Option1Name = pharmacyLatLong.getText().toString();
                        // Option4Name carries the delivery radius, which the vendor JSON built for
                        // the sheet leaves out.
                        entity.Option4Name = pharmacyDelRadius.getText().toString().trim();
                        entity.Option5Name = tv_service_charge.getText().toString();
                        entity.ActivityLastReadTimeTicks = lastActivetime.getText().toString();
                        // A hidden status line means getView found the store open, so this click
                        // treats the pharmacy as online.
                        if (pharmacystatusinfo.getVisibility() == View.GONE)
                            isOnline = true;

                        entity.IsOnline = isOnline;
                        if (!StringUtils.isBlank(isAcive) && isAcive.equalsIgnoreCase("True")) {
                            // An active pharmacy that is online, or that has allowPlaceOrder set,
                            // goes straight to placeOrder. An active but offline one first gets
                            // showAlertDialog, whose OK button also reaches placeOrder.
                            if (isOnline || (!isOnline && allowPlaceOrder == true)) {
                                placeOrder(entity, icon_moreLayout);
                            } else {
                                showAlertDialog(entity, icon_moreLayout);
                            }
                        } else {

                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(activity);
                            builder.setMessage(activity.getResources().getString(R.string.pharmacyInactive));
                            builder.setPositiveButton(activity.getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            alert11.dismiss();
                                        }
                                    });

                            alert11 = builder.create();
                            alert11.show();
                            alert11.getButton(AlertDialog.BUTTON_POSITIVE)
                                    .setTextColor(activity.getResources().getColor(R.color.AppThemeColor));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });


            // The button replays the row click, so it passes through the same active, online and
            // sheet-flag checks.
            PlaceOrderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Places the order with this row's pharmacy.
                    item.performClick();
                }
            });


            // Opens PharmacyDetails with the same vendor JSON the bottom sheet would get plus the
            // adapter's order context. Unlike the row click, it does not check whether the
            // pharmacy is active.
            viewDetailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String vendorJsonObject = getVendorJson(
                            pharmacyName.getText().toString(),
                            pharmacyLatLong.getText().toString(),
                            pharmacyNumber.getText().toString(),
                            pharmacylocation.getText().toString(),
                            pharmacyLogoTextv.getText().toString(),
                            discount.getText().toString(),
                            rating.getText().toString(),
                            peopleRated.getText().toString(),
                            opetionalTime.getText().toString(),
                            minOrder.getText().toString(),
                            distance.getText().toString().trim(),
                            pharmacyId.getText().toString(),
                            deliveryFee.getText().toString(),
                            tv_service_charge.getText().toString(),
                            lastActivetime.getText().toString(),
                            getItem((Integer) icon_more.getTag()).PinCode);

                    Intent intent = new Intent(activity, PharmacyDetails.class);
                    intent.putExtra(activity.getString(R.string.activityJson), activityJson);
                    intent.putExtra("vendorJson", vendorJsonObject);
                    intent.putExtra("FilePath", filePath);
                    intent.putExtra("IsFromUploadPresActivtiy", isFromUploadPresActivity);
                    intent.putExtra("isCartDetails", isCartDetail);
                    intent.putExtra("isPrescriptive", IsPrescriptive);
                    intent.putExtra("medicineQuantity", medicineQuantity);
                    intent.putExtra("sentLocation", selectedLocation);
                    intent.putExtra("OrderId", orderId);
                    intent.putExtra("IsRefillOrder", getIsRefillorder);
                    // Every screen this adapter opens uses the same next_swipe2 and next_swipe1
                    // animations through ActivityOptions.
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(activity, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                    activity.startActivity(intent, bndlanimation);
                }
            });
        }

    }





    /**
     * Marks the order entity with the chosen vendor's name, phone and the adapter's vendorPinCode,
     * setting the matching Is...Updated flag next to each value it writes. It then stores a vendor
     * entity through AddVendorDetailsToDB, serializes both entities into vendorJson and
     * activityJson, and passes them to PlaceOrderActivity.placeOrder.
     */
    private void AddVendorToOrder(ActivityEntity OrderEntity1, String vendorShopName, String VendorGuid, String vendorContactnumber, String vendorAddress, String vendorLogoName, String vendorDiscountName, String vendorRatingName, String vendorNumberofRating, String VendorTiming, String VendorminOrder, String vendorDistance, String pharmacySentArea) {

        OrderEntity1.Data1Name = vendorShopName;
        OrderEntity1.Option1ColorCode=vendorShopName;
        OrderEntity1.IsOption1ColorCodeUpdated=true;

        if (vendorContactnumber != null) {
            OrderEntity1.Option2ColorCode = vendorContactnumber;
            OrderEntity1.IsOption2ColorCodeUpdated = true;
        }
        if (vendorPinCode != null) {
            OrderEntity1.Option3ColorCode = vendorPinCode;
            OrderEntity1.IsOption3ColorCodeUpdated= true;
        }
        OrderEntity1.IsData1NameUpdated = true;
        // A null shop name still produces a message, with the name left out.
        if (vendorShopName != null)
            OrderEntity1.LastMessage = "Order placed with " + vendorShopName + " Order Number " + OrderEntity1.ActivityName;
        else
            OrderEntity1.LastMessage = "Order placed with  Order Number " + OrderEntity1.ActivityName;
        OrderEntity1.LastMessageType = "OrderAdded";

        ActivityEntity VendorEntity = new ActivityEntity();
        VendorEntity.VendorGuid = VendorGuid;
        // Here the pin code comes from the adapter field vendorPinCode rather than from a
        // parameter, in the same "address,pincode^discount" form that the row click builds.
        VendorEntity.VendorAddress=vendorAddress+","+vendorPinCode+"^"+vendorDiscountName;
        VendorEntity.VendorName=vendorShopName;
        VendorEntity.VendorLogo=vendorLogoName;
        VendorEntity.VendorPhoneNumber=vendorContactnumber;
        VendorEntity.Option1ColorCode=vendorRatingName;
        VendorEntity.Option2ColorCode=vendorNumberofRating;
        VendorEntity.Option3ColorCode=VendorTiming;
        VendorEntity.Option4ColorCode=VendorminOrder;
        VendorEntity.Option5ColorCode=vendorDistance;
        VendorEntity.Option4Name=pharmacySentArea;


        mainActivity.AddVendorDetailsToDB(activity,VendorEntity);
        vendorJson = gson.toJson(VendorEntity);
        activityJson = gson.toJson(OrderEntity1);
        PlaceOrderActivity activity1 = new PlaceOrderActivity();
        activity1.placeOrder(activity, activityJson, vendorJson, filePath, null, null, false);
    }

    /**
     * Each order starts from a fresh OrderEntity. Any Exception or OutOfMemoryError is printed and
     * swallowed, which leaves activityJson and vendorJson as they were before the call.
     */
    public void CreateVendorOrder(ActivityEntity entity) {
        try {
            OrderEntity orderEntity=new OrderEntity();
            CreateOrderActivity(entity,orderEntity);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse-geocodes the point to at most one address and stores it in currentDeviceLocation as
     * "subLocality,locality,adminArea,country-lat,lng". When there is no result or an IOException
     * occurs, the field is left unchanged. Any part that Geocoder lacks appears as "null" in the
     * string.
     */
    public void onLocationChanged(LatLng mcurrentLoc) {
        double lat = mcurrentLoc.latitude;
        double lng = mcurrentLoc.longitude;
        LatLng lastLocation = new LatLng(lat, lng);


        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        try {

            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

            if (addresses != null && !addresses.isEmpty()) {
                currentDeviceLocation =
                        addresses.get(0).getSubLocality() + "," + addresses.get(0).getLocality() + "," + addresses.get(0).getAdminArea() + "," + addresses.get(0).getCountryName() + "-" + addresses.get(0).getLatitude() + "," + addresses.get(0).getLongitude();
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the order from the current user and the chosen vendor entity, reading back the slots
     * that the row click filled. VendorGuid becomes StoreId, Option5Name the service charge,
     * Option4ColorCode the minimum order, Option3Name the delivery fee and Option3ColorCode the
     * store hours.
     */
    public void CreateOrderActivity(ActivityEntity entity,OrderEntity orderEntity) {
        try {


            orderEntity.customerid = userId;
            orderEntity.ActivityGuid = orderId;
            orderEntity.PasswordSalt =userKeyDetails.getPasswordSalt();
            orderEntity.StoreId = entity.VendorGuid;
            orderEntity.VendorName = entity.VendorName;
            orderEntity.ServiceCharge=entity.Option5Name;
            // The creation time comes from the helper's getCurrentTime and is stored as given.
            orderEntity.CreatedOnUtc=mainActivity.getCurrentTime(activity);
            orderEntity.MinOrder=entity.Option4ColorCode;
            orderEntity.DeliveryFee=entity.Option3Name;
            orderEntity.PharmacyTime=entity.Option3ColorCode;
            orderEntity.PharmacyLastActivity = entity.ActivityLastReadTimeTicks;
            orderEntity.IsOnline = entity.IsOnline;

            // Both JSON fields are set before any navigation, because navigateScreen,
            // adddataToSharedPreference and the branches of placeOrder all read them from the
            // fields rather than from arguments.
            vendorJson = gson.toJson(entity);
            activityJson = gson.toJson(orderEntity);


            // When the pharmacy list is shown and the address is unchanged, this method stops
            // after building the JSON, and placeOrder then picks the next screen itself.
            if (!ShowPharmacyList || ChangeAddress)
            {
                navigateScreen(orderEntity);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the next screen. A prescription order with a file in the cart saves the order
     * context and calls ChoosePharmacy's ShowExistingOptions, which requires the activity to be a
     * ChoosePharmacy. With a file outside the cart it goes to OrderConfirmation, and without a
     * file it saves the context and calls ShowOptions with the order id. Other orders go to
     * OrderConfirmation with refill and order-id extras.
     */
    private void navigateScreen(OrderEntity orderEntity) {
        if (IsPrescriptive) {
            if (filePath != null) {
                if (isCartDetail) {
                    // The preferences are written first so that whatever opens next can read the
                    // same order context.
                    adddataToSharedPreference();
                    ((ChoosePharmacy) activity).ShowExistingOptions(activityJson, vendorJson, filePath, medicineJson, medicineQuantity, orderId, ownerGuid, ownerName, isFromUploadPresActivity, prescriptionDetails, doctorName, patientName, isCartDetail, IsPrescriptive, getIsRefillorder);
                } else {
                    Intent intent = new Intent(activity, OrderConfirmation.class);
                    intent.putExtra(activity.getString(R.string.activityJson), activityJson);
                    intent.putExtra("vendorJson", vendorJson);
                    intent.putExtra("FilePath", filePath);
                    intent.putExtra("IsFromUploadPresActivtiy", isFromUploadPresActivity);
                    intent.putExtra("isCartDetails", isCartDetail);
                    intent.putExtra("isPrescriptive", IsPrescriptive);
                    intent.putExtra("medicineQuantity", medicineQuantity);
                    intent.putExtra("ShowPharmacyList", ShowPharmacyList);
                    Bundle bndlanimation =
                            ActivityOptions.makeCustomAnimation(activity, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                    activity.startActivity(intent, bndlanimation);
                }
            } else {
                adddataToSharedPreference();
                mainActivity.ShowOptions(activity, orderEntity.ActivityGuid, true);
            }
        } else {
            Intent intent = new Intent(activity, OrderConfirmation.class);
            intent.putExtra(activity.getString(R.string.activityJson), activityJson);
            intent.putExtra("vendorJson", vendorJson);
            intent.putExtra("FilePath", filePath);
            intent.putExtra("IsFromUploadPresActivtiy", isFromUploadPresActivity);
            intent.putExtra("isCartDetails", isCartDetail);
            intent.putExtra("isPrescriptive", IsPrescriptive);
            intent.putExtra("medicineQuantity", medicineQuantity);
            intent.putExtra("IsRefillOrder", getIsRefillorder);
            intent.putExtra("ShowPharmacyList", ShowPharmacyList);
            intent.putExtra("OrderId", orderId);
            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(activity, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
            activity.startActivity(intent, bndlanimation);
        }
    }

    /**
     * Writes the order context under keys named after the fields. commit() writes synchronously,
     * so the values are stored before the next screen starts reading them.
     */
    private void adddataToSharedPreference() {
        SharedPreferences.Editor edit = activity.getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE).edit();
        edit.putString("activityJson", activityJson);
        edit.putString("vendorJson", vendorJson);
        edit.putString("orderId", orderId);
        edit.putString("ownerGuid", ownerGuid);
        edit.putString("ownerName", ownerName);
        edit.putBoolean("isFromUploadPresActivity", isFromUploadPresActivity);
        edit.putString("prescriptionDetails", prescriptionDetails);
        edit.putBoolean("isCartDetail", isCartDetail);
        edit.putBoolean("getIsRefillorder", getIsRefillorder);
        edit.putBoolean("IsPrescriptive", IsPrescriptive);
        edit.putString("medicineQuantity", medicineQuantity);
        edit.commit();
    }

    /**
     * Shows a bottom sheet for one pharmacy. The header shows VendorName from the given vendor
     * JSON and is hidden when that name is blank. ShowPharmacyList shows layout2 and hides
     * layout1, or the reverse.
     */
    public void OpenBottomSheet(String activityJson, String vendorJsonObject,
                                String filePath, String medicineJson, String medicineQuantity,
                                String orderId, String ownerGuid, String ownerName, boolean isFromUploadPresActivity,
                                String prescriptionDetails, String doctorName, String patientName, boolean isCartDetails,
                                boolean isPrescriptive, boolean getIsRefillOrder, View item) {
        LinearLayout buyProductLayout, viewPrescriptionLayout, pharmacyListLayout, existingOptions;

        // Because of this cast, the sheet opens only when the adapter is hosted by ChoosePharmacy.
        View view = ((ChoosePharmacy) activity).getLayoutInflater().inflate(R.layout.bottom_sheet_pharmacy_layout, null);
        final BottomSheetDialog mbottomSheetDialog = new BottomSheetDialog(activity);
        mbottomSheetDialog.setContentView(view);
        mbottomSheetDialog.show();
        LinearLayout viewPharmacyLayout = view.findViewById(R.id.view_pharmacyLayout);
        LinearLayout placeOrderLiearLyaout = view.findViewById(R.id.view_placeOrder);
        pharmacyListLayout = view.findViewById(R.id.layout2);
        existingOptions = view.findViewById(R.id.layout1);

        RelativeLayout upBarLayout = view.findViewById(R.id.up_bar);
        View viewLine = view.findViewById(R.id.view_line);
        TextView pharmacyName = view.findViewById(R.id.pharmacy_name_tv);
        ActivityEntity activityEntity = gson.fromJson(vendorJsonObject, ActivityEntity.class);
        if (StringUtils.isBlank(activityEntity.VendorName)) {
            upBarLayout.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        } else {
            pharmacyName.setText(activityEntity.VendorName);
        }
        buyProductLayout = view.findViewById(R.id.buy_ProductLayout);
        viewPrescriptionLayout = view.findViewById(R.id.view_prescriptionLayout);

        if (ShowPharmacyList) {
            pharmacyListLayout.setVisibility(View.VISIBLE);
            existingOptions.setVisibility(View.GONE);

        } else {
            pharmacyListLayout.setVisibility(View.GONE);
            existingOptions.setVisibility(View.VISIBLE);
        }


        // Each choice button sets its flag and replays the row click, which reaches placeOrder and
        // takes the branch matching the flag. buyProduct and buyPrescription clear each other, but
        // itemclick stays set until the sheet is dismissed.
        buyProductLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyProduct = true;
                buyPrescription = false;
                item.performClick();
            }
        });

        viewPrescriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyProduct = false;
                buyPrescription = true;
                item.performClick();
            }
        });


        placeOrderLiearLyaout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemclick = true;
                item.performClick();
            }
        });


        // Uses the adapter's filePath and selectedLocation fields, but takes the rest of the order
        // context from this method's parameters.
        viewPharmacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, PharmacyDetails.class);
                intent.putExtra(activity.getResources().getString(R.string.activityJson), activityJson);
                intent.putExtra("vendorJson", vendorJsonObject);
                intent.putExtra("FilePath", PharmacyCustomAdapter.this.filePath);
                intent.putExtra("IsFromUploadPresActivtiy", isFromUploadPresActivity);
                intent.putExtra("isCartDetails", isCartDetails);
                intent.putExtra("isPrescriptive", isPrescriptive);
                intent.putExtra("medicineQuantity", medicineQuantity);
                intent.putExtra("sentLocation", selectedLocation);
                intent.putExtra("OrderId", orderId);
                intent.putExtra("IsRefillOrder", getIsRefillOrder);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(activity, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                activity.startActivity(intent, bndlanimation);
            }
        });

        // Clearing the flags on dismiss makes the next row click open the sheet again instead of
        // repeating the last choice.
        mbottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                buyProduct = false;
                buyPrescription = false;
                itemclick = false;
            }
        });
    }

    /**
     * Warns that the pharmacy is offline. OK still calls placeOrder with the same entity and
     * layout, while Cancel only dismisses the dialog.
     */
    private void showAlertDialog(ActivityEntity entity, RelativeLayout layout) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        builder.setMessage(activity.getResources().getString(R.string.pharmacy_offline_chat));
        builder.setPositiveButton(activity.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        placeOrder(entity, layout);
                        alert11.dismiss();
                    }
                });

        builder.setNegativeButton(activity.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert11.dismiss();

                    }
                });

        alert11 = builder.create();
        alert11.show();
        alert11.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(activity.getResources().getColor(R.color.AppThemeColor));

        alert11.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(activity.getResources().getColor(R.color.AppThemeColor));

    }

    /**
     * With the pharmacy list shown and no buy choice yet, the click opens the bottom sheet through
     * icon_moreLayout. Its buttons set buyProduct, buyPrescription or itemclick (place order) and
     * click the row again, which then lands in one of the next three branches. In every other case, including
     * ChangeAddress, CreateVendorOrder navigates by itself.
     */
    private void placeOrder(ActivityEntity entity, RelativeLayout layout) {
        // The branches are tested in order: with no flag set the sheet opens. buyPrescription is
        // checked before itemclick, so if both are set the prescription path runs.
        if(ShowPharmacyList && !buyPrescription && !buyProduct && !itemclick && !ChangeAddress)
        {
            layout.performClick();
        }
        else if(ShowPharmacyList && buyPrescription && !ChangeAddress)
        {
            // IsPrescriptive is set on the adapter itself, so it stays true for later orders from
            // this adapter. CreateVendorOrder runs before the intent is built because it refreshes
            // activityJson and vendorJson, and in this state it does not navigate.
            IsPrescriptive=true;
            CreateVendorOrder(entity);
            adddataToSharedPreference();
            Intent intent = new Intent(activity, UploadPrescriptionActivity.class);
            intent.putExtra(activity.getString(R.string.activityJson), activityJson);
            intent.putExtra("vendorJson", vendorJson);
            intent.putExtra("FilePath", filePath);
            intent.putExtra("IsFromUploadPresActivtiy", isFromUploadPresActivity);
            intent.putExtra("isCartDetails", isCartDetail);
            intent.putExtra("isPrescriptive", IsPrescriptive);
            intent.putExtra("medicineQuantity", medicineQuantity);
            intent.putExtra("ShowPharmacyList", ShowPharmacyList);
            intent.putExtra("OrderId", orderId);
            intent.putExtra("isFromPharmacy",true);
            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(activity, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
            activity.startActivity(intent, bndlanimation);
        }
        else if(ShowPharmacyList && itemclick && !ChangeAddress)
        {
            // The sheet's "place order": the order goes straight to this pharmacy.
            CreateVendorOrder(entity);
            new PlaceOrderActivity().placeOrder(activity, activityJson, vendorJson, filePath, null, null, false);
        }
        else if(ShowPharmacyList && buyProduct && !ChangeAddress)
        {
            // Same JSON refresh as the prescription branch, then PrescriptionMedicine opens with
            // the order context and IsPrescriptive as it currently stands.
            CreateVendorOrder(entity);
            Intent intent = new Intent(activity, PrescriptionMedicine.class);
            intent.putExtra(activity.getString(R.string.activityJson), activityJson);
            intent.putExtra("vendorJson", vendorJson);
            intent.putExtra("FilePath", filePath);
            intent.putExtra("IsFromUploadPresActivtiy", isFromUploadPresActivity);
            intent.putExtra("isCartDetails", isCartDetail);
            intent.putExtra("isPrescriptive", IsPrescriptive);
            intent.putExtra("medicineQuantity", medicineQuantity);
            intent.putExtra("ShowPharmacyList", ShowPharmacyList);
            intent.putExtra("OrderId", orderId);
            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(activity, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
            activity.startActivity(intent, bndlanimation);
        }
        else {
            // This branch is reached only when ShowPharmacyList is false or ChangeAddress is true.
            // That is the same condition under which CreateOrderActivity calls navigateScreen, so
            // a successful build always moves on from here.
            CreateVendorOrder(entity);

        }

    }

    /**
     * Splits a millisecond span into whole days, hours, minutes and seconds by repeated division
     * and remainder. It prints all four to standard output and returns only days and hours. For
     * 90,061,000 ms it prints 1 day, 1 hour, 1 minute and 1 second and returns "1 days 1 hours
     * ago", and any span under one hour returns "0 days 0 hours ago".
     */
    public String printDifference(long millisecondsDifference) {
        long different = millisecondsDifference;

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        System.out.printf("%d days, %d hours, %d minutes, %d seconds%n",
                elapsedDays,
                elapsedHours, elapsedMinutes, elapsedSeconds);
        return elapsedDays + " days " + elapsedHours + " hours ago";
    }




    /**
     * Builds the closed-store line from the last activity time alone. It returns "*" plus the
     * lastactive text and the today text when that time falls today, and the yesterday text when
     * adding one day lands in today. Otherwise it appends printDifference of the elapsed time. A
     * blank or unparsable last activity returns null, which getView treats as no status line.
     */
    private String getPharmacyStatusInfo(String[] storeTimings, String lastActiveTime) {
        String lastactive = null;

        try {
            String timeString = storeTimings[0];
            long endsat = parseAndGetTimeInMillis(storeTimings[1]);
            long startsat = parseAndGetTimeInMillis(timeString);

            Calendar now = Calendar.getInstance();
            long currentTime = now.getTimeInMillis();
            try {
                if (!StringUtils.isBlank(lastActiveTime)) {
                    long parsed_previous_time = mainActivity.parseUTCDateTomillisec(lastActiveTime);
                    if (DateUtils.isToday(parsed_previous_time))
                        return "*" + activity.getResources().getString(R.string.lastactive) + " " + activity.getResources().getString(R.string.today);
                    // Adding DAY_IN_MILLIS moves any time from yesterday into today, so this test
                    // catches yesterday without calendar arithmetic.
                    if (DateUtils.isToday(parsed_previous_time + DateUtils.DAY_IN_MILLIS))
                        return "*" + activity.getResources().getString(R.string.lastactive) + " " + activity.getResources().getString(R.string.yesterdaty);

                    String diff = printDifference(currentTime - parsed_previous_time);
                    lastactive = "*" + activity.getResources().getString(R.string.lastactive) + " " + diff;
                    return lastactive;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {

        }
        return lastactive;
    }

    /**
     * Reports open only when now is strictly between today's start and end instants, so at exactly
     * the opening or closing instant it reports closed. For "9:00 AM^9:00 PM" at 2 PM it returns
     * true. A one-element array throws and reports closed, while an unparsable time becomes
     * today's base value from parseAndGetTimeInMillis.
     */
    private boolean checkPharmacyStatus(String[] storeTimings) {
        boolean isactive = false;
        try {
            String timeString = storeTimings[0];
            long endsat = parseAndGetTimeInMillis(storeTimings[1]);
            Calendar now = Calendar.getInstance(TimeZone.getDefault());
            long currentTime = now.getTimeInMillis();
            long startsat = parseAndGetTimeInMillis(timeString);
            if (endsat > currentTime && currentTime > startsat) {
                isactive = true;
            }
        } catch (Exception e) {

        }
        return isactive;
    }







    /**
     * Parses a time of day such as "9:30 PM" using English AM/PM markers. Parsed alone (in UTC, so
     * it is the time since midnight), it is an instant on the epoch day, and Util.getToday() (local
     * midnight) is added to it. A blank or unparsable string contributes 0, leaving only
     * Util.getToday().
     */
    private long parseAndGetTimeInMillis(String timeOfDay) {
        // For example, "9:30 PM" parses to 77,400,000 ms, which is 21.5 hours, before today's base
        // value is added.
        long timeOfDayMillis = 0L;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm aa", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (!StringUtils.isBlank(timeOfDay))
                timeOfDayMillis = sdf.parse(timeOfDay).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeOfDayMillis + Util.getToday();
    }

    /**
     * Builds the vendor JSON for the bottom sheet and the details screen from the row's values. It
     * uses the same slots as the row click plus Option2Name for the pin code, and leaves out the
     * delivery radius, the last-activity time and the online flag.
     */
    private String getVendorJson(String pharmacyName, String pharmacyLatLong, String pharmacyNumber,
                                 String pharmacylocation, String pharmacyLogo, String pharmacyDiscount,
                                 String pharmacyRating, String pharmacyRatingPaticipants,
                                 String pharmacyOperatingTimings, String minOrder, String distance,
                                 String pharmacyGuid, String deliveryCharge, String serviceCharge,
                                 String lastActiveTime, String pharmacyPinCode) {

        ActivityEntity VendorEntity = new ActivityEntity();
        VendorEntity.VendorGuid = pharmacyGuid;
        VendorEntity.Option1Name = pharmacyLatLong;
        VendorEntity.VendorAddress = pharmacylocation + "," + pharmacyPinCode + "^" + pharmacyDiscount;
        VendorEntity.VendorName = pharmacyName;
        VendorEntity.VendorLogo = pharmacyLogo;
        VendorEntity.VendorPhoneNumber = pharmacyNumber;
        VendorEntity.Option1ColorCode = pharmacyRating;
        VendorEntity.Option2ColorCode = pharmacyRatingPaticipants;
        VendorEntity.Option3ColorCode = pharmacyOperatingTimings;
        VendorEntity.Option4ColorCode = minOrder;
        VendorEntity.Option5ColorCode = distance;
        VendorEntity.Option2Name = pharmacyPinCode;
        VendorEntity.Option3Name = deliveryCharge;
        VendorEntity.Option5Name = serviceCharge;

        return gson.toJson(VendorEntity);
    }

}

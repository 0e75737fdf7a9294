/*
 * Binds a list of orders to a ListView. Each row shows the order id, a status with a background
 * that depends on the status, the vendor, the total, the item count, the creation time and the
 * address. getView reuses recycled rows through ViewHolder, looks up the row's views again and
 * blanks them, then fills them from the OrderEntity at that position. Tapping a row opens
 * OrderDetailsConsumer with the id shown in the row's orderguid view, and marks the previous
 * screen as MyOrders, or as ReOrder when isRefillFromOrderOptionActivity was set. clear empties
 * the caller's list and redraws.
 */
package com.RalriMex.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.OrderDetailsConsumer;
import com.RalriMex.R;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MyOrdersAdapter extends BaseAdapter {
    StringBuilder medNamelist, medicineNameList;
    LayoutInflater inflater;

    /**
     * The constructor stores the caller's list object itself, so clear() and any other change here
     * affect the caller's list too.
     */
    ArrayList<OrderEntity> myorderList = new ArrayList<>();
    Activity activity;
    boolean isRefillFromOrderOptionActivity = false;
    boolean isLive = false;
    String ownerGuid = null;
    String ownerName = null;
    String userGuid = null;
    String ordStatus= null;
    String userName = null;
    String activityGuid = null;
    String orderNumber = null;
    Intent intent = null;
    ProgressDialog pdialogue = null;
    UserKeyDetails userKeyDetails = null;
    Gson gson = new Gson();
    /**
     * The order for the row being bound; every getView call overwrites it.
     */
    OrderEntity order;
    File filecheck;
    byte[] getByteArray = null;
    List<String> mediaFiles = new ArrayList<>();
    Fragment activityFragment = new Fragment();
    ListView list;
    //variable
     MedicineMainActivity mainActivity;

    /**
     * isRefillFromOrderOptionActivity fixes, for this adapter's lifetime, which previousScreen
     * value a row tap sends.
     */
    public MyOrdersAdapter(Activity activity, ArrayList<OrderEntity> myorderList, boolean isRefillFromOrderOptionActivity, String ownerGuid, String ownerName, ListView list) {
        this.myorderList = myorderList;
        this.activity = activity;
        this.isRefillFromOrderOptionActivity = isRefillFromOrderOptionActivity;
        this.ownerGuid = ownerGuid;
        this.ownerName = ownerName;

        //Collectors and Initializers
        medNamelist=new StringBuilder();  medicineNameList=new StringBuilder();
        mainActivity = new MedicineMainActivity();

        //Get user data and check for network connection
        isLive = mainActivity.isInternetConnected(activity);
        userKeyDetails = new UserKeyDetails();
        userGuid = userKeyDetails.getUserid();
        userName = userKeyDetails.getNickname();



        this.list = list;
        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

    }



    @Override
    public int getCount() {
        return myorderList.size();
    }

    @Override
    public OrderEntity getItem(int position) {
        return myorderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Because the list is shared with the caller, this empties the caller's list as well, then
     * redraws with no rows.
     */
    public void clear() {
        myorderList.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Passing parent with attachToRoot false applies the layout's own layout params, while the
        // ListView adds the row itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.myorders_list1, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            order = myorderList.get(position);

            // Every bind looks the views up again, whether the row is new or recycled, so the
            // holder always points at this row's views.
            holder.orderStatus1 = convertView.findViewById(R.id.status1_text);
            holder.eta = convertView.findViewById(R.id.eta);
            holder.orderNo = convertView.findViewById(R.id.orderId);
            holder.orderGuid = convertView.findViewById(R.id.orderguid);
            holder.vendorName = convertView.findViewById(R.id.order_pharmacyName);
            holder.tv_total_price = convertView.findViewById(R.id.total_price);

            holder.tv_fullAddress = convertView.findViewById(R.id.tv_fulladdress);
            holder.tv_address = convertView.findViewById(R.id.tv_address);
            holder.relative_orderstatus = convertView.findViewById(R.id.relative_orderstatus);
            holder.pharmacyDetail_layout = convertView.findViewById(R.id.pharmacyDetail_layout);
            holder.statusBg=convertView.findViewById(R.id.statusBg);
            holder.itemCount = convertView.findViewById(R.id.itemCount);

            // Every text is blanked first, so when a field of this order is blank, a recycled row
            // shows nothing instead of the previous order's value.
            holder.orderNo.setText("");
            holder.orderStatus1.setText("");
            holder.eta.setText("");
            holder.tv_total_price.setText("");
            holder.itemCount.setText("");
            holder.tv_address.setText("");
            holder.tv_fullAddress.setText("");
            holder.orderGuid.setText("");
            holder.vendorName.setText("");

            if (!StringUtils.isBlank(order.OrderId))

                holder.orderNo.setText(order.OrderId);
            if (!StringUtils.isBlank(order.OrderStatus)) {

                holder.orderStatus1.setText("" + order.OrderStatus);
                holder.statusBg.setVisibility(View.VISIBLE);
                // Delivered, Complete and Cancelled each get their own background, matched
                // ignoring case; any other status, for example "Pending", gets the default order
                // background.
                if ((order.OrderStatus).equalsIgnoreCase("Delivered")) {
                    holder.statusBg.setBackground(activity.getResources().getDrawable(R.drawable.rectangle_round_corner_deliverorder));

                } else if ((order.OrderStatus).equalsIgnoreCase("Complete")) {
                    holder.statusBg.setBackground(activity.getResources().getDrawable(R.drawable.rectangle_round_corner_completeorder));

                } else if ((order.OrderStatus).equalsIgnoreCase("Cancelled")) {
                    holder.statusBg.setBackground(activity.getResources().getDrawable(R.drawable.rectangle_round_corner_cancelorder));

                } else {
                    holder.statusBg.setBackground(activity.getResources().getDrawable(R.drawable.rectangle_round_corner_order));

                }
            } else { holder.statusBg.setVisibility(View.GONE);}

            // The orderguid view also receives the order id; the click handler reads it back to
            // decide which order to open.
            if (!StringUtils.isBlank(order.OrderId)) {

                holder.orderGuid.setText(order.OrderId);
            }
            if (!StringUtils.isBlank(order.VendorName)) { holder.vendorName.setText(order.VendorName); }
            if (!StringUtils.isBlank(order.OrderTotal)) {

                String priceText = order.OrderTotal;
                // A total is shown only when the order also has a status; otherwise the price
                // stays blank.
                if (order.OrderStatus != null) {

                    // A decimal comma becomes a dot, so "12,50" parses as 12.5. "1,234.50" becomes
                    // "1.234.50", which cannot be parsed, so no total is shown for it.
                    if (priceText.contains(",")) { priceText = priceText.replace(",", "."); }
                    // A total that rounds to 0, such as "0.40", or that fails to parse shows
                    // blank. For example, "12.50" rounds to 13, so the view shows the currency
                    // string followed by getCurrency("12.50").
                    if ((int) Math.round(parsePrice(priceText)) != 0) {
                        String price = mainActivity.getCurrency(priceText);
                        holder.tv_total_price.setText(activity.getResources().getString(R.string.currency) + price);
                    } else { holder.tv_total_price.setText("");}
                }
                else {
                    holder.tv_total_price.setText("");
                }            } else { holder.tv_total_price.setText("");}
            // Shows the item count, for example "3 (item(s))". A null OrderItems shows blank.
            holder.itemCount.setText(order.OrderItems == null ? "" : order.OrderItems.size() + " (item(s))");


            // The creation time goes into the eta view; a null time leaves it blank from the reset
            // above.
            if (order.CreatedOnUtc!= null) {

                String localTime = mainActivity.getLocalTimeToShow(order.CreatedOnUtc );

                holder. eta.setText(localTime);



            }
            // The address category is shown in brackets, for example "(Home)". INVISIBLE keeps its
            // space in the layout when there is no category.
            if (!StringUtils.isBlank(order.Address1)) {

                holder.tv_fullAddress.setText(order.Address1);
                if (StringUtils.isBlank(order.AddressCategory)) {
                    holder.tv_address.setText("");
                    holder.tv_address.setVisibility(View.INVISIBLE);
                } else { holder.tv_address.setText("(" + order.AddressCategory + ")");
                    holder.tv_address.setVisibility(View.VISIBLE);}
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A final copy lets the listener capture the holder. The listener is replaced on every
        // bind, so a recycled row opens the order it now shows.
        final ViewHolder holder1 = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes from the row's orderguid text, set during binding, not from
                // myorderList, so it is empty when that order had no OrderId.
                activityGuid = holder1.orderGuidTextView.getText().toString();
                intent = new Intent(activity, OrderDetailsConsumer.class);
                intent.putExtra("OrderGuid", activityGuid);
                intent.putExtra(activity.getString(R.string.previousScreen), "MyOrders");
                if (isRefillFromOrderOptionActivity) {
                    // Uses the same key, so it overwrites the MyOrders value put just above.
                    intent.putExtra(activity.getString(R.string.previousScreen), "ReOrder");
                }
                ActivityOptions options = ActivityOptions.makeCustomAnimation(activity, R.anim.next_swipe2, R.anim.next_swipe1);
                Bundle bndlanimation = options.toBundle();
                activity.startActivity(intent, bndlanimation);
            }
        });

        return convertView;
    }



    /**
     * Returns 0 for text that Double.parseDouble rejects, and the caller then shows no total.
     */
    private double parsePrice(String price) {
        try {
            return Double.parseDouble(price);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void DeleteThisActivity(String guid) {
        mainActivity.deleteActivityFromLocalStorage(activity, guid, null);
    }



    /**
     * Holds a row's views. Its constructor sets only orderNoTextview, orderGuidTextView and
     * vendorName; getView looks up the rest on every bind.
     */
    class ViewHolder {
        RobotoTextView txt_statusreport1, orderNo,  orderStatus1, eta;
        RobotoTextView   itemCount, vendorName;

        RobotoTextView tv_total_price,tv_address,tv_fullAddress;
        RelativeLayout relative_orderstatus,pharmacyDetail_layout,statusBg;
        RobotoTextView orderNoTextview, orderGuidTextView;
        TextView orderGuid;
        public ViewHolder(View itemView) {
            orderNoTextview =  itemView.findViewById(R.id.txt_orderno);
           orderGuidTextView = itemView.findViewById(R.id.orderguid);
           vendorName =  itemView.findViewById(R.id.order_pharmacyName);




        }
    }




}

/*
 * Shows a paged list of products as RecyclerView rows and lets the user add each product to a
 * locally stored cart or change its quantity from inside the row. Each bind reads the product from
 * productList and asks the MedicineMainActivity helper for that product's current cart entry,
 * which decides whether the row shows the buy button or the quantity controls. Clicks on those
 * controls write the cart through savetoCart or the database helper and then ask the host screen
 * to refresh its cart count. The host screen is cast to one of three activity types chosen by the
 * two constructor flags, so the Context passed in must match them. A blank loading footer can be
 * appended to the same list while the next page loads.
 */
package com.RalriMex.adapter;

import Utils.BookMEDSDBHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.CategoryListActivity;
import com.RalriMex.HelathIssuesListActivity;
import com.RalriMex.ManufacturerProductsActivity;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.ProductDetailsActivity;
import com.RalriMex.R;
import com.RalriMex.model.OrderItemEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class MyCategoryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Overwritten with the current row's product on every bind, so click handlers must not rely on
     * it later.
     */
    OrderItemEntity productEntity = new OrderItemEntity();
    /**
     * Rows and the optional loading footer share this list.
     */
    List<OrderItemEntity> productList = new ArrayList<>();
    Context context;
    BookMEDSDBHelper db;
    /**
     * Held as a field so the dialog's own button listeners can dismiss it after show().
     */
    AlertDialog alert11 = null;
    /**
     * Order key used for every cart lookup, save and delete.
     */
    String orderGuid;
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    /**
     * True only while a footer placeholder is the last element of productList.
     */
    private boolean isLoadingAdded = false;
    MedicineMainActivity mainActivity;

    /**
     * With isFromHealthIssue, picks which activity type the Context is cast to for cart-count
     * refreshes; category list wins if both are set, and ManufacturerProductsActivity is used when
     * neither is.
     */
    boolean isFromCategoryList;
    boolean isFromHealthIssue;

    public MyCategoryRecyclerViewAdapter(Context context, List<OrderItemEntity> items, String orderid, boolean isFromCategoryList, boolean isFromHealthIssue) {
        this.mInflater = LayoutInflater.from(context);
        // Keeps the caller's list object itself, so add, remove and clear also change that list.
        this.productList = items;
        this.context = context;
        this.isFromCategoryList = isFromCategoryList;
        orderGuid = orderid;
        this.isFromHealthIssue = isFromHealthIssue;
        mainActivity = new MedicineMainActivity();
        db = new BookMEDSDBHelper(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType only returns ITEM or LOADING, so the null fallback is not reached
        // through it.
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, mInflater);
                break;
            case LOADING:
                View v2 = mInflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(v2);
                break;
        }
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        productEntity = productList.get(position);

        switch (getItemViewType(position)) {
            case ITEM:
                final ViewHolder viewHolder = (ViewHolder) holder;

                // Only the first image is loaded; Glide shows the pill drawable if that load
                // fails.
                if (productEntity.Images != null && productEntity.Images.size() > 0) {
                    Glide.with(context)
                            .load(productEntity.Images.get(0).src
                            ).error(R.drawable.ic_pills).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.productImage);
                } else {
                    // Clearing first cancels a pending load from the row's previous product so it
                    // cannot overwrite the placeholder.
                    Glide.with(context).clear(viewHolder.productImage);
                    viewHolder.productImage.setImageResource(R.drawable.ic_pills);
                }


                viewHolder.prodiuctName.setText(productEntity.Name);

                if (!StringUtils.isBlank(productEntity.ManufacturerName)) {
                    viewHolder.prodiuctType.setText(productEntity.ManufacturerName);
                } else {
                    viewHolder.prodiuctType.setText("");
                }

                if (!StringUtils.isBlank(productEntity.PriceValue)) {

                    // PriceValue must parse as a double, e.g. "12.5" becomes BigDecimal 12.5, is
                    // formatted by getCurrencyfromBigDec and prefixed with the currency string; a
                    // non-numeric value throws here, outside any try.
                    viewHolder.price1.setText(context.getResources().getString(R.string.currency)+mainActivity.getCurrencyfromBigDec(BigDecimal.valueOf(Double.parseDouble(productEntity.PriceValue))));
                } else {
                    viewHolder.price1.setText(context.getResources().getString(R.string.currency)+"0");
                }

                if(!StringUtils.isBlank(productEntity.RatingSum))
                {
                    // RatingSum is parsed as a float, so it must hold a numeric string.
                    viewHolder.rating_bar.setRating(Float.parseFloat(productEntity.RatingSum));
                } else {
                    viewHolder.rating_bar.setRating(0);
                }

                if(!StringUtils.isBlank(productEntity.TotalReviews))
                {
                    // A TotalReviews of "37" is shown as "(37)".
                    viewHolder.rating_count.setText("("+productEntity.TotalReviews+")");
                } else {
                    viewHolder.rating_count.setText("");
                }

                if (!StringUtils.isBlank(productEntity.PriceWithDiscount)) {
                    viewHolder.old_price_layout.setVisibility(View.VISIBLE);
                    viewHolder.old_price_value.setText("" + productEntity.PriceWithDiscount);
                } else
                    viewHolder.old_price_layout.setVisibility(View.GONE);


                // The id is kept in a TextView so the click listener reads this row's id at click
                // time instead of the shared productEntity field.
                viewHolder.productId.setText("" + productEntity.Id);

                // The buy button or the quantity controls follow this product's cart entry, so a
                // reused row does not keep another product's controls and count.
                OrderItemEntity cartData = mainActivity.getExistingMedicineStatus(context, orderGuid, productEntity.Name);
                if (cartData != null && cartData.ActivityGuid != null && !StringUtils.isBlank(cartData.Quantity)) {
                    viewHolder.buy_layout.setVisibility(View.GONE);
                    viewHolder.quantityLayout.setVisibility(View.VISIBLE);
                    viewHolder.txt_tabs.setText(cartData.Quantity);
                } else {
                    viewHolder.buy_layout.setVisibility(View.VISIBLE);
                    viewHolder.quantityLayout.setVisibility(View.GONE);
                    viewHolder.txt_tabs.setText("1");
                }


                viewHolder.rel_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            Intent details = new Intent(context, ProductDetailsActivity.class);
                            // ProductDetailsActivity receives the id as a string under the
                            // "productId" extra.
                            details.putExtra("productId", viewHolder.productId.getText().toString());

                            context.startActivity(details);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });



                break;

            case LOADING:
//                Do nothing
                break;
        }


    }

    /**
     * Inflates the product row layout; ViewHolder looks up its child views and wires the buttons
     * once per holder.
     */
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.category_list_row, parent, false);
        return new ViewHolder(v1);
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return productList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row can be the loading footer, and only while isLoadingAdded is set. The
        // footer is a blank OrderItemEntity that sits in productList, so getItemCount counts it.
        return (position == productList.size() - 1 ? (isLoadingAdded ? LOADING : ITEM) : ITEM);
    }

    /*
       Helpers -
       _________________________________________________________________________________________________
    */

    public void add(OrderItemEntity orderItemEntity) {
        // The new item is always appended, so its position is the last index.
        productList.add(orderItemEntity);
        notifyItemInserted(productList.size() - 1);
    }

    /**
     * Sends one insert notification per element instead of a single range notification.
     */
    public void addAll(List<OrderItemEntity> products) {
        for (OrderItemEntity result : products) {
            add(result);
        }
    }

    /**
     * indexOf uses equals, so only the first matching element is removed; an item not in the list
     * is ignored.
     */
    public void remove(OrderItemEntity item) {
        int position = productList.indexOf(item);
        if (position > -1) {
            productList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Reset before removing so getItemViewType does not report a footer for a list that no
        // longer has one.
        isLoadingAdded = false;
        // Removes index 0 until empty, sending one removal notification per element.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    /**
     * The flag is set before adding so the blank entity, now last, binds as LOADING.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new OrderItemEntity());
    }

    /**
     * Removes the last element whatever it is, so call it only after addLoadingFooter; on an empty
     * list, getItem(-1) throws.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = productList.size() - 1;
        OrderItemEntity item = getItem(position);

        if (item != null) {
            productList.remove(position);
            notifyItemRemoved(position);
        }
    }


    public OrderItemEntity getItem(int position) {
        return productList.get(position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        public RobotoTextView prodiuctName;
        public RobotoTextView prodiuctType;
        public RobotoTextView price1;
        public RobotoTextView price2;
        public RobotoTextView old_price_value;
        public RobotoTextView rating_count;
        TextView productId;
        EditText txt_tabs;
        RatingBar rating_bar;
        RelativeLayout buy_layout;
        RelativeLayout quantityLayout;
        RelativeLayout old_price_layout;
        RelativeLayout rel_layout;
        /**
         * Click listeners are attached once here and find their product through getAdapterPosition
         * at click time, so they stay correct when the holder is reused.
         */
        ImageButton plusButton, minusButton;


        public ViewHolder(View itemView) {
            super(itemView);

            productImage = itemView.findViewById(R.id.product_image);
            prodiuctName = itemView.findViewById(R.id.product_name);
            rating_count = itemView.findViewById(R.id.rating_count);
            prodiuctType = itemView.findViewById(R.id.product_desc);
            price1 = itemView.findViewById(R.id.price1);
            price2 = itemView.findViewById(R.id.price2);
            productId = itemView.findViewById(R.id.productId);
            old_price_value = itemView.findViewById(R.id.old_price_value);
            txt_tabs = itemView.findViewById(R.id.txt_tabs);
            rating_bar = itemView.findViewById(R.id.rating_bar);
            buy_layout = itemView.findViewById(R.id.cart_layout);
            quantityLayout = itemView.findViewById(R.id.quantityLayout);

            old_price_layout = itemView.findViewById(R.id.old_price_layout);
            rel_layout = itemView.findViewById(R.id.rel_layout);

            plusButton = itemView.findViewById(R.id.imgbtn_plus);
            minusButton = itemView.findViewById(R.id.imgbtn_minus);

            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String currenttabcount = txt_tabs.getText().toString();

                        // The cap keeps the count at most 999: a count of 998 becomes 999, and at
                        // 999 only the toast is shown.
                        if (mainActivity.getLongValue(currenttabcount) < 999) {
                            // Text that is not an integer throws here and is caught below, so the
                            // count stays unchanged.
                            int changedCount = Integer.parseInt(currenttabcount) + 1;
                            txt_tabs.setText(String.valueOf(changedCount));
                            modifyProductCount(txt_tabs.getText().toString(),getAdapterPosition());

                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.maxStripsCount), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int currentTabCountvalue = Integer.parseInt(txt_tabs.getText().toString());
                        // Counts above 1 are decremented and saved; at exactly 1 the user confirms
                        // removal instead; values below 1 do nothing.
                        if (currentTabCountvalue > 1) {
                            int changedCount = currentTabCountvalue - 1;
                            txt_tabs.setText(String.valueOf(changedCount));
                            modifyProductCount(txt_tabs.getText().toString(),getAdapterPosition());
                        } else if (currentTabCountvalue == 1) {
                            OrderItemEntity itemDelete = productList.get(getAdapterPosition());
                            showCartDeletePopUp(buy_layout, quantityLayout, context, itemDelete.Id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Tapping the buy button adds the product at this row's current position.
            buy_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    onItemClick(view,getAdapterPosition(),buy_layout,quantityLayout);
                }
            });

        }

    }

    /**
     * Logs two analytics events, swaps the buy button for the quantity controls, saves a new cart
     * entry with quantity 1 and refreshes the host screen's cart count; any failure, including a
     * Context of the wrong activity type, is caught and printed.
     */
    public void onItemClick(View view, int position,RelativeLayout buy_layout,
                            RelativeLayout quantityLayout) {
        try {

            mainActivity.appsFlyerEvents(context,"category_add_to_cart" );
            buy_layout.setVisibility(View.GONE);
            quantityLayout.setVisibility(View.VISIBLE);
            mainActivity.appsFlyerEvents(context,"category_"+productList.get(position).CategoryName );
            saveDataLocally(productList.get(position));

            // update cart count
            if (isFromCategoryList)
                ((CategoryListActivity) context).setcartCount();
            else if (isFromHealthIssue)
                ((HelathIssuesListActivity) context).setcartCount();
            else ((ManufacturerProductsActivity) context).setcartCount();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * saving data locally
     */

    private void saveDataLocally(OrderItemEntity orderItem )
    {
        try {
            Gson gson=new Gson();

            String parentCategory = "0";
            try {
                // ParentCategory becomes "1" only when ColorCode equals either listed value,
                // ignoring case; in every other case it stays "0".
                if (orderItem.ColorCode != null)
                    if (orderItem.ColorCode.equalsIgnoreCase("#ff0000") || orderItem.ColorCode.equalsIgnoreCase("#b20000"))
                        parentCategory = "1";
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is dereferenced without a null check; if it is null, the outer catch ends
            // the save without storing anything.
            OrderItemEntity currentEntity = mainActivity.getExistingMedicineStatus(context, orderGuid, orderItem.Name);

            if (currentEntity.IsRepeatActivity) {
                currentEntity.Quantity = String.valueOf(Integer.valueOf("1"));
            }

            String uniqueId = currentEntity.ActivityGuid != null ? currentEntity.ActivityGuid : UUID.randomUUID().toString();
            OrderItemEntity orderItemEntity = new OrderItemEntity();
            orderItemEntity.OrderItemId = uniqueId;

            orderItemEntity.Id = orderItem.Id;

            if (orderGuid != null)
                orderItemEntity.ParentActivityGuid = orderGuid;

            // The price goes through getActualPrice before being stored; quantity is fixed at 1,
            // so Price equals that value, e.g. 45.0 gives Price "45.0" and PriceValue "45.0".
            double itemPrice = mainActivity.getActualPrice(context, orderItem.PriceValue);

            if (!StringUtils.isBlank("1") && !StringUtils.isBlank(orderItem.PriceValue)) {
                orderItemEntity.Price = String.valueOf(Double.valueOf("1") * itemPrice);
            }
            orderItemEntity.PriceValue = String.valueOf(itemPrice);
            orderItemEntity.ParentCategory = parentCategory;
            orderItemEntity.Quantity = "1";
            orderItemEntity.Discount = orderItem.Discount;
            orderItemEntity.IsBackendPersistance = true;
            orderItemEntity.Name = orderItem.Name;
            orderItemEntity.Description = orderItem.ShortDescription;
            orderItemEntity.ColorCode = orderItem.ColorCode;
            orderItemEntity.CategoryName = orderItem.CategoryName;
            orderItemEntity.ManufacturerName = orderItem.ManufacturerName;
            // The manufacturer and category lists are stored as JSON text in the id fields.
            orderItemEntity.ManufacturerId = gson.toJson(orderItem.ManufacturerList);
            orderItemEntity.CategoryId =gson.toJson(orderItem.CategoryList);
            mainActivity.savetoCart(context, orderItemEntity);


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Unlike saveDataLocally, this changes the displayed list entry itself and passes that same
     * object to savetoCart, with Quantity set to the new count.
     */
    private void modifyProductCount(String tabCount,int position) {

        OrderItemEntity orderItem = productList.get(position);
        orderItem.Quantity = tabCount;
        orderItem.IsBackendPersistance = true;

        mainActivity.savetoCart(context, orderItem);

        // The cast must match the host activity; a mismatch throws and is caught by the calling
        // button listener.
        if(isFromCategoryList)
            ((CategoryListActivity) context).setcartCount();
        else  if(isFromHealthIssue)
            ((HelathIssuesListActivity) context).setcartCount();
        else
            ((ManufacturerProductsActivity) context).setcartCount();

    }

    /**
     * The row's two layouts are passed in so the confirm button can switch this row back to the
     * buy button.
     */
    private void showCartDeletePopUp(RelativeLayout buy_layout, RelativeLayout quantityLayout, Context context, String productId) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setMessage(context.getResources().getString(R.string.removefromCart));

        //when user select yes , delete item
        builder1.setPositiveButton(
                context.getResources().getString(R.string.remove),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        deleteItem(productId);
                        buy_layout.setVisibility(View.VISIBLE);
                        quantityLayout.setVisibility(View.GONE);

                        // Rebinding every row makes each one read its cart state again after the
                        // deletion.
                        notifyDataSetChanged();
                        alert11.dismiss();

                    }
                });

        //when user select cancel , dismiss dialog

        builder1.setNegativeButton(
                context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alert11.dismiss();
                    }
                });

        alert11 = builder1.create();

        alert11.show();


        // Buttons are coloured after show() because AlertDialog creates its buttons only when it
        // is shown; before that getButton returns null.
        alert11.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.AppThemeColor));
        alert11.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.AppThemeColor));

    }

    // delete item by id
    public void deleteItem(String productId) {

        // Removes the cart rows for this product id under the current order, then refreshes the
        // host screen's count using the same three-way cast as the other cart actions.
        db.deleteorderItemsFromLocaclStorage(context, productId,orderGuid);
        if(isFromCategoryList)
            ((CategoryListActivity) context).setcartCount();
        else  if(isFromHealthIssue)
            ((HelathIssuesListActivity) context).setcartCount();
        else
            ((ManufacturerProductsActivity) context).setcartCount();
    }

    /**
     * Holder for the progress footer; onBindViewHolder binds nothing to it.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Shows a paged product list in a RecyclerView, binding each row's image, manufacturer, price,
 * rating, review count and discount text, and choosing between a buy button and a quantity stepper
 * by looking up the cart through the helper activity by order GUID and product name. A loading
 * footer is modelled as an empty placeholder entity at the end of the list while a flag is set, so
 * the last position reports the LOADING view type. Buying saves a new cart entry with quantity 1,
 * the plus and minus buttons rewrite the quantity, and minus at 1 asks before deleting. After each
 * cart write the Context is cast to one of two activities, picked by isFromTopSelling, to refresh
 * its cart count, so the adapter must be built with one of those activities as its context.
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
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.DiscoverMoreProductsActivity;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.ProductDetailsActivity;
import com.RalriMex.R;
import com.RalriMex.TopSellingProductsActivity;
import com.RalriMex.model.OrderItemEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class TopSellingViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor stores the caller's list reference here, so add, remove and clear change
     * that same list.
     */
    List<OrderItemEntity> productList = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Overwritten on every bind, so it holds whichever row was bound last, not any particular row.
     */
    OrderItemEntity productEntity = new OrderItemEntity();
    Context context;
    /**
     * Helper used for currency formatting, cart lookups, cart saves and event logging; it is
     * created with new rather than taken from the context.
     */
    MedicineMainActivity mainActivity;
    BookMEDSDBHelper db;
    /**
     * View types returned by getItemViewType: ITEM for product rows, LOADING for the footer
     * placeholder.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    /**
     * Chooses which activity class the context is cast to when the cart count must be refreshed.
     */
    boolean isFromTopSelling;
    /**
     * Key for cart lookups and deletes, and copied as ParentActivityGuid onto saved entries when
     * not null.
     */
    String orderGuid;
    /**
     * Holds the dialog most recently created by showCartDeletePopUp, which both of its buttons
     * dismiss.
     */
    AlertDialog alert11 = null;
    /**
     * True while the placeholder entity occupies the last position of productList.
     */
    private boolean isLoadingAdded = false;

    public TopSellingViewAdapter(Context context, List<OrderItemEntity> productList, String orderGuid, boolean isFromTopSelling) {
        mInflater = LayoutInflater.from(context);
        this.productList = productList;
        this.context = context;
        this.isFromTopSelling = isFromTopSelling;
        this.orderGuid = orderGuid;
        mainActivity = new MedicineMainActivity();
        db = new BookMEDSDBHelper(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footer rows get a bare ProgressBar with no inflated layout and no bound data.
        if (viewType == LOADING) {
            return new LoadingVH(new ProgressBar(parent.getContext()));
        }
        return getViewHolder(parent, mInflater);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Footer holders have no row views, so binding stops here.
        if (viewHolder instanceof LoadingVH) {
            return;
        }
        productEntity = productList.get(position);

        final ViewHolder holder = (ViewHolder) viewHolder;
        // A remote image is loaded only when the first image has a non-blank src; otherwise the
        // pill drawable is shown, and the same drawable replaces a load that fails.
        if (productEntity.Images != null && productEntity.Images.size() > 0 && !StringUtils.isBlank(productEntity.Images.get(0).src)) {
            Glide.with(context).load(productEntity.Images.get(0).src)
                    .error(R.drawable.ic_pills).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.productImage);
        } else {
            Glide.with(context).load(R.drawable.ic_pills).into(holder.productImage);
        }
        holder.prodiuctName.setText(productEntity.Name);

        if (!StringUtils.isBlank(productEntity.ManufacturerName)) {
            holder.prodiuctType.setText(productEntity.ManufacturerName);
        } else {
            holder.prodiuctType.setText("");
        }

        if (!StringUtils.isBlank(productEntity.PriceValue)) {
            // PriceValue must be numeric text: for example "12.5" becomes a BigDecimal, is
            // formatted by getCurrencyfromBigDec and is prefixed with the currency string.
            holder.price1.setText(context.getResources().getString(R.string.currency) + mainActivity.getCurrencyfromBigDec(BigDecimal.valueOf(Double.parseDouble(productEntity.PriceValue))));
        } else {
            holder.price1.setText(context.getResources().getString(R.string.currency) + "0");
        }
        if (!StringUtils.isBlank(productEntity.RatingSum)) {
            // RatingSum must parse as a float; a blank value resets the bar to 0 so a recycled row
            // shows no stale rating.
            holder.rating_bar.setRating(Float.parseFloat(productEntity.RatingSum));
        } else {
            holder.rating_bar.setRating(0);
        }
        if (!StringUtils.isBlank(productEntity.TotalReviews)) {
            holder.rating_count.setText("(" + productEntity.TotalReviews + ")");
        } else {
            holder.rating_count.setText("");
        }

        // The discount price is shown as raw text in the old-price slot, and the slot is hidden
        // when blank.
        if (!StringUtils.isBlank(productEntity.PriceWithDiscount)) {

            holder.old_price_layout.setVisibility(View.VISIBLE);
            holder.old_price_value.setText("" + productEntity.PriceWithDiscount);
        } else {
            holder.old_price_layout.setVisibility(View.GONE);

        }

        // The product id is kept in a view so the row click below reads the id of the row
        // currently bound, even after the holder is recycled.
        holder.productId.setText("" + productEntity.Id);

        // Cart state is looked up by product name on every bind; the stepper is shown only for an
        // entry with an ActivityGuid and a non-blank quantity, and otherwise the count is reset to
        // "1" so a recycled row does not keep another product's count.
        OrderItemEntity cartData = mainActivity.getExistingMedicineStatus(context, orderGuid, productEntity.Name);
        if (cartData != null && cartData.ActivityGuid != null && !StringUtils.isBlank(cartData.Quantity)) {
            holder.buy_layout.setVisibility(View.GONE);
            holder.quantityLayout.setVisibility(View.VISIBLE);
            holder.txt_tabs.setText(cartData.Quantity);
        } else {
            holder.buy_layout.setVisibility(View.VISIBLE);
            holder.quantityLayout.setVisibility(View.GONE);
            holder.txt_tabs.setText("1");
        }

        holder.rel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent prodInfo = new Intent(context, ProductDetailsActivity.class);
                    prodInfo.putExtra("productId", holder.productId.getText().toString());
                    context.startActivity(prodInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.category_list_row, parent, false);
        return new ViewHolder(v1);
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    public int getItemViewType(int position) {
        // Only the last position can be a footer, and only while the flag is set: with 21 entries
        // and a footer, position 20 is LOADING and 0 to 19 are ITEM.
        return (position == productList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(OrderItemEntity item) {

        productList.add(item);

        notifyItemInserted(productList.size() - 1);

    }

    /**
     * Each item goes through add, so one insertion is notified per item rather than one range.
     */
    public void addAll(List<OrderItemEntity> items) {

        for (OrderItemEntity item : items) {

            add(item);

        }

    }

    public void remove(OrderItemEntity item) {

        // indexOf relies on OrderItemEntity.equals; an item not in the list gives -1 and nothing
        // changes.
        int position = productList.indexOf(item);

        if (position > -1) {

            productList.remove(position);

            notifyItemRemoved(position);

        }

    }

    public void clear() {

        productList.clear();

        notifyDataSetChanged();

    }

    public boolean isEmpty() {

        return getItemCount() == 0;

    }

    public void addLoadingFooter() {

        // The flag is set before the placeholder is added so that, when the insertion is notified,
        // the new last position already reports LOADING.
        isLoadingAdded = true;

        add(new OrderItemEntity());

    }

    /**
     * Takes the last element to be the placeholder; on an empty list the index is -1 and getItem
     * throws.
     */
    public void removeLoadingFooter() {

        isLoadingAdded = false;

        int position = productList.size() - 1;

        OrderItemEntity enitity = getItem(position);

        if (enitity != null) {

            productList.remove(position);

            notifyItemRemoved(position);

        }

    }

    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {

            super(itemView);

        }

    }


    /**
     * Holds the row views and sets its click listeners once, in the constructor; each listener
     * reads getAdapterPosition at click time, so it follows the row the holder is currently
     * showing.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        public RobotoTextView prodiuctName;
        public RobotoTextView prodiuctType;
        public RobotoTextView rating_count;
        public RobotoTextView old_price_value;
        public RobotoTextView price1;
        public RobotoTextView price2;
        EditText txt_tabs;
        RelativeLayout buy_layout, quantityLayout, old_price_layout, rel_layout;
        RatingBar rating_bar;
        TextView productId;
        ImageButton plusButton, minusButton;

        public ViewHolder(View itemlayoutView) {
            super(itemlayoutView);
            // itemView is the same view passed to super, so this lookup matches the others.
            productImage = itemView.findViewById(R.id.product_image);
            prodiuctName = itemlayoutView.findViewById(R.id.product_name);
            prodiuctType = itemlayoutView.findViewById(R.id.product_desc);
            rating_count = itemlayoutView.findViewById(R.id.rating_count);
            old_price_value = itemlayoutView.findViewById(R.id.old_price_value);
            price1 = itemlayoutView.findViewById(R.id.price1);
            price2 = itemlayoutView.findViewById(R.id.price2);
            buy_layout = itemlayoutView.findViewById(R.id.cart_layout);
            quantityLayout = itemlayoutView.findViewById(R.id.quantityLayout);
            old_price_layout = itemlayoutView.findViewById(R.id.old_price_layout);
            rel_layout = itemlayoutView.findViewById(R.id.rel_layout);
            txt_tabs = itemlayoutView.findViewById(R.id.txt_tabs);
            rating_bar = itemlayoutView.findViewById(R.id.rating_bar);
            productId = itemlayoutView.findViewById(R.id.productId);
            //strips count layout
            plusButton = itemlayoutView.findViewById(R.id.imgbtn_plus);
            minusButton = itemlayoutView.findViewById(R.id.imgbtn_minus);

            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int quantity = 0;

                        String tabsCount = txt_tabs.getText().toString();
                        long currentCount = mainActivity.getLongValue(tabsCount);

                        // The count is capped at 999: "998" becomes 999 and is saved, while "999"
                        // only shows the max-strips toast; text that is not an integer throws, and
                        // the catch prints it.
                        if (currentCount < 999) {
                            quantity = Integer.parseInt(tabsCount);
                            quantity = quantity + 1;
                            txt_tabs.setText(String.valueOf(quantity));
                            modifyProductCount(txt_tabs.getText().toString(), getAdapterPosition());

                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.maxStripsCount),
                                    Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // Above 1 the count is decremented and saved; at exactly 1 the user is asked to remove
            // the item instead of reaching 0; below 1 nothing happens.
            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int quantity = 0;
                        String tabsCount = txt_tabs.getText().toString();
                        quantity = Integer.parseInt(tabsCount);
                        if (quantity > 1) {
                            quantity = quantity - 1;
                            txt_tabs.setText(String.valueOf(quantity));
                            modifyProductCount(txt_tabs.getText().toString(), getAdapterPosition());

                        } else if (quantity == 1) {
                            OrderItemEntity selectedProduct = getItem(getAdapterPosition());
                            showCartDeletePopUp(buy_layout, quantityLayout, context, selectedProduct.Id);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            buy_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View buy) {
                    int position = getAdapterPosition();
                    // A holder without an adapter position, such as one being removed or during a
                    // layout change, ignores the click.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onItemClick(buy, position, buy_layout, quantityLayout);
                }
            });


        }

    }

    /**
     * Changes the listed entity in place, setting its quantity text and IsBackendPersistance, and
     * saves that same object to the cart before refreshing the host's cart count.
     */
    private void modifyProductCount(String strips_count, int position) {
        OrderItemEntity entity = getItem(position);
        entity.Quantity = strips_count;
        entity.IsBackendPersistance = true;
        mainActivity.savetoCart(context, entity);
        if (isFromTopSelling) {
            ((TopSellingProductsActivity) context).setcartCount();
        } else {
            ((DiscoverMoreProductsActivity) context).setcartCount();
        }
    }

    /**
     * List.get throws IndexOutOfBoundsException for any position outside the list, including
     * RecyclerView.NO_POSITION (-1).
     */
    public OrderItemEntity getItem(int adapterPosition) {
        return productList.get(adapterPosition);
    }

    /**
     * Shows the stepper before saving, so it displays whatever count was set at bind time,
     * normally "1"; the second event name is built from the category, for example "category_"
     * followed by CategoryName.
     */
    public void onItemClick(View itemView, int position, RelativeLayout buy_layout, RelativeLayout quantityLayout) {

        mainActivity.appsFlyerEvents(context, "category_add_to_cart");
        buy_layout.setVisibility(View.GONE);
        quantityLayout.setVisibility(View.VISIBLE);
        mainActivity.appsFlyerEvents(context, "category_" + productList.get(position).CategoryName);
        saveDataLocally(productList.get(position));
        if (isFromTopSelling) {
            ((TopSellingProductsActivity) context).setcartCount();
        } else {
            ((DiscoverMoreProductsActivity) context).setcartCount();
        }
    }

    /**
     * Builds a fresh cart entity with quantity 1 from the listed product, copying only chosen
     * fields; any exception is printed and no entry is saved.
     */
    private void saveDataLocally(OrderItemEntity orderItemEntity) {
        OrderItemEntity orderItemEntity4DB = new OrderItemEntity();
        try {
            String isOutage = "0";
            Gson gson = new Gson();
            try {
                // ParentCategory carries the outage flag: "1" when ColorCode matches either listed
                // code ignoring case, otherwise "0".
                if (orderItemEntity.ColorCode != null && (orderItemEntity.ColorCode.equalsIgnoreCase("#ff0000") || orderItemEntity.ColorCode.equalsIgnoreCase("#b20000"))) {
                    isOutage = "1";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // getExistingMedicineStatus must return an object here; if it returns null, the
            // dereference throws, the outer catch prints it and nothing is saved.
            OrderItemEntity orderData = mainActivity.getExistingMedicineStatus(context, orderGuid, orderItemEntity.Name);
            if (orderData.IsRepeatActivity) {
                int qtyinteger = Integer.valueOf("1");
                orderData.Quantity = String.valueOf(qtyinteger);
            }
            // An existing cart entry's ActivityGuid is reused as OrderItemId, so buying again
            // keeps the same id; otherwise a random UUID is made.
            String orderId = orderData.ActivityGuid == null ? UUID.randomUUID().toString() : orderData.ActivityGuid;
            orderItemEntity4DB = new OrderItemEntity();
            orderItemEntity4DB.OrderItemId = orderId;
            orderItemEntity4DB.Id = orderItemEntity.Id;
            if (orderGuid != null) {
                orderItemEntity4DB.ParentActivityGuid = orderGuid;
            }
            // Price is the unit price times a fixed quantity of 1; for example 45.0 gives Price
            // "45.0" and PriceValue "45.0".
            double price1 = mainActivity.getActualPrice(context, orderItemEntity.PriceValue);
            if (!StringUtils.isBlank("1") && !StringUtils.isBlank(orderItemEntity.PriceValue)) {
                int qty = Integer.valueOf("1");
                double totalPrice = price1 * qty;
                orderItemEntity4DB.Price = String.valueOf(totalPrice);
            }
            orderItemEntity4DB.PriceValue = String.valueOf(price1);
            orderItemEntity4DB.ParentCategory = isOutage;
            orderItemEntity4DB.Quantity = "1";
            orderItemEntity4DB.Discount = orderItemEntity.Discount;
            orderItemEntity4DB.IsBackendPersistance = true;
            orderItemEntity4DB.Name = orderItemEntity.Name;
            orderItemEntity4DB.Description = orderItemEntity.ShortDescription;
            orderItemEntity4DB.ColorCode = orderItemEntity.ColorCode;
            orderItemEntity4DB.CategoryName = orderItemEntity.CategoryName;
            orderItemEntity4DB.ManufacturerName = orderItemEntity.ManufacturerName;

            // The manufacturer and category lists are serialized as JSON strings into the id
            // fields.
            orderItemEntity4DB.ManufacturerId = gson.toJson(orderItemEntity.ManufacturerList);
            orderItemEntity4DB.CategoryId = gson.toJson(orderItemEntity.CategoryList);

            mainActivity.savetoCart(context, orderItemEntity4DB);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The quantityLayout argument is the quantity controls. On confirm the item is deleted, the buy
     * button is shown again, and the list is rebound. The alert11 field holds the most recent
     * dialog, which both buttons dismiss.
     */
    private void showCartDeletePopUp(RelativeLayout buy_layout, RelativeLayout quantityLayout, Context context, String productId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.removefromCart));
        builder.setPositiveButton(context.getResources().getString(R.string.remove), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


                // The item is deleted first, then the buttons are swapped, and
                // notifyDataSetChanged rebinds every row so each one reads its cart state again.
                deleteItem(productId);
                buy_layout.setVisibility(View.VISIBLE);
                quantityLayout.setVisibility(View.GONE);

                notifyDataSetChanged();
                alert11.dismiss();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                alert11.dismiss();
            }
        });

        // AlertDialog creates its buttons only when shown, so the text colors are set after show;
        // before it getButton returns null.
        alert11 = builder.create();
        alert11.show();
        alert11.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.AppThemeColor));
        alert11.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.AppThemeColor));

    }

    /**
     * Removes the cart entry matching the product id and order GUID from local storage and
     * refreshes the host's count; productList itself is left unchanged.
     */
    public void deleteItem(String productId) {
        db.deleteorderItemsFromLocaclStorage(context, productId, orderGuid);
        if (isFromTopSelling) {
            ((TopSellingProductsActivity) context).setcartCount();

        } else {
            ((DiscoverMoreProductsActivity) context).setcartCount();
        }

    }
}
